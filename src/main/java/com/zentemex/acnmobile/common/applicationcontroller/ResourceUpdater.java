/*
 * Brings the images of landing pages, tab items, slide items and products up to date against a
 * downloaded config. For each item it compares the version with the stored row, downloads changed
 * images, saves them as PNG files in the image folder and writes the updated row. The GlobalState
 * map of downloaded images, from URL to local file, lets a repeated URL be copied from its local
 * file instead of fetched again. updateConfigFile sets the globalState field, so the other methods
 * rely on it running first. The update stops early once login is disabled.
 */
package com.zentemex.acnmobile.common.applicationcontroller;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.zentemex.acnmobile.common.dao.LandingPageDAO;
import com.zentemex.acnmobile.common.dao.ProductDAO;
import com.zentemex.acnmobile.common.dao.SlideItemDAO;
import com.zentemex.acnmobile.common.dao.TabItemDAO;
import com.zentemex.acnmobile.common.entity.ConfigFileEntity;
import com.zentemex.acnmobile.common.entity.LandingPage;
import com.zentemex.acnmobile.common.entity.Product;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.entity.TabItem;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class downloads the images of the resources (landing pages, tab items, slide items and products)
 * to the SD-card and updates the local database.
 */
public class ResourceUpdater{
	/**
	 * Set from the activity's application at the start of updateConfigFile, and used by
	 * getAndSaveImageUrl.
	 */
	private GlobalState globalState;
	/**
	 * Prefixes joined with an item's ctr to form saved file names; for example, product 12 is
	 * saved as product12 and its portrait as productportrait12.
	 */
	public static final String PORTRAIT="portrait";
	public static final String PRODUCT="product";
	public static final String ICON="icon";
	public static final String LANDINGPAGE="landingpage";
	public static final String TABITEM="tabitem";
	public static final String SLIDEITEM="slideitem";
	private static final String IMAGE_FOLDER = "ACN2GO/Images/";
	private static final String PATH_TO_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + IMAGE_FOLDER;
	
