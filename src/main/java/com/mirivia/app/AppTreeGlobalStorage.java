/*
 * Holds settings in memory on one shared instance: allowed modules, config values, labels, one
 * category map per module and a root article list. getInstance returns that instance, creating it
 * on first use. The read methods fall back to defaults instead of null: color config to white
 * background or black foreground, labels to "", and category lookups to the key itself. The
 * priority color methods map codes "1", "2" and "3" to the PLATINUM, GOLD and SILVER config
 * entries.
 */
package com.mirivia.app;

import android.app.Application;
import android.graphics.Color;

import com.mirivia.android.adapters.SimpleRowItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppTreeGlobalStorage extends Application {
	private static AppTreeGlobalStorage singleton;

	private ArrayList<String> allowedModules = new ArrayList<String>();
	private Map<String, String> configMap = new HashMap<String, String>();
	private Map<String, String> labelsMap = new HashMap<String, String>();
	/**
	 * LinkedHashMap keeps insertion order, so iterating lists categories in the order they were
	 * added, until a setter replaces the map with another Map.
	 */
	private Map<String, String> newsCatMap = new LinkedHashMap<String, String>();
	private Map<String, String> eventsCatMap = new LinkedHashMap<String, String>();
	private Map<String, String> serviceCatMap = new LinkedHashMap<String, String>();
	private Map<String, String> dirCatMap = new LinkedHashMap<String, String>();
	private ArrayList<SimpleRowItem> rootArticlesList = new ArrayList<SimpleRowItem>();

	
	public static AppTreeGlobalStorage getInstance() {
		if (singleton == null) {
			singleton = new AppTreeGlobalStorage();
		}
		return singleton;
	}
		
	
	/**
	 * True once allowed modules or labels hold any entry; the config and category maps are not
	 * checked.
	 */
	public boolean isSet() {
		if (allowedModules != null && allowedModules.size() > 0) {
			return true;
		}
		if (labelsMap != null && labelsMap.size() > 0){
			return true;
		}
		return false;
	}

	
	/**
	 * For a color key, a missing value or one shorter than "#ffffff" falls back, e.g.
	 * "BGCOLOR_GOLD" stored as "#fff" gives "#ffffff". Other keys return short values unchanged
	 * and "" when missing; a null configMap gives "".
	 */
	public String getConfig(String key) {
		String txt = "";
		if (configMap != null) {
			txt = configMap.get(key);
			if (txt == null || txt.length() < 7) {
				if (key.startsWith("BGCOLOR_")) {
					txt = "#ffffff";
				} else if (key.startsWith("FGCOLOR_")) {
					txt = "#000000";
				} else if (txt == null) {
					txt = "";
				}
			}
		}
		return txt;
	}

	
	public String getLabel(String key) {
		String txt = "";
		// An empty map yields "" for every key, the same as a missing key.
		if (labelsMap != null && labelsMap.size() > 0) {
			txt = labelsMap.get(key);
			if (txt == null) {
				txt = "";
			}
		}
		return txt;
	}

	
	/**
	 * "1" gives PLATINUM, "2" GOLD, "3" SILVER; null or any other code keeps BGCOLOR_DEFAULT.
	 * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
	 */
	public int getBgColorForPriority(String priority) {
		// The default is parsed first, even when a priority later overrides it.
		int color = Color.parseColor (getConfig("BGCOLOR_DEFAULT"));
		
		if (priority != null) {
			if (priority.equals("3")) {
				color = Color.parseColor(getConfig("BGCOLOR_SILVER"));
			} else if (priority.equals("2")) {
				color = Color.parseColor(getConfig("BGCOLOR_GOLD"));
			} else if (priority.equals("1")) {
				color = Color.parseColor(getConfig("BGCOLOR_PLATINUM"));
			}
		}
		return color;
	}
	
	
	/**
	 * Same priority mapping as the background method, using the FGCOLOR_ keys.
	 */
	public int getFgColorForPriority(String priority) {
		int color = Color.parseColor (getConfig("FGCOLOR_DEFAULT"));		
		if (priority != null) {
			if (priority.equals("3")) {
				color = Color.parseColor(getConfig("FGCOLOR_SILVER"));
			} else if (priority.equals("2")) {
				color = Color.parseColor(getConfig("FGCOLOR_GOLD"));
			} else if (priority.equals("1")) {
				color = Color.parseColor(getConfig("FGCOLOR_PLATINUM"));
			}
		}
		return color;
	}

	
	/**
	 * Exact match against the list; a null or empty list allows nothing.
	 */
	public boolean isModuleAllowed (String module) {
		if (allowedModules != null && allowedModules.size() > 0) {
			if (allowedModules.contains(module)) {
				return true;
			}
		} 
		return false;
	}
	
	
	/*
	 * Used for the getting the category label for the current filter by category
	 */
	public Map<String, String> getCategoryMap (String type) {
		// type must not be null, since equals is called on it.
		if (type.equals(AppConfig.MODULE_NEWS)) {
			return newsCatMap; 
		}
		if (type.equals(AppConfig.MODULE_EVENTS)) {
			return eventsCatMap; 
		}
		
		if (type.equals(AppConfig.MODULE_DIRECTORY)) {
			return dirCatMap; 
		}
		
		if (type.equals(AppConfig.MODULE_SERVICES)) {
			return serviceCatMap; 
		}

		// Unknown types get a new empty map each call, so entries put into it are not kept.
		return new HashMap<String, String>();
	}


	/**
	 * Getters return the stored objects themselves, so caller edits change the shared state.
	 */
	public Map<String, String> getLabelsMap() {
		return labelsMap;
	}


	public void setLabelsMap(Map<String, String> labelsMap) {
		this.labelsMap = labelsMap;
	}


	public Map<String, String> getNewsCatMap() {
		return newsCatMap;
	}


	public void setNewsCatMap(Map<String, String> newsCatMap) {
		this.newsCatMap = newsCatMap;
	}


	public Map<String, String> getEventsCatMap() {
		return eventsCatMap;
	}


	public void setEventsCatMap(Map<String, String> eventsCatMap) {
		this.eventsCatMap = eventsCatMap;
	}


	public Map<String, String> getServiceCatMap() {
		return serviceCatMap;
	}


	public void setServiceCatMap(Map<String, String> serviceCatMap) {
		this.serviceCatMap = serviceCatMap;
	}


	public Map<String, String> getDirCatMap() {
		return dirCatMap;
	}


	public void setDirCatMap(Map<String, String> dirCatMap) {
		this.dirCatMap = dirCatMap;
	}


	public ArrayList<String> getAllowedModules() {
		return allowedModules;
	}


	public void setAllowedModules(ArrayList<String> allowedModules) {
		this.allowedModules = allowedModules;
	}
	
	
	// CATEGORY LOOKUPS FOR THE MODULES (fall back to the key itself)
	public String getNewsCategory(String key) {
		String category = "";
		// A null or empty map or a missing key returns the key itself; a key mapped to null
		// returns null.
		if (newsCatMap != null && newsCatMap.size() > 0) {
			if (newsCatMap.containsKey(key)) {
				category = newsCatMap.get(key);
			} else {
				category = key;
			}
		} else {
			category = key;
		}
		return category;
	}
	
	
	/**
	 * Same lookup rule as getNewsCategory, on the events map.
	 */
	public String getEventCategory(String key) {
		String category = "";
		if (eventsCatMap != null && eventsCatMap.size() > 0) {
			if (eventsCatMap.containsKey(key)) {
				category = eventsCatMap.get(key);
			} else {
				category = key;
			}
		} else {
			category = key;
		}
		return category;
	}
	
	
	public String getDirCategory(String key) {
		String category = "";
		if (dirCatMap != null && dirCatMap.size() > 0) {
			if (dirCatMap.containsKey(key)) {
				category = dirCatMap.get(key);
			} else {
				category = key;
			}
		} else {
			category = key;
		}
		return category;
	}
	
	public String getServiceCategory(String key) {
		String category = "";
		if (serviceCatMap != null && serviceCatMap.size() > 0) {
			if (serviceCatMap.containsKey(key)) {
				category = serviceCatMap.get(key);
			} else {
				category = key;
			}
		} else {
			category = key;
		}
		return category;
	}


	public ArrayList<SimpleRowItem> getRootArticlesList() {
		return rootArticlesList;
	}


	public void setRootArticlesList(ArrayList<SimpleRowItem> rootArticlesList) {
		this.rootArticlesList = rootArticlesList;
	}


	public Map<String, String> getConfigMap() {
		return configMap;
	}


	/**
	 * A null map makes getConfig return "" for every key, including color keys.
	 */
	public void setConfigMap(Map<String, String> configMap) {
		this.configMap = configMap;
	}	
	
}
