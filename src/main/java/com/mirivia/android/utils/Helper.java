/*
 * Static UI and device helpers. They wrap HTML fragments in a styled page for a WebView, apply
 * backgrounds and fonts chosen by string codes, derive and cache a device identifier, and add or
 * remove home-screen shortcuts through launcher broadcasts. Font choices come from the CustomFonts
 * singleton, so its setup must run before loadWebView or setFont if custom fonts are wanted. The
 * footer flag is static and shared, so setting it affects every later loadWebView call until it is
 * reset.
 */
package com.mirivia.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirivia.android.R;

public class Helper {
	
    private static CustomFonts  customFonts = CustomFonts.getInstance();
    /**
     * When true, zero margin and padding are added to the page's html, body and p rule.
     */
    private static boolean isFooter = false;
    public static void setIsFooter(boolean footerFlag){
    	isFooter = footerFlag;
    }
    
    /**
     * Does nothing if html or webview is null. Otherwise it builds CSS from the CustomFonts state
     * and an optional text color, wraps the decoded HTML in a page with a transparent background,
     * and loads it.
     */
    public static void loadWebView(WebView webview, String urlRoot, String html, String foreColor) {
    	if ((html != null) && (webview != null)) {
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.getSettings().setPluginState(WebSettings.PluginState.ON);



            String reconExtraMargin = "";
            if(isFooter)
            {
                reconExtraMargin = " margin:0px; padding:0px;";
            }

	        String fontFamily;
		if (customFonts.isEnabled()) {
			if (customFonts.isUsingDefaultFont())
				fontFamily = " html,body,p{font-family: " + customFonts.getFamilyName() + ";font-size:1em;" + reconExtraMargin + "}";
			else
				fontFamily =  "@font-face { font-family: '" + customFonts.getFamilyName() + "'; src: url('file:///android_asset/" + customFonts.getFileName() + "');}" +
				              " html,body,p{font-family: '" + customFonts.getFamilyName() +"';font-size:1em;" + reconExtraMargin + "}";
		} else {
			fontFamily = " html,body,p{font-family: Sans-Serif;font-size:1em;" + reconExtraMargin + "}";
		}

	        String beg = "<html><head>" +
	                     "<meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0'/>" +
	                     "<title>AppTree</title>"+
	                     "<style>" + fontFamily + " html, body {background-color:transparent;background:transparent;";

	        // Only a seven-character value such as "#1A2B3C" is added as the text color; any other
	        // length is skipped.
	        if (foreColor != null && (foreColor.length() == 7))
	        	beg += " color:" + foreColor + "; ";
	        	
	        // beg ends inside an open "html, body {" rule, so end must begin with "}" to close it,
	        // and the color must be appended before end to land inside that rule.
	        String end = "}</style> </head><body>";
	        String str = beg + end + ServiceRequest.decodeHtml(html) + "</body></html>";
	
	        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        // urlRoot is the base for resolving relative links in the content; the asset font URL
	        // is absolute and does not depend on it.
	        webview.loadDataWithBaseURL(urlRoot, str, "text/html", "utf-8", null);
	        webview.getSettings().setUseWideViewPort(true);
	        webview.getSettings().setLoadWithOverviewMode(true);
	        webview.getSettings().setSupportZoom(true);
	        webview.getSettings().setBuiltInZoomControls(true);
	        // Pinch zoom works, but the on-screen zoom buttons are hidden.
	        webview.getSettings().setDisplayZoomControls(false);
	        // A color value of 0 is fully transparent, which matches the transparent CSS
	        // background.
	        webview.setBackgroundColor(0);
    	}
    }

    public static void setRoundedCornerBackground(Context context, View view, int color) {
        view.setBackgroundColor(color);
    }

    public static void setRoundedCorner(Context context, View view, int color) {

    	// Rounded corners are used only when the resource is exactly "Y"; any other value gives a
    	// flat color.
    	if (context.getString(R.string.enableRoundedCorners) != null && context.getString(R.string.enableRoundedCorners).equals("Y")) {
	    	view.setBackgroundResource(R.drawable.rounded_corners);
	    	// The cast expects rounded_corners to inflate to a GradientDrawable; setColor replaces
	    	// its fill while keeping the shape.
	    	GradientDrawable gd = (GradientDrawable)view.getBackground();
	        gd.setColor(color); 
    	} else {
    		view.setBackgroundColor(color);
    	}
    }


