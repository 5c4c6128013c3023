/*
 * Prints a summary of every launcher screen rather than asserting anything. For each screen it
 * prints the class and the toolbar title, the tile count when the screen has the grid's recycler,
 * and the loaded url when it has a web view.
 */
package com.mivorio.dev570801.app1001541;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each launcher entry of the manifest in Robolectric and prints what its screen shows.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void startLauncherEntries() throws Exception {
        for (AppCompatActivity activity : Screens.startLauncherEntries()) {
            System.out.println(activity.getClass().getName());
            // Every launcher screen is expected to have a toolbar, since the cast and getTitle
            // fail otherwise.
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
