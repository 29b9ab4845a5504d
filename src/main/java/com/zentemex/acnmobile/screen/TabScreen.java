package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.entity.TabItem;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.LanguageUtilities;

/***********************************************************************************
* TabScreen.java
* This is the screen that holds the TabActivity tabs on the bottom of our application
***********************************************************************************/
public class TabScreen extends TabActivity {

	// Instantiates our TabHost allowing us to use it through the activity
	private TabHost tabHost;
	
	// Holds a reference to our GlobalState application object
	private GlobalState globalState;
		
	// Number of tabs shown before the More tab
	public static final int TABS_NUMBER = 3;
	
	/*************************************************************************
	* protected void onCreate(Bundle savedInstanceState)
	* This function overrides the parent's onCreate function and creates and initializes
	* all the tabs in a full screen window
	*************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Define our globalState variable and initialize the application to that state
		globalState = (GlobalState) getApplication();
		
		LanguageUtilities.setLanguageByTag(getApplicationContext(),globalState);
		
		// Full screen window with a progress bar, kept on and shown over the lock screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before any content is attached, so this has to stay
		// ahead of the tab setup below or the call throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		// Retrieve intent data from the calling page
		int tabId = getIntent().getIntExtra("tabId", 1);
		// Retrieve any social media data passed into intent
		int link = getIntent().getIntExtra(WebViewScreen.KEY_LINK, WebViewScreen.DEFAULT_LINK);
		
		// Initialized the tabHost object
		tabHost = getTabHost();
		// Retrieves a handle to the resources object so we can access resources such as strings,
		// images, and numbers
		Resources res = getApplicationContext().getResources();
        
        // Creates a new intent for the home screen
        Intent homeIntent = new Intent(this,EmptyScreen.class);
        
        // Home tab
        tabHost.addTab(tabHost.newTabSpec("tabHome")
							.setIndicator(res.getString(R.string.home),res.getDrawable(R.drawable.homeselector))
							.setContent(homeIntent));
        
        // This block of code intercepts onClick events on the home tab button
        // BEFORE the new tab is activated.
		tabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping Home closes this screen instead of showing the empty home content, which
				// returns to the activity underneath.
				finish();
			}
		});

		// Holds one icon per item tab, so it has exactly TABS_NUMBER entries; the loop never reads
		// past index 2 because it stops at three tabs.
		Drawable[] drawables = {res.getDrawable(R.drawable.businessselector),
								res.getDrawable(R.drawable.acnselector),
								res.getDrawable(R.drawable.storiesselector)};
         
        // Widget index 0 is Home, so item i sits at widget index i+1. For example, the first item
        // goes to widget index 1.
        for (int i=0; i < globalState.getTabItems().size(); i++){
        	final TabItem tabItem = globalState.getTabItems().get(i);
        	String tabCtr = String.valueOf(tabItem.getCtr());
        	final Integer tabItemId = tabItem.getCtr();
        	Intent tabIntent = new Intent(this,getContentClass(tabItem.getViewStyle()));
        	tabIntent.putExtra("tabId", tabItem.getCtr());
        	tabIntent.putExtra("headerTitle", tabItem.getHeaderText());
        	// The content class of the tab depends on the view style of the tab item
        	tabHost.addTab(tabHost.newTabSpec(tabCtr)
        			.setIndicator(tabItem.getTitle(),drawables[i])
        			.setContent(tabIntent));
        	
        	// Create a matching click event for the current tab item in the list
        	tabHost.getTabWidget().getChildTabViewAt(i+1).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// The map holds the list position, read when the tab is clicked rather than
    				// when it is built; +1 skips the Home tab. For example, position 2 selects
    				// widget tab 3.
    				tabHost.setCurrentTab(globalState.getTabMap().get(tabItemId)+1);
    			}
    		});
        	
        	// Generate and store the map between KEY and TAB (virtual/hidden tabs won't appear here)
        	globalState.getTabMap().put(tabItem.getCtr(), i);
        	
        	// Stop after the first three tabs
        	if(i>=TabScreen.TABS_NUMBER-1) {
        		break;
        	}
        }
        
        // This block of code intercepts onChange events on the bottom tab buttons
        // AFTER the new tab is activated.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tag) {
				// When Home gets selected by a tab change rather than a tap, its click is replayed
				// so the screen still finishes.
				if(tag.equalsIgnoreCase("tabHome")){
					tabHost.getTabWidget().getChildTabViewAt(0).performClick();
				}
			}
		});
        
        // Create a new intent for the more tab
       	Intent moreIntent = new Intent(this,MoreTabScreen.class);
       	
        // Only add more tab if more than 3 tabs
        if (globalState.getTabItems().size()>TabScreen.TABS_NUMBER){
        	Drawable moreDrawable = res.getDrawable(R.drawable.moreselector);
	        tabHost.addTab(tabHost.newTabSpec("tabMore").setIndicator(getResources().getString(R.string.more),moreDrawable).setContent(moreIntent));
        }
        
        // Show the progress bar
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);
		
        // Check for a tab stored across a rotation
        final Integer tabScreenState = (Integer)this.getLastNonConfigurationInstance();
        
        // If a state was not stored
        if (tabScreenState == null){
        	// A mapped id within the first three positions opens its own tab. Any other id,
        	// including an unmapped one, goes to the More tab.
        	if(globalState.getTabMap().get(tabId)!=null && globalState.getTabMap().get(tabId) <=TabScreen.TABS_NUMBER-1){
        		tabHost.getTabWidget().getChildTabViewAt(globalState.getTabMap().get(tabId)+1).performClick();
        	}
    		else{
    			// The id is passed as a String here, while the item tabs receive it as an int.
    			moreIntent.putExtra("tabId", String.valueOf(tabId));
    			// if comes to tabscreen from social media then only pass the link
    			if(tabId == 17 || tabId == 22 || tabId == 74 || tabId == 80)
    				moreIntent.putExtra(WebViewScreen.KEY_LINK, link);
    			// Index 4 exists only when the More tab was added above; without it Home stays
    			// shown.
    			if (tabHost.getTabWidget().getChildTabViewAt(4) != null)
    				tabHost.getTabWidget().getChildTabViewAt(4).performClick();
    		}
        }
     // If a state was stored
        else {
        	// Restores the tab index saved by onRetainNonConfigurationInstance on rotation.
        	tabHost.setCurrentTab(tabScreenState);
        }        
    }
	
	// Return classes depending on the case statement indicator data
	private Class<? extends Activity> getContentClass(Integer viewStyle){
		
		// A null style is checked first so the switch never unboxes null; it falls back to Login,
		// the same as unknown styles.
		if (viewStyle == null){
			return Login.class;
		}
		
		switch (viewStyle){
		case 1: 
			return WebViewScreen.class;
		case 10:
		case 12: return ListViewScreen.class;
		case 18:
		case 19: return MenuViewScreen.class;
		case 20: return DualSwipeListViewScreen.class;
		default: return Login.class;
		}
	}
	
	// This function is called when the rotation occurs
	@Override
	public Object onRetainNonConfigurationInstance(){
		// Stores the current tab into an object and returns it for use
		// inside our onCreate when we rotate
		final Integer tabScreenState = new Integer(tabHost.getCurrentTab());
		// Returned boxed and read back as an Integer in onCreate.
		return tabScreenState;
	}
	
	@Override	
	protected void onResume() {
		// The language is reapplied on every resume, before super.onResume, so text follows any
		// language change made elsewhere.
		LanguageUtilities.setLanguageByTag(getApplicationContext(),globalState);
	    super.onResume();
	}
}
// END TabScreen
