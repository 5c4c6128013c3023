/*
 * Shows the photos bundled in the app's assets as a swipeable pager, with one PhotoViewerFragment
 * per page, and adds caption toggling, sharing and set-as-wallpaper actions from the options and
 * context menus. Photo file names come from a string array resource, and both getPhotoAssetPath
 * and the adapter's getItem put the same asset folder in front of them, so the two must stay in
 * step. Caption visibility lives in captionsVisible, is saved under "CaptionState", and is pushed
 * into live fragments on scroll, page selection and menu toggles. Setting a wallpaper first checks
 * storage permission, then copies the asset to the public Pictures folder, finds or creates a
 * MediaStore row and offers it to an ATTACH_DATA chooser, with WallpaperManager as a fallback. A
 * WALLPAPER_CHANGED receiver, registered in onCreate and unregistered in onDestroy, confirms
 * success.
 */
package com.mivorio.dev570801.app1001541;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev570801.app1001541.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnPageChangeListener so the pager calls back into this activity, which keeps caption
 * state in sync on the pages being shown.
 */
public class Gallery208499_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so it is shared by every instance of this activity; it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int lastPosition = -1;
    /**
     * Always true here, so onCreate always honours the "index_position" extra of the launching
     * intent.
     */
    private boolean restorePosition = true;
    /**
     * Set to 2 before each request; onRequestPermissionsResult matches the literal 2, so the two
     * values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * Evaluated once, when the activity is constructed. It controls the wallpaper menu entries and
     * whether setWallpaper does anything at all.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
    private boolean shareEnabled = true;

    /**
     * When false, the captions item is removed from the options menu. It is also the starting
     * caption state when there is no saved state.
     */
    private boolean captionsDefault = true;

    /**
     * Kept in a field so that the same instance passed to registerReceiver in onCreate can be
     * passed to unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * True only from just before WallpaperManager.setStream until the receiver handles
     * WALLPAPER_CHANGED or the stream fails. The ATTACH_DATA chooser path never sets it, so that
     * path shows no success toast.
     */
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsDefault;

    /**
     * Created in onCreate and handed to every page fragment that getItem builds.
     */
    private ImageLoader imageLoader = null;

    /**
     * This copies the specified photo from the apk's internal assets into the
     * pictures folder on the external storage and returns the URL where the file was written.
     * @param index Index of the photo in the photo files array
     * @param forWallpaper Is this file intended for setting as a wallpaper
     */
    private Uri copyPhotoToPictures(int index, boolean forWallpaper) {
        // Assigned before the copy runs, so after a caught IOException the Uri is still returned;
        // the partial copy is deleted, so setWallpaper's targetFile.exists() check fails.
        Uri writtenUri = null;
        String photo = getPhotoAssetPath(index);
        if (photo != "") {
            Uri assetUri = Uri.parse(photo);
            if (assetUri != null) {
                String assetFileName = assetUri.getLastPathSegment();
                String fileName = assetFileName;
                // The extension keeps its leading dot: "b.png" gives ".png", which is later added
                // back after the base name.
                String fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                // For a wallpaper the base name becomes "wallpaper" and the asset's extension is
                // kept, so "b.png" is saved as wallpaper.png, wallpaper1.png and so on.
                if (forWallpaper) {
                    fileName = "wallpaper";
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    } else {
                        fileExtension = ".jpg";
                    }
                } else if (assetFileName == null || "".equals(assetFileName)) {
                    fileName = "image";
                    fileExtension = ".jpg";
                }

                File picturesFolder;
                // FROYO and later builds use the public Pictures directory API, while older builds
                // build the same path by hand under the external storage root. Both lead to the
                // same named subfolder.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "ABC Alphabet For Kids");
                } else {
                    picturesFolder = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "ABC Alphabet For Kids");
                }
                // mkdirs also creates any missing parents. If the folder still cannot be made,
                // opening the output file throws an IOException, which the catch below handles.
                if (!picturesFolder.exists()) {
                    picturesFolder.mkdirs();
                }

                String destinationPath = picturesFolder.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = uniqueFileUrl(destinationPath, fileName, fileExtension);
                }

                if (destinationPath != null) {
                    writtenUri = Uri.parse(destinationPath);
                } else {
                    writtenUri = null;
                }

                File destinationFile = null;
                if (writtenUri != null) {
                    destinationFile = new File(writtenUri.getPath());
                }

                if (destinationFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photo);
                        copyStream(afd, destinationFile);

                        // Ask the media scanner to scan the file.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, writtenUri);
                        // The broadcast is asynchronous, so the scanner may not have added the
                        // file to MediaStore by the time setWallpaper queries for it. setWallpaper
                        // covers that case by inserting a row itself.
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written copy so no broken image is left in Pictures.
                        destinationFile.delete();
                    }
                }
            }
        }

        return writtenUri;
    }

    /**
     * This returns the appropriate filename and URL for a file in the specified location which does not already exist.
     */
    private static String uniqueFileUrl(String path, String fileName, String extension) {
        int index = 0;
        String actualName = fileName + extension;

        File testFile = new File(path, actualName);

        // Run through adding increasing index numbers until we find a free filename
        while (testFile.exists()) {
            index++;
            actualName = fileName + index + extension;
            testFile = new File(path, actualName);
        }
        return "file://" + path + File.separator + actualName;
    }


    /**
     * Check that we have permissions, request if necessary and set the wallpaper if we do.
     */
    private void checkPermissionAndSetWallpaper() {
        // Must match case 2 in onRequestPermissionsResult, which is where setWallpaper runs once
        // the user grants the request.
        permissionRequestCode = 2;
        // Check for permission to access disk storage
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation to the user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Display rationale and request permission
                String permissionRationale = getString(R.string.file_save_permission_request);

                // Both dialog buttons share this listener. Only the positive button requests the
                // permission; cancel just closes the dialog and sets no wallpaper.
                DialogInterface.OnClickListener permissionsPromptListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery208499_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };

                // Build and show the rationale dialog
                new android.support.v7.app.AlertDialog.Builder(Gallery208499_Content.this)
                        .setMessage(permissionRationale)
                        .setPositiveButton(android.R.string.ok, permissionsPromptListener)
                        .setNegativeButton(android.R.string.cancel, permissionsPromptListener)
                        .create()
                        .show();
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(Gallery208499_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            // Permission is already held, so the wallpaper is set at once for the page currently
            // shown.
            setWallpaper(viewPager.getCurrentItem());
        }

    }

    /**
     * Update the visibility of the caption for the specified page of the photo pager if it is active.
     * @param page The page that will have it's caption visibility updated.
     * @param captionVisible Is the caption visible now.
     * @param animate Should the caption state change be animated.
     */
    private void updateFragmentState(final int page, final boolean captionVisible, final boolean animate) {
        // The bounds check lets onPageScrolled pass position + 1 while the last page is showing;
        // that case is skipped.
        if (page >= 0 && page < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment the adapter already holds for this page, or
            // creates one through getItem. The adapter's override also records it in fragmentRefs.
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, page);
            if (frag != null) {
                frag.setCaptionVisibility(captionVisible, animate);
            }
        }
    }

    /**
     * Copies in 8 KB chunks through buffered streams and closes both streams in finally. Any
     * IOException is logged and rethrown so that copyPhotoToPictures can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor inputDescriptor, File outputFile) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(inputDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            int len;

            // read returns -1 at end of stream, and len may be smaller than the buffer on the last
            // chunk, so only len bytes are written.
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND intent, or null when sharing is turned off or the
     * index maps to no photo. The image is sent as a content Uri for the asset itself, so nothing
     * is copied to storage first.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;

        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photo = this.getPhotoAssetPath(index);
                if (photo != "") {
                    // The Uri is the provider authority followed by the full asset path, for
                    // example
                    // ".../FileAssetProvider/Gallery208499/gallery_1001541_570801_208499/a.jpg".
                    Uri imageUri = Uri.parse("content://com.mivorio.dev570801.app1001541.provider.FileAssetProvider/" + photo);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Turns a page index into an asset path by putting the gallery folder in front of the matching
     * array entry, so index 0 with entry "a.jpg" gives
     * "Gallery208499/gallery_1001541_570801_208499/a.jpg". An out-of-range index gives "".
     */
    private String getPhotoAssetPath(int photoIndex) {
        String assetsUri = "Gallery208499/gallery_1001541_570801_208499/";
        String[] photoArray = getResources().getStringArray(R.array.Gallery208499_photo_files);
        String selectedPhoto = "";
        if (photoIndex >= 0 && photoIndex < photoArray.length && photoArray[photoIndex] != "") {
            selectedPhoto = assetsUri + photoArray[photoIndex];
        }
        return selectedPhoto;
    }

    /**
     * Has two routes. Newer builds, or builds where attach-data is supported, copy the asset and
     * offer it to other apps through ATTACH_DATA. Older builds stream the asset straight into
     * WallpaperManager.
     */
    private void setWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || SystemHelper.supportsAttachData()) {
                if (wallpaperEnabled) {
                    String photo = getPhotoAssetPath(photoIndex);
                    if (photo != "") {
                        // wallpaperEnabled is true on this path, so the copy is always named
                        // "wallpaper" plus a number where needed.
                        Uri imageUri = copyPhotoToPictures(photoIndex, wallpaperEnabled);
                        Uri picUriWithId = null;
                        File targetFile = new File(imageUri.getPath());
                        final String path = targetFile.getAbsolutePath();
                        String idColumn = MediaStore.Images.Media._ID;
                        // Looks up the MediaStore row whose DATA column equals the copy's absolute
                        // path. The scanner broadcast may already have created it.
                        Cursor cursor = this.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {idColumn},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] {
                                        path
                                }, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            // With an id of 42, for example, the result is EXTERNAL_CONTENT_URI
                            // with "/42" added.
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            picUriWithId = Uri.withAppendedPath(baseUri, String.valueOf(id));
                        } else if (targetFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            picUriWithId = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // When there is neither a row nor a copied file, the method ends without
                        // any message.
                        if (picUriWithId != null) {
                            Intent sendIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            sendIntent.setDataAndType(picUriWithId, "image/*");
                            sendIntent.putExtra("mimeType", "image/*");
                            // The grant flags let the app the user picks open the MediaStore Uri.
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            String title = getString(R.string.set_as_chooser_title);
                            Intent chooser = Intent.createChooser(sendIntent, title);
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // If no app can handle ATTACH_DATA, SystemHelper's fallback is
                                // tried first, and WallpaperManager only after that.
                                if (SystemHelper.hasWallpaperFallback()) {
                                    SystemHelper.openWallpaperFallback(this);
                                } else {
                                    try {
                                        if (photo != "") {
                                            try {
                                                // Set before setStream so that the WALLPAPER_CHANGED
                                                // broadcast finds the flag raised and shows the
                                                // success toast.
                                                wallpaperPending = true;
                                                InputStream wallpaperStream = getResources().getAssets().open(photo);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                try {
                                                    manager.setStream(wallpaperStream);
                                                } finally {
                                                    wallpaperStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex) {
                                                // Cleared on failure so that a later wallpaper
                                                // change from elsewhere does not show a success
                                                // toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                        // Ignored; the wallpaper simply is not set.
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // This route reads the asset directly and makes no copy in Pictures.
                String photo = getPhotoAssetPath(photoIndex);
                if (photo != "") {
                    try {
                        wallpaperPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(photo);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending. The toast appears
     * once for each wallpaper set by this activity.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery208499_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the unpinned detail styles for their pinned versions and leaves any other style
     * unchanged; for example, UnpinnedNoImage becomes PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId() {
        int pinningOverridesResId = super.getDetailOverridesResId();
        if (pinningOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            pinningOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (pinningOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            pinningOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return pinningOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
     * Group 2 is consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentPhoto = viewPager.getCurrentItem();
        if (currentPhoto != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkPermissionAndSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentPhoto);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery208499_activity_title);

        // Falls back to true when the key is missing from saved state, and to captionsDefault on a
        // fresh start.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        // Must be set before setAdapter, because getItem passes imageLoader to every fragment it
        // creates.
        imageLoader = ImageLoader.getInstance(this);
        // Registered for the activity's whole lifetime and paired with unregisterReceiver in
        // onDestroy.
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = findViewById(R.id.pager);

        // 16dp margin between pages.
        int marginPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
        // The 16dp margin is converted for the screen; at a density of 2.0 it becomes 32 pixels.
        this.viewPager.setPageMargin(marginPixels);

        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);

        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                // -1 means no starting page was passed, so the pager stays on page 0.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                // false jumps straight to the page with no scroll animation.
                this.viewPager.setCurrentItem(index, false);
            }
        }

        // Load the banner ad into the content ad layout.
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // These group ids must match the cases in onContextItemSelected.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the full menu, then removes the items for features that are turned off.
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code with id R.id.share, which onOptionsItemSelected
            // handles.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                // Add the share icon
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again into the same layout used in onCreate.
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.captions: {
                // The current page is updated with an animation and the other live pages without
                // one. Pages created later read captionsVisible in getItem.
                captionsVisible = !captionsVisible;
                final int currentPosition = viewPager.getCurrentItem();
                updateFragmentState(currentPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // Entries can be missing or cleared once their fragment has been destroyed or
                    // collected; those pages are skipped.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != currentPosition && frag != null) {
                        frag.setCaptionVisibility(captionsVisible, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                checkPermissionAndSetWallpaper();
                return true;
            }
            case R.id.share: {
                int currentPhoto = this.viewPager.getCurrentItem();
                startActivity(createShareIntent(currentPhoto));
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the outgoing page and the next page are visible, so both are
        // updated. position + 1 past the last page is ignored by updateFragmentState.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activePageTarget whenever a new page becomes current.
        viewPager.activePageTarget = null;
        updateFragmentState(position, captionsVisible, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2: {
                // Got permission for saving wallpaper
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(this.viewPager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key, with the same default, as onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // The key must match the reads in onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain R.id.pager and R.id.contentAdLayout, because onCreate looks both
        // up.
        this.setContentView(R.layout.photo_main);
    }
    /**
     * Builds a page fragment for each photo and also keeps a weak reference to each live page, so
     * caption changes can reach those pages without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Entries are never removed, only cleared in destroyItem, or
         * replaced when a page is instantiated again.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(final ViewGroup container, int position, final Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // Reads the resource array on every call, so the page count always equals the number
            // of photo entries.
            return getResources().getStringArray(R.array.Gallery208499_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            Resources resourceAccessor = getResources();
            if (resourceAccessor != null) {
                String[] photoArray = resourceAccessor.getStringArray(R.array.Gallery208499_photo_files);
                String[] titleArray = resourceAccessor.getStringArray(R.array.Gallery208499_photo_titles);
                String[] captionArray = resourceAccessor.getStringArray(R.array.Gallery208499_photo_captions);
                if (photoArray != null && titleArray != null && captionArray != null) {
                    // The titles and captions arrays are indexed by the same position, so each
                    // must have at least as many entries as the photo array.
                    String photo = photoArray[position];
                    String assetsUri = "Gallery208499/gallery_1001541_570801_208499/";
                    // The fragment starts with whatever caption state is current when it is
                    // created.
                    fragment = PhotoViewerFragment.newInstance(assetsUri + photo, titleArray[position], captionArray[position], captionsVisible, imageLoader);
                }
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // super returns either the fragment it already holds or a new one from getItem. Each
            // call replaces the stored reference for that position.
            Object ret = super.instantiateItem(container, position);
            if (ret != null) {
                    PhotoViewerFragment frag = (PhotoViewerFragment)ret;
                    WeakReference<Fragment> ref = fragmentRefs.get(position);
                    if (ref != null) {
                        ref.clear();
                    }
                    fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return ret;
        }
    }
}
