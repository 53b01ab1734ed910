/*
 * Application subclass that adds no behaviour beyond the framework defaults.
 */
package com.dalvitix;

import android.app.Application;

public class ElephantApplication extends Application {

	public ElephantApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}


}
