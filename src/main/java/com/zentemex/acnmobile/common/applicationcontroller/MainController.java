/*
 * Routes screen requests, each given as an event code plus an untyped parameter array, to login,
 * tab, slide and icon loading. Login chooses online or offline authentication from the connection
 * state. The online path calls LoginManager, saves the session, shows the load screen and runs
 * ConfigFileManager before opening the landing pages, while the offline path checks the stored
 * session's password and its remaining days or login count. A single instance keeps the last
 * activity and the GlobalState in fields that every helper reads, so executeAction must run first.
 * The login-disable flag lets a cancelled login end each path without showing anything.
 */
package com.zentemex.acnmobile.common.applicationcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.dao.UserSessionDAO;
import com.zentemex.acnmobile.common.entity.UserSession;
import com.zentemex.acnmobile.common.eventhandler.EventCodes;
import com.zentemex.acnmobile.common.network.CheckConnection;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.screen.LandingPageScreen;
import com.zentemex.acnmobile.screen.LandingScreenGridView;
import com.zentemex.acnmobile.screen.LoadScreen;
import com.zentemex.acnmobile.screen.Login;
import com.zentemex.acnmobile.screen.TabScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;

/**
 * This is the first layer. Each screen request a service to this layer
 */
public class MainController {

	/**
	 * Created lazily on the first getInstance call and kept in a static field after that.
	 */
	private static MainController instance;
	private LoginManager loginManager;
	/**
	 * Static and overwritten by every executeAction, so each helper uses the GlobalState of the
	 * most recent activity.
	 */
	private static GlobalState globalState;
	/**
	 * Set on every executeAction; showLoginDialogMessage casts it to Login, so login flows must
	 * start from that screen.
	 */
	private Activity currentActivity;
	private static final String IMAGE_FOLDER = "ACN2GO/Images";
	/**
	 * Has no trailing slash, unlike the copy in ConfigFileManager, but both resolve to the same
	 * folder; its size is measured after a successful download.
	 */
	private static final String PATH_TO_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+IMAGE_FOLDER;
	
	// Singleton
	public static MainController getInstance() {
		if (instance == null) {
			instance = new MainController();
		}
		return instance;
	}

	
	/**
	 * The parameter layout depends on the code: LOGIN_CONNECT expects user, password and language;
	 * SHOW_TABSCREEN and CHANGE_TAB expect an Integer tab id first; LOAD_ICONS ignores the array.
	 * Unknown codes do nothing.
	 */
	public void executeAction(int actionCode, Activity activity,
			Object[] parameters) {
		currentActivity = activity;
		globalState = (GlobalState) currentActivity.getApplication();
		
		
		switch (actionCode) {
		case EventCodes.LOGIN_CONNECT:
			// A fresh LoginManager is made for each login, and authenticateUserOnline relies on
			// this field having been set first.
			loginManager = new LoginManager();
			if (CheckConnection.isConnected(currentActivity)) {
				authenticateUserOnline(activity, parameters);
			} else {
				authenticateUserOffline(activity, parameters);
			}
			break;
		case EventCodes.SHOW_TABSCREEN:
			try {
				Integer tabId = (Integer) parameters[0];
				GlobalState globalState = (GlobalState) activity
						.getApplication();
				// Tab items are loaded only when GlobalState holds none yet, and later requests
				// reuse them.
				if (globalState.getTabItems() == null)
					ResourceController.loadTabItems(globalState, activity.getApplicationContext());
				// Ver que se hace cuando no puede cargar los items, hay que
				// pedirlo de nuevo?
				Intent intent = new Intent(activity, TabScreen.class);
				intent.putExtra("tabId", tabId);
				activity.startActivity(intent);
			} catch (IOException ex) {
				showLoginDialogMessage(currentActivity.getResources()
						.getString(R.string.error_occurred));
			}
			break;
		case EventCodes.CHANGE_TAB:
			try {
				Integer tabId = (Integer) parameters[0];
				// Uses the static globalState set at the top of this method.
				ResourceController.loadSlideItemsByTabId(globalState, tabId);
				
			} catch (IOException ex) {
				showLoginDialogMessage(currentActivity.getResources()
						.getString(R.string.error_occurred));
			}
			break;
		case EventCodes.LOAD_ICONS:
			try {
				ResourceController.loadIcons(globalState);
			} catch (IOException ex) {
				showLoginDialogMessage(currentActivity.getResources()
										.getString(R.string.error_occurred));
				}
			break;
		}
	}