    /**
     * The first call computes the hardware id and caches it in default preferences; later calls
     * return the cached value. An empty stored string counts as missing, so the id is recomputed.
     */
    public static String getDeviceUID(Context context) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	
    	if (pref.getString("UserDeviceUId", "").length() == 0) {
    		String devUId = Helper.getDeviceHWId(context);
    		
    		SharedPreferences.Editor ed = pref.edit();
    	    ed.putString("UserDeviceUId", devUId);
    	    ed.commit();
    	    
    	    return devUId;
    	}
    	else {
    		return pref.getString("UserDeviceUId", "");
    	}
	}

    /**
     * Tries three sources in order and accepts the first two only if they are longer than 10
     * characters. The telephony id comes first, then Build.SERIAL, then ANDROID_ID. For example, a
     * serial of "unknown" (7 characters) is rejected, so ANDROID_ID is used.
     */
    public static String getDeviceHWId(Context context) {
    	String deviceId = null;
    	
    	try {
	    	TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    	deviceId = telephonyManager.getDeviceId();
	    	if (deviceId == null || deviceId.length() <= 10)
	    		deviceId = null;
    	}
    	catch (SecurityException e) {
    		// Thrown when the phone-state permission is missing; the code falls through to the
    		// serial and ANDROID_ID fallbacks.
    		deviceId = null;
    	}
    	
    	if (deviceId == null) {
    		deviceId = Build.SERIAL;
    		if (deviceId == null || deviceId.length() <= 10)
    			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	}
    	
    	return deviceId;
    }

    public static void setLastEnabled(Context context, String packedId) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	
    	SharedPreferences.Editor ed = pref.edit();
	    ed.putString("LastEnabledPackedId", packedId);
	    ed.commit();
	}
    
    /**
     * Returns an empty string if setLastEnabled has never stored a value.
     */
    public static String getLastEnabled(Context context) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	
    	return pref.getString("LastEnabledPackedId", "");
    }

	/**
	 * isDefault chooses which launcher activity component the shortcut opens; install chooses
	 * between the install and uninstall broadcasts.
	 */
	public static void processShortcut(Context context, boolean isDefault, boolean install)
	{
	    Intent shortcutIntent;

		if (isDefault)
		{
		    shortcutIntent = new Intent(Intent.ACTION_MAIN);
		    shortcutIntent.setComponent(new ComponentName(context.getString(R.string.app_package_id),
			                                          context.getString(R.string.app_launcher_activity_default)));
		}
		else {
		    shortcutIntent = new Intent(Intent.ACTION_MAIN);
		    shortcutIntent.setComponent(new ComponentName(context.getString(R.string.app_package_id),
		                                                  context.getString(R.string.app_launcher_activity_badge)));
		}

	    Intent addIntent = new Intent();
	    // Launchers match the shortcut to remove by its intent and name, so both are built the
	    // same way for install and uninstall.
	    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
	    
		if (install)
		{
			// Only the default shortcut gets an icon; a badge install is sent without an icon
			// extra.
			if (isDefault) {
			    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
			    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			}
		    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		}
		else {
		    addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		}
	    
	    // Only launchers that listen for these actions respond to the broadcast.
	    context.sendBroadcast(addIntent);
	}

    /**
     * With custom fonts enabled, "C1" uses the CustomFonts typefaces. Any other case maps the
     * family code to a system typeface with a style: for example, ("T", "B") gives bold SERIF.
     * Unknown style codes give normal, unknown family codes give DEFAULT, and "C1" with fonts
     * disabled gives DEFAULT. Both codes must be non-null.
     */
    public static void setFont(TextView txtView, String fontFamily, String fontStyle) {
    	int style = Typeface.NORMAL;
    	
		if (fontFamily.equals("C1") && customFonts.isEnabled()) {
			if (fontStyle.equals("B"))
				txtView.setTypeface(customFonts.getBoldFont());
			else if (fontStyle.equals("I"))
				txtView.setTypeface(customFonts.getItalicFont());
			else if (fontStyle.equals("X"))
				txtView.setTypeface(customFonts.getBoldItalicFont());
			else
				txtView.setTypeface(customFonts.getNormalFont());
		}
		else {
			
			if (fontStyle.equals("B"))
				style = Typeface.BOLD;
			else if (fontStyle.equals("I"))
				style = Typeface.ITALIC;
			else if (fontStyle.equals("X"))
				style = Typeface.BOLD_ITALIC;
	    	
			if (fontFamily.equals("A") || fontFamily.equals("TR") || fontFamily.equals("V"))
				txtView.setTypeface(Typeface.SANS_SERIF, style);
			else if (fontFamily.equals("T") || fontFamily.equals("G"))
				txtView.setTypeface(Typeface.SERIF, style);
			else if (fontFamily.equals("C") || fontFamily.equals("CN"))
				txtView.setTypeface(Typeface.MONOSPACE, style);
			else
				txtView.setTypeface(Typeface.DEFAULT, style);
		}
	}
    
    /**
     * The size is scaled by 1.1 and truncated: 10 becomes 11, and 15 becomes 16, since 16.5 is
     * truncated. A result of zero or less leaves the current size unchanged.
     */
    public static void setFont(TextView txtView, String fontFamily, String fontStyle, String fontAlignment, int fontSize, String color) {
		double size = (double)(fontSize) * 1.1;
		fontSize = (int)size;
		
		if (fontAlignment.equals("C"))
			txtView.setGravity(Gravity.CENTER);
		else if (fontAlignment.equals("R"))
			txtView.setGravity(Gravity.RIGHT);
		else
			txtView.setGravity(Gravity.LEFT);
		
		if (fontSize > 0)
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		
		// Color.parseColor throws IllegalArgumentException for a seven-character string that is
		// not a valid color, such as "#GGGGGG".
		if (color.length() == 7)
			txtView.setTextColor(Color.parseColor(color));
		
		setFont(txtView, fontFamily, fontStyle);
        
	}
}
