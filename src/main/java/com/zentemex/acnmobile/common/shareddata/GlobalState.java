package com.zentemex.acnmobile.common.shareddata;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ProgressBar;

import com.zentemex.acnmobile.common.entity.Icon;
import com.zentemex.acnmobile.common.entity.LandingPage;
import com.zentemex.acnmobile.common.entity.Product;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.entity.TabItem;
import com.zentemex.acnmobile.common.entity.UserSession;
import com.zentemex.acnmobile.common.util.FileDownloader;
import com.zentemex.acnmobile.screen.Login;
import com.zentemex.acnmobile.screen.Refreshable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Class GlobalState.
 */
public class GlobalState extends Application {

	/** It is true when the Sd Card is mounted and readable. */
	private boolean externalStorageAvailable;

	/** It is true when the Sd Card is readable and writable. */
	private boolean externalStorageWritable;

	/** It is true when there is conexion in the device. */
	private boolean networkConnection;

	/** It has the current logged UserSession of the user. */
	private UserSession userSession;

	/** It has the Landing Pages. */
	private ArrayList<LandingPage> landingPages;

	/** It has the Tab items. */
	private ArrayList<TabItem> tabItems;

	/** It is true when the login display is disabled. */
	private boolean loginDisable;

	/** It is true when the device has a large display. */
	private boolean isLargeDisplay;

	/** It is the width of the landing pages. */
	private int landingWidth;

	/** It is the width of the tab item to be show in the Tab Bar. */
	private int tabItemWidth;

	/** It is the width of the slides to be shown in the Split Slide View. */
	private int slideItemWidth;

	/** It is the width of the product items to be shown in the Split Slide View. */
	private int productItemWidth;

	/** It is the height of the product items to be shown in the Split Slide View. */
	private int productItemHeight;

	/** It has the current activity ID,Landing Page ID or Tab ID. */
	private Integer currentActivityId;

	/** It has the Refreshable Screens of the different tabs. */
	private ConcurrentHashMap<String, Refreshable> tabScreens;

	/** It has the Tab positions and ids. */
	private HashMap<Integer, Integer> tabMap;

	/** It has the temp screen hold the screen on temp state. */
	private Refreshable tempScreen;

	/** It has the Product on the product detail screen. */
	private Product productToShow;

	/** It has all the images downloaded and in use by the application. */
	private Map<String, String> downloadedImages;

	/** It has the parent icons. */
	private ArrayList<Icon> parentIcons;

	/** It has the all the child icons of all parents HashMap <ParentIconID, ChildIcons>. */
	private Map<Integer, List<Icon>> childIcons = new HashMap<Integer, List<Icon>>();

	/** It has the Slide items to be shown in Landing Pages. */
	private Map<Integer, List<SlideItem>> slideItems = new HashMap<Integer, List<SlideItem>>();

	/** It has the progress bars generated on the Slide Product ListView. */
	private ConcurrentHashMap<Integer, ProgressBar> progressBarBySlideItemId;

	/** It has the amount of products pending to download on the Slide Products ListView. */
	private ConcurrentHashMap<Integer, Integer> progressCountBySlideItemId;

	/** It has the downloadqueue manager. */
	private List<Thread> downloadsQueue;

	/** It has the names of the files being downloaded. */
	private List<String> downloadingSlideItemsList;

	/** It has the grid Landing Pages images used in large display. */
	private List<Bitmap> gridImages;

	/** It has the literal offline message. */
	private String offlineMessage;

	/** It has the Login screen. */
	private Login loginScreen;

	/**
	 * Instantiates a new global state.
	 */
	public GlobalState() {
		// Objects here must exist before any activity runs, since the application object is
		// created first and shared by all screens.
		offlineMessage = null;
		downloadedImages = new HashMap<String, String>();
		progressBarBySlideItemId = new ConcurrentHashMap<Integer, ProgressBar>();
		progressCountBySlideItemId = new ConcurrentHashMap<Integer, Integer>();
		downloadsQueue = new ArrayList<Thread>();
		downloadingSlideItemsList = new ArrayList<String>();
		tabScreens = new ConcurrentHashMap<String, Refreshable>();
		tabMap = new HashMap<Integer, Integer>();
	}

