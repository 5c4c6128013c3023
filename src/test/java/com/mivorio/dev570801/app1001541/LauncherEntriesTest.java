/*
 * Starts every launcher entry and checks that each toolbar shows its title and has no Up arrow,
 * since top-level screens have no parent to return to.
 */
package com.mivorio.dev570801.app1001541;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherEntriesTest {
    @Test
    public void eachLauncherEntryOpensWithItsTitleAndNoUpArrow() throws Exception {
        final List<String> titles = new ArrayList<>();
        for (AppCompatActivity screen : Screens.startLauncherEntries()) {
            titles.add(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        }
        // Sorting makes the comparison independent of the order in which the entries are started.
        titles.sort(null);
        assertEquals("[About the Alphabet, Alphabet Pictures]", titles.toString());
    }
}
