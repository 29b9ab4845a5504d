/*
 * Robolectric tests of downloading media from the stories tab and of the product screens. They run
 * with the TabHostShadows classes in place of Robolectric's tab shadows. Each test signs in
 * through AppHost, opens a tab of LandingPageScreen, taps rows and confirms dialogs, then uses
 * runUntil to reach the next screen. It then checks the files under ACN2GO/Media and the
 * mediaUpToDate flag kept by SlideItemDAO. openStories must run before download(row), because it
 * sets the stories and list fields that download uses.
 */
package com.zentemex.acnmobile;

import static com.zentemex.acnmobile.AppHost.currentTab;
import static com.zentemex.acnmobile.AppHost.openTab;
import static com.zentemex.acnmobile.AppHost.runUntil;
import static com.zentemex.acnmobile.AppHost.runUntilMessage;
import static com.zentemex.acnmobile.AppHost.signedIn;
import static com.zentemex.acnmobile.AppHost.takeMessage;
import static com.zentemex.acnmobile.AppHost.tap;
import static com.zentemex.acnmobile.AppHost.tapDialogButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zentemex.acnmobile.common.dao.SlideItemDAO;
import com.zentemex.acnmobile.common.videos.VideoPlayerScreen;
import com.zentemex.acnmobile.presentations.PresentationGridScreen;
import com.zentemex.acnmobile.screen.LandingPageScreen;
import com.zentemex.acnmobile.screen.ListViewScreen;
import com.zentemex.acnmobile.screen.PdfListScreen;
import com.zentemex.acnmobile.screen.ProductScreen;
import com.zentemex.acnmobile.screen.ProductWebScreen;
import com.zentemex.acnmobile.screen.TabScreen;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import org.vudroid.pdfdroid.PdfViewerActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
		TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
		TabHostShadows.TabActivityManager.class })
public class MediaTest {

	// Downloads land here, named after the item: row 0 is item 1, saved as 1.mp4. Rows 1 and 2
	// unpack into folders named 2 and 3.
	private final File media = new File(AppHost.SDCARD, "ACN2GO/Media");

