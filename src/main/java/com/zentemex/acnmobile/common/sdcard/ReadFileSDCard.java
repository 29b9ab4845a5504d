package com.zentemex.acnmobile.common.sdcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/*
 * This class verifies the existence of the file and its return in "Bitmap" for view.
 * */
public class ReadFileSDCard {
	
	/*
	 * Transform the picture saved on the SD card to "Bitmap"
	 * 
	 * */
	public static Bitmap getBitmap(String path) {
		// Returns null when the file is missing or cannot be decoded, so callers must check the
		// result.
		Bitmap bitmapSDCard = BitmapFactory.decodeFile(path);
		return bitmapSDCard;
	}
	/*
	 * Verify the existence of the file
	 * 
	 * */
	public static boolean existFile(final String path){
		 // Only checks existence; a directory at this path also returns true.
		 File fileSDcard = new File(path);
		 boolean exists = fileSDcard.exists();
		 return exists;
	}
}
