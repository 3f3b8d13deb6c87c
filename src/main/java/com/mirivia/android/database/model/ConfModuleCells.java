/*
 * Holds the styling of one module cell type: background colours plus alignment, colours, font,
 * size and style for a title and three description lines, with each colour given in four variants.
 * The setters fill the fields, and getContentValues then turns the whole object into one row of
 * values keyed by database column name. Nothing is checked, derived or defaulted beyond Java's own
 * field defaults.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for module cell styling.
 */
public class ConfModuleCells {
    /**
     * Written as the _id column by getContentValues, so the caller chooses the row id; an object
     * whose setId was never called writes 0.
     */
    private int id;
    private String cellType;
    
    /**
     * Background colour variants; getContentValues stores D, P, G and S under bgcolor_default,
     * bgcolor_platinum, bgcolor_gold and bgcolor_silver. The text colours below keep the letter in
     * their column names instead, for example title_color_p.
     */
    private String bgColorD;
    private String bgColorP;
    private String bgColorG;
    private String bgColorS;
    
    /**
     * Title styling. Size is an int while alignment, font and style are free strings whose allowed
     * values are not defined here.
     */
    private String titleAlign;
    private String titleColorD;
    private String titleColorP;
    private String titleColorG;
    private String titleColorS;
    private String titleFont;
    /**
     * An int field starts at 0, so a size never set is still written, as 0, rather than left out
     * of the row.
     */
    private int titleSize;
    private String titleStyle;
    
    /**
     * Each description line repeats the title's eight fields one for one; their columns differ
     * only in the desc1, desc2 or desc3 prefix.
     */
    private String desc1Align;
    private String desc1ColorD;
    private String desc1ColorP;
    private String desc1ColorG;
    private String desc1ColorS;
    private String desc1Font;
    private int desc1Size;
    private String desc1Style;
    
    private String desc2Align;
    private String desc2ColorD;
    private String desc2ColorP;
    private String desc2ColorG;
    private String desc2ColorS;
    private String desc2Font;
    private int desc2Size;
    private String desc2Style;

    private String desc3Align;
    private String desc3ColorD;
    private String desc3ColorP;
    private String desc3ColorG;
    private String desc3ColorS;
    private String desc3Font;
    private int desc3Size;
    private String desc3Style;
    
    /**
     * Builds a new ContentValues on every call holding all 38 columns: _id, cell_type, four
     * backgrounds and eight columns for each of the four text blocks. Every field is put, so
     * String fields never set go in as nulls instead of being omitted, and an update with this map
     * overwrites those columns with null.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // _id is part of the map, so an update with it also writes the key column, with whatever
        // id this object holds.
        values.put("_id", id);
        values.put("cell_type", cellType);
        values.put("bgcolor_default", bgColorD);
        values.put("bgcolor_platinum", bgColorP);
        values.put("bgcolor_gold", bgColorG);
        values.put("bgcolor_silver", bgColorS);
        values.put("title_align", titleAlign);
        values.put("title_color_d", titleColorD);
        values.put("title_color_p", titleColorP);
        values.put("title_color_g", titleColorG);
        values.put("title_color_s", titleColorS);
        values.put("title_font", titleFont);
        // The int is boxed to Integer, so the column receives a number, not text.
        values.put("title_size", titleSize);
        values.put("title_style", titleStyle);
        
        // The description blocks follow the title block's column pattern; adding a styling
        // attribute means adding a field, its accessors and a put in every block here.
        values.put("desc1_align", desc1Align);
        values.put("desc1_color_d", desc1ColorD);
        values.put("desc1_color_p", desc1ColorP);
        values.put("desc1_color_g", desc1ColorG);
        values.put("desc1_color_s", desc1ColorS);
        values.put("desc1_font", desc1Font);
        values.put("desc1_size", desc1Size);
        values.put("desc1_style", desc1Style);

        values.put("desc2_align", desc2Align);
        values.put("desc2_color_d", desc2ColorD);
        values.put("desc2_color_p", desc2ColorP);
        values.put("desc2_color_g", desc2ColorG);
        values.put("desc2_color_s", desc2ColorS);
        values.put("desc2_font", desc2Font);
        values.put("desc2_size", desc2Size);
        values.put("desc2_style", desc2Style);

        values.put("desc3_align", desc3Align);
        values.put("desc3_color_d", desc3ColorD);
        values.put("desc3_color_p", desc3ColorP);
        values.put("desc3_color_g", desc3ColorG);
        values.put("desc3_color_s", desc3ColorS);
        values.put("desc3_font", desc3Font);
        values.put("desc3_size", desc3Size);
        values.put("desc3_style", desc3Style);

        // The caller owns the returned map; changing a field afterwards does not alter it, since
        // each put took the value current at call time.
        return values;
    }

    public int getId() {
        return id;
    }

    /**
     * No check for negative or repeated ids; the value goes straight into _id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    /**
     * Getters hand back the stored value as is, so a colour never set comes back as null.
     */
    public String getBgColorD() {
        return bgColorD;
    }

    public void setBgColorD(String bgColorD) {
        this.bgColorD = bgColorD;
    }

    public String getBgColorP() {
        return bgColorP;
    }

    public void setBgColorP(String bgColorP) {
        this.bgColorP = bgColorP;
    }

    public String getBgColorG() {
        return bgColorG;
    }

    public void setBgColorG(String bgColorG) {
        this.bgColorG = bgColorG;
    }

    public String getBgColorS() {
        return bgColorS;
    }

    public void setBgColorS(String bgColorS) {
        this.bgColorS = bgColorS;
    }

