/*
 * Robolectric tests of signing in. Each test first resets AppHost and calls AppHost.server(), then
 * drives Login through signIn. It follows the sign-in with runUntil to LoadScreen,
 * LandingPageScreen or LandingScreenGridView, or it reads the message that is shown. The tests
 * check the stored UserSession, the private files idUser and ACNFolderSize, and the images under
 * ACN2GO/Images. They also check the offline path, which falls back to the stored session with its
 * limits on days and on logins.
 */
package com.zentemex.acnmobile;

import static com.zentemex.acnmobile.AppHost.runUntil;
import static com.zentemex.acnmobile.AppHost.runUntilMessage;
import static com.zentemex.acnmobile.AppHost.signIn;
import static com.zentemex.acnmobile.AppHost.startLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zentemex.acnmobile.common.dao.UserSessionDAO;
import com.zentemex.acnmobile.common.entity.LandingPage;
import com.zentemex.acnmobile.common.entity.UserSession;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.screen.LandingPageScreen;
import com.zentemex.acnmobile.screen.LandingScreenGridView;
import com.zentemex.acnmobile.screen.LoadScreen;
import com.zentemex.acnmobile.screen.Login;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private final File images = new File(AppHost.SDCARD, "ACN2GO/Images");

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		AppHost.server();
	}

	/**
	 * Reads a file from the app's private files directory, where openFileOutput writes, decoding
	 * it with the platform's default charset.
	 */
	private static String read(String fileName) throws Exception {
		return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(fileName).toPath()));
	}

	@Test
	public void aKnownUserEndsOnTheLandingListWithTheDownloadedContent() throws Exception {
		signIn(startLogin(), "1001", "secret");

		LandingPageScreen landing = runUntil(LandingPageScreen.class);

		ListView list = (ListView) landing.findViewById(R.id.landinglist);
		// User 1001 gets six landing pages, the first titled News, and every page must have its
		// image loaded.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("News", ((LandingPage) list.getAdapter().getItem(0)).getTextString());
		for (LandingPage page : ((GlobalState) landing.getApplication()).getLandingPages()) {
			assertNotNull(page.getImage());
		}
		UserSession session = UserSessionDAO.getUserSession("1001");
		assertEquals("0", session.getCode());
		assertEquals("P1", session.getProgramId());
		assertEquals("US_EN", session.getLanguage());
		assertEquals(64, session.getToken().length());
		// Only a hash of the password is kept
		assertFalse(session.getPassword().contains("secret"));
		assertEquals("1001", read("idUser"));
		// ACNFolderSize must equal the summed byte sizes of the files in Images, written as
		// decimal text; for example, files of 100, 200 and 300 bytes give "600".
		long size = 0;
		for (File image : images.listFiles()) {
			size += image.length();
		}
		assertTrue(size > 0);
		assertEquals(String.valueOf(size), read("ACNFolderSize"));
	}

	@Test
	public void aRemovedImageFolderIsDownloadedAgainAtTheNextSignIn() throws Exception {
		// signedIn leaves a completed sign-in, and only then is the image folder deleted.
		AppHost.signedIn(LandingPageScreen.class);
		AppHost.deleteTree(images);

		// The next start resets the app, and the sign-in after it fetches the images again
		assertTrue(Robolectric.buildActivity(Login.class).setup().get().isFinishing());
		signIn(startLogin(), "1001", "secret");

		for (LandingPage page : ((GlobalState) runUntil(LandingPageScreen.class).getApplication()).getLandingPages()) {
			assertNotNull(page.getImage());
		}
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void aLargeDisplayOpensTheLandingGrid() throws Exception {
		signIn(startLogin(), "1001", "secret");

		assertNotNull(runUntil(LandingScreenGridView.class));
	}

	@Test
	public void refusedSignInsShowTheirMessageOnLogin() throws Exception {
		Login login = startLogin();

		// The same Login is reused for each refused attempt, and each dialog is dismissed before
		// the next attempt so runUntilMessage reads a new message.
		signIn(login, "1001", "wrong");
		assertEquals(login.getString(R.string.invalid_teamId_password), runUntilMessage());
		ShadowDialog.getLatestDialog().dismiss();

		signIn(login, "", "");
		assertEquals(login.getString(R.string.invalid_parameters), runUntilMessage());
		ShadowDialog.getLatestDialog().dismiss();

		// Id 2002 signs in to program P9, which the app does not know, and that name appears in
		// the message.
		signIn(login, "2002", "secret");
		assertTrue(runUntilMessage().contains("Unknown program P9"));
	}

	@Test
	public void backOnTheLoadingScreenStopsTheSignIn() throws Exception {
		Login login = startLogin();
		signIn(login, "1001", "secret");

		LoadScreen loading = runUntil(LoadScreen.class);
		// Back is sent straight to onKeyDown, and the first dialog that was shown, the progress
		// dialog, must close before the checks run.
		loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		runUntil(() -> !progress.isShowing());

		assertTrue(loading.isFinishing());
		assertFalse(login.isFinishing());
		// Every started intent is for LoadScreen, so no landing screen was launched after back.
		for (Intent intent : AppHost.started) {
			assertEquals(LoadScreen.class.getName(), intent.getComponent().getClassName());
		}
		// The images folder is either absent or empty, so no image was saved once back was
		// pressed.
		assertFalse(images.exists() && images.list().length > 0);
	}

	@Test
	public void offlineSignInsUseTheStoredSession() throws Exception {
		// A session is first stored online by signedIn, and every sign-in after the next line runs
		// offline against it.
		AppHost.signedIn(LandingPageScreen.class);
		AppHost.setOnline(false);

		// The stored session is only for its own password
		Login refused = startLogin();
		signIn(refused, "1001", "wrong");
		assertEquals(refused.getString(R.string.invalid_teamId_password), runUntilMessage());

		// Inside its days: the list landing shows the days left
		signIn(startLogin(), "1001", "secret");
		LandingPageScreen landing = runUntil(LandingPageScreen.class);
		// Just after the online sign-in the session is inside its days, and the message reports 7
		// left.
		assertEquals(landing.getString(R.string.remaining_days_1) + " 7 " + landing.getString(R.string.remaining_days_2),
				AppHost.runUntilMessage());

		// Past its days with logins left: one is used
		UserSession session = UserSessionDAO.getUserSession("1001");
		// Moving the stored time back 8 days puts the session past its days, so signing in uses
		// one stored login and the count drops by one to 2.
		session.setMillisDayAuthentication(System.currentTimeMillis() - 8 * 86400000L);
		UserSessionDAO.updateUser(session);
		signIn(startLogin(), "1001", "secret");
		landing = runUntil(LandingPageScreen.class);
		assertEquals(landing.getString(R.string.remaining_logins_1) + " 2 " + landing.getString(R.string.remaining_logins_2),
				AppHost.runUntilMessage());
		assertEquals(2, UserSessionDAO.getUserSession("1001").getNumberOfLogins().intValue());

		// None left: sign in online again
		session.setNumberOfLogins(0);
		UserSessionDAO.updateUser(session);
		Login login = startLogin();
		signIn(login, "1001", "secret");
		assertEquals(login.getString(R.string.re_authorize), runUntilMessage());
		ShadowDialog.getLatestDialog().dismiss();

		// No stored session for this id
		signIn(login, "3003", "secret");
		assertTrue(runUntilMessage().startsWith(login.getString(R.string.error_occurred)));
	}

	@Test
	public void aConnectivityChangeShowsAndHidesTheOfflineLabel() {
		Login login = startLogin();
		Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
		// A device hands a receiver registered by an activity that activity as its context
		BroadcastReceiver receiver = null;
		// The receiver is picked by action from those registered on the application; if several
		// match, the last one wins.
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction(change.getAction())) {
				receiver = wrapper.broadcastReceiver;
			}
		}

		// Only the online state changes between the two calls; the broadcast intent carries no
		// extras.
		AppHost.setOnline(false);
		receiver.onReceive(login, change);
		assertEquals(View.VISIBLE, login.offlineLabel.getVisibility());

		AppHost.setOnline(true);
		receiver.onReceive(login, change);
		assertEquals(View.GONE, login.offlineLabel.getVisibility());
	}
}