	private void authenticateUserOffline(Activity activity,Object[] parameters) {
		try {
			UserSession userSession = UserSessionDAO
					.getUserSession((String) parameters[0]);
			// A missing session and a wrong password produce different dialog messages.
			if (userSession == null) {
				showLoginDialogMessage(activity.getResources().getString(
						R.string.error_occurred)
						+ " user session null (offline)");
			} else if (!UserSessionDAO.checkPassword(userSession, (String) parameters[1])) {
				showLoginDialogMessage(activity.getResources().getString(
						R.string.invalid_teamId_password));
			} else {
				
				// The allowed offline days in milliseconds; the long literal keeps the product
				// from overflowing an int, since 30 days gives 2,592,000,000.
				Long daysAfterLoginMilis = userSession.getDaysAfterLogin()
						* 86400000l;
				Integer numberOfLogins = userSession.getNumberOfLogins();

				String message = "";
				// Time elapsed since the last successful online login, whose millis
				// authenticateUserOnline stores.
				long diferenceAfterLastAuthentication = System
						.currentTimeMillis()
						- userSession.getMillisDayAuthentication();

				// The last authentication  was within the days limit and has remaining days
				if (diferenceAfterLastAuthentication <  daysAfterLoginMilis) {
					// Calculate the remaining days
					long remainingDays;
					// Rounds the time left up to whole days, so a partial day counts as one: 1.5
					// days left shows 2, and exactly 2 days shows 2.
					if((daysAfterLoginMilis - diferenceAfterLastAuthentication) % 86400000 == 0)
						remainingDays = (daysAfterLoginMilis - diferenceAfterLastAuthentication)/ 86400000;
					else remainingDays = (daysAfterLoginMilis - diferenceAfterLastAuthentication)/ 86400000 + 1; 
					
					// Create the message to show to the user
					message = activity.getResources().getString(
										R.string.remaining_days_1)
										+ " "
										+ String.valueOf(remainingDays)
										+ " "
										+ activity.getResources().getString(
												R.string.remaining_days_2);

					// Update the current user session
					saveFileInternalMemory("idUser",	((String) parameters[0]), activity);
					// Logging in offline within the day window does not spend a login; the session
					// is only saved again and kept in memory.
					UserSessionDAO.updateUser(userSession);
					globalState.setUserSession(userSession);
					// If the user cancelled in the meantime, the flag is reset for the next
					// attempt and no screen opens.
					if(globalState.isLoginDisable()) 
						globalState.setLoginDisable(false);
					else {
						globalState.setOfflineMessage(message);
						showLandingPageScreen((String) parameters[0]);
					}
				} else {
					//If the last authentication was not within the days limit (or does not have any days), but has remaining logins, use one login.
					if (numberOfLogins > 0) {
						Integer newNumberOfLogins = userSession
								.getNumberOfLogins() - 1;
						userSession.setNumberOfLogins(newNumberOfLogins);

						saveFileInternalMemory("idUser",	((String) parameters[0]), activity);
						UserSessionDAO.updateUser(userSession);
						globalState.setUserSession(userSession);
						// Dropping to zero still lets this login through but shows the
						// re-authorize text; otherwise the message shows how many logins remain.
						if (numberOfLogins - 1 == 0)
							message = activity.getResources().getString(
									R.string.re_authorize);
						else if (numberOfLogins - 1 == 1)
							message = activity.getResources().getString(
									R.string.remaining_logins_1)
									+ " "
									+ String.valueOf(numberOfLogins - 1)
									+ " "
									+ activity.getResources().getString(
											R.string.remaining_logins_2);
						else
							message = activity.getResources().getString(
									R.string.remaining_logins_1)
									+ " "
									+ String.valueOf(numberOfLogins - 1)
									+ " "
									+ activity.getResources().getString(
											R.string.remaining_logins_2);
						
						if(globalState.isLoginDisable()) 
							globalState.setLoginDisable(false);
						else {
							globalState.setOfflineMessage(message);
							showLandingPageScreen((String) parameters[0]);
						}

					} else {
						// There are not more offline days or more offline logins
						// message for the user
						showLoginDialogMessage(activity.getResources().getString(
																R.string.re_authorize));
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the offline path, including a missing parameter, ends in the error
			// dialog with the exception's message.
			showLoginDialogMessage(activity.getResources().getString(
					R.string.error_occurred)
					+ ": " + e.getMessage() + " (Offline)");
		}
	}

	private void authenticateUserOnline(Activity activity, Object[] parameters) {
		String language = (String) parameters[2];
		try {
			UserSession userSession = loginManager.authenticateUserOnline(
					(String) parameters[0], (String) parameters[1]);
			// The service returns null on failure, so the language is set only when a session
			// exists.
			if (userSession != null)
				userSession.setLanguage((String) parameters[2]);
			// A cancel during the network call discards the result, resets the flag and shows
			// nothing.
			if(globalState.isLoginDisable()) {
				globalState.setLoginDisable(false);
			} else {
				if (userSession != null && userSession.getCode() != null) {
					if (userSession.getCode().equals("0")) {
						userSession.setUser((String) parameters[0]);
						// Stores the hashed password that the offline path later compares with
						// UserSessionDAO.checkPassword.
						userSession.setPassword(UserSessionDAO.hashPassword((String) parameters[1], null));
						// This timestamp starts the offline day window that
						// authenticateUserOffline measures against.
						userSession.setMillisDayAuthentication(System
								.currentTimeMillis());
						saveFileInternalMemory("idUser",
								((String) parameters[0]), activity);
						UserSessionDAO.updateUser(userSession);
						globalState.setUserSession(userSession);
						showLoadScreen();
						// The one-second pause gives the load screen time to start before
						// getTempScreen is read and cast to LoadScreen just below.
						Thread.sleep(1000);
						ConfigFileManager configFileManager = new ConfigFileManager();
						// Blocks this thread through every download; a thrown exception lands in
						// the catch at the end and is shown with its stack trace.
						configFileManager.getConfigFile(
								userSession.getProgramId(),
								userSession.getLanguage(),
								(LoadScreen) globalState.getTempScreen());
						if(globalState.isLoginDisable()) {
							globalState.setLoginDisable(false);
						} else {
							//Get number of bytes of the ACN folder on the sdcard
							File directory = new File(PATH_TO_SDCARD);
							// If the image folder is missing after the download, the login stops
							// with an error instead of opening the landing pages.
							if(directory.exists() && directory.isDirectory()) {
								// The folder's total size in bytes is saved as text to a private
								// file.
								String sizeFolder = String.valueOf(getFolderSize(directory));
								saveFileInternalMemory("ACNFolderSize",sizeFolder,activity);
								showLandingPageScreen((String) parameters[0]);
							} else {
								showLoginDialogMessage(activity
										.getApplicationContext().
										getResources().getString(R.string.error_occurred) + " no sd card");
							}
						}
					} else if (userSession.getCode().equals("1")) {
						showLoginDialogMessage(activity
								.getApplicationContext().getResources()
								.getString(R.string.internal_exception));
					} else if (userSession.getCode().equals("2")) {
						showLoginDialogMessage(activity
								.getApplicationContext().getResources()
								.getString(R.string.invalid_teamId_password));
					} else if (userSession.getCode().equals("3")) {
						showLoginDialogMessage(activity
								.getApplicationContext().getResources()
								.getString(R.string.invalid_parameters));
					} else if (userSession.getCode().equals("4")) {
						showLoginDialogMessage("Operation Not Supported");
					} else if (userSession.getCode().equals("101000")) {
						showLoginDialogMessage(activity
								.getApplicationContext().getResources()
								.getString(R.string.invalid_teamId_password));
					} else if (userSession.getCode().equals("101001")) {
						showLoginDialogMessage(activity
								.getApplicationContext().getResources()
								.getString(R.string.session_timed_out));
					} else if (userSession.getCode().equals("101002")) {
						showLoginDialogMessage(activity
								.getApplicationContext().getResources()
								.getString(R.string.many_unsuccessful_logins));
					} else if (userSession.getCode().equals("101005")) {
						showLoginDialogMessage(userSession.getDescription());
					} else {
						showLoginDialogMessage(userSession.getDescription());
					}
				} else {
					showLoginDialogMessage(activity
							.getApplicationContext().getResources()
							.getString(R.string.error_occurred)
							+ " user session null");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The full stack trace is captured as text and appended to the dialog, along with the
			// cause's text when there is one.
			StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            String cause = "no cause";
            if(e.getCause() != null) {
            	e.getCause().printStackTrace();
            	cause = e.getCause().toString();
            }
			showLoginDialogMessage(activity.getApplicationContext()
					.getResources().getString(R.string.error_occurred)
					+ ": " + cause + " " + sw.toString());
		}
	}

	/**
	 * Sums file lengths using an explicit stack instead of recursion, pushing subdirectories to
	 * visit later, so deep nesting never grows the call stack.
	 */
	private static  long getFolderSize(File folder) {
        long foldersize = 0;

        Stack<File> directories = new Stack<File>();
        directories.clear();
        directories.push(folder);

        while (!directories.isEmpty()) {
            File currentDirectory = directories.pop();
            File[] filesInCurrentDirectory = currentDirectory.listFiles();
            for (int i = 0; i < filesInCurrentDirectory.length; i++) {
                if (filesInCurrentDirectory[i].isDirectory()) {
                    directories.push(filesInCurrentDirectory[i]);
                } else {
                    foldersize = foldersize + filesInCurrentDirectory[i].length();
                }
            }
        }
        return foldersize;
    }
	
	/**
	 * Holds the last message passed to showLoginDialogMessage.
	 */
	String message;

	/**
	 * Closes the load screen first if it is showing, so the dialog appears over the Login screen;
	 * runOnUiThread runs at once on the UI thread and posts otherwise, so callers on any thread
	 * can use this.
	 */
	private void showLoginDialogMessage(String message) {
		if (globalState.getTempScreen() instanceof LoadScreen
				&& ((LoadScreen) globalState.getTempScreen()).getWindow()
						.isActive()) {
			currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Finish the load screen
					((LoadScreen) globalState.getTempScreen()).finishScreen();
				}
			});
		}
		this.message = message;
		currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((Login) currentActivity).showDialog(message);
			}
		});
	}

	/**
	 * Posted to the UI thread and returns at once; the activity starts later.
	 */
	private void showLoadScreen() {
		currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(currentActivity, LoadScreen.class);
				currentActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Loads the landing pages into GlobalState first; if that fails, the error is shown and
	 * nothing opens.
	 */
	private void showLandingPageScreen(String user) {
		try {
			ResourceController.loadLandingPages((GlobalState) currentActivity.getApplication());
		} catch (IOException e1) {
			showLoginDialogMessage(currentActivity.getApplicationContext().getResources()
							.getString(R.string.error_occurred));
			return;
		}
		if (globalState.getTempScreen() instanceof LoadScreen
				&& ((LoadScreen) globalState.getTempScreen()).getWindow()
						.isActive()) {
			currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Finish the load screen
					((LoadScreen) globalState.getTempScreen()).finishScreen();
				}
			});
		}
		
		// Reloads the session from storage into GlobalState, then finishes the login activity
		// after starting the next screen so it leaves the back stack.
		if(!globalState.isLoginDisable()) {
			globalState.setUserSession(UserSessionDAO.getUserSession(user));
			currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Open landing pages screen: the grid on large displays, the list otherwise
					Intent intent = new Intent(currentActivity, globalState.isLargeDisplay()
							? LandingScreenGridView.class : LandingPageScreen.class);
					currentActivity.startActivity(intent);
					currentActivity.finish();
				}
			});
		}
	}
	
	/**
	 * Overwrites the named file in the app's private storage with the data's bytes in the default
	 * charset; the stream is closed even if the write fails, and errors from opening or writing go
	 * to the caller.
	 */
	public void saveFileInternalMemory(String fileName, String data, Activity activity) throws Exception {
		FileOutputStream fos;
		fos = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			fos.write(data.getBytes());
		} finally {
			fos.close();
		}
	}

}
