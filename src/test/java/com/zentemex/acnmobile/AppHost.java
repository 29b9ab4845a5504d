package com.zentemex.acnmobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.zentemex.acnmobile.common.applicationcontroller.MainController;
import com.zentemex.acnmobile.sqlite.DBAdapter;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The test side of the host: a fresh device for each test, with a mounted SD card that stays at
 * one path (the app keeps it in static fields) and the app's static state cleared.
 */
public final class AppHost {

	public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	private AppHost() {
	}

	public static void reset() throws Exception {
		deleteTree(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setStatic(DBAdapter.class, "db", null);
		setStatic(DBAdapter.class, "dbAdapterInstance", null);
		setStatic(MainController.class, "instance", null);
	}

	public static void setOnline(boolean online) {
		ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivityManager).setActiveNetworkInfo(
				online ? connectivityManager.getActiveNetworkInfo() : null);
	}

	static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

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
