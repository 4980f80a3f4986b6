/*
 * Shows the phone-contact list and links to three other screens. initViews fills the shared
 * contacts list from a JSON cache, binds it to ContactAdapter, enables pulls in both directions
 * and requests the first page with offset 0. A top pull reloads from 0. A bottom pull sends the
 * current number of loaded contacts as the offset. Each reply goes to a ContactListCallback.
 * addAttention sends a follow request through FriendShipService and passes the row position to an
 * AttentionCallback.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R$color;
import com.ralsania.lib.R$id;
import com.ralsania.lib.R$layout;
import com.ralsania.lib.R$string;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.ContactAdapter;
import com.ralsania.lib.adapters.ContactItemListener;
import com.ralsania.lib.services.ContactService;
import com.ralsania.lib.services.ContactService$ContactBean;
import com.ralsania.lib.services.FriendShipService;
import com.ralsania.lib.services.UserService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_my_phone_contact")
public class MyPhoneContactActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener, ContactItemListener {

	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	@ViewById(resName = "chat_phone_contact_rlly")
	RelativeLayout rootLayout;
	@ViewById(resName = "iv_famous")
	ImageView famousIcon;
	@ViewById(resName = "iv_xingmo")
	ImageView xingmoIcon;
	@ViewById(resName = "iv_nearby")
	ImageView nearbyIcon;
	
	/**
	 * One list shared by the restored cache and the adapter. Its size is also the paging offset
	 * for the next bottom pull.
	 */
	List<ContactService$ContactBean> contacts;
	ContactAdapter contactAdapter;
	private ContactService contactService;
	private UserService userService;
	private FriendShipService friendShipService;

	@AfterViews
	public void initViews() {
		setPageTag("42");
		contacts = new ArrayList<ContactService$ContactBean>();
		restoreCache();
		contactAdapter = new ContactAdapter(contacts, this);

		// Both directions are enabled: a top pull reloads from offset 0, and a bottom pull asks
		// for the next page.
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayout.setColorSchemeColors(R$color.actionbar_bg_color);
		refreshLayout.setOnRefreshListener(this);
		listView.setAdapter(contactAdapter);
		emptyView.setEmptyText("通讯簿未加载成功，请刷新");
		listView.setEmptyView(emptyView);
		listView.setOnScrollListener(new PauseOnScrollListener(
				StarApplication.imageLoader, false, true));
		famousIcon.setOnClickListener(this);
		xingmoIcon.setOnClickListener(this);
		nearbyIcon.setOnClickListener(this);
		// contactService and friendShipService come from newApiAdapter, but userService comes from
		// apiAdapter.
		contactService = StarApplication.newApiAdapter.create(ContactService.class);
		userService = StarApplication.apiAdapter.create(UserService.class);
		friendShipService = StarApplication.newApiAdapter.create(FriendShipService.class);
		loadContacts(0);
	}
	
	/**
	 * The offset goes both to the service call and to the callback. The empty view shows its
	 * loading state first.
	 */
	private void loadContacts(int lastId) {
		emptyView.showLoading();
		contactService.more(lastId, new ContactListCallback(this,
				this, lastId));
	}

	/**
	 * Skips null or empty lists, so the "contact" cache keeps its last non-empty value.
	 */
	private void saveCache(List<ContactService$ContactBean> topics) {
		if (topics != null && !topics.isEmpty())
			saveCache("contact",
					new Gson().toJson(topics));
	}

	/**
	 * With no cached JSON, contacts stays empty and the empty view's text shows until a reply
	 * arrives.
	 */
	private void restoreCache() {
		String json = loadCache("contact");
		if (json != null) {
			List<ContactService$ContactBean> cachedTopics = new Gson().fromJson(json,
					new ContactCacheTypeToken(this).getType());
			contacts.addAll(cachedTopics);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if(direction == SwipyRefreshLayoutDirection.TOP) {
			loadContacts(0);
		}else {
			// The offset is the count of loaded contacts, not an id from the list. Example: with
			// 20 contacts loaded, a bottom pull calls loadContacts(20). With none loaded it sends
			// 0, the same as a top refresh.
			int lastId = 0;
			if(contacts.size() > 0) {
				lastId = contacts.size();
			}
			loadContacts(lastId);
		}
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == R$id.iv_famous) {
			Analytics.EventTracker.onEvent("42.4");
			Map<String, String> parmMap = new HashMap<String, String>();
			Intent intent = new Intent(getApplicationContext(),
					MainActivity_.class);
			// The "tab" extra is 1 here and 0 for the iv_xingmo branch. Each branch finishes this
			// activity after starting the next screen.
			intent.putExtra("tab", 1);
			startActivity(intent);
			finish();
		} else if (vId == R$id.iv_xingmo) {
			Analytics.EventTracker.onEvent("42.5");
			Intent intent = new Intent(getApplicationContext(),
					MainActivity_.class);
			intent.putExtra("tab", 0);
			startActivity(intent);
			finish();
		} else if (vId == R$id.iv_nearby) {
			Analytics.EventTracker.onEvent("42.6");
			startActivity(new Intent(getApplicationContext(),
					NearByActivity_.class));
			finish();
		}
		
	}

	/**
	 * Sends the follow request for userId. The list position travels with the AttentionCallback
	 * instead of being stored on this activity.
	 */
	public void addAttention(int userId, int position) {
		friendShipService.addAttention(userId, new AttentionCallback(this, this, position));
	}

	
	@Override
	protected void onResume() {
		initActionBar();
		super.onResume();
	}

	public void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R$layout.actionbar_customview_message);
		View customView = actionBar.getCustomView();
		TextView titleTextView = (TextView) customView
				.findViewById(R$id.sendId);
		titleTextView.setText(R$string.phone_contact);
		customView.findViewById(R$id.menu_people).setVisibility(View.INVISIBLE);
		customView.findViewById(R$id.layout_back).setOnClickListener(
				new ContactBackClickListener(this));
	}

	@Override
	public void setRootVisibility(int visibility) {
		// Anything other than VISIBLE, including GONE, becomes INVISIBLE.
		if (visibility == View.VISIBLE) {
			rootLayout.setVisibility(View.VISIBLE);
		} else {
			rootLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Modifies the list in place. For each entry, every later entry with an equal nickname is
	 * removed through remove(Object). bean1 is read once per outer step.
	 */
	public void removeDuplicates(ArrayList<ContactService$ContactBean> contactList) {
		for (int i = 0; i < contactList.size(); i++) {
			ContactService$ContactBean bean1 = contactList.get(i);
			for (int j = i + 1; j < contactList.size(); j++) {
				ContactService$ContactBean bean2 = contactList.get(j);
				if (bean1.nickname.equals(bean2.nickname)) {
					contactList.remove(contactList.get(j));
					// After a removal the later elements shift left by one, so j is stepped back
					// to check the element now at that index.
					j--;
				}
			}
		}
	}
}
