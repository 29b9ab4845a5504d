/*
 * Broadcast receiver tied to one activity. On each broadcast, when that activity is the Login
 * screen, it checks connectivity, records the result in GlobalState and shows or hides the offline
 * label to match.
 */
package com.zentemex.acnmobile.common.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.screen.Login;

public class NetworkReceiver extends BroadcastReceiver {

	private Activity activity;

	public NetworkReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
       // The cast runs before the Login check, so the activity's Application must be a GlobalState
       // for any broadcast to be handled.
       GlobalState gs = (GlobalState) activity.getApplication();
       
       if (activity instanceof Login) {
    	   boolean isConnected = CheckConnection.isConnected(activity);
    	   gs.setNetworkConnection(isConnected);
    	   
    	   // The label is reached through context, not activity, so the cast relies on the
    	   // receiver's context being that Login screen.
    	   if (!isConnected) {
    		   ((Login) context).offlineLabel.setVisibility(View.VISIBLE);
    	   }
    	   else {
    		   ((Login) context).offlineLabel.setVisibility(View.GONE);
    	   }
       }
    }    
}
