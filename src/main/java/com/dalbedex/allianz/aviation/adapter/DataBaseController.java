/*
 * Wraps the app's SQLite database of countries, per-country language and currency codes, and
 * medicines linked many-to-many to their contents. The constructor has the helper create the
 * database, and open() must then run before any read or write, because every query goes through
 * mDatabase; close() releases the helper. Writers insert or update rows. Readers either return
 * filled lists with their cursors closed, or return open cursors positioned on the first row.
 * Country display names come from Locale, with a string-resource fallback for codes that Locale
 * cannot name.
 */
package com.dalbedex.allianz.aviation.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class is linked wit all the functions necessary for database
 * interaction
 */
public class DataBaseController {

    private CountryDBHelper mDbHelper;
    private Context mContext;
    /**
     * Null until open() runs; every query and insert below dereferences it, so open() has to come
     * first.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Country of the device locale at construction, e.g. "DE". addCurrencies passes it as the
     * language part of a Locale, which Currency.getInstance ignores.
     */
    private String mHomeCountry;


    public DataBaseController(Context context) {
        mContext = context;
        mDbHelper = new CountryDBHelper(context);
        try {
            // Runs before anything can call open(). The checked IOException is turned into an
            // Error, so a failed setup makes construction fail outright.
            mDbHelper.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        mHomeCountry = context.getResources().getConfiguration().locale.getCountry();
    }

    public void open() throws SQLException {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    public void close() throws SQLException {
        mDbHelper.close();
    }

    public boolean isOpen() {
        return mDatabase != null && mDatabase.isOpen();
    }

    public void removeBecauseOfUpdate(String isocode) {
        // Locale.US keeps the lowercasing independent of the device locale: "IT" always becomes
        // "it_ginfo.html", even where Turkish rules would turn "I" into a dotless i.
        String filename = isocode.toLowerCase(Locale.US) + "_ginfo.html";
        File infoFile = mContext.getFileStreamPath(filename);
        // The boolean result is ignored, so a file that is already absent changes nothing.
        infoFile.delete();
    }

    public void addCountryInfo(String isoCode, String polNr, String medNr
            , String fireNr, String gnInfoUrl, String secInfoUrl) {
        ContentValues values = new ContentValues();
        values.put("isocode", isoCode);
        values.put("police", polNr);
        values.put("medical", medNr);
        values.put("fire", fireNr);
        values.put("gninfo", gnInfoUrl);
        values.put("secinfo", secInfoUrl);
        // The cursor only gates the update. Just the gninfo column of an existing row with this
        // code is rewritten, and when no row matches, nothing changes and nothing is inserted.
        Cursor cursor = mDatabase.query("countries", new String[]{"gninfo"},
                "isocode LIKE ?", new String[]{isoCode}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            ContentValues c = new ContentValues();
            c.put("gninfo", gnInfoUrl);
            mDatabase.update("countries", c, "isocode=?", new String[]{isoCode});
            cursor.close();
        }
    }

    public void addLanguages(String isocode, String language_code) {
        ContentValues values = new ContentValues();
        values.put("isocode", isocode);
        values.put("lngcode", language_code);
        mDatabase.insert("languages", null, values);
    }

    public void addCurrencies(String isocode) {
        ContentValues values = new ContentValues();
        // Codes whose currency is set by hand instead of being looked up via the locale
        if (isocode.equals("KN")) {
            values.put("isocode", isocode);
            values.put("curcode", "XCD");
        } else if (isocode.equals("SR")) {
            values.put("isocode", isocode);
            values.put("curcode", "SRD");
        } else if (isocode.equals("KO")) {
            values.put("isocode", isocode);
            values.put("curcode", "EUR");
        } else if (isocode.equals("SS")) {
            values.put("isocode", isocode);
            values.put("curcode", "SSP");
        } else {
            LogUtils.d("Normal", isocode);
            // Currency.getInstance throws IllegalArgumentException for a country code it does not
            // support, so new codes of that kind need a manual case above. toString yields the ISO
            // 4217 code.
            Currency currency = Currency.getInstance(new Locale(mHomeCountry, isocode));
            values.put("isocode", isocode);
            values.put("curcode", currency.toString());
        }
        mDatabase.insert("currencies", null, values);

    }

    /**
     * Both ids are the row ids returned by addMedicine and addMedContent; giveMediContent later
     * joins through these link rows.
     */
    public void addContentToMedicine(long med_id, long content_id) {
        ContentValues values = new ContentValues();
        values.put("med_id", med_id);
        values.put("con_id", content_id);
        mDatabase.insert("medcontentlink", null, values);
        LogUtils.d("ReadCountryInfo", "Content linked with Medicine");
    }

    /**
     * SUGGEST_COLUMN_INTENT_DATA is 2 here and 1 in addMedicine, which tells content rows from
     * medicine rows. The id is SQLiteDatabase.insert's row id, or -1 if the insert failed.
     */
    public long addMedContent(String content_name) {
        ContentValues values = new ContentValues();
        values.put("SUGGEST_COLUMN_TEXT_1", content_name);
        values.put("SUGGEST_COLUMN_INTENT_DATA", 2);
        long id = mDatabase.insert("medcontent", null, values);
        LogUtils.d("ReadCountryInfo", "MedContent added");
        return id;
    }

    public long addMedicine(String med_name) {
        ContentValues values = new ContentValues();
        values.put("SUGGEST_COLUMN_TEXT_1", med_name);
        values.put("SUGGEST_COLUMN_INTENT_DATA", 1);
        long id = mDatabase.insert("medicine", null, values);
        LogUtils.d("ReadCountryInfo", "Medicine added");
        return id;
    }

    /**
     * The cursor stays open and sits on the first row, so the caller has to close it. Its _id
     * column is what cursor-backed adapters require.
     */
    public Cursor giveMediNames() {
        Cursor cursor = mDatabase.query("medicine",
                new String[]{"_id", "SUGGEST_COLUMN_TEXT_1"},
                null, null, null, null, "SUGGEST_COLUMN_TEXT_1 ASC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public ArrayList<String> giveMediContent(Integer pos) {
        ArrayList<String> medi_content = new ArrayList<String>();
        // pos is concatenated into the SQL as the medicine row id. A null pos yields
        // "med_id=null", which matches no row and gives an empty list.
        String MY_QUERY = "SELECT SUGGEST_COLUMN_TEXT_1 FROM medcontentlink mcl INNER JOIN medcontent mc ON mcl.con_id=mc._id WHERE mcl.med_id=" + pos;
        Cursor cursor = mDatabase.rawQuery(MY_QUERY, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        LogUtils.d("ReadCountryInfo", "Contentcount: " + cursor.getCount());
        // Reads count rows starting from the row that moveToFirst selected. Each entry is one
        // content name linked to the medicine.
        for (int i = 0; i < cursor.getCount(); i++) {
            medi_content.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return medi_content;
    }

    /**
     * Return a Cursor over the medicines whose names start with the constraint
     *
     * @param constraint String to match beginning of names against, or null for all medicines
     * @return Cursor over all matching medicines
     * @throws android.database.SQLException if the query fails
     */
    public Cursor getMatchingMedicines(String constraint) throws SQLException {
        String queryString = "SELECT _id, SUGGEST_COLUMN_TEXT_1, SUGGEST_COLUMN_INTENT_DATA FROM medicine";
        if (constraint != null) {
            // Appending % turns the match into a prefix match: "  asp " becomes "asp%". SQLite
            // LIKE ignores ASCII case, so "Aspirin" matches.
            constraint = constraint.trim() + "%";
            queryString += " WHERE SUGGEST_COLUMN_TEXT_1 LIKE ?";
        }
        queryString += " ORDER BY SUGGEST_COLUMN_TEXT_1 ASC";

        String[] params = new String[]{constraint};
        // With no constraint the query has no placeholder, so no bind arguments may be passed.
        if (constraint == null) {
            params = null;
        }

        try {
            Cursor cursor = mDatabase.rawQuery(queryString, params);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        } catch (SQLException e) {
            LogUtils.e("AutoCompleteDbAdapter", e.toString());
            throw e;
        }
    }

    public ArrayList<String> giveCountryNames(ArrayList<String> isocodes, Context context) {
        String[] missingIsos = context.getResources().getStringArray(R.array.countries_missing_isos);
        String[] missingNames = context.getResources().getStringArray(R.array.countries_missing_names);
        Map<String, String> missingCountries = new HashMap<String, String>();

        // The two resource arrays are paired by index, so missingNames must be at least as long as
        // missingIsos.
        for (int i = 0; i < missingIsos.length; i++) {
            missingCountries.put(missingIsos[i], missingNames[i]);
        }
        ArrayList<String> countryNamesList = new ArrayList<String>();
        String homeCountry = context.getResources().getConfiguration().locale.getCountry();
        for (int i = 0; i < isocodes.size(); i++) {
            // getDisplayCountry() names the country in the default locale and returns the bare
            // code when it knows no name. That is why name equal to the code signals a missing
            // name.
            String name = new Locale(homeCountry, isocodes.get(i)).getDisplayCountry();
            // GB always takes its name from the resource array. A code that needs the fallback but
            // is absent from the arrays adds null to the list.
            if (isocodes.get(i).equals(name) || isocodes.get(i).equals("GB")) {
                name = missingCountries.get(isocodes.get(i));
            }
            countryNamesList.add(name);
        }
        return countryNamesList;

    }

    public ArrayList<String> giveCountryIsoCodes() {
        ArrayList<String> isoCodeList = new ArrayList<String>();
        Cursor cursor = mDatabase.query("countries", new String[]{"_id", "isocode"},
                null, null, null, null, null, null);
        if (cursor != null) {
            // A fresh cursor sits before the first row, so moveToNext also reads the first row. An
            // empty table gives an empty list.
            while (cursor.moveToNext()) {
                isoCodeList.add(cursor.getString(1));
            }
            cursor.close();
        }
        return isoCodeList;
    }

    /**
     * With no wildcard, LIKE matches the code ignoring ASCII case, so "de" finds "DE". The code
     * comes from the first matching row, and is null when no row matches.
     */
    public String giveCountryLanguageCode(String isocode) {
        String code = null;
        Cursor cursor = mDatabase.query("languages", new String[]{"_id", "lngcode"},
                "isocode LIKE ?", new String[]{isocode}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                code = cursor.getString(1);
            }
            cursor.close();
        }
        return code;
    }

    public ArrayList<String[]> giveAllCountryInfos() {
        ArrayList<String[]> allCountryInfo = new ArrayList<String[]>();
        Cursor cursor = mDatabase.query("countries",
                new String[]{"_id", "isocode", "gninfo", "secinfo"}
                , null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Each entry is {isocode, gninfo, secinfo}; the queried _id is skipped.
                String[] infos = {"", "", ""};
                infos[0] = cursor.getString(1);
                infos[1] = cursor.getString(2);
                infos[2] = cursor.getString(3);
                allCountryInfo.add(infos);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return allCountryInfo;
    }
}
