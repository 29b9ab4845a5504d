package com.zentemex.acnmobile.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zentemex.acnmobile.common.entity.LandingPage;
import com.zentemex.acnmobile.sqlite.DBAdapter;

import java.util.ArrayList;

/**
 * Static data access for the LandingPages table, keyed by _id, which holds the entity's ctr.
 */
public class LandingPageDAO {

	/** The table this DAO updates */
	private static final String DATABASE_TABLE = "LandingPages";
	
	private LandingPageDAO() {
		// Preventing instantiation
	}
	
	/**
	 * Inserts a fully built and filled LandingPage into the Database and updates any 
	 * value that it shares the ctr with.
	 * @param init The initialized LandingPage that will be added or replace the data in the DB.
	 */
	public static void updateLandingPage(LandingPage init){
		// Upsert by delete-then-insert. insertOrThrow turns a failed insert into a SQLException,
		// but the earlier delete has already taken effect.
		DBAdapter.getDb().delete(DATABASE_TABLE, "_id=?", new String[]{init.getCtr().toString()});
		ContentValues cv = createContentValues(init);
		DBAdapter.getDb().insertOrThrow(DATABASE_TABLE, null, cv);
	}
	
	/**
	 * Finds all LandingPages with the specified langstr and returns them as an Arraylist.
	 * @param langStr The language string to search by
	 * @return An ArrayList of LandingPages or <b>null</b> if there are no LandingPages found.  
	 */
	public static ArrayList<LandingPage> getAllLandingPagesForLanguage(String langStr){
		Cursor cursor;
		ArrayList<LandingPage> pageList;		
		
		// The join appends the TabItems columns after the LandingPages columns. The converter
		// reads only the leading indices, so LandingPages must stay first in the select list. Only
		// pages whose tabItemId matches a tab are returned.
		cursor = DBAdapter.getDb().rawQuery("SELECT * FROM LandingPages a INNER JOIN TabItems t ON a.tabItemId=t._id " +
				"WHERE a.langStr = ? ORDER BY t.dispOrderiPhone", new String[] {langStr});
		
	    if (cursor.moveToFirst()) {
	    	pageList = new ArrayList<LandingPage>();
	    	pageList.add(convertCursorToLandingPage(cursor));
	    	while(cursor.moveToNext())
	    		pageList.add(convertCursorToLandingPage(cursor));
	    	cursor.close();
	    } else {
	    	cursor.close();
	    	// An empty result returns null rather than an empty list.
	    	pageList = null;
	    }
	    
	    return pageList;
	}
	
	/**
	 * Connects to the DB and returns the total count of LandingPages
	 * @return The count of all LandingPages within the DB
	 */
	public static long getCount() {
		// Counts every language.
		String sql ="select count(*) from " + DATABASE_TABLE;
		SQLiteStatement statement = DBAdapter.getDb().compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}
	
	/**
	 * Finds a LandingPage by the primary key, ctr
	 * @param ctr The ctr to search by
	 * @return The LandingPage searched for
	 */
	public static LandingPage getLandingPageByID(Integer ctr) {
		Cursor cursor;
		LandingPage init = null;
		
		// Reads the table alone, so column indices line up the same way as in the join.
		cursor = DBAdapter.getDb().query(DATABASE_TABLE, null,
				"_id=?", new String[] { String.valueOf(ctr) }, null, null, "_id");
		
		if (cursor.moveToFirst()) {
			init = convertCursorToLandingPage(cursor);
	    }
	    cursor.close();
	    // Returns null when no page has this ctr.
	    return init;
	}
	
	/**
	 * Create a LandingPage from the current row of a cursor.
	 * This is specifically made for the schema of the LandingPage
	 * @param cur The result of a query (all elements must be selected)
	 * @return The LandingPage built from the result of that query
	 */
	private static LandingPage convertCursorToLandingPage(Cursor cur){
		// Index-based read of 17 columns in table order. A new column inserted before tabItemId
		// would shift the mapping. The langStr column is loaded into the entity's language field.
		LandingPage init = new LandingPage();

		init.setCtr(cur.getInt(0));
		init.setHeaderText(cur.getString(1));
		init.setImageLocation(cur.getString(2));
		init.setImageURL(cur.getString(3));
		init.setImageLocationiPhone(cur.getString(4));
		init.setImageURLiPhone(cur.getString(5));
		init.setDispIndex(cur.getInt(6));
		init.setTextString(cur.getString(7));
		init.setTextAlignment(cur.getString(8));
		init.setTextColor(cur.getString(9));
		init.setTextPosition(cur.getString(10));
		init.setTextSize(cur.getInt(11));
		init.setUpToDate(cur.getInt(12));
		init.setiPhoneUpToDate(cur.getInt(13));
		init.setVersion(cur.getString(14));
		init.setLanguage(cur.getString(15));
		init.setTabItemId(cur.getInt(16));
		
		return init;
	}
	
	/**
	 * Builds the inserts for LandingPage
	 * @param init The LandingPage to pull the data from
	 * @return A ContentValue with all the inserts built 
	 */
	private static ContentValues createContentValues(LandingPage init) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("_id", init.getCtr());
		initialValues.put("headerText", init.getHeaderText());
		initialValues.put("imageLocation", init.getImageLocation());
		initialValues.put("imageURL", init.getImageURL());
		initialValues.put("imageLocationiPhone", init.getImageLocationiPhone());
		initialValues.put("imageURLiPhone", init.getImageURLiPhone());	
		initialValues.put("dispIndex", init.getDispIndex());	
		initialValues.put("textString", init.getTextString());
		initialValues.put("textAlignment", init.getTextAlignment());	
		initialValues.put("textColor", init.getTextColor());	
		initialValues.put("textPosition", init.getTextPosition());	
		initialValues.put("textSize", init.getTextSize());	
		initialValues.put("upToDate", init.getUpToDate());	
		initialValues.put("iPhoneUpToDate", init.getiPhoneUpToDate());	
		initialValues.put("version", init.getVersion());	
		// The entity's language is stored under the langStr column, which the language query
		// filters on.
		initialValues.put("langStr", init.getLanguage());	
		initialValues.put("tabItemId", init.getTabItemId());	
		
		return initialValues;
	}
	
}
