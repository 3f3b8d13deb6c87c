/*
 * Logs a user in with an email address and passcode checked by a server, then stores the resulting
 * profile. login validates the fields and starts GetDataFromServer, which calls validateUser off
 * the UI thread and then updateUserGroups to read the JSON reply into stored user groups, a name
 * and barcode fields. onPostExecute then calls postProcess, which saves or wipes the login details
 * in preferences and shows the outcome. The response, email, passcode, userName, barcode and
 * barcodeError fields carry state between these steps.
 */
package com.mirivia.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.mirivia.android.R;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.UserSecurity;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityLoginActivity extends AppTreeBaseActivity {

    private GetDataFromServer myThread = null;
    /**
     * Sends the login as POST unless the APP_CUST_SEC_LOGIN_METHOD label is exactly "1".
     */
    private boolean usePost = true;
    private String email = null;
    private String passcode = null;
    private String custId = null;
    /**
     * Raw server reply; it stays null when there was no network or no reply, and postProcess then
     * shows the unable-to-connect message.
     */
    private String response = null;
    private String userName = "";
    private String barcode = "";
    private String barcodeError = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_login);

        setupSwipeMenu(false);
        setAppBgColor();

        initialiseToolbar();

        this.custId = this.getResources().getString(R.string.CUST_ID);

        this.setTitle(globalStorage.getLabel("APP_SEC_LOGIN_TITLE"));

        String loginMethod = this.globalStorage.getLabel("APP_CUST_SEC_LOGIN_METHOD");
        if (loginMethod != null && loginMethod.equals("1")) {
            this.usePost = false;
        }

        // Prefills the form from preferences. After a successful login postProcess removes
        // user_passcode, so later only the email is filled and the passcode field gets the empty
        // default.
        if (this.pref.getString("user_email","").length() > 0) {
            EditText untxt = (EditText) findViewById(R.id.userEmailFld);
            EditText pwtxt = (EditText) findViewById(R.id.userPasscodedFld);
            untxt.setText(this.pref.getString("user_email",""));
            pwtxt.setText(this.pref.getString("user_passcode",""));
        }

        this.styleButton(R.id.loginBtn, globalStorage.getLabel("APP_SEC_LOGIN_BTN"));
        this.styleButton(R.id.cancelBtn, globalStorage.getLabel("APP_SEC_CANCEL_BTN"));

        int fgColor = Color.parseColor(this.globalStorage.getConfig("FGCOLOR_APP"));

        this.styleTextView(R.id.loginFormPreText, globalStorage.getLabel("APP_SEC_LOGIN_PRETEXT"), fgColor);
        // The trailing asterisk marks the two required fields.
        this.styleTextView(R.id.emailLabel, globalStorage.getLabel("APP_SEC_LOGIN_EMAIL") + "*", fgColor);
        this.styleTextView(R.id.passcodeLabel, globalStorage.getLabel("APP_SEC_LOGIN_PASSCODE") + "*", fgColor);
        this.styleTextView(R.id.loginFormPostText, globalStorage.getLabel("APP_SEC_LOGIN_POSTTEXT"), fgColor);
        EditText untxt = (EditText) findViewById(R.id.userEmailFld);
        EditText pwtxt = (EditText) findViewById(R.id.userPasscodedFld);
        untxt.setTextColor(fgColor);
        pwtxt.setTextColor(fgColor);
    }

    public void cancel(View caller) {
        finish();
    }

    /**
     * Exactly one path runs: an empty field shows the mandatory-field message, an invalid email
     * shows the valid-email message, and otherwise the progress bar is shown and the background
     * check starts.
     */
    public void login(View caller) {

        EditText untxt = (EditText) findViewById(R.id.userEmailFld);
        EditText pwtxt = (EditText) findViewById(R.id.userPasscodedFld);
        String loginErrorMsg = null;

        if (untxt.getText().toString().length() != 0 && pwtxt.getText().toString().length() != 0) {

            if (this.isValidEmail(untxt.getText())) {
                ProgressBar progress = (ProgressBar) findViewById(R.id.secProgressBar);
                progress.setVisibility(View.VISIBLE);
                this.email = untxt.getText().toString();
                this.passcode = pwtxt.getText().toString();
                // Clears profile values from any earlier attempt so they cannot be saved with this
                // login's result.
                this.userName = "";
                this.barcode = "";
                this.barcodeError = "";

                this.myThread = new GetDataFromServer();
                this.myThread.execute();
            } else {
                loginErrorMsg = globalStorage.getLabel("APP_SEC_VALID_EMAIL_MSG");
            }
        } else {
            loginErrorMsg = globalStorage.getLabel("APP_SEC_LOGIN_MAND_MSG");
        }

        if (loginErrorMsg != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(loginErrorMsg);
            builder.setCancelable(true);
            builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Called on the background thread. Stored groups are replaced only when "access" is a
     * non-empty array, and a missing or empty array keeps the existing groups. The barcode image
     * is queued only when a barcode is present and barcode_error is empty. An exception while
     * parsing ends processing silently, and fields not yet read keep the empty values set in
     * login.
     */
    private void updateUserGroups() {
        if (this.response != null) {
            try {

                JSONObject jObject = new JSONObject(this.response);
                if (jObject.length() > 0) {
                    if (jObject.has("access")) {
                        JSONArray jArray = jObject.optJSONArray("access");
                        if (jArray != null && jArray.length() > 0) {

                            this.dataSource = new DataSource(this);
                            this.dataSource.open();
                            UserGroupDataHelper ugdh = new UserGroupDataHelper(this.dataSource.getDatabase());
                            ugdh.deleteAllGroups();
                            for (int i=0; i<jArray.length(); i++) {
                                ugdh.addGroup(jArray.getString(i));
                            }
                            this.dataSource.close();
                        }
                    }
                    if (jObject.has("name")) {
                        this.userName = jObject.getString("name");
                    }
                    if (jObject.has("barcode")) {
                        this.barcode = jObject.getString("barcode");
                    }
                    if (jObject.has("barcode_error")) {
                        this.barcodeError = jObject.getString("barcode_error");
                    }
                    if (this.barcode != null && this.barcode.length() > 0 && this.barcodeError != null && this.barcodeError.length() == 0) {
                        this.imageCache.addToQueue( ("/i/barcode/" + this.barcode));
                        this.imageCache.startDownload(this.custId);
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Treats a reply containing "VU" as success: the email, name and barcode fields are stored,
     * the saved passcode is removed, and pressing OK closes the screen. Any other reply blanks
     * every stored login key and shows the failure message, and a null reply shows the connection
     * message.
     */
    private void postProcess() {
        ProgressBar progress = (ProgressBar) findViewById(R.id.secProgressBar);
        progress.setVisibility(View.GONE);
        String loginErrorMsg = null;
        if (this.response != null) {
            if (this.response.contains("VU")) {
                SharedPreferences.Editor editor = this.pref.edit();
                editor.putString("user_email",this.email);
                editor.remove("user_passcode");
                editor.putString("user_firstname",this.userName);
                editor.putString("barcode",this.barcode);
                editor.putString("barcode_error",this.barcodeError);
                editor.commit();
                String successMsg = globalStorage.getLabel("APP_SEC_LOGIN_SUCCESS_MSG");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(successMsg);
                builder.setCancelable(true);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                SharedPreferences.Editor editor = this.pref.edit();
                editor.putString("user_email","");
                editor.putString("user_firstname","");
                editor.putString("user_passcode","");
                editor.putString("barcode","");
                editor.putString("barcode_error","");
                editor.commit();
                loginErrorMsg = globalStorage.getLabel("APP_SEC_LOGIN_FAILURE_MSG");
            }
        } else {
            loginErrorMsg = globalStorage.getLabel("APP_SEC_UNABLE_TO_CONNECT");
        }

        if (loginErrorMsg != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(loginErrorMsg);
            builder.setCancelable(true);
            builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {
        protected Long doInBackground(URL... urls) {
            // Reset first so that when there is no network the reply stays null and postProcess
            // reports a connection problem.
            response = null;
            if (isConnectedToNetwork()) {
                UserSecurity sec = new UserSecurity();
                sec.setCustId(custId);
                sec.setPostRequest(usePost);
                // The stored device id is sent along, or null when none has been saved.
                response = sec.validateUser(email, passcode, pref.getString("AppTreeDeviceId", null));
                updateUserGroups();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            postProcess();
        }

    }
}
