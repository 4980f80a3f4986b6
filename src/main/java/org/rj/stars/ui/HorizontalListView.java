/*
 * Horizontal, adapter-backed list that keeps only the visible items as children and scrolls them
 * itself. Drags and flings change the target offset mNextX. Each onLayout clamps that offset and
 * turns the change into dx. It then recycles children that went offscreen, fetches adapter items
 * to fill gaps on both sides and lays the row out. Releasing near the left edge calls hlvRefresh,
 * nearing the right end calls hlvMore, and a fling that settles past the threshold calls
 * hlvNoRefresh.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import org.rj.stars.utils.Utils;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView {

	private GestureDetector mGestureDetector;

	private int mLeftEdgeOffset;// 第一个子view的左边在横向listview中的位置

	/**
	 * Target scroll offset; gesture callbacks change it and onLayout clamps it to 0..mMaxScrollX
	 * before applying it.
	 */
	public int mNextX;

	private HrlRefreashListener mScrollListener;

	/**
	 * lastscrollX 代表最后一次设置scrollx的时候，也就是开始滚动的位置
	 */
	protected int mLastScrollX;

	/**
	 * 最大的的scrollx，当右边滑动到刚刚好是一个屏幕大小得宽度的大小，也就是右边的子view刚刚好划到屏幕的最右边的边界，就
	 * 不允许再滚动了。
	 */
	int mMaxScrollX;

	protected OverScroller mScroller;

	protected ListAdapter mAdapter;

	OnItemSelectedListener mOnItemSelectedListener;

	public boolean mScrollEnabled = true;

	/**
	 * Adapter position just before the first child, -1 when the first child is item 0; child i
	 * shows position mLeftViewIndex + 1 + i, and mRightViewIndex is the position the next
	 * right-hand item will take.
	 */
	int mLeftViewIndex = -1;

	/**
	 * 最右边的view的index，当初始化的时候这个index一定是等于0的。
	 */
	private int mRightViewIndex = 0;

	/**
	 * Offscreen views handed back to the adapter as convertView; poll returns null when the queue
	 * is empty.
	 */
	private Queue<View> mRecycler = new LinkedList<View>();
	OnItemClickListener mOnItemClickListener;
	OnItemLongClickListener mOnItemLongClickListener;

	/**
	 * isRefresh blocks further load-more triggers until LoadMoreTask clears it two seconds later.
	 */
	public boolean isLeft = false;
	public boolean isRight = false;
	public boolean isRefresh = false;

	/**
	 * While true, nearing the right end does not trigger load-more.
	 */
	public boolean isEmpty = false;

	@Override
	public Adapter getAdapter() {
		return getListAdapter();
	}

	@Override
	public View getSelectedView() {

		return null;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setListAdapter((ListAdapter) adapter);

	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One pixel distance serves as the left refresh zone and as the margin before mMaxScrollX
		// for load-more.
		mStartThreshold = Utils.dpToPx(context, 45);
		resetState();
	}

	private int mStartThreshold;

	private synchronized void resetState() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mLeftEdgeOffset = 0;
		mLastScrollX = 0;
		mNextX = 0;
		// MAX_VALUE until the last adapter item has been added, so neither the clamp nor load-more
		// fires before the real end is known.
		mMaxScrollX = Integer.MAX_VALUE;
		mScroller = new OverScroller(getContext(), new LinearInterpolator());
		mGestureDetector = new GestureDetector(getContext(), mGestureListener);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.mOnItemSelectedListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.mOnItemLongClickListener = listener;
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	public void setListAdapter(ListAdapter adapter) {
		Log.d("HorizontalListView", "setAdapter");
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		this.mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);

		reset();
	}

	/**
	 * 重置横向listview
	 */
	final synchronized void reset() {
		Log.d("HorizontalListView", "reset");
		resetState();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {

	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// Children without params get match-parent params; measurement is AT_MOST this view's
		// width and height.
		if (params == null) {
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		final int itemWidth = getWidth();
		child.measure(MeasureSpec.makeMeasureSpec(itemWidth,
				MeasureSpec.AT_MOST), MeasureSpec
				.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r,
			int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null) {
			return;
		}

		// After a data change, children are rebuilt from item 0 while the old offset is kept.
		// Example: with mLastScrollX at 300, resetState zeroes it and mNextX becomes 300, so dx is
		// -300. fillRight adds items until they reach past width + 300, and positionChildren
		// starts them at -300.
		if (mDataChanged) {
			int oldCurrrentX = mLastScrollX;
			resetState();
			removeAllViewsInLayout();
			mNextX = oldCurrrentX;
			mDataChanged = false;
		}

		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}

		if (mScroller.isOverScrolled()) {

		}

		// Example: with mMaxScrollX 2000 and a threshold of 135 px, any offset from 1865 upward
		// fires hlvMore once.
		if (mNextX >= mMaxScrollX - mStartThreshold && !isRefresh
				&& !isEmpty) {
			// 加载更多
			isRight = true;
			isLeft = false;
			isRefresh = true;
			if (mScrollListener != null) {
				mScrollListener.hlvMore();
			}
			mHandler.postDelayed(mLoadMoreTask, 2000);
		}

		if (mNextX <= 0) {
			mNextX = 0;
		} else if (mNextX >= mMaxScrollX) {
			mNextX = mMaxScrollX;
		}

		// Example: last offset 100 and new offset 130 give dx -30, shifting every child 30 px
		// left. Removal runs before filling, so freed views can be reused.
		final int dx = mLastScrollX - mNextX;
		removeOffscreenChildren(dx);
		fillEdges(dx);
		positionChildren(dx);
		mLastScrollX = mNextX;

		// While a fling runs, each pass posts another layout request, which drives the animation
		// frame by frame.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
		}

	}

	/**
	 * 计算前面还是后面的item缺失
	 * 
	 * @param dx
	 */
	private void fillEdges(final int dx) {
		final View lastChild = getChildAt(getChildCount() - 1);
		final int lastChildRight = (lastChild != null ? lastChild.getRight()
				: 0);
		fillRight(lastChildRight, dx);

		final View child = getChildAt(0);
		final int childLeft = (child != null ? child.getLeft() : 0);
		fillLeft(childLeft, dx);
	}

	private void fillRight(int rightEdge, final int dx) {
		// 填右边子view的循环
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			// Adds items while the right edge, after the coming shift, is short of the view width
			// and items remain.
			final View newRightChild = mAdapter.getView(mRightViewIndex, mRecycler.poll(), this);
			addAndMeasureChild(newRightChild, -1);
			rightEdge += newRightChild.getMeasuredWidth();

			// 加入最后一个item时算出最大的scrollx
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// mLastScrollX + rightEdge is the content width. Example: offset 0 and a last item
				// ending at 1500 in a 1080 px view give 420.
				mMaxScrollX = mLastScrollX + rightEdge - getWidth();
			}

			// Content narrower than the view would give a negative limit; 0 keeps it from
			// scrolling.
			if (mMaxScrollX < 0) {
				mMaxScrollX = 0;
			}
			mRightViewIndex++;
		}
	}

	private void fillLeft(int leftEdge, final int dx) {
		// Prepends items while the first child's left edge, after the shift, is still inside the
		// view; mLeftEdgeOffset moves left by each added width.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			final View newLeftChild = mAdapter.getView(mLeftViewIndex,
					mRecycler.poll(), this);
			addAndMeasureChild(newLeftChild, 0);
			leftEdge -= newLeftChild.getMeasuredWidth();
			mLeftViewIndex--;
			mLeftEdgeOffset -= newLeftChild.getMeasuredWidth();
		}
	}

	private void removeOffscreenChildren(final int dx) {
		View child = getChildAt(0);

		// Each removed left child moves mLeftEdgeOffset right by its width, so the remaining
		// children stay put and positions stay correct.
		while (child != null && child.getRight() + dx <= 0) {
			mLeftEdgeOffset += child.getMeasuredWidth();
			mRecycler.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);

		// mRightViewIndex steps back so a removed right child is fetched again when needed.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRecycler.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionChildren(final int dx) {
		final int childCount = getChildCount();
		if (childCount > 0) {
			// dx is applied once for the whole row; each child then starts where the previous one
			// ended plus that child's right padding.
			mLeftEdgeOffset += dx;
			int leftChildLeft = mLeftEdgeOffset;
			for (int i = 0; i < childCount; i++) {
				final View child = getChildAt(i);
				final int childWidth = child.getMeasuredWidth();
				child.layout(leftChildLeft, 0, leftChildLeft + childWidth,
						child.getMeasuredHeight());
				leftChildLeft += childWidth + child.getPaddingRight();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first so children still get the event; the return value comes from the
		// gesture detector.
		super.dispatchTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			Log.d("HorizontalListView", "MotionEvent.ACTION_UP");
			if (mNextX < mStartThreshold) {
				isLeft = true;

				if (mScrollListener != null) {
					mScrollListener.hlvRefresh();
				}
			}
		}

		return mGestureDetector.onTouchEvent(ev);
	}

	private int mFlingCount = 0;

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		synchronized (HorizontalListView.this) {
			Log.d("HorizontalListView", "velocityX_" + velocityX);
			// Velocity is negated because a rightward swipe moves toward smaller offsets; the
			// fling may pass 0 by 10 px, which onLayout clamps back.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, -10,
					mMaxScrollX, 0, 0);
			Log.d("HorizontalListView", "onFling" + mNextX);
			Log.d("HorizontalListView", "fling_count_" + mFlingCount + "_"
					+ mStartThreshold);
			if (mNextX < mStartThreshold) {
				isLeft = true;
				if (mScrollListener != null) {
					mScrollListener.hlvRefresh();
				}
			} else if (mNextX > mStartThreshold) {
				isLeft = false;
			}
		}
		mFlingHandler.post(mFlingCheckTask);
		requestLayout();
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Log.d("HorizontalListView", l + "_" + oldl);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	protected boolean onDown(MotionEvent e) {
		// A touch stops a running fling; returning true keeps the detector tracking the gesture.
		mScroller.forceFinished(true);
		return true;
	}

	private DataSetObserver mDataObserver = new DataSetChangeObserver(this);

	private GestureDetector.OnGestureListener mGestureListener = new GestureListener(this);

	boolean mDataChanged = false;

	public boolean mUnusedFlag = false;

	Handler mHandler = new Handler();

	Runnable mLoadMoreTask = new LoadMoreTask(this);

	public void setOnHrlRefreashListener(HrlRefreashListener mScrollListener) {
		this.mScrollListener = mScrollListener;
	}

	Handler mFlingHandler = new Handler();
	Runnable mFlingCheckTask = new FlingCheckTask(this);

	/**
	 * 滑到最左边（刷新）、滑到最右边（加载更多）、离开最左边（停止刷新）的回调
	 */
	public interface HrlRefreashListener {
		void hlvRefresh();

		void hlvMore();

		void hlvNoRefresh();
	}

	/** 数据改变时重新布局 */
	static class DataSetChangeObserver extends DataSetObserver {
		private final HorizontalListView listView;

		DataSetChangeObserver(HorizontalListView listView) {
			this.listView = listView;
		}

		@Override
		public void onChanged() {
			// Set under the same lock as onLayout, which reads the flag and rebuilds while keeping
			// the offset.
			synchronized (listView) {
				listView.mDataChanged = true;
			}
			listView.invalidate();
			listView.requestLayout();
		}

		@Override
		public void onInvalidated() {
			listView.reset();
			listView.invalidate();
			listView.requestLayout();
		}
	}

	/** 拖动、轻扫、点击、长按 */
	static class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private final HorizontalListView listView;

		GestureListener(HorizontalListView listView) {
			this.listView = listView;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return listView.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return listView.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (listView) {
				// distanceX is positive when the finger moves left, advancing the offset; clamping
				// waits for onLayout.
				listView.mNextX += (int) distanceX;
			}
			listView.requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int index = childIndexAt(e);
			if (index >= 0) {
				View child = listView.getChildAt(index);
				// Example: mLeftViewIndex 4 and a tap on child index 1 give position 6; click and
				// selected listeners both receive it.
				int position = listView.mLeftViewIndex + 1 + index;
				long id = listView.mAdapter.getItemId(position);
				if (listView.mOnItemClickListener != null) {
					listView.mOnItemClickListener.onItemClick(listView, child, position, id);
				}
				if (listView.mOnItemSelectedListener != null) {
					listView.mOnItemSelectedListener.onItemSelected(listView, child, position, id);
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int index = childIndexAt(e);
			if (index >= 0 && listView.mOnItemLongClickListener != null) {
				int position = listView.mLeftViewIndex + 1 + index;
				listView.mOnItemLongClickListener.onItemLongClick(listView, listView.getChildAt(index), position,
						listView.mAdapter.getItemId(position));
			}
		}

		private int childIndexAt(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < listView.getChildCount(); i++) {
				listView.getChildAt(i).getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					return i;
				}
			}
			return -1;
		}
	}

	/** 加载更多后过一段时间允许再次加载 */
	static class LoadMoreTask implements Runnable {
		private final HorizontalListView listView;

		LoadMoreTask(HorizontalListView listView) {
			this.listView = listView;
		}

		@Override
		public void run() {
			listView.isRefresh = false;
		}
	}

	/** 轻扫停下后，若已离开最左边则通知停止刷新 */
	static class FlingCheckTask implements Runnable {
		private final HorizontalListView listView;

		FlingCheckTask(HorizontalListView listView) {
			this.listView = listView;
		}

		@Override
		public void run() {
			// Rechecks every 100 ms until the fling settles, then reports hlvNoRefresh if the
			// offset is past the threshold.
			if (!listView.mScroller.isFinished()) {
				listView.mFlingHandler.postDelayed(this, 100);
			} else if (listView.mNextX > listView.mStartThreshold && listView.mScrollListener != null) {
				listView.isLeft = false;
				listView.mScrollListener.hlvNoRefresh();
			}
		}
	}
}
