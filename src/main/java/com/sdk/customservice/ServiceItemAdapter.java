/*
 * Feeds a list of strings to a list widget, one inflated row per string showing its text in a
 * single TextView. Rows are recycled: a ViewHolder kept as the view's tag means findViewById runs
 * only when a row is first built.
 */
package com.sdk.customservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.c.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceItemAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> items = null;

	public ServiceItemAdapter(Context context, List<String> data) {
		this.context = context;
		// The caller's list is kept by reference, not copied, so it must be an ArrayList or null,
		// or the cast throws ClassCastException. A null list gives zero rows.
		items = (ArrayList<String>) data;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.pop_service_adapter_item, null);
			holder.label = (TextView) view.findViewById(R.id.tv);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.label.setText(items.get(position));

		return view;

	}

	static class ViewHolder {
		TextView label;
	}
}
