/*
 * Collects exchange rates from an XML document streamed through SAX into three parallel lists of
 * currency codes, display names and rates, where one index describes one currency. The first start
 * element since construction or resetData seeds index 0 with EUR at rate 1.0. Cube elements then
 * add the date or one currency each, and every other callback is empty. Without resetData, a
 * second parse appends after the first and adds no second EUR entry.
 */
package com.dalbedex.allianz.aviation.fragments.currencycalc;

import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class CurrencyContentHandler implements ContentHandler {
	private ArrayList<String> currency_code = new ArrayList<String>();
	private ArrayList<String> currency_names = new ArrayList<String>();
	private ArrayList<Double> currency_rate = new ArrayList<Double>();
	private String date;
	/**
	 * Counts start elements; only the value 0 matters, and it is used to seed EUR once.
	 */
	private int count = 0;

	public String getDate() {
		return date;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {}

	public void endDocument() throws SAXException {}

	public void endElement(String uri, String localName, String qName) throws SAXException {}

	public void endPrefixMapping(String prefix) throws SAXException {}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}

	public void processingInstruction(String target, String data) throws SAXException {}

	public void setDocumentLocator(Locator locator) {}

	public void skippedEntity(String name) throws SAXException {}

	public void startDocument() throws SAXException {}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		Locale currentLocale = Locale.getDefault();

		// Seeded on the first element whatever its name, so EUR holds index 0 with the base rate.
		if (count == 0) {
			currency_code.add("EUR");
			Currency currency = Currency.getInstance("EUR");
			currency_names.add(currency.getCurrencyCode() + " - "
					+ currency.getSymbol(currentLocale));
			currency_rate.add(1.0);
			LogUtils.d("Parsing", "StartDocument" + currency_code.get(0) + " " + String.valueOf(currency_rate.get(0)));
		}

		if (localName.equals("Cube")) {
			// A Cube with time carries the date, and one with both currency and rate becomes an
			// entry: for example, USD with rate 1.1 is appended at the same index in all three
			// lists. Cube elements with neither attribute are only counted.
			if (atts.getValue("time") != null) {
				date = atts.getValue("time");
				LogUtils.d("Parsing", "Date: " + date);
			} else if ((atts.getValue("currency") != null) && (atts.getValue("rate") != null)) {
				LogUtils.d("Parsing", "Startelement");
				LogUtils.d("Parsing", "Currency: " + atts.getValue("currency"));
				LogUtils.d("Parsing", "Rate: " + atts.getValue("rate"));
				currency_code.add(atts.getValue("currency"));

				Currency currency = Currency.getInstance(atts.getValue("currency"));
				// The name is the code, a dash and the symbol for the default locale, so the same
				// code may show a different symbol on another device.
				currency_names.add(currency.getCurrencyCode() + " - "
						+ currency.getSymbol(currentLocale));
				currency_rate.add(Double.valueOf(atts.getValue("rate")));
			}
		}
		count++;
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {}

	public ArrayList<String> getParsedCurrencyCodes() {
		return currency_code;
	}

	public ArrayList<String> getParsedCurrencyNames() {
		return currency_names;
	}

	public ArrayList<Double> getParsedCurrencyRates() {
		return currency_rate;
	}
	
	public void resetData() {
		currency_code = new ArrayList<String>();
		currency_names = new ArrayList<String>();
		currency_rate = new ArrayList<Double>();
		date = null;
		count = 0;
	}
}
