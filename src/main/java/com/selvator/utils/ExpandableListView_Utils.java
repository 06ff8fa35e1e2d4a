/*
 * Makes an ExpandableListView as tall as its content, so a surrounding ScrollView can scroll it.
 * Each public method sums measured row heights and hands the total to setHeight, which adds the
 * dividers and writes the height into the layout params.
 */
package com.selvator.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

/**
 * 在 ScrollView 中让 ExpandableListView 显示全部行
 */
public class ExpandableListView_Utils {

	/** 按当前显示的行(组和已展开的子项)设置高度 */
	public static void setMeasuredHeight(ExpandableListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) asks each row for its unconstrained natural size.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		setHeight(listView, totalHeight, adapter.getCount());
	}

	/**
	 * 展开/收起时设置高度
	 * @param expanded 已展开的组数(每组一个子项)
	 */
	public static void setExpandedHeight(ExpandableListView listView, int expanded) {
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		if (adapter == null) {
			return;
		}
		int groupCount = adapter.getGroupCount();
		int totalHeight = 0;
		for (int i = 0; i < groupCount; i++) {
			View group = adapter.getGroupView(i, false, null, listView);
			group.measure(0, 0);
			totalHeight += group.getMeasuredHeight();
		}
		if (groupCount > 0 && expanded > 0) {
			View child = adapter.getChildView(0, 0, true, null, listView);
			child.measure(0, 0);
			// Each expanded group is counted as one child as tall as group 0's first child. With 3
			// groups of 40px, 2 expanded and a 60px child, the total is 120 + 120 = 240.
			totalHeight += child.getMeasuredHeight() * expanded;
		}
		setHeight(listView, totalHeight, groupCount + Math.max(expanded, 0));
	}

	private static void setHeight(ExpandableListView listView, int totalHeight, int rows) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows, so n rows add n - 1 of them: 5 rows with 2px dividers add
		// 8px, and zero rows add none.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(rows - 1, 0);
		listView.setLayoutParams(params);
	}

}
