/*
 * Two static reachability checks. isConnected2 scans every network the ConnectivityManager reports
 * and returns true if any WIFI or MOBILE entry is available and connected or connecting.
 * isConnected asks only for the active network.
 */
package com.zentemex.acnmobile.common.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection {
	
	public static boolean isConnected2(final Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetworkInfos = connectivityManager.getAllNetworkInfo();
		boolean isConnected = false;
		
		// The loop never breaks or resets the flag, so one matching entry anywhere in the array
		// makes the result true.
		for (int i = 0; i < allNetworkInfos.length; i++)
		{
			if(allNetworkInfos[i].getTypeName().equals("WIFI") &&
			allNetworkInfos[i].isAvailable() &&
			allNetworkInfos[i].isConnectedOrConnecting())
			{
			isConnected = true;
			}
			
			if(allNetworkInfos[i].getTypeName().equals("MOBILE") &&
			allNetworkInfos[i].isAvailable() &&
			allNetworkInfos[i].isConnectedOrConnecting())
			{
			isConnected = true;
			}
		}
		return isConnected;
    }
	
    public static boolean isConnected(final Activity activity) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // makes that case return false.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
