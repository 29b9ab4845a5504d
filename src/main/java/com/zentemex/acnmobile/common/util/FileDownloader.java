package com.zentemex.acnmobile.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.dao.SlideItemDAO;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.sdcard.CheckAvailableSize;
import com.zentemex.acnmobile.common.sdcard.CheckSDcard;
import com.zentemex.acnmobile.common.sdcard.CreateFolderSDcard;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.videos.VideoPlayerScreen;
import com.zentemex.acnmobile.screen.Refreshable;
import com.zentemex.acnmobile.slideitem.SlideItemViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one file to the media folder on external storage, then reports success or failure to
 * the caller, which must implement Refreshable. A numeric file name marks a slide item download,
 * keyed by that number in the global progress maps.
 */
public class FileDownloader implements Runnable {
	private String url;
	private ProgressBar progressBarForNonSlideItem;
	private String fileName;
	private String fileExtension;
	private long sizeVideo = 0;
	private GlobalState globalState;
	private Activity caller;
	private SlideItem slideItem;
	private final static String MEDIA_FOLDER = "ACN2GO/Media";

	/**
	 * Return a handler for the progress bar which allows to process download
	 * progress
	 * 
	 * @return a ProgressBar object
	 */
	public synchronized ProgressBar getProgressBar() {
		// if the identifier is a slide item then get the handler from the list
		// of slide items
		// else use the progress bar handler which was set for other downloads
		ProgressBar progressBar = null;
		// A file name that parses as an integer is a slide item counter, so its bar comes from the
		// shared map. Any other name uses the bar given to the constructor, which may be null.
		if (isInteger(getFileName().trim()))
			progressBar = this.globalState
					.getProgressBarBySlideItemId()
					.get(Integer
							.parseInt(getFileName()
									.trim()));
		else
			progressBar = this.progressBarForNonSlideItem;
		return progressBar;
	}

	/**
	 * Save the progress state of a download
	 * 
	 * @param progressCount
	 */
	public synchronized void setProgressCount(final int progressCount) {
		// Only valid for slide item downloads: a non-numeric file name makes parseInt throw
		// NumberFormatException.
		this.globalState.getProgressCountBySlideItemId().put(
				Integer
						.parseInt(getFileName().trim()),
				new Integer(progressCount));
	}

	/**
	 * Constructor used for slide items download the progress bar handler is
	 * fetched from the list of slide items which are currently being downloaded
	 * 
	 * @param caller
	 *            activity which requested the download
	 * @param slideItem
	 *            slideItem object, contains the information about the item to
	 *            be downloaded
	 */
	public FileDownloader(Activity caller, SlideItem slideItem) {
		this.url = slideItem.getMediaURL();
		this.slideItem = slideItem;
		this.caller = caller;
		setFileName(String.valueOf(slideItem.getCtr()));
		// The extension is always the last three characters of the URL. For ".../deck.zip" this
		// gives "zip", which decides whether the file is unzipped after download.
		fileExtension = this.url
				.substring(this.url.length() - 3);
		// A zero size makes the progress step in run() zero, so the bar is updated after every
		// buffer.
		sizeVideo = Long.valueOf(String.valueOf(slideItem.getMediaFilesize()));
		this.globalState = (GlobalState) caller.getApplication();

		// Create media folder
		final CheckSDcard checker = new CheckSDcard();
		checker.setSDcardValues(caller);
		if (this.globalState.isExternalStorageAvailable()
				&& this.globalState.isExternalStorageWritable()) {
			new CreateFolderSDcard().createFolder(MEDIA_FOLDER);
		}
	}

