package com.zentemex.acnmobile.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zentemex.acnmobile.common.entity.Downloadable;
import com.zentemex.acnmobile.common.entity.FileToDownload;
import com.zentemex.acnmobile.common.entity.Icon;
import com.zentemex.acnmobile.common.shareddata.GlobalState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Downloads every image of a Downloadable into the images folder and then records the result in
 * the database. Every path returns null; a failure throws a DownloadException that carries this
 * worker, so that the download can be tried again.
 */
public class Worker implements Callable<Integer> {
	private Downloadable downloadable;
	private GlobalState globalState;
	private final static String TAG = Worker.class.getSimpleName();
	private static final String IMAGE_FOLDER = "ACN2GO/Images/";
	private static final String PATH_TO_SDCARD = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/" + IMAGE_FOLDER;

	public Worker(final Downloadable downloadable, final GlobalState globalState) {
		this.downloadable = downloadable;
		this.globalState = globalState;
	}

	@Override
	public Integer call() throws DownloadException {
		try {
			boolean aborded = false;
			for (final FileToDownload fileToDownload : this.downloadable
					.getFilesToDownload()) {
				if (fileToDownload.getUrl() == null
						|| fileToDownload.getUrl().length() == 0) {
					// An empty or missing URL stops the remaining downloads. Icons are still saved
					// to the database after this; other types are not.
					aborded = true;
					break;
				}
				this.saveImageUrl(fileToDownload);
			}
			// If it is an icon the file(s) will still have to be updated in the
			// database
			if (!(this.downloadable instanceof Icon) && aborded) {
				return null;
			}
			this.downloadable.updateDatabase();
			return null;
		} catch (final Throwable e) {
			throw new DownloadException(this, e);
		}
	}

	public Downloadable getDownloadable() {
		return this.downloadable;
	}

	public void setDownloadable(final Downloadable downloadable) {
		this.downloadable = downloadable;
	}

	/**
	 * Download an image from an external URL and save the content into the
	 * images folder on the SD card
	 * 
	 * @param fileToDownload
	 *            the URL and file name of the image to be saved
	 * @throws IOException
	 */
	public void saveImageUrl(final FileToDownload fileToDownload)
			throws IOException {
		// Check if the image at this url has already been downloaded
		Bitmap bitmap;
		// The map links each URL to a saved file name, so a cached copy is decoded instead of
		// downloaded again. An unreadable cached file falls back to a new download.
		if (this.globalState.getDownloadedImages().containsKey(
				fileToDownload.getUrl())) {
			try {
				bitmap = this.readBitmapInternalMemory(this.globalState
						.getDownloadedImages().get(fileToDownload.getUrl()));
			} catch (final IOException e) {
				bitmap = null;
			}
			// If it could not be decoded, download it
			if (bitmap == null) {
				bitmap = ImageDownloader.downloadBitmap(fileToDownload.getUrl(),
						fileToDownload.isLarge());
			}
		} else {
			// Download the file
			bitmap = ImageDownloader.downloadBitmap(fileToDownload.getUrl(),
					fileToDownload.isLarge());
		}

		final File file = new File(PATH_TO_SDCARD + fileToDownload.getFileName());

		final FileOutputStream fos = new FileOutputStream(file);
		try {
			// A null bitmap from either the download or the decode would throw here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}

		this.globalState.getDownloadedImages().put(fileToDownload.getUrl(),
				fileToDownload.getFileName());
		// Free Native memory
		bitmap.recycle();
	}

	/**
	 * Read a bitmap file from the images folder on the SD card
	 * 
	 * @param fileName
	 *            a String object containing the name of the image file in the
	 *            images folder
	 * @throws IOException
	 */
	public Bitmap readBitmapInternalMemory(final String fileName)
			throws IOException {
		final File file = new File(PATH_TO_SDCARD + fileName);
		final FileInputStream fileInputStream = new FileInputStream(file);
		final Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
		fileInputStream.close();
		return bitmap;
	}
}
