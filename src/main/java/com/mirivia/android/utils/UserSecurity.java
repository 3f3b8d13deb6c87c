/*
 * Each public call builds a string of URL-encoded parameters and passes it, with the call name, to
 * stringFromURL, which picks the transport from postRequest. setCustId and setPostRequest must be
 * called before the account calls for the path and method to be right. By default custId is empty
 * and the POST path is used.
 */
package com.mirivia.android.utils;

import com.mirivia.app.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Account calls to the vendor's host: /api/sec/{call}/{custId} with the parameters as a form POST,
 * or as a GET query when the customer's APP_CUST_SEC_LOGIN_METHOD is "1". Each returns the reply
 * body, or null when the server cannot be reached. Call off the UI thread.
 */
public class UserSecurity {

    private String custId = "";
    private boolean postRequest = true;

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public void setPostRequest(boolean postRequest) {
        this.postRequest = postRequest;
    }

    public String validateUser(String email, String passcode, String deviceId) {
        return stringFromURL("validate", "email=" + encode(email) + "&passcode=" + encode(passcode) + "&device=" + encode(deviceId));
    }

    public String registerUser(String email, String fname, String lname, String desc) {
        return stringFromURL("register", "email=" + encode(email) + "&fname=" + encode(fname) + "&lname=" + encode(lname) + "&desc=" + encode(desc));
    }

    public String resetUserPasscode(String email) {
        return stringFromURL("reset", "email=" + encode(email));
    }

    public String logoutUserFromServer(String email, String deviceId) {
        return stringFromURL("logout", "email=" + encode(email) + "&device=" + encode(deviceId));
    }

    /**
     * A null becomes an empty value. The one-argument URLEncoder.encode uses the platform's
     * default charset and turns spaces into "+", so "a b@c" is sent as "a+b%40c".
     */
    private static String encode(String value) {
        return (value != null ? URLEncoder.encode(value) : "");
    }

    private String stringFromURL(String call, String params) {
        // With the default empty custId, the path ends in "/api/sec/validate/".
        String url_str = AppConfig.API_URL + "/api/sec/" + call + "/" + custId;
        if (postRequest) {
            // The POST case is handed off entirely; the GET code below runs only when postRequest
            // is false.
            return ServiceRequest.stringFromURL(url_str, params);
        }
        String response = null;
        HttpURLConnection httpUrlConnection = null;
        try {
            // The parameters follow "?" in the query string, as in ".../reset/ID?email=a%40b".
            URL url = new URL(url_str + "?" + params);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("GET");
            // getInputStream throws IOException for an HTTP error status, so such replies come
            // back as null, the same as an unreachable server.
            InputStream in = httpUrlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(isw);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n" appended, so a non-empty reply always ends with a newline
                // even when the body did not.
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
            // Runs whether the request succeeded or failed.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return response;
    }
}
