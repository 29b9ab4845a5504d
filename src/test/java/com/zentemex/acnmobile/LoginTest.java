/*
 * Robolectric tests of the Login activity, checking its views and its Wi-Fi lock. They also check
 * the dialog shown on a first start and the offline label. Each test starts from AppHost.reset()
 * and builds Login through setup(), which runs its lifecycle through resume. Any state that Login
 * reads while starting, such as the idUser file or the online flag, has to be set before the
 * activity is built.
 */
package com.zentemex.acnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentemex.acnmobile.screen.Login;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from AppHost's reset state instead of whatever an earlier test left
		// behind.
		AppHost.reset();
	}

	@Test
	public void startsOnTheSignInScreenWithTheLastId() throws Exception {
		// The idUser file is written before buildActivity, because the assertion below expects
		// Login to have loaded "1001" into idEditText by the end of setup().
		FileOutputStream idFile = RuntimeEnvironment.getApplication().openFileOutput("idUser", Activity.MODE_PRIVATE);
		idFile.write("1001".getBytes());
		idFile.close();

		Login login = Robolectric.buildActivity(Login.class).setup().get();

		assertEquals("1001", ((EditText) login.findViewById(R.id.idEditText)).getText().toString());
		assertNotNull((EditText) login.findViewById(R.id.password));
		assertEquals("Sign in", ((Button) login.findViewById(R.id.loginbutton)).getText().toString());
		assertEquals(login.getString(R.string.new_user_text),
				((TextView) login.findViewById(R.id.textViewLink)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.TextViewSupport).getVisibility());
		assertEquals(View.GONE, login.offlineLabel.getVisibility());
		// A fresh start must leave a dialog showing; showsTheFirstRunDialogOnlyOnce checks that a
		// second start does not show it again.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void holdsItsWifiLockUntilItCloses() {
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		WifiManager wifiManager = (WifiManager) controller.get().getSystemService(Context.WIFI_SERVICE);
		// After setup() exactly one Wi-Fi lock is held, and destroy() must release it, taking the
		// count from 1 to 0.
		assertEquals(1, shadowOf(wifiManager).getActiveLockCount());

		controller.destroy();
		assertEquals(0, shadowOf(wifiManager).getActiveLockCount());
	}

	@Test
	public void showsTheFirstRunDialogOnlyOnce() {
		Robolectric.buildActivity(Login.class).setup();
		ShadowDialog.getLatestDialog().dismiss();
		// Clearing ShadowDialog's record means a null below can only come from the second Login
		// showing no dialog, not from the first dialog still being recorded.
		ShadowDialog.reset();

		Robolectric.buildActivity(Login.class).setup();

		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void showsTheOfflineLabelWithoutAConnection() {
		// The connection state is set before the build so that Login sees itself offline during
		// setup.
		AppHost.setOnline(false);

		Login login = Robolectric.buildActivity(Login.class).setup().get();

		assertEquals(View.VISIBLE, login.offlineLabel.getVisibility());
	}
}
