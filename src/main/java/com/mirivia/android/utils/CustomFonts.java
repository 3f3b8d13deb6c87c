/*
 * Holds the app's chosen typefaces in one eagerly created instance. setupCustomFonts fills it from
 * string resources, and UI code such as Helper reads it afterwards. Depending on USE_DEFAULT_FONT,
 * setup either builds serif system typefaces or loads four font files from the assets folder; the
 * per-style setup methods reload one style from assets. Until setup runs, isEnabled is false and
 * every typeface is null.
 */
package com.mirivia.android.utils;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.mirivia.android.R;

public class CustomFonts {
	private final static CustomFonts singleton = new CustomFonts();

	/**
	 * Helper uses these typefaces and family name only while this is true; otherwise it falls back
	 * to system fonts.
	 */
	private boolean isEnabled = false;
	private boolean usingDefaultFont = false;
	private Typeface normalFont = null;
	private Typeface boldFont = null;
	private Typeface italicFont = null;
	private Typeface boldAndItalicFont = null;
	private String defaultFontFamily = "";
	private String defaultFontFile = "";

	public static CustomFonts getInstance() {
		return singleton;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public static void setupCustomFonts(Resources resources, AssetManager assets) {
		// A non-empty USE_DEFAULT_FONT value selects system typefaces; an empty value selects the
		// bundled asset fonts.
		if (resources.getString(R.string.USE_DEFAULT_FONT).length() > 0) {

			// Using a typical system font as the default font
			singleton.usingDefaultFont = true;
			String defaultFontFamily = resources.getString(R.string.USE_DEFAULT_FONT);

			// For any value other than "T" or "G", usingDefaultFont is set but isEnabled stays
			// false, so no typeface is created.
			if (defaultFontFamily.equals("T") || defaultFontFamily.equals("G")) {
				singleton.isEnabled = true;
				singleton.normalFont  = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

				// The family name is copied only if it is non-empty; otherwise it keeps its
				// previous value, which is initially empty.
				if (resources.getString(R.string.CUSTOM_FONT_FAMILY).length() > 0)
					singleton.defaultFontFamily = resources.getString(R.string.CUSTOM_FONT_FAMILY);

				singleton.boldFont          = Typeface.create(Typeface.SERIF, Typeface.BOLD);
				singleton.boldAndItalicFont = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
				singleton.italicFont        = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
			}
		} else {
			singleton.isEnabled = true;
			// createFromAsset throws if the named asset cannot be loaded, which aborts setup
			// partway through.
			singleton.normalFont        = Typeface.createFromAsset(assets, resources.getString(R.string.CUSTOM_FONT_REGULAR));
			singleton.defaultFontFamily = resources.getString(R.string.CUSTOM_FONT_FAMILY);
			// Only the regular file name is kept; Helper uses it as the @font-face source URL.
			singleton.defaultFontFile   = resources.getString(R.string.CUSTOM_FONT_REGULAR);

			singleton.boldFont          = Typeface.createFromAsset(assets, resources.getString(R.string.CUSTOM_FONT_BOLD));
			singleton.boldAndItalicFont = Typeface.createFromAsset(assets, resources.getString(R.string.CUSTOM_FONT_BOLDITALIC));
			singleton.italicFont        = Typeface.createFromAsset(assets, resources.getString(R.string.CUSTOM_FONT_ITALIC));
		}
	}

	/**
	 * Reloads only the normal style from assets and leaves isEnabled and usingDefaultFont
	 * unchanged.
	 */
	public static void setupCustomNormalFont(Resources resources, AssetManager assets) {
		singleton.normalFont = Typeface.createFromAsset(assets, resources.getString(R.string.CUSTOM_FONT_REGULAR));
	}

	public static void setupCustomBoldFont(Resources resources, AssetManager assets) {
		singleton.boldFont = Typeface.createFromAsset(assets, resources.getString(R.string.CUSTOM_FONT_BOLD));
	}

	public static void setupCustomItalicFont(Resources resources, AssetManager assets) {
		singleton.italicFont = Typeface.createFromAsset(assets, resources.getString(R.string.CUSTOM_FONT_ITALIC));
	}

	public static void setupCustomBoldItalicFont(Resources resources, AssetManager assets) {
		singleton.boldAndItalicFont = Typeface.createFromAsset(assets, resources.getString(R.string.CUSTOM_FONT_BOLDITALIC));
	}

	public String getFamilyName() {
		return singleton.defaultFontFamily;
	}

	public String getFileName() {
		return singleton.defaultFontFile;
	}

	public Typeface getNormalFont() {
		return singleton.normalFont;
	}
	public Typeface getBoldFont() {
		return singleton.boldFont;
	}
	public Typeface getItalicFont() {
		return singleton.italicFont;
	}
	public Typeface getBoldItalicFont() {
		return singleton.boldAndItalicFont;
	}

	public boolean isUsingDefaultFont() {
		return usingDefaultFont;
	}

	public void setUsingDefaultFont(boolean usingDefaultFont) {
		this.usingDefaultFont = usingDefaultFont;
	}
}
