/*
 * Base activity that each screen subclasses by answering the abstract questions, which onCreate
 * reads to pick the theme overrides, set the layout and set up the toolbar. Up navigation asks
 * ActivityHelper.findParent for the first top-level screen that loads and starts it through
 * Navigator. A top-level screen has no parent and leaves Up to the framework.
 */
package com.mivorio.dev570801.app1001541;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the screen's layout, its toolbar with title and up arrow, and the
 * detail style overrides.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /** Fully qualified names of the app's top-level screens. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    /**
     * Detail screens may override this to pick another detail style.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(final int titleResId) {
        setTitle(titleResId);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The style goes on the theme before super.onCreate and setContentView, so every view
        // inflated afterwards sees the overrides.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            final Toolbar toolbar = findViewById(R.id.toolbar);
            // A layout without a toolbar view leaves the screen with no action bar set here,
            // rather than failing.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            final Class<?> parent = ActivityHelper.findParent(this);
            if (parent != null) {
                final Intent intent = new Intent(this, parent);
                // CLEAR_TOP returns to an existing instance of the parent in the task and drops
                // the screens above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Navigator.navigate(this, intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the top-level screen that Up leads to.
     */
    public static class ActivityHelper {

        /**
         * A parent is reachable when the screen is not itself a top-level screen and one of those
         * loads.
         */
        public boolean isParentReachable(final MivorioActivity activity, final String style) {
            return findParent(activity) != null;
        }

        static Class<?> findParent(final MivorioActivity activity) {
            // A screen named in the list is top-level and gets null; any other screen gets the
            // first listed class that loads, skipping names that throw ClassNotFoundException.
            final String[] parents = activity.getParentClassNamesArray();
            for (String name : parents) {
                if (name.equals(activity.getClass().getName())) {
                    return null;
                }
            }
            for (String name : parents) {
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                    // try the next one
                }
            }
            return null;
        }
    }
}
