package com.zentemex.acnmobile;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host part for TabActivity. Robolectric's own shadows of TabHost, TabSpec, TabActivity and
 * ActivityGroup keep tabs in a list and give no TabWidget; these shadows implement nothing, so the
 * real classes run. The real LocalActivityManager can't start activities here: its shadow builds
 * each tab's activity with Robolectric, as the child of the TabActivity, and hands its window to
 * the TabHost.
 */
public final class TabHostShadows {

	private TabHostShadows() {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {

		@RealObject
		private LocalActivityManager realManager;

		/**
		 * One activity per tab id, built on the first start and kept for the life of this manager;
		 * nothing here removes or destroys it.
		 */
		private final Map<String, Activity> activities = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			// A later start with the same id returns the existing window and ignores the new
			// intent.
			Activity activity = activities.get(id);
			if (activity == null) {
				// The intent must name its component, and that class must be an Activity, or this
				// throws.
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				Field parent = Activity.class.getDeclaredField("mParent");
				parent.setAccessible(true);
				Field managerParent = LocalActivityManager.class.getDeclaredField("mParent");
				managerParent.setAccessible(true);
				// Set before create(), so the child's onCreate already finds its parent activity.
				parent.set(controller.get(), managerParent.get(realManager));
				activity = controller.create().start().postCreate(null).resume().get();
				activities.put(id, activity);
			}
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Null for an id that was never started.
			return activities.get(id);
		}
	}
}
