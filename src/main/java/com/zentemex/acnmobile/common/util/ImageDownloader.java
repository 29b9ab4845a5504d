package com.zentemex.acnmobile.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image from a URL and decodes it.
 */
public class ImageDownloader {

	/**
	 * Returns the decoded image, or null when the download or the decode fails. Large images are
	 * decoded at full colour depth, the others at 16 bits a pixel.
	 */
	public static Bitmap downloadBitmap(String url, boolean large) {
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
			// Only reading is limited, to 15 seconds; connecting keeps the default timeout.
			urlConnection.setReadTimeout(15000);
			// Any status but 200 yields null, the same as a failed decode.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				urlConnection.disconnect();
				return null;
			}
			InputStream inputStream = urlConnection.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 halves the memory of ARGB_8888 but has no transparency.
			options.inPreferredConfig = large ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
