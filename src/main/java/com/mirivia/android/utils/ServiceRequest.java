/*
 * Fetches app content and configuration as JSON from a remote service, stores it in the local
 * database, and registers the device token and filter choices with the same service. importNewData
 * is the entry point. It loads the enabled filters and tracking flags into the static fields,
 * sends a GET keyed by the last stored update stamp, and inside a DataSource transaction passes
 * the reply to importDataFromJson, which calls one importer per section. Most records carry an id
 * "i" and a flag "e" that decides between deleting the row and inserting or replacing it, and
 * setCommonFields uses the shared filter state to mark each record enabled or not for this device.
 * Image URLs found along the way are queued on the ImageCacheManager, and img sources inside HTML
 * are rewritten to local file names. The static fields are shared by every call and are not
 * synchronized, so they hold whatever the latest importNewData call loaded.
 */
package com.mirivia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.AllowedModuleDataHelper;
import com.mirivia.android.database.AppConfigDataHelper;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfDefaultCellDataHelper;
import com.mirivia.android.database.ConfHSButtonsDataHelper;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.ConfSimpleCellDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.DirectoryDataHelper;
import com.mirivia.android.database.EventsDataHelper;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.database.KeyValueDataHelper;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.MessageDataHelper;
import com.mirivia.android.database.NewsDataHelper;
import com.mirivia.android.database.ServiceDataHelper;
import com.mirivia.android.database.SocialFeedDataDataHelper;
import com.mirivia.android.database.SocialFeedDataHelper;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.BaseModel;
import com.mirivia.android.database.model.ConfDefaultCells;
import com.mirivia.android.database.model.ConfHSButtons;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.ConfSimpleCells;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.KeyValue;
import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.database.model.SocialFeedModel;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.PreferenceData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share the filter and tracking state below, and each
 * import overwrites it for the importers that run after it.
 */
public class ServiceRequest {

    /**
     * Names of the filters enabled on this device, reloaded from FiltersDataHelper at the start of
     * each import that is not a re-import. An empty list tells setCommonFields and
     * importMessageData that every record is enabled. On a re-import the list keeps whatever an
     * earlier call loaded, or stays empty if none did.
     */
    private static ArrayList<String> enabledFilters          = new ArrayList<String>();
    /**
     * Set when the USE_ADV_FILTERING string resource equals "Y". It switches the enable test from
     * "every filter of the item is enabled" to FiltersDataHelper.isValidForAdvanceFiltering. No
     * line in this class sets it back to false, so it stays on for the rest of the process once
     * set.
     */
    private static boolean useAdvanceFiltering               = false;
    /**
     * Built by FiltersDataHelper.getAllFilterGroup from the group map. Together with
     * enabledFilterGroupMap it is passed unchanged to isValidForAdvanceFiltering. It is refreshed
     * only when advanced filtering is on and the import is not a re-import.
     */
    private static Map<String, ArrayList<String>> allFilterGroupMap = new LinkedHashMap<String, ArrayList<String>>();
    /**
     * Counterpart of allFilterGroupMap that getEnabledFilterGroup narrows using the enabled filter
     * list. LinkedHashMap keeps entries in the order the helper inserted them.
     */
    private static Map<String, ArrayList<String>> enabledFilterGroupMap = new LinkedHashMap<String, ArrayList<String>>();

    /**
     * Tracking flags, set at the start of every importNewData call: from boolean resources on an
     * incremental import, all false on a re-import. When a flag is true, the matching importer
     * marks enabled records with itemUpdated "1" and inserts AppNewDataHelper rows. trackNewsFeed
     * covers social feed data, articles and messages, plus the "nf" rows raised by promoted news,
     * events, services and directory entries.
     */
    private static boolean trackNewsFeed = false;
    /**
     * Gates itemUpdated and the per-category "news" rows in importNewsData only; promoted news
     * raises "nf" rows through trackNewsFeed instead.
     */
    private static boolean trackNews = false;
    /**
     * Gates itemUpdated and the per-category "event" rows in importEventsData.
     */
    private static boolean trackEvents = false;
    /**
     * Read by importDirectoryData, which marks directory entries and writes "directory" category
     * rows when it is true.
     */
    private static boolean trackContacts = false;
    /**
     * Gates itemUpdated and the per-category "service" rows in importServicesData.
     */
    private static boolean trackServices = false;
    /**
     * Read from the ALLOW_MESSAGES resource on every importNewData call, whether or not it is a
     * re-import.
     */
    private static boolean supportMessages = false;

    /**
     * Sends params as the body of a form-encoded POST and returns the response body with "\n"
     * after every line, so even a one-line reply ends in a newline. Returns null when the URL is
     * malformed or any I/O fails, which includes an error status because getInputStream throws for
     * it. params must already be URL-encoded, as registerWithServer does before calling.
     */
    static String stringFromURL(String uri, String params) {
        String response = null;
        URL url;
        HttpURLConnection httpUrlConnection = null;
        try {
            url = new URL(uri);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            // setDoOutput has to be on before getOutputStream is called; otherwise the body cannot
            // be written for this request.
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpUrlConnection.setRequestMethod("POST");
            OutputStreamWriter wr = new OutputStreamWriter(httpUrlConnection.getOutputStream());
            wr.write(params);
            wr.flush();
            wr.close();
            // For a 4xx or 5xx status getInputStream throws IOException, so response stays null
            // and the caller sees a failed request, not an error body.
            InputStream in = httpUrlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(isw);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            // readLine strips line endings, so every line is re-terminated with "\n"; \r\n endings
            // from the server come back as plain \n.
            response = sb.toString();
            isw.close();
            reader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // disconnect runs in finally, so the connection is released even when writing the body
            // or reading the reply threw.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return response;
    }

    /**
     * Builds the sync path customerId / stamp / mode / device UID [/ email], sends it as a GET and
     * returns the body, or "" on any caught failure. getJSONfromURLGet cannot parse "" and returns
     * null. Example: stamp "YYYY-MM-DD hh:mm:ss", a config import and an empty email give
     * .../gb/<customerId>/YYYY-MM-DD%20hh:mm:ss/1/<deviceUid>.
     */
    private static String stringFromURLGetRequest(String customerId, String lastUpdated, boolean isConfigImport, String deviceUid, String userEmail) {
        String response = "";
        URL url;
        HttpURLConnection httpUrlConnection = null;
        try {
            String url_str = "https://api.backend.example/api/gb/" + customerId;

            // A stamp is sent only when it is exactly 19 characters long. The output is its first
            // ten characters, then %20, then everything after index 10, so the character at index
            // 10 is replaced by an encoded space whatever it was. Null, "" (the re-import case) or
            // any other length sends "/x" instead.
            if (lastUpdated != null && lastUpdated.length() == 19) {
                url_str += "/" + lastUpdated.substring(0, 10) + "%20" + lastUpdated.substring(11);
            }
            else {
                url_str += "/x";
            }

            // The mode segment is "1" for a config import and "0" otherwise. The device UID
            // follows it without encoding.
            if (!isConfigImport) {
                url_str += "/0/" + deviceUid;
            }
            else {
                url_str += "/1/" + deviceUid;
            }

            // userEmail must not be null: its length is read without a check, and the resulting
            // NullPointerException is not among the exceptions caught below. The one-argument
            // URLEncoder.encode uses the platform default charset and turns spaces into "+".
            if (userEmail.length() > 0) {
                url_str += "/" + URLEncoder.encode(userEmail);
            }

            // A string that URL cannot parse lands in the MalformedURLException branch, which logs
            // it and returns "".
            url = new URL(url_str);

            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("GET");
            // The request carries no body. An error status throws IOException here, so the caller
            // gets "" and no partial body.
            InputStream in = httpUrlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(isw);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            response = sb.toString();
            isw.close();
            reader.close();
        } catch (MalformedURLException e) {
            sop("MALFORMED URL EXCEPTION");
            e.printStackTrace();
        } catch (ProtocolException e) {
            sop("PROTOCOL EXCEPTION");
            e.printStackTrace();
        } catch (IOException e) {
            sop("IO EXCEPTION");
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return response;
    }

    private static JSONObject getJSONfromURL(String uri, String params) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(stringFromURL(uri, params));
        } catch (JSONException e) {
        }
        return jObject;
    }

