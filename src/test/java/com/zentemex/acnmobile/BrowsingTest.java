/*
 * Drives the app through Robolectric the way a user does: each test signs the demo user 1001 in
 * against the local server, then opens landing, tab, list, menu and web screens and checks what
 * they show and start. AppHost.reset before every test empties the card and clears the app's
 * static database and controller instances, so no test sees another's state. openTab is meant for
 * tests run with the tab-host shadows listed in the Config. Under the xlarge qualifier sign-in
 * lands on the grid screen; otherwise it lands on the list.
 */
package com.zentemex.acnmobile;

import static com.zentemex.acnmobile.AppHost.currentTab;
import static com.zentemex.acnmobile.AppHost.openTab;
import static com.zentemex.acnmobile.AppHost.runUntil;
import static com.zentemex.acnmobile.AppHost.signedIn;
import static com.zentemex.acnmobile.AppHost.takeMessage;
import static com.zentemex.acnmobile.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zentemex.acnmobile.common.applicationcontroller.ResourceController;
import com.zentemex.acnmobile.common.dao.UserSessionDAO;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.entity.TabItem;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.screen.DualSwipeListViewScreen;
import com.zentemex.acnmobile.screen.LandingPageScreen;
import com.zentemex.acnmobile.screen.LandingScreenGridView;
import com.zentemex.acnmobile.screen.ListViewScreen;
import com.zentemex.acnmobile.screen.MenuViewScreen;
import com.zentemex.acnmobile.screen.MoreTabScreen;
import com.zentemex.acnmobile.screen.ProductScreen;
import com.zentemex.acnmobile.screen.ProductWebScreen;
import com.zentemex.acnmobile.screen.TabScreen;
import com.zentemex.acnmobile.screen.WebViewScreen;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
		TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
		TabHostShadows.TabActivityManager.class })
