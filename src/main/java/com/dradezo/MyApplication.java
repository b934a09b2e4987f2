/*
 * Application subclass whose startup only runs the platform default.
 */
package com.dradezo;

import android.app.Application;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
