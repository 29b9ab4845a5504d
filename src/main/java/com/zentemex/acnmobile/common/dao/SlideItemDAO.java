package com.zentemex.acnmobile.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.sqlite.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static data access for the SlideItems table, keyed by _id, which holds the entity's ctr.
 */
public class SlideItemDAO {

	/** The table this DAO updates */
	private static final String DATABASE_TABLE = "SlideItems";
	
	private SlideItemDAO() {
		// Preventing instantiation
	}
	
	/**
	 * Inserts a fully built and filled SlideItem into the Database and updates 
	 * any value that it shares the ctr with.
	 * @param init The initialized SlideItem that will be added or replace the data in the DB.
	 */
	public static void updateSlideItem(SlideItem init) {
		// Delete-then-insert acts as an upsert on _id. The two steps are not atomic, and a failed
		// insert leaves no row.
		DBAdapter.getDb().delete(DATABASE_TABLE, "_id=?", new String[]{init.getCtr().toString()});
		ContentValues cv = createContentValues(init);
		DBAdapter.getDb().insert(DATABASE_TABLE, null, cv);
	}
	
	/**
	 * Connects to the DB and returns the total count of SlideItems
	 * @return The count of all SlideItems within the DB
	 */
	public static long getCount() {
		// Counts rows across all languages.
		String sql ="select count(*) from " + DATABASE_TABLE;
		SQLiteStatement statement = DBAdapter.getDb().compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}
	
	/**
	 * Finds all SlideItems with the specified langstr and returns them as a map 
	 * keyed by the tabItemId.
	 * @param langStr The language string to search by
	 * @return A map of SlideItems; empty if there are no SlideItems found.  
	 */
	public static Map<Integer,List<SlideItem>> getAllSlideItemsForLanguage(String langStr) {
		Map<Integer,List<SlideItem>> returnMap = null;
		List<SlideItem> slideItemList;
		Cursor cursor;	
		// Rows are sorted by dispOrdiPhone before grouping, so each per-tab list keeps that order.
		cursor = DBAdapter.getDb().rawQuery("SELECT * FROM SlideItems s " +
				" WHERE s.langStr = ? ORDER BY s.dispOrdiPhone", new String[] { langStr });
		
		// Unlike the other DAOs, no rows yields an empty map, never null.
		returnMap = new HashMap<Integer, List<SlideItem>>();
		
	    if (cursor.moveToFirst()) {
	    	do {
	    		SlideItem init = convertCursorToSlideItem(cursor);
	    		// Groups by tabItemId. A NULL tabItemId reads as 0, so such slides land under key
	    		// 0.
	    		slideItemList = returnMap.get(init.getTabItemId());
	    		if (slideItemList==null) {
	    			slideItemList = new ArrayList<SlideItem>();
	    			returnMap.put(init.getTabItemId(),slideItemList);
	    		}
	    		slideItemList.add(init);
	    	} while (cursor.moveToNext());
    	}
    	cursor.close();
	    
	    return returnMap;
	}
	
	/**
	 * Finds all SlideItems with the specified langstr and returns them
	 * as a list for the given tab id.
	 * @param langStr The language string to search by
	 * @param tabId The tab to search by
	 * @return An list of SlideItems returned.  
	 * This will be an empty list if no slide items are returned for the
	 * given parameters. 
	 */
	public static List<SlideItem> getAllSlideItemsForLanguageByTabId(String langStr, Integer tabId) {
		List<SlideItem> slideItemList;
		Cursor cursor;	
		// The tab filter is bound as text. Passing a null tabId throws a NullPointerException
		// before the query runs.
		cursor = DBAdapter.getDb().rawQuery("SELECT * FROM SlideItems s " +
				" WHERE s.langStr = ? and s.tabItemId = ? ORDER BY s.dispOrdiPhone", new String[] { langStr, tabId.toString() });

		// No rows yields an empty list, never null.
		slideItemList = new ArrayList<SlideItem>();
		
		if (cursor.moveToFirst()) {
	    	do {
	    		SlideItem init = convertCursorToSlideItem(cursor);
	    		slideItemList.add(init);
	    	} while (cursor.moveToNext());
    	}
    	cursor.close();
	    
	    return slideItemList;
	}
	
