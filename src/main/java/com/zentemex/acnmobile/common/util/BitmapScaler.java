package com.zentemex.acnmobile.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes an image file scaled down so that neither side passes maxSize.
 */
public class BitmapScaler {

	private Bitmap scaled;

	public BitmapScaler(File file, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// The bounds-only decode fills outWidth and outHeight without allocating pixels; they are
		// not positive when the file is no decodable image, and scaled then stays null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return;
		}
		// Decode at the largest power-of-two reduction that stays above maxSize, then scale exactly.
		int sampleSize = 1;
		// Example: 4000x3000 with maxSize 500 gives 2000, 1000 and 500, all at least 500, so
		// sampleSize ends at 8 and the decode is 500x375.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			return;
		}
		int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (largest > maxSize) {
			// Keeps the aspect ratio, e.g. 900x300 with maxSize 500 gives 500x166; Math.max keeps
			// a very thin side at 1 pixel, since createScaledBitmap rejects 0.
			int width = Math.max(1, bitmap.getWidth() * maxSize / largest);
			int height = Math.max(1, bitmap.getHeight() * maxSize / largest);
			scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// Only reached when the size changed, so the scaled copy is a different bitmap and the
			// intermediate one can be released.
			bitmap.recycle();
		} else {
			scaled = bitmap;
		}
	}

	/** The scaled image, or null when the file can't be decoded. */
	public Bitmap getScaled() {
		return scaled;
	}
}
