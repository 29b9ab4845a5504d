package com.zentemex.acnmobile.common.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zentemex.acnmobile.common.entity.Icon;
import com.zentemex.acnmobile.sqlite.DBAdapter;

import java.util.ArrayList;

/**
 * Static data access for the Icons table. Each row maps to an Icon through a fixed column order,
 * so the reader and the writer must stay in step with the table schema.
 */
public class IconDAO {

	/** The table this DAO updates */
	private static final String DATABASE_TABLE = "Icons";
	
	private IconDAO() {
		// Preventing instantiation
	}
	
	/**
	 * Inserts a fully built and filled Icon into the Database and updates 
	 * any value that it shares the id with.
	 * @param init The initialized Icon that will be added or replace the data in the DB.
	 */
	public static void updateIcon(Icon init) {
		// Deleting before inserting makes this an upsert keyed on id. The two calls are not
		// wrapped in a transaction, so a failed insert leaves the row deleted. insert() reports
		// failure through its return value rather than throwing.
		DBAdapter.getDb().delete(DATABASE_TABLE, "id=?", new String[]{init.getId().toString()});
		ContentValues cv = createContentValues(init);
		DBAdapter.getDb().insert(DATABASE_TABLE, null, cv);
	}
	
	/**
	 * Finds all Icons with the specified langstr and returns them as an Array.
	 * @param langStr The language string to search by
	 * @return An Array of Icons or <b>null</b> if there are no Icons found.  
	 */
	public static Icon[] getAllIconsForLanguage(String langStr) {
		Cursor cursor;
		Icon[] init;	
		
		// Rows come back ordered by id, so the array is in id order rather than any display order.
		cursor = DBAdapter.getDb().query(DATABASE_TABLE, null,
				"langStr=?", new String[] { langStr }, null, null, "id");
		
	    if (cursor.moveToFirst()) {
	    	// The array is sized from getCount(). The position check in the loop keeps the writes
	    	// inside that size.
	    	init = new Icon[cursor.getCount()];
	    	init[0] = convertCursorToIcon(cursor);
		    	
		    // Each row is stored at its cursor position, so slot N holds row N. For three rows,
		    // positions 1 and 2 fill the slots after the first row.
		    while(cursor.moveToNext() && cursor.getPosition() < (init.length))
		    	init[cursor.getPosition()] = convertCursorToIcon(cursor);	
	    } else {
	    	// An empty result returns null, not an empty array, so callers must check for null.
	    	init = null;
	    }
	    cursor.close();
	    
	    return init;
	}
	
	/**
	 * Finds all parent Icons with the specified langstr and returns them as an Arraylist.
	 * @param langStr The language string to search by
	 * @return An Arraylist of Icons or <b>null</b> if there are no Icons found.  
	 */
	public static ArrayList<Icon> getAllParentIconsForLanguage(String langStr) {
		Cursor cursor;
		ArrayList<Icon> iconList = new ArrayList<Icon>();
		
		// A row counts as a parent when its parentIconId matches no existing id in the table, so a
		// dangling parent reference also marks a parent. The subquery reads ids from every
		// language. A NULL parentIconId makes NOT IN evaluate to unknown, so such a row is
		// excluded.
		cursor = DBAdapter.getDb().rawQuery("SELECT * FROM icons WHERE parentIconId not in (SELECT id FROM icons) AND langStr=?" +
				" ORDER BY headerOrder", new String[] { langStr });
		
		if (cursor.moveToFirst()) {
			iconList.add(convertCursorToIcon(cursor));
		    while(cursor.moveToNext())
		    	iconList.add(convertCursorToIcon(cursor));
		    cursor.close();
	    } else {
	    	cursor.close();
	    	// An empty result returns null instead of an empty list.
	    	iconList = null;
	    }
	    return iconList;
	}
	
	/**
	 * Finds all Icons whose parent is the Icon with the specified id.
	 * @param id The id of the parent Icon
	 * @return An Arraylist of Icons or <b>null</b> if there are no Icons found.
	 */
	public static ArrayList<Icon> getAllChildIconsByParentId(Integer id) {
		Cursor cursor;
		ArrayList<Icon> iconList = new ArrayList<Icon>();
		
		// Children are ordered by displayOrder, while parents above are ordered by headerOrder. A
		// null id binds the string "null".
		cursor = DBAdapter.getDb().rawQuery("SELECT * FROM icons WHERE parentIconId =?" +
				" ORDER BY displayOrder", new String[] { String.valueOf(id)});
		
		if (cursor.moveToFirst()) {
			iconList.add(convertCursorToIcon(cursor));
		    while(cursor.moveToNext())
		    	iconList.add(convertCursorToIcon(cursor));
		    cursor.close();
	    } else {
	    	cursor.close();
	    	// Returns null when the parent has no children.
	    	iconList = null;
	    }
	    return iconList;
	}
	
	/**
	 * Finds an Icon with the specified id
	 * @param id The Id to search by
	 * @return The icon searched for
	 */
	public static Icon getIconByID(Integer id) {
		Cursor cursor;
		Icon init = null;
		
		cursor = DBAdapter.getDb().query(DATABASE_TABLE, null,
				"id=?", new String[] { String.valueOf(id) }, null, null, "id");
		
		if (cursor.moveToFirst()) {
			init = convertCursorToIcon(cursor);
	    }
	    cursor.close();
	    // Returns null when no row matches.
	    return init;
	}
	
	/**
	 * Create an Icon from the current row of a cursor.  
	 * This is specifically made for the schema of the Icon
	 * @param cur The result of a query (all elements must be selected)
	 * @return The Icon built from the result of that query
	 */
	private static Icon convertCursorToIcon(Cursor cur) {
		// Reads by column index, which assumes a SELECT * in table column order. Adding or
		// reordering a column shifts every later index. getInt on a NULL column yields 0.
		Icon init = new Icon();
		init.setId(cur.getInt(0));
		init.setDisplayOrder(cur.getInt(1));
		init.setHeaderOrder(cur.getInt(2));
		init.setHeaderTitle(cur.getString(3));
		init.setImageHTTPLocation(cur.getString(4));
		init.setImageLocation(cur.getString(5));
		init.setLangStr(cur.getString(6));
		init.setLink(cur.getString(7));
		init.setParentIconId(cur.getInt(8));
		init.setTabNumber(cur.getInt(9));
		init.setTitle(cur.getString(10));
		init.setUpToDate(cur.getInt(11));
		init.setVersion(cur.getString(12));
		return init;
	}
	
	/**
	 * Builds the inserts for Icons
	 * @param init The Icon to pull the data from
	 * @return A ContentValue with all the inserts built 
	 */
	private static ContentValues createContentValues(Icon init) {
		// The keys must match the table's column names. Index-based reads in convertCursorToIcon
		// depend on the table order, not on the order of these puts.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("id", init.getId());
		initialValues.put("displayOrder", init.getDisplayOrder());
		initialValues.put("headerOrder", init.getHeaderOrder());	
		initialValues.put("headerTitle", init.getHeaderTitle());	
		initialValues.put("imageHTTPLocation", init.getImageHTTPLocation());
		initialValues.put("imageLocation", init.getImageLocation());
		initialValues.put("langStr", init.getLangStr());
		initialValues.put("link", init.getLink());
		initialValues.put("parentIconId", init.getParentIconId());
		initialValues.put("tabNumber", init.getTabNumber());	
		initialValues.put("title", init.getTitle());	
		initialValues.put("upToDate", init.getUpToDate());	
		initialValues.put("version", init.getVersion());	
		
		return initialValues;
	}
	
}
