/*
 * Reads a stream of key and string elements through SAX and writes each country entry through
 * DataBaseController. characters collects element text, startElement clears it and marks whether a
 * key or a string is open, and endElement either stores the key or, inside a string, appends the
 * text when the last key is one of seven known names. The value for "security" closes an entry and
 * triggers addContentToDB. endDocument then posts an UpdateEvent on the default EventBus.
 */
package com.dalbedex.allianz.aviation.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalbedex.allianz.aviation.utils.UpdateEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class CountryXMLContentHandler implements ContentHandler {

	private DataBaseController mDataSource;
	private Context mContext;
    /**
     * startElement sets these flags and endElement clears them for the same element name; they
     * decide whether the finished text is a key name or a value.
     */
    private boolean _inKey, _inString;
    private String mKeyValue;
    private ArrayList<String> mDbValues = new ArrayList<String>();
    private StringBuilder mChars = new StringBuilder();


    public CountryXMLContentHandler(DataBaseController datasource, Context context)
    {
        mDataSource = datasource;
		mContext = context;
    }

	@Override
	public void endDocument() throws SAXException {

		EventBus.getDefault().post(new UpdateEvent());
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {

	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {

	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {

	}

	@Override
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void skippedEntity(String name) throws SAXException {

	}

	@Override
	public void startDocument() throws SAXException {


	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		mChars.setLength(0);
		if (localName.equals("key")) {
			_inKey = true;
		}
		else if (localName.equals("string")) {
			_inString = true;
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// The parser may hand an element's text over in several pieces, so it is taken whole here.
		String chars = mChars.toString();
        chars = chars.trim();

		if (_inKey) {
			mKeyValue = chars;
		}
		else if (_inString) {
			// Values are kept by position, not by key. Each entry must give the seven keys in the
			// order CountryISOCode, languageCode, police, medical, fire, general, security, and a
			// string must follow some key because mKeyValue is read here.
			if (mKeyValue.equals("CountryISOCode")) {
				mDbValues.add(chars);
			}
            if (mKeyValue.equals("languageCode")) {
                mDbValues.add(chars);
            }
            if (mKeyValue.equals("police")) {
                mDbValues.add(chars);
            }
            if (mKeyValue.equals("medical")) {
                mDbValues.add(chars);
            }
            if (mKeyValue.equals("fire")) {
                mDbValues.add(chars);
            }
			if (mKeyValue.equals("general")) {
				mDbValues.add(chars);
			}
			// "security" is the last value of a country entry
			if (mKeyValue.equals("security")) {
				mDbValues.add(chars);
				addContentToDB();
			}
		}

		if (localName.equals("key")) {
			_inKey = false;
		}
		else if (localName.equals("string")) {
			_inString = false;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		mChars.append(ch, start, length);
	}

	private void addContentToDB()
	{
        // The indices assume exactly that order. A missing key shifts every later value, and fewer
        // than seven values throw IndexOutOfBoundsException.
        String isoCode = mDbValues.get(0);
        String lngCode = mDbValues.get(1);
        String polNr = mDbValues.get(2);
        String medNr = mDbValues.get(3);
        String fireNr = mDbValues.get(4);
        String gnInfoUrl = mDbValues.get(5);
        String secInfoUrl = mDbValues.get(6);

		// add country info only when the update flag is set
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		if(prefs.getBoolean("UpdatedVersion", false)) {
			mDataSource.addCountryInfo(isoCode,polNr,medNr,fireNr,gnInfoUrl,secInfoUrl);
		}
		else {
			// otherwise remove existing entries for this country
			mDataSource.removeBecauseOfUpdate(isoCode);
		}

		//always add currencies and languages
        mDataSource.addLanguages(isoCode, lngCode);
		mDataSource.addCurrencies(isoCode);

		// Clearing lets the next country's values start at index 0 again.
		mDbValues.clear();
	}

}
