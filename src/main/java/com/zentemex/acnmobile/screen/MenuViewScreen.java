/*
 * Shows one tab's slide items as a vertical list of rows and lets the user open, download or
 * delete each item's media. recreateScreen loads the items for the intent's tabId through
 * ResourceController into the shared GlobalState and builds one row per item. onResume then fills
 * each row's image by matching index. A click opens media that is on the SD card and marked up to
 * date, and otherwise offers a download that is queued in GlobalState; a long press offers to
 * delete downloaded media. ResourceController.recycleSlideItemsByTabId is called in onPause when
 * another tab is showing, and in onDestroy unless a configuration change was retained.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentemex.acnmobile.R;
import com.zentemex.acnmobile.common.applicationcontroller.ResourceController;
import com.zentemex.acnmobile.common.dao.SlideItemDAO;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.network.CheckConnection;
import com.zentemex.acnmobile.common.sdcard.ReadFileSDCard;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.FileDownloader;
import com.zentemex.acnmobile.common.util.LanguageUtilities;
import com.zentemex.acnmobile.slideitem.SlideItemViewer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MenuViewScreen extends Activity implements Refreshable {

    /**
     * Holds one ImageView per row, in the same order as the tab's slide items, so onResume can set
     * image i from item i. It stays null when recreateScreen fails to load the items, and onResume
     * checks for that.
     */
    private List<View> listViews;

    private GlobalState globalState;

    private Integer tabId;

    /**
     * True between onResume and onPause; isTopScreen reports it.
     */
    private boolean activeScreen;

    private LayoutInflater layoutInflater;

    /**
     * Set when the activity hands over a non-configuration instance, so the next onDestroy skips
     * recycling this tab's slide items; onDestroy then clears it again.
     */
    private boolean destroyRotationState = false;
    
    private String headerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalState = (GlobalState) getApplication();
		LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
        recreateScreen();
     
    }
    
    /**
     * Picks the row layout from the item count: 1 gives menurow1, 2 gives menurow2, and any other
     * count, such as 0 or 5, gives menurow.
     */
    private int getItemId(int listSize) {
    	int id;
    	switch (listSize) {
			case 1:
				id = R.layout.menurow1;
				break;
			case 2:
				id = R.layout.menurow2;
				break;
			default :
				id = R.layout.menurow;
    	}
    	return id;
    }
    
    /**
     * Requests a 32-bit RGBA window surface once the window exists.
     */
    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

    /**
     * Asks before downloading, choosing the wording from the media type, compared
     * case-insensitively: "video", "pdf", and anything else treated as a presentation. The back
     * key cannot dismiss the dialog, and only OK starts downloadContent with the row's progress
     * bar.
     */
    public void showDownloadConfirmationMessage(final SlideItem slideItem,final ProgressBar progressBarAssociated){
        int messageString;
        if(slideItem.getMediaType().equalsIgnoreCase("video")) {
            messageString = R.string.new_video;
        } else if(slideItem.getMediaType().equalsIgnoreCase("pdf")) {
            messageString = R.string.new_PDF;
       	} else {
            messageString = R.string.new_presentation;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageString)
               .setCancelable(false)
               .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       downloadContent(slideItem,progressBarAssociated);
                       dialog.cancel();
                   }
               })
               .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.setOwnerActivity(this);
        alert.show();
    }

    /**
     * Stores the row's progress bar in GlobalState under the item's ctr before the FileDownloader
     * is queued, so that entry exists by the time the download is handed over; recreateScreen
     * replaces it when the rows are rebuilt.
     */
    protected void downloadContent(SlideItem slideItem, ProgressBar progressBarAssociated) {
        GlobalState globalState = ((GlobalState)getApplication());
        globalState.getProgressBarBySlideItemId().put(slideItem.getCtr(), progressBarAssociated);
        FileDownloader fileDownloader = new FileDownloader(this, slideItem);
        globalState.addFileDownloaderToQueue(fileDownloader);
    }

    public void recreateScreen() {
        // Without a tabId extra, the screen shows tab 1.
        tabId = getIntent().getIntExtra("tabId",1);
        headerTitle = getIntent().getStringExtra("headerTitle");
        // On a load failure the method returns before setContentView, which leaves listViews null
        // so that onResume skips image loading.
        try {
            ResourceController.loadSlideItemsByTabId(globalState, tabId);
        } catch (IOException e) {
            showDialog(getApplicationContext().getResources().
                    getString(R.string.error_occurred));
            return;
        }
        // Reads the list that the load just stored under this tabId in GlobalState.
        List<SlideItem> slideItems = globalState.getSlideItems().get(tabId);
        setContentView(R.layout.menulayout);

        // decorate the text with header
        TextView topLable = (TextView) findViewById(R.id.textViewTop);
        topLable.setText(headerTitle);

        layoutInflater = LayoutInflater.from(this);
        // The layout is chosen once for the whole list, so every row uses the same one.
        int id = getItemId(slideItems.size());
        listViews = new ArrayList<View>();
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
        for (int i = 0; i < slideItems.size(); i++) {
            SlideItem slideItem = slideItems.get(i);
        	View view = layoutInflater.inflate(id, null);
        	Drawable drawable = getResources().getDrawable(R.drawable.menubackground);
        	
        	view.setBackgroundDrawable(drawable);
            view.setFocusable(true);
            // Each row's listeners hold that row's SlideItem, so clicks act on the item the row
            // was built from.
            view.setOnClickListener(new FocusSelectListener(slideItem));
            view.setOnLongClickListener(new LongSelectListener(slideItem));
            TextView largeText = (TextView) view.findViewById(R.id.textViewLarge);
            largeText.setText(slideItem.getLargeText());
            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewMenu);
            TextView smallText = (TextView) view.findViewById(R.id.textViewSmall);
            // A null or empty small text hides the view with GONE, so it takes no space in the
            // row.
            if(slideItem.getSmallText() == null || "".equals(slideItem.getSmallText())){
                smallText.setVisibility(View.GONE);
            } else {
                smallText.setText(slideItem.getSmallText());
            }
            // Both conditions must hold: the item is still downloading and a progress count is
            // stored for it. The new row's bar is then set to that count, made visible, and put
            // into GlobalState's bar map in place of the entry left from an earlier row.
            if(globalState.isCurrentlyDownloadingSlideItem(String.valueOf(slideItem.getCtr())) &&
                    globalState.getProgressCountBySlideItemId().containsKey(slideItem.getCtr())) {
                int oldProgress = globalState.getProgressCountBySlideItemId().get(slideItem.getCtr());
                ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBarMenu);
                progressBar.setProgress(oldProgress);
                progressBar.setVisibility(View.VISIBLE);
                globalState.getProgressBarBySlideItemId().put(slideItem.getCtr(), progressBar);
            }
            // Only the image view is kept here; the bitmaps are set later in onResume.
            listViews.add(imageView);
            linearLayout.addView(view);
        }
    }

    /**
     * Posts showDialog to the UI thread, so this method can be called from a thread other than the
     * main one.
     */
    public void doExceptionMethod(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                showDialog(message);
            }
        });
    }


    /**
     * Shows a message with a single OK button; the back key cannot dismiss it.
     */
    public void showDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
               .setCancelable(false)
               .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setOwnerActivity(this);
        alert.show();
    }


    /**
     * Yes deletes the item's media through deleteFile; No only closes the dialog.
     */
    public void showDeleteMessage(final SlideItem slideItem){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getResources().getString(R.string.delete_file))
    	       .setCancelable(false)
    	       .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   	deleteFile(slideItem);
   		                dialog.cancel();
    	           }
	           })
    	       .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
	    		   public void onClick(DialogInterface dialog, int id) {
	    			    dialog.cancel();
	    		   }
               });
	
	    AlertDialog alert = builder.create();
	    alert.setOwnerActivity(this);
	    alert.show();
    }

    private void deleteFile(SlideItem slideItem){
        // Does nothing unless external storage is both available and writable.
        if(globalState.isExternalStorageAvailable()) {
	     if(globalState.isExternalStorageWritable()) {
	     	 // The item is marked not up to date and saved before any file is removed, so the next
	     	 // click takes the download path instead of trying to open the file.
	     	 slideItem.setMediaUpToDate(new Integer(0));
	         SlideItemDAO.updateSlideItem(slideItem);
	         String path = slideItem.getSDCardMediaPath();
	         File fileSDcard = new File(path);
	         if(fileSDcard.exists()) {
	             fileSDcard.delete();
	         }
	         // The folder's direct children are deleted one by one first, because File.delete
	         // removes a directory only when it is empty.
	         String pathFolder = slideItem.getSDCardFolderPath();
	         File folder = new File(pathFolder);
	         if(folder.exists()) {
		        String[] children = folder.list();
		        for (int i = 0; i < children.length; i++) {
		        	File child = new File(pathFolder + "/" +children[i]);
		        	if(child.exists()) {
		        	   child.delete();
		        	}
		        }
		        folder.delete();
		     }
	     }
       }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag makes the onDestroy that follows this configuration change skip recycling.
        destroyRotationState = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onResume() {
        // Registers this tab as the current activity in GlobalState; onPause sets it back to null.
        activeScreen = true;
        globalState.setCurrentActivityId(tabId);
		LanguageUtilities.setLanguageByTag(getApplicationContext(), globalState);
        if (listViews == null) {
            // recreateScreen could not load the items, so there is nothing to refresh.
            super.onResume();
            return;
        }
        try{
            // Images are reloaded on every resume, since onPause or onDestroy may have recycled
            // them.
            ResourceController.loadSlideImagesByTabId(globalState, tabId);
        } catch (IOException e){
            showDialog(getApplicationContext().getResources().
                    getString(R.string.error_occurred));
            super.onResume();
            return;
        }
        // Item i's bitmap goes to row i's image view, which relies on this list keeping the order
        // and length it had when the rows were built.
        List<SlideItem> slideItems = globalState.getSlideItems().get(tabId);
        for (int i = 0; i < slideItems.size(); i++) {
            ((ImageView)listViews.get(i)).setImageBitmap(slideItems.get(i).getImage());
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A destroy that follows a retained configuration change only resets the flag; any other
        // destroy recycles this tab's slide items.
        if(!destroyRotationState) {
            ResourceController.recycleSlideItemsByTabId(globalState, tabId);
        } else {
            destroyRotationState = false;
        }
        super.onDestroy();
    }
    /**
     * Opens the row's item, offers to download it, or explains why it cannot be opened, depending
     * on the download state, the SD card file and the stored up-to-date flag.
     */
    class FocusSelectListener implements View.OnClickListener {
        private SlideItem slideItem;

        public FocusSelectListener(SlideItem slideItem) {
            this.slideItem = slideItem;
        }
        public void onNothingSelected(AdapterView<?> parent) {
           
        }
        @Override
        public void onClick(View v) {
        	if(!((GlobalState)getApplication()).isCurrentlyDownloadingSlideItem(String.valueOf(slideItem.getCtr()))) {
        		// The up-to-date flag is read from the stored record for this ctr, not from this
        		// SlideItem object. It must equal 1, and the media file must also exist.
        		if(ReadFileSDCard.existFile(slideItem.getSDCardMediaPath()) && SlideItemDAO.getSlideItemByID(slideItem.getCtr()).getMediaUpToDate()==1) {
        			try {
        				SlideItemViewer.showSlideItem(slideItem, (GlobalState)getApplication(), MenuViewScreen.this);
				    } catch (IOException ioe) {
				    	showDialog(getResources().getString(R.string.error_occurred));
					}
                } else {
                	// An item that cannot be opened is marked not up to date and saved before any
                	// download is offered.
                	slideItem.setMediaUpToDate(new Integer(0));
                	SlideItemDAO.updateSlideItem(slideItem);
             	    // A null or empty media URL means there is nothing to download, so only the
             	    // no-media message is shown.
             	    if(slideItem.getMediaURL() != null && !slideItem.getMediaURL().equalsIgnoreCase("")) {
             	    	if(CheckConnection.isConnected(MenuViewScreen.this)){
	                		// The progress bar passed on is the one inside the clicked row.
	                		showDownloadConfirmationMessage(slideItem,
	                				(ProgressBar) v.findViewById(R.id.progressBarMenu));
	            		}
	                	else {
	                		if(slideItem.getMediaType().equalsIgnoreCase("video")) {
	                	    	showDialog(getResources().getString(R.string.offline_video));
	                	    } else if(slideItem.getMediaType().equalsIgnoreCase("pdf")) {
	                	    	showDialog(getResources().getString(R.string.offline_PDF));
	                	   	} else {
	                	        showDialog(getResources().getString(R.string.offline_presentation));
	                	    }
	                	}
             	    	
             	    } else {
             	    	showDialog(getResources().getString(R.string.no_media));
             	    }
                }
            } else {
            	// While the item is downloading, a click only reports that, with wording chosen by
            	// media type.
            	if(slideItem.getMediaType().equalsIgnoreCase("video")) {
            	    showDialog(getResources().getString(R.string.downloading_video));
            	} else if(slideItem.getMediaType().equalsIgnoreCase("pdf")) {
            	    showDialog(getResources().getString(R.string.downloading_PDF));
            	} else {
            	   showDialog(getResources().getString(R.string.downloading_presentation));
            	}
            }
        }
    }
    /**
     * Offers deletion only for an item that is not downloading and whose media file exists on the
     * SD card.
     */
    class LongSelectListener implements View.OnLongClickListener {
        private SlideItem slideItem;

        public LongSelectListener(SlideItem slideItem) {
            this.slideItem = slideItem;
        }
		@Override
		public boolean onLongClick(View v) {
			boolean eventHandled = false;
			// Returning false leaves the long press unconsumed, so Android may then handle the
			// press as an ordinary click.
			if((((GlobalState)getApplication()).isCurrentlyDownloadingSlideItem(String.valueOf(slideItem.getCtr()))) || (!ReadFileSDCard.existFile(slideItem.getSDCardMediaPath()))) {
				eventHandled = false;
			} else {
			    showDeleteMessage(slideItem);
			    eventHandled = true;
			}
			return eventHandled;
		}
    }
    @Override
    protected void onPause() {
        // Marks the screen inactive and clears the current activity id set in onResume.
        activeScreen = false;
        globalState.setCurrentActivityId(null);
        // If not finishing and another tab is now shown,
        // release the slide item bitmaps of this tab
        if( !isFinishing() && getParent() instanceof TabScreen &&
                ((TabScreen)getParent()).getTabHost().getCurrentTab() !=
                        globalState.getTabMap().get(tabId)+1){
            ResourceController.recycleSlideItemsByTabId(globalState, tabId);
        }

        super.onPause();

    }

    public boolean isTopScreen() {
        return activeScreen;
    }

    /**
     * Returns the tab id read in recreateScreen, unboxed from the Integer field.
     */
    public int getId() {
        return tabId;
    }
}
