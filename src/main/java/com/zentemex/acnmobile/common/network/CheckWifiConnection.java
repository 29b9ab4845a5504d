/*
 * Wi-Fi-only checks that scan every network and match on the "WIFI" type name. isConnected
 * requires the network to be both available and fully connected. isConnectedOrConnecting also
 * accepts a connection still being set up and does not check availability. Both return false if no
 * WIFI entry matches.
 */
package com.zentemex.acnmobile.common.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckWifiConnection {
	
	public static boolean isConnected(Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetworkInfos = connectivityManager.getAllNetworkInfo();
		boolean isConnected = false;
	
		// The result stays true once any WIFI entry matches; later entries cannot clear it.
		for (int i = 0; i < allNetworkInfos.length; i++)
		{
			if(allNetworkInfos[i].getTypeName().equals("WIFI") &&
					allNetworkInfos[i].isAvailable() &&
					allNetworkInfos[i].isConnected())
			{
				isConnected = true;
			}
		}
		
		return isConnected;
    }
	
	public static boolean isConnectedOrConnecting(Activity activity)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetworkInfos = connectivityManager.getAllNetworkInfo();
		boolean isConnected = false;
	
		// Unlike isConnected, isAvailable is not checked here, so a connecting Wi-Fi network
		// counts.
		for (int i = 0; i < allNetworkInfos.length; i++)
		{
			if(allNetworkInfos[i].getTypeName().equals("WIFI") &&
					allNetworkInfos[i].isConnectedOrConnecting())
			{
				isConnected = true;
			}
		}
		
		return isConnected;
	}
}
