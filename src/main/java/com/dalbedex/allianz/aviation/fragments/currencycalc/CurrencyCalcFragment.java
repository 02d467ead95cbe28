/*
 * Converts an amount between two currencies using exchange rates parsed from a stored currency.xml
 * file. onCreateView gives each of the two amount fields a watcher that rewrites the other field.
 * It then parses the file into mHandler, builds one CurrencyListAdapter shared by both spinners,
 * and preselects currencies. Rates are relative to a base whose own rate is 1.0, so a conversion
 * divides by the source rate and multiplies by the target rate. When no file exists, the spinners
 * and amount fields are disabled.
 */
package com.dalbedex.allianz.aviation.fragments.currencycalc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.adapter.CountryListAdapter;
import com.dalbedex.allianz.aviation.adapter.CurrencyListAdapter;
import com.dalbedex.allianz.aviation.adapter.DataBaseController;
import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class CurrencyCalcFragment extends Fragment {
	private View mContent;
	private CurrencyContentHandler mHandler;
	private CurrencyListAdapter mCurrencyAdapter;
	
	/**
	 * Rate of the currency chosen in each spinner; both stay null until a spinner reports a
	 * selection, and the watchers do nothing until both are set.
	 */
	private Double mCurrencyFrom;
	private Double mCurrencyTo;
	private EditText mCurrencyFromText;
	private EditText mCurrencyToText;

	private Spinner mCurrencySpinnerFrom, mCurrencySpinnerTo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.layout_with_text, container, false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.txt_currencycalc_title);
		//identify content place in basic container layout
		mContent = inflater.inflate(R.layout.currencycalculator_layout, mainLayout, false);
		LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById(R.id.content_linearLayout);
		contentPlace.addView(mContent);
		
		mCurrencyFromText = (EditText) mContent.findViewById(R.id.txt_currency_start);
		mCurrencyFromText.addTextChangedListener(new DecimalTextWatcher(mCurrencyFromText) {
			@Override
			public void onEdit(String text) {
				// editLock is raised around the write to the other field, so a text change
				// reported while it is held is ignored rather than converted back.
				if (!editLock) {
					if (mCurrencyTo != null){
						if (mCurrencyFrom != null){
							editLock=true;
							
							// Text that does not parse, including an empty field, counts as 0.0
							// and writes 0.00 to the other field; commas are read as decimal
							// points so the formatter's own output can be parsed again.
							double value = 0.0;
							try {
								value = Double.parseDouble(text.replace(',', '.'));
							} catch (NumberFormatException exception) {
							}
							
							double rateFrom = mCurrencyFrom, rateTo = mCurrencyTo;
							// Equal rates give a one-to-one result. Example: with a from rate of
							// 1.10, a to rate of 0.85 and 110 entered, 110 / 1.10 = 100 base
							// units, and 100 * 0.85 = 85.00.
							if (rateFrom == rateTo) rateFrom = rateTo = 1.0;
							double euro = value / rateFrom;
							double newValue = euro * rateTo;
							
							// Uses the default locale's symbols, so the separator may be a comma,
							// which the parse above maps back to a point.
							DecimalFormat df = new DecimalFormat("0.00",new DecimalFormatSymbols());
							String out = df.format(newValue);
							mCurrencyToText.setText(out);
							LogUtils.d("from","t: "+text+", value: "+newValue+", out: "+out);
							
							editLock=false;
						}
					}	
				}
			}
		});
		mCurrencyToText = (EditText) mContent.findViewById(R.id.txt_currency_end);
		mCurrencyToText.addTextChangedListener(new DecimalTextWatcher(mCurrencyToText) {
			
			@Override
			public void onEdit(String text) {
				if (!editLock) {
					if (mCurrencyTo != null){
						if (mCurrencyFrom != null){
							editLock=true;
							
							double value = 0.0;
							try {
								value = Double.parseDouble(text.replace(',', '.'));
							} catch (NumberFormatException exception) {
							}
							
							// Mirrors the From watcher; the rates are swapped because this side
							// converts from the To currency into the From currency.
							double rateFrom = mCurrencyTo, rateTo = mCurrencyFrom;
							if (rateFrom == rateTo) rateFrom = rateTo = 1.0;
							double euro = value / rateFrom;
							double newValue = euro * rateTo;
							
							DecimalFormat df = new DecimalFormat("0.00",new DecimalFormatSymbols());
							String out = df.format(newValue);
							mCurrencyFromText.setText(out);
							LogUtils.d("to","t: "+text+", value: "+newValue+", out: "+out);
							
							editLock=false;
						}
					}	
				}
			}
		});
		mCurrencySpinnerFrom=(Spinner) mContent.findViewById(R.id.spn_currency_start);
		mCurrencySpinnerTo= (Spinner) mContent.findViewById(R.id.spn_currency_end);

		// Enabled first, then disabled again below only if no rate file exists.
		setSpinners(true);

		// Created before parsing, so the parsed lists are already filled when initCurrencyChooser
		// hands this handler to the adapter.
		mHandler = new CurrencyContentHandler();
		// This is the same path that parseNewCurrencyXML builds from getXMLLocation.
		File currency = new File(getActivity().getDir("currency", Context.MODE_PRIVATE).getPath(), "currency.xml");
		if (currency.exists()) {
			LogUtils.d("CurrencyFragment", currency.getPath() + " existiert");
			try {
				parseNewCurrencyXML();
			} catch (FileNotFoundException exception) {
				exception.printStackTrace();
			}
		} else {
			setSpinners(false);
			LogUtils.d("CurrencyFragment", currency.getPath() + " existiert nicht");
		}

		// Must follow the parse, because the adapter is built from mHandler, and
		// setPreselectedCountry relies on the adapter created here.
		initCurrencyChooser();
		setPreselectedCountry();
		return mainLayout;
	}

	private void updateLastTime() {
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Shows the stored Updated text, or nothing if that preference was never written.
		String lastupdate = sharedPrefs.getString("Updated", "");

		TextView lastUpdateText = (TextView) mContent.findViewById(R.id.last_actualisation_date);
		lastUpdateText.setText(lastupdate);
	}

	/* Setting OnItemSelectedListeners on the spinners and also load currency currencyAdapter (for both spinner) */
	@SuppressWarnings("deprecation")
	public void initCurrencyChooser(){
		// One adapter serves both spinners, and its single selected currency is whichever spinner
		// reported last; each listener reads the rate right after selecting, so it keeps its own
		// spinner's rate.
		mCurrencyAdapter=new CurrencyListAdapter(getActivity(), mHandler);
		mCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCurrencySpinnerFrom.setAdapter(mCurrencyAdapter);
		mCurrencySpinnerTo.setAdapter(mCurrencyAdapter);

		mCurrencySpinnerFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.d("CurrencyCalcFragment: ", "Left currency chooser Adapter used");
				mCurrencyAdapter.setSelectedCurrency(position);
				LogUtils.d("CurrencyCalcFragment: ","selected: "+mCurrencyAdapter.getSelectedCurrencyRate());
				mCurrencyFrom=mCurrencyAdapter.getSelectedCurrencyRate();
				// Writing the To field's text back unchanged passes it through that field's
				// watcher again, which recomputes the From amount with the new rate.
				mCurrencyToText.setText(mCurrencyToText.getText().toString());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		mCurrencySpinnerTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.d("CurrencyCalcFragment: ", "Right currency chooser Adapter used");
				mCurrencyAdapter.setSelectedCurrency(position);
				LogUtils.d("CurrencyCalcFragment: ","selected: "+mCurrencyAdapter.getSelectedCurrencyRate());
				mCurrencyTo=mCurrencyAdapter.getSelectedCurrencyRate();
				// Likewise sends the unchanged From amount through its watcher, which recomputes
				// the To amount with the new rate.
				mCurrencyFromText.setText(mCurrencyFromText.getText().toString());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	/* enables or disables the spinners and their text fields */
	public void setSpinners(boolean enabled){
		mCurrencySpinnerFrom.setEnabled(enabled);
		mCurrencySpinnerTo.setEnabled(enabled);

		mCurrencyFromText.setEnabled(enabled);
		mCurrencyToText.setEnabled(enabled);
	}

	public void parseNewCurrencyXML()throws FileNotFoundException {
		try {
			// Selects the XmlPull SAX2 driver, which XMLReaderFactory looks up through this system
			// property.
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			String xmlloc = getXMLLocation();
			FileReader fr = new FileReader(xmlloc + "/currency.xml");
			InputSource is = new InputSource(fr);
			xmlReader.setContentHandler(mHandler);
			try {
				xmlReader.parse(is);
			} finally {
				// Closed in finally, so the file is released even when parsing throws.
				fr.close();
			}
			// The last-update text is refreshed only after a parse that completed.
			updateLastTime();
		} catch (SAXException exception) {
			Log.e(getClass().getName(), exception.getMessage(), exception);
		} catch (IOException exception) {
			Log.e(getClass().getName(), exception.getMessage(), exception);
		}
	}

	private String getXMLLocation() {
		File currency = getActivity().getDir("currency", Context.MODE_PRIVATE);
		return currency.getPath();
	}

	private void setPreselectedCountry() {
		String selectedCountryCode = null;
		int selectedPos = MainActivity.getInstance().getSelectedCountryPos();
		LogUtils.d("test", "selected Country in Homescreen "+selectedPos);
		// Defaults the target to the last currency in the list before trying the home country's
		// currency.
		mCurrencySpinnerTo.setSelection(mCurrencySpinnerTo.getAdapter().getCount()-1);
		if (selectedPos >= 0) {
			// A freshly built country adapter turns the position shared through MainActivity into
			// a country code.
			CountryListAdapter countryAdapter = getCountryAdapter();
			countryAdapter.setSelectedCountry(selectedPos);
			selectedCountryCode = countryAdapter.getSelectedCountryCode();
		}

		LogUtils.d("test", "selected Countrycode "+selectedCountryCode);
		// set preselection
		if (selectedCountryCode != null) {
			// -1 means the adapter found no currency for that country; that case and positions
			// beyond the list leave the default target in place.
			int currencyPos = mCurrencyAdapter.getCurrencyPosition(selectedCountryCode);
			if(currencyPos != -1) {
				if (currencyPos < mCurrencySpinnerTo.getAdapter().getCount()) {
					LogUtils.d("test", "Position in Spinner "+currencyPos);
					mCurrencySpinnerTo.setSelection(currencyPos);
				}
			}
		}
		// Position 8 is EUR in the downloaded list; with no rates downloaded there is nothing to select.
		if (mCurrencySpinnerFrom.getAdapter().getCount() > 8) {
			mCurrencySpinnerFrom.setSelection(8);
		}
	}

	/**
	 * The adapter is not stored in a field; it only serves the lookup in setPreselectedCountry.
	 */
	private CountryListAdapter getCountryAdapter() {
		final DataBaseController dataSource = new DataBaseController(getActivity());
		dataSource.open();

		ArrayList<String> countryIsoCodes = dataSource.giveCountryIsoCodes();
		ArrayList<String> countryNames = dataSource.giveCountryNames(countryIsoCodes, getActivity());

		dataSource.close();
		return new CountryListAdapter(getActivity(), countryNames, countryIsoCodes);
	}

}
