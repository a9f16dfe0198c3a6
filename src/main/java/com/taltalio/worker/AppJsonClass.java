package com.taltalio.worker;

import android.content.Context;

import com.taltalio.Controller;

/**
 * The app's Volley queue, which Controller holds: getInstance hands out the application object.
 */
public final class AppJsonClass {

	private AppJsonClass() {
	}

	public static Controller getInstance(Context context) {
		return (Controller) context.getApplicationContext();
	}
}
