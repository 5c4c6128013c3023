/*
 * Records the application object when it is created, so helpers without a context can reach it;
 * getInstance returns null until onCreate has run.
 */
package com.mivorio.dev570801.app1001541;

import android.app.Application;

/**
 * The application; keeps its instance for code that has no context of its own.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
