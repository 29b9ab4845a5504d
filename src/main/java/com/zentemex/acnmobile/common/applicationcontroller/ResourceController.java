/*
 * Reads the content rows for the current user language through the DAOs, decodes each row's image
 * from the image folder on external storage, and publishes the results in the shared GlobalState.
 * Before replacing content, the load methods for landing pages, tab items and the product first
 * recycle the bitmaps held by the previous content, which frees their memory. Slide items load in
 * two steps: loadSlideItemsByTabId fills the per-tab list, then loadSlideImagesByTabId decodes the
 * images still missing. All file decoding goes through readBitmapInternalMemory, which tries up to
 * three decoding methods in turn.
 */
package com.zentemex.acnmobile.common.applicationcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zentemex.acnmobile.common.dao.IconDAO;
import com.zentemex.acnmobile.common.dao.LandingPageDAO;
import com.zentemex.acnmobile.common.dao.ProductDAO;
import com.zentemex.acnmobile.common.dao.SlideItemDAO;
import com.zentemex.acnmobile.common.dao.TabItemDAO;
import com.zentemex.acnmobile.common.entity.Icon;
import com.zentemex.acnmobile.common.entity.LandingPage;
import com.zentemex.acnmobile.common.entity.Product;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.entity.TabItem;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.BitmapScaler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * This class loads resources (landing pages, tab items, slide items, products and icons)
 * from the SD-card into application memory (global state).
 */
public class ResourceController {
	private static final String IMAGE_FOLDER = "ACN2GO/Images/";
	/**
	 * Computed once when the class loads. Stored image locations are appended to it directly, so
	 * they must be relative to this folder; ResourceUpdater builds the same path.
	 */
	private static final String PATH_TO_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + IMAGE_FOLDER;
	
