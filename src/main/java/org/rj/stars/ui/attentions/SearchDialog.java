/*
 * A top-anchored dialog that filters a given list of SearchBean by typed text and lists matching
 * users with avatar and nickname. A bean matches when its keywords contain the input prefixed with
 * a comma. Tapping a row opens that user's homepage. mResultList and lastSearchKey persist between
 * keystrokes. When the new key extends the last one, the current results are only narrowed;
 * otherwise the full source list is rescanned.
 */
package org.rj.stars.ui.attentions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageActivity_;
import org.rj.stars.beans.SearchBean;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;

public class SearchDialog extends Dialog implements
		android.widget.AdapterView.OnItemClickListener {
	private Context mContent;
	private EditText mSearchEdit;
	/**
	 * The source list is kept by reference as given.
	 */
	private List<SearchBean> mSearchList;
	private ListView mListView;
	private List<SearchBean> mResultList;
	private EmptyView mEmptyView;
	private ResultAdapter mAdapter;
	/**
	 * The last key, comma included, that decides whether to narrow or rebuild.
	 */
	private String lastSearchKey;

	public SearchDialog(Context context, List<SearchBean> searchList) {
		super(context, R.style.bottom_dialog_style);
		this.mContent = context;
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		setContentView(R.layout.search_dialog);
		// Asks for the soft keyboard to be shown together with the dialog.
		dialogWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.mSearchList = searchList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.lv_search_resut);
		mListView.setOnItemClickListener(this);
		mEmptyView = (EmptyView) findViewById(R.id.empty_view);
		mEmptyView.setEmptyString(StarApplication.getInstance().getString(
				R.string.no_search_result));
		// The list stays hidden, with the empty state showing, until something is typed.
		mEmptyView.showEmpty();
		mListView.setVisibility(View.GONE);
		mResultList = new ArrayList<SearchBean>();
		mAdapter = new ResultAdapter();
		mListView.setAdapter(mAdapter);
		mSearchEdit = (EditText) findViewById(R.id.edt_search);
		mSearchEdit.addTextChangedListener(textWatcher);
		
		mSearchEdit.requestFocus();
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the text only hides the list; the results and lastSearchKey are kept, so
			// the next key is compared against them.
			if (s == null || s.length() == 0) {
				mListView.setVisibility(View.GONE);
				return;
			}
			mListView.setVisibility(View.VISIBLE);
			// The comma makes a match start right after a comma. For example, keywords
			// ",tom,jerry" match input "je" as ",je", but not "er", because ",er" does not occur.
			String searchKey = "," + s.toString();

			// A longer key only narrows the previous results, so filter them in place
			if (!TextUtils.isEmpty(lastSearchKey)
					&& searchKey.startsWith(lastSearchKey)) {
				// Example: after ",ab", the key ",abc" only narrows, because any keywords
				// containing ",abc" also contain ",ab" and are already in the results.
				Iterator<SearchBean> it = mResultList.iterator();
				while (it.hasNext()) {
					SearchBean bean = it.next();
					if (!bean.getKeywords().contains(searchKey)) {
						it.remove();
					}
				}
			} else {
				// A key that does not extend the last one, e.g. ",ab" after ",abc", rebuilds the
				// results from the full source list.
				mResultList.clear();
				for (SearchBean bean : mSearchList) {
					if (bean.getKeywords().contains(searchKey)) {
						mResultList.add(bean);
					}
				}
			}
			lastSearchKey = searchKey;
			// Set only after a search, so the empty view shows only when a search has found
			// nothing.
			mListView.setEmptyView(mEmptyView);
			mAdapter.notifyDataSetChanged();
		}
	};

	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(StarApplication.getInstance(),
						R.layout.blacklist_item, null);
				holder = new ViewHolder();
				holder.avatar = (UserAvatarView) convertView
						.findViewById(R.id.iv_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows read their data from mResultList by position, since getItem returns null.
			holder.avatar.setUserBean(mResultList.get(position).getUser());
			holder.name.setText(mResultList.get(position).getUser()
					.getNickname());
			return convertView;
		}

		private class ViewHolder {
			UserAvatarView avatar;
			TextView name;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards the position against the current result count before it is used to pick the user
		// whose id is sent as "user_id".
		if (position < mResultList.size()) {
			Intent intent = new Intent(mContent, HomepageActivity_.class);
			intent.putExtra("user_id", mResultList.get(position).getUser()
					.getId());
			mContent.startActivity(intent);
		}
	}
}