    public String getTitleAlign() {
        return titleAlign;
    }

    public void setTitleAlign(String titleAlign) {
        this.titleAlign = titleAlign;
    }

    public String getTitleColorD() {
        return titleColorD;
    }

    public void setTitleColorD(String titleColorD) {
        this.titleColorD = titleColorD;
    }

    public String getTitleColorP() {
        return titleColorP;
    }

    public void setTitleColorP(String titleColorP) {
        this.titleColorP = titleColorP;
    }

    public String getTitleColorG() {
        return titleColorG;
    }

    public void setTitleColorG(String titleColorG) {
        this.titleColorG = titleColorG;
    }

    public String getTitleColorS() {
        return titleColorS;
    }

    public void setTitleColorS(String titleColorS) {
        this.titleColorS = titleColorS;
    }

    public String getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(String titleFont) {
        this.titleFont = titleFont;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /**
     * Any int is accepted, zero and negatives included.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }

    public String getDesc1Align() {
        return desc1Align;
    }

    public void setDesc1Align(String desc1Align) {
        this.desc1Align = desc1Align;
    }

    public String getDesc1ColorD() {
        return desc1ColorD;
    }

    public void setDesc1ColorD(String desc1ColorD) {
        this.desc1ColorD = desc1ColorD;
    }

    public String getDesc1ColorP() {
        return desc1ColorP;
    }

    public void setDesc1ColorP(String desc1ColorP) {
        this.desc1ColorP = desc1ColorP;
    }

    public String getDesc1ColorG() {
        return desc1ColorG;
    }

    public void setDesc1ColorG(String desc1ColorG) {
        this.desc1ColorG = desc1ColorG;
    }

    public String getDesc1ColorS() {
        return desc1ColorS;
    }

    public void setDesc1ColorS(String desc1ColorS) {
        this.desc1ColorS = desc1ColorS;
    }

    public String getDesc1Font() {
        return desc1Font;
    }

    public void setDesc1Font(String desc1Font) {
        this.desc1Font = desc1Font;
    }

    public int getDesc1Size() {
        return desc1Size;
    }

    /**
     * Like the title size, any int is kept and stored under desc1_size.
     */
    public void setDesc1Size(int desc1Size) {
        this.desc1Size = desc1Size;
    }

    public String getDesc1Style() {
        return desc1Style;
    }

    public void setDesc1Style(String desc1Style) {
        this.desc1Style = desc1Style;
    }

    public String getDesc2Align() {
        return desc2Align;
    }

    public void setDesc2Align(String desc2Align) {
        this.desc2Align = desc2Align;
    }

    public String getDesc2ColorD() {
        return desc2ColorD;
    }

    public void setDesc2ColorD(String desc2ColorD) {
        this.desc2ColorD = desc2ColorD;
    }

    public String getDesc2ColorP() {
        return desc2ColorP;
    }

    public void setDesc2ColorP(String desc2ColorP) {
        this.desc2ColorP = desc2ColorP;
    }

    public String getDesc2ColorG() {
        return desc2ColorG;
    }

    public void setDesc2ColorG(String desc2ColorG) {
        this.desc2ColorG = desc2ColorG;
    }

    public String getDesc2ColorS() {
        return desc2ColorS;
    }

    public void setDesc2ColorS(String desc2ColorS) {
        this.desc2ColorS = desc2ColorS;
    }

    public String getDesc2Font() {
        return desc2Font;
    }

    public void setDesc2Font(String desc2Font) {
        this.desc2Font = desc2Font;
    }

    public int getDesc2Size() {
        return desc2Size;
    }

    public void setDesc2Size(int desc2Size) {
        this.desc2Size = desc2Size;
    }

    public String getDesc2Style() {
        return desc2Style;
    }

    public void setDesc2Style(String desc2Style) {
        this.desc2Style = desc2Style;
    }

    public String getDesc3Align() {
        return desc3Align;
    }

    /**
     * Alignment strings are kept exactly as given; this class defines no allowed values.
     */
    public void setDesc3Align(String desc3Align) {
        this.desc3Align = desc3Align;
    }

    public String getDesc3ColorD() {
        return desc3ColorD;
    }

    public void setDesc3ColorD(String desc3ColorD) {
        this.desc3ColorD = desc3ColorD;
    }

    public String getDesc3ColorP() {
        return desc3ColorP;
    }

    public void setDesc3ColorP(String desc3ColorP) {
        this.desc3ColorP = desc3ColorP;
    }

    public String getDesc3ColorG() {
        return desc3ColorG;
    }

    public void setDesc3ColorG(String desc3ColorG) {
        this.desc3ColorG = desc3ColorG;
    }

    public String getDesc3ColorS() {
        return desc3ColorS;
    }

    public void setDesc3ColorS(String desc3ColorS) {
        this.desc3ColorS = desc3ColorS;
    }

    public String getDesc3Font() {
        return desc3Font;
    }

    public void setDesc3Font(String desc3Font) {
        this.desc3Font = desc3Font;
    }

    public int getDesc3Size() {
        return desc3Size;
    }

    /**
     * Like the other sizes, any int is kept and stored under desc3_size.
     */
    public void setDesc3Size(int desc3Size) {
        this.desc3Size = desc3Size;
    }

    public String getDesc3Style() {
        return desc3Style;
    }

    /**
     * Every field of this class has one getter and one setter, and besides those only
     * getContentValues reads the fields.
     */
    public void setDesc3Style(String desc3Style) {
        this.desc3Style = desc3Style;
    }

}
