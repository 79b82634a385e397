/*
 * Loads four native libraries once, when this class is first initialized, and installs multidex
 * while the base context is attached, before onCreate runs.
 */
package com.privera.android.horque;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class HorqueApplication extends Application
{
    static {
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("horque");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context ctxt) {
        super.attachBaseContext(ctxt);
        MultiDex.install(this);
    }
}
