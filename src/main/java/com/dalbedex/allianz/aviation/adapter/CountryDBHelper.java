/*
 * Defines the schema of the local SQLite database Countryinfo.db and fills part of it from
 * tab-separated asset files. SQLiteOpenHelper runs onCreate, which builds all nine tables, when
 * getWritableDatabase opens a database file that does not exist yet. createDataBase relies on that
 * and then loads each seed table inside one transaction. The public table and column constants
 * must stay equal to the names in the create statements and in the seed file headers.
 */
package com.dalbedex.allianz.aviation.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CountryDBHelper extends SQLiteOpenHelper {
	public static final String CLN_ID = "_id";
    //country table
	public static final String CLN_ISOCODE = "isocode";
	public static final String CLN_COUNTRIES_POLICE = "police";
	public static final String CLN_COUNTRIES_MEDICAL = "medical";
	public static final String CLN_COUNTRIES_FIRE = "fire";
	public static final String CLN_COUNTRIES_GENERAL_INFO = "gninfo";
	public static final String CLN_COUNTRIES_SECURITY_INFO = "secinfo";
	
	//username and birthyear table
	public static final String CLN_FIRSTNAME = "firstname";
	public static final String CLN_LASTNAME = "lastname";
    public static final String CLN_BIRTHYEAR = "birthyear";
    public static final String CLN_EMAIL = "email";
	
	//currency table
    public static final String CLN_CURRENCY_CODE = "curcode";
    public static final String CLN_CURRENCY_RATE = "currate";
	
	//language table
    public static final String CLN_LNG_CODE = "lngcode";
    
    //insurance table
    public static final String CLN_INNAME = "inname";
    public static final String CLN_INDATE_START = "startdate";
    public static final String CLN_INDATE_END = "enddate";
    public static final String CLN_IN_DAYS = "days";

    //insurance to user relation table
    public static final String CLN_INSURANCE_ID = "in_id";
    public static final String CLN_USER_ID = "user_id";

	//medical tables
	public static final String CLN_MEDNAME = "SUGGEST_COLUMN_TEXT_1";
    public static final String CLN_MEDCONTENT_ID = "con_id";
    public static final String CLN_MED_ID = "med_id";

    //search suggestions
    public static final String CLN_CONTENTNAME = "SUGGEST_COLUMN_TEXT_1";
    public static final String CLN_INTENT_DATA = "SUGGEST_COLUMN_INTENT_DATA";

	private static final String DATABASE_NAME = "Countryinfo.db";
    public static final int DATABASE_VERSION = 2;

	private static final String DATABASE_CREATE1 = "create table countries( _id integer primary key autoincrement, "
            + "isocode text not null, police text, medical text, fire text, gninfo text, secinfo text"
            + ");";
	private static final String DATABASE_CREATE2 = "create table usernames( _id integer primary key autoincrement, "
			+ "firstname text not null, lastname text not null, birthyear text not null, email text"
			+ ");";
	private static final String DATABASE_CREATE3 = "create table currencies( _id integer primary key autoincrement, "
			+ "isocode text not null, curcode text not null, currate text"
			+ ");";
    private static final String DATABASE_CREATE4 = "create table languages( _id integer primary key autoincrement, "
            + "isocode text not null, lngcode text"
            + ");";
	private static final String DATABASE_CREATE5 = "create table insurance( _id integer primary key autoincrement, "
			+ "inname text not null, startdate date not null, enddate date not null, days INTEGER"
			+ ");";
    private static final String DATABASE_CREATE6 = "create table inuser( _id integer primary key autoincrement, "
            + "in_id INTEGER references insurance, user_id INTEGER references usernames"
            + "); ";
	private static final String DATABASE_CREATE7 = "create table medicine( _id integer primary key autoincrement, "
			+ CLN_MEDNAME + " text not null, " + CLN_INTENT_DATA + " integer"
			+ ");";
	private static final String DATABASE_CREATE8 = "create table medcontent( _id integer primary key autoincrement, "
			+ CLN_CONTENTNAME + " text not null, " + CLN_INTENT_DATA + " integer"
			+ ");";
	/**
	 * The link table stores only id pairs that reference medicine and medcontent, which is why
	 * SEED_TABLES loads it after both of them.
	 */
	private static final String DATABASE_CREATE9 = "create table medcontentlink( _id integer primary key autoincrement, "
            + "med_id INTEGER references medicine, con_id INTEGER references medcontent"
            + "); ";

	public static final String TABLE_COUNTRIES = "countries";
	public static final String TABLE_USERNAMES = "usernames";
    public static final String TABLE_CURRENCIES = "currencies";
    public static final String TABLE_LANGUAGES = "languages";
    public static final String TABLE_IN_NAME = "insurance";
    public static final String TABLE_IN_USER = "inuser";
    public static final String TABLE_MED_NAMES = "medicine";
    public static final String TABLE_MED_CONTENT = "medcontent";
    public static final String TABLE_MED_CONTENT_LINK = "medcontentlink";
    
    /**
     * Tables filled on first start from assets/seed/<table>.tsv, whose first line names the columns.
     */
    private static final String[] SEED_TABLES = {TABLE_COUNTRIES, TABLE_LANGUAGES, TABLE_MED_NAMES,
            TABLE_MED_CONTENT, TABLE_MED_CONTENT_LINK};

    /**
     * Kept for getDatabasePath and getAssets in createDataBase; onCreate and onUpgrade get their
     * database from the helper instead.
     */
    private Context mContext;

    public CountryDBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Creates Countryinfo.db on first start and fills it from the seed files in the assets.
	 */
	public void createDataBase() throws IOException
	{
		// This check is what stops a second seeding. getWritableDatabase below creates the file
		// and runs onCreate, so on first launch the tables are made and filled, and on every later
		// launch the method returns here.
		if (mContext.getDatabasePath(DATABASE_NAME).exists()) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		// All seed files load in one transaction. If a read or an insert throws,
		// setTransactionSuccessful is skipped and endTransaction in finally rolls back, so no
		// table keeps partial rows.
		db.beginTransaction();
		try {
			for (String table : SEED_TABLES) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						mContext.getAssets().open("seed/" + table + ".tsv"), "UTF-8"));
				// The header gives the column names in file order. It is split without a limit, so
				// a trailing tab would drop a name, and an empty file makes readLine return null
				// and throws here.
				String[] columns = reader.readLine().split("\t");
				String line;
				while ((line = reader.readLine()) != null) {
					// The -1 limit keeps trailing empty fields, so a row such as "A\t\t" still
					// yields three fields and stores empty strings. Each row needs at least as
					// many fields as the header has columns; extra fields are ignored.
					String[] fields = line.split("\t", -1);
					ContentValues values = new ContentValues();
					for (int i = 0; i < columns.length; i++) {
						// Every value goes in as a string, and SQLite column affinity decides how
						// it is stored; an integer column turns "3" into the number 3.
						values.put(columns[i], fields[i]);
					}
					// insertOrThrow throws SQLException on a failed row instead of returning -1,
					// which rolls back the whole transaction.
					db.insertOrThrow(table, null, values);
				}
				reader.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		LogUtils.d("DBHelper", "DB seeded");
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(DATABASE_CREATE1);
		db.execSQL(DATABASE_CREATE2);
		db.execSQL(DATABASE_CREATE3);
        db.execSQL(DATABASE_CREATE4);
        db.execSQL(DATABASE_CREATE5);
        db.execSQL(DATABASE_CREATE6);
        db.execSQL(DATABASE_CREATE7);
        db.execSQL(DATABASE_CREATE8);
        db.execSQL(DATABASE_CREATE9);
		LogUtils.d("DBHelper", "DB created................................................................................................................");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

}
