/*
 * Adapts KeyValueEntity rows to a spinner. Each constructor copies the given entries into the
 * adapter's own list, and addAll swaps them and notifies the view. getView and getDropDownView
 * share one inflate-and-bind path, so the closed spinner and its drop-down rows look the same.
 */
package com.selvator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvator.model.KeyValueEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner entries as KeyValueEntity, each shown as its value in the given layout's
 * android.R.id.text1. Entries made from a String[] take their index as id.
 */
public class SpinnerAdapter extends BaseAdapter {
	private Context context;
	private List<KeyValueEntity> list = new ArrayList<KeyValueEntity>();
	private int layout;

	public SpinnerAdapter(Context context, String[] data, int layout) {
		this.context = context;
		this.layout = layout;
		// For {"A", "B"} this makes the entries (0, "A") and (1, "B").
		for (int i = 0; i < data.length; i++) {
			list.add(new KeyValueEntity(i, data[i]));
		}
	}

	public SpinnerAdapter(Context context, ArrayList<KeyValueEntity> data, int layout) {
		this.context = context;
		this.layout = layout;
		list.addAll(data);
	}

	/**
	 * Replaces the entries with the given ones.
	 */
	public void addAll(List<KeyValueEntity> data) {
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the entity's id; callers who want the key read
		// getItem(position).getId().
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused and only its text is rebound. The layout must hold a TextView
		// with id android.R.id.text1, or setText on the next lines gets null.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(list.get(position).getValue());
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