    /**
     * Returns null instead of throwing when the body is not a JSON object, including the ""
     * returned after a network failure. importNewData therefore handles a failed request and an
     * unparseable reply the same way, by returning false.
     */
    private static JSONObject getJSONfromURLGet(String customerId, String lastUpdate, boolean isConfigImport, String deviceUid, String userEmail) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(stringFromURLGetRequest(customerId, lastUpdate, isConfigImport, deviceUid, userEmail));
        } catch (JSONException e) {
        }
        return jObject;
    }

    /**
     * Registers token for customerId with a POST whose path holds customerId, token and the device
     * UID, and whose body has one form field i describing the device. Returns the reply trimmed,
     * or null when the request failed.
     */
    public static String registerWithServer(String token, String customerId, Context context) {
        // The description has the shape "<manufacturer> <model> <release>| (<versionName>) ". If
        // the package lookup fails, the version part is left off and registration still goes
        // ahead.
        String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
        try {
            PackageManager manager = context.getPackageManager();
            // Looks up this app's own package. The broad catch swallows NameNotFoundException or
            // any other failure, leaving deviceInfo without the version.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            deviceInfo += "| (" + version + ") ";
        } catch (Exception e) {
        }
        String params = "i=" + URLEncoder.encode(deviceInfo);
        String deviceUid = Helper.getDeviceUID(context);
        // customerId, token and deviceUid go into the path unencoded, so they must not contain
        // characters that are illegal in a URL path.
        String resp = stringFromURL("https://api.backend.example/api/f_rid/" + customerId + "/" + token + "/" + deviceUid, params);
        // Trimming removes the newline stringFromURL adds after the last line, so callers can
        // compare the reply directly. A null reply passes through as null.
        resp = (resp != null ? resp.trim() : resp);

        return resp;
    }

    /**
     * Reports the device's enabled filters with a GET to customerId/deviceId/encodedFilters,
     * leaving off the last segment when filters is null or empty. Returns the raw body, including
     * its trailing newline, or null on failure. importNewData trims the reply and treats only
     * "SUCCESS" as confirmation.
     */
    public static String sendFiltersToServer(String customerId, String deviceId, String filters) {
        String response = null;
        URL url;
        HttpURLConnection httpUrlConnection = null;
        try {
            String url_str = "https://api.backend.example/api/sf/" + customerId + "/" + deviceId;
            // The whole filter string is encoded as one path segment, so separators inside it are
            // escaped, for example "A,B" is sent as "A%2CB" and a space as "+".
            if (filters != null && filters.length() > 0) {
                url_str += "/" + URLEncoder.encode(filters);
            }

            url = new URL(url_str);

            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("GET");
            InputStream in = httpUrlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(isw);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            response = sb.toString();
            isw.close();
            reader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

        return response;
    }

    /**
     * Runs one sync and returns true only when a non-empty JSON object was fetched and imported
     * without an exception. With reImport set, filters and tracking are not loaded and no stamp is
     * sent, so the path carries "/x"; DO_FULL_RELOAD forces this when the stored app version
     * differs from the installed one. isConfigImport adds the layout sections, user groups and
     * barcode, and hasFilterChanged triggers sendFiltersToServer after the commit. Any exception
     * is printed and reported as false.
     */
    public static boolean importNewData(DataSource dataSource, ImageCacheManager imageCacheManager, String customerId, boolean reImport, boolean isConfigImport, Context context, String userEmail, boolean hasFilterChanged) {
        try {
            String last_update = "";
            // Filter state follows reImport as it was passed in. The version check below can still
            // switch to a re-import afterwards, and in that case the filters loaded here are the
            // ones the importers use.
            if (!reImport) {
                FiltersDataHelper filtersDataHelper = new FiltersDataHelper(dataSource.getDatabase());
                enabledFilters = filtersDataHelper.getEnabledFiltersArray();

                // HANDLE ADVANCE FILTERS
                if (context.getResources().getString(R.string.USE_ADV_FILTERING).equals("Y")) {
                    useAdvanceFiltering = true;

                    // GET ALL FILTERS
                    Map<String, String> filterGrpMap = filtersDataHelper.getFilterGroup();
                    // Both maps come from the same getFilterGroup result, and
                    // enabledFilterGroupMap also takes the enabled list loaded just above, so
                    // enabledFilters has to be read first.
                    allFilterGroupMap = filtersDataHelper.getAllFilterGroup(filterGrpMap);
                    enabledFilterGroupMap = filtersDataHelper.getEnabledFilterGroup(filterGrpMap, enabledFilters);
                }
            }

            // IF THE APP VERSION HAS CHANGED, RELOAD EVERYTHING
            if (context.getResources().getBoolean(R.bool.DO_FULL_RELOAD)) {
                // Compares the installed versionName with CURRENT_APP_VERSION in the shared
                // preferences. Any difference forces a re-import, including a first run where the
                // preference is missing and defaults to "". The preference is rewritten only after
                // a successful import further down, so a failed run repeats the full reload on the
                // next call.
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

                SharedPreferences prefs = PreferenceData.getSharedPreferences(context);
                String currentVersion = info.versionName;
                String appVersion = prefs.getString("CURRENT_APP_VERSION", "");
                if (currentVersion != null && !currentVersion.equals(appVersion)) {
                    reImport = true;
                }
            }

            // TRACKING SETTINGS ARE ONLY READ FOR INCREMENTAL IMPORTS
            if (!reImport) {
                trackNewsFeed = context.getResources().getBoolean(R.bool.TRACK_NF);
                trackNews = context.getResources().getBoolean(R.bool.TRACK_NEWS);
                trackEvents = context.getResources().getBoolean(R.bool.TRACK_EVENTS);
                trackContacts = context.getResources().getBoolean(R.bool.TRACK_CONTACTS);
                trackServices = context.getResources().getBoolean(R.bool.TRACK_SERVICES);
            }
            else {
                // With all flags false, every importer writes itemUpdated "" and inserts no
                // AppNewDataHelper rows during this run.
                trackNewsFeed = trackNews = trackEvents = trackContacts = trackServices = false;
            }

            // CHECK IF MESSAGES ARE ALLOWED
            supportMessages = context.getResources().getBoolean(R.bool.ALLOW_MESSAGES);

            LabelDataHelper labelDataHelper;
            // On a re-import last_update stays "", which makes the request send "/x". Otherwise
            // the APP_LAST_UPDATED label written by the previous successful import is sent back as
            // the stamp.
            if (!reImport) {
                labelDataHelper = new LabelDataHelper(dataSource.getDatabase());
                last_update = labelDataHelper.getLabel("APP_LAST_UPDATED");
            }
            // An empty userEmail drops the email segment from the path; the device UID is taken
            // from Helper on every call.
            JSONObject jObject = getJSONfromURLGet(customerId, last_update, isConfigImport, Helper.getDeviceUID(context), userEmail);
            // A null object (network or parse failure) or an empty object returns false without
            // touching the database or starting a transaction.
            if (jObject != null && jObject.length() > 0) {
                try {
                    // begin, the import and commit share one try, so commit is reached only if
                    // nothing before it threw. end runs in finally whether or not commit ran.
                    dataSource.begin();
                    importDataFromJson(jObject, dataSource, imageCacheManager, isConfigImport);
                    // barcode_error must be present whenever barcode is, because getString throws
                    // otherwise and the whole import fails before commit. Both values are saved
                    // even when empty. The barcode image path is queued only for a non-empty
                    // barcode with an empty error.
                    if (isConfigImport && jObject.has("barcode")) {
                        String appBarcode = jObject.getString("barcode");
                        String appBarcodeError = jObject.getString("barcode_error");
                        SharedPreferences.Editor editor = PreferenceData.getSharedPreferences(context).edit();
                        editor.putString("barcode", appBarcode);
                        editor.putString("barcode_error", appBarcodeError);
                        editor.commit();
                        if (appBarcode != null && appBarcode.length() > 0 && appBarcodeError != null && appBarcodeError.length() == 0) {
                            imageCacheManager.addToQueue("/i/" + "barcode" + "/" + appBarcode);
                        }
                    }
                    dataSource.commit();
                    // Runs after commit, so the filters read back here are what the database holds
                    // after this import. An exception here still makes the method return false
                    // even though the data is already committed.
                    if (hasFilterChanged) {
                        FiltersDataHelper filtersDataHelper = new FiltersDataHelper(dataSource.getDatabase());
                        String allEnabledFilters = filtersDataHelper.getEnabledFilters();
                        SharedPreferences prefs = PreferenceData.getSharedPreferences(context);
                        // Falls back to "0" when no device id has been stored yet.
                        String deviceId = prefs.getString("AppTreeDeviceId", "0");
                        String resp = ServiceRequest.sendFiltersToServer(customerId, deviceId, allEnabledFilters);
                        // HasFilterChanged is cleared only on a "SUCCESS" reply. Any other reply,
                        // or a null from a failed request, leaves the preference as it was.
                        if (resp != null && resp.trim().equals("SUCCESS")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("HasFilterChanged", false);
                            editor.commit();
                        }
                    }

                    // REMEMBER THE APP VERSION THE DATA WAS RELOADED FOR
                    if (context.getResources().getBoolean(R.bool.DO_FULL_RELOAD)) {
                        // Saving the version only after commit means CURRENT_APP_VERSION records a
                        // reload that actually completed, so the forced reload keeps happening
                        // until one succeeds.
                        PackageManager manager = context.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

                        SharedPreferences prefs = PreferenceData.getSharedPreferences(context);
                        String currentVersion = info.versionName;
                        String appVersion = prefs.getString("CURRENT_APP_VERSION", "");
                        if (currentVersion != null && !currentVersion.equals(appVersion)) {
                            // CURRENT VERSION IS NOT RELOADED, NOW UPDATE IT
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("CURRENT_APP_VERSION", currentVersion);
                            editor.commit();
                        }
                    }
                } catch (Exception e) {
                    // Any failure inside the transaction is printed and reported as false,
                    // including the RuntimeException that wraps JSON errors from
                    // importDataFromJson. If it happened before commit, commit did not run.
                    e.printStackTrace();
                    return false;
                } finally {
                    dataSource.end();
                }
            }
            else {
                return false;
            }
        } catch (Exception e) {
            // The outer catch covers failures before the fetch, such as a missing resource or a
            // failed package lookup in the version check.
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Applies each top-level section present in the object, in a fixed order: settings labels,
     * modules, language labels, colours, the content modules, key-values, then the config sections
     * for a config import, and updated_on last. A JSONException anywhere is rethrown as
     * RuntimeException. Because updated_on is written last, the stored stamp only advances when
     * every earlier section was read.
     */
    private static void importDataFromJson(JSONObject jObject, DataSource dataSource, ImageCacheManager imageCacheManager, boolean isConfigImport) {
        LabelDataHelper labelDataHelper;
        try {
            // The about text is stored with its img sources queued and replaced by local file
            // names.
            if (jObject.has("about_us")) {
                labelDataHelper = new LabelDataHelper(dataSource.getDatabase());
                labelDataHelper.insertOrUpdateLabel("APP_CUST_ABOUT_US", replaceImgSrcToLocalImg(jObject.getString("about_us"), imageCacheManager));
            }

            // The presence of APP_CUST_SEC_LOGIN_METHOD means the whole group of settings must be
            // present. All thirteen keys are read with getString, so one missing key throws and
            // fails the import.
            if (jObject.has("APP_CUST_SEC_LOGIN_METHOD")) {
                labelDataHelper = new LabelDataHelper(dataSource.getDatabase());
                labelDataHelper.insertOrUpdateLabel("APP_CUST_SEC_LOGIN_METHOD",    jObject.getString("APP_CUST_SEC_LOGIN_METHOD"));
                labelDataHelper.insertOrUpdateLabel("APP_USE_SIMPLEVIEW_NEWS",      jObject.getString("APP_USE_SIMPLEVIEW_NEWS"));
                labelDataHelper.insertOrUpdateLabel("APP_USE_SIMPLEVIEW_EVENTS",    jObject.getString("APP_USE_SIMPLEVIEW_EVENTS"));
                labelDataHelper.insertOrUpdateLabel("APP_USE_SIMPLEVIEW_DIRECTORY", jObject.getString("APP_USE_SIMPLEVIEW_DIRECTORY"));
                labelDataHelper.insertOrUpdateLabel("APP_USE_SIMPLEVIEW_SERVICES",  jObject.getString("APP_USE_SIMPLEVIEW_SERVICES"));
                labelDataHelper.insertOrUpdateLabel("APP_USE_ASC_SORT_DIRECTORY",   jObject.getString("APP_USE_ASC_SORT_DIRECTORY"));
                labelDataHelper.insertOrUpdateLabel("APP_USE_ASC_SORT_SERVICES",    jObject.getString("APP_USE_ASC_SORT_SERVICES"));
                labelDataHelper.insertOrUpdateLabel("APP_HIDE_VD_EVENTS",           jObject.getString("APP_HIDE_VD_EVENTS"));
                labelDataHelper.insertOrUpdateLabel("APP_HIDE_VD_NEWS",             jObject.getString("APP_HIDE_VD_NEWS"));
                labelDataHelper.insertOrUpdateLabel("APP_HIDE_VD_SERVICES",         jObject.getString("APP_HIDE_VD_SERVICES"));
                labelDataHelper.insertOrUpdateLabel("APP_HIDE_VD_DIRECTORY",        jObject.getString("APP_HIDE_VD_DIRECTORY"));
                labelDataHelper.insertOrUpdateLabel("APP_FILTER_BASED_GROUPING",    jObject.getString("APP_FILTER_BASED_GROUPING"));
                labelDataHelper.insertOrUpdateLabel("APP_BARCODE_SYMBOL",    jObject.getString("APP_BARCODE_SYMBOL"));
            }

            // The allowed modules are replaced as a whole, but only by a non-empty array. An empty
            // or non-array value leaves the stored list as it was.
            if (jObject.has("modules")) {
                JSONArray modules = jObject.optJSONArray("modules");
                if (modules != null && modules.length() > 0) {
                    AllowedModuleDataHelper allowedModuleDataHelper = new AllowedModuleDataHelper(dataSource.getDatabase());
                    allowedModuleDataHelper.deleteAppModules();
                    for (int i=0; i<modules.length(); i++) {
                        allowedModuleDataHelper.addAppModule(modules.getString(i));
                    }
                }
            }

            // Every label is stored. The two logo keys and keys ending in BANNER_IMG are also
            // queued for download, and the footer's HTML has its img sources rewritten to local
            // names before it is stored. A JSONException for one key is swallowed and the loop
            // moves on to the next key.
            if (jObject.has("lang_labels")) {
                JSONObject langObject = jObject.getJSONObject("lang_labels");
                if (langObject != null && langObject instanceof JSONObject) {
                    labelDataHelper = new LabelDataHelper(dataSource.getDatabase());
                    Iterator<String> keys = langObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            String value = langObject.getString(key);
                            // The logo keys are only queued: the stored value stays the remote
                            // URL, unlike the footer, whose text is rewritten.
                            if (key.equals("APP_HOME_LOGO_URL") || key.equals("APP_HOME_LOGO_ANDROID_URL")) {
                                imageCacheManager.addToQueue(value);
                            }
                            else if (key.equals("APPLICATION_FOOTER_BRIEF_RT")) {
                                value = replaceImgSrcToLocalImg(value, imageCacheManager);
                            }
                            else if(key.endsWith("BANNER_IMG")) {
                                // ADD ALL THE IMAGES TO BE PROCESSED
                                imageCacheManager.addToQueue(value);
                            }
                            // The value is stored under the server's own key, so any key not
                            // matched above is saved exactly as received.
                            labelDataHelper.insertOrUpdateLabel(key, value);
                        } catch (JSONException e) {
                        }
                    }
                }
            }

            // Each colour entry is written as a key and value into the app config table. Nothing
            // is deleted here, so keys absent from this object keep their stored values.
            if (jObject.has("colors")) {
                JSONObject colorsObject = jObject.getJSONObject("colors");
                if (colorsObject != null && colorsObject instanceof JSONObject) {
                    AppConfigDataHelper appConfigDataHelper = new AppConfigDataHelper(dataSource.getDatabase());
                    Iterator<String> keys = colorsObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            String value = colorsObject.getString(key);
                            appConfigDataHelper.insertOrUpdateConfig(key, value);
                        } catch (JSONException e) {
                        }
                    }
                }
            }

            // Each content section is handed to its own importer, which reads the array under the
            // same key. They run in this order in the same transaction.
            if (jObject.has("article")) {
                importArticlesData(jObject, dataSource, imageCacheManager);
            }

            if (jObject.has("news")) {
                importNewsData(jObject, dataSource, imageCacheManager);
            }

            if (jObject.has("events")) {
                importEventsData(jObject, dataSource, imageCacheManager);
            }

            if (jObject.has("service")) {
                importServicesData(jObject, dataSource, imageCacheManager);
            }

            if (jObject.has("directory")) {
                importDirectoryData(jObject, dataSource, imageCacheManager);
            }

            if (jObject.has("feeds")) {
                importSocialFeed(jObject, dataSource, imageCacheManager);
            }

            if (jObject.has("feeddata")) {
                importSocialFeedData(jObject, dataSource, imageCacheManager);
            }

            if (jObject.has("messages")) {
                importMessageData(jObject, dataSource);
            }

            // Key-value rows use the same e flag as content: 0 deletes row i, and any other value
            // inserts or updates it from t, k, v1, v2, f and fg, all of which are required. For
            // the two default-image texts the URL is taken from v2 and queued.
            if (jObject.has("keyvalue")) {
                JSONArray keyValueArray = jObject.optJSONArray("keyvalue");
                JSONObject keyValueObject;
                if (keyValueArray != null && keyValueArray.length() > 0) {
                    int e;
                    KeyValue keyValue;
                    KeyValueDataHelper keyValueDataHelper = new KeyValueDataHelper(dataSource.getDatabase());
                    for (int i=0; i<keyValueArray.length(); i++) {
                        keyValueObject = keyValueArray.getJSONObject(i);
                        int id = keyValueObject.getInt("i");
                        e = keyValueObject.getInt("e");
                        if (e == 0) {
                            keyValueDataHelper.deleteKeyValue(id);
                        }
                        else {
                            keyValue = new KeyValue(id);
                            keyValue.setText(keyValueObject.getString("t"));
                            keyValue.setKey(keyValueObject.getString("k"));
                            keyValue.setValue1(keyValueObject.getString("v1"));
                            keyValue.setValue2(keyValueObject.getString("v2"));
                            keyValue.setFilters(keyValueObject.getString("f"));
                            keyValue.setFilterGroup(keyValueObject.getString("fg"));
                            if (keyValue.getText() != null && (keyValue.getText().equals("NEWS_FEED_DEFAULT_IMG")||keyValue.getText().equals("ARTICLE_DEFAULT_IMG"))) {
                                imageCacheManager.addToQueue(keyValue.getValue2());
                            }
                            keyValueDataHelper.insertOrUpdateKeyValue(keyValue);
                        }
                    }
                }
            }

            // Layout sections and user groups are applied only on a config import. In an
            // incremental import they are ignored even if the server sends them.
            if (isConfigImport) {
                if (jObject.has("config_simple_cells")) {
                    importSimpleCellConfig(jObject, dataSource, imageCacheManager);
                }
                if (jObject.has("config_module_cells")) {
                    importModuleCellConfig(jObject, dataSource, imageCacheManager);
                }
                if (jObject.has("config_default_cells")) {
                    importDefaultCellConfig(jObject, dataSource, imageCacheManager);
                }
                if (jObject.has("config_hs_btns")) {
                    importHSButtonsConfig(jObject, dataSource, imageCacheManager);
                }
                if (jObject.has("config_pages")) {
                    importPageConfig(jObject, dataSource, imageCacheManager);
                }

                // Like modules, the user groups are replaced as a whole, and only when the array
                // is non-empty.
                if (jObject.has("user_groups")) {
                    JSONArray userGroups = jObject.optJSONArray("user_groups");
                    if (userGroups != null && userGroups.length() > 0) {
                        UserGroupDataHelper dataHelper = new UserGroupDataHelper(dataSource.getDatabase());
                        dataHelper.deleteAllGroups();
                        for (int i=0; i<userGroups.length(); i++) {
                            dataHelper.addGroup(userGroups.getString(i));
                        }
                    }
                }
            }

            // The stamp is stored only when the object supplies it. Without updated_on, the next
            // incremental import sends the old stamp again.
            if (jObject.has("updated_on")) {
                labelDataHelper = new LabelDataHelper(dataSource.getDatabase());
                labelDataHelper.insertOrUpdateLabel("APP_LAST_UPDATED", jObject.getString("updated_on"));
            }
        } catch (JSONException e) {
            // Wrapping in an unchecked exception lets a JSON error leave this method, which
            // declares none, and reach importNewData's catch before commit.
            throw new RuntimeException(e);
        }
    }

    /**
     * Every listed feed id is deleted first and re-added only when e is 1, so any other e value,
     * not just 0, removes the feed. The feed's image URL is queued for caching. jObject is reused
     * as the loop variable, so the top-level object can no longer be reached through it after the
     * first pass.
     */
    private static void importSocialFeed(JSONObject jObject,  DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        SocialFeedModel feed;
        SocialFeedDataHelper feedHelper;
        int id, e;
        JSONArray array = jObject.optJSONArray("feeds");
        if (array != null && array.length() > 0) {
            feedHelper = new SocialFeedDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                // mc must be an integer, or a string getInt can parse. Every other field is read
                // with getString and must be present.
                jObject = array.getJSONObject(i);
                id = jObject.getInt("i");
                feedHelper.deleteFeed(id);
                e = jObject.getInt("e");

                if (e == 1) {
                    feed = new SocialFeedModel(id);
                    feed.setTitle(jObject.getString("t"));
                    feed.setFeedType(jObject.getString("ft"));
                    feed.setFeedSubType(jObject.getString("fst"));
                    feed.setDefaultUrl(jObject.getString("du"));
                    feed.setMaxCount(jObject.getInt("mc"));
                    feed.setImgUrl(jObject.getString("iu"));
                    imageCacheManager.addToQueue(feed.getImgUrl());
                    feedHelper.addFeed(feed);
                }
            }
        }
    }

    /**
     * Feed items are keyed by the string id i. Each is deleted and re-added when e is 1. When
     * trackNewsFeed is on, each added item gets itemUpdated "1" and its feed id fi is collected;
     * afterwards one ("nf", id) row is inserted per distinct feed id, plus one for "ALL". Example:
     * added items with fi 7, 7 and 9 give {7, 9, ALL} and three inserts, in HashSet order.
     */
    private static void importSocialFeedData(JSONObject jObject,  DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        SocialFeedDataModel feeddata;
        SocialFeedDataDataHelper feeddataHelper;

        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("feeddata");
        if (array != null && array.length() > 0) {
            Set<String> feedIdSet = new HashSet<String>();
            feeddataHelper = new SocialFeedDataDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                // The delete runs before e is read, so a listed item is removed even when it is
                // not re-added.
                feeddataHelper.deleteFeedData(jsonObject.getString("i"));
                int e = jsonObject.getInt("e");

                if (e == 1) {
                    feeddata = new SocialFeedDataModel();
                    feeddata.setMsgId(jsonObject.getString("i"));
                    feeddata.setFeedId(jsonObject.getString("fi"));
                    feeddata.setDesc(jsonObject.getString("d"));
                    feeddata.setLink(jsonObject.getString("l"));
                    feeddata.setCreatedOn(jsonObject.getString("po"));
                    feeddata.setFeedType(jsonObject.getString("ft"));
                    feeddata.setType(jsonObject.getString("t"));
                    feeddata.setImgUrl(jsonObject.getString("iu"));
                    imageCacheManager.addToQueue(feeddata.getImgUrl());

                    if (trackNewsFeed) {
                        feedIdSet.add(jsonObject.getString("fi"));
                        feeddata.setItemUpdated("1");
                    }
                    else {
                        feeddata.setItemUpdated("");
                    }
                    feeddataHelper.addFeedData(feeddata);
                }
            }

            if (trackNewsFeed) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                if (feedIdSet!= null && feedIdSet.size() > 0) {
                    // "ALL" is added only when at least one feed id was collected, so an import
                    // that adds no tracked items writes no "nf" rows.
                    feedIdSet.add("ALL");
                    AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                    Iterator feedIdIterator = feedIdSet.iterator();
                    while (feedIdIterator.hasNext()) {
                        appNewDataHelper.insert("nf", (String) feedIdIterator.next());
                    }
                }
            }
        }
    }


    /**
     * Copies the eight shared label fields and decides whether the record is enabled for this
     * device, storing the result on the model and returning it as 1 or 0. With no enabled filters
     * everything is enabled. Otherwise the record must list filters in flt, and a record without
     * them is disabled. If any label key is missing, the JSONException is swallowed, setEnabled is
     * never called and 0 is returned.
     */
    private static int setCommonFields(BaseModel model, JSONObject objectToRead) {
        int itemEnabled = 0;
        try {
            model.setDisableViewPopup(objectToRead.getString("dvp"));
            model.setEmailLbl(objectToRead.getString("elbl"));
            model.setMapLbl(objectToRead.getString("maplbl"));
            model.setMobileLbl(objectToRead.getString("mlbl"));
            model.setMoreDetailsLbl(objectToRead.getString("dlbl"));
            model.setPhoneLbl(objectToRead.getString("plbl"));
            model.setSmsLbl(objectToRead.getString("slbl"));
            model.setWebsiteLbl(objectToRead.getString("wlbl"));

            // optJSONArray returns null for a missing or non-array flt, which counts as having no
            // filters.
            JSONArray filters = objectToRead.optJSONArray("flt");
            // This check comes before the item's own filters are looked at, so with no enabled
            // filters even an item with filters is enabled.
            if (enabledFilters.size() == 0) {
                // THERE IS NO ENABLED FILTER IN THE LIST, JUST ENABLE FOR EVERYONE, EVERYTHING
                itemEnabled = 1;
            }
            else {
                if (filters != null && filters.length() > 0) {
                    ArrayList<String> itemFilters = new ArrayList<String>();
                    for (int ctr=0; ctr<filters.length(); ctr++) {
                        itemFilters.add(filters.getString(ctr));
                    }

                    // In advanced mode the decision is left entirely to FiltersDataHelper, using
                    // the two maps loaded in importNewData.
                    if (useAdvanceFiltering) {
                        if (FiltersDataHelper.isValidForAdvanceFiltering(itemFilters, allFilterGroupMap, enabledFilterGroupMap)) {
                            itemEnabled = 1;
                        }
                    } else {
                        // ENABLED ONLY IF ALL OF THE ITEM'S FILTERS ARE ENABLED
                        itemFilters.removeAll(enabledFilters);
                        // Example: with enabled filters [A, B], item filters [A] become empty and
                        // the item is enabled, while [A, C] leave [C] and it is disabled.
                        // Duplicates in either list do not matter, since removeAll drops every
                        // matching entry.
                        if (itemFilters.size() == 0) {
                            itemEnabled = 1;
                        }
                    }
                }
            }
            // Reached only when every label key was read, so a model whose labels failed keeps
            // whatever enabled value it had before.
            model.setEnabled(itemEnabled);
        } catch (JSONException e) {
        }

        return itemEnabled;
    }

    // <editor-fold defaultstate="collapsed" desc="// ARTICLES">
    private static void importArticlesData(JSONObject jObject,  DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        // Article records: e equal to 0 deletes id i; any other value builds the model from
        // required keys and upserts it, so a missing key fails the whole import. The itemUpdated
        // marker and the AppNew rows for articles follow trackNewsFeed and also need promo text;
        // there is no separate article flag.
        ArticleModel article;
        ArticleDataHelper articleDataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("article");
        if (array != null && array.length() > 0) {
            String promoText;
            int    itemEnabled, anyNewEnabled = 0;
            articleDataHelper = new ArticleDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                e = jsonObject.getInt("e");
                if (e == 0) {
                    articleDataHelper.deleteArticle(id);
                }
                else {
                    article = new ArticleModel(id);
                    article.setTitle(jsonObject.getString("t"));
                    article.setPriority(jsonObject.getString("pr"));
                    article.setDocLevel(jsonObject.getString("dl"));
                    article.setDocType(jsonObject.getString("dt"));
                    article.setSortOrder(jsonObject.getString("so"));
                    // The description's inline img sources are queued and replaced by local file
                    // names before the article is stored.
                    article.setDescription(replaceImgSrcToLocalImg(jsonObject.getString("d"), imageCacheManager));

                    article.setFirstName(jsonObject.getString("fn"));
                    article.setLastName(jsonObject.getString("ln"));
                    article.setPhone(jsonObject.getString("p"));
                    article.setMobile(jsonObject.getString("m"));
                    article.setEmail(jsonObject.getString("em"));
                    article.setWebsite(jsonObject.getString("ws"));
                    article.setMapLocation(jsonObject.getString("ml"));
                    article.setSecuredLink(jsonObject.getString("sl"));
                    article.setPublishStart(jsonObject.getString("ps"));
                    article.setPublishEnd(jsonObject.getString("pe"));

                    article.setImgUrl(jsonObject.getString("iu"));
                    // setCommonFields runs before the promo block so that itemEnabled is already
                    // known when deciding whether to raise anyNewEnabled.
                    itemEnabled = setCommonFields(article, jsonObject);
                    imageCacheManager.addToQueue(article.getImgUrl());

                    // PROCESS THUMB IMG
                    article.setThumbImg(jsonObject.getString("tnimg_url"));
                    article.setThumbImgType(jsonObject.getString("it"));

                    // PROCESS BRIEF DESC
                    article.setBrief(jsonObject.getString("b"));

                    // PROCESS IS CONTACT US
                    article.setIsContactUs(jsonObject.getString("icu"));
                    article.setPretext(jsonObject.getString("ptcu"));
                    article.setMapImg(jsonObject.getString("miu"));

                    // PROCESS BG IMAGE
                    article.setBgImg(jsonObject.getString("biu"));
                    // Thumbnail, map and background URLs are queued with no empty check here. The
                    // main image was queued just after setCommonFields.
                    imageCacheManager.addToQueue(article.getThumbImg());
                    imageCacheManager.addToQueue(article.getMapImg());
                    imageCacheManager.addToQueue(article.getBgImg());

                    // FOR PROMO DETAILS
                    promoText = jsonObject.getString("pt");
                    if (promoText != null && promoText.length() > 0) {
                        // Html.fromHtml reduces the markup to plain text, and runs of newlines
                        // collapse into one, so "a<br><br>b" becomes "a\nb".
                        promoText = Html.fromHtml(promoText).toString().replaceAll("\\n+", "\n");
                        article.setPromoType(jsonObject.getString("plt"));
                        article.setPromoText(promoText);
                        // Without its own promo image pm, the promo reuses the main image iu,
                        // which was already queued above, so only pm needs queueing here.
                        if (jsonObject.getString("pm") != null && jsonObject.getString("pm").length() > 0) {
                            article.setPromoImg(jsonObject.getString("pm"));
                            imageCacheManager.addToQueue(article.getPromoImg());
                        }
                        else {
                            article.setPromoImg(jsonObject.getString("iu"));
                        }
                        article.setPromoStart(jsonObject.getString("nfs"));
                        article.setPromoStartTime(jsonObject.getString("nfst"));
                        article.setPromoEnd(jsonObject.getString("nfe"));

                        // IF THIS ARTICLE IS ENABLED TOO THEN TRACK IT AS ENABLED
                        if (itemEnabled == 1)
                            anyNewEnabled = 1;
                    }

                    // An article counts as updated only when tracking is on, it is enabled and it
                    // has promo text. Every other article is stored with an empty marker.
                    if (trackNewsFeed && itemEnabled == 1 && promoText != null && promoText.length() > 0) {
                        article.setItemUpdated("1");
                    }
                    else {
                        article.setItemUpdated("");
                    }

                    // The article row is written before its filter and related-article rows, which
                    // use the same id.
                    articleDataHelper.insertOrUpdateArticle(article);

                    // PROCESS FILTERS
                    if (jsonObject.has("flt")) {
                        // Filter rows are replaced only when a non-empty array arrives. A missing
                        // or empty flt leaves the rows from earlier imports in place.
                        JSONArray filters = jsonObject.optJSONArray("flt");
                        if (filters != null && filters.length() > 0) {
                            articleDataHelper.deleteArticleFilters(id);
                            for (int j=0; j<filters.length(); j++) {
                                articleDataHelper.addArticleFilter(id, filters.getString(j));
                            }
                        }
                    }

                    // Related articles follow the same rule, and their ids are read as ints, so a
                    // non-integer entry throws and fails the import.
                    if (jsonObject.has("ra")) {
                        JSONArray relatedArticles = jsonObject.optJSONArray("ra");
                        if (relatedArticles != null && relatedArticles.length() > 0) {
                            articleDataHelper.deleteArticleRelatedArticles(id);
                            for (int j=0; j<relatedArticles.length(); j++) {
                                articleDataHelper.addArticleRelatedArticles(id, relatedArticles.getInt(j));
                            }
                        }
                    }
                }
            }

            // One enabled promoted article is enough to raise these markers. Each is inserted once
            // per import, however many articles qualified.
            if (trackNewsFeed && anyNewEnabled == 1) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                appNewDataHelper.insert("article", "ALL");
                appNewDataHelper.insert("nf", "ALL");
                appNewDataHelper.insert("nf", "GENERAL");
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="// MESSAGES">
    private static void importMessageData(JSONObject jObject,  DataSource dataSource) throws JSONException {
        // Messages use the same e convention but do not call setCommonFields. Their filters come
        // from the comma-separated string fg, and a message without fg is enabled even when
        // filters are enabled, the opposite of the rule for content records. Tracking follows
        // trackNewsFeed for every enabled message and needs no promo text.
        MessageModel msg;
        MessageDataHelper msgDataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("messages");
        if (array != null && array.length() > 0) {
            int    itemEnabled, anyNewEnabled = 0;
            msgDataHelper = new MessageDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                e = jsonObject.getInt("e");
                if (e == 0) {
                    msgDataHelper.deleteMessage(id);
                }
                else {
                    msg = new MessageModel(id);
                    msg.setTitle(jsonObject.getString("t"));
                    msg.setMessage(jsonObject.getString("m"));
                    msg.setMsgDate(jsonObject.getString("c"));
                    // The raw date c is kept, and a display string is derived from it by
                    // getFormattedDate, which returns the raw value if it does not parse.
                    msg.setMsgDateStr(getFormattedDate(msg.getMsgDate()));
                    msg.setPubStart(jsonObject.getString("ps"));
                    msg.setPubEnd(jsonObject.getString("pe"));
                    msg.setRelatedTo(jsonObject.getString("rt"));
                    msg.setRelatedId(jsonObject.getString("ri"));
                    msg.setLink(jsonObject.getString("pl"));

                    // The empty-list shortcut matches setCommonFields; the difference from it lies
                    // only in the branch for a message with no filters.
                    if (enabledFilters.size() == 0) {
                        // THERE IS NO ENABLED FILTER IN THE LIST, JUST ENABLE FOR EVERYONE, EVERYTHING
                        itemEnabled = 1;
                    }
                    else {
                        // TEST FILTERS
                        if (jsonObject.has("fg") && jsonObject.getString("fg").length() > 0) {
                            // The split also trims spaces around commas: "A , B,C" gives [A, B,
                            // C].
                            ArrayList<String> itemFilters = new ArrayList<String>(Arrays.asList(jsonObject.getString("fg").split("\\s*,\\s*")));
                            itemEnabled = 0;
                            if (useAdvanceFiltering) {
                                if (FiltersDataHelper.isValidForAdvanceFiltering(itemFilters, allFilterGroupMap, enabledFilterGroupMap)) {
                                    itemEnabled = 1;
                                }
                            }
                            else {
                                itemFilters.removeAll(enabledFilters);
                                if (itemFilters.size() == 0) {
                                    itemEnabled = 1;
                                }
                            }
                        } else {
                            // NO FILTER DEFINED FOR IT, SO ENABLE THIS MESSAGE
                            itemEnabled = 1;
                        }
                    }

                    // Unlike setCommonFields, the enabled value is always set here, since no label
                    // fields are read before it.
                    msg.setEnabled(itemEnabled);

                    // Every enabled message is marked when trackNewsFeed is on, and one such
                    // message is enough for the single "ALL" marker below.
                    if (trackNewsFeed && itemEnabled == 1) {
                        msg.setItemUpdated("1");
                        anyNewEnabled = 1;
                    }
                    else {
                        msg.setItemUpdated("");
                    }

                    msgDataHelper.insertOrUpdateMessage(msg);

                    // PROCESS FILTERS
                    if (jsonObject.has("fg") && jsonObject.getString("fg").length() > 0) {
                        // Filter and group rows are rewritten only when the string is non-empty.
                        // An empty fg or ug leaves earlier rows in place.
                        String[] filters = jsonObject.getString("fg").split("\\s*,\\s*");
                        if (filters != null && filters.length > 0) {
                            msgDataHelper.deleteMessageFilters(id);
                            for (int j=0; j<filters.length; j++) {
                                msgDataHelper.addMessageFilter(id, filters[j]);
                            }
                        }
                    }

                    // PROCESS USER GROUPS
                    if (jsonObject.has("ug") && jsonObject.getString("ug").length() > 0) {
                        String[] userGroups = jsonObject.getString("ug").split("\\s*,\\s*");
                        if (userGroups != null && userGroups.length > 0) {
                            msgDataHelper.deleteMessageGroups(id);
                            for (int j=0; j<userGroups.length; j++) {
                                msgDataHelper.addMessageGroup(id, userGroups[j]);
                            }
                        }
                    }
                }
            }

            // Messages raise only an "ALL" marker, not one per filter or group.
            if (trackNewsFeed && anyNewEnabled == 1) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                appNewDataHelper.insert("message", "ALL");
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="// NEWS">
    private static void importNewsData(JSONObject jObject,  DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        // News items: e equal to 0 deletes; otherwise the record is built, enabled through
        // setCommonFields and upserted. Two tracking paths run. trackNews marks each enabled item
        // as updated and collects its categories. trackNewsFeed raises the "nf" markers only when
        // an enabled item has promo text.
        NewsModel news;
        NewsDataHelper newsDataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("news");
        if (array != null && array.length() > 0) {
            String promoText;
            int    itemEnabled, anyNewEnabled = 0;
            // Collects category ids of tracked, enabled items across the whole array; the HashSet
            // keeps one entry per id.
            Set<String> categoryIdSet = new HashSet<String>();

            newsDataHelper = new NewsDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                e = jsonObject.getInt("e");
                if (e == 0) {
                    newsDataHelper.deleteNews(id);
                }
                else {
                    news = new NewsModel(id);
                    news.setTitle(jsonObject.getString("t"));
                    news.setPriority(jsonObject.getString("pr"));
                    news.setBrief(jsonObject.getString("b"));
                    news.setDescription(replaceImgSrcToLocalImg(jsonObject.getString("d"), imageCacheManager));
                    news.setNewsDate(jsonObject.getString("n"));
                    // The raw date n is kept, and the display string is derived from it; on a
                    // parse failure the display string equals the raw value.
                    news.setNewsDateStr(getFormattedDate(news.getNewsDate()));
                    news.setPublishStart(jsonObject.getString("ps"));
                    news.setPublishEnd(jsonObject.getString("pe"));
                    news.setImgUrl(jsonObject.getString("iu"));

                    news.setFirstName(jsonObject.getString("fn"));
                    news.setLastName(jsonObject.getString("ln"));
                    news.setPhone(jsonObject.getString("p"));
                    news.setMobile(jsonObject.getString("m"));
                    news.setEmail(jsonObject.getString("em"));
                    news.setWebsite(jsonObject.getString("ws"));
                    news.setMapLocation(jsonObject.getString("ml"));
                    // itemEnabled is needed before the promo block and the category loop, which
                    // both depend on it.
                    itemEnabled = setCommonFields(news, jsonObject);
                    imageCacheManager.addToQueue(news.getImgUrl());

                    // FOR PROMO DETAILS
                    promoText = jsonObject.getString("pt");
                    if (promoText != null && promoText.length() > 0) {
                        promoText = Html.fromHtml(promoText).toString().replaceAll("\\n+", "\n");
                        news.setPromoType(jsonObject.getString("plt"));
                        news.setPromoText(promoText);
                        if (jsonObject.getString("pm") != null && jsonObject.getString("pm").length() > 0) {
                            news.setPromoImg(jsonObject.getString("pm"));
                            imageCacheManager.addToQueue(news.getPromoImg());
                        }
                        else {
                            news.setPromoImg(jsonObject.getString("iu"));
                        }
                        news.setPromoStart(jsonObject.getString("nfs"));
                        news.setPromoStartTime(jsonObject.getString("nfst"));
                        news.setPromoEnd(jsonObject.getString("nfe"));

                        // IF THIS NEWS IS ENABLED TOO THEN TRACK IT AS ENABLED
                        if (itemEnabled == 1)
                            anyNewEnabled = 1;
                    }

                    // Unlike articles, a news item counts as updated without any promo text.
                    if (trackNews && itemEnabled == 1) {
                        news.setItemUpdated("1");
                    }
                    else {
                        news.setItemUpdated("");
                    }

                    newsDataHelper.insertOrUpdateNews(news);

                    // PROCESS FILTERS
                    if (jsonObject.has("flt")) {
                        JSONArray filters = jsonObject.optJSONArray("flt");
                        if (filters != null && filters.length() > 0) {
                            newsDataHelper.deleteNewsFilters(id);
                            for (int j=0; j<filters.length(); j++) {
                                newsDataHelper.addNewsFilter(id, filters.getString(j));
                            }
                        }
                    }

                    // PROCESS CATEGORIES
                    if (jsonObject.has("c")) {
                        // Categories are replaced only for a non-empty c array. A tracked, enabled
                        // item without the c key contributes "ALL"; one with an empty c array
                        // contributes nothing.
                        JSONArray array_cat = jsonObject.optJSONArray("c");
                        if (array_cat != null && array_cat.length() > 0) {
                            newsDataHelper.deleteNewsCategories(id);
                            for (int j=0; j<array_cat.length(); j++) {
                                newsDataHelper.addNewsCategories(id, array_cat.getString(j));
                                if (trackNews && itemEnabled == 1) {
                                    categoryIdSet.add(array_cat.getString(j));
                                }
                            }
                        }
                    }
                    else {
                        // With no c key, the item is still recorded under "ALL" so that it counts
                        // for tracking.
                        if (trackNews && itemEnabled == 1) {
                            categoryIdSet.add("ALL");
                        }
                    }
                }
            }

            // Example: two tracked, enabled items with categories [3] and [3, 5] give {3, 5}, plus
            // "ALL", so three ("news", id) rows are inserted. When no item qualified, the set is
            // empty and nothing is inserted.
            if (trackNews) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                if (categoryIdSet != null && categoryIdSet.size() > 0) {
                    // "ALL" is added only when something else was collected, or when an item
                    // without c already added it.
                    categoryIdSet.add("ALL");
                    AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                    Iterator categoryIdIterator = categoryIdSet.iterator();
                    while (categoryIdIterator.hasNext()) {
                        appNewDataHelper.insert("news", (String) categoryIdIterator.next());
                    }
                }
            }

            // The "nf" markers depend only on anyNewEnabled, which is set inside the promo block,
            // so items without promo text never raise them.
            if (trackNewsFeed && anyNewEnabled == 1) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                appNewDataHelper.insert("nf", "ALL");
                appNewDataHelper.insert("nf", "GENERAL");
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="// EVENTS">
    private static void importEventsData(JSONObject jObject,  DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        // Events follow the news pattern, with trackEvents and the "event" marker. Before storage,
        // a display date and a time string are derived from the start date ds.
        EventModel event;
        EventsDataHelper eventsDataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("events");
        if (array != null && array.length() > 0) {
            String promoText;
            int    itemEnabled, anyNewEnabled = 0;
            Set<String> categoryIdSet = new HashSet<String>();
            eventsDataHelper = new EventsDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                e = jsonObject.getInt("e");
                if (e == 0) {
                    eventsDataHelper.deleteEvent(id);
                }
                else {
                    event = new EventModel(id);
                    event.setTitle(jsonObject.getString("t"));
                    event.setPriority(jsonObject.getString("pr"));
                    event.setAllDay(jsonObject.getString("ad"));
                    event.setNoEndTime(jsonObject.getString("net"));
                    event.setBrief(jsonObject.getString("d"));
                    event.setDescription(replaceImgSrcToLocalImg(jsonObject.getString("b"), imageCacheManager));
                    event.setDateStart(jsonObject.getString("ds"));
                    event.setDateEnd(jsonObject.getString("de"));
                    event.setLocation(jsonObject.getString("l"));
                    event.setPublishStart(jsonObject.getString("ps"));
                    event.setPublishEnd(jsonObject.getString("pe"));
                    event.setImgUrl(jsonObject.getString("iu"));

                    event.setFirstName(jsonObject.getString("fn"));
                    event.setLastName(jsonObject.getString("ln"));
                    event.setPhone(jsonObject.getString("p"));
                    event.setMobile(jsonObject.getString("m"));
                    event.setEmail(jsonObject.getString("em"));
                    event.setWebsite(jsonObject.getString("ws"));
                    event.setMapLocation(jsonObject.getString("ml"));
                    itemEnabled = setCommonFields(event, jsonObject);
                    imageCacheManager.addToQueue(event.getImgUrl());

                    // FOR PROMO DETAILS
                    promoText = jsonObject.getString("pt");
                    if (promoText != null && promoText.length() > 0) {
                        promoText = Html.fromHtml(promoText).toString().replaceAll("\\n+", "\n");
                        event.setPromoType(jsonObject.getString("plt"));
                        event.setPromoText(promoText);
                        if (jsonObject.getString("pm") != null && jsonObject.getString("pm").length() > 0) {
                            event.setPromoImg(jsonObject.getString("pm"));
                            imageCacheManager.addToQueue(event.getPromoImg());
                        }
                        else {
                            event.setPromoImg(jsonObject.getString("iu"));
                        }
                        event.setPromoStart(jsonObject.getString("nfs"));
                        event.setPromoStartTime(jsonObject.getString("nfst"));
                        event.setPromoEnd(jsonObject.getString("nfe"));

                        // IF THIS EVENT IS ENABLED TOO THEN TRACK IT AS ENABLED
                        if (itemEnabled == 1)
                            anyNewEnabled = 1;
                    }

                    // ds must be at least ten characters long. The first ten are formatted as a
                    // yyyy-MM-dd date, and a shorter value throws StringIndexOutOfBoundsException,
                    // which importDataFromJson does not catch, so importNewData fails the whole
                    // import.
                    String eventDate = event.getDateStart();
                    if (eventDate != null) {
                        event.setEventDateStr(getFormattedDate(eventDate.substring(0, 10)));
                        event.setEventTimeStr(event.getTime(""));
                    }

                    if (trackEvents && itemEnabled == 1) {
                        event.setItemUpdated("1");
                    }
                    else {
                        event.setItemUpdated("");
                    }

                    eventsDataHelper.insertOrUpdateEvent(event);

                    // PROCESS FILTERS
                    if (jsonObject.has("flt")) {
                        JSONArray filters = jsonObject.optJSONArray("flt");
                        if (filters != null && filters.length() > 0) {
                            eventsDataHelper.deleteEventFilters(id);
                            for (int j=0; j<filters.length(); j++) {
                                eventsDataHelper.addEventFilter(id, filters.getString(j));
                            }
                        }
                    }

                    // PROCESS CATEGORIES
                    if (jsonObject.has("c")) {
                        JSONArray array_cat = jsonObject.optJSONArray("c");
                        if (array_cat != null && array_cat.length() > 0) {
                            eventsDataHelper.deleteEventsCategories(id);
                            for (int j=0; j<array_cat.length(); j++) {
                                eventsDataHelper.addEventsCategories(id, array_cat.getString(j));
                                if (trackEvents && itemEnabled == 1) {
                                    categoryIdSet.add(array_cat.getString(j));
                                }
                            }
                        }
                    }
                    else {
                        if (trackEvents && itemEnabled == 1) {
                            categoryIdSet.add("ALL");
                        }
                    }
                }
            }

            // Example: a tracked, enabled event without c plus one with categories [4] give {ALL,
            // 4}, so two ("event", id) rows are inserted.
            if (trackEvents) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                if (categoryIdSet != null && categoryIdSet.size() > 0) {
                    categoryIdSet.add("ALL");
                    AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                    Iterator categoryIdIterator = categoryIdSet.iterator();
                    while (categoryIdIterator.hasNext()) {
                        appNewDataHelper.insert("event", (String) categoryIdIterator.next());
                    }
                }
            }

            if (trackNewsFeed && anyNewEnabled == 1) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                appNewDataHelper.insert("nf", "ALL");
                appNewDataHelper.insert("nf", "GENERAL");
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="// SERVICES">
    private static void importServicesData(JSONObject jObject,  DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        // Services follow the news pattern, with trackServices and the "service" marker. Here the
        // main image is queued after the promo block and categories are handled before filters;
        // both writes still use the same id.
        ServiceModel service;
        ServiceDataHelper dataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("service");
        if (array != null && array.length() > 0) {
            String promoText;
            int    itemEnabled, anyNewEnabled = 0;
            Set<String> categoryIdSet = new HashSet<String>();
            dataHelper = new ServiceDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                e = jsonObject.getInt("e");
                if (e == 0) {
                    dataHelper.deleteService(id);
                }
                else {
                    service = new ServiceModel(id);
                    service.setTitle(jsonObject.getString("t"));
                    service.setPriority(jsonObject.getString("pr"));
                    service.setAddress(jsonObject.getString("a"));
                    service.setDescription(replaceImgSrcToLocalImg(jsonObject.getString("d"), imageCacheManager));
                    service.setDistance(jsonObject.getString("dis"));
                    service.setPhone(jsonObject.getString("p"));
                    service.setMobile(jsonObject.getString("m"));

                    service.setFirstName(jsonObject.getString("fn"));
                    service.setLastName(jsonObject.getString("ln"));
                    service.setEmail(jsonObject.getString("em"));
                    service.setWebsite(jsonObject.getString("ws"));
                    service.setMapLocation(jsonObject.getString("ml"));

                    service.setPublishStart(jsonObject.getString("ps"));
                    service.setPublishEnd(jsonObject.getString("pe"));
                    service.setImgUrl(jsonObject.getString("iu"));
                    service.setSortOrder(jsonObject.getString("so"));
                    // The enabled state decides both the updated marker and whether the promo
                    // raises anyNewEnabled, so it is computed before both.
                    itemEnabled = setCommonFields(service, jsonObject);

                    // FOR PROMO DETAILS
                    promoText = jsonObject.getString("pt");
                    if (promoText != null && promoText.length() > 0) {
                        promoText = Html.fromHtml(promoText).toString().replaceAll("\\n+", "\n");
                        service.setPromoType(jsonObject.getString("plt"));
                        service.setPromoText(promoText);
                        if (jsonObject.getString("pm") != null && jsonObject.getString("pm").length() > 0) {
                            service.setPromoImg(jsonObject.getString("pm"));
                            imageCacheManager.addToQueue(service.getPromoImg());
                        }
                        else {
                            service.setPromoImg(jsonObject.getString("iu"));
                        }
                        service.setPromoStart(jsonObject.getString("nfs"));
                        service.setPromoStartTime(jsonObject.getString("nfst"));
                        service.setPromoEnd(jsonObject.getString("nfe"));

                        // IF THIS SERVICE IS ENABLED TOO THEN TRACK IT AS ENABLED
                        if (itemEnabled == 1)
                            anyNewEnabled = 1;
                    }
                    // The main image URL is queued whether or not a promo was present.
                    imageCacheManager.addToQueue(service.getImgUrl());

                    if (trackServices && itemEnabled == 1) {
                        service.setItemUpdated("1");
                    }
                    else {
                        service.setItemUpdated("");
                    }

                    dataHelper.insertOrUpdateService(service);

                    // PROCESS CATEGORIES
                    if (jsonObject.has("c")) {
                        JSONArray array_cat = jsonObject.optJSONArray("c");
                        if (array_cat != null && array_cat.length() > 0) {
                            dataHelper.deleteServiceCategories(id);
                            for (int j=0; j<array_cat.length(); j++) {
                                dataHelper.addServiceCategories(id, array_cat.getString(j));
                                if (trackServices && itemEnabled == 1) {
                                    categoryIdSet.add(array_cat.getString(j));
                                }
                            }
                        }
                    }
                    else {
                        if (trackServices && itemEnabled == 1) {
                            categoryIdSet.add("ALL");
                        }
                    }

                    // PROCESS FILTERS
                    if (jsonObject.has("flt")) {
                        JSONArray filters = jsonObject.optJSONArray("flt");
                        if (filters != null && filters.length() > 0) {
                            dataHelper.deleteServiceFilters(id);
                            for (int j=0; j<filters.length(); j++) {
                                dataHelper.addServiceFilter(id, filters.getString(j));
                            }
                        }
                    }
                }
            }

            if (trackServices) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                if (categoryIdSet != null && categoryIdSet.size() > 0) {
                    categoryIdSet.add("ALL");
                    AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                    Iterator categoryIdIterator = categoryIdSet.iterator();
                    while (categoryIdIterator.hasNext()) {
                        appNewDataHelper.insert("service", (String) categoryIdIterator.next());
                    }
                }
            }

            if (trackNewsFeed && anyNewEnabled == 1) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                appNewDataHelper.insert("nf", "ALL");
                appNewDataHelper.insert("nf", "GENERAL");
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="// DIRECTORY">
    private static void importDirectoryData(JSONObject jObject,  DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        // Directory entries follow the same pattern, with trackContacts and the "directory"
        // marker, and add fax and social profile fields.
        DirectoryModel directory;
        DirectoryDataHelper dataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("directory");
        if (array != null && array.length() > 0) {
            String promoText;
            int    itemEnabled, anyNewEnabled = 0;
            Set<String> categoryIdSet = new HashSet<String>();
            dataHelper = new DirectoryDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                e = jsonObject.getInt("e");
                if (e == 0) {
                    dataHelper.deleteDirectory(id);
                }
                else {
                    directory = new DirectoryModel(id);
                    directory.setTitle(jsonObject.getString("t"));
                    directory.setPriority(jsonObject.getString("pr"));
                    directory.setSortOrder(jsonObject.getString("so"));
                    directory.setAddress(jsonObject.getString("a"));
                    directory.setDescription(replaceImgSrcToLocalImg(jsonObject.getString("d"), imageCacheManager));
                    directory.setFax(jsonObject.getString("f"));
                    directory.setPhone(jsonObject.getString("p"));
                    directory.setMobile(jsonObject.getString("m"));

                    directory.setFirstName(jsonObject.getString("fn"));
                    directory.setLastName(jsonObject.getString("ln"));
                    // setFullTitle takes no argument and is called only after the first and last
                    // names are set.
                    directory.setFullTitle();
                    directory.setEmail(jsonObject.getString("em"));
                    directory.setWebsite(jsonObject.getString("ws"));

                    directory.setMapLocation(jsonObject.getString("ml"));
                    directory.setFacebook(jsonObject.getString("fb"));
                    directory.setLinkedin(jsonObject.getString("li"));
                    directory.setTwitter(jsonObject.getString("tw"));
                    directory.setPublishStart(jsonObject.getString("ps"));
                    directory.setPublishEnd(jsonObject.getString("pe"));
                    directory.setImgUrl(jsonObject.getString("iu"));
                    itemEnabled = setCommonFields(directory, jsonObject);

                    // FOR PROMO DETAILS
                    promoText = jsonObject.getString("pt");
                    if (promoText != null && promoText.length() > 0) {
                        promoText = Html.fromHtml(promoText).toString().replaceAll("\\n+", "\n");
                        directory.setPromoType(jsonObject.getString("plt"));
                        directory.setPromoText(promoText);
                        if (jsonObject.getString("pm") != null && jsonObject.getString("pm").length() > 0) {
                            directory.setPromoImg(jsonObject.getString("pm"));
                            imageCacheManager.addToQueue(directory.getPromoImg());
                        }
                        else {
                            directory.setPromoImg(jsonObject.getString("iu"));
                        }
                        directory.setPromoStart(jsonObject.getString("nfs"));
                        directory.setPromoStartTime(jsonObject.getString("nfst"));
                        directory.setPromoEnd(jsonObject.getString("nfe"));

                        // IF THIS DIRECTORY IS ENABLED TOO THEN TRACK IT AS ENABLED
                        if (itemEnabled == 1)
                            anyNewEnabled = 1;
                    }

                    if (trackContacts && itemEnabled == 1) {
                        directory.setItemUpdated("1");
                    }
                    else {
                        directory.setItemUpdated("");
                    }

                    // The image is queued just before the row is written, after the updated marker
                    // has been chosen.
                    imageCacheManager.addToQueue(directory.getImgUrl());
                    dataHelper.insertOrUpdateDirectory(directory);

                    // PROCESS FILTERS
                    if (jsonObject.has("flt")) {
                        JSONArray filters = jsonObject.optJSONArray("flt");
                        if (filters != null && filters.length() > 0) {
                            dataHelper.deleteDirectoryFilters(id);
                            for (int j=0; j<filters.length(); j++) {
                                dataHelper.addDirectoryFilter(id, filters.getString(j));
                            }
                        }
                    }

                    // PROCESS CATEGORIES
                    if (jsonObject.has("c")) {
                        JSONArray array_cat = jsonObject.optJSONArray("c");
                        if (array_cat != null && array_cat.length() > 0) {
                            dataHelper.deleteDirectoryCategories(id);
                            for (int j=0; j<array_cat.length(); j++) {
                                dataHelper.addDirectoryCategories(id, array_cat.getString(j));
                                if (trackContacts && itemEnabled == 1) {
                                    categoryIdSet.add(array_cat.getString(j));
                                }
                            }
                        }
                    }
                    else {
                        if (trackContacts && itemEnabled == 1) {
                            categoryIdSet.add("ALL");
                        }
                    }
                }
            }

            if (trackContacts) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                if(categoryIdSet != null && categoryIdSet.size() > 0) {
                    categoryIdSet.add("ALL");
                    AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                    Iterator categoryIdIterator = categoryIdSet.iterator();
                    while (categoryIdIterator.hasNext()) {
                        appNewDataHelper.insert("directory", (String) categoryIdIterator.next());
                    }
                }
            }

            if (trackNewsFeed && anyNewEnabled == 1) {
                // THERE ARE SOME NEW RECORDS, SO WE NEED TO TRACK THESE
                AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
                appNewDataHelper.insert("nf", "ALL");
                appNewDataHelper.insert("nf", "GENERAL");
            }
        }
    }
    // </editor-fold>

    private static void importModuleCellConfig(JSONObject jObject,  DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        // Module cell layout rows: each listed id is deleted first and re-added only when e is 1.
        // Each text style has four colour keys with different suffixes, for the title and three
        // description lines. String keys are required, while sizes go through getIntVal and
        // default to 0.
        ConfModuleCells module;
        ConfModuleCellDataHelper cellDataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("config_module_cells");
        if (array != null && array.length() > 0) {
            cellDataHelper = new ConfModuleCellDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                // Deleting before reading e means any listed id is removed, and only e equal to 1
                // brings it back.
                cellDataHelper.delete(id);
                e = jsonObject.getInt("e");
                if (e == 1) {
                    module = new ConfModuleCells();
                    module.setId(id);
                    module.setCellType(jsonObject.getString("t"));
                    module.setBgColorD(jsonObject.getString("bgd"));
                    module.setBgColorP(jsonObject.getString("bgp"));
                    module.setBgColorG(jsonObject.getString("bgg"));
                    module.setBgColorS(jsonObject.getString("bgs"));

                    module.setTitleAlign(jsonObject.getString("ta"));
                    module.setTitleColorD(jsonObject.getString("tcd"));
                    module.setTitleColorP(jsonObject.getString("tcp"));
                    module.setTitleColorG(jsonObject.getString("tcg"));
                    module.setTitleColorS(jsonObject.getString("tcs"));
                    module.setTitleFont(jsonObject.getString("tf"));
                    module.setTitleStyle(jsonObject.getString("tst"));
                    // A missing or non-numeric size becomes 0 rather than failing the import.
                    module.setTitleSize(getIntVal(jsonObject, "ts"));

                    module.setDesc1Align(jsonObject.getString("d1a"));
                    module.setDesc1ColorD(jsonObject.getString("d1cd"));
                    module.setDesc1ColorP(jsonObject.getString("d1cp"));
                    module.setDesc1ColorG(jsonObject.getString("d1cg"));
                    module.setDesc1ColorS(jsonObject.getString("d1cs"));
                    module.setDesc1Font(jsonObject.getString("d1f"));
                    module.setDesc1Style(jsonObject.getString("d1st"));
                    module.setDesc1Size(getIntVal(jsonObject, "d1s"));

                    module.setDesc2Align(jsonObject.getString("d2a"));
                    module.setDesc2ColorD(jsonObject.getString("d2cd"));
                    module.setDesc2ColorP(jsonObject.getString("d2cp"));
                    module.setDesc2ColorG(jsonObject.getString("d2cg"));
                    module.setDesc2ColorS(jsonObject.getString("d2cs"));
                    module.setDesc2Font(jsonObject.getString("d2f"));
                    module.setDesc2Style(jsonObject.getString("d2st"));
                    module.setDesc2Size(getIntVal(jsonObject, "d2s"));

                    module.setDesc3Align(jsonObject.getString("d3a"));
                    module.setDesc3ColorD(jsonObject.getString("d3cd"));
                    module.setDesc3ColorP(jsonObject.getString("d3cp"));
                    module.setDesc3ColorG(jsonObject.getString("d3cg"));
                    module.setDesc3ColorS(jsonObject.getString("d3cs"));
                    module.setDesc3Font(jsonObject.getString("d3f"));
                    module.setDesc3Style(jsonObject.getString("d3st"));
                    module.setDesc3Size(getIntVal(jsonObject, "d3s"));
                    cellDataHelper.add(module);
                }
            }
        }
    }

    /**
     * Default cells: each id is deleted and re-added when e is 1. The linked cell id ci defaults
     * to 0 when missing, and the image URL is queued.
     */
    private static void importDefaultCellConfig(JSONObject jObject, DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        ConfDefaultCells dcell;
        ConfDefaultCellDataHelper cellDataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("config_default_cells");
        if (array != null && array.length() > 0) {
            cellDataHelper = new ConfDefaultCellDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                cellDataHelper.delete(id);
                e = jsonObject.getInt("e");

                if (e == 1) {
                    dcell = new ConfDefaultCells();
                    dcell.setId(id);
                    dcell.setLinkCellId(getIntVal(jsonObject, "ci"));
                    dcell.setDesc(jsonObject.getString("d"));
                    dcell.setImgUrl(jsonObject.getString("iu"));
                    dcell.setModule(jsonObject.getString("m"));
                    dcell.setTarget(jsonObject.getString("t"));
                    imageCacheManager.addToQueue(dcell.getImgUrl());
                    cellDataHelper.add(dcell);
                }
            }
        }
    }

    /**
     * Button rows and their group links are both deleted for each id before an optional re-add, so
     * a button sent with e other than 1 also loses its groups. Integer fields default to 0 through
     * getIntVal.
     */
    private static void importHSButtonsConfig(JSONObject jObject, DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        ConfHSButtons button;
        ConfHSButtonsDataHelper cellDataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("config_hs_btns");
        if (array != null && array.length() > 0) {
            cellDataHelper = new ConfHSButtonsDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                cellDataHelper.delete(id);
                // Group links are cleared here rather than only inside the sg branch, so a
                // re-added button without sg ends up with no groups.
                cellDataHelper.deleteButtonGroups(id);
                e = jsonObject.getInt("e");

                if (e == 1) {
                    button = new ConfHSButtons();
                    button.setId(id);
                    button.setLinkCellId(getIntVal(jsonObject, "ci"));
                    button.setSortOrder(getIntVal(jsonObject, "so"));
                    button.setSecType(getIntVal(jsonObject, "s"));
                    button.setTitle(jsonObject.getString("t"));
                    button.setImgUrl(jsonObject.getString("iu"));
                    button.setDesc(jsonObject.getString("d"));
                    button.setModule(jsonObject.getString("m"));
                    button.setModuleKey(jsonObject.getString("mk"));
                    button.setKeyType(jsonObject.getString("kt"));
                    button.setOnHomeScreen(jsonObject.getString("oh"));
                    imageCacheManager.addToQueue(button.getImgUrl());
                    cellDataHelper.add(button);

                    if (jsonObject.has("sg")) {
                        JSONArray array_grp = jsonObject.optJSONArray("sg");
                        if (array_grp != null && array_grp.length() > 0) {
                            for (int j=0; j<array_grp.length(); j++) {
                                // Group ids in sg are read as ints, so a non-integer entry throws
                                // and fails the import.
                                cellDataHelper.addButtonGroup(id, array_grp.getInt(j));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Page config: each id is deleted and re-added when e is 1, and the background image bi is
     * queued for caching. The linked cell id ci defaults to 0.
     */
    private static void importPageConfig(JSONObject jObject, DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        ConfPage cpage;
        ConfPageDataHelper pageDataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("config_pages");
        if (array != null && array.length() > 0) {
            pageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                pageDataHelper.delete(id);
                e = jsonObject.getInt("e");

                if (e == 1) {
                    cpage = new ConfPage();
                    cpage.setId(id);
                    cpage.setLinkCellId(getIntVal(jsonObject, "ci"));
                    cpage.setFgcolor(jsonObject.getString("fgc"));
                    cpage.setBgcolor(jsonObject.getString("bgc"));
                    cpage.setBgimage(jsonObject.getString("bi"));
                    cpage.setIs_pattern_img(jsonObject.getString("ipi"));
                    cpage.setModule(jsonObject.getString("m"));
                    cpage.setModule_key(jsonObject.getString("mk"));
                    // Here pt is the page type, unlike the content importers, which read pt as
                    // promo text.
                    cpage.setPage_type(jsonObject.getString("pt"));
                    imageCacheManager.addToQueue(cpage.getBgimage());
                    pageDataHelper.add(cpage);
                }
            }
        }
    }

    /**
     * Simple cells: all numeric geometry, such as corner radii, sizes and margins, defaults to 0
     * through getIntVal, while every string style key is required.
     */
    private static void importSimpleCellConfig(JSONObject jObject, DataSource dataSource, ImageCacheManager imageCacheManager) throws JSONException {
        ConfSimpleCells cell;
        ConfSimpleCellDataHelper cellDataHelper;
        int id, e;
        JSONObject jsonObject;
        JSONArray array = jObject.optJSONArray("config_simple_cells");
        if (array != null && array.length() > 0) {
            cellDataHelper = new ConfSimpleCellDataHelper(dataSource.getDatabase());
            for (int i=0; i<array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                id = jsonObject.getInt("i");
                cellDataHelper.delete(id);
                e = jsonObject.getInt("e");

                if (e == 1) {
                    cell = new ConfSimpleCells();
                    cell.setId(id);
                    cell.setCornerRadiusLB(getIntVal(jsonObject, "crlb"));
                    cell.setCornerRadiusLT(getIntVal(jsonObject, "crlt"));
                    cell.setCornerRadiusRB(getIntVal(jsonObject, "crrb"));
                    cell.setCornerRadiusRT(getIntVal(jsonObject, "crrt"));
                    cell.setTitleSize(getIntVal(jsonObject, "ts"));
                    cell.setDescSize(getIntVal(jsonObject, "ds"));
                    cell.setWidth(getIntVal(jsonObject, "w"));
                    cell.setHeight(getIntVal(jsonObject, "h"));
                    cell.setLeftMargin(getIntVal(jsonObject, "lm"));
                    cell.setRightMargin(getIntVal(jsonObject, "rm"));
                    cell.setCellType(jsonObject.getString("t"));
                    cell.setAlign(jsonObject.getString("a"));
                    cell.setBgColor(jsonObject.getString("bgc"));
                    cell.setHasShadow(jsonObject.getString("hs"));
                    cell.setShadowColor(jsonObject.getString("sc"));
                    cell.setTitleAlign(jsonObject.getString("ta"));
                    cell.setTitleColor(jsonObject.getString("tc"));
                    cell.setTitleFont(jsonObject.getString("tf"));
                    cell.setTitleStyle(jsonObject.getString("tst"));
                    cell.setDescAlign(jsonObject.getString("da"));
                    cell.setDescColor(jsonObject.getString("dc"));
                    cell.setDescFont(jsonObject.getString("df"));
                    cell.setDescStyle(jsonObject.getString("dst"));
                    cellDataHelper.add(cell);
                }
            }
        }
    }

    /**
     * Returns the integer under key, or 0 when it is missing or cannot be read as an int.
     * org.json's getInt also accepts numeric strings and truncates decimals, so "12" gives 12 and
     * 3.7 gives 3.
     */
    private static int getIntVal(JSONObject json, String key) {
        int val = 0;
        try {
            val = json.getInt(key);
        } catch (JSONException e) {
        }
        return val;
    }

    /**
     * Copies allowed modules, labels, config values and the category lists for news, events,
     * services and directory from the database into the shared global storage, then builds the
     * root article list. It reads the database as it is at call time, so imported data reaches the
     * storage only when this runs after the import.
     */
    public static void populateGlobalStorage(DataSource dataSource) {
        AppTreeGlobalStorage storage = AppTreeGlobalStorage.getInstance();

        AllowedModuleDataHelper dataHelper = new AllowedModuleDataHelper(dataSource.getDatabase());
        storage.setAllowedModules(dataHelper.getAllowedModules());

        LabelDataHelper labelDataHelper = new LabelDataHelper(dataSource.getDatabase());
        storage.setLabelsMap(labelDataHelper.getAllLabels());

        AppConfigDataHelper appConfigDataHelper = new AppConfigDataHelper(dataSource.getDatabase());
        storage.setConfigMap(appConfigDataHelper.getAllConfigs());

        NewsDataHelper newsDataHelper = new NewsDataHelper(dataSource.getDatabase());
        storage.setNewsCatMap(newsDataHelper.getCategoryList());

        EventsDataHelper eventsDataHelper = new EventsDataHelper(dataSource.getDatabase());
        storage.setEventsCatMap(eventsDataHelper.getCategoryList());

        ServiceDataHelper servicesDataHelper = new ServiceDataHelper(dataSource.getDatabase());
        storage.setServiceCatMap(servicesDataHelper.getCategoryList());

        DirectoryDataHelper directoryDataHelper = new DirectoryDataHelper(dataSource.getDatabase());
        storage.setDirCatMap(directoryDataHelper.getCategoryList());

        // PREPARE HIERARCHY ARTICLES
        ArrayList<SimpleRowItem> list = new ArrayList<SimpleRowItem>();

        ArticleDataHelper articleDataHelper = new ArticleDataHelper(dataSource.getDatabase());
        // Only the articles the helper returns for "HOME" go into the root list, in the order the
        // helper returns them.
        List<ArticleModel> categoryArticles = articleDataHelper.getAllArticles("HOME");
        SimpleRowItem item;
        for (ArticleModel article : categoryArticles) {
            item = new SimpleRowItem();
            item.setTitle(article.getTitle());
            item.setModule("article");
            item.setLinkType(article.getDocType());
            // The article id is stored as a decimal string in the description field; concatenating
            // with "" converts the number.
            item.setDesc("" + article.getId());
            list.add(item);
        }
        storage.setRootArticlesList(list);
    }

    /**
     * Downloads and decodes an image synchronously. It returns null for a malformed URL or an I/O
     * failure, and BitmapFactory.decodeStream also returns null when the bytes are not a decodable
     * image. It blocks on the network, so Android does not allow it on the main thread.
     */
    public static Bitmap getBitMap(String imgUrl){
        try {
            URL url = new URL(imgUrl);
            InputStream in = (InputStream) url.getContent();
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            return bmp;
        } catch (MalformedURLException e) {
            sop("MalformedURLException in ServiceRequest.getBitMap - " + imgUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes a warning-level log entry under one fixed tag. It is used for the GET failures and
     * for bad image URLs.
     */
    private static void sop(String msg) {
        Log.w("APPTREE LIBRARY", msg);
    }

    /**
     * Turns only the &lt; and &gt; entities back into angle brackets: "&lt;b&gt;x" becomes "<b>x",
     * while &amp; and other entities are left alone. story must not be null.
     */
    public static String decodeHtml(String story) {
        // The indexOf checks only skip a replaceAll call when there is nothing to replace; the
        // result is the same without them.
        if (story.indexOf("&lt;") >= 0) {
            story = story.replaceAll("&lt;", "<");
        }

        if (story.indexOf("&gt;") >= 0) {
            story = story.replaceAll("&gt;", ">");
        }

        return story;
    }

    /**
     * Copies text and passes each self-closed <img .../> tag through fixSrcInImageTag, so each
     * image source is queued and replaced by its local name. Text without "<img" is returned
     * unchanged. When a tag has no later "/>", scanning stops and everything from that tag on is
     * copied unchanged.
     */
    private static String replaceImgSrcToLocalImg(String text, ImageCacheManager imageCacheManager) {
        int start = text.indexOf("<img");
        if (start < 0) return text;

        StringBuffer buf = new StringBuffer();
        int end = 0;
        while (start >= 0) {
            // end marks the first character not yet copied, so the text between the previous tag
            // and this one is copied verbatim.
            buf.append(text.substring(end, start));
            end = text.indexOf("/>", start);
            if (end < 0) {
                // TAG IS NOT SELF-CLOSED, KEEP THE REST UNCHANGED
                end = start;
                break;
            }
            // Example: in a<img src="u"/>b the tag starts at 1 and "/>" is found at 13, so end
            // becomes 15. The tag is characters 1 to 14, and the "b" at 15 is appended after the
            // loop.
            end += 2;
            buf.append(fixSrcInImageTag(text.substring(start, end), imageCacheManager));
            start = text.indexOf("<img", end);
        }
        // After a break, end equals start, so the unprocessed tag and all text after it are
        // appended here. After a normal exit this appends the text after the last tag.
        if (end < text.length()) {
            buf.append(text.substring(end));
        }

        return buf.toString();
    }

    /**
     * Expects a double-quoted src value. It skips the five characters of src=" and takes
     * everything up to the next double quote. Example: <img src="p/q.png"/> gives start 5, start1
     * 10 and end 17, so src is "p/q.png" and the result is <img src=" + local name + "/>. Without
     * src=, or without a closing quote, the tag comes back unchanged.
     */
    private static String fixSrcInImageTag(String img, ImageCacheManager imageCacheManager) {
        String tag = "src=";
        String src = "";
        String img_src = "";

        int start = img.indexOf(tag);
        // A match can never be at position 0, because the tag begins with "<img", so this test
        // only rules out a missing src=.
        if (start > 0) {
            int start1 = start + tag.length() + 1;
            // start + 5 equals start1, so the search for the closing quote begins right after the
            // opening one.
            int end = img.indexOf("\"", (start + 5));
            if (end > 0) {
                src = img.substring(start1, end);

                // ADD THE SOURCE TO QUEUE FOR PREFETCH PROCESS
                imageCacheManager.addToQueue(src);

                // REPLACE THE SOURCE WITH THE LOCAL IMAGE NAME
                img_src = img.substring(0, start1) + imageCacheManager.getImgFileLocalName(src) + img.substring(end);
            }
        }

        // img_src stays empty whenever no rewrite happened, which returns the original tag.
        return (img_src.length() > 0) ? img_src : img;
    }

    /**
     * Parses a yyyy-MM-dd date in English and formats it as the full weekday, the short month, a
     * two-digit day, a comma and the four-digit year. parse(String) reads from the start and
     * ignores trailing text, so a value that also carries a time still works.
     */
    private static String getFormattedDate(String dateStr) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = parser.parse(dateStr);
            // The output formatter uses the device's default locale, so weekday and month names
            // follow the device language while parsing stays English.
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE MMM dd, yyyy");
            return formatter.format(date);
        }
        catch (Exception e) {
        }
        // Null or unparseable input reaches this line and is returned unchanged, so callers always
        // get something they can store.
        return dateStr;
    }
}
