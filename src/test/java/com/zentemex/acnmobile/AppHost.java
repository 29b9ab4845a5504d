package com.zentemex.acnmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zentemex.acnmobile.common.applicationcontroller.MainController;
import com.zentemex.acnmobile.screen.LandingPageScreen;
import com.zentemex.acnmobile.screen.Login;
import com.zentemex.acnmobile.screen.TabScreen;
import com.zentemex.acnmobile.sqlite.DBAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/**
 * The test side of the host: a fresh device for each test, with a mounted SD card that stays at
 * one path (the app keeps it in static fields) and the app's static state cleared; the stand-in
 * server; and a driver that plays the device, launching the activities that the app starts.
 */
public final class AppHost {

	/**
	 * Absolute, so every test and every static field of the app sees the same path whatever the
	 * working directory.
	 */
	public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	/** Every intent the app started, in order. */
	public static final List<Intent> started = new ArrayList<Intent>();

	private static final List<Activity> launched = new ArrayList<Activity>();

	private static StandInServer server;

	private static Socket held;

	private AppHost() {
	}

	public static void reset() throws Exception {
		// Each test starts on an empty card; mkdirs brings the folder back after the delete.
		deleteTree(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These statics outlive a test's device; cleared, the next test opens its own database and
		// controller. A renamed field makes getDeclaredField throw.
		setStatic(DBAdapter.class, "db", null);
		setStatic(DBAdapter.class, "dbAdapterInstance", null);
		setStatic(MainController.class, "instance", null);
		started.clear();
		// A device has room on its card
		ShadowStatFs.registerStats(SDCARD, 1 << 20, 1 << 19, 1 << 19);
		// A connection still held from the last test is closed so its requests don't keep the
		// server busy.
		if (held != null) {
			held.close();
			held = null;
		}
	}

	/** Starts the stand-in server once and points the app at it. */
	public static StandInServer server() throws IOException {
		if (server == null) {
			// Port 0 takes any free port; the one server lives across all tests.
			server = new StandInServer(0, new File("stubs/data"));
		}
		// Set on every call, not only when the server starts.
		System.setProperty("acnmobile.service.root", server.getRoot());
		return server;
	}

	/**
	 * Keeps the server's only worker busy with a request whose body never comes, until the
	 * returned connection is closed: the app's requests wait meanwhile.
	 */
	public static Socket holdServer() throws Exception {
		URL root = new URL(server().getRoot());
		Socket socket = new Socket(root.getHost(), root.getPort());
		socket.getOutputStream().write(("POST " + root.getPath() + "authlink.asmx HTTP/1.1\r\nHost: "
				+ root.getHost() + "\r\nContent-Length: 1000\r\n\r\n").getBytes("US-ASCII"));
		// Gives the server time to take the request before the test goes on.
		Thread.sleep(300);
		held = socket;
		return socket;
	}

	/** The sign-in screen as the launcher starts it, past its first-run dialog. */
	public static Login startLogin() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
		// Clears the first-run dialog so it is never taken later as the latest dialog.
		ShadowDialog.reset();
		return login;
	}

	/** Types the id and password and taps the sign-in button, as a user does. */
	public static void signIn(Login login, String id, String password) {
		((EditText) login.findViewById(R.id.idEditText)).setText(id);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginbutton).performClick();
	}

	/** Signs the demo user in online, as a user does, and returns the landing screen that opens. */
	public static <T extends Activity> T signedIn(Class<T> landing) throws Exception {
		server();
		signIn(startLogin(), "1001", "secret");
		return runUntil(landing);
	}

	/** Taps a row of the list, as a user does. */
	public static void tap(ListView list, int position) {
		// The row view is built fresh because the click needs a view; the position doubles as the
		// row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Taps a landing row and returns the tab screen it opens (tests with TabHostShadows). */
	public static TabScreen openTab(LandingPageScreen landing, int row) throws Exception {
		tap((ListView) landing.findViewById(R.id.landinglist), row);
		return runUntil(TabScreen.class);
	}

	/** The activity of the tab shown. */
	public static Activity currentTab(TabScreen tabs) {
		// Tab activities are kept by tab tag, so the tag of the current tab finds the one shown.
		return tabs.getLocalActivityManager().getActivity(tabs.getTabHost().getCurrentTabTag());
	}

	/** Plays the device until an activity of the type is started, and returns it. */
	public static <T extends Activity> T runUntil(Class<T> type) throws Exception {
		final List<Activity> found = new ArrayList<Activity>();
		// Only activities launched during this run count, since launched is cleared at its start.
		runUntil(() -> {
			for (Activity activity : launched) {
				if (type.isInstance(activity)) {
					found.add(activity);
					return true;
				}
			}
			return false;
		});
		// The loop ends only after found got one activity.
		return type.cast(found.get(0));
	}

	/** Taps a button of the dialog shown last, and runs what the tap posts. */
	public static void tapDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog shown last, which the test then closes. */
	public static String takeMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog no longer showing gives null, so asserting a message fails when none is up.
		String message = dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
		dialog.dismiss();
		return message;
	}

	/** Plays the device until a message dialog shows, and returns its message. */
	public static String runUntilMessage() throws Exception {
		runUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Progress dialogs are passed over: they show while the app works, before its message.
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Plays the device until the condition holds: runs what the app posts to the main thread and
	 * launches each activity it starts.
	 */
	public static void runUntil(BooleanSupplier done) throws Exception {
		launched.clear();
		// 30 seconds of wall time; the short sleep lets other threads get on between checks.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there; it started " + started);
			}
			// Posted work runs first, so activities it starts are seen in the same round.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) {
				Thread.sleep(10);
			} else {
				started.add(intent);
				// Intents without a component, such as ACTION_VIEW, are only recorded, never
				// launched.
				if (intent.getComponent() != null) {
					launched.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class), intent).setup().get());
				}
			}
		}
		// One last idle runs what the found activity posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void setOnline(boolean online) {
		ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means the app sees the device offline.
		shadowOf(connectivityManager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Children go first because File.delete fails on a folder that isn't empty; a missing file is
	 * ignored.
	 */
	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
