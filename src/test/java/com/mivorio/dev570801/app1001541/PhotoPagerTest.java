/*
 * Drives the photo pager activity in Robolectric. It covers the starting page from index_position,
 * page content, caption toggling across live and recreated pages, the wallpaper and share actions,
 * and Up. Pages are reached through the fragment the adapter holds for each position, so a test
 * must wait until that position has been built.
 */
package com.mivorio.dev570801.app1001541;

import static com.mivorio.dev570801.app1001541.Screens.chosen;
import static com.mivorio.dev570801.app1001541.Screens.longPressItem;
import static com.mivorio.dev570801.app1001541.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {

    /**
     * Each opened pager is set up and given time to settle before the test reads its pages.
     */
    private static ActivityController<Gallery208499_Content> open(final Intent intent) throws Exception {
        final ActivityController<Gallery208499_Content> controller =
                Robolectric.buildActivity(Gallery208499_Content.class, intent).setup();
        Screens.settle(controller.get());
        return controller;
    }

    private static ActivityController<Gallery208499_Content> openAt(final int index) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), Gallery208499_Content.class)
                .putExtra("index_position", index));
    }

    private static View page(final Gallery208499_Content pager, final int position) {
        // Throws a NullPointerException when the fragment for that position has not been built
        // yet, hence the waitFor calls after recreation.
        return pager.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static int captionVisibility(final Gallery208499_Content pager, final int position) {
        return page(pager, position).findViewById(R.id.captionLayout).getVisibility();
    }

    @Test
    public void opensAtIndexPositionWithTitleAndCaption() throws Exception {
        final Gallery208499_Content pager = openAt(2).get();
        // index_position 2 opens on the third of three pages, C for Cat.
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertEquals(3, pager.pagerAdapter.getCount());
        final View page = page(pager, 2);
        assertEquals("C", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("C is for Cat", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertEquals(View.VISIBLE, captionVisibility(pager, 2));
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
    }

    @Test
    public void withoutIndexPositionOpensAtPageZero() throws Exception {
        // An intent with no index_position falls back to page 0.
        assertEquals(0, open(new Intent()).get().viewPager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnLivePagesAndSurviveRecreation() throws Exception {
        final ActivityController<Gallery208499_Content> controller = openAt(2);
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, captionVisibility(controller.get(), 2));
        // The toggle reaches both the current page and its already built neighbour, page 1.
        assertEquals(View.GONE, captionVisibility(controller.get(), 1));

        controller.recreate();
        final Gallery208499_Content recreated = controller.get();
        // After recreate the pages are rebuilt later, so the test waits for page 2 before reading
        // it.
        waitFor(() -> recreated.pagerAdapter.fragmentRefs.get(2) != null);
        assertEquals(View.GONE, captionVisibility(recreated, 2));
        recreated.viewPager.setCurrentItem(0, false);
        waitFor(() -> recreated.pagerAdapter.fragmentRefs.get(0) != null);
        // Page 0 is built only after recreation and still starts hidden, so the choice outlives
        // the pages that held it.
        assertEquals(View.GONE, captionVisibility(recreated, 0));

        shadowOf(recreated).clickMenuItem(R.id.captions);
        // A second toggle shows the captions again on page 0 and on its neighbour, page 1.
        assertEquals(View.VISIBLE, captionVisibility(recreated, 0));
        assertEquals(View.VISIBLE, captionVisibility(recreated, 1));
    }

    @Test
    public void wallpaperFromMenuOffersTheCurrentPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.indexInMediaStore("wallpaper.jpg");
        final Gallery208499_Content pager = openAt(1).get();
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        final Intent attach = chosen(shadowOf(pager).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith("content://media/"));
    }

    @Test
    public void wallpaperWithoutChooserAppOpensTheSystemWallpaperScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final ResolveInfo wallpaperScreen = new ResolveInfo();
        wallpaperScreen.activityInfo = new ActivityInfo();
        wallpaperScreen.activityInfo.packageName = "com.example.wallpaper";
        wallpaperScreen.activityInfo.name = "com.example.wallpaper.Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), wallpaperScreen);
        Screens.indexInMediaStore("wallpaper.jpg");
        final Gallery208499_Content pager = openAt(0).get();
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(pager).getNextStartedActivity().getAction());
    }

    @Test
    public void shareCarriesTheCurrentPagesProviderUri() throws Exception {
        final Gallery208499_Content pager = openAt(1).get();
        shadowOf(pager).clickMenuItem(R.id.share);
        // The expected uri is the provider authority followed by the asset path of ball.jpg, the
        // photo on page 1.
        final Uri expected = Uri.parse("content://com.mivorio.dev570801.app1001541.provider.FileAssetProvider/"
                + "Gallery208499/gallery_1001541_570801_208499/ball.jpg");
        assertEquals(expected, chosen(shadowOf(pager).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM));

        // A long-press on the photo offers the same share.
        pager.onContextItemSelected(longPressItem(page(pager, 1).findViewById(R.id.photo), 3));
        assertEquals(expected, chosen(shadowOf(pager).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void upReturnsToTheGrid() throws Exception {
        final Gallery208499_Content pager = openAt(0).get();
        // A detail screen shows the Up arrow, unlike the launcher screens.
        assertNotEquals(0, pager.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(pager).clickMenuItem(android.R.id.home);
        final Intent up = shadowOf(pager).getNextStartedActivity();
        assertEquals(Gallery208499.class.getName(), up.getComponent().getClassName());
        // Up starts the grid with CLEAR_TOP, as MivorioActivity.onOptionsItemSelected builds it
        // from findParent.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
