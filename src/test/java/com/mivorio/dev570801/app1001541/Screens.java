/*
 * Test helpers that bring Robolectric activities to a steady state and pull out what they produced
 * for assertions. waitFor polls the main looper, sleeping between rounds, and fails the test if
 * its condition never holds. settle uses waitFor to wait until no ImageView in the window still
 * carries a String tag, and startLauncherEntries launches every launcher activity of the app and
 * settles each one. longPressItem and chosen extract a context-menu item or a chooser's wrapped
 * intent, and indexInMediaStore adds a MediaStore row for a picture file so that code querying the
 * index can find it.
 */
package com.mivorio.dev570801.app1001541;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the screen tests. */
final class Screens {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private Screens() {
    }

    /** Runs the main looper until the condition holds; Glide decodes on its own threads. */
    static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 10 ms sleep each allow at least about 5 seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs tasks queued on the main looper, which is where results posted back from
            // other threads reach the views, so it must come before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // fail throws an AssertionError, so the caller never returns normally when the condition
        // never held.
        fail("condition not met");
    }

    /** Starts each launcher entry of the manifest, as a launcher does, and lets its images load. */
    static List<AppCompatActivity> startLauncherEntries() throws Exception {
        // setPackage limits the query to this app's own activities; if none match, the returned
        // list is empty.
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        final List<AppCompatActivity> screens = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            // asSubclass throws ClassCastException if a launcher activity is not an
            // AppCompatActivity; setup runs the lifecycle through resume and makes the activity
            // visible.
            final AppCompatActivity screen = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(AppCompatActivity.class)).setup().get();
            // Each screen is settled before the next one is built, so no screen's image loads
            // overlap another's.
            settle(screen);
            screens.add(screen);
        }
        return screens;
    }

    /**
     * Waits until no image of the screen still waits for its load (ImageLoadCallback clears the
     * path tag), so that no Glide load is left in flight when a test ends.
     */
    static void settle(final Activity activity) throws InterruptedException {
        waitFor(() -> !hasPendingImage(activity.getWindow().getDecorView()));
    }

    private static boolean hasPendingImage(final View view) {
        // Only a String tag counts as pending; an ImageView with a null tag or a tag of another
        // type counts as loaded.
        if (view instanceof ImageView && view.getTag() instanceof String) {
            return true;
        }
        // Depth-first over all descendants, stopping at the first pending image found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasPendingImage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Builds the context menu a long-press on the view shows and returns its item of the group. */
    static MenuItem longPressItem(final View view, final int groupId) {
        final ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // createContextMenu fills the menu the way a long-press does, asking the view and its
        // registered listener to add their items.
        view.createContextMenu(menu);
        // The first item whose group matches is returned; later items of the same group are never
        // reached.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item of group " + groupId);
    }

    /** The intent a chooser offers. */
    static Intent chosen(final Intent chooser) {
        // A null intent or any action other than ACTION_CHOOSER fails the assertion with the
        // intent in the message.
        if (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            throw new AssertionError("no chooser started: " + chooser);
        }
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Stands for the device's media index, which records a file written to shared storage. */
    static void indexInMediaStore(final String fileName) {
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // This folder must match the RELATIVE_PATH below so that the DATA path points into the
        // same directory.
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ABC Alphabet For Kids");
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/ABC Alphabet For Kids");
        // insert returns the new row's uri; the absolute DATA path is then written to that row in
        // a separate update.
        final Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        final ContentValues data = new ContentValues();
        data.put(MediaStore.Images.Media.DATA, new File(folder, fileName).getAbsolutePath());
        resolver.update(row, data, null, null);
    }
}
