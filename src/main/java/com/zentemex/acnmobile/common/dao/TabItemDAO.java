package com.zentemex.acnmobile.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zentemex.acnmobile.common.entity.TabItem;
import com.zentemex.acnmobile.sqlite.DBAdapter;

import java.util.ArrayList;

/**
 * Static data access for the TabItems table, keyed by _id, which holds the entity's ctr.
 */
public class TabItemDAO {

	/** The table this DAO updates */
	private static final String DATABASE_TABLE = "TabItems";

	private TabItemDAO() {
		// Preventing instantiation
	}

	/**
	 * Inserts a fully built and filled TabItem into the Database and
	 * updates any value that it shares the ctr with.
	 * @param init
	 *            The initialized TabItem that will be added or replace the data
	 *            in the DB.
	 */
	public static void updateTabItem(TabItem init) {
		// Delete-then-insert upsert. Any insert exception is caught and only prints a blank line,
		// so a failure leaves the old row deleted and the caller unaware.
		DBAdapter.getDb().delete(DATABASE_TABLE, "_id=?", new String[] { init.getCtr().toString() });
		ContentValues cv = createContentValues(init);
		try{
			DBAdapter.getDb().insertOrThrow(DATABASE_TABLE, null, cv);
		} catch (Exception e) {
			System.out.println();
		}
	}

	/**
	 * Connects to the DB and returns the total count of TabItems
	 * @return The count of all TabItems within the DB
	 */
	public static long getCount() {
		// Counts rows across all languages.
		String sql = "select count(*) from " + DATABASE_TABLE;
		SQLiteStatement statement = DBAdapter.getDb().compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

	/**
	 * Finds all TabItems with the specified langstr and returns them as an
	 * Arraylist.
	 * @param langStr
	 *            The language string to search by
	 * @return An ArrayList of TabItems or <b>null</b> if there are no
	 *         TabItems found.
	 */
	public static ArrayList<TabItem> getAllTabItemsForLanguage(String langStr) {
		Cursor cursor;
		ArrayList<TabItem> tabList;

		// Ordered by dispOrderiPhone, the same column LandingPageDAO joins and sorts on.
		cursor = DBAdapter.getDb().query(DATABASE_TABLE, null,
				"langStr=?", new String[] { langStr }, null, null, "dispOrderiPhone");

		if (cursor.moveToFirst()) {
			tabList = new ArrayList<TabItem>();
			tabList.add(convertCursorToTabItem(cursor));
			while (cursor.moveToNext())
				tabList.add(convertCursorToTabItem(cursor));
			cursor.close();
		} else {
			cursor.close();
			// An empty result returns null rather than an empty list.
			tabList = null;
		}

		return tabList;
	}

	/**
	 * Finds a TabItem by the primary key, ctr
	 * @param ctr The ctr to search by
	 * @return The TabItem searched for
	 */
	public static TabItem getTabItemByID(Integer ctr) {
		Cursor cursor;
		TabItem init = null;

		cursor = DBAdapter.getDb().query(DATABASE_TABLE, null,
				"_id=?", new String[] { String.valueOf(ctr) }, null, null, "_id");

		if (cursor.moveToFirst()) {
			init = convertCursorToTabItem(cursor);
		}
		cursor.close();
		// Returns null when no tab has this ctr.
		return init;
	}

	/**
	 * Create a TabItem from the current row of a cursor.
	 * This is specifically made for the schema of the TabItem
	 * @param cur The result of a query (all elements must be selected)
	 * @return The TabItem built from the result of that query
	 */
	private static TabItem convertCursorToTabItem(Cursor cur) {
		// Reads 13 columns by index in table order. These same columns sit after the LandingPages
		// columns in the landing page join.
		TabItem init = new TabItem();

		init.setCtr(cur.getInt(0));
		init.setHasTwoSlides(cur.getInt(1));
		init.setHeaderText(cur.getString(2));
		init.setHeaderTextiPhone(cur.getString(3));
		init.setImageLocation(cur.getString(4));
		init.setImageURL(cur.getString(5));
		init.setLangStr(cur.getString(6));
		init.setDispOrder(cur.getInt(7));
		init.setDispOrderiPhone(cur.getInt(8));
		init.setTitle(cur.getString(9));
		init.setUpToDate(cur.getInt(10));
		init.setVersion(cur.getString(11));
		init.setViewStyle(cur.getInt(12));

		return init;
	}

	/**
	 * Builds the inserts for TabItems
	 * @param init The TabItem to pull the data from
	 * @return A ContentValue with all the inserts built 
	 */
	private static ContentValues createContentValues(TabItem init) {
		ContentValues initialValues = new ContentValues();

		// The _id column holds ctr, which LandingPages.tabItemId and the slide items reference.
		initialValues.put("_id", init.getCtr());
		initialValues.put("hasTwoSlides", init.getHasTwoSlides());
		initialValues.put("headerText", init.getHeaderText());
		initialValues.put("headerTextiPhone", init.getHeaderTextiPhone());
		initialValues.put("imageLocation", init.getImageLocation());
		initialValues.put("imageURL", init.getImageURL());
		initialValues.put("langStr", init.getLangStr());
		initialValues.put("dispOrder", init.getDispOrder());
		initialValues.put("dispOrderiPhone", init.getDispOrderiPhone());
		initialValues.put("title", init.getTitle());
		initialValues.put("upToDate", init.getUpToDate());
		initialValues.put("version", init.getVersion());
		initialValues.put("viewStyle", init.getViewStyle());

		return initialValues;
	}

}
