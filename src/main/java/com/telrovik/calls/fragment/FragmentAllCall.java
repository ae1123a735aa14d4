/*
 * Shows one tab of grouped call entries in a list with a pinned header, and swaps it for a second
 * list of name-search results while the action-bar search has text. The tab type is set in the
 * arguments by newInstance and read in onCreate, before onCreateView builds both adapters with it.
 * The grouped adapter's data-change listener reloads the search adapter, so the search results
 * follow the grouped data. Choosing settings first shows an interstitial ad if one is loaded and
 * opens the settings screen when the ad closes; otherwise it opens settings directly.
 */
package com.telrovik.calls.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.foound.widget.AmazingListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telrovik.calls.MainActivity;
import com.telrovik.calls.R;
import com.telrovik.calls.SettingActivity;
import com.telrovik.calls.adapter.GroupContactInfoAdapter;
import com.telrovik.calls.adapter.ListCallAdapter;

public class FragmentAllCall extends Fragment {

	/**
	 * The fragment argument holding the tab type of this fragment.
	 */
	private static final String TAB_TYPE = "tab_type";
	/**
	 * Static, so it is shared by every instance: the tab that last handled a query change,
	 * compared with MainActivity.currentTab to notice a tab switch.
	 */
	private static int oldTab = 0;
	AmazingListView listCall;
    ListCallAdapter searchAdapter;
	private int tabType;
	GroupContactInfoAdapter adapter;
    ListCallAdapter callAdapter;
	private InterstitialAd interstitialAd;
	/**
	 * Returns a new instance of this fragment for the given tab position.
	 */
	public static FragmentAllCall newInstance(int position) {
		FragmentAllCall f = new FragmentAllCall();

		Bundle b = new Bundle();
		// Kept in the arguments so the tab type is there again when the framework re-creates the
		// fragment; onCreate reads it back.
		b.putInt(TAB_TYPE, position);

		f.setArguments(b);

		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects creation through newInstance; without arguments getArguments() returns null and
		// this line throws.
		tabType = getArguments().getInt(TAB_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.list_call, container, false);
		listCall = rootView.findViewById(R.id.listview_call);
		adapter = new GroupContactInfoAdapter(getActivity(), tabType);
		listCall.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.item_composer_header, listCall, false));
		listCall.setAdapter(adapter);
        searchListView = rootView.findViewById(R.id.listview_search);
        searchAdapter = new ListCallAdapter(getActivity(), tabType);
        searchListView.setAdapter(searchAdapter);
		adapter.setOnDataChangeListener(adapterOnChangeData);
		// Ad setup errors are only logged so the view is still returned.
		try {
			callFullAds();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		// Refreshes the grouped list each time the fragment comes back to the foreground.
		adapter.reloadData(4);
		super.onResume();
	}
    ListView searchListView;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Drops items already in the menu before inflating the main menu, so items are not added
		// twice.
		menu.clear();
		inflater.inflate(R.menu.main, menu);
		final MenuItem searchMenu = menu.findItem(R.id.search);

		final SearchView searchView = new SearchView(((MainActivity) getActivity()).getActionBar().getThemedContext());
		MenuItemCompat.setShowAsAction(searchMenu, MenuItem.SHOW_AS_ACTION_ALWAYS);
		searchMenu.collapseActionView();
		MenuItemCompat.setActionView(searchMenu, searchView);
		if (!searchView.isIconified()) {
			searchView.setIconified(true);
		}

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				// If currentTab differs from the last tab seen, the change is treated as a tab
				// switch: search is cancelled and the grouped list restored whatever the text is,
				// and oldTab is updated.
				if (oldTab == MainActivity.currentTab) {
					// Empty text ends the search: the grouped list comes back and the pending
					// search is cancelled.
					if (newText.length() == 0) {
						listCall.setVisibility(View.VISIBLE);
                        searchListView.setVisibility(View.GONE);
                        searchAdapter.cancelSearch();
						adapter.reloadData(5);
					} else {
						listCall.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                searchAdapter.searchByName(newText);
							}
						});

					}
				} else {
					listCall.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                    searchAdapter.cancelSearch();
					adapter.reloadData(6);
					oldTab = MainActivity.currentTab;
				}

				// Returning false leaves SearchView to apply its default handling as well.
				return false;
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setting:
			// When the ad is shown, the settings screen is opened later from onAdClosed, so it
			// appears after the ad.
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				Intent i = new Intent(getActivity(), SettingActivity.class);
				startActivity(i);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void callFullAds() {
		// A fresh interstitial is requested on each onCreateView; it is only shown once isLoaded()
		// returns true.
		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId(getString(R.string.ads_id_full));

		AdRequest adRequestFull = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequestFull);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onAdClosed() {
				Intent i = new Intent(getActivity(), SettingActivity.class);
				startActivity(i);
				super.onAdClosed();
			}
		});
	}

	/**
	 * Keeps the search results in step whenever the grouped adapter reports a data change.
	 */
	private GroupContactInfoAdapter.DataChangeListener adapterOnChangeData = new GroupContactInfoAdapter.DataChangeListener() {

		@Override
		public void onDataChange() {
            searchAdapter.reloadData();
		}

	};
}
