/*
 * Shows three action-bar tabs and, whenever one is selected, replaces the content with a
 * FragmentAllCall built for that tab's position. The position is also kept in the static
 * currentTab, shared across the app. Permissions for recording, phone state, outgoing calls and
 * contacts are requested once, at creation.
 */
package com.telrovik.calls;

import android.Manifest;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telrovik.calls.fragment.FragmentAllCall;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

	public static int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The order here fixes the positions 0, 1 and 2 that onTabSelected passes on and stores in
		// currentTab.
		for (int title : new int[] { R.string.tab_all, R.string.tab_incoming, R.string.tab_outgoing }) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
		requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS }, 0);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		currentTab = tab.getPosition();
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, FragmentAllCall.newInstance(currentTab)).commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