	public void updateConfigFile(ConfigFileEntity config, Activity activity) {
		
		File dir = new File(PATH_TO_SDCARD);
		// Creates the folder and any parents before files are written into it. The result is
		// ignored, since it is false when the folder already exists.
		dir.mkdirs();
		
		globalState = (GlobalState) activity.getApplication();
		
		//Update landing pages in config file
		if(config.getLandingPages() != null)
			for(int i=0; i<config.getLandingPages().size(); i++) {
				// Checked before each item. The return ends the whole update, so any later
				// categories are skipped too.
				if (globalState.isLoginDisable()) {
					return;
				}
				LandingPage landingPage = (LandingPage) config.getLandingPages().elementAt(i);
				LandingPage previousLandingPage = LandingPageDAO.getLandingPageByID(landingPage.getCtr());
				// Downloads only for a new ctr or a changed version string. Otherwise the stored
				// URL and local file go into the map, so a changed item with the same URL is
				// copied locally.
				if(previousLandingPage == null || !landingPage.getVersion().equals(previousLandingPage.getVersion())) {
					//updates needed
					String file = getAndSaveImageUrl(landingPage.getImageURLiPhone(), LANDINGPAGE+landingPage.getCtr().toString(), activity, false);
					// On failure the row is not updated, so the old version stays stored and the
					// item is tried again on the next update.
					if(file != null) {
						landingPage.setImageLocationiPhone(file);
						LandingPageDAO.updateLandingPage(landingPage);
					}
				} else {
					globalState.getDownloadedImages().put(previousLandingPage.getImageURLiPhone(), previousLandingPage.getImageLocationiPhone());
				}
				
				
				
			}
		
		if(config.getTabItems() != null)
			for(int i=0; i<config.getTabItems().size(); i++) {
				if (globalState.isLoginDisable()) {
					return;
				}
				TabItem tabItem = (TabItem) config.getTabItems().elementAt(i);
				TabItem previousTabItem = TabItemDAO.getTabItemByID(tabItem.getCtr());
				if(previousTabItem == null || !tabItem.getVersion().equals(previousTabItem.getVersion())) {
					//update
					String file = getAndSaveImageUrl(tabItem.getImageURL(), TABITEM+tabItem.getCtr().toString(), activity, false);
					if(file != null) {
						tabItem.setImageLocation(file);
						TabItemDAO.updateTabItem(tabItem);
					}
				} else {
					globalState.getDownloadedImages().put(previousTabItem.getImageURL(), previousTabItem.getImageLocation());
				}
			}
			
		if(config.getSlideItems() != null)
			for(int i=0; i<config.getSlideItems().size(); i++) {
				if (globalState.isLoginDisable()) {
					return;
				}
				SlideItem slideItem = (SlideItem) config.getSlideItems().elementAt(i);
				SlideItem previousSlideItem = SlideItemDAO.getSlideItemByID(slideItem.getCtr());
				if(previousSlideItem == null || !slideItem.getVersion().equals(previousSlideItem.getVersion())) {
					//updates needed
					String file = getAndSaveImageUrl(slideItem.getImageURLiPhone(), SLIDEITEM+slideItem.getCtr().toString(), activity, false);
					
					if(file != null) {
						slideItem.setImageLocation(file);	
						// Sets the media flag to 0 whenever a new slide image is saved.
						slideItem.setMediaUpToDate(new Integer(0));
						SlideItemDAO.updateSlideItem(slideItem);
					}
				} else {
					globalState.getDownloadedImages().put(previousSlideItem.getImageURLiPhone(), previousSlideItem.getImageLocation());
				}
			}
		
		if(config.getProducts() != null)
			{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			boolean is7Tab = (activity.getResources().getConfiguration().screenLayout
				    & Configuration.SCREENLAYOUT_SIZE_MASK)
				    == Configuration.SCREENLAYOUT_SIZE_SMALL;
			boolean is10Tab = (activity.getResources().getConfiguration().screenLayout
				    & Configuration.SCREENLAYOUT_SIZE_MASK)
				    == Configuration.SCREENLAYOUT_SIZE_NORMAL;
			boolean isLdpi7Tab = metrics.densityDpi == DisplayMetrics.DENSITY_LOW;
			boolean isMdpi10Tab = metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM;
			
			// Here the login check sits in the loop condition and ends only the product loop.
			for(int i=0; i<config.getProducts().size() && !globalState.isLoginDisable(); i++) {
				Product product = (Product) config.getProducts().elementAt(i);
				Product previousProduct = ProductDAO.getProductByID(product.getCtr());
				if(previousProduct == null || !product.getVersion().equals(previousProduct.getVersion())) {
					//update
					String addedRetinaUrl1 = product.getImageURLiPhone();
					String addedRetinaUrl2 = product.getImageURLiPhonePortrait();
					// Use the high resolution (@2x) images except on small or low/medium density normal screens
					if (!is7Tab && !(is10Tab && isLdpi7Tab) && !(is10Tab && isMdpi10Tab)) {
						addedRetinaUrl1 = addedRetinaUrl1.substring(0, addedRetinaUrl1.length()-4) + "@2x" + addedRetinaUrl1.substring(addedRetinaUrl1.length()-4);
						addedRetinaUrl2 = addedRetinaUrl2.substring(0, addedRetinaUrl2.length()-4) + "@2x" + addedRetinaUrl2.substring(addedRetinaUrl2.length()-4);
					}
					
					String file = getAndSaveImageUrl(addedRetinaUrl1, PRODUCT+product.getCtr().toString(), activity, true);
					if(file != null) product.setImageLocationiPhone(file);
					String filePortrait = getAndSaveImageUrl(addedRetinaUrl2, PRODUCT+PORTRAIT+product.getCtr().toString(), activity, true);
					if(filePortrait != null) product.setImageLocationiPhonePortrait(filePortrait);
					
					// The row is saved only when both images were written. If one fails, the
					// entity may hold a new location, but nothing is persisted.
					if(file != null && filePortrait != null) {
						ProductDAO.updateProduct(product);
					}
				} else {
					globalState.getDownloadedImages().put(previousProduct.getImageURLiPhone(), previousProduct.getImageLocationiPhone());
					globalState.getDownloadedImages().put(previousProduct.getImageURLiPhonePortrait(), previousProduct.getImageLocationiPhonePortrait());
				}
			}
		}
		
	}
	
	/**
	 * Returns the saved file name, relative to the image folder, or null on any failure. Whether
	 * the bitmap comes from a local file or a download, it is re-encoded as PNG under filename.
	 */
	public String getAndSaveImageUrl(String fileUrl,String filename, Activity context, boolean createLargeFiles) {
		Bitmap downloadedFile = null;
		try {
			if (globalState.getDownloadedImages().containsKey(fileUrl))
				downloadedFile = readBitmapInternalMemory(globalState.getDownloadedImages().get(fileUrl), context);
			else
				downloadedFile = ImageDownloader.downloadBitmap(fileUrl, createLargeFiles);

			if (downloadedFile == null) {
				return null;
			}
			
				File f = new File(PATH_TO_SDCARD + filename);
				FileOutputStream fos = new FileOutputStream(f);
				try {
					downloadedFile.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				// Recorded once the file is written, so a failed write leaves no mapping.
				globalState.getDownloadedImages().put(fileUrl, filename);
	
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (Throwable t) {
			return null;
		}
		// Recycled only after compress has written the pixels to the file.
		downloadedFile.recycle();
		return filename;
	}

	/**
	 * filename is relative to the image folder. Returns null when the file cannot be opened or
	 * read, and also when BitmapFactory cannot decode it.
	 */
	public Bitmap readBitmapInternalMemory(String filename, Activity context) { 
		Bitmap bitmap = null; 
		FileInputStream fileInputStream = null;
		
		try { 
			File file = new File(PATH_TO_SDCARD + filename);
			fileInputStream = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fileInputStream);
			fileInputStream.close();
			
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return bitmap; 
	}

	
}
