package com.zentemex.acnmobile.common.sdcard;

import android.app.Activity;
import android.os.Environment;

import com.zentemex.acnmobile.common.shareddata.GlobalState;

/*
 * This class performs the verification of the SD card allowing to read and / or write.
 */
public class CheckSDcard {
	/*
	 * The global class that keeps the boolean values
	 */
	private GlobalState mGlobalState;

	/*
	 * This method determines whether it is possible to read and / or write in SD card.
	 * 
	 * */
	public void setSDcardValues(Activity activity) {
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Only the mounted state allows both reading and writing.
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		// The cast requires the application to be declared as GlobalState; otherwise it throws
		// ClassCastException.
		mGlobalState = (GlobalState) activity.getApplication();
		mGlobalState.setExternalStorageAvailable(mExternalStorageAvailable);
		mGlobalState.setExternalStorageWritable(mExternalStorageWriteable);
	}

}