	/**
	 * Wraps a stream so that skip keeps going until n bytes are skipped or the end is reached,
	 * instead of stopping when the wrapped stream skips nothing. It is handed to
	 * BitmapFactory.decodeStream below.
	 */
	static class FlushedInputStream extends FilterInputStream {
		
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // A zero result does not mean end of stream, so one byte is read to force
                // progress. For n = 10, with the inner skip returning 4 and then 0, the read adds
                // 1 for a total of 5, and the loop then asks for the remaining 5.
                if (bytesSkipped == 0L) {
                    int bytes = this.read();
                    if (bytes < 0) {
                        break;  // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
		
    }

	/**
	 * The DAO query runs before the old images are recycled. If any image read throws, the old
	 * bitmaps are already recycled and the global list keeps the old pages with their images
	 * cleared.
	 */
	public static void loadLandingPages(GlobalState globalState) throws IOException {
		//Load the landing pages into the globalState
		ArrayList<LandingPage> landingPages = (LandingPageDAO.getAllLandingPagesForLanguage(globalState.getUserSession().getLanguage()));
		
		recycleLandingPages(globalState);
		
		for (LandingPage landingPage : landingPages) {
			landingPage.setImage(readBitmapInternalMemory(PATH_TO_SDCARD + landingPage.getImageLocation(), globalState.getLandingWidth() ));
		}
		
		globalState.setLandingPages(landingPages);
	}
	
	/**
	 * Clears each reference after recycling, so nothing later draws a recycled bitmap; a null list
	 * is skipped.
	 */
	public static void recycleLandingPages(GlobalState globalState) {
		if (globalState.getLandingPages() != null)
			for (LandingPage landingPage : globalState.getLandingPages())
				if (landingPage.getImage() != null) {
					landingPage.getImage().recycle();
					landingPage.setImage(null);
				}
	}
	
	public static void loadTabItems(GlobalState globalState, Context context) throws IOException {
		//Load the tab items into the globalState
		ArrayList<TabItem> tabItems = (TabItemDAO.getAllTabItemsForLanguage(globalState.getUserSession().getLanguage()));
		
		recycleTabItems(globalState);

		for (TabItem tabItem : tabItems) {
			tabItem.setImage(readBitmapInternalMemory(PATH_TO_SDCARD + tabItem.getImageLocation(), globalState.getTabItemWidth() ));
		}

		globalState.setTabItems(tabItems);
	}
	
	public static void recycleTabItems(GlobalState globalState) {
		if (globalState.getTabItems() != null)
			for (TabItem tabItem : globalState.getTabItems()) {
				if (tabItem.getImage() != null) {
					tabItem.getImage().recycle();
					tabItem.setImage(null);
				}
			}
	}
	
	/**
	 * The two images are scaled against different limits: portrait against the product item width,
	 * landscape against the product item height. A failed read leaves the previous product
	 * published with its images already recycled.
	 */
	public static void loadProductBySlideItemId(GlobalState globalState, Context context, Integer slideItemId) throws IOException {
		//Load the product into the globalState
		Product product = (ProductDAO.getProductBySlideItemId(slideItemId));
		
		recycleProductItems(globalState);
		
		Bitmap imagePortrait = readBitmapInternalMemory(PATH_TO_SDCARD + product.getImageLocationPortrait(), globalState.getProductItemWidth());
		product.setImagePortrait(imagePortrait);
		Bitmap imageLandscape = readBitmapInternalMemory(PATH_TO_SDCARD + product.getImageLocation(), globalState.getProductItemHeight());
        product.setImageLandscape(imageLandscape);
		
		globalState.setProductToShow(product);
	}
	
	public static void recycleProductItems(GlobalState globalState) {
		if (globalState.getProductToShow() != null) {
			Product product = globalState.getProductToShow();
			if (product.getImagePortrait() != null) {
				product.getImagePortrait().recycle();
				product.setImagePortrait(null);
			}
			if (product.getImageLandscape() != null) {
				product.getImageLandscape().recycle();
				product.setImageLandscape(null);
			}
		}
	}
	
	/**
	 * No bitmaps are decoded here. Each parent's children are queried one at a time and stored
	 * under the parent id, replacing any earlier list for that id.
	 */
	public static void loadIcons(GlobalState globalState) throws IOException {
		//Load the icons and sub-icons into the globalState
		ArrayList<Icon> icons = IconDAO.getAllParentIconsForLanguage(globalState.getUserSession().getLanguage());

		for (Icon icon : icons) {
			List<Icon> childIcons = IconDAO.getAllChildIconsByParentId(icon.getId());
			
			globalState.getChildIcons().put(icon.getId(), childIcons);
		}
		globalState.setParentIcons(icons);
	}
	
	/**
	 * Queries a tab only once; after a list for tabid is in the map, later calls leave it and its
	 * images as they are.
	 */
	public static void loadSlideItemsByTabId(GlobalState globalState, Integer tabid)
			throws IOException {
		// Load the slide items into the globalState
		if (globalState.getSlideItems().get(tabid) == null) {
			List<SlideItem> slideItems = SlideItemDAO
					.getAllSlideItemsForLanguageByTabId(globalState
							.getUserSession().getLanguage(), tabid);

			globalState.getSlideItems().put(tabid, slideItems);
		}
	}
	
	/**
	 * Expects loadSlideItemsByTabId to have run for the same tab, since the list is used without a
	 * null check. Only items with no image are decoded, so calling recycleSlideItemsByTabId and
	 * then this method reloads every image of the tab.
	 */
	public static void loadSlideImagesByTabId(GlobalState globalState, Integer tabid)
			throws IOException {
		// Load the images of the slide items of this tab that are not loaded yet
		List<SlideItem> slideItems = globalState.getSlideItems().get(tabid);
		
		for (SlideItem slideItem : slideItems) {
			if (slideItem.getImage() == null) {
				slideItem.setImage(readBitmapInternalMemory(PATH_TO_SDCARD + slideItem.getImageLocation(),
							globalState.getSlideItemWidth()));
			}
		}
	}

	public static void recycleSlideItemsByTabId(GlobalState globalState, Integer tabid) {
		if (globalState.getSlideItems() != null && globalState.getSlideItems().get(tabid) != null)
		for (SlideItem slideItem: globalState.getSlideItems().get(tabid)) {
			if (slideItem.getImage() != null) {
				slideItem.getImage().recycle();
				slideItem.setImage(null);
			}
		}
	}
	
	/**
	 * Recycles each non-null bitmap but leaves the list and its entries in place.
	 */
	public static void recycleGridImages(GlobalState globalState) {
		if (globalState.getGridImages() != null) {
			for (Bitmap bitmap : globalState.getGridImages()) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Each step runs only if the one before gave null: BitmapScaler with maxSize, then a stream
	 * decode with a 16 KB temp buffer, then a decode of the whole file read into memory. It throws
	 * IOException when all three give null, so callers never receive null.
	 */
	public static Bitmap readBitmapInternalMemory(String filename, int maxSize) throws IOException { 
		Bitmap bitmap = null; 
		BitmapFactory.Options options;
		
		File file = new File(filename);
		BitmapScaler scale = new BitmapScaler(file, maxSize);
		bitmap = scale.getScaled();
		if (bitmap == null) {
				FileInputStream fileInputStream = new FileInputStream(file);
				FlushedInputStream fisToUse = new FlushedInputStream(fileInputStream);
				options = new BitmapFactory.Options();
				options.inTempStorage = new byte[16 * 1024];  // 16kb
				try {
					bitmap = BitmapFactory.decodeStream(fisToUse, null, options);
				} finally {
					fileInputStream.close();
					fisToUse.close();
				}
				if (bitmap == null) {
					fileInputStream = new FileInputStream(file);
					bitmap = createBitmapFromStream(fileInputStream);
					fileInputStream.close();
				}
		} 
		if (bitmap == null) { 
			throw new IOException();
		}
		return bitmap; 	
	}
	
	/**
	 * Copies the stream byte by byte through an 8190-byte buffer into a growable buffer that
	 * starts at 50 bytes, then decodes the whole array. Returns null when the bytes are not a
	 * decodable image. Closing the buffered stream also closes inputStream.
	 */
	public static Bitmap createBitmapFromStream(InputStream inputStream)
			throws IOException {

		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(inputStream, 8190);
			ByteArrayBuffer buffer = new ByteArrayBuffer(50);
			int messageByte = 0;
			while ((messageByte = bis.read()) != -1) {
				buffer.append((byte) messageByte);
			}
			byte[] imageData = null;
			imageData = buffer.toByteArray();

			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			return bitmap;
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}
}
