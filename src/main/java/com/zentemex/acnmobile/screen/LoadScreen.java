/*
 * Shows a loading layout and registers itself in GlobalState as the temporary screen, which
 * finishScreen can later close. Pressing back disables login in GlobalState and finishes the
 * activity. Its Refreshable methods do nothing; it never reports itself as the top screen and its
 * id is 0.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.LanguageUtilities;

public class LoadScreen extends Activity implements Refreshable {

    private GlobalState globalState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalState = (GlobalState)getApplication();
        LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
        setContentView(R.layout.loadinglayout);
        globalState.setTempScreen(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            globalState.setLoginDisable(true);
            finish();
        }
        return false;
    }

    public void finishScreen() {
        finish();
    }

    @Override
    public void recreateScreen() {
    }

    public void doExceptionMethod(String message) {
    }

    @Override
    protected void onResume() {
        // The language is applied again on each resume, as it is in onCreate, so the screen
        // follows the current language setting.
        LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
        super.onResume();
    }

    public boolean isTopScreen() {
        return false;
    }

    public int getId() {
        return 0;
    }
}