	public boolean isExternalStorageAvailable() {
		return externalStorageAvailable;
	}

	public void setExternalStorageAvailable(boolean mExternalStorageAvailable) {
		this.externalStorageAvailable = mExternalStorageAvailable;
	}

	public boolean isExternalStorageWritable() {
		return externalStorageWritable;
	}

	public void setExternalStorageWritable(boolean externalStorageWritable) {
		this.externalStorageWritable = externalStorageWritable;
	}

	public boolean isNetworkConnection() {
		return networkConnection;
	}

	public void setNetworkConnection(boolean networkConnection) {
		this.networkConnection = networkConnection;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}

	public ArrayList<LandingPage> getLandingPages() {
		return landingPages;
	}

	public void setLandingPages(ArrayList<LandingPage> landingPages) {
		this.landingPages = landingPages;
	}

	public ArrayList<TabItem> getTabItems() {
		return tabItems;
	}

	public void setTabItems(ArrayList<TabItem> tabItems) {
		this.tabItems = tabItems;
	}

	public Map<Integer, List<SlideItem>> getSlideItems() {
		return slideItems;
	}

	public void setSlideItems(Map<Integer, List<SlideItem>> slideItems) {
		this.slideItems = slideItems;
	}

	/**
	 * Assumes tabItems and every tab image are non-null; afterwards tabItems is null, so a second
	 * call throws NullPointerException.
	 */
	public void recycleTabItems() {
		Iterator<TabItem> tabItemIter = tabItems.iterator();
		while (tabItemIter.hasNext()) {
			TabItem tabItem = tabItemIter.next();
			// Recycled bitmaps cannot be drawn again, so no view may still show these images after
			// this call.
			tabItem.getImage().recycle();
		}
		tabItems = null;
	}

	public void setProgressBarBySlideItemId(
			ConcurrentHashMap<Integer, ProgressBar> progressBarBySlideItemId) {
		this.progressBarBySlideItemId = progressBarBySlideItemId;
	}

	public ConcurrentHashMap<Integer, ProgressBar> getProgressBarBySlideItemId() {
		return progressBarBySlideItemId;
	}

	public ConcurrentHashMap<Integer, Integer> getProgressCountBySlideItemId() {
		return progressCountBySlideItemId;
	}

	public void setProgressCountBySlideItemId(
			ConcurrentHashMap<Integer, Integer> progressCountBySlideItemId) {
		this.progressCountBySlideItemId = progressCountBySlideItemId;
	}

	// Adds a FileDownloader to the download queue to download
	public void addFileDownloaderToQueue(FileDownloader fileDownloader) {
		// Downloads run one at a time: each downloader is wrapped in a thread that waits until it
		// reaches the head of the queue.
		downloadsQueue.add(new Thread(fileDownloader));
		// This name list stays index-aligned with the thread queue; both are always added to and
		// removed from together.
		downloadingSlideItemsList.add(fileDownloader.getFileName());
		// Starts the thread only when the queue was empty; later entries are started by
		// nextDownload.
		if (downloadsQueue.size() == 1) {
			downloadsQueue.get(0).start();
		}
	}

	// Continue the queue
	public void nextDownload() {
		// The head must be the finished download; calling this on an empty queue throws
		// IndexOutOfBoundsException. These lists are plain ArrayLists, so calls from several
		// threads need outside coordination.
		downloadsQueue.remove(0);
		downloadingSlideItemsList.remove(0);
		if (!downloadsQueue.isEmpty()) {
			// A Thread can be started only once, so each queued thread is started exactly when it
			// becomes the head.
			downloadsQueue.get(0).start();
		}
	}

