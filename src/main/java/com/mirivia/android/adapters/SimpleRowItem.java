package com.mirivia.android.adapters;

/**
 * Row model of the simple lists; only its type is needed by the compiled code so far,
 * its members come with the screens that fill and show it.
 */
public class SimpleRowItem {
}
