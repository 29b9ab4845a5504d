package com.zentemex.acnmobile.sqlite;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBAdapter.java
 *
 * Inherits SQLiteOpenHelper class. Database handler. 
 *
 */
public class DBAdapter extends SQLiteOpenHelper {

	//Database version
	//It must be changed whenever any of the database tables change
	//This triggers the process of erasing old version database 
	//and replacing with new version.
	private static final int DATABASE_VERSION = 9;
	
	//Database name
	private static final String DATABASE_NAME = "acnmobile.db";

	//Database
	private static SQLiteDatabase db;

	//Database handler instance
	private static DBAdapter dbAdapterInstance;

	//Context
	private static Context context;

	//Create statement for Icons table
	// Icons table holds all the icon objects related to a tab.
	private static final String ICONS_TABLE_CREATE = "create table if not exists Icons (id integer primary key, "
			+ "displayOrder integer, headerOrder integer, headerTitle text, "
			+ "imageHTTPLocation text, imageLocation text, langStr text, "
			+ "link text, parentIconId integer, "
			+ "tabNumber integer, title text, upToDate integer, version text)";

	//Create statement for Landing pages table
	// Landing screen corresponding to a tab item is inside this table. 
	private static final String LANDINGPAGES_TABLE_CREATE = "create table if not exists LandingPages (_id integer primary key, "
			+ "headerText text, imageLocation text,imageURL text, imageLocationiPhone text, imageURLiPhone text, dispIndex integer, "
			+ "textString text, textAlignment text, textColor text, "
			+ "textPosition text, textSize integer, upToDate integer, "
			+ "iPhoneUpToDate integer, version text, langStr text, tabItemId integer)";

	//Create statement for Products table
	// Products table holds all the products associated with a slide item corresponding to a tab
	private static final String PRODUCTS_TABLE_CREATE = "create table if not exists Products (_id integer primary key, "
			+ "dispOrd integer, dispOrdiPhone integer, imageLocation text,"
			+ "imageLocationPortrait text, imageURL text, imageURLPortrait text, "
			+ "imageLocationiPhone text, imageLocationiPhonePortrait text, "
			+ "imageURLiPhone text, imageURLiPhonePortrait text, langStr text, "
			+ "portraitUpToDate integer, slideItemId integer, upToDate integer, "
			+ "iPhoneUpToDate integer, iPhonePortraitUpToDate integer, version text, "
			+ "promotionImageURL text, promotionImageURLiPhone text, promotionVideoURL text)";

	//Create statement for Slide items table 
	// Slide item is the tab item content. If the page is set to
	// two slides mode, then there will be two slide items. Otherwise, it will only be one.
	private static final String SLIDEITEMS_TABLE_CREATE = "create table if not exists SlideItems (_id integer primary key, dispOrd integer, "
			+ "dispOrdiPhone integer, iconLocation text, iconUpToDate integer, "
			+ "iconURL text, imageLocation text, "
			+ "imageURL text, imageURLiPhone text, "
			+ "imageLocationiPhone text, isUpperSlide integer, langStr text, "
			+ "largeText text, mediaFilesize integer, mediaIsDownloading integer, "
			+ "mediaLocation text, mediaType text, mediaUpToDate integer, "
			+ "mediaURL text, smallText text, tabItemId integer, textColor text, "
			+ "textPosition text, textSize integer, upToDate integer, "
			+ "iPhoneUpToDate integer, version text)";

	//Create statement for Tab items table
	// This table holds Tabs information like header
	private static final String TABITEMS_TABLE_CREATE = "create table if not exists TabItems (_id integer primary key, "
			+ "hasTwoSlides integer, headerText text, "
			+ "headerTextiPhone text,"
			+ "imageLocation text, imageURL text, langStr text, dispOrder integer, "
			+ "dispOrderiPhone integer, title text, upToDate integer, version text, viewStyle integer)";

	//Create statement for presentations
	private static final String PRESENTATIONS_TABLE_CREATE = "create table if not exists Presentations (_id text primary key, "
			+ "presentationID integer, name text, version text,"
			+ "fileLocation text, fileLocationBB text, langStr text, "
			+ "slideItemID integer)";
	
	//Create statement for Users table
	private static final String USER_TABLE_CREATE = "create table if not exists Users (_id text primary key, "
			+ "password text, code text, description text,"
			+ "language text, tmpPwd text, alias text, programId text, daysAfterLogin integer, numberOfLogins integer, "
			+ "token text, millisDayAuthentication integer)";

	/**
	 * Returns database of type SQLiteDatabase
	 */
	public static SQLiteDatabase getDb() {
		// The first call with no instance only builds the adapter, whose constructor sets db
		// itself; later calls reopen through the existing instance once db was cleared.
		if (db == null) {
			if (dbAdapterInstance == null) {
				// Uses the static context, so getInstance must have run first or context is null
				// here.
				dbAdapterInstance = new DBAdapter(context, DATABASE_NAME, null,
						DATABASE_VERSION);
			} else
				db = dbAdapterInstance.getWritableDatabase();
		}
		return db;
	}

	/**
	 * Instantiates the database handler. Calls the super class with same
	 * parameter list
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	private DBAdapter(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		//Call super class
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
		//Instantiate database
		db = super.getWritableDatabase();
		//Copy the context instance to private variable
		DBAdapter.context = context;
		// instantiate the DBAdapter class' instance
		dbAdapterInstance = this;
	}

	/**
	 * Returns instance of DBAdapter database handler. Passes
	 * the context of the activity from which it is instantiated
	 * @param activityContext
	 * @return DBAdapter
	 */
	public static DBAdapter getInstance(Activity activityContext) {
		// Only the first caller's context is used; the application context is taken so the
		// singleton does not hold an activity.
		if (dbAdapterInstance == null) {
			// The empty name and version 1 have no effect; the constructor substitutes the
			// constants.
			dbAdapterInstance = new DBAdapter(activityContext.getApplicationContext(), "", null,
					1);
		}
		return dbAdapterInstance;
	}

	/*On creating database for first time, it executes
	 Create statement on each table*/
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Every statement uses "if not exists", so running onCreate over existing tables does not
		// fail.
		database.execSQL(ICONS_TABLE_CREATE);
		database.execSQL(LANDINGPAGES_TABLE_CREATE);
		database.execSQL(PRODUCTS_TABLE_CREATE);
		database.execSQL(SLIDEITEMS_TABLE_CREATE);
		database.execSQL(TABITEMS_TABLE_CREATE);
		database.execSQL(PRESENTATIONS_TABLE_CREATE);
		database.execSQL(USER_TABLE_CREATE);
	}

	/* On upgradation database version, all the tables are destroyed and recreated.*/
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Any version change drops all tables, including Users, so stored sessions and cached
		// content are lost and must be refetched.
		database.execSQL("drop table if exists Icons");
		database.execSQL("drop table if exists LandingPages");
		database.execSQL("drop table if exists Products");
		database.execSQL("drop table if exists SlideItems");
		database.execSQL("drop table if exists TabItems");
		database.execSQL("drop table if exists Presentations");
		database.execSQL("drop table if exists Users");
		System.out.println("Old version: " + oldVersion);
		System.out.println("New version: " + newVersion);
		// Recreates the tables with the current schema after every drop.
		onCreate(database);
	}

	/**
	 * Passing null makes the next getDb call build a fresh adapter once db is also null.
	 */
	public static void setDbAdapterInstance(DBAdapter dbAdapterInstance) {
		DBAdapter.dbAdapterInstance = dbAdapterInstance;
	}
}
