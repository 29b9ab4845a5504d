/*
 * Stand-in for the Crittercism crash-report agent, a service that is not rebuilt here: its two
 * calls are accepted and nothing is sent anywhere.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

	public static void init(Context context, String appId, String oauthKey, String oauthSecret) {
	}

	public static void initThread() {
	}
}
