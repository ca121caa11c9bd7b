/*
 * Base adapter holding a list of T plus the current page and page total that BaseListActivity uses
 * to decide whether to load more. Subclasses supply the row layout id, setupViewHold and
 * setViewContent. getView inflates a row or reuses a recycled one, keeping the holder under the
 * item_tag_viewhold tag. The list is created lazily by notifyDataChanged, so add, addAll, getItem,
 * getData and removeItemByIndex need one such call first.
 */
package com.caldadex.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caldadex.activity.mode.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<T extends Node> extends BaseAdapter {

	protected Activity activity;
	protected LayoutInflater inflater;
	protected int resource;

	protected List<T> data;

	protected int page = 1;
	protected int sumpage = 1;

	protected abstract Object setupViewHold(View view);

	protected abstract void setViewContent(View view, T item, int position,
			Object viewHold);

	public BaseListAdapter(Activity activity, int resource) {
		this.activity = activity;
		this.resource = resource;
		inflater = LayoutInflater.from(activity);
	}

	public void changeItemLayout(int resourceId) {
		this.resource = resourceId;
		notifyDataSetChanged();
	}

	public void add(T o) {
		data.add(o);
	}

	public void addAll(Collection<T> c) {
		data.addAll(c);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public int getDataSize() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object viewHold = null;
		// A recycled view with id no_data_lay is not an item row and carries no holder, so a new
		// row is inflated instead.
		if (convertView == null || convertView.getId() == R.id.no_data_lay) {
			convertView = inflater.inflate(resource, null);
			viewHold = setupViewHold(convertView);
			convertView.setTag(R.id.item_tag_viewhold, viewHold);
		} else { // 复用已缓存的视图
			viewHold = convertView.getTag(R.id.item_tag_viewhold);
		}
		T object = getItem(position);
		setViewContent(convertView, object, position, viewHold);
		return convertView;
	}

	/**
	 * Appends rather than replaces. The page and page total are recorded even when nodes is null,
	 * but the view refreshes only when nodes is non-null. The cast to T is unchecked, so a wrong
	 * node type fails later where the item is used.
	 */
	public synchronized void notifyDataChanged(Collection<? extends Node> nodes,
			int page, int sumpage) {
		this.page = page;
		this.sumpage = sumpage;
		if (data == null) {
			data = new ArrayList<T>();
		}
		if (nodes != null) {
			for (Node node : nodes) {
				data.add((T) node);
			}
			notifyDataSetChanged();
		}
	}

	public synchronized void notifyDataChanged(Collection<? extends Node> nodes) {
		if (data == null) {
			data = new ArrayList<T>();
		}
		if (nodes != null) {
			for (Node node : nodes) {
				data.add((T) node);
			}
			notifyDataSetChanged();
		}
	}

	public void setCurrenPage(int page) {
		this.page = page;
	}

	public int getCurrenPage() {
		return this.page;
	}

	public void setSumPage(int sumpage) {
		this.sumpage = sumpage;
	}

	public int getSumPage() {
		return this.sumpage;
	}

	/**
	 * Does not call notifyDataSetChanged; callers such as reloadata do so themselves.
	 */
	public void clear() {
		if (data != null) {
			data.clear();
		}
	}

	/**
	 * Returns -1 both when the item is absent and when no data list exists yet.
	 */
	public int index(Object o) {
		return data != null ? data.indexOf(o) : -1;
	}

	public void removeItem(Object o) {
		if (data != null && data.contains(o)) {
			data.remove(o);
			notifyDataSetChanged();
		}
	}

	/**
	 * Indexes outside 0 to size - 1 are ignored.
	 */
	public void removeItemByIndex(int index) {
		if (index >= 0 && index < data.size()) {
			data.remove(index);
			notifyDataSetChanged();

		}
	}

	@Override
	public boolean isEmpty() {
		return data == null || data.isEmpty();
	}

	/**
	 * Copies the first min(size, count) items. For example, 3 items with count 10 yield 3, and a
	 * count of 0 or less yields an empty list.
	 */
	public List<T> getData(int count) {
		int nCount = Math.min(data.size(), count);
		List<T> newResult = new ArrayList<T>();
		for (int i = 0; i < nCount; i++) {
			newResult.add(data.get(i));
		}
		return newResult;
	}
}