public class BrowsingTest {

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
	}

	// Fails with a NullPointerException when the row has no view of that id.
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// The address the web view was last told to load, as the shadow recorded it; nothing is
	// fetched.
	private static String loadedUrl(Activity screen, int webViewId) {
		return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
	}

	// Picks the row at that index, counting from 0, in the chooser shown last, then confirms it;
	// here index 1 leads to US_ES and index 3 to CA_FR.
	private static void chooseLanguage(int index) {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.getListView().performItemClick(null, index, index);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void theLandingGridShowsSixTilesThatOpenTheirTabs() throws Exception {
		// The xlarge qualifier above makes sign-in land on the grid instead of the list screen.
		LandingScreenGridView grid = signedIn(LandingScreenGridView.class);
		GridView gridView = (GridView) grid.findViewById(R.id.gridViewLandingPage);

		assertEquals(6, gridView.getAdapter().getCount());
		RelativeLayout tile = (RelativeLayout) gridView.getAdapter().getView(0, null, gridView);
		assertNotNull(((ImageView) tile.findViewById(88888)).getDrawable());
		// The label is read as the tile's second child, so changing the tile's child order breaks
		// this check.
		TextView label = (TextView) tile.getChildAt(1);
		assertEquals("News", label.getText().toString());
		assertEquals(Color.WHITE, label.getCurrentTextColor());
		assertTrue(((RelativeLayout.LayoutParams) label.getLayoutParams()).topMargin > 0);

		// Tile 0 opens tab id 1, so tile position and tab id differ by one.
		tile.findViewById(88888).performClick();
		TabScreen tabs = runUntil(TabScreen.class);
		assertEquals(1, tabs.getIntent().getIntExtra("tabId", 0));
		assertTrue(currentTab(tabs) instanceof ListViewScreen);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void theSocialButtonsOpenTheLinksOfTheFifthIcon() throws Exception {
		LandingScreenGridView grid = signedIn(LandingScreenGridView.class);
		// Button order matches the KEY_LINK values 0 to 3 checked in the loop.
		int[] buttons = { R.id.buttonFacebook, R.id.buttonTwitter, R.id.buttonACNBlog, R.id.buttonYoutube };
		String[] links = { "https://social.example/facebook/team", "https://social.example/twitter/team",
				"https://blog.example/team", "https://video.example/team" };

		for (int i = 0; i < buttons.length; i++) {
			grid.findViewById(buttons[i]).performClick();
			// runUntil clears its launched list on each call, so each pass returns the screen this
			// click started, not the one from the previous pass.
			WebViewScreen web = runUntil(WebViewScreen.class);
			assertEquals(i, web.getIntent().getIntExtra(WebViewScreen.KEY_LINK, -1));
			assertEquals(links[i], loadedUrl(web, R.id.webviewAcn));
		}
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void theGridLanguageChooserShowsTheChosenLanguage() throws Exception {
		LandingScreenGridView grid = signedIn(LandingScreenGridView.class);

		grid.findViewById(R.id.buttonChooseLanguage).performClick();
		chooseLanguage(1);

		// The choice is saved to the stored session and also reloads the tab titles, as the
		// redrawn tile and GlobalState both show.
		assertEquals("US_ES", UserSessionDAO.getUserSession("1001").getLanguage());
		assertEquals("US_ES", ((Button) grid.findViewById(R.id.buttonChooseLanguage)).getText().toString());
		GridView gridView = (GridView) grid.findViewById(R.id.gridViewLandingPage);
		RelativeLayout tile = (RelativeLayout) gridView.getAdapter().getView(0, null, gridView);
		assertEquals("Noticias", ((TextView) tile.getChildAt(1)).getText().toString());
		assertEquals("Noticias", ((GlobalState) grid.getApplication()).getTabItems().get(0).getTitle());
	}

	@Test
	public void theLandingListOpensTabsAndAsksBeforeLeaving() throws Exception {
		LandingPageScreen landing = signedIn(LandingPageScreen.class);
		ListView list = (ListView) landing.findViewById(R.id.landinglist);
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Products", text(row, R.id.landingtextrow));
		assertNotNull(((ImageView) row.findViewById(R.id.landingimage)).getDrawable());

		// Row 1 holds tab id 2, which is also the current tab index, because the home tab takes
		// index 0.
		TabScreen tabs = openTab(landing, 1);
		assertEquals(2, tabs.getIntent().getIntExtra("tabId", 0));
		assertEquals(2, tabs.getTabHost().getCurrentTab());

		// Tab 17 is the store front
		tap(list, 5);
		// That row leads to ProductWebScreen, not to a TabScreen.
		assertNotNull(runUntil(ProductWebScreen.class));

		// Back is consumed and answered with the exit question, so the screen stays open.
		assertTrue(landing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(landing.getString(R.string.exit_app), takeMessage());
		assertFalse(landing.isFinishing());
	}

	@Test
	public void theListLanguageChooserRestartsTheListInTheChosenLanguage() throws Exception {
		LandingPageScreen landing = signedIn(LandingPageScreen.class);

		landing.findViewById(R.id.ButtonSpinner).performClick();
		chooseLanguage(3);

		// Choosing from the list screen finishes it and starts a new one, so the French title is
		// read from the newly launched screen.
		assertTrue(landing.isFinishing());
		ListView list = (ListView) runUntil(LandingPageScreen.class).findViewById(R.id.landinglist);
		assertEquals("Nouvelles", text(list.getAdapter().getView(0, null, list), R.id.landingtextrow));
		assertEquals("CA_FR", UserSessionDAO.getUserSession("1001").getLanguage());
	}

	@Test
	public void theTabScreenShowsHomeThreeTabsAndMore() throws Exception {
		TabScreen tabs = openTab(signedIn(LandingPageScreen.class), 0);
		TabHost tabHost = tabs.getTabHost();

		// Five tabs: home at index 0, three content tabs, and More at index 4.
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		Class<?>[] screens = { ListViewScreen.class, ListViewScreen.class, DualSwipeListViewScreen.class };
		for (int i = 0; i < screens.length; i++) {
			// Tab views are clicked at i + 1 because index 0 is home.
			tabHost.getTabWidget().getChildTabViewAt(i + 1).performClick();
			assertEquals(i + 1, tabHost.getCurrentTab());
			assertEquals(screens[i], currentTab(tabs).getClass());
		}
		tabHost.getTabWidget().getChildTabViewAt(4).performClick();
		assertTrue(currentTab(tabs) instanceof MoreTabScreen);

		// Clicking home finishes the tab screen instead of showing a tab.
		tabHost.getTabWidget().getChildTabViewAt(0).performClick();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void aTabWhoseImagesAreGoneSaysSoWhenItShows() throws Exception {
		LandingPageScreen landing = signedIn(LandingPageScreen.class);
		TabScreen tabs = openTab(landing, 0);
		// Only the images are removed; the first tab is already shown, so the error appears when
		// the other screens are shown.
		AppHost.deleteTree(new File(AppHost.SDCARD, "ACN2GO/Images"));

		// Each screen reads the images of its tab when it shows
		tabs.getTabHost().setCurrentTab(2);
		assertEquals(landing.getString(R.string.error_occurred), takeMessage());
		tabs.getTabHost().setCurrentTab(3);
		assertEquals(landing.getString(R.string.error_occurred), takeMessage());
		// Row 3 opens on More, whose menu screen starts on its own, so runUntil waits for it
		// before its error message is read.
		openTab(landing, 3);
		runUntil(MenuViewScreen.class);
		assertEquals(landing.getString(R.string.error_occurred), takeMessage());
	}

	@Test
	public void withThreeTabsATabNotAmongThemOpensOnHome() throws Exception {
		LandingPageScreen landing = signedIn(LandingPageScreen.class);
		GlobalState globalState = (GlobalState) landing.getApplication();
		// Loads the tab items so the list can be cut to its first three; the tab screen then has
		// home plus three tabs, 4 in all, and row 3's tab is not among them, so it opens on home.
		ResourceController.loadTabItems(globalState, landing);
		globalState.setTabItems(new ArrayList<TabItem>(globalState.getTabItems().subList(0, 3)));

		TabScreen tabs = openTab(landing, 3);
		assertEquals(4, tabs.getTabHost().getTabWidget().getTabCount());
		assertEquals(0, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void theMoreTabListsTheOtherTabsAndOpensThem() throws Exception {
		// The fourth landing page's tab is not among the first three: it opens in the More tab
		TabScreen tabs = openTab(signedIn(LandingPageScreen.class), 3);
		// Index 4 is More, because tab id 4 is not among the first three shown.
		assertEquals(4, tabs.getTabHost().getCurrentTab());
		MoreTabScreen more = (MoreTabScreen) currentTab(tabs);
		MenuViewScreen menu = runUntil(MenuViewScreen.class);
		assertEquals(4, menu.getIntent().getIntExtra("tabId", 0));

		ListView list = (ListView) more.findViewById(R.id.listViewMore);
		// More lists the three tabs beyond the first three, and its row 1, titled Web, opens tab
		// id 5.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Web", text(list.getAdapter().getView(1, null, list), R.id.moretextrow));
		tap(list, 1);
		WebViewScreen web = runUntil(WebViewScreen.class);
		assertEquals(5, web.getIntent().getIntExtra("tabId", 0));
	}

	@Test
	public void theListScreensShowSlidesAndProductSections() throws Exception {
		TabScreen tabs = openTab(signedIn(LandingPageScreen.class), 0);
		ListView stories = (ListView) currentTab(tabs).findViewById(R.id.listViewItems);
		// The first tab shows four slides, each with a title and an image.
		assertEquals(4, stories.getAdapter().getCount());
		View row = stories.getAdapter().getView(0, null, stories);
		assertEquals("Welcome video", text(row, R.id.landingtextrow));
		assertNotNull(((ImageView) row.findViewById(R.id.landingimage)).getDrawable());

		tabs.getTabHost().setCurrentTab(2);
		ListView products = (ListView) currentTab(tabs).findViewById(R.id.listViewItems);
		// Five rows: the section headers are plain TextViews and disabled, so a tap does nothing,
		// while slides use the row layout with a title.
		assertEquals(5, products.getAdapter().getCount());
		assertEquals("Residential", ((TextView) products.getAdapter().getView(0, null, products)).getText().toString());
		assertEquals("Home phone", text(products.getAdapter().getView(1, null, products), R.id.landingtextrow));
		assertEquals("Small Business", ((TextView) products.getAdapter().getView(2, null, products)).getText().toString());
		assertEquals("Business line", text(products.getAdapter().getView(3, null, products), R.id.landingtextrow));
		assertFalse(products.getAdapter().isEnabled(2));

		// A media type is read in any letter case
		((SlideItem) products.getAdapter().getItem(3)).setMediaType("PRODUCT");
		// Despite the upper-case type the tap still opens ProductScreen, with the product whose
		// Ctr is 21.
		tap(products, 3);
		runUntil(ProductScreen.class);
		assertEquals(21, ((GlobalState) tabs.getApplication()).getProductToShow().getCtr().intValue());
	}

	@Test
	public void aTapOnASlideOffersItsDownloadOrSaysWhyNot() throws Exception {
		TabScreen tabs = openTab(signedIn(LandingPageScreen.class), 0);
		ListViewScreen stories = (ListViewScreen) currentTab(tabs);
		ListView list = (ListView) stories.findViewById(R.id.listViewItems);

		// Online, a tap on a slide whose file is not on the card shows the new-item message of its
		// type.
		tap(list, 0);
		assertEquals(stories.getString(R.string.new_video), takeMessage());

		// Offline, rows 0 to 2, the video, PDF and presentation, each give their own offline
		// message.
		AppHost.setOnline(false);
		String[] offline = { stories.getString(R.string.offline_video), stories.getString(R.string.offline_PDF),
				stories.getString(R.string.offline_presentation) };
		for (int i = 0; i < offline.length; i++) {
			tap(list, i);
			assertEquals(offline[i], takeMessage());
		}
		AppHost.setOnline(true);

		// While the server is busy with another client the download stays under way
		Socket busy = AppHost.holdServer();
		// Row 1 is the PDF; accepting the dialog starts its download, which waits on the held
		// server, so a second tap says it is still downloading.
		tap(list, 1);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		tap(list, 1);
		assertEquals(stories.getString(R.string.downloading_PDF), takeMessage());
		// Closing the socket lets the server answer; the wait on slide "2" keeps the download from
		// running into the next test.
		busy.close();
		GlobalState globalState = (GlobalState) stories.getApplication();
		runUntil(() -> !globalState.isCurrentlyDownloadingSlideItem("2"));
	}

	@Test
	public void theMenuAndDualSwipeScreensShowTheirSlides() throws Exception {
		LandingPageScreen landing = signedIn(LandingPageScreen.class);
		TabScreen tabs = openTab(landing, 0);

		tabs.getTabHost().setCurrentTab(3);
		DualSwipeListViewScreen dual = (DualSwipeListViewScreen) currentTab(tabs);
		// Each strip of the dual-swipe screen is its own linear layout, with one story apiece
		// here.
		LinearLayout first = (LinearLayout) dual.findViewById(R.id.linearLayoutMenu);
		LinearLayout second = (LinearLayout) dual.findViewById(R.id.linearLayoutMenu1);
		assertEquals(1, first.getChildCount());
		assertEquals("First strip story", text(first.getChildAt(0), R.id.landingtextrow));
		assertEquals("Second strip story", text(second.getChildAt(0), R.id.landingtextrow));
		assertNotNull(((ImageView) second.getChildAt(0).findViewById(R.id.landingimage)).getDrawable());
		// A presentation not yet on the card gives the new-presentation message.
		second.getChildAt(0).performClick();
		assertEquals(dual.getString(R.string.new_presentation), takeMessage());

		openTab(landing, 3);
		MenuViewScreen menu = runUntil(MenuViewScreen.class);
		ViewGroup rows = (ViewGroup) menu.findViewById(R.id.linearLayoutMenu);
		assertEquals(2, rows.getChildCount());
		assertEquals("Office video", text(rows.getChildAt(0), R.id.textViewLarge));
		assertEquals("The office tour", text(rows.getChildAt(0), R.id.textViewSmall));
		// The second menu row has no short text, so its small text view is hidden rather than left
		// blank.
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.textViewSmall).getVisibility());
		assertNotNull(((ImageView) rows.getChildAt(0).findViewById(R.id.imageViewMenu)).getDrawable());
		rows.getChildAt(0).performClick();
		assertEquals(menu.getString(R.string.new_video), takeMessage());
	}

	@Test
	public void theWebScreenShowsThePortalAndTheTeamMemberSites() throws Exception {
		LandingPageScreen landing = signedIn(LandingPageScreen.class);
		String token = UserSessionDAO.getUserSession("1001").getToken();
		// Started directly with tab id 5 rather than through the tab screen.
		landing.startActivity(new Intent(landing, WebViewScreen.class).putExtra("tabId", 5));
		WebViewScreen web = runUntil(WebViewScreen.class);
		WebView webView = (WebView) web.findViewById(R.id.webviewAcn);

		// The portal address is the url_web_view string, the session token, then the language
		// parameter.
		assertEquals(web.getString(R.string.url_web_view) + token + "&co_la=US_EN", loadedUrl(web, R.id.webviewAcn));
		assertEquals(View.VISIBLE, web.findViewById(R.id.buttonBackOfficeLogin).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.buttonIBO).getVisibility());
		// A link followed in the page loads without the "@2x" of high-resolution addresses
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://portal.example/news@2x.html");
		// The client loads the changed address itself, so the last loaded URL is the one without
		// @2x.
		assertEquals("https://portal.example/news.html", loadedUrl(web, R.id.webviewAcn));
		// History entries give back and forward somewhere to go; the counts below check only that
		// each button made one call.
		shadowOf(webView).pushEntryToHistory(web.getString(R.string.url_web_view));
		shadowOf(webView).pushEntryToHistory("https://portal.example/news.html");
		web.findViewById(R.id.imageButtonBack).performClick();
		web.findViewById(R.id.imageButtonForward).performClick();
		web.findViewById(R.id.imageButtonRefresh).performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals(1, shadowOf(webView).getGoForwardInvocations());
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		web.findViewById(R.id.buttonBackOfficeLogin).performClick();
		// The back-office button hands a view intent to another app instead of opening a screen
		// here.
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());

		web.findViewById(R.id.buttonIBO).performClick();
		// The buttonIBO click opens a second WebViewScreen on the member's office site, alias demo
		// and language US_EN, showing the store-front button and hiding the back-office one.
		WebViewScreen piquing = runUntil(WebViewScreen.class);
		assertEquals("http://demo.office.example/r_index.asp?CO_LA=US_EN", loadedUrl(piquing, R.id.webviewAcn));
		assertEquals(View.VISIBLE, piquing.findViewById(R.id.buttonStorefront).getVisibility());
		assertEquals(View.GONE, piquing.findViewById(R.id.buttonBackOfficeLogin).getVisibility());

		piquing.findViewById(R.id.buttonStorefront).performClick();
		WebViewScreen store = runUntil(WebViewScreen.class);
		String storeFront = "http://demo.shop.example/default.asp?CO_LA=US_EN";
		assertEquals(storeFront, loadedUrl(store, R.id.webviewAcn));
		store.findViewById(R.id.imageButtonHome).performClick();
		// Home reloads this screen's own start address, here the store front.
		assertEquals(storeFront, loadedUrl(store, R.id.webviewAcn));
		store.findViewById(R.id.buttonOpenInBrowser).performClick();
		// The browser gets the store-front address, not a page followed inside the view.
		assertEquals(storeFront, shadowOf(store).getNextStartedActivity().getDataString());
	}

	@Test
	public void theProductWebScreenShowsTheStoreFront() throws Exception {
		LandingPageScreen landing = signedIn(LandingPageScreen.class);
		tap((ListView) landing.findViewById(R.id.landinglist), 5);
		ProductWebScreen products = runUntil(ProductWebScreen.class);
		String storeFront = "http://demo.shop.example/default.asp?CO_LA=US_EN";

		// The same address as the web screen's store front, built from alias demo and language
		// US_EN.
		assertEquals(storeFront, loadedUrl(products, R.id.webviewproduct));
		shadowOf((WebView) products.findViewById(R.id.webviewproduct)).pushEntryToHistory(storeFront);
		shadowOf((WebView) products.findViewById(R.id.webviewproduct)).pushEntryToHistory("http://demo.shop.example/phone.asp");
		products.findViewById(R.id.backButton).performClick();
		// Back made one goBack call into the web view.
		assertEquals(1, shadowOf((WebView) products.findViewById(R.id.webviewproduct)).getGoBackInvocations());
		products.findViewById(R.id.buttonShowInBrowser).performClick();
		Intent browser = shadowOf(products).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(storeFront, browser.getDataString());
		products.findViewById(R.id.closeButton).performClick();
		// Close finishes the screen rather than going back a page.
		assertTrue(products.isFinishing());
	}
}
