package com.dalbedex.allianz.aviation;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dalbedex.allianz.aviation.adapter.DataBaseController;
import com.dalbedex.allianz.aviation.fragments.HomeFragment;
import com.dalbedex.allianz.aviation.fragments.InfoFragment;

/**
 * The only activity. It holds the opened database and the chosen country for every screen, shows
 * one fragment at a time and hands Back to the registered key listener first.
 */
public class MainActivity extends AppCompatActivity {

	private static final int MENU_INFO = 1;

	private static MainActivity sInstance;
	private static View.OnKeyListener sOnKeyListener;

	private DataBaseController mDatabase;
	private int mSelectedCountryPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		mDatabase = new DataBaseController(this);
		mDatabase.open();

		if (savedInstanceState == null) {
			// every start of the app locks the document safe again
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("locked", true).apply();
			loadFragment(HomeFragment.class, null, false);
		}
	}

	@Override
	protected void onDestroy() {
		mDatabase.close();
		if (sInstance == this) {
			sInstance = null;
			sOnKeyListener = null;
		}
		super.onDestroy();
	}

	public static MainActivity getInstance() {
		return sInstance;
	}

	public static DataBaseController getDatabase() {
		return sInstance.mDatabase;
	}

	public int getSelectedCountryPos() {
		return mSelectedCountryPos;
	}

	public void setSelectedCountryPos(int pos) {
		mSelectedCountryPos = pos;
	}

	/**
	 * The listener gets Back first; it returns true when it has handled the key. Each fragment that
	 * needs Back registers itself again when it resumes.
	 */
	public static void setOnKeyListener(View.OnKeyListener listener) {
		sOnKeyListener = listener;
	}

	/**
	 * Replaces the shown fragment by a new instance of the given class with the given arguments.
	 */
	public static void loadFragment(Class<?> fragmentClass, Bundle args, boolean addToBackStack) {
		Fragment fragment = Fragment.instantiate(sInstance, fragmentClass.getName(), args);
		sOnKeyListener = null;
		FragmentTransaction ft = sInstance.getSupportFragmentManager().beginTransaction();
		ft.replace(android.R.id.content, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		if (sOnKeyListener != null && sOnKeyListener.onKey(null, KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_INFO, Menu.NONE, R.string.menu_info)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_INFO) {
			loadFragment(InfoFragment.class, null, true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
