/*
 * Sends a passcode reset request for an entered email address and reports the result. onCreate
 * chooses the request method from a label and pre-fills the email from the stored user_email
 * preference; resetPasscode validates the address and starts GetDataFromServer. Its doInBackground
 * stores the server reply in response, and onPostExecute hands over to postProcess on the UI
 * thread. postProcess tells three outcomes apart: a SUCCESS reply, any other reply, and no reply.
 */
package com.mirivia.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class SecurityResetActivity extends AppTreeBaseActivity {
	
	private GetDataFromServer myThread = null;	
	/**
	 * Switched to false in onCreate when APP_CUST_SEC_LOGIN_METHOD is "1".
	 */
	private boolean usePost = true;
	private String email = null;
	private String custId = null;
	/**
	 * Null means no reply was received; any non-null value that is not "SUCCESS" after trimming
	 * counts as a rejected reset.
	 */
	private String response = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_reset);
		
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
		
		custId = getResources().getString(R.string.CUST_ID);
	    String uMethod = globalStorage.getLabel("APP_CUST_SEC_LOGIN_METHOD");
	    if (uMethod != null && uMethod.equals("1")) {
	    	usePost = false;
	    }
	    
	    setTitle(globalStorage.getLabel("APP_SEC_RESET_TITLE"));
	    
	    //Buttons should be "styleButton"
	    styleButton(R.id.resetBtn, globalStorage.getLabel("APP_SEC_RESET_BTN"));
	    styleButton(R.id.cancelBtn, globalStorage.getLabel("APP_SEC_CANCEL_BTN"));
	    
	    int fColor = Color.parseColor(globalStorage.getConfig("FGCOLOR_APP"));
	    styleTextView(R.id.resetFormPreText, globalStorage.getLabel("APP_SEC_RESET_PRETEXT"), fColor);
	    styleTextView(R.id.emailLabel, globalStorage.getLabel("APP_SEC_RESET_EMAIL") + " *", fColor);
	    styleTextView(R.id.resetFormPostText, globalStorage.getLabel("APP_SEC_RESET_POSTTEXT"), fColor);
	    EditText emailFld = (EditText) findViewById(R.id.userEmailFld);
	    emailFld.setTextColor(fColor);
	    // The field is pre-filled only when an address was saved earlier, e.g. by a successful
	    // registration, so the user need not retype it.
	    if (pref.getString("user_email","").length() > 0) {
	    	emailFld.setText(pref.getString("user_email",""));
	    }
	}
	
	public void cancel(View v) {
		finish();
	}
	
	/**
	 * Unlike registration there is no separate empty check; an empty field is left to
	 * isValidEmail, and a rejected address gets the valid-email message.
	 */
	public void resetPasscode(View v) {
		EditText emailFld = (EditText) findViewById(R.id.userEmailFld);
	    boolean validEmail = isValidEmail(emailFld.getText()); 
	    if (validEmail) {
	    	ProgressBar progressBar = (ProgressBar) findViewById(R.id.secProgressBar); 
    	   	progressBar.setVisibility(View.VISIBLE);
    	   	
	    	// Copied on the UI thread for the background task to read.
	    	email = emailFld.getText().toString();
	    	myThread = new GetDataFromServer(); 
		    myThread.execute();
	    }  else {
	    	String msg = globalStorage.getLabel("APP_SEC_VALID_EMAIL_MSG") ;
	    	sop(msg);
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
	
	private void postProcess() {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.secProgressBar); 
		progressBar.setVisibility(View.GONE);
		
		String msg;
		// Set only in the two failure branches; the single dialog after the if block shows it.
		String errorMsg = null;
		AlertDialog.Builder builder = null; 
  	 	if (response != null) {
  	 		// trim lets a reply with surrounding whitespace, such as a trailing newline, still
  	 		// match.
  	 		if (response.trim().equals("SUCCESS")) {
  	  	 		msg = globalStorage.getLabel("APP_SEC_RESET_SUCCESS_MSG") ;
  	  	 		sop(msg);
  	  	 		builder = new AlertDialog.Builder(this);
  	  	 		builder.setMessage(msg);
  	  	 		builder.setCancelable(true);
  	  	 		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
  	  	 			public void onClick(DialogInterface dialog, int id) {
  	  	 				dialog.cancel();
  	  	 				// Success closes the screen once Ok is tapped; the failure dialog below
  	  	 				// leaves the form open.
  	  	 				finish();
  	  	 			}
  	  	 		});
  	  	 		AlertDialog dialog = builder.create();
  	  	 		dialog.show();
  	 		} else {
  	 			errorMsg = globalStorage.getLabel("APP_SEC_RESET_FAILURE_MSG") ;
  	 		}
  	 	} else {
  	 		// No reply means the network check failed or resetUserPasscode returned null.
  	 		errorMsg = globalStorage.getLabel("APP_SEC_UNABLE_TO_CONNECT") ;
  	 	}
  	 	
  	 	if (errorMsg != null) {
	  		builder = new AlertDialog.Builder(this);
	 		builder.setMessage(errorMsg);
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
	
	private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {

		@Override
		protected void onPostExecute(Long result) { 
			postProcess(); 
		}

		@Override
		protected Long doInBackground(URL... params) { 
			// Cleared first so a reply from an earlier attempt cannot be read as this one's when
			// there is no network.
			response = null;
			if (isConnectedToNetwork()) {
				UserSecurity userSecurity = new UserSecurity();
				userSecurity.setCustId(custId);
				userSecurity.setPostRequest(usePost);
				// Blocking network call, kept off the UI thread.
				response = userSecurity.resetUserPasscode(email);
			}
			return null; 
		}
	}
	
}
