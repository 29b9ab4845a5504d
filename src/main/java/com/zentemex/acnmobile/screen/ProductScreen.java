/*
 * Shows the product held in the application's GlobalState: its portrait or landscape image, a
 * button that opens a web screen for it, and a promotion button whose image and video are kept on
 * external storage. onCreate must call layoutImageButton first, because that method places and
 * sizes the promotion button and sets promoURL; the promotion image is then loaded from disk, and
 * a background DownloadFile task is started when the file is absent. Tapping the promotion button
 * plays a saved video, or calls showDialog to explain why it cannot, or to offer to queue a
 * FileDownloader in the shared state. onResume re-enables the button and clears the downloading
 * flag, and the rotation flag set in onRetainNonConfigurationInstance decides in onDestroy whether
 * ResourceController.recycleProductItems is called.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.applicationcontroller.ResourceController;
import com.zentemex.acnmobile.common.network.CheckConnection;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.FileDownloader;
import com.zentemex.acnmobile.common.util.LanguageUtilities;
import com.zentemex.acnmobile.common.videos.VideoPlayerScreen;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProductScreen extends Activity {

	/**
	 * Application object cast from getApplication() in onCreate. It supplies the product to show
	 * and holds the queue that downloadVideoFileFromURL adds to.
	 */
	private GlobalState globalState;
	/**
	 * Set true only when the user accepts a video download, and cleared in onResume. While it is
	 * true, a tap on the promotion button shows the downloading message instead of checking the
	 * video.
	 */
	private boolean downloading;

	/**
	 * Written only by layoutImageButton. Small and normal screens get one getter's URL, and large
	 * and xlarge screens get getPromotionImageURL. It stays null when the product's ctr or the
	 * screen size matches no case, and onCreate then hides the button.
	 */
	private String promoURL;
	/**
	 * Read again from the product on each tap, so isVideoDownloaded, the play path and the queued
	 * download all use the URL of the product currently shown.
	 */
	private String promoVideoURL;
	/**
	 * Passed to each FileDownloader created here; this class never changes it directly.
	 */
	private ProgressBar progressBar;
	private ImageButton promoButton;

	// Offline Media
	private static final String IMAGE_FOLDER = "ACN2GO" + "/" + "Images";
	/**
	 * Videos go in this folder and images in the one above, both under the same parent folder on
	 * external storage.
	 */
	private static final String MEDIA_FOLDER = "ACN2GO" + "/" + "Media";

	/**
	 * Built once when the class loads, so the external storage root is fixed for the life of the
	 * process. There is no trailing separator: onCreate, doInBackground and onPostExecute all
	 * append the file name directly, so those three must keep building the path the same way.
	 */
	private static final String PATH_TO_SDCARD = Environment

			.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + IMAGE_FOLDER;
	/**
	 * Also has no trailing separator. isVideoDownloaded and the play branch of the click handler
	 * insert "/" before the file name.
	 */
	private static final String PATH_TO_SDCARD_MEDIA = Environment

	.getExternalStorageDirectory().getAbsolutePath()
	+ "/" + MEDIA_FOLDER;
	/* *
	 * true when the screen is being destroyed for rotation. false otherwise
	 */
	private boolean destroyRotationState = false;

	/**
	 * The steps run in a fixed order. The views must be found before layoutImageButton, which
	 * reads promoButton's layout parameters and sets promoURL, and promoURL must be set before the
	 * promotion image block reads it. Both listeners are attached last.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the manifest's application class to be GlobalState; any other class makes
		// it throw ClassCastException, and onCreate stops.
		globalState = (GlobalState) getApplication();
		// Called before setContentView, so any locale change it makes is in place before the
		// layout's strings are resolved.
		LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);

		setContentView(R.layout.productlayout);
		ImageView imageView = (ImageView) findViewById(R.id.imageViewProduct);
		ImageButton productButton = (ImageButton) findViewById(R.id.productButton);
		promoButton = (ImageButton) findViewById(R.id.promotionImage);
		progressBar = (ProgressBar) findViewById(R.id.progressBarPromo);

		// Needs promoButton, which was assigned just above; a null button here would throw before
		// any image is set.
		layoutImageButton();

		// The same configuration decides the margins inside layoutImageButton. Any value other
		// than landscape, including square or undefined, gets the portrait image.
		int orientation = this.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			imageView.setImageBitmap(globalState.getProductToShow()
					.getImageLandscape());
		else
			imageView.setImageBitmap(globalState.getProductToShow()
					.getImagePortrait());// adds the product image
		try {
			globalState.getProductToShow().getImageURL();
			// Example: a product whose ctr is 30 matches no block in layoutImageButton, so
			// promoURL is still null and the button is removed from the layout and made
			// unclickable.
			if (promoURL == null)// if there is no promotion image for the
									// product
			{
				promoButton.setVisibility(View.GONE);
				promoButton.setClickable(false);
			} else// adds the product promotion image
			{
				// The file name is the text after the last slash, so a URL ending in a/b/promo.png
				// gives promo.png. split drops trailing empty strings, so a URL ending in a/b/
				// gives b. A URL with no slash is used whole.
				String str[] = promoURL.split("/");// access last string in an
													// array
				String url2 = str[str.length - 1];
				System.out.println(url2);
				// Same path as the one the task writes in doInBackground and reads in
				// onPostExecute, so a file saved on an earlier visit is found here and is not
				// downloaded again.
				File f = new File(PATH_TO_SDCARD + url2);
				if (!f.exists()) {
					DownloadFile imgDown = new DownloadFile();
					// The download and PNG encoding run in the background; onPostExecute shows
					// the saved image.
					imgDown.execute(promoURL, url2, "bitmap");
				}
				// decodeFile returns null while the file is still missing, which leaves the button
				// with no image instead of throwing.
				Bitmap decodedBitmap = BitmapFactory.decodeFile(PATH_TO_SDCARD
						+ url2);
				// A null bitmap leaves the button empty for now. When the task finishes,
				// onPostExecute decodes the same path and sets the image.
				promoButton.setImageBitmap(decodedBitmap);
			}
		} catch (Exception e) {
			// Any exception from the promotion block is printed, and onCreate goes on to attach
			// both listeners whatever state the button reached.
			e.printStackTrace();
		}

		// The intent carries no extras, only the target screen.
		productButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)// opens the product screen
			{
				Intent productIntent = new Intent(ProductScreen.this,
						ProductWebScreen.class);
				startActivity(productIntent);
			}
		});

		// The listener is attached even when the button was hidden above; a view that is GONE
		// receives no taps.
		promoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button lasts until onResume makes it clickable again. Showing one
				// of the dialogs below does not undo it, so each tap is handled once per resume.
				if (!downloading) {
					promoButton.setClickable(false);// prevents user from
													// pressing more then once
													// before the page loads

					promoVideoURL = globalState.getProductToShow()
							.getPromotionVideoURL();
					// The checks run in order: no video URL, then not on disk and no connection,
					// then not yet on disk. A saved video plays without a connection.
					if (promoVideoURL == null)
						showDialog(getResources().getString(R.string.no_media));// no promotion video in the product
					else if (!isVideoDownloaded() && !CheckConnection.isConnected(ProductScreen.this))
						showDialog(getResources().getString(
								R.string.offline_video));// no internet connection
					else if (!isVideoDownloaded())
						showDialog(getResources().getString(R.string.new_video));// connected but the video isnt downloaded, ask for download
					else {
						// Same last-segment rule and folder join as isVideoDownloaded, so the
						// player gets the exact path whose existence was just checked.
						String str[] = promoVideoURL.split("/");// acces last
																// string in an
																// array
						String url2 = str[str.length - 1];
						// VideoPlayerScreen receives the full file path under the "path" extra.
						Intent intent = new Intent(ProductScreen.this, VideoPlayerScreen.class);
						intent.putExtra("path", PATH_TO_SDCARD_MEDIA+"/"+url2);
						startActivity(intent);
						// overridePendingTransition has to follow startActivity directly to apply
						// the zoom animations to this transition.
						overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					}
				} else
					showDialog(getResources().getString(
							R.string.downloading_video));// this is shown when
															// in download mode
			};
		});

	}

	/* *
	 * Checks to see if the file has already been downloaded to the external
	 * storage
	 * 
	 * @return file exitence
	 */
	protected boolean isVideoDownloaded() {
		// Requires promoVideoURL to be non-null; the click handler calls this only after its null
		// check. Example: a URL ending in clips/promo.mp4 is looked up as promo.mp4 inside the
		// media folder.
		String str[] = promoVideoURL.split("/");// acces last string in an array
		String url2 = str[str.length - 1];
		// Only existence is tested, so a file that exists but is incomplete also counts as
		// downloaded.
		File f = new File(PATH_TO_SDCARD_MEDIA + "/" + url2);
		return f.exists();

	}

	/**
	 * Places and sizes the promotion button and chooses its image URL from three inputs: the
	 * product's ctr value, the screen size class and the orientation. The ctr blocks test distinct
	 * values, and inside each block the size tests are distinct too, so at most one size branch
	 * decides the result. Each value is in pixels, and setMargins takes left, top, right and
	 * bottom; every call here sets top and right to 0. The edits only take effect through
	 * setLayoutParams at the end.
	 */
	protected void layoutImageButton() {
		// The cast needs the button's parent in the layout XML to be a RelativeLayout; any other
		// parent type throws ClassCastException.
		RelativeLayout.LayoutParams promoImageParams = (RelativeLayout.LayoutParams) promoButton
				.getLayoutParams();

		Configuration config = getResources().getConfiguration();
		// The masked value is a screen size class. Any unmatched value leaves the XML layout
		// parameters and promoURL unchanged.
		int screenSize = config.screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		// Example for ctr 20 on a small portrait screen: 5 px left margin, 24 px bottom margin, a
		// fixed box 88 wide and 42 high, and the URL from getPromotionImageURLiPhone.
		if (globalState.getProductToShow().getCtr() == 20) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				// An orientation other than portrait or landscape skips both inner ifs and keeps
				// the XML margins and size, but the URL assignment after them still runs.
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(5, 0, 0, 24);
					// Every ctr block fixes small screens at 88 by 42 px. Larger screens mostly
					// use WRAP_CONTENT.
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(8, 0, 0, 0);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				// Small and normal screens use the iPhone-sized image, while large and xlarge
				// screens use the full image URL.
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(15, 0, 0, 74);
					// WRAP_CONTENT lets the bitmap set on the button decide its size, so the
					// downloaded image's pixel size controls how large the button appears.
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(15, 0, 0, 24);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			// Large and xlarge screens take getPromotionImageURL instead of the getter used for
			// small and normal screens.
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					promoImageParams.setMargins(25, 0, 0, 74);

					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					promoImageParams.setMargins(25, 0, 0, 14);

					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(28, 0, 0, 100);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(28, 0, 0, 40);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}
		}

		// ctr 35 uses a negative bottom margin on small landscape screens; setMargins accepts
		// negative values and passes them to the layout as they are.
		if (globalState.getProductToShow().getCtr() == 35) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(120, 0, 0, 44);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(80, 0, 0, -12);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(242, 0, 0, 120);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(140, 0, 0, 10);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(25, 0, 0, 74);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(25, 0, 0, 14);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(25, 0, 0, 74);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(25, 0, 0, 14);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					// The xlarge margins in this block are much wider than in the other sizes: 412
					// px on the left in portrait and 422 px in landscape.
					promoImageParams.setMargins(412, 0, 0, 10);

					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					promoImageParams.setMargins(422, 0, 0, 10);

					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}
		}

		// ctr 27 uses the same small-screen values as ctr 35, 120/44 in portrait and 80/-12 in
		// landscape. The two blocks differ from normal screens upward.
		if (globalState.getProductToShow().getCtr() == 27) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(120, 0, 0, 44);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(80, 0, 0, -12);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(160, 0, 0, 4);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(20, 0, 0, 10);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(360, 0, 0, 14);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(25, 0, 0, 14);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(400, 0, 0, 0);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(28, 0, 0, 40);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}
		}

		// ctr 42 keeps left margins between 10 and 25 px on every screen size.
		if (globalState.getProductToShow().getCtr() == 42) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(10, 0, 0, 10);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(10, 0, 0, 0);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(15, 0, 0, 24);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(15, 0, 0, 24);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(25, 0, 0, 34);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(25, 0, 0, 14);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(15, 0, 0, 74);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(15, 0, 0, 24);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}
		}

		// Unlike most blocks, ctr 24 gives normal screens a fixed box 147 wide and 102 high
		// instead of WRAP_CONTENT.
		if (globalState.getProductToShow().getCtr() == 24) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(54, 0, 0, 20);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(163, 0, 0, -10);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}


			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					// Example: on a normal portrait screen the button sits 150 px from the left
					// with a 50 px bottom margin, in a 147 by 102 box, with the small-screen image
					// URL.
					promoImageParams.setMargins(150, 0, 0, 50);
					promoImageParams.height = 102;
					promoImageParams.width = 147;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(450, 0, 0, 24);
					promoImageParams.height = 102;
					promoImageParams.width = 147;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(280, 0, 0, 34);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(676, 0, 0, 14);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(400, 0, 0, 24);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(685, 0, 0, 24);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}
		}

		// ctr 39 uses the same sizes as ctr 24 and the same small portrait margins, 54/20, but its
		// other margins differ, for example -50 at the bottom on small landscape screens.
		if (globalState.getProductToShow().getCtr() == 39) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(54, 0, 0, 20);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(153, 0, 0, -50);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}


			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(150, 0, 0, 50);
					promoImageParams.height = 102;
					promoImageParams.width = 147;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(550, 0, 0, 80);
					promoImageParams.height = 102;
					promoImageParams.width = 147;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(250, 0, 0, 74);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(795, 0, 0, 74);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(380, 0, 0, 50);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(815, 0, 0, 80);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}
		}

		// ctr 26 and ctr 41 use the same values for every size except xlarge, where the bottom
		// margins are 114 and 24 here against 94 and 74 for ctr 41.
		if (globalState.getProductToShow().getCtr() == 26) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(5, 0, 0, 20);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(5, 0, 0, 0);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(15, 0, 0, 54);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(15, 0, 0, 24);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(25, 0, 0, 74);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(25, 0, 0, 74);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(15, 0, 0, 114);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(15, 0, 0, 24);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}
		}
		
		if (globalState.getProductToShow().getCtr() == 41) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(5, 0, 0, 20);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(5, 0, 0, 0);
					promoImageParams.height = 42;
					promoImageParams.width = 88;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(15, 0, 0, 54);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(15, 0, 0, 24);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow()
						.getPromotionImageURLiPhone();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(25, 0, 0, 74);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(25, 0, 0, 74);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

					promoImageParams.setMargins(15, 0, 0, 94);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					promoImageParams.setMargins(15, 0, 0, 74);
					promoImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					promoImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				promoURL = globalState.getProductToShow().getPromotionImageURL();
			}
		}

		// setLayoutParams requests a new layout, so the margin and size edits made above are
		// applied to the button.
		promoButton.setLayoutParams(promoImageParams);

	}

	/**
	 * Nothing is downloaded here. A FileDownloader tied to this activity and to the progress bar
	 * is built and handed to globalState, which holds the queue.
	 */
	protected void downloadVideoFileFromURL(String promoVideoURL2) {
		FileDownloader download = new FileDownloader(this, promoVideoURL2,
				progressBar);
		globalState.addFileDownloaderToQueue(download);

	}

	/* **
	 * Shows a custom dialog which allows for specific titles to be displayed
	 */
	
	public void showDialog(String title2) {
		// The message text selects the variant. It is compared with the new_video string without
		// regard to case, so only that exact text gets the download buttons. setCancelable(false)
		// means the back key closes neither variant; one of its buttons has to be pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only the new-video message gets a Cancel button, and only its OK queues the download.
		// Every other message gets an OK that just closes it.
		if (title2
				.equalsIgnoreCase(getResources().getString(R.string.new_video))) {
			builder.setMessage(title2)
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The flag is set before the download is queued, so a tap that
									// reaches the handler while the download is pending shows the
									// downloading message. onResume clears it.
									downloading = true;
									// Uses the promoVideoURL field set by the tap that opened this
									// dialog.
									downloadVideoFileFromURL(promoVideoURL);// queues
																			// the
																			// video
																			// download
																			// when
																			// ok
																			// is
																			// selected
									dialog.cancel();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancel queues nothing and leaves downloading false.
									dialog.cancel();
								}
							});
		}

		else
			builder.setMessage(title2)
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
		AlertDialog alert = builder.create();
		// The owner activity is recorded on the dialog before it is shown.
		alert.setOwnerActivity(this);
		alert.show();
	}

	/**
	 * The framework calls this only when the activity is being destroyed for a configuration
	 * change such as rotation, and before onDestroy, which reads and resets the flag. It returns
	 * the superclass value, so no object is passed on to the new instance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {// sets boolean to true if
														// the activity is being
														// destroyed for rotation

		destroyRotationState = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onResume() {
		// Applied on each resume, after onCreate and after each return from another screen.
		LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
		// Undoes the setClickable(false) from the last tap and clears downloading, so the next tap
		// runs the full check again.
		promoButton.setClickable(true);
		downloading = false;
		super.onResume();
	}
	
	/**
	 * When the flag is set, the destroy comes from rotation, and the new instance's onCreate reads
	 * the same product from globalState again, so recycling is skipped. The flag is reset so that
	 * the next destroy is treated as leaving the screen.
	 */
	@Override
	protected void onDestroy() {
		// checks to see if the product items should be recycled
		if (!destroyRotationState)
			ResourceController.recycleProductItems(globalState);
		else
			destroyRotationState = false;
		super.onDestroy();
	}
	
	
	/**
	 * Fetches params[0] on a background thread and saves it under the file name in params[1].
	 * params[2] picks the mode: "bitmap" decodes the response and saves it as PNG in the image
	 * folder, and any other value copies the raw bytes into the media folder and then starts the
	 * player. The result is always params[1], which onPostExecute uses on the UI thread.
	 */
	private class DownloadFile extends AsyncTask<String, Void, String> {

		 @Override
		 protected String doInBackground(String... params) {
			 // The name is returned on every path, including after an IOException, so
			 // onPostExecute always tries a decode; a file that was never written gives a null
			 // image.
			 String name = params[1];
		  URL url;
		  InputStream is = null;
		  FileOutputStream os = null;
		  try {
		   url = new URL(params[0]);
		   HttpURLConnection urlConnection = (HttpURLConnection) url
		     .openConnection();
		   urlConnection.setDoInput(true);
		   urlConnection.connect();
		   is = urlConnection.getInputStream();
		   // A 5 KB buffer of 5120 bytes, shared by both modes.
		   byte buff[] = new byte[1024 * 5];
		   // params[2] must not be null. equals would throw NullPointerException, which is not an
		   // IOException and so is not caught below.
		   if (!params[2].equals("bitmap")) {
		    os = new FileOutputStream(PATH_TO_SDCARD_MEDIA + params[1]);
		    BufferedInputStream bis = new BufferedInputStream(is,
		      1024 * 5);
		    // read returns up to 5120 bytes at a time and -1 at end of stream. For example, a
		    // 12,000-byte body read in full chunks is written as 5120, 5120 and 1760 bytes.
		    while (true) {
		     int n = bis.read(buff);
		     if (n == -1)
		      break;
		     os.write(buff, 0, n);
		    }
		    // The player is started from the worker thread as soon as the copy ends, before
		    // onPostExecute runs.
		    Intent intent = new Intent(getApplicationContext(), VideoPlayerScreen.class);
			intent.putExtra("path", PATH_TO_SDCARD_MEDIA+params[1]);
			ProductScreen.this.startActivity(intent);
		    return name;
		   } else {
		    // decodeStream holds the whole decoded image in memory before anything is written to
		    // disk.
		    Bitmap bitmapImg = BitmapFactory.decodeStream(is);
		    // Content that is not an image is not saved, so the next visit fetches it again
		    if (bitmapImg != null) {
		     os = new FileOutputStream(PATH_TO_SDCARD + params[1]);
		     // PNG is lossless, so the quality value 90 does not change the output. The saved file
		     // is re-encoded as PNG whatever the source format was, and it keeps the name taken
		     // from the URL.
		     bitmapImg.compress(Bitmap.CompressFormat.PNG, 90, os);
		    }
		   }

		  } catch (IOException e) {
		   // Only IOException is caught. This includes a missing target folder, where
		   // FileOutputStream throws FileNotFoundException and nothing is saved.
		   e.printStackTrace();
		   
		  } finally {
		   // Closes whichever streams were opened, the output stream first and then the input
		   // stream.
		   try {
		    if (os != null)
		     os.close();
		    if (is != null)
		     is.close();
		   } catch (IOException e) {
		    e.printStackTrace();
		   }
		  }
		  return name;

		 }
		 
		 @Override
		 protected void onPostExecute(String result) {
		  // Runs on the UI thread, so it can update the button. It decodes the path that
		  // doInBackground wrote, and gives null if the save failed.
		  promoButton.setImageBitmap(BitmapFactory.decodeFile(PATH_TO_SDCARD + result));
		 }

		}

}
