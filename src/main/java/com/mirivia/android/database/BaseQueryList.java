/*
 * Supplies the column suffix that the query-list classes append to their own column lists.
 */
package com.mirivia.android.database;

public class BaseQueryList {
	/**
	 * Begins with a comma so it can follow a subclass list's last column directly; on its own it
	 * is not a valid column list.
	 */
	protected static String commonFieldList = ", lbl_email" 
                                            + ", lbl_map" 
                                            + ", lbl_mobile" 
                                            + ", lbl_phone" 
                                            + ", lbl_sms" 
                                            + ", lbl_website" 
                                            + ", lbl_moredetails"
						                    + ", disable_viewpopup"
						                    + ", enabled"
                                            + ", has_updates";
}
