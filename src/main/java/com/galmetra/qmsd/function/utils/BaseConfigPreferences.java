/*
 * Stores one app-wide boolean in the private "baseConfig" preferences file behind an eagerly built
 * singleton. It opens the file and one shared Editor once, writes through that Editor with apply,
 * and reads straight from the preferences.
 */
package com.galmetra.qmsd.function.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetra.qmsd.function.base.ClientApplication;

public class BaseConfigPreferences {

    private static final String NAME_BASE_CONFIG = "baseConfig";
    private static final String KeyProductClicked = "keyProductClicked";

    /**
     * Built when the class loads, so ClientApplication's instance must exist before this class is
     * first used.
     */
    private static final BaseConfigPreferences ourInstance = new BaseConfigPreferences();

    public static BaseConfigPreferences getInstance() {
        return ourInstance;
    }

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    private BaseConfigPreferences() {
        mPreferences = ClientApplication.getInstance().getSharedPreferences(NAME_BASE_CONFIG, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public void setProductClicked(boolean productClicked) {
        mEditor.putBoolean(KeyProductClicked, productClicked);
        mEditor.apply();
    }

    public boolean isProductClicked() {
        // Returns false until the key has been written.
        return mPreferences.getBoolean(KeyProductClicked, false);
    }
}
