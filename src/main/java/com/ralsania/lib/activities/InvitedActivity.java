/*
 * Lists users invited by the current account, fetched ten at a time from AccountService. initViews
 * sets up the empty view, a non-selectable footer, the adapter and click handling, shows a zero
 * count, and requests the first batch with last id 0. a(w) asks for the batch after the id of the
 * last user held. Tapping a row opens that user's HomepageNewActivity_.
 */
package com.ralsania.lib.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.v;
import com.orangegangsters.github.swipyrefreshlayout.library.w;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.services.AccountService;
import com.ralsania.lib.services.AccountService.InvitedUser;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.risenum.RiseNumberTextView;
import com.ralsania.lib.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_invited")
public class InvitedActivity extends BaseActivity implements AdapterView.OnItemClickListener, v {
	@ViewById(resName = "tv_invited_income")
	RiseNumberTextView incomeText;
	@ViewById(resName = "tv_invited_count")
	TextView invitedCountText;
	@ViewById(resName = "tv_subsidy_count")
	TextView subsidyCountText;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	@ViewById(resName = "ll_invite_count")
	LinearLayout inviteCountLayout;
	private AccountService accountService;
	List<InvitedUser> invitedUsers;
	InvitedUserAdapter adapter;
	View footerView;
	boolean loading = false;

	@AfterViews
	void initViews() {
		setPageCode("25");
		refreshLayout.a(this);
		emptyView.setEmptyText(getString(R.string.no_invited));
		listView.setEmptyView(emptyView);
		footerView = View.inflate(this, R.layout.no_more_view, null);
		// The footer is added before setAdapter and is not selectable.
		listView.addFooterView(footerView, null, false);
		ScreenUtils2.hide(footerView);
		invitedUsers = new ArrayList<InvitedUser>() ;
		adapter = new InvitedUserAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// invited_count is formatted with 0 until real data replaces it.
		invitedCountText.setText(getString(R.string.invited_count, 0));
		inviteCountLayout.setVisibility(View.VISIBLE);
		accountService = StarApplication.apiAdapter.create(AccountService.class);
		loadInvited(0);
	}

	private void loadInvited(int lastId) {
		// The loading state is shown before every request, not only the first.
		emptyView.showLoading();
		accountService.getInvited(lastId, 10, new InvitedCallback2(this));
	}

	@Override
	public void a(w direction) {
		// The same cursor is used whatever the direction. With ids 40, 38, 35 held, it sends 35;
		// with none held, it sends 0, the same as the first load.
		loadInvited(invitedUsers.size() > 0 ? invitedUsers.get(invitedUsers.size() - 1).getId() : 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header, so positions index invitedUsers directly. The footer row sits at
		// position size and fails this check.
		if (position < invitedUsers.size()) {
			Intent intent = new Intent(this, HomepageNewActivity_.class);
			// The tapped user's id goes under "user_id".
			intent.putExtra("user_id", invitedUsers.get(position).getId());
			startActivity(intent);
		}
	}
}
