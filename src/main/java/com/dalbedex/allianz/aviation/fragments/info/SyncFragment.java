package com.dalbedex.allianz.aviation.fragments.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.adapter.CountryXMLContentHandler;
import com.dalbedex.allianz.aviation.adapter.DataBaseController;
import com.dalbedex.allianz.aviation.dialogs.DownloadWarningDialogFragment;
import com.dalbedex.allianz.aviation.utils.LogUtils;
import com.dalbedex.allianz.aviation.utils.UpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

/**
 * Data update: after the download warning is accepted, loads the country data, each country's
 * two pages and the currency rates from the content server.
 */
public class SyncFragment extends Fragment implements View.OnClickListener {

	private final String TAG = SyncFragment.class.getSimpleName();

	private Button mSyncButton;
	private TextView mLastUpdate;

	// set when a download starts, so that the download does not depend on this fragment's views
	private Context mContext;
	private DataBaseController mDataSource;
	private String mServerUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.layout_with_text, container, false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.info_settings_title);

		LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById(R.id.content_linearLayout);
		inflater.inflate(R.layout.sync_layout, contentPlace);

		mSyncButton = (Button) mainLayout.findViewById(R.id.sync_button);
		mSyncButton.setOnClickListener(this);
		mLastUpdate = (TextView) mainLayout.findViewById(R.id.sync_last_update);
		updateLastTime();

		return mainLayout;
	}

	private void updateLastTime() {
		String lastUpdate = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("Updated", getString(R.string.sync_never));
		mLastUpdate.setText(getString(R.string.sync_last_update, lastUpdate));
	}

	@Override
	public void onClick(View v) {
		// the download starts only when the warning is accepted, see onActivityResult
		new DownloadWarningDialogFragment(this).show(getFragmentManager(), "downloadWarning");
	}

	/**
	 * The download warning hands its accept back here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			mContext = getActivity().getApplicationContext();
			mDataSource = MainActivity.getDatabase();
			mServerUrl = getString(R.string.content_server_url);
			mSyncButton.setEnabled(false);
			new SyncTask().execute();
		}
	}

	/**
	 * Posted by CountryXMLContentHandler on the download's thread once the country data is in the
	 * database: saves each country's general and security page. A page that the server lacks is
	 * skipped.
	 */
	@Subscribe
	public void onUpdateEvent(UpdateEvent event) {
		for (String[] info : mDataSource.giveAllCountryInfos()) {
			String isoCode = info[0].toLowerCase(Locale.US);
			savePage(info[1], isoCode + "_ginfo.html");
			savePage(info[2], isoCode + "_sinfo.html");
		}
	}

	private void savePage(String path, String filename) {
		try {
			download(new URL(new URL(mServerUrl), path), mContext.getFileStreamPath(filename));
		} catch (IOException e) {
			LogUtils.d(TAG, "page not loaded: " + path);
		}
	}

	/**
	 * Copies the document at url into file. Nothing is written when the server has no such
	 * document.
	 */
	private static void download(URL url, File file) throws IOException {
		InputStream in = url.openStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private class SyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// country data; the handler fills the database and posts UpdateEvent at its end
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// the handler matches local names, which only a namespace-aware parser reports
				factory.setNamespaceAware(true);
				XMLReader xmlReader = factory.newSAXParser().getXMLReader();
				xmlReader.setContentHandler(new CountryXMLContentHandler(mDataSource, mContext));
				InputStream in = new URL(new URL(mServerUrl),
						mContext.getString(R.string.content_server_countries)).openStream();
				try {
					xmlReader.parse(new InputSource(in));
				} finally {
					in.close();
				}

				// currency rates, read by the currency calculator
				File currency = new File(mContext.getDir("currency", Context.MODE_PRIVATE), "currency.xml");
				download(new URL(new URL(mServerUrl), mContext.getString(R.string.content_server_currencies)), currency);
				String date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date());
				PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("Updated", date).apply();
				return true;
			} catch (Exception e) {
				LogUtils.e(TAG, e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Toast.makeText(mContext, success ? R.string.sync_done : R.string.sync_failed, Toast.LENGTH_LONG).show();
			if (isAdded()) {
				mSyncButton.setEnabled(true);
				updateLastTime();
			}
		}
	}
}
