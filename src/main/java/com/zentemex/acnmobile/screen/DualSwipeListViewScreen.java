/*
 * Activity that shows one tab's slide items as tappable rows split between two vertical
 * containers, and lets the user open, download or delete each item's media. recreateScreen, called
 * from onCreate, loads the tab's items into the shared GlobalState, inflates one row per item and
 * keeps each row's ImageView in listViews. onResume then loads the images and assigns them to
 * those views by index. GlobalState is the shared hub: it holds the item lists per tab, the
 * download queue, and the progress bars and progress counts keyed by item ctr. onPause and
 * onDestroy hand the tab's items back to ResourceController for recycling, except when the
 * activity is rebuilt for a configuration change or its own tab is still selected.
 */
package com.zentemex.acnmobile.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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

/**
 * Implements Refreshable by reporting its tab id through getId and its visibility through
 * isTopScreen.
 */
public class DualSwipeListViewScreen extends Activity implements Refreshable {
    private GlobalState globalState;
    /**
     * Read from the launching intent in recreateScreen before anything can fail, so it is set for
     * every later lifecycle call; it keys both the slide item map and the tab map.
     */
    private Integer tabId;
    private String headerTitle;
    private ListView listView;
    private ListAdapter listAdapter;
    private LayoutInflater layoutinflater;
    private List<SlideItem> slideItems;
    /**
     * True between onResume and onPause; isTopScreen returns it.
     */
    private boolean activeScreen;
    /**
     * Set by onRetainNonConfigurationInstance so that the next onDestroy skips recycling and
     * clears the flag.
     */
    private boolean destroyRotationState = false;
    /**
     * Holds each row's ImageView, not the row itself, at the same index as its item in slideItems.
     * It stays null when loading fails or the tab has no items, and onResume checks for that.
     */
    private List<View> listViews;

