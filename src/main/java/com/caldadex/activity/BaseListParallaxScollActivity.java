/*
 * Base activity for screens built on a ParallaxScollListView, adding a no-data footer, a progress
 * footer and paging driven by scrolling. initView attaches the adapter supplied by the subclass.
 * notifyDataChanged registers this class as the scroll listener once a response arrives, and from
 * then on onScrollStateChanged calls onLoadMore when the list stops at its last row. The
 * loadingMoreComplete flag gates that call and is set back to true only by onLoadMoreComplete, so
 * a subclass must call it after each page loads. handleSuccessMessage shows or removes the no-data
 * footer depending on whether the adapter is empty.
 */
package com.caldadex.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.caldadex.activity.mode.Node;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.ParallaxScollListView;

import org.json.JSONObject;

public abstract class BaseListParallaxScollActivity<T extends Node> extends BaseActivity implements AbsListView.OnScrollListener {

	protected int page = 1;
	protected int limit = 10;
	protected int start = 0;
	protected int total = Integer.MAX_VALUE; // 全部数据总条数
	protected int listview_id;
	protected ParallaxScollListView listView;
	protected BaseListAdapter<T> adapter;
	private View noDataView;
	/**
	 * Starts true so the first idle stop at the bottom may trigger a load; it is cleared before
	 * each load-more attempt.
	 */
	protected boolean loadingMoreComplete = true; // 加载更多是否已经完成

	@Override
	protected void initView() {
		super.initView();
		listView = (ParallaxScollListView) findViewById(R.id.xzhuang_list);	
		if(listView != null) {
			listView.setDivider(null);
			// Adding a footer before setAdapter makes ListView wrap the adapter so footers can be
			// added and removed later, which older Android releases require; the footer is removed
			// again once the adapter is set.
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
		if(noDataView == null) {
			noDataView = createNoDataView();
			// Sizes the empty view to the screen width and the screen height minus 120 px, so it
			// fills most of the list area.
			AbsListView.LayoutParams params=new  AbsListView.LayoutParams(
					Utils.getSceenWidth(), Utils.getSceenHeight()-120);
			noDataView.setLayoutParams(params);
		}
		// The no-data view is created once and then re-added on each call.
		listView.addFooterView(noDataView);
	}
	
	protected void removeNoDataView() {
		listView.removeFooterView(noDataView);
	}
	
	protected void cancelFootProgressView() {
		listView.removeFooterView(footProgressView);
	}
	protected boolean onLoadMore() {
		boolean isnext = false;
		// Loads only when the adapter already has rows and its current page is below its page
		// count; for example, page 2 of 3 loads, while page 3 of 3 returns false.
		if (!adapter.isEmpty() && adapter.getCurrenPage() < adapter.getSumPage()) {
			showFootProgressView();
			// Position getCount() is the first slot past the data rows, which is the progress
			// footer just added, so the spinner scrolls into view.
			listView.setSelection(adapter.getCount());
			loadData();
			isnext = true;
		}		
		return isnext;
	}
	protected void reloadata() {
		View buttonRight = findViewById(R.id.btn_top_right);
		if(buttonRight!=null){
			lockView(buttonRight);
		}
		start = 0;
		adapter.clear();
		// Removes the no-data footer before adding the progress footer, so a spinner rather than
		// the empty view shows while reloading.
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
		// Any footer present at this point is treated as the progress footer and removed once the
		// dialog closes.
		if (listView.getFooterViewsCount() > 0) { //移除footProgressView
			cancelFootProgressView();
		}
	}

	protected abstract BaseListAdapter<T> getAdapter();

	@Override
	public void notifyDataChanged(JSONObject resp) {
		super.notifyDataChanged(resp);
		if (!TextUtils.isEmpty(resp.toString())) {
			// Paging by scroll only begins after the first response arrives.
			listView.setOnScrollListener(this);
		}
	}


	@Override
	public int handleSuccessMessage(Message msg) {
		
		if(adapter.isEmpty()) {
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
		if (scrollState == SCROLL_STATE_IDLE) {
			// ListView's getCount includes footers; with 10 rows and one footer it is 11, so
			// position 10 must be visible for a load to start.
			if (view.getLastVisiblePosition() == (view.getCount() - 1) && loadingMoreComplete) {
				// Cleared before the call so that further idle events cannot start a second load
				// while this one runs.
				loadingMoreComplete = false;
				onLoadMore();
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
	}
}
