/*
 * Base activity for pull-to-refresh lists: it wires the refresh layout, the empty view and a
 * no-more footer. A pull is turned into one of two abstract hooks that subclasses implement.
 * Subclasses call showNomoreView when the data runs out, which shows the footer text and allows
 * pulling only from the top; hideNomoreView undoes both.
 */
package org.rj.stars.activities;

import android.view.View;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.ui.EmptyView;

@EActivity(R.layout.listview_layout)
public abstract class ListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mRefreshLayout;
    @ViewById(R.id.empty_view)
    EmptyView mEmptyView;
    @ViewById(R.id.list_view)
    ListView mListView;

    private View mNomoreView;

    @AfterViews
    void init() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color.actionbar_bg_color);
        mListView.setEmptyView(mEmptyView);

        mNomoreView = View.inflate(this, R.layout.no_more_view, null);
        // Added as a non-selectable footer; hideNomoreView then hides its text and allows pulling
        // in both directions.
        mListView.addFooterView(mNomoreView, null, false);
        hideNomoreView();
    }

    abstract void onRefresh();

    abstract void onLoadMore();

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull reloads through onRefresh(); any other direction is taken as a request for
        // the next page.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            onRefresh();
        } else {
            onLoadMore();
        }
    }

    protected void showNomoreView() {
        mNomoreView.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    protected void hideNomoreView() {
        mNomoreView.findViewById(R.id.tv_content).setVisibility(View.GONE);
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
    }

}
