package com.zentemex.acnmobile.common.sdcard;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * This class has methods of creation of files on the sd card.
 */
public class CreateFileSDcard {
	/*
	 * This method creates the file with an image in format PNG the SD card
	 * 
	 * */
	public boolean createFile(Bitmap image, String filePath)
			throws IOException {
		boolean fileCreated = true;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is compressed once into memory only to measure its size; the file is written
		// by a second compression below.
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// safety margin added to the compressed size
		final int sizeByte = 1000;
		// compare the needed size with the available in SD card
		if (baos.toByteArray().length + sizeByte > CheckAvailableSize
				.getSDAvailableBytes()) {
			baos.flush();
			baos.close();
			// the size it's greater that the available in SD card, not create
			// the file
			fileCreated = false;

		} else {
			baos.flush();
			baos.close();
			// it's possible save the file
			FileOutputStream fos = new FileOutputStream(filePath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				image.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		}
		return fileCreated;
	}

}