    /**
     * On create
     *
     * @param savedInstanceState
     *            save instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the global state
        globalState = (GlobalState) getApplication();

        // Applied before recreateScreen inflates the layout.
        LanguageUtilities.setLanguageByTag(getApplicationContext(),
                globalState);
        recreateScreen();
    }

    /**
     * This method shows a message, whether the notice wants to download
     *
     * @param slideItem
     *            slide item
     */
    public void showDownloadConfirmationMessage(final SlideItem slideItem,
                                                final ProgressBar progressBarAssociated) {
        // create builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // if content is a video, then show new video
        int messageString;
        // Matched case-insensitively; any type other than video or pdf, including a null-safe but
        // unknown value, gets the presentation wording.
        if (slideItem.getMediaType().equalsIgnoreCase("video")) {
            messageString = R.string.new_video;
        } else if (slideItem.getMediaType().equalsIgnoreCase("pdf")) {
            messageString = R.string.new_PDF;
        } else {
            messageString = R.string.new_presentation;
        }
        // Not cancelable, so the dialog can only be closed with one of its two buttons.
        builder.setMessage(messageString)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                // download content
                                downloadContent(slideItem, progressBarAssociated);
                                dialog.cancel();
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.cancel();
                    }
                });
        // create the alert dialog
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOwnerActivity(this);
        // show the alert dialog
        alertDialog.show();
    }

    /**
     * Method for download content
     *
     * @param slideItem slide item
     */
    protected void downloadContent(SlideItem slideItem, ProgressBar progressBarAssociated) {
        // Same application object as the field, looked up again locally.
        GlobalState globalState = (GlobalState) getApplication();
        // Registers the tapped row's progress bar under the item's ctr; recreateScreen replaces
        // this entry with the new row's bar if the screen is rebuilt while the download runs.
        globalState.getProgressBarBySlideItemId().put(slideItem.getCtr(), progressBarAssociated);
        FileDownloader fileDownloader = new FileDownloader(this, slideItem);
        // Nothing starts here directly; the downloader is handed to the queue held in GlobalState.
        globalState.addFileDownloaderToQueue(fileDownloader);
    }


    /**
     * Reached from a long press on an item whose media file exists; only Yes calls deleteFile.
     */
    public void showDeleteMessage(final SlideItem slideItem) {
        // create builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete_file))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                deleteFile(slideItem);
                                dialog.cancel();
                            }
                        }).setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.cancel();
                    }
                });
        // create the alert dialog
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOwnerActivity(this);
        // show the alert dialog
        alertDialog.show();
    }

    /**
     * Does nothing, and shows nothing, unless external storage is both available and writable.
     */
    private void deleteFile(SlideItem slideItem) {
        if (globalState.isExternalStorageAvailable()
                && globalState.isExternalStorageWritable()) {
            // The record is marked not up to date before any file is removed, so a later tap takes
            // the download path even if some deletes fail.
            slideItem.setMediaUpToDate(Integer.valueOf(0));
            SlideItemDAO.updateSlideItem(slideItem);
            SlideItemDAO.updateSlideItem(slideItem);

            // delete media
            String path = slideItem.getSDCardMediaPath();
            File fileSDcard = new File(path);
            if (fileSDcard.exists()) {
                // The return value of File.delete is not checked; a file that cannot be removed
                // stays on the card.
                fileSDcard.delete();
            }

            // delete Content in folder
            String pathFolder = slideItem.getSDCardFolderPath();
            File folder = new File(pathFolder);
            if (folder.exists()) {
                // Removes each direct entry of the item's folder, then the folder, which
                // File.delete removes only once it is empty.
                String[] fileList = folder.list();
                for (int i = 0; i < fileList.length; i++) {
                    File fileToDelete = new File(pathFolder + "/" + fileList[i]);
                    if (fileToDelete.exists()) {
                        fileToDelete.delete();
                    }
                }
                folder.delete();
            }

        }
    }

    /**
     * On configuration changed
     *
     * @param newConfig
     *            config
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Execution method for exceptions
     *
     * @param message
     *            message
     */
    public void doExceptionMethod(final String message) {
        // Lets code running off the main thread report an error: the dialog is built and shown on
        // the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                showDialog(message);
            }
        });
    }

    /**
     * Show a dialog exception message
     *
     * @param message
     *            message
     */
    public void showDialog(final String message) {
        // create builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A single OK button that just closes the dialog.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                dialog.cancel();
                            }
                        });
        // create the alert dialog
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOwnerActivity(this);
        // show the alert dialog
        alertDialog.show();
    }

    /**
     * Recreate the page
     */
    public void recreateScreen() {
        // Defaults to tab 1 when the intent carries no tabId extra.
        tabId = getIntent().getIntExtra("tabId", 1);
        headerTitle = getIntent().getStringExtra("headerTitle");

        try {
            // If loading fails the screen returns before setContentView, so listViews stays null
            // and onResume skips its refresh.
            ResourceController.loadSlideItemsByTabId(globalState, tabId);
        } catch (IOException ioe) {
            // Shown over an activity that has no content view yet.
            showDialog(getApplicationContext().getResources().getString(R.string.error_occurred));
            return;
        }
        // set the content
        setContentView(R.layout.dualswipeliststylelayout);
        TextView textView = (TextView) findViewById(R.id.textViewTop);
        textView.setText(headerTitle);
        layoutinflater = LayoutInflater.from(this);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayoutMenu1);

        // The list stored for this tab after loading; row order below follows it.
        slideItems = globalState.getSlideItems().get(tabId);

        // With no items no rows are built and listViews keeps its value, null on first creation.
        if (slideItems.size() > 0) {
            listViews = new ArrayList<View>();
            // Both containers use the same row layout; only the target container differs.
            int viewRes = R.layout.storeiesrowexample;
            for (int i = 0; i < slideItems.size(); i++) {
                SlideItem slideItem = slideItems.get(i);
                View view;
                TextView text;
                ImageView imageView;
                ProgressBar progressBar;
                // Items whose iPhone display order is 7, 8, 9 or 10 go to the second container,
                // all others to the first. For example an item with order 8 lands in
                // linearLayoutMenu1 and one with order 3 in linearLayoutMenu, each container
                // keeping the list order.
                if (slideItems.get(i).getDispOrdiPhone().intValue() == 7
                        || slideItems.get(i).getDispOrdiPhone().intValue() == 8
                        || slideItems.get(i).getDispOrdiPhone().intValue() == 9
                        || slideItems.get(i).getDispOrdiPhone().intValue() == 10) {
                    view = layoutinflater.inflate(viewRes, null);
                    view.setFocusable(true);
                    // Each row gets its own listeners bound to its item.
                    view.setOnClickListener(new FocusSelectListener(slideItem));
                    view.setOnLongClickListener(new LongSelectListener(slideItem));
                    text = (TextView) view.findViewById(R.id.landingtextrow);
                    imageView = (ImageView) view
                            .findViewById(R.id.landingimage);
                    progressBar = (ProgressBar) view
                            .findViewById(R.id.progressBar1);
                    text.setText(slideItems
                            .get(i).getLargeText());
                    // Added at index i whichever container gets the row, so onResume can match
                    // images to items by position.
                    listViews.add(imageView);
                    linearLayout1.addView(view);
                } else {
                    view = layoutinflater.inflate(viewRes, null);
                    view.setFocusable(true);
                    view.setOnClickListener(new FocusSelectListener(slideItem));
                    view.setOnLongClickListener(new LongSelectListener(slideItem));
                    text = (TextView) view.findViewById(R.id.landingtextrow);
                    imageView = (ImageView) view
                            .findViewById(R.id.landingimage);
                    progressBar = (ProgressBar) view
                            .findViewById(R.id.progressBar1);
                    text.setText(slideItems
                            .get(i).getLargeText());
                    listViews.add(imageView);
                    linearLayout.addView(view);
                }
                // Restores download state after a rebuild: an item still downloading with a
                // recorded count shows its bar at that count, and the new bar replaces the
                // registered one. For example a count of 40 shows the bar at 40. An item
                // downloading with no count yet, or not downloading, has its bar hidden.
                if(((GlobalState) getApplication()).isCurrentlyDownloadingSlideItem(String.valueOf(slideItems.get(i).getCtr()))) {
                    if (globalState.getProgressCountBySlideItemId().containsKey(slideItems.get(i).getCtr())) {
                        int oldProgress = globalState.getProgressCountBySlideItemId().get(slideItems.get(i).getCtr());
                        progressBar.setProgress(oldProgress);
                        progressBar.setVisibility(View.VISIBLE);
                        globalState.getProgressBarBySlideItemId().put(slideItems.get(i).getCtr(), progressBar);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }else{
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the coming destroy as a configuration change; no object of this class's own is
        // retained.
        destroyRotationState = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * On resume
     */
    @Override
    protected void onResume() {
        // the the screen is active
        activeScreen = true;
        // Cleared again to null in onPause.
        globalState.setCurrentActivityId(tabId);
        // update the language
        LanguageUtilities.setLanguageByTag(getApplicationContext(),
                globalState);
        if (listViews == null) {
            // recreateScreen could not load the items, so there is nothing to refresh.
            super.onResume();
            return;
        }
        // get slide items
        try {
            // On failure the rows keep whatever images they had and an error dialog is shown.
            ResourceController.loadSlideImagesByTabId(globalState, tabId);
        } catch (IOException ioe) {
            showDialog(getApplicationContext().getResources().getString(R.string.error_occurred));
            super.onResume();
            return;
        }

        // Re-read after loading so the loop uses the current list for this tab.
        slideItems = globalState.getSlideItems().get(tabId);

        // update the images
        // Assumes the item list has the same size and order as when the rows were built in
        // recreateScreen.
        for (int i = 0; i < slideItems.size(); i++) {
            ((ImageView) listViews.get(i)).setImageBitmap(slideItems
                    .get(i).getImage());
        }
        // call superclass
        super.onResume();
    }

    /**
     * On destroy
     */
    @Override
    protected void onDestroy() {
        // A destroy caused by a configuration change keeps the tab's items for the new instance
        // and only resets the flag.
        if (!destroyRotationState) {
            // recycle slide items
            ResourceController.recycleSlideItemsByTabId(globalState, tabId);
        } else {
            destroyRotationState = false;
        }
        super.onDestroy();
    }

    /**
     * On pause
     */
    @Override
    protected void onPause() {
        activeScreen = false;
        // Pairs with the id set in onResume.
        globalState.setCurrentActivityId(null);
        // if not finishing and exist a parent
        if (!isFinishing() && getParent() instanceof TabScreen) {
            // Recycles only when this screen is hosted by a TabScreen and another tab is now
            // current; the tab map value plus one gives this screen's tab index. For example a map
            // value of 2 matches current tab 3, so nothing is recycled, while current tab 0
            // triggers recycling. When finishing, recycling is left to onDestroy.
            TabScreen tabScreen = (TabScreen) getParent();
            // if it is not the same tab
            if (tabScreen.getTabHost().getCurrentTab() != globalState
                    .getTabMap().get(tabId) + 1) {
                // recycle slide items
                ResourceController.recycleSlideItemsByTabId(globalState, tabId);
            }
        }
        // call superclass
        super.onPause();
    }

    /**
     * If is the top screen
     */
    @Override
    public boolean isTopScreen() {
        // True only while resumed.
        return activeScreen;
    }

    /**
     * Get the id
     *
     * @return id
     */
    @Override
    public int getId() {
        // Unboxes tabId, which recreateScreen sets during onCreate.
        return tabId.intValue();
    }

    /**
     * Listener for select
     *
     */
    class FocusSelectListener implements View.OnClickListener {
        /**
         * The list element captured when the row was built; changes made through it, such as the
         * up-to-date flag, affect that same object.
         */
        private SlideItem slideItem;

        /**
         * Constructor
         *
         * @param slideItem slide item
         */
        public FocusSelectListener(SlideItem slideItem) {
            this.slideItem = slideItem;
        }

        /**
         * On nothing selected method
         *
         * @param adapterview adapterview
         */
        public void onNothingSelected(AdapterView<?> adapterview) {
        }

        /**
         * On click method
         *
         */
        public void onClick(View view) {
            //Check that we are not downloading this item
            if (!((GlobalState) getApplication()).isCurrentlyDownloadingSlideItem(String
                    .valueOf(slideItem.getCtr()))) {
                //  products, or media already on the sd card and up to date, are shown directly
                if (slideItem.getMediaType().equalsIgnoreCase("Product") || (
                        ReadFileSDCard.existFile(slideItem
                                .getSDCardMediaPath()) && (SlideItemDAO
                                .getSlideItemByID(slideItem.getCtr())
                                .getMediaUpToDate().intValue() == 1))) {
                    // Opens directly when the type is Product, or when the media file exists and
                    // the stored record, re-read by ctr rather than the captured copy, has up to
                    // date equal to 1. A file on the card with a stored value of 0 goes to the
                    // else branch.
                    try {
                        SlideItemViewer.showSlideItem(slideItem,
                                (GlobalState) getApplication(),
                                DualSwipeListViewScreen.this);
                    } catch (IOException ioe) {
                        // Errors while showing the item only produce a generic dialog.
                        showDialog(getResources().getString(R.string.error_occurred));
                    }
                } else {
                    //  if the product does not have the content in the sd card
                    slideItem.setMediaUpToDate(Integer.valueOf(0));
                    // Persisted as not up to date before the URL is checked, so even an item
                    // without media is marked.
                    SlideItemDAO.updateSlideItem(slideItem);
                    // A null or empty URL counts as having no media.
                    if (slideItem.getMediaURL() == null
                            || slideItem.getMediaURL()
                            .equalsIgnoreCase("")) {
                        //No media
                        showDialog(getResources().getString(
                                R.string.no_media));
                    //Has media
                    } else {
                        //Check Connection
                        if (CheckConnection
                                .isConnected(DualSwipeListViewScreen.this)) {
                            // Passes the progress bar found inside the tapped row, which
                            // downloadContent registers for the item.
                            showDownloadConfirmationMessage(slideItem, (ProgressBar) view.findViewById(R.id.progressBar1));
                        } else {
                            //Check if it is video
                            if (slideItem.getMediaType()
                                    .equalsIgnoreCase("video")) {
                                // Offline: each media type gets its own message and nothing is
                                // queued.
                                showDialog(getResources().getString(
                                        R.string.offline_video));
                                //Check if it is PDF
                            } else if (slideItem.getMediaType()
                                    .equalsIgnoreCase("pdf")) {
                                showDialog(getResources().getString(
                                        R.string.offline_PDF));
                            } else {
                                //Else it is presentation
                                showDialog(getResources().getString(
                                        R.string.offline_presentation));
                            }
                        }
                    }
                }
            } else {
                //We are downloading the product
                if (slideItem.getMediaType().equalsIgnoreCase("video")) {
                    // A tap during an item's download only reports, by type, that it is still
                    // downloading.
                    showDialog(getResources().getString(
                            R.string.downloading_video));
                } else if (slideItem.getMediaType()
                        .equalsIgnoreCase("pdf")) {
                    showDialog(getResources().getString(
                            R.string.downloading_PDF));
                } else {
                    showDialog(getResources().getString(
                            R.string.downloading_presentation));
                }
            }
        }
    }

    /**
     * Listener for long click
     *
     */
    class LongSelectListener implements View.OnLongClickListener {
        private SlideItem slideItem;

        /**
         * Constructor
         *
         * @param slideItem slide item
         */
        public LongSelectListener(SlideItem slideItem) {
            this.slideItem = slideItem;
        }

        /**
         * On long click method
         *
         */
        public boolean onLongClick(View view) {
            // check that we are not downloading and we have content
            if (!((GlobalState) getApplication()).isCurrentlyDownloadingSlideItem(String
                    .valueOf(slideItem.getCtr()))) {
                // Products never offer deletion; other items do only when their media file exists
                // on the card.
                if (!slideItem.getMediaType().equalsIgnoreCase("Product") && ReadFileSDCard.existFile(slideItem
                        .getSDCardMediaPath())) {
                    showDeleteMessage(slideItem);
                    // Consumes the long press once the delete dialog is shown.
                    return true;
                }
            }
            // Leaves the long press unconsumed, so the view's click handling can still run on
            // release.
            return false;
        }
    }

}
