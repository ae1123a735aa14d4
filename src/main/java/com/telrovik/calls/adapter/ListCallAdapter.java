/*
 * Adds search by contact name to the grouped list. Each search runs getRecords on a background
 * task and swaps the result in when the task ends, and rows never show a day header.
 */
package com.telrovik.calls.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.telrovik.calls.database.SQLController;

import java.util.ArrayList;

/** A tab's calls whose contact name holds the searched text. */
public class ListCallAdapter extends GroupContactInfoAdapter {
	private String name = "";
	private AsyncTask<?, ?, ?> searchTask;

	public ListCallAdapter(Context context, int tabType) {
		super(context, tabType);
	}

	public void searchByName(String name) {
		// A cancelled AsyncTask skips onPostExecute, so a slower earlier search cannot replace a
		// newer one's rows.
		cancelSearch();
		this.name = name;
		searchTask = new AsyncTask<String, Void, ArrayList<ContactInfo>>() {
			@Override
			protected ArrayList<ContactInfo> doInBackground(String... params) {
				return new SQLController(getContext()).getRecords(tabType, params[0]);
			}

			@Override
			protected void onPostExecute(ArrayList<ContactInfo> result) {
				setCalls(result);
			}
		}.execute(name);
	}

	public void cancelSearch() {
		if (searchTask != null) {
			searchTask.cancel(true);
		}
	}

	/**
	 * Repeats the last search. This overloads the inherited reloadData(int) rather than overriding
	 * it, and that method ignores the search text.
	 */
	public void reloadData() {
		searchByName(name);
	}

	@Override
	protected boolean showsDay(int position) {
		return false;
	}
}