	private ListViewScreen stories;

	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
	}

	// Tab 0 of the signed-in landing screen is the stories list; its ListView is kept so
	// download() and the tests can tap its rows.
	private void openStories() throws Exception {
		TabScreen tabs = openTab(signedIn(LandingPageScreen.class), 0);
		stories = (ListViewScreen) currentTab(tabs);
		list = (ListView) stories.findViewById(R.id.listViewItems);
	}

	/** Taps the row and confirms the download it offers. */
	private void download(int row) {
		tap(list, row);
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void aDownloadedVideoIsSavedMarkedAndPlayedThenDeleted() throws Exception {
		openStories();
		// The row view is built straight from the adapter, so the test holds its progress bar, and
		// performItemClick is given this same view.
		View row = list.getAdapter().getView(0, null, list);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.progressBar1);

		// The socket from holdServer stays open while the progress bar is awaited and is closed
		// only once the bar shows, before the test waits for the player; the bar's visible state
		// is therefore seen while the download is still under way.
		Socket busy = AppHost.holdServer();
		list.performItemClick(row, 0, 0);
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> progress.getVisibility() == View.VISIBLE);
		busy.close();
		VideoPlayerScreen player = runUntil(VideoPlayerScreen.class);

		File video = new File(media, "1.mp4");
		// The size is compared with the stub intro.mp4, so a short or partial save fails here.
		assertEquals(new File("stubs/data/files/media/intro.mp4").length(), video.length());
		assertEquals(video.getPath(), player.getIntent().getStringExtra("path"));
		assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoPlayer)).getVideoPath());
		// A mediaUpToDate of 1 marks item 1 as saved, and the delete below must set it back to 0.
		assertEquals(1, SlideItemDAO.getSlideItemByID(1).getMediaUpToDate().intValue());
		assertEquals(View.GONE, progress.getVisibility());

		// Up to date: a tap plays it straight away
		tap(list, 0);
		assertEquals(video.getPath(), runUntil(VideoPlayerScreen.class).getIntent().getStringExtra("path"));

		// The long click goes straight to the listener with the earlier row view, and its confirm
		// dialog must carry the delete_file message.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		assertEquals(stories.getString(R.string.delete_file), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(video.exists());
		assertEquals(0, SlideItemDAO.getSlideItemByID(1).getMediaUpToDate().intValue());
	}

	@Test
	public void aPdfZipIsExtractedAndListedInNumberOrder() throws Exception {
		openStories();

		// Row 1 is a zip: it is extracted into a folder named 2, and PdfListScreen gets that
		// folder as its path extra.
		download(1);
		PdfListScreen pdfs = runUntil(PdfListScreen.class);

		assertEquals(new File(media, "2").getPath(), pdfs.getIntent().getStringExtra("path"));
		// The TreeSet sorts names as strings, so "10.pdf" comes before "2.pdf" and the order on
		// disk does not matter; the titles below check the order the screen itself uses.
		assertArrayEquals(new String[] { "1.pdf", "1.txt", "10.pdf", "10.txt", "2.pdf", "2.txt" },
				new java.util.TreeSet<String>(java.util.Arrays.asList(new File(media, "2").list())).toArray());
		assertEquals("Guides", ((TextView) pdfs.findViewById(R.id.TextViewTop)).getText().toString());
		ListView rows = (ListView) pdfs.findViewById(R.id.landinglist);
		String[] titles = { "Getting started", "Compensation plan", "Events" };
		for (int i = 0; i < titles.length; i++) {
			View pdfRow = rows.getAdapter().getView(i, null, rows);
			assertEquals(titles[i], ((TextView) pdfRow.findViewById(R.id.textViewTitle)).getText().toString());
		}
		assertEquals("Your first weekas a team member.", ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.textViewDesc)).getText().toString());

		// The list is in number order (1, 2, 10), so row 2 must open 10.pdf; in string order the
		// third file would have been 2.pdf.
		tap(rows, 2);
		PdfViewerActivity viewer = runUntil(PdfViewerActivity.class);
		assertEquals(new File(media, "2/10.pdf").getPath(), viewer.getIntent().getData().getPath());
	}

	@Test
	public void aPresentationZipIsExtractedAndShownInAGrid() throws Exception {
		openStories();

		// Row 2 is item 3, unpacked into folder 3, whose two images become the two grid cells,
		// with 1.png first.
		download(2);
		PresentationGridScreen slides = runUntil(PresentationGridScreen.class);

		assertEquals(new File(media, "3").getPath(), slides.getIntent().getStringExtra("path"));
		GridView grid = (GridView) slides.findViewById(R.id.gridViewPresentations);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(new File(media, "3/1.png"), grid.getAdapter().getItem(0));
		ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid);
		assertEquals(64, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aFileMissingOnTheServerFailsTheDownload() throws Exception {
		openStories();

		// Row 3 is item 4, whose file the server lacks, so the download ends in connection_error
		// and leaves neither a file nor a raised flag.
		download(3);

		assertEquals(stories.getString(R.string.connection_error), runUntilMessage());
		assertEquals(0, SlideItemDAO.getSlideItemByID(4).getMediaUpToDate().intValue());
		assertFalse(new File(media, "4.mp4").exists());
		// The pending message is taken before the second download, so the runUntilMessage below
		// reads the one that download produces.
		takeMessage();

		// With the card gone nothing is saved, and the item stays to be downloaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Row 0 goes through the usual confirm, but with storage unmounted the result is
		// error_occurred and item 1 stays at 0.
		download(0);
		assertEquals(stories.getString(R.string.error_occurred), runUntilMessage());
		assertEquals(0, SlideItemDAO.getSlideItemByID(1).getMediaUpToDate().intValue());
	}

	// Calls signedIn again on each use, opens tab 1 (the product list), taps the given row and
	// returns the ProductScreen it starts.
	private ProductScreen openProduct(int row) throws Exception {
		TabScreen tabs = openTab(signedIn(LandingPageScreen.class), 1);
		tap((ListView) currentTab(tabs).findViewById(R.id.listViewItems), row);
		return runUntil(ProductScreen.class);
	}

	@Test
	public void theProductScreenFetchesItsPromotionAndDownloadsItsVideo() throws Exception {
		TabScreen tabs = openTab(signedIn(LandingPageScreen.class), 1);
		// The promotion image is fetched in the background, and shows once it is saved
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask work is collected in the list instead of being run, which holds back the
		// promotion fetch so the empty promotion view can be checked first.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		tap((ListView) currentTab(tabs).findViewById(R.id.listViewItems), 1);
		ProductScreen product = runUntil(ProductScreen.class);
		ImageView image = (ImageView) product.findViewById(R.id.imageViewProduct);
		BitmapDrawable portrait = (BitmapDrawable) image.getDrawable();
		// In the default configuration the product image is taller than it is wide; the landscape
		// test checks the reverse.
		assertTrue(portrait.getBitmap().getHeight() > portrait.getBitmap().getWidth());
		ImageView promo = (ImageView) product.findViewById(R.id.promotionImage);
		assertEquals(View.VISIBLE, promo.getVisibility());
		assertNull(((BitmapDrawable) promo.getDrawable()).getBitmap());
		// The default executor is restored before the captured task runs, so later tasks such as
		// the video download are not collected.
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.get(0).run();
		runUntil(() -> ((BitmapDrawable) promo.getDrawable()).getBitmap() != null);
		assertTrue(new File(AppHost.SDCARD, "ACN2GO/Imagespromo20.png").exists());

		// Offline, a tap on the promotion gives the offline_video message instead of a download
		// dialog.
		AppHost.setOnline(false);
		promo.performClick();
		assertEquals(product.getString(R.string.offline_video), takeMessage());
		AppHost.setOnline(true);

		// The first online tap asks with new_video; once it is confirmed, a second tap during the
		// download gives downloading_video, and the player opens after the save.
		promo.performClick();
		assertEquals(product.getString(R.string.new_video), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		promo.performClick();
		assertEquals(product.getString(R.string.downloading_video), takeMessage());
		File video = new File(media, "promo20.mp4");
		assertEquals(video.getPath(), runUntil(VideoPlayerScreen.class).getIntent().getStringExtra("path"));
		assertEquals(new File("stubs/data/files/media/promo20.mp4").length(), video.length());

		// Saved: a tap plays it
		ProductScreen again = openProduct(1);
		again.findViewById(R.id.promotionImage).performClick();
		assertEquals(video.getPath(), runUntil(VideoPlayerScreen.class).getIntent().getStringExtra("path"));

		// The product button opens ProductWebScreen.
		again.findViewById(R.id.productButton).performClick();
		assertNotNull(runUntil(ProductWebScreen.class));
	}

	@Test
	@Config(qualifiers = "land")
	public void theProductScreensShowTheirImageAndTheirPromotionOrNone() throws Exception {
		ProductScreen product = openProduct(3);
		BitmapDrawable landscape = (BitmapDrawable) ((ImageView) product.findViewById(R.id.imageViewProduct)).getDrawable();
		assertTrue(landscape.getBitmap().getWidth() > landscape.getBitmap().getHeight());
		assertEquals(View.GONE, product.findViewById(R.id.promotionImage).getVisibility());

		// A promotion with no video
		product = openProduct(4);
		product.findViewById(R.id.promotionImage).performClick();
		assertEquals(product.getString(R.string.no_media), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Its OK only closes it
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Only the dialog closes; the test stays on the product screen with nothing new to check.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
