package com.mivorio.dev570801.app1001541;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts each launcher entry of the manifest in Robolectric and prints what its screen shows.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void startLauncherEntries() throws Exception {
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            final Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            final Activity activity = Robolectric.buildActivity(screen).setup().get();
            Screens.settle(activity);
            System.out.println(info.activityInfo.name);
            System.out.println("  title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            final RecyclerView grid = activity.findViewById(R.id.recycler);
            if (grid != null) {
                System.out.println("  tiles: " + grid.getAdapter().getItemCount());
            }
            final WebView webView = activity.findViewById(R.id.webView1);
            if (webView != null) {
                System.out.println("  page: " + webView.getUrl());
            }
        }
    }
}
