/*
 * Collects a first name, last name, email and optional description, checks them, and sends a
 * registration request for the app's customer id on a background task. register validates the form
 * and either shows an alert or copies the field text into instance fields and starts
 * GetDataFromServer. Its doInBackground reads those fields and stores the server reply in
 * response, and onPostExecute then calls postProcess on the UI thread to hide the progress bar and
 * report the outcome. Whether the request uses POST is decided once in onCreate from a configured
 * label.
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
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.UserSecurity;

import java.net.URL;

public class SecurityRegisterActivity extends AppTreeBaseActivity {
	
	/**
	 * Holds the most recent background task; each register tap that passes validation replaces it
	 * with a new one.
	 */
	private GetDataFromServer myThread = null;	
	/**
	 * Passed to UserSecurity.setPostRequest; starts true and is switched off in onCreate only when
	 * the login-method label is "1".
	 */
	private boolean usePost = true;
	private String custId = null;
	/**
	 * These four fields carry the form values from register to the background thread, which reads
	 * them after register has returned.
	 */
	private String email = null;
	private String fname = null;
	private String lname = null;
	private String desc = null;
	/**
	 * Raw server reply written by doInBackground and read by postProcess; only a value equal to
	 * "SUCCESS" after trimming counts as success.
	 */
	private String response = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_register);
		
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
		
		custId = getResources().getString(R.string.CUST_ID);
	    // Any other label value, including a missing one, keeps the POST default.
	    String uMethod = globalStorage.getLabel("APP_CUST_SEC_LOGIN_METHOD");
	    if (uMethod != null && uMethod.equals("1")) {
	    	usePost = false;
	    }
	    
	    setTitle(globalStorage.getLabel("APP_SEC_REGISTER_TITLE"));
	    
	    //Buttons should be "styleButton"
	    styleButton(R.id.registerBtn, globalStorage.getLabel("APP_SEC_REGISTER_BTN"));
	    styleButton(R.id.cancelBtn, globalStorage.getLabel("APP_SEC_CANCEL_BTN"));
	    
	    // Color.parseColor throws IllegalArgumentException when the configured foreground colour
	    // is not a colour string it can parse, such as "#RRGGBB".
	    int fColor = Color.parseColor(globalStorage.getConfig("FGCOLOR_APP"));
	    styleTextView(R.id.registerFormPreText, globalStorage.getLabel("APP_SEC_REGISTER_PRETEXT"), fColor);
	    // The trailing asterisk marks the three fields register insists on; the description label
	    // gets none.
	    styleTextView(R.id.fnameLabel, globalStorage.getLabel("APP_SEC_REGISTER_FNAME") + "*", fColor);    
	    styleTextView(R.id.lnameLabel, globalStorage.getLabel("APP_SEC_REGISTER_LNAME") + "*", fColor);
	    styleTextView(R.id.emailLabel, globalStorage.getLabel("APP_SEC_REGISTER_EMAIL") + "*", fColor);
	    styleTextView(R.id.descLabel, globalStorage.getLabel("APP_SEC_REGISTER_DESC"), fColor);
	    styleTextView(R.id.registerFormPostText, globalStorage.getLabel("APP_SEC_REGISTER_POSTTEXT"), fColor);
	    EditText emailFld = (EditText) findViewById(R.id.userEmailFld);
	    EditText fnameFld = (EditText) findViewById(R.id.userFnameFld);
	    EditText lnameFld = (EditText) findViewById(R.id.userLnameFld);
	    EditText descFld = (EditText) findViewById(R.id.additionalDetailsFld);
	    emailFld.setTextColor(fColor);
	    fnameFld.setTextColor(fColor);
	    lnameFld.setTextColor(fColor);
	    descFld.setTextColor(fColor);
	}
	
	public void cancel(View v) {
		// Closes the screen without sending anything.
		finish();
	}
	
	/**
	 * Checks that email, first and last name are non-empty, then that the email passes
	 * isValidEmail; only when both hold does it show the progress bar, copy all four fields and
	 * start the task. Either failing check ends in one alert, e.g. a blank last name gives
	 * APP_SEC_MAND_FLDS_MSG and the email is not checked at all.
	 */
	public void register(View v) {
		EditText emailFld = (EditText) findViewById(R.id.userEmailFld);
	    EditText fnameFld = (EditText) findViewById(R.id.userFnameFld);
	    EditText lnameFld = (EditText) findViewById(R.id.userLnameFld);
	    int elen = emailFld.getText().toString().length();
	    int flen = fnameFld.getText().toString().length();
	    int llen = lnameFld.getText().toString().length();
	    String msg = null;
	    // Lengths are taken without trimming, so a field holding only spaces passes this check.
	    if (elen == 0 || flen == 0 || llen == 0) {
	    	msg = globalStorage.getLabel("APP_SEC_MAND_FLDS_MSG");
	    } else {
	    	boolean validEmail = isValidEmail(emailFld.getText()); 
		    if (validEmail) {
		    	ProgressBar progressBar = (ProgressBar) findViewById(R.id.secProgressBar); 
	    	   	progressBar.setVisibility(View.VISIBLE);
	
	    	   	EditText descFld = (EditText) findViewById(R.id.additionalDetailsFld);
		    	// The text is copied here on the UI thread because the background task must not
		    	// read the views itself.
		    	email = emailFld.getText().toString();
		    	fname = fnameFld.getText().toString();
		    	lname = lnameFld.getText().toString();
		    	desc = descFld.getText().toString();
		    	myThread = new GetDataFromServer(); 
			    myThread.execute();
		    } else {
		    	msg = globalStorage.getLabel("APP_SEC_VALID_EMAIL_MSG");
		    }
	    }
	    
	    // msg is null only when the task was started, so in that case no alert appears.
	    if (msg != null) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(msg);
		    builder.setCancelable(true);
		    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		dialog.cancel();
		    	}
		    });
		    AlertDialog dialog = builder.create();
		    dialog.show();
	    }
	}
	
	/**
	 * Runs on the UI thread from onPostExecute; it hides the progress bar shown by register and
	 * then shows exactly one alert.
	 */
	private void postProcess() {
		
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.secProgressBar); 
		progressBar.setVisibility(View.GONE);
		
		String msg;
		AlertDialog.Builder builder = null; 
  	 	if (response != null && response.trim().equals("SUCCESS")) {
  	 		// The entered email is stored only when no user_email is saved yet, so an existing
  	 		// address is kept; the reset screen pre-fills its field from this key.
  	 		if (pref.getString("user_email","").length() <= 0) {
  	 			SharedPreferences.Editor edit=pref.edit();
  	 			edit.putString("user_email", email);
				edit.commit();
  	 		}
  	 		msg = globalStorage.getLabel("APP_SEC_REGISTER_SUCCESS_MSG") ;
  	 		sop(msg);
  	 		builder = new AlertDialog.Builder(this);
  	 		builder.setMessage(msg);
  	 		builder.setCancelable(true);
  	 		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
  	 			public void onClick(DialogInterface dialog, int id) {
  	 				dialog.cancel();
  	 				// Only the success dialog's button also closes the screen; after a failure the
  	 				// form stays open for another try.
  	 				finish();
  	 			}
  	 		});
  	 		AlertDialog dialog = builder.create();
  	 		dialog.show();
  	 	} else {
  	 		// Any reply other than SUCCESS, or no reply at all, gets this same unable-to-connect
  	 		// message.
  	 		msg = globalStorage.getLabel("APP_SEC_UNABLE_TO_CONNECT") ;
  	 		sop(msg);
  	 		builder = new AlertDialog.Builder(this);
  	 		builder.setMessage(msg);
  	 		builder.setCancelable(true);
  	 		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
  	 			public void onClick(DialogInterface dialog, int id) {
  	 				dialog.cancel();
  	 			}
  	 		});
  	 		AlertDialog dialog = builder.create();
  	 		dialog.show();
  	 	}
	}
	
	/**
	 * None of its generic types carry data: it is started with no URLs and returns null, and
	 * results pass through the outer fields instead.
	 */
	private class GetDataFromServer extends AsyncTask<URL, Integer, Long> { 

		@Override
		protected void onPostExecute(Long result) { 
			postProcess(); 
		}

		@Override
		protected Long doInBackground(URL... params) { 
			// Without a network connection no request is made.
			if (isConnectedToNetwork()) {
				UserSecurity userSecurity = new UserSecurity();
				userSecurity.setCustId(custId);
				userSecurity.setPostRequest(usePost);
				// Blocking network call, which is why it runs in doInBackground rather than on the
				// UI thread.
				response = userSecurity.registerUser(email, fname, lname, desc);
			}
			return null; 
		} 
	}
	
}