	/**
	 * Constructor for other files downloads (attachments etc.), the url of the
	 * item to be downloaded and the progress bar handler are provided. The
	 * external storage correctness is checked and the folders are created.
	 * 
	 * @param caller
	 *            activity which requested the download
	 * @param url
	 *            url of the file to be downloaded
	 * @param progressBar
	 *            the handler for the progress bar updates
	 */
	public FileDownloader(Activity caller, String url, ProgressBar progressBar) {
		this.url = url;
		this.caller = caller;
		this.progressBarForNonSlideItem = progressBar;
		// The last path segment becomes the file name. For ".../files/guide.mp4" the name is
		// "guide.mp4" and the extension field stays null.
		final String[] stringSplit = this.url.split("/");
		final String name = stringSplit[stringSplit.length - 1];
		setFileName(name);

		URL urlVideo = null;
		try {
			urlVideo = new URL(this.url);
			final URLConnection urlConnection = urlVideo.openConnection(); // here
																	// is
																	// where
																	// you
																	// connect
																	// to the
																	// internet
																	// and
																	// start
																	// receiving
																	// data
			urlConnection.connect();
			// The size is read from a separate connection opened before the download. It stays 0
			// if the connection fails, and it is -1 when the server sends no length.
			sizeVideo = urlConnection.getContentLength();
			((HttpURLConnection) urlConnection).disconnect();
		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		this.globalState = (GlobalState) caller.getApplication();

		final CheckSDcard checker = new CheckSDcard();
		checker.setSDcardValues(caller);
		if (this.globalState.isExternalStorageAvailable()
				&& this.globalState.isExternalStorageWritable()) {
			new CreateFolderSDcard().createFolder(MEDIA_FOLDER);
		}
	}

	/**
	 * This method executes downloading on a separate thread so that the user
	 * interface is not hang
	 */
	@Override
	public void run() {
		File fileSDcard;
		URL urlVideo;
		try {
			urlVideo = new URL(this.url);
			if (this.globalState.isExternalStorageAvailable()
					&& this.globalState.isExternalStorageWritable()) {
				// Check to see if there's enough space in SD card to save video
				final long availableSize = CheckAvailableSize
						.getSDAvailableBytes();
				String sdcardPath;
				// When the size is unknown (0 or -1), this check always passes, so free space is
				// not really checked.
				if (sizeVideo < availableSize) {
					// Before we start the download we initialise the progress
					// bar to 0
					this.caller.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final ProgressBar progressBar = getProgressBar();
							if (progressBar != null) {
								// Only slide item bars have a saved progress count; the caller's
								// own bar is just reset.
								if (progressBar != progressBarForNonSlideItem) {
									getProgressBar().setVisibility(View.VISIBLE);
									getProgressBar().setProgress(0);
									setProgressCount(0);
								} else {
									getProgressBar().setVisibility(View.VISIBLE);
									getProgressBar().setProgress(0);
								}
							}
						}

					});

					// The extension is null only for non slide item downloads, whose file name
					// already carries its extension.
					if (fileExtension != null) {
						sdcardPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/" + MEDIA_FOLDER + "/" + getFileName()
								+ "." + fileExtension;
					} else {
						sdcardPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/" + MEDIA_FOLDER + "/" + getFileName();
					}
					fileSDcard = new File(sdcardPath);
					// Any earlier copy is removed so a partial or stale file is not appended to or
					// reused.
					if (fileSDcard.exists()) {
						fileSDcard.delete();
					}
					
					final HttpURLConnection urlConnection = (HttpURLConnection) urlVideo
							.openConnection();
					urlConnection.setRequestMethod("GET");
					// This is a read timeout only; no connect timeout is set.
					urlConnection.setReadTimeout(15000); // Timeout for 15 seconds is set
					urlConnection.setUseCaches(false);
					
					urlConnection.connect(); // connect to server

					// used for updating the progress bar
					final ProgressBarUpdater progressBarUpdater = new ProgressBarUpdater();

					/** Open a file output stream */
					final FileOutputStream fileOutput = new FileOutputStream(
							sdcardPath);
					try {
						/**
						 * Get the input stream from the HTTPUrlConnection, this
						 * stream reads from the server
						 */
						final InputStream inputStream = urlConnection
								.getInputStream();

						int bufferSize = 1024; // The buffer size for download from the server
						final byte[] buffer = new byte[bufferSize];

						long downloadedBytes = 0;
						int bufferLength = 0; // used to store a temporary size of the buffer
						long amountBytesNeedToUpdateProgress = 0; 
					
						// now, read through the input buffer and write the
						// contents to the file
						while ((bufferLength = inputStream.read(buffer)) != -1) {
							// add the data in the buffer to the file in the file
							// output stream (the file on the sd card
							fileOutput.write(buffer, 0, bufferLength);
							downloadedBytes += bufferLength;
							// Progress is pushed to the UI thread only after about a tenth of the
							// expected size has arrived. For a 10,000,000 byte file that is every
							// 1,000,000 bytes.
							if (sizeVideo > 0 && downloadedBytes > (amountBytesNeedToUpdateProgress +
									sizeVideo / 10.0f)) {
								amountBytesNeedToUpdateProgress = downloadedBytes;
								final float ratio = (float) downloadedBytes
										/ (float) sizeVideo;
								// The same updater instance is reused. A queued update may show a
								// newer value than the one set when it was posted.
								progressBarUpdater.setProgress((int) (ratio * 100));
								caller.runOnUiThread(progressBarUpdater);
							}
						}
					
						/** close the input stream after done */
						inputStream.close();
					} finally {
						/** close the output stream and the connection when done */
						fileOutput.close();
						urlConnection.disconnect();
					}

					if (this.slideItem != null) {
						// Only slide items are unzipped, and only when the URL ends in "zip" and
						// the media type is PDF or Presentation.
						if (fileExtension.equalsIgnoreCase("zip")
								&& this.slideItem.getMediaType()
										.equalsIgnoreCase("PDF")) {
							this.extractPDFZip(sdcardPath);
						} else if (fileExtension.equalsIgnoreCase("zip")
								&& this.slideItem.getMediaType()
										.equalsIgnoreCase("Presentation")) {
							this.extractPresentationZip(sdcardPath);
						}
					}
					
					// The download succeeded, update to 100% the progress bar
					progressBarUpdater.setProgress(100);
					caller.runOnUiThread(progressBarUpdater);
				} else {
					// Returns without calling downloadSucceed, so the download queue is cleared
					// rather than advanced.
					this.downloadFail(caller.getResources().getString(
							R.string.sdcard_full));
					return;
				}
			} else {
				this.downloadFail(caller.getResources().getString(
						R.string.error_occurred));
				return;
			}
		} catch (final IOException e) {
			e.printStackTrace();
			this.downloadFail(caller.getResources().getString(
					R.string.connection_error));
			return;
		}
		this.downloadSucceed();
	}

	/**
	 * Unzip the content of a pdf zip file and copy the files into a pdf folder
	 * on the SD card.
	 * 
	 * @param zipFileName
	 *            path of the downloaded pdf zip file
	 * @throws IOException
	 */
	private void extractPDFZip(final String zipFileName) throws IOException {
		// Extracts into a folder named after the slide item counter, next to the zip itself. Stale
		// files are removed first, but subfolders are kept.
		new CreateFolderSDcard().createFolder(MEDIA_FOLDER + "/" + getFileName());
		this.emptyFolder();

		final InputStream inputStream = new FileInputStream(zipFileName);
		final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		ZipEntry zipEntry = null;

		try {
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String path;
				// Only top-level entries are kept: text files named by an integer (such as "3.txt"),
				// and PDF files. Everything else is skipped.
				if (!zipEntry.isDirectory()
						&& !zipEntry.getName().contains("/")
						&& zipEntry.getName().endsWith(".txt")) {
					final String txtFileName = zipEntry.getName().substring(0,
							zipEntry.getName().indexOf(".txt"));
					// The file must have as its name an integer
					if (this.isInteger(txtFileName)) {

						path = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/" + MEDIA_FOLDER + "/" + getFileName()
								+ "/" + zipEntry.getName();
						final File dst = new File(path);
						this.copyFile(zipInputStream, dst);
					}
				} else if (!zipEntry.isDirectory()
						&& !zipEntry.getName().contains("/")
						&& (zipEntry.getName().endsWith(".PDF") || zipEntry
								.getName().endsWith(".pdf"))) {
					path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/" + MEDIA_FOLDER + "/" + getFileName() + "/"
							+ zipEntry.getName();
					final File dst = new File(path);
					this.copyFile(zipInputStream, dst);
				}
				zipInputStream.closeEntry();
			}
		} finally {
			inputStream.close();
			zipInputStream.close();
		}
	}

	/**
	 * Delete the files contained in the folder in which the zip contents are
	 * extracted
	 */
	private void emptyFolder() {
		// Deletes only plain files; subfolders and their contents are left in place.
		final String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + MEDIA_FOLDER + "/" + getFileName();
		final File file = new File(path);
		if (file.exists()) {
			// listFiles returns null when the path is not a directory, which would make the loop
			// throw.
			final File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					continue;
				}
				files[i].delete();
			}
		}
	}

	/**
	 * Unzip the content of a presentation zip file and copy the files into a
	 * presentation folder on the SD card.
	 * 
	 * @param zipFileName
	 *            path of the downloaded presentation zip file
	 */
	private void extractPresentationZip(String zipFileName) throws IOException {
		new CreateFolderSDcard().createFolder(MEDIA_FOLDER + "/" + getFileName());
		this.emptyFolder();

		final InputStream inputStream = new FileInputStream(zipFileName);
		final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		ZipEntry zipEntry = null;

		try {
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				final String path;
				// Only top-level .jpg and .png entries are extracted; the suffix check is
				// case-sensitive.
				if (!zipEntry.isDirectory()
						&& !zipEntry.getName().contains("/")
						&& (zipEntry.getName().endsWith(".jpg") || zipEntry
								.getName().endsWith(".png"))) {
					path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/" + MEDIA_FOLDER + "/" + getFileName() + "/"
							+ zipEntry.getName();
					final File dst = new File(path);
					this.copyFile(zipInputStream, dst);
				}
				zipInputStream.closeEntry();
			}
		} finally {
			inputStream.close();
			zipInputStream.close();
		}
	}

	/**
	 * Reads until the current zip entry ends, because ZipInputStream returns -1 at each entry
	 * boundary. It does not close the input stream.
	 */
	private void copyFile(final InputStream in, final File dst)
			throws IOException {
		final OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		final byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			out.close();
		}
	}

	public boolean isInteger(final String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Inform the user that a download failed. Display the result in the user
	 * interface, delete the partially downloaded file (in case of a Slide Item)
	 * and indicate that the slide item is not up to date. In case of a slide
	 * item also remove the progress bar indicator and update the download
	 * section
	 * 
	 * @param message
	 *            A message informing the user why the donwload failed
	 */
	private void downloadFail(final String message) {
		// Marks the slide item as not up to date and removes its media file before clearing the
		// download queue.
		if (this.slideItem != null) {
			this.slideItem.setMediaUpToDate(new Integer(0));
			SlideItemDAO.updateSlideItem(this.slideItem);
			this.deleteVideo();
			this.caller.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getProgressBar().setProgress(0);
					getProgressBar().setVisibility(View.GONE);
					setProgressCount(0);
				}
			});

			this.globalState.clearDownload();
		} else {
			this.globalState.clearDownload();
		}

		((Refreshable) this.caller).doExceptionMethod(message);
	}

	/**
	 * Properly update the status of the downloaded item to inform the user that
	 * the download succeeded. Update the user interface and the database.
	 */
	private void downloadSucceed() {
		// The queue is advanced before the UI and database are updated.
		this.globalState.nextDownload();
		if (slideItem != null) {
			slideItem.setMediaUpToDate(new Integer(1));
			SlideItemDAO.updateSlideItem(slideItem);
			this.caller.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getProgressBar().setProgress(0);
					getProgressBar().setVisibility(View.GONE);
					setProgressCount(0);
				}
			});

			try {
				// The item is shown only if the calling screen is still the current one. The ==
				// test compares the two ids directly.
				if (this.globalState.getCurrentActivityId() != null
						&& this.globalState.getCurrentActivityId() == ((Refreshable) this.caller)
								.getId()) {
					SlideItemViewer.showSlideItem(slideItem,
							(GlobalState) this.caller.getApplication(),
							this.caller);
				}
			} catch (final IOException e) {
				((Refreshable) this.caller).doExceptionMethod(caller.getResources().getString(
						R.string.error_occurred));
			}
		} else {
			this.caller.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getProgressBar() != null) {
						getProgressBar().setProgress(0);
						getProgressBar().setVisibility(View.GONE);
						if (getProgressBar() != progressBarForNonSlideItem) {
							setProgressCount(0);
						}
					}
				}
			});

			final Intent intent = new Intent(this.caller,
					VideoPlayerScreen.class);
			// The file is played where run() saved it.
			intent.putExtra("path", Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + MEDIA_FOLDER + "/" + fileName);
			this.caller.startActivity(intent);
			this.caller.overridePendingTransition(
					R.anim.zoom_enter, R.anim.zoom_exit);

		}
	}
	
	private boolean deleteVideo() {
		File fileSDcard;
		if (this.globalState.isExternalStorageAvailable() &&
				this.globalState.isExternalStorageWritable()) {
			final String sdcardPath = slideItem.getSDCardMediaPath();
			fileSDcard = new File(sdcardPath);
			if (fileSDcard.exists() && fileSDcard.delete()) {
				return true;
			}
		}
		return false;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Auxiliary class used to update the progress bar during a file download
	 */
	class ProgressBarUpdater implements Runnable {
		int progress;

		public void setProgress(final int progress) {
			this.progress = progress;
		}

		public void run() {
			final ProgressBar progressBar = getProgressBar();
			
			if (progressBar != null) {
				progressBar.setProgress(progress);
				if (progressBar != progressBarForNonSlideItem) {
					setProgressCount(progress);
				} 
			}
		}
	}
}