	/**
	 * Finds a SlideItem with the specified id
	 * @param ctr The SlideItemId to search by
	 * @return The SlideItem searched for
	 */
	public static SlideItem getSlideItemByID(Integer ctr) {
		Cursor cursor;
		SlideItem init = null;
		
		// Matches on _id, so at most one row is expected.
		cursor = DBAdapter.getDb().query(DATABASE_TABLE, null,
				"_id=?", new String[] { String.valueOf(ctr) }, null, null, "_id");
		
		if (cursor.moveToFirst()) {
			init = convertCursorToSlideItem(cursor);
	    }
	    cursor.close();
	    // Returns null when no slide has this ctr.
	    return init;
	}
	
	/**
	 * Create a SlideItem from the current row of a cursor.  
	 * This is specifically made for the schema of the SlideItem
	 * @param cur The result of a query (all elements must be selected)
	 * @return The SlideItem built from the result of that query
	 */
	private static SlideItem convertCursorToSlideItem(Cursor cur) {
		// Reads 27 columns by index in table order. A SELECT of a subset or a join that puts other
		// columns first would misassign every field.
		SlideItem init = new SlideItem();
		
		init.setCtr(cur.getInt(0));
		init.setDispOrd(cur.getInt(1));
		init.setDispOrdiPhone(cur.getInt(2));
		init.setIconLocation(cur.getString(3));
		init.setIconUpToDate(cur.getInt(4));
		init.setIconURL(cur.getString(5));
		init.setImageLocation(cur.getString(6));
		init.setImageURL(cur.getString(7));
		init.setImageURLiPhone(cur.getString(8));
		init.setImageLocationiPhone(cur.getString(9));
		init.setIsUpperSlide(cur.getInt(10));
		init.setLangStr(cur.getString(11));				
		init.setLargeText(cur.getString(12));
		init.setMediaFilesize(cur.getInt(13));
		init.setMediaIsDownloading(cur.getInt(14));
		init.setMediaLocation(cur.getString(15));		
		init.setMediaType(cur.getString(16));
		init.setMediaUpToDate(cur.getInt(17));
		init.setMediaURL(cur.getString(18));
		init.setSmallText(cur.getString(19));
		init.setTabItemId(cur.getInt(20));
		init.setTextColor(cur.getString(21));
		init.setTextPosition(cur.getString(22));
		init.setTextSize(cur.getInt(23));
		init.setUpToDate(cur.getInt(24));
		init.setiPhoneUpToDate(cur.getInt(25));
		init.setVersion(cur.getString(26));

		return init;
	}
	
	/**
	 * Builds the inserts for SlideItems
	 * @param init The SlideItem to pull the data from
	 * @return A ContentValue with all the inserts built 
	 */
	private static ContentValues createContentValues(SlideItem init) {
		// The keys must name real columns, or insert fails and returns -1.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("_id", init.getCtr());		
		initialValues.put("dispOrd", init.getDispOrd());		
		initialValues.put("dispOrdiPhone", init.getDispOrdiPhone());
		initialValues.put("iconLocation", init.getIconLocation());		
		initialValues.put("iconUpToDate", init.getIconUpToDate());
		initialValues.put("iconURL", init.getIconURL());
		initialValues.put("imageLocation", init.getImageLocation());
		initialValues.put("imageURL", init.getImageURL());		
		initialValues.put("imageURLiPhone", init.getImageURLiPhone());
		initialValues.put("imageLocationiPhone", init.getImageLocationiPhone());
		initialValues.put("isUpperSlide", init.getIsUpperSlide());
		initialValues.put("langStr", init.getLangStr());
		initialValues.put("largeText", init.getLargeText());
		initialValues.put("mediaFilesize", init.getMediaFilesize());
		initialValues.put("mediaIsDownloading", init.getMediaIsDownloading());
		initialValues.put("mediaLocation", init.getMediaLocation());
		initialValues.put("mediaType", init.getMediaType());
		initialValues.put("mediaUpToDate", init.getMediaUpToDate());
		initialValues.put("mediaURL", init.getMediaURL());
		initialValues.put("smallText", init.getSmallText());		
		initialValues.put("tabItemId", init.getTabItemId());	
		initialValues.put("textColor", init.getTextColor());
		initialValues.put("textPosition", init.getTextPosition());
		initialValues.put("textSize", init.getTextSize());	
		initialValues.put("upToDate", init.getUpToDate());	
		initialValues.put("iPhoneUpToDate", init.getiPhoneUpToDate());	
		initialValues.put("version", init.getVersion());
	
		return initialValues;
	}
	
}
