/*
 * Runs the app's login screen. On creation it records the display size class and dimensions in the
 * shared GlobalState, restores the last user id and session from private internal files, and wipes
 * the local database when the image folder on external storage is missing or has changed size.
 * Pressing login starts a CustomAsyncTask that hides the keyboard, shows a cancellable progress
 * dialog and dispatches the login action through MainController on a background thread. A Wi-Fi
 * lock taken in onCreate is held until onDestroy, and a connectivity receiver is registered from
 * onStart to onStop.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.applicationcontroller.MainController;
import com.zentemex.acnmobile.common.dao.UserSessionDAO;
import com.zentemex.acnmobile.common.entity.ConfigFileEntity;
import com.zentemex.acnmobile.common.entity.UserSession;
import com.zentemex.acnmobile.common.eventhandler.EventCodes;
import com.zentemex.acnmobile.common.network.CheckConnection;
import com.zentemex.acnmobile.common.network.NetworkReceiver;
import com.zentemex.acnmobile.common.sdcard.CheckSDcard;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.LanguageUtilities;
import com.zentemex.acnmobile.common.util.NonUnderlinedClickableSpan;
import com.zentemex.acnmobile.sqlite.DBAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Stack;

public class Login extends Activity {

    /**
     * Shown when there is no connection at start and hidden otherwise; it is public, so it can be
     * reached from outside this class.
     */
    public TextView offlineLabel;

    /**
     * Task of the latest login press; the progress dialog's cancel button cancels whichever task
     * this holds.
     */
    private CustomAsyncTask asynch;

    private GlobalState globalState;

    private EditText idEditText;

    private EditText passwordEditText;

    private BroadcastReceiver broadcastReceiver;

    private WifiManager.WifiLock wifiLock;

    private WifiManager wifiManager;

    private ProgressDialog progress;

    private static final String IMAGE_FOLDER = "ACN2GO/Images";

    /**
     * Evaluated once when the class loads, from the external storage root plus IMAGE_FOLDER;
     * getFolderSize measures this folder.
     */
    private static final String PATH_TO_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + IMAGE_FOLDER;

    private static final String DATABASE_NAME = "acnmobile.db";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",
                "YOUR_CRITTERCISM_OAUTH_KEY", "YOUR_CRITTERCISM_OAUTH_SECRET");

        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        // The flag is stored as the string "true" or "false" rather than a boolean; a missing key
        // defaults to "true", so a fresh install shows the dialog once and then commits "false".
        String checkFirstTimeUser = sharedPreferences.getString("checkFirstTime", "true");

        // checks if it is the first time that the user opens the application
        if (checkFirstTimeUser.equals("true")) {
            showFirstTimeDialog();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("checkFirstTime", "false");
            editor.commit();
        }

        globalState = (GlobalState) getApplication();

        /*
         * Allocate the database instance.
         */
        DBAdapter.getInstance(this);

        // checks that the external storage is available and writable

        CheckSDcard checkSDcard = new CheckSDcard();
        // Fills the storage availability and writability flags in globalState that the next check
        // reads; with either one false, the dialog's OK button ends the process.
        checkSDcard.setSDcardValues(this);
        if (!globalState.isExternalStorageAvailable() || !globalState.isExternalStorageWritable()) {
            showNoSDcardMessage();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        boolean small = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;

        boolean normal = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL;

        boolean ldpi = (metrics.densityDpi == DisplayMetrics.DENSITY_LOW);
        boolean mdpi = (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM);
        // Small screens, and normal screens at low or medium density, count as not large; for
        // example a normal layout at 240 dpi falls through to the else branch and is marked large.
        if (small || (normal && ldpi) || (normal && mdpi)) {
            globalState.setLargeDisplay(false);
        } else {
            globalState.setLargeDisplay(true);
        }

        int dispWidth = display.getWidth();
        int dispHeight = display.getHeight();

        // Using min and max makes the values independent of orientation: an 800x480 display gives
        // width 480 and height 800 whether held upright or sideways.
        globalState.setProductItemWidth(Math.min(dispWidth, dispHeight));
        globalState.setProductItemHeight(Math.max(dispWidth, dispHeight));

        globalState.setLandingWidth((int) getApplicationContext().getResources().getDimension(
                R.dimen.landing_image_size));
        globalState.setTabItemWidth((int) getApplicationContext().getResources().getDimension(
                R.dimen.tab_size));
        globalState.setSlideItemWidth((int) getApplicationContext().getResources().getDimension(
                R.dimen.slide_max_size));

        String lastValidId;
        // The last id is kept as raw bytes in the private file "idUser"; if the file is missing or
        // the session lookup throws, the catch sets the id to null and the field starts empty.
        try {
            lastValidId = new String(readFileInternalMemory("idUser"));
            UserSession session = UserSessionDAO.getUserSession(lastValidId);
            globalState.setUserSession(session);
        } catch (Exception e) {
            lastValidId = null;
        }

        // reset the application if the image folder is missing or its size has changed
        try {
            // The stored size is a decimal string compared to the freshly computed byte total,
            // e.g. "1048576" against 1050624 after a 2048-byte image is added, which triggers a
            // reset. If the stored size cannot be read, the exception skips the whole check.
            String oldSize = new String(readFileInternalMemory("ACNFolderSize"));
            File file = new File(PATH_TO_SDCARD);
            if (file.exists() && file.isDirectory()) {
                String currentSize = String.valueOf(getFolderSize(file));

                if (!oldSize.equalsIgnoreCase(currentSize)) {

                    refreshApplication();
                }
            } else {
                refreshApplication();
            }
        } catch (Exception e1) {

        }

        LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
        progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setCancelable(false);
        // Setting loginDisable to true before cancelling the task lets other code see that this
        // login was abandoned; cancel(true) also interrupts the background thread.
        progress.setButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        globalState.setLoginDisable(true);
                        if (asynch != null) {
                            asynch.cancel(true);
                        }
                        if (progress != null) {
                            progress.cancel();
                        }

                    }
                });

        // Android requires window features to be requested before setContentView, which comes
        // further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Lets the screen appear over the lock screen, dismisses a non-secure keyguard and keeps
        // the display on while this activity is visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // A full Wi-Fi lock keeps the radio active while this screen lives; onDestroy releases it.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PRESENTATION_WIFI");
        wifiLock.acquire();

        setContentView(R.layout.login);

        Button loginButton = (Button) findViewById(R.id.loginbutton);

        TextView link = (TextView) findViewById(R.id.textViewLink);
        String linkText = getResources().getString(R.string.new_user_text);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(linkText);

        // The span covers the whole text, from 0 to its length, so a tap anywhere on it opens the
        // sign-up URL in a browser.
        stringBuilder.setSpan(new NonUnderlinedClickableSpan() {

            @Override
            public void onClick(View widget) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_login_link)));
                startActivity(browserIntent);

            }

        }, 0, linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView support = (TextView) findViewById(R.id.TextViewSupport);
        support.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_support_link)));
                startActivity(browserIntent);
            }
        });

        link.setText(stringBuilder);
        // Without LinkMovementMethod the TextView does not pass taps to the clickable span.
        link.setMovementMethod(LinkMovementMethod.getInstance());
        link.setLinkTextColor(getResources().getColor(R.color.ACNDarkBlue));

        idEditText = (EditText) findViewById(R.id.idEditText);
        passwordEditText = (EditText) findViewById(R.id.password);

        offlineLabel = (TextView) findViewById(R.id.offlineLabel);
        if (!CheckConnection.isConnected(this)) {
            offlineLabel.setVisibility(View.VISIBLE);
        }
        else {
            offlineLabel.setVisibility(View.GONE);
        }
        if (lastValidId == null) {
            idEditText.setText("");
        } else {
            idEditText.setText(lastValidId);
        }


        OnClickListener loginButtonListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new task is created for every press because an AsyncTask instance can be
                // executed only once.
                asynch = new CustomAsyncTask();
                asynch.execute("");
            }
        };
        loginButton.setOnClickListener(loginButtonListener);
        // Stores this activity in globalState so it can be reached from outside this class.
        globalState.setLoginScreen(this);
    }

    /**
     * Drops the cached DBAdapter singleton, the stored folder size and the database file, then
     * finishes; finish only schedules the close, so the rest of onCreate still runs.
     */
    private void refreshApplication() {
        DBAdapter.setDbAdapterInstance(null);
        deleteFile("ACNFolderSize");
        deleteDatabase(DATABASE_NAME);
        finish();

    }

    /*
     * show a simple dialog. If the user clicks ok it disappears
     */
    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setOwnerActivity(this);
        alertDialog.show();
    }

    @Override
    protected void onStart() {
        // Register filter for broadcast receiver
        broadcastReceiver = new NetworkReceiver(this);
        // A new NetworkReceiver bound to this activity is made on every start and unregistered in
        // onStop, keeping register and unregister calls paired.
        registerReceiver(broadcastReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    /*
     * Save a file in the internal memory
     */
    public void saveFileInternalMemory(String fileName, String data) throws Exception {
        // MODE_PRIVATE replaces any earlier content; the bytes use the platform default charset,
        // the same one readFileInternalMemory's callers use when turning bytes back into a String.
        FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE);
        fos.write(data.getBytes());
        fos.close();

    }

    public void showLandingScreen() {
        Intent landingPagesIntent = new Intent(this, LandingScreenGridView.class);
        // The session is looked up by whatever id is in the field at this moment, not by the id
        // restored in onCreate.
        globalState.setUserSession(UserSessionDAO.getUserSession(String.valueOf(idEditText.getText())));
        startActivity(landingPagesIntent);
    }

    /*
     * Runs the login action in the background
     */
    class CustomAsyncTask extends AsyncTask<String, Void, ConfigFileEntity> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the keyboard is hidden for both fields
            // so it does not cover the progress dialog.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEditText.getApplicationWindowToken(), 0);
            imm.hideSoftInputFromWindow(idEditText.getApplicationWindowToken(), 0);
            progress.show();
        }

        @Override
        protected ConfigFileEntity doInBackground(String... params) {
            // Crittercism is initialised for this worker thread before anything else runs on it.
            Crittercism.initThread();
            // Clears any earlier cancellation flag so this new attempt starts enabled.
            globalState.setLoginDisable(false);
            String userName = String.valueOf(idEditText.getText());
            String password = String.valueOf(passwordEditText.getText());
            // Defaults to the app's default language string; a session restored in onCreate or set
            // by showLandingScreen overrides it with the user's stored language.
            String currLanguage = getString(R.string.default_language);

            UserSession userSession = globalState.getUserSession();
            if (userSession != null) {
                currLanguage = userSession.getLanguage();
            }

            String[] parameters = { userName, password, currLanguage };

            // The login action is dispatched with the parameters in the fixed order user name,
            // password, language.
            MainController.getInstance().executeAction(EventCodes.LOGIN_CONNECT, Login.this, parameters);
            // The result is always null, so onPostExecute never receives a ConfigFileEntity; the
            // outcome is handled inside the dispatched action.
            return null;
        }

        @Override
        protected void onPostExecute(ConfigFileEntity result) {
            // Runs on the UI thread once the action returns: it resets the flag, closes the
            // progress dialog if still visible and marks the task held in asynch as cancelled.
            globalState.setLoginDisable(false);
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            asynch.cancel(true);
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }
    }

    /**
     * Reads the whole private file in one call, sizing the buffer from available(); a missing file
     * throws, which every caller in onCreate catches.
     */
    public byte[] readFileInternalMemory(String fileName) throws Exception {

        byte[] buffer = null;

        FileInputStream fileInputStream = openFileInput(fileName);
        int size = fileInputStream.available();
        buffer = new byte[size];
        fileInputStream.read(buffer);
        fileInputStream.close();
        return buffer;
    }

    /*
     * Use a 32-bit pixel format for the window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);

    }

    /*
     * Method used for warning the user that the sd card is not installed.
     */
    public void showNoSDcardMessage() {
        // Unlike the other dialogs, the OK button here ends the whole process with System.exit(0),
        // since the app cannot run without writable external storage.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.no_sdcard))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                System.exit(0);

                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setOwnerActivity(this);
        alertDialog.show();

    }

    /*
     * Method used in order to show a message to the user the first time that the application gets executed
     */
    public void showFirstTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.first_time_title);
        builder.setMessage(getResources().getString(R.string.first_time))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setOwnerActivity(this);
        alertDialog.show();
    }

    /*
     * Computes the total size of the files in the folder and its subfolders
     */
    private static long getFolderSize(File dir) {
        // Walks the tree iteratively with a stack instead of recursion: folders are pushed, file
        // lengths are added. A folder holding a 100-byte file and a subfolder with a 50-byte file
        // gives 150.
        long result = 0;
        Stack<File> dirlist = new Stack<File>();
        dirlist.clear();
        dirlist.push(dir);
        while (!dirlist.isEmpty()) {
            File dirCurrent = dirlist.pop();
            File[] fileList = dirCurrent.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    dirlist.push(fileList[i]);
                } else {
                    result += fileList[i].length();
                }
            }
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // Reapplies the saved language each time the screen returns, so a language change made
        // elsewhere shows up here before super.onResume.
        LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Releases the lock acquired in onCreate; each acquire has exactly one release.
        wifiLock.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Only the dialog is closed when leaving the screen; the running task is not cancelled
        // here.
        if (progress != null && progress.isShowing()) {
            progress.cancel();
        }

    }

}
