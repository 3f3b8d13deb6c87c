/*
 * Static helpers that read and write single string and boolean values in the app's default
 * SharedPreferences, opened from the given context on every call.
 */
package com.mirivia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceData {

	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	
	public static void setString (Context context, String key, String value) {
		SharedPreferences prefs = getSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread before returning; its boolean result
		// is not used.
		editor.commit();
	}	
	
	
	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences prefs = getSharedPreferences(context);
		// Returns defaultValue when the key is absent; a key stored with another type makes
		// getString throw ClassCastException.
		return prefs.getString (key, defaultValue);
	}
	
	
	public static void setBoolean (Context context, String key, boolean value) {
		SharedPreferences prefs = getSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}	
	
	
	/**
	 * Same as getString for booleans: defaultValue when absent, ClassCastException on a type
	 * mismatch.
	 */
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = getSharedPreferences(context);
		return prefs.getBoolean (key, defaultValue);
	}
}
