/*
 * Base for list screens. It binds a list, an empty view and a refresh layout, and adds a
 * non-selectable footer. a(w) sends w.TOP to onRefreshTop and every other value to
 * onRefreshBottom. Subclasses supply both loaders and can replace setupFooter.
 */
package com.ralsania.lib.activities;

import android.view.View;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.v;
import com.orangegangsters.github.swipyrefreshlayout.library.w;
import com.ralsania.lib.R;
import com.ralsania.lib.ui.EmptyView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "listview_layout")
public abstract class ListActivity extends BaseActivity implements v {
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	private View footerView;
	
	@AfterViews
	void initViews() {
		refreshLayout.a(this);
		// The refresh colour comes from actionbar_bg_color.
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
		listView.setEmptyView(emptyView);
		footerView = View.inflate(this, R.layout.no_more_view, null);
		listView.addFooterView(footerView, null, false);
		// setupFooter must run after the footer is inflated, because it reads footerView.
		setupFooter();
	}
	
	abstract void onRefreshTop();
	
	abstract void onRefreshBottom();

	@Override
	public void a(w direction) {
		if (direction == w.TOP) {
			onRefreshTop();
		} else {
			onRefreshBottom();
		}
	}
	
	/**
	 * By default this hides the footer's tv_content text. An override replaces both that step and
	 * the refresh layout call below.
	 */
	protected void setupFooter() {
		footerView.findViewById(R.id.tv_content).setVisibility(View.GONE);
		refreshLayout.a(w.BOTH);
	}
}
