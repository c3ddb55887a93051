package com.branevex;

import android.app.Application;

public class BraneVexApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		BraneVexLibrary.initialize(this);
	}
}
