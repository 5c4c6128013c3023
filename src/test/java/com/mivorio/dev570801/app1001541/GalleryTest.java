/*
 * Drives the gallery grid in Robolectric. It covers the layout and decoding of thumbnails, cache
 * reuse by a second grid, tear-down, taps that open the pager, and the long-press menu for
 * wallpaper and share. Each test starts from a fresh grid that openGrid has set up and let settle.
 * The wallpaper tests register MediaStore entries for the file names the copy will use before they
 * trigger it.
 */
package com.mivorio.dev570801.app1001541;

import static com.mivorio.dev570801.app1001541.Screens.chosen;
import static com.mivorio.dev570801.app1001541.Screens.longPressItem;
import static com.mivorio.dev570801.app1001541.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset folder holding the gallery's photos; provider uris carry the same path after their
     * authority.
     */
    private static final String FOLDER = "Gallery208499/gallery_1001541_570801_208499/";

    private Application app;
    private ActivityController<Gallery208499> controller;
    private Gallery208499 grid;
    private RecyclerView recycler;

    @Before
    public void openGrid() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // setup runs the activity through create, start and resume, so the recycler has laid out
        // its tiles before Screens.settle is called.
        controller = Robolectric.buildActivity(Gallery208499.class).setup();
        grid = controller.get();
        recycler = grid.findViewById(R.id.recycler);
        Screens.settle(grid);
    }

    private ImageView thumbnail(final int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    @Test
    public void gridShowsEveryThumbnailDecodedInArgb8888() {
        // Robolectric's display is 320 px wide: a third of 320 gives 3.02 columns, rounded up to 4.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Three photos give three tiles, each 80 px wide: 320 px over 4 columns.
        assertEquals(3, recycler.getChildCount());
        assertEquals(80, thumbnail(0).getLayoutParams().width);
        for (int i = 0; i < 3; i++) {
            assertNotNull(thumbnail(i).getDrawable());
        }
        // A null tag shows that the last tile's image reached its view, since the tag is cleared
        // only once a drawable is set.
        assertNull(thumbnail(2).getTag());
        // GlideConfiguration is Glide's module: JPEGs would otherwise decode as RGB_565.
        final Bitmap bitmap = ((BitmapDrawable) thumbnail(1).getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        final int pixel = bitmap.getPixel(5, 5);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 40); // ball.jpg is blue

        // A grid opened again binds the cached drawables at once.
        final RecyclerView again = Robolectric.buildActivity(Gallery208499.class).setup().get().findViewById(R.id.recycler);
        final ImageView cached = again.getChildAt(1).findViewById(R.id.thumbnail);
        // assertSame shows that the second grid reused the decoded drawable rather than decoding
        // ball.jpg again.
        assertSame(thumbnail(1).getDrawable(), cached.getDrawable());
        assertNull(cached.getTag());
    }

    @Test
    public void leavingTheGridUnhooksItsAdapter() {
        controller.pause().stop().destroy();
        assertNull(recycler.getAdapter());
    }

    @Test
    public void tapOpensThePagerAtThatIndex() {
        recycler.getChildAt(1).performClick();
        final Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery208499_Content.class.getName(), started.getComponent().getClassName());
        // The tapped position travels as index_position, which the pager reads to pick its first
        // page.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void wallpaperWithPermissionCopiesThePhotoAndOffersIt() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.indexInMediaStore("wallpaper.jpg");
        Screens.indexInMediaStore("wallpaper1.jpg");
        // Menu item 1 on a long-pressed tile sets the wallpaper; with the permission granted it
        // goes ahead without asking.
        grid.onContextItemSelected(longPressItem(recycler.getChildAt(2), 1));
        final Intent attach = chosen(shadowOf(grid).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The attach intent carries a MediaStore uri, whose authority is media, not the asset
        // provider's uri.
        assertEquals("media", attach.getData().getAuthority());

        grid.onContextItemSelected(longPressItem(recycler.getChildAt(2), 1));
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ABC Alphabet For Kids");
        // A second request writes wallpaper1.jpg beside wallpaper.jpg in Pictures/ABC Alphabet For
        // Kids; equal, nonzero lengths show that both are full copies of the same photo.
        assertEquals(new File(folder, "wallpaper.jpg").length(), new File(folder, "wallpaper1.jpg").length());
        assertTrue(new File(folder, "wallpaper1.jpg").length() > 0);
    }

    @Test
    public void wallpaperWithoutPermissionAsksFirst() {
        Screens.indexInMediaStore("wallpaper.jpg");
        grid.onContextItemSelected(longPressItem(recycler.getChildAt(0), 1));
        // Without the permission, the menu item only requests it, with request code 2.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        // Consuming the permission screen here means the later null check sees only what the
        // result triggers.
        shadowOf(grid).getNextStartedActivity(); // the system's permission screen

        grid.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denial starts nothing; a grant then carries out the wallpaper request that was
        // waiting.
        assertNull(shadowOf(grid).getNextStartedActivity());
        grid.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(grid).getNextStartedActivity()).getAction());
    }

    @Test
    public void wallpaperRationaleRequestsOnOk() {
        // When a rationale is due, a dialog comes first, and the permission is requested only
        // after its OK button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        grid.onContextItemSelected(longPressItem(recycler.getChildAt(0), 1));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(grid).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperWithoutChooserAppSetsItAndToastsOnChange() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes starting an intent that no activity resolves throw, so no app can
        // take ATTACH_DATA and the screen sets the wallpaper itself.
        shadowOf(app).checkActivities(true);
        Screens.indexInMediaStore("wallpaper.jpg");
        grid.onContextItemSelected(longPressItem(recycler.getChildAt(0), 1));
        // The success toast waits for the WALLPAPER_CHANGED broadcast; waitFor polls until it
        // appears.
        assertNull(ShadowToast.getTextOfLatestToast());
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(grid.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheProviderUriOfThePhoto() {
        // Menu item 3 shares the photo; tile 1 is ball.jpg, sent as the provider's content uri for
        // that asset.
        grid.onContextItemSelected(longPressItem(recycler.getChildAt(1), 3));
        final Intent send = chosen(shadowOf(grid).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("content://com.mivorio.dev570801.app1001541.provider.FileAssetProvider/" + FOLDER + "ball.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
