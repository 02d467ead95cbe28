package com.dalbedex.allianz.aviation.fragments.weather;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The weather fragment for retrieving METARs and
 * TAFs for a given ICAO code.
 * 
 */
public class WeatherFragment extends Fragment {
	
	private final String TAG = WeatherFragment.class.getSimpleName();
	
	/**
	 * The first %s is the data source ("metars" or "tafs") and the second is the station code. For
	 * example, "EDDF" with "tafs" asks for the most recent TAF of the last hour.
	 */
	private static final String WEATHER_URL = "http://www.aviationweather.gov/adds/dataserver_current/httpparam?" +
			"dataSource=%s&requestType=retrieve&format=xml&hoursBeforeNow=1&mostRecent=true&stationString=%s";
	
	private enum ICAOType {METARS, TAFS}
	
	// member views
	private TextView mMetarText;
	private TextView mTafsText;
	private EditText mCodeEditText;
	
	// the dialog to show errors
	private AlertDialog mErrorDialog;
	
	/**
	 * This guards afterTextChanged against re-entry. Its own setText call fires the watcher again,
	 * and the nested call must be skipped.
	 */
	private boolean mIsEdit;
	
	private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			LogUtils.d(TAG, "onEditorAction: " + actionId);
			// Only the keyboard's done action starts a request.
			if(EditorInfo.IME_ACTION_DONE == actionId) {
				LogUtils.d(TAG, "onEditorAction: " + actionId);
				String code = mCodeEditText.getText().toString();
				// check if entered code is valid
				if(code.length() == 4) {
					// set request code for METARs
					IcaoDataRequest metarRequest = new IcaoDataRequest(mMetarText, code, ICAOType.METARS);
					metarRequest.execute();
					// set request code for TAFs
					IcaoDataRequest tafRequest = new IcaoDataRequest(mTafsText, code, ICAOType.TAFS);
					tafRequest.execute();
				} else {
					// show error dialog
					showError(R.string.weather_error_input);
				}
			}
			// The action is not consumed, so the editor's default handling still runs.
			return false;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.layout_with_text, container, false);
		// set title
		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.weather_title);
		
		LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById(R.id.content_linearLayout);
		// inflate layout
		inflater.inflate(R.layout.weather_layout, contentPlace);
		// init views
		mMetarText = (TextView) mainLayout.findViewById(R.id.weather_metar_text);
		mTafsText = (TextView) mainLayout.findViewById(R.id.weather_tafs_text);
		mCodeEditText = (EditText) mainLayout.findViewById(R.id.weather_code_edittext);
		// set listener
		mCodeEditText.setOnEditorActionListener(mEditorListener);
		mCodeEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Empty text is skipped, so clearing the field is never rewritten.
				if(!mIsEdit && !"".equals(text)) {
					mIsEdit = true;
					LogUtils.d(TAG, "onTextChanged: (" + text + "), " + !Pattern.matches("[A-Za-z]{0,4}", text));
					
					// Only the last character is dropped, on the assumption that the latest
					// keystroke broke the rule. For example, "EDD7" becomes "EDD" and "EDDFX"
					// becomes "EDDF".
					if(text.length() > 0 && !Pattern.matches("[A-Za-z]{0,4}", text)) {
						// delete last entered character
						text = text.substring(0, text.length() - 1);
						LogUtils.d(TAG, "delete: (" + text + ")");
					}
					// trim and to upper case
					text = text.toUpperCase(Locale.US).trim();
					LogUtils.d(TAG, "setText: (" + text + ")");
					// This call fires afterTextChanged again. mIsEdit is still true, so that
					// nested call does nothing.
					mCodeEditText.setText(text);
					// put cursor to end of string
					mCodeEditText.setSelection(text.length());
					mIsEdit = false;
				}
				LogUtils.d(TAG, "onTextChanged: " + text);
			}
		});
		
		return mainLayout;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		// dismiss error dialog
		if (mErrorDialog != null) {
			// The dialog is dismissed so it does not stay attached after the fragment pauses.
			mErrorDialog.dismiss();
		}
		
		super.onPause();
	}
	
	/**
	 * Shows an error dialog with the given
	 * string resource as text.
	 * 
	 * @param value the string resource id of the message
	 */
	public void showError(final int value) {
		// Only one dialog is kept at a time. If both requests fail, the second dialog replaces the
		// first.
		if (mErrorDialog != null && mErrorDialog.isShowing()) {
			mErrorDialog.dismiss();
		}
		// A task can finish after the fragment is detached. In that case there is no activity, and
		// no dialog is shown.
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// set message
			builder.setMessage(value);
			// negative button
			builder.setNegativeButton(R.string.weather_error_button, null);
			// title
			builder.setTitle(R.string.weather_error_title);

			mErrorDialog = builder.create();
			mErrorDialog.show();
		}
	}
	
	/**
	 * Async task for downloading METARs and TAFs.
	 * 
	 */
	private class IcaoDataRequest extends AsyncTask<String, Void, String> {

		private TextView dest;
		private String code;
		private ICAOType type;
		
		/**
		 * Creates a new IcaoDataRequest.
		 * 
		 * @param dest Destination field.
		 * @param code Code to retrieve data for.
		 * @param type Type of request.
		 */
		public IcaoDataRequest(TextView dest, String code, ICAOType type) {
			this.dest = dest;
			this.code = code;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// params are unused because execute() is called with no arguments.
			String uri = null;
			if (ICAOType.METARS == type) {
				uri = String.format(WEATHER_URL,
						"metars", code);
			} else if (ICAOType.TAFS == type) {
				uri = String.format(WEATHER_URL,
						"tafs", code);
			}
			if (uri != null) {
				String s = parseData(uri);
				// An empty result is treated like a failure, so it leads to the connection error
				// dialog.
				if(s != null && !"".equals(s)) {
					return s;
				}
			}
			return null;
		}

		private String parseData(String url) {
			String s = null;
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			// the handler matches local names, which only a namespace-aware parser reports
			saxPF.setNamespaceAware(true);
			SAXParser saxP;
			try {
				saxP = saxPF.newSAXParser();
				XMLReader xmlReader = saxP.getXMLReader();
				// never resolve external entities
				xmlReader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});

				XMLHandler handler = new XMLHandler();
				xmlReader.setContentHandler(handler);
				LogUtils.d(TAG, url);
				// The parser downloads the URL itself. This runs on the task's background thread.
				xmlReader.parse(url);
				
				// If no raw_text element appeared, this is the handler's default text rather than
				// null, so it is shown in the field instead of an error.
				s = handler.getResult();
			} catch (ParserConfigurationException e) {
				// Each failure is logged and leaves s null, which onPostExecute turns into the
				// connection error.
				LogUtils.e(TAG, e);
			} catch (SAXException e) {
				LogUtils.e(TAG, e);
			} catch (IOException e) {
				LogUtils.e(TAG, e);
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread, so dest and the dialog can be touched here.
			if(result != null) {
				dest.setText(result);
			} else {
				showError(R.string.weather_error_connection);
			}
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Sax handler to read metar/tafs.xml files.
	 * 
	 */
	private class XMLHandler extends DefaultHandler {
		/**
		 * This text is returned unchanged if the document contains no raw_text element.
		 */
		private String result = "Es ist ein Fehler aufgetreten!";

		private boolean targetElement = false;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
		 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("raw_text".equals(localName)) {
				targetElement = true;
				result = "";
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
		 * java.lang.String, java.lang.String)
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Any closing tag stops capturing, so only the text directly inside raw_text is taken.
			targetElement = false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (targetElement) {
				// The text may come in several pieces. Each raw_text element starts result anew,
				// so when there are several the last one is kept.
				result += new String(ch, start, length);
			}
		}

		/**
		 * Returns the result.
		 * 
		 * @return the last raw text read, or the error text
		 */
		public String getResult() {
			return result;
		}
	}

}
