package com.zentemex.acnmobile.common.sdcard;

import android.os.Environment;

import java.io.File;

/*
 * This class creates folders on the sd card.
 */
public class CreateFolderSDcard {
	/*
	 * Creates the folder, given relative to the sd card, with any missing parents. Returns true
	 * when the folder exists afterwards.
	 */
	public boolean createFolder(String folderName) {
		File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		// isDirectory is checked first because mkdirs returns false for a folder that already
		// exists, which is still success here.
		return folder.isDirectory() || folder.mkdirs();
	}
}
