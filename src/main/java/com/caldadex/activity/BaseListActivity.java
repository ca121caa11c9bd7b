/*
 * Base for list screens, built on BaseActivity. initView binds the xzhuang_list ListView to the
 * subclass adapter. Paging is driven by scrolling: once notifyDataChanged receives data, the
 * activity listens to scrolls. When the list stops with its last row visible, onLoadMore calls
 * loadData again, provided the adapter reports more pages. handleSuccessMessage toggles the
 * no-data footer and unlocks views, and cancelDialog also removes the loading footer.
 */
package com.caldadex.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.caldadex.activity.mode.Node;
import com.caldadex.activity.utils.Utils;

import org.json.JSONObject;

public abstract class BaseListActivity<T extends Node> extends BaseActivity
		implements AbsListView.OnScrollListener {

	protected int listview_id;

	protected BaseListAdapter<T> adapter;
	protected int page = 1;
	protected int limit = 10;
	/**
	 * Reset to 0 by reloadata before it asks for data again.
	 */
	protected int start = 0;
	protected int total = Integer.MAX_VALUE;

	protected abstract BaseListAdapter<T> getAdapter();

	protected ListView listView;

	/**
	 * Cleared in onScrollStateChanged before onLoadMore runs, and set back only by
	 * onLoadMoreComplete. It stays false even when onLoadMore issues no request, so the subclass
	 * must call onLoadMoreComplete to allow the next load.
	 */
	protected boolean loadingMoreComplete = true;
	private View noDataView;

	@Override
	protected void initView() {
		super.initView();
		listView = (ListView) findViewById(R.id.xzhuang_list);
		if (listView != null) {
			listView.setDivider(null);
			// Adding a footer before setAdapter makes ListView wrap the adapter for footers, which
			// older Android versions require before later addFooterView calls. The footer is
			// removed again at once.
			showNoDataView();
			adapter = getAdapter();
			listView.setAdapter(adapter);
			removeNoDataView();
		}
	}

	protected void showFootProgressView() {
		listView.addFooterView(footProgressView());
	}

	protected View createNoDataView() {
		return inflater.inflate(R.layout.no_data, null);
	}

	protected void showNoDataView() {
		if (noDataView == null) {
			noDataView = createNoDataView();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					Utils.getSceenWidth(), Utils.getSceenHeight() - 120);
			noDataView.setLayoutParams(params);
		}
		listView.addFooterView(noDataView);
	}

	protected void removeNoDataView() {
		listView.removeFooterView(noDataView);
	}

	protected void cancelFootProgressView() {
		listView.removeFooterView(footProgressView);
	}

	/**
	 * Requests only while the adapter's page is below its page total. For example, page 2 of 5
	 * loads the next page, while page 5 of 5 does nothing and returns false. setSelection to the
	 * data count scrolls onto the new progress footer.
	 */
	protected boolean onLoadMore() {
		boolean requesting = false;
		if (!adapter.isEmpty()
				&& adapter.getCurrenPage() < adapter.getSumPage()) {
			requesting = true;
			showFootProgressView();
			listView.setSelection(adapter.getCount());
			loadData();
		}

		return requesting;
	}

	/**
	 * The list is cleared without notifying, but the loading footer is shown and
	 * notifyDataSetChanged is called before loadData, so the old rows disappear immediately.
	 */
	protected void reloadata() {
		View buttonRight = findViewById(R.id.btn_top_right);
		if (buttonRight != null) {
			lockView(buttonRight);
		}
		start = 0;
		adapter.clear();
		if (listView.getFooterViewsCount() > 0) {
			removeNoDataView();
		}

		showFootProgressView();
		adapter.notifyDataSetChanged();

		loadData();
	}

	@Override
	public void cancelDialog() {
		super.cancelDialog();
		if (listView.getFooterViewsCount() > 0) {
			cancelFootProgressView();
		}
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		super.notifyDataChanged(object);
		if (!TextUtils.isEmpty(object.toString())) {
			listView.setOnScrollListener(this);
		}
	}

	@Override
	public int handleSuccessMessage(Message msg) {
		if (adapter.isEmpty()) {
			showNoDataView();
		} else {
			if (listView.getFooterViewsCount() > 0) {
				removeNoDataView();
			}
		}
		unLockView();
		return super.handleSuccessMessage(msg);
	}

	@Override
	public int handleErrorMessage(Message msg) {
		return super.handleErrorMessage(msg);
	}

	protected void onLoadMoreComplete() {
		loadingMoreComplete = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last visible position equals getCount() - 1 only when the final row is on screen.
		// getCount here includes footer views.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (loadingMoreComplete) {
				loadingMoreComplete = false;
				onLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
