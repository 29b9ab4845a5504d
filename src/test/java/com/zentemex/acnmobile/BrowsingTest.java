package com.zentemex.acnmobile;

import static com.zentemex.acnmobile.AppHost.runUntil;
import static com.zentemex.acnmobile.AppHost.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TabHost;

import com.zentemex.acnmobile.screen.LandingPageScreen;
import com.zentemex.acnmobile.screen.ListViewScreen;
import com.zentemex.acnmobile.screen.TabScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
		TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
		TabHostShadows.TabActivityManager.class })
public class BrowsingTest {

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
	}

	@Test
	public void theTabScreenShowsTheFirstTabs() throws Exception {
		LandingPageScreen landing = signedIn(LandingPageScreen.class);
		ListView list = (ListView) landing.findViewById(R.id.landinglist);
		list.performItemClick(list.getChildAt(0), 0, 0);
		TabScreen tabs = runUntil(TabScreen.class);
		TabHost tabHost = tabs.getTabHost();
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		assertEquals(1, tabHost.getCurrentTab());
		assertTrue(tabs.getLocalActivityManager().getActivity(tabHost.getCurrentTabTag()) instanceof ListViewScreen);
	}
}
