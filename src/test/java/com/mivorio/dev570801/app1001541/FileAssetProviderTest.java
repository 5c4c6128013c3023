/*
 * Checks the content provider that serves app assets under content uris whose path is the asset
 * path. It covers opening, typed opening, the MIME type, the MediaStore-style columns of a query,
 * and the behaviour for a path with no asset. Each expected size comes from opening the same asset
 * straight from the AssetManager.
 */
package com.mivorio.dev570801.app1001541;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String BASE = "content://com.mivorio.dev570801.app1001541.provider.FileAssetProvider/";
    private static final Uri PHOTO = Uri.parse(BASE + "Gallery208499/gallery_1001541_570801_208499/cat.jpg");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads the true asset length, so the provider's descriptors and SIZE column are checked
     * against the file and not against a fixed number.
     */
    private long assetLength() throws Exception {
        try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Gallery208499/gallery_1001541_570801_208499/cat.jpg")) {
            return fd.getLength();
        }
    }

    @Test
    public void servesTheAssetToAReader() throws Exception {
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(PHOTO, "r");
                InputStream in = fd.createInputStream()) {
            assertEquals(assetLength(), fd.getLength());
            assertEquals(0xFF, in.read()); // JPEG start of image
            assertEquals(0xD8, in.read());
        }
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(PHOTO, "image/*", null)) {
            assertEquals(assetLength(), fd.getLength());
        }
        assertEquals("image/jpeg", resolver.getType(PHOTO));
    }

    @Test
    public void queryGivesNameSizeTypeAndData() throws Exception {
        try (Cursor cursor = resolver.query(PHOTO, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // DISPLAY_NAME is the last path segment of the uri.
            assertEquals("cat.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
            assertEquals(assetLength(), cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
            // DATA holds the file's name, the same as DISPLAY_NAME, not a filesystem path.
            assertEquals("cat.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        }
    }

    @Test
    public void unknownPathFailsAndHasNoSize() {
        final Uri missing = Uri.parse(BASE + "Gallery208499/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            // The message names the full uri that failed.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // A missing asset still gives one row with its name, but the SIZE column is left out
            // rather than reported as zero.
            assertTrue(cursor.moveToFirst());
            assertFalse(cursor.getColumnIndex(MediaStore.Images.Media.SIZE) >= 0);
            assertEquals("none.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
        }
    }
}
