/*
 * Subclasses the support FileProvider without adding any behavior.
 */
package com.mirivia.android.library;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
