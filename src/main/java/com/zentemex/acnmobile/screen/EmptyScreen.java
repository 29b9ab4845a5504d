/*
 * Placeholder activity that applies the stored language and then shows a fixed empty layout.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.os.Bundle;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.LanguageUtilities;

public class EmptyScreen extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtilities.setLanguageByTag(getApplicationContext(), (GlobalState) getApplication());
        setContentView(R.layout.emptyscreenlayout);
    }

    @Override
    protected void onResume() {
        // Reapplied on every resume, so a language changed elsewhere shows here on return.
        LanguageUtilities.setLanguageByTag(getApplicationContext(), (GlobalState) getApplication());
        super.onResume();
    }

}
