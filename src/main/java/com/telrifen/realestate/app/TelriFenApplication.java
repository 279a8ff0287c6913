/*
 * Sets up the Universal Image Loader singleton with default settings when the process starts, so
 * it is ready before any screen loads images.
 */
package com.telrifen.realestate.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class TelriFenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
