package com.zentemex.acnmobile.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zentemex.acnmobile.common.entity.Product;
import com.zentemex.acnmobile.sqlite.DBAdapter;

/**
 * Static data access for the Products table, keyed by _id, which holds the entity's ctr.
 */
public class ProductDAO {

	/** The table this DAO updates */
	private static final String DATABASE_TABLE = "Products";
	
	private ProductDAO() {
		// Preventing instantiation
	}
	
	/**
	 * Inserts a fully built and filled Product into the Database and updates any value 
	 * that it shares the ctr with.
	 * @param init The initialized Product that will be added or replace the data in the DB.
	 */
	public static void updateProduct(Product init) {
		// Delete-then-insert upsert with no transaction. If insert fails it returns -1 without
		// throwing, so the old row is lost silently.
		DBAdapter.getDb().delete(DATABASE_TABLE, "_id=?", new String[]{init.getCtr().toString()});
		ContentValues cv = createContentValues(init);
		DBAdapter.getDb().insert(DATABASE_TABLE, null, cv);
	}
	
	/**
	 * Connects to the DB and returns the total count of Products
	 * @return The count of all Products within the DB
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
	 * Finds all Products with the specified langstr and returns them as an Array.
	 * @param langStr The language string to search by
	 * @return An Array of Products or <b>null</b> if there are no Products found.  
	 */
	public static Product[] getAllProductsForLanguage(String langStr) {
		Cursor cursor;
		Product[] init;
		
		// Ordered by _id, not by dispOrd or dispOrdiPhone. Callers that need display order must
		// sort the result themselves.
		cursor = DBAdapter.getDb().query(DATABASE_TABLE, null,
				"langStr=?", new String[] { langStr }, null, null, "_id");
		
	    if (cursor.moveToFirst()) {
	    	// The array is sized to the row count, and the loop guard stops writes past its end.
	    	init = new Product[cursor.getCount()];
	    	init[0]	= convertCursorToProduct(cursor);
		    // Each row is written at its cursor position, so array index equals row index. Five
		    // rows fill slots 0 through 4.
		    while(cursor.moveToNext() && cursor.getPosition() < (init.length))
		    	init[cursor.getPosition()] = convertCursorToProduct(cursor);	
	    } else {
	    	// No matching rows returns null rather than an empty array.
	    	init = null;
	    }
	    cursor.close();
	    return init;
	}
	
	/**
	 * Finds a Product with the specified id
	 * @param ctr The Id to search by
	 * @return The Product searched for
	 */
	public static Product getProductByID(Integer ctr) {
		Cursor cursor;
		Product init = null;
		
		cursor = DBAdapter.getDb().query(DATABASE_TABLE, null,
				"_id=?", new String[] { String.valueOf(ctr) }, null, null, "_id");
		
		if (cursor.moveToFirst()) {
			init = convertCursorToProduct(cursor);
	    }
	    cursor.close();
	    return init;
	}
	
	/**
	 * Finds a Product with the specified id of the SlideItem that the Product belongs to
	 * @param id The SlideItemId to search by
	 * @return The Product searched for
	 */
	public static Product getProductBySlideItemId(Integer id) {
		Cursor cursor;
		Product init = null;
		
		// Returns the first match only. If several products share a slideItemId, the others are
		// ignored, and the order among them is undefined because it sorts by the filter column
		// itself.
		cursor = DBAdapter.getDb().query(DATABASE_TABLE, null,
				"slideItemId=?", new String[] { String.valueOf(id)}, null, null, "slideItemId");
		
		if (cursor.moveToFirst()) {
			init = convertCursorToProduct(cursor);
	    }
	    cursor.close();
	    // Returns null when no product belongs to the slide item.
	    return init;
	}
	
	/**
	 * Create a Product from the current row of a cursor.  
	 * This is specifically made for the schema of the Product
	 * @param cur The result of a query (all elements must be selected)
	 * @return The Product built from the result of that query
	 */
	private static Product convertCursorToProduct(Cursor cur) {
		// Reads 21 columns by index in schema order. Any change to the table's column order must
		// be mirrored here. NULL integer columns read as 0.
		Product init = new Product(false);
		
		init.setCtr(cur.getInt(0));
		init.setDispOrd(cur.getInt(1));
		init.setDispOrdiPhone(cur.getInt(2));
		init.setImageLocation(cur.getString(3));
		init.setImageLocationPortrait(cur.getString(4));
		init.setImageURL(cur.getString(5));
		init.setImageURLPortrait(cur.getString(6));
		init.setImageLocationiPhone(cur.getString(7));
		init.setImageLocationiPhonePortrait(cur.getString(8));
		init.setImageURLiPhone(cur.getString(9));
		init.setImageURLiPhonePortrait(cur.getString(10));
		init.setLangStr(cur.getString(11));
		init.setPortraitUpToDate(cur.getInt(12));
		init.setSlideItemId(cur.getInt(13));
		init.setUpToDate(cur.getInt(14));
		init.setiPhoneUpToDate(cur.getInt(15));
		init.setiPhonePortraitUpToDate(cur.getInt(16));
		init.setVersion(cur.getString(17));
		init.setPromotionImageURL(cur.getString(18));
		init.setPromotionImageURLiPhone(cur.getString(19));
		init.setPromotionVideoURL(cur.getString(20));
		
		return init;
	}
	
	/**
	 * Builds the inserts for Products
	 * @param init The Product to pull the data from
	 * @return A ContentValue with all the inserts built 
	 */
	private static ContentValues createContentValues(Product init) {
		// Column keys must exist in the table, or the insert fails.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("_id", init.getCtr());
		initialValues.put("dispOrd", init.getDispOrd());		
		initialValues.put("dispOrdiPhone", init.getDispOrdiPhone());
		initialValues.put("imageLocation", init.getImageLocation());
		initialValues.put("imageLocationPortrait", init.getImageLocationPortrait());
		initialValues.put("imageURL", init.getImageURL());
		initialValues.put("imageURLPortrait", init.getImageURLPortrait());
		initialValues.put("imageLocationiPhone", init.getImageLocationiPhone());		
		initialValues.put("imageLocationiPhonePortrait", init.getImageLocationiPhonePortrait());
		initialValues.put("imageURLiPhone", init.getImageURLiPhone());
		initialValues.put("imageURLiPhonePortrait", init.getImageURLiPhonePortrait());
		initialValues.put("langStr", init.getLangStr());
		initialValues.put("portraitUpToDate", init.getPortraitUpToDate());
		initialValues.put("slideItemId", init.getSlideItemId());
		initialValues.put("upToDate", init.getUpToDate());
		initialValues.put("iPhoneUpToDate", init.getiPhoneUpToDate());
		initialValues.put("iPhonePortraitUpToDate", init.getiPhonePortraitUpToDate());
		initialValues.put("version", init.getVersion());		
		initialValues.put("promotionImageURL", init.getPromotionImageURL());
		initialValues.put("promotionImageURLiPhone", init.getPromotionImageURLiPhone());
		initialValues.put("promotionVideoURL", init.getPromotionVideoURL());
	
		return initialValues;
	}
	
}
