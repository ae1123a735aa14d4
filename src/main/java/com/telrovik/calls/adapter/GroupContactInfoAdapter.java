/*
 * Lists a tab's calls and groups them by the long-format day of their date. setCalls builds the
 * distinct day labels and, for each row, the index of its day, and the SectionIndexer methods
 * answer from those two lists. getView shows the day header only on a day's first row, then the
 * contact name or else the number, the time, and starts a photo load. Rows must arrive grouped by
 * day, as the newest-first order of getRecords gives.
 */
package com.telrovik.calls.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telrovik.calls.R;
import com.telrovik.calls.asynctask.LoadImageTask;
import com.telrovik.calls.database.SQLController;

import java.util.ArrayList;
import java.util.List;

/** A tab's calls in a section a day; a day's first row shows the day. */
public class GroupContactInfoAdapter extends ArrayAdapter<ContactInfo> implements SectionIndexer {

	/**
	 * Called after reloadData has replaced the rows.
	 */
	public interface DataChangeListener {
		void onDataChange();
	}

	protected int tabType;
	private ArrayList<String> days = new ArrayList<String>();
	/**
	 * For each row, the index in days of its day; it runs parallel to the adapter's items.
	 */
	private ArrayList<Integer> sectionOfRow = new ArrayList<Integer>();
	private DataChangeListener dataChangeListener;
	private final java.text.DateFormat timeFormat;

	public GroupContactInfoAdapter(Context context, int tabType) {
		super(context, 0);
		this.tabType = tabType;
		timeFormat = DateFormat.getTimeFormat(context);
	}

	public void setOnDataChangeListener(DataChangeListener dataChangeListener) {
		this.dataChangeListener = dataChangeListener;
	}

	/**
	 * An empty name filter matches every call of the tab; the listener is called afterwards and
	 * must have been set first.
	 */
	public void reloadData(int caller) {
		setCalls(new SQLController(getContext()).getRecords(tabType, ""));
		dataChangeListener.onDataChange();
	}

	protected void setCalls(List<ContactInfo> calls) {
		days.clear();
		sectionOfRow.clear();
		java.text.DateFormat dayFormat = DateFormat.getLongDateFormat(getContext());
		for (ContactInfo call : calls) {
			String day = dayFormat.format(call.date);
			if (!days.contains(day)) {
				days.add(day);
			}
			// Relies on rows being grouped by day: rows on days A, A, B get sections 0, 0, 1.
			sectionOfRow.add(days.size() - 1);
		}
		// The section lists are rebuilt before the items change, so views redrawn on that change
		// read matching lists.
		clear();
		addAll(calls);
	}

	/**
	 * With sections 0, 0, 1, position 1 maps back to 0 and hides its header, while position 2 maps
	 * to 2 and shows it.
	 */
	protected boolean showsDay(int position) {
		return getPositionForSection(getSectionForPosition(position)) == position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_call, parent, false);
		}
		ContactInfo call = getItem(position);
		TextView header = (TextView) view.findViewById(R.id.header);
		header.setText(days.get(getSectionForPosition(position)));
		header.setVisibility(showsDay(position) ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.name)).setText(call.name != null ? call.name : call.number);
		((TextView) view.findViewById(R.id.time)).setText(timeFormat.format(call.date));
		new LoadImageTask(getContext(), (ImageView) view.findViewById(R.id.photo), call.number).execute();
		return view;
	}

	@Override
	public Object[] getSections() {
		return days.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		return sectionOfRow.indexOf(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionOfRow.get(position);
	}
}
