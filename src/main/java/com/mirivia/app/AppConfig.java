/*
 * Holds app-wide string constants: the remote server addresses, a log tag, two event names and the
 * key of each feature module.
 */
package com.mirivia.app;

public class AppConfig {
	
	//************** REMOTE 
	public static final String API_URL = "https://api.vendor.example";
	public static final String API_URL_SECURE = "https://manage.vendor.example";
	public static final String GCM_REGISTRATION_SERVER_URL = "https://api.vendor.example/api/f_rid";
	
	//***************************************************************
	
	public static final String LOG_TAG = "--- NOTIFICATION ---";

	public static final String PUSH_NOTIFICATION = "pushNotification";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	
	//modules
	public static final String MODULE_SECURITY = "security";
	public static final String MODULE_FILTER = "filter";
	
	/**
	 * Module keys are matched by exact, case-sensitive equals, as in
	 * AppTreeGlobalStorage.isModuleAllowed and getCategoryMap.
	 */
	public static final String MODULE_NOTIFICATION = "alerts";
	public static final String MODULE_MESSAGES = "message";
	public static final String MODULE_ARTICLES  = "article";
	public static final String MODULE_NEWSFEED = "nf";
	
	public static final String MODULE_DIRECTORY = "directory";
	
	/**
	 * Of the modules, only news, events, directory and services have category maps in
	 * AppTreeGlobalStorage.
	 */
	public static final String MODULE_NEWS = "news";
	public static final String MODULE_EVENTS = "event";
	public static final String MODULE_SERVICES = "service";
	
	public static final String MODULE_BARCODE = "barcode";
	
	public static final String MODULE_ABOUT_US = "about_us";
	public static final String MODULE_SETTING = "setting";
	
}
