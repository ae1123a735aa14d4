/*
 * After drawing rows, sets and draws the pinned TextView header to the first visible row's section
 * name.
 */
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/** Stand-in for the outside list: pins a TextView on top with the first visible row's section. */
public class AmazingListView extends ListView {
	private View pinnedHeaderView;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeaderView = view;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getAdapter() instanceof SectionIndexer && getCount() > 0) {
			SectionIndexer indexer = (SectionIndexer) getAdapter();
			((TextView) pinnedHeaderView).setText(
					indexer.getSections()[indexer.getSectionForPosition(getFirstVisiblePosition())].toString());
			pinnedHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0);
			pinnedHeaderView.layout(0, 0, getWidth(), pinnedHeaderView.getMeasuredHeight());
			drawChild(canvas, pinnedHeaderView, getDrawingTime());
		}
	}
}
