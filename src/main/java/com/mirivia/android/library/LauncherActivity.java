/*
 * Decides at start whether to import data. When it must, it opens a DataSource and runs
 * GetDataFromServer in the background, which imports through ServiceRequest, records the outcome
 * in preferences and reloads global storage. onPostExecute then calls postProcess, which either
 * opens home at once or first shows a failure dialog whose only button does so. The import outcome
 * passes from the background step to the UI step through updateSuccessfull. While the task runs it
 * owns dataSource, so onDestroy leaves closing it to onCancelled.
 */
package com.mirivia.android.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mirivia.android.R;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.utils.ServiceRequest;
import com.mirivia.app.activity.HomeActivity;

import java.net.URL;
import java.util.Date;

/**
 * The launcher and loading screen: imports the data (all of it on the first start, what changed
 * afterwards), then opens the home screen, or with KILLSELF goes back to the screen that asked.
 */
public class LauncherActivity extends AppTreeBaseActivity {

    private Context _context = null;
    /**
     * Written only by doInBackground. It stays false when there is no network, which sends
     * postProcess down the failure path.
     */
    private boolean updateSuccessfull = false;
    /**
     * Taken from the KILLSELF extra. When it is true, the activity finishes without starting
     * HomeActivity.
     */
    private boolean killSelf = false;
    private GetDataFromServer importTask = null;
    /**
     * Read from resources just before the import starts; it is never set on the path that goes
     * straight home.
     */
    private String custId;
    private String userEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isLoadingScreen = true;
        enableActionButtons(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        _context = this;

        killSelf = getIntent().getBooleanExtra("KILLSELF", false);
        boolean isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);

        if (pref.getString("user_email", "").length() > 0) {
            userEmail = pref.getString("user_email", "");
        }

        // isInitialLoad defaults to true and is cleared only after a successful import, so a
        // failed first import is tried again on the next launch. Later launches go straight home
        // unless KILLSELF or isFromNotification is set.
        if (pref.getBoolean("isInitialLoad", true) || killSelf || isFromNotification) {
            dataSource = new DataSource(this);
            dataSource.open();
            custId = getResources().getString(R.string.CUST_ID);
            importTask = new GetDataFromServer();
            importTask.execute();
        } else {
            openHome();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // a running import keeps the database until it has ended (onCancelled closes it then)
        if (dataSource != null && (importTask == null || importTask.getStatus() == AsyncTask.Status.FINISHED)) {
            dataSource.close();
        }
        if (importTask != null) {
            importTask.cancel(true);
        }
    }

    /**
     * Without KILLSELF it starts HomeActivity before finishing. With KILLSELF it only finishes, so
     * the screen below it in the task shows again.
     */
    private void openHome() {
        if (!killSelf) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    /**
     * Show update data failure message if any, then carry on
     */
    private void postProcess() {
        if (updateSuccessfull) {
            openHome();
            return;
        }

        // The dialog cannot be cancelled, so its one neutral button, which calls openHome, is the
        // only way forward.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener carryOn = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openHome();
            }
        };
        // Only the title label is checked. When it is set, the message and button text also come
        // from their labels; otherwise fixed English text is used.
        if (globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE") != null && globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE").length() > 0) {
            builder.setMessage(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_MSG"));
            builder.setTitle(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE"));
            builder.setNeutralButton(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_CANCEL_BUTTON"), carryOn);
        } else {
            builder.setMessage("Unable to connect to Server. Please check your Internet Connection.");
            builder.setTitle("Replication Failed!");
            builder.setNeutralButton("OK", carryOn);
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Run replication services in background to get data from server
     */
    private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {
        protected Long doInBackground(URL... urls) {

            if (isConnectedToNetwork()) {
                // The urls argument is ignored, since the task is executed with none. Without a
                // network connection no import is attempted.
                updateSuccessfull = ServiceRequest.importNewData(dataSource, imageCache, custId, false, isAdvRequest, _context, userEmail, pref.getBoolean("HasFilterChanged", false));
            }

            // commit writes synchronously, which runs here on the background thread rather than
            // the UI thread.
            SharedPreferences.Editor editor = pref.edit();
            if (updateSuccessfull) {
                // On success, the image download starts, the replication time is stored,
                // lastPromptDisplayedTime is reset to 0 and isInitialLoad is cleared. On failure,
                // only the failure time is stored.
                imageCache.startDownload(custId);
                editor.putLong("lastReplicatedDate", new Date().getTime());
                editor.putLong("lastPromptDisplayedTime", 0);
                editor.putBoolean("isInitialLoad", false);
            } else {
                editor.putLong("lastReplicationFailDate", new Date().getTime());
            }
            editor.commit();

            // Runs after a failed import as well, so global storage is still filled from data an
            // earlier import left in the database, provided APP_LAST_UPDATED holds a value.
            LabelDataHelper labelHelper = new LabelDataHelper(dataSource.getDatabase());
            String lastUpdatedTime = labelHelper.getLabel("APP_LAST_UPDATED");

            if (lastUpdatedTime != null && lastUpdatedTime.length() > 0) {
                ServiceRequest.populateGlobalStorage(dataSource);
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns. The Long result is always null and
         * is not used.
         */
        protected void onPostExecute(Long result) {
            postProcess();
        }

        /**
         * Runs instead of onPostExecute when onDestroy has cancelled the task. It is the
         * counterpart of the status check in onDestroy, which skips closing while the task is
         * running.
         */
        protected void onCancelled() {
            dataSource.close();
        }
    }
}
