/*
 * Maps a slide item's media type to the screen that shows it, passes that screen the item's path
 * or title as intent extras, and starts it from the calling activity with a zoom transition.
 */
package com.zentemex.acnmobile.slideitem;

import android.app.Activity;
import android.content.Intent;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.applicationcontroller.ResourceController;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.videos.VideoPlayerScreen;
import com.zentemex.acnmobile.presentations.PresentationGridScreen;
import com.zentemex.acnmobile.screen.PdfListScreen;
import com.zentemex.acnmobile.screen.ProductScreen;

import java.io.IOException;

public class SlideItemViewer {

	// Method showSlideItem
	// Launches different types of slide items such as video, presentation, product and PDF
	
	public static void showSlideItem(SlideItem slideItem, GlobalState globalState, Activity callingActivity) throws IOException {
		// Only four media types get a screen, matched ignoring case; any other opens nothing.
		Intent intent = null;
		if (slideItem.getMediaType().equalsIgnoreCase("Video")) {
			intent =  new Intent(callingActivity, VideoPlayerScreen.class);
			// Video gets the media file path, while Presentation and PDF get the folder path under
			// the same "path" key.
			intent.putExtra("path", slideItem.getSDCardMediaPath());
		} else if (slideItem.getMediaType().equalsIgnoreCase("Presentation")) {
			intent =  new Intent(callingActivity, PresentationGridScreen.class);
			intent.putExtra("path", slideItem.getSDCardFolderPath());
		} else if (slideItem.getMediaType().equalsIgnoreCase("Product")) {
			// Product data is loaded into globalState, keyed by getCtr, before the screen is
			// created; no extras go on this intent.
			ResourceController.loadProductBySlideItemId(globalState, callingActivity.getApplicationContext(), slideItem.getCtr());
			intent =  new Intent(callingActivity, ProductScreen.class);
		} else if (slideItem.getMediaType().equalsIgnoreCase("PDF")) {
			intent =  new Intent(callingActivity, PdfListScreen.class);
			intent.putExtra("path", slideItem.getSDCardFolderPath());
			// PDF is the only type that also sends a header title, taken from the item's large
			// text.
			intent.putExtra("headerTitle", slideItem.getLargeText());
		}
		if (intent != null) {
			callingActivity.startActivity(intent);
			// Called right after startActivity so the zoom animations apply to this launch.
			callingActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
}
