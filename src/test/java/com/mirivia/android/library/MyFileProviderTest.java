/*
 * Checks that the app's FileProvider turns a PDF saved in either download folder, the app folder
 * under Documents or the app folder at the external storage root, into a content URI under its
 * authority.
 */
package com.mirivia.android.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.mirivia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyFileProviderTest {

    // AppTreeBaseActivity.openPdfFile hands a downloaded document to a PDF viewer through the
    // manifest's provider; both download folders of openLink must be covered by its paths.
    @Test
    public void downloadedDocumentsGetContentUris() {
        Context context = RuntimeEnvironment.getApplication();
        // The authority must match the provider declared in the manifest; getUriForFile throws
        // IllegalArgumentException when no configured path covers the file.
        String authority = context.getPackageName() + ".com.mirivia.android.provider";
        String appName = context.getString(R.string.app_name);
        File root = Environment.getExternalStorageDirectory();
        Uri inDocuments = FileProvider.getUriForFile(context, authority,
                new File(root, Environment.DIRECTORY_DOCUMENTS + "/" + appName + "/guide.pdf"));
        Uri inRoot = FileProvider.getUriForFile(context, authority, new File(root, appName + "/guide.pdf"));

        assertEquals("content", inDocuments.getScheme());
        assertEquals(authority, inDocuments.getAuthority());
        // The URI path is the name of the matching configured root, followed by the file's path
        // relative to that root: "documents" for Documents and "external" for the storage root.
        assertEquals("/documents/" + appName + "/guide.pdf", inDocuments.getPath());
        assertEquals("/external/" + appName + "/guide.pdf", inRoot.getPath());
    }
}
