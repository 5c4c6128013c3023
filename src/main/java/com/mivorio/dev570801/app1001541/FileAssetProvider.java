/*
 * Serves files packed in the app's assets through content URIs, where the URI path minus its first
 * character names the asset. The open methods and query share that path mapping and the
 * AssetManager stored in onCreate, so onCreate must run before any of them. Open failures surface
 * as FileNotFoundException with a localized message, while query always returns a one-row cursor.
 * Every URI is typed image/jpeg, and the write methods change nothing.
 */
package com.mivorio.dev570801.app1001541;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Null until onCreate runs.
     */
    private AssetManager assets;

    public FileAssetProvider() {
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String filePath = uri.getPath();
        // For example, the path "/img/a.jpg" becomes "img/a.jpg"; a null or empty path becomes
        // null and is rejected below.
        filePath = filePath == null || filePath.isEmpty() ? null : filePath.substring(1); // Skip leading slash
        if(filePath == null) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
        try {
            return assets.openFd(filePath);
        }
        catch(IOException e) {
            // Any IOException from openFd, such as a missing asset, is rethrown as the
            // FileNotFoundException this override declares.
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String filePath = uri.getPath();
        filePath = filePath == null || filePath.isEmpty() ? null : filePath.substring(1); // Skip leading slash
        if(filePath == null) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
        try {
            return assets.openFd(filePath);
        }
        catch(IOException e) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Zero doubles as "size unknown": it stays zero when the path is empty, the asset cannot
        // be opened, or the asset has no bytes.
        long assetSize = 0L;
        String filePath = uri.getPath();
        filePath = filePath == null || filePath.isEmpty() ? null : filePath.substring(1); // Skip leading slash
        if(filePath != null) {
            try {
                AssetFileDescriptor fd = assets.openFd(filePath);
                if(fd != null) {
                    try {
                        assetSize = fd.getLength();
                    }
                    finally {
                        // The length has already been read, so a failure to close is ignored.
                        try { fd.close(); } catch(IOException e2) {}
                    }
                }
            }
            catch(IOException e) {
                // Unable to open asset
            }
        }

        String[] columns;
        if(assetSize == 0L) {
            // No known size, so leave out the size column
            columns = new String[] {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA};
        }
        else {
            // The order of these columns must match the order of the values in the row added
            // below.
            columns = new String[] {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA};
        }

        MatrixCursor assetFile = new MatrixCursor(columns);
        if(assetSize == 0L) {
            // DATA holds the last path segment, not a file path; for "/img/a.jpg" both
            // DISPLAY_NAME and DATA are "a.jpg".
            assetFile.addRow(new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        }
        else {
            assetFile.addRow(new Object[] {uri.getLastPathSegment(), assetSize, "image/jpeg", uri.getLastPathSegment()});
        }
        return assetFile;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static String getUnableToOpenMessage(Uri uri) {
        // The method is static, so it uses the application instance instead of the provider's
        // getContext().
        final Context context = MivorioApplication.getInstance();
        return context.getString(R.string.unable_to_open_file, uri);
    }
}