	// Removes the current download from the queue without starting the next one
	public void clearDownload() {
		// Leaves any remaining queued threads unstarted until something calls
		// addFileDownloaderToQueue with an empty queue or nextDownload again.
		downloadsQueue.remove(0);
		downloadingSlideItemsList.remove(0);
	}
	/**
	 * Matches on the file names recorded at enqueue time, including downloads still waiting, not
	 * only the running one.
	 */
	public boolean isCurrentlyDownloadingSlideItem(String slideItemId) {
		for (String downloadingSlideItem : downloadingSlideItemsList) {
			if (downloadingSlideItem.equals(slideItemId)) {
				return true;
			}
		}
		return false;
	}

	public boolean isLoginDisable() {
		return loginDisable;
	}

	public void setLoginDisable(boolean loginDisable) {
		this.loginDisable = loginDisable;
	}

	public ConcurrentHashMap<String, Refreshable> getTabScreens() {
		return tabScreens;
	}

	public void setTabScreens(
			ConcurrentHashMap<String, Refreshable> tabScreens) {
		this.tabScreens = tabScreens;
	}

	public Refreshable getTempScreen() {
		return tempScreen;
	}

	public void setTempScreen(Refreshable tempScreen) {
		this.tempScreen = tempScreen;
	}

	public Product getProductToShow() {
		return productToShow;
	}

	public void setProductToShow(Product productToShow) {
		this.productToShow = productToShow;
	}

	public Map<String, String> getDownloadedImages() {
		return downloadedImages;
	}

	public String getOfflineMessage() {
		return offlineMessage;
	}

	public void setOfflineMessage(String offlineMessage) {
		this.offlineMessage = offlineMessage;
	}

	public Login getLoginScreen() {
		return loginScreen;
	}

	public void setLoginScreen(Login loginScreen) {
		this.loginScreen = loginScreen;
	}

	public int getLandingWidth() {
		return landingWidth;
	}

	public void setLandingWidth(int landingWidth) {
		this.landingWidth = landingWidth;
	}

	public int getTabItemWidth() {
		return tabItemWidth;
	}

	public void setTabItemWidth(int tabItemWidth) {
		this.tabItemWidth = tabItemWidth;
	}

	public int getSlideItemWidth() {
		return slideItemWidth;
	}

	public void setSlideItemWidth(int slideItemWidth) {
		this.slideItemWidth = slideItemWidth;
	}

	public int getProductItemWidth() {
		return productItemWidth;
	}

	public void setProductItemWidth(int productItemWidth) {
		this.productItemWidth = productItemWidth;
	}

	public HashMap<Integer, Integer> getTabMap() {
		return tabMap;
	}

	public void setTabMap(HashMap<Integer, Integer> tabMap) {
		this.tabMap = tabMap;
	}

	public int getProductItemHeight() {
		return productItemHeight;
	}

	public void setProductItemHeight(int productItemHeight) {
		this.productItemHeight = productItemHeight;
	}

	public ArrayList<Icon> getParentIcons() {
		return parentIcons;
	}

	public void setParentIcons(ArrayList<Icon> parentIcons) {
		this.parentIcons = parentIcons;
	}

	public Map<Integer, List<Icon>> getChildIcons() {
		return childIcons;
	}

	public void setChildIcons(Map<Integer, List<Icon>> childIcons) {
		this.childIcons = childIcons;
	}

	public List<Bitmap> getGridImages() {
		return gridImages;
	}

	public void setGridImages(List<Bitmap> gridImages) {
		this.gridImages = gridImages;
	}

	public boolean isLargeDisplay() {
		return isLargeDisplay;
	}

	public void setLargeDisplay(boolean isLargeDisplay) {
		this.isLargeDisplay = isLargeDisplay;
	}

	public Integer getCurrentActivityId() {
		return currentActivityId;
	}

	public void setCurrentActivityId(Integer currentActivityId) {
		this.currentActivityId = currentActivityId;
	}
}
