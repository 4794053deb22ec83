/*
 * A ListView with pull-to-refresh and load-more: a header above the first row is hidden by a top
 * padding of minus its measured height, and touch moves at the top reveal it at a third of the
 * finger distance. While it is dragged, headState moves through 3 (hidden), 1 (pulling), 0 (past
 * the threshold) and 2 (refreshing). A footer, added once load-more is on, tracks footState 3
 * (automatic), 2 (tap to load) and 1 (loading), and reaching the last row or tapping it calls the
 * LoadMoreListener. The refreshing and loading states last until finishRefresh and finishLoadMore
 * are called.
 */
package frame.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.utils.Logger;

import cn.pelderix.meetoftuhao.R;

public class RefreshListView extends ListView implements
		android.widget.AbsListView.OnScrollListener {

	private LayoutInflater inflater;

	private LinearLayout headView;
	private TextView headTipsText;

	private ImageView headArrow;
	private ProgressBar headProgress;

	private RotateAnimation arrowFlipAnim;
	private RotateAnimation arrowResetAnim;

	private RefreshListener refreshListener;

	private View footView;

	private TextView footTipsText;

	private ProgressBar footProgress;

	private LoadMoreListener loadMoreListener;

	/**
	 * Chooses the footer wording; it is read when the footer is built and on each footer update,
	 * so set it before those run.
	 */
	private boolean hasData = false;

	private int headWidth, headHeight;
	/**
	 * Set in onScroll; both values are taken 2 lower, so they are equal exactly when the last row,
	 * header and footer included, is on screen.
	 */
	private int firstVisibleItem, lastVisibleItem;
	/**
	 * touchStartY is the Y where a pull began; headTextColor tints both the header and the footer
	 * text.
	 */
	private int touchStartY, headState, footState, headTextColor, lastItemThreshold;
	/**
	 * touchStarted marks a pull being tracked in the current gesture; flipPending records that the
	 * arrow flipped at the threshold, so dropping back below it plays the reverse rotation.
	 */
	private boolean scrollingDown, touchStarted, flipPending;
	private boolean canLoadMore = false;

	/**
	 * While false, onTouchEvent skips every header step, and a load-more is not held back by a
	 * running refresh.
	 */
	private boolean canRefresh = false;
	private boolean autoLoadMore = true;
	private boolean moveToFirstAfterRefresh = false;
	
	ScrollCallback scrollListener;
	ScrollStateCallback scrollStateListener;
	
	/**
	 * init registers this view as its own OnScrollListener, so outside listeners go here to be
	 * forwarded, since setOnScrollListener would replace this view and stop the footer tracking.
	 */
	AbsListView.OnScrollListener externalScrollListener;

	public void setData(boolean hasData) {
		this.hasData = hasData;
	}

	/**
	 * The footer is built only once; when load-more is off, the next scroll-state change removes
	 * it, and the footer count check here builds it again.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		if (this.canLoadMore && getFooterViewsCount() == 0) {
			initFooter();
		}
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirstAfterRefresh) {
		this.moveToFirstAfterRefresh = moveToFirstAfterRefresh;
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initAttrs must run before init, because initHeader reads headTextColor when tinting the
		// header text.
		initAttrs(context, attrs);

		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray styled = context.getTheme().obtainStyledAttributes(attrs,
				cn.pelderix.meetoftuhao.R.styleable.RefreshLayout, 0, 0);

		// Index 0 of the RefreshLayout styleable, black when the layout does not set it.
		headTextColor = styled.getColor(0, Color.BLACK);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);

		initHeader();
		setOnScrollListener(this);
		// Passing 0 selects the 250 ms default.
		initAnimations(0);
	}

	private void initHeader() {

		headView = (LinearLayout) inflater.inflate(R.layout.listhead, null);

		headArrow = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		headArrow.setMinimumWidth(70);
		headArrow.setMinimumHeight(50);

		headProgress = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);

		headTipsText = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headTipsText.setTextColor(headTextColor);

		// The header has no size yet because layout has not run, so it is measured here to learn
		// the height needed to hide it.
		measureView(headView);

		headHeight = headView.getMeasuredHeight();
		headWidth = headView.getMeasuredWidth();

		// A top padding of minus the full height pushes the header just above the list's top edge;
		// for a height of 60 the padding is -60.
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();

		Logger.d("size", "width:" + headWidth + " height:" + headHeight);

		// false makes the header row unselectable.
		addHeaderView(headView, null, false);

		headState = 3;
	}

	// 点击加载更多
	private void initFooter() {
		footView = inflater.inflate(R.layout.listfooter_more, null);
		footView.setVisibility(View.VISIBLE);

		footProgress = (ProgressBar) footView
				.findViewById(R.id.pull_to_refresh_progress);
		footTipsText = (TextView) footView.findViewById(R.id.tv_load_more);
		footTipsText.setTextColor(headTextColor);

		// With data the footer offers a tap to load more; without data it shows the other end
		// text.
		if (hasData) {
			footTipsText
					.setText(R.string.p2refresh_end_click_load_more);
		}else {
			footTipsText.setText(R.string.p2refresh_end_is_load_more);	
		}

		// A tap starts loading only when no load is running and, when refresh is enabled, no
		// refresh is running (headState 2).
		footView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canLoadMore) {
					if (canRefresh) {
						if (footState != 1
								&& headState != 2) {
							footState = 1;
							notifyLoadMore();
						}
					} else {
						if (footState != 1) {
							footState = 1;
							notifyLoadMore();
						}
					}
				}

			}
		});

		addFooterView(footView);

		// In automatic mode the footer starts at 3 and loads when the last row comes into view;
		// otherwise it waits at 2 for a tap.
		if (autoLoadMore) {
			footState = 3;
		} else {
			footState = 2;
		}
	}

	private void initAnimations(int duration) {
		int mDuration = duration <= 0 ? 250 : duration;
		LinearInterpolator interpolator = new LinearInterpolator();
		arrowFlipAnim = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowFlipAnim.setInterpolator(interpolator);
		arrowFlipAnim.setDuration(mDuration);
		// fillAfter keeps the arrow turned after the animation ends, rather than snapping back.
		arrowFlipAnim.setFillAfter(true);

		arrowResetAnim = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowResetAnim.setInterpolator(interpolator);
		arrowResetAnim.setDuration(mDuration);
		arrowResetAnim.setFillAfter(true);
	}

	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 means UNSPECIFIED with no size, so the child measures itself freely.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		int tempHeight = p.height;
		// A fixed positive layout height is measured exactly; otherwise it is unbounded, so a
		// wrap_content header reports its natural height.
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int visibleItemCount,
			int totalItemCount) {
		if(externalScrollListener!=null)
			externalScrollListener.onScroll(arg0, arg1, visibleItemCount, totalItemCount);
		if(scrollListener!=null)
			scrollListener.onScrolled(arg0, arg1, visibleItemCount, totalItemCount);
		
		firstVisibleItem = arg1;
		// Example: first 5, visible 10, total 15 gives 13 and 13, so the last row is on screen.
		lastVisibleItem = arg1 + visibleItemCount - 2;
		lastItemThreshold = totalItemCount - 2;

		// True whenever the rows overflow the visible area, whatever the direction of the scroll.
		if (totalItemCount > visibleItemCount) {
			scrollingDown = true;
		} else {
			scrollingDown = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

		if(scrollStateListener!=null)
			scrollStateListener.onScrollStateChange(arg0, arg1);
		
		// Only a scroll coming to rest at the last row triggers loading, so a fling that passes
		// the end does not.
		if (canLoadMore) {
			// 滚动到最后一行
			if (lastVisibleItem == lastItemThreshold
					&& arg1 == OnScrollListener.SCROLL_STATE_IDLE) {
				// Nothing happens while a load runs; automatic mode starts loading unless a
				// refresh is running, and manual mode only shows the tap prompt.
				if (footState != 1) {
					if (autoLoadMore) {
						if (canRefresh) {
							if (headState != 2) {
								footState = 1;
								notifyLoadMore();
								updateFooter();
							}
						} else {
							footState = 1;
							notifyLoadMore();
							updateFooter();
						}
					} else {
						footState = 2;
						updateFooter();
					}
				}
			}
		} else {
			// With load-more off, the footer is hidden and removed the first time the scroll state
			// changes.
			if (footView != null) {
				if (footView.getVisibility() == View.VISIBLE) {
					footView.setVisibility(View.GONE);
					this.removeFooterView(footView);
				}
			}
		}
	}

	private void updateFooter() {
		if (canLoadMore) {
			switch (footState) {

			case 1:
				if (!footTipsText
						.getText()
						.equals(R.string.p2refresh_doing_end_refresh)) {
					footTipsText
							.setText(R.string.p2refresh_doing_end_refresh);
					footTipsText.setVisibility(View.VISIBLE);
					footProgress.setVisibility(View.VISIBLE);
				}
				break;

			// State 2 is the tap prompt; the progress bar is hidden and the footer shown.
			case 2:
				if (hasData) {
					footTipsText
							.setText(R.string.p2refresh_end_click_load_more);

					footTipsText.setVisibility(View.VISIBLE);
					footProgress.setVisibility(View.GONE);
					footView.setVisibility(View.VISIBLE);

				} else {
					footTipsText
							.setText(R.string.p2refresh_end_is_load_more);
					footTipsText.setVisibility(View.VISIBLE);
					footProgress.setVisibility(View.GONE);
					footView.setVisibility(View.VISIBLE);
				}

				break;

			// State 3 is the automatic idle state, with the same layout as state 2 but different
			// text when there is data.
			case 3:
				if (hasData) {
					footTipsText
							.setText(R.string.p2refresh_end_load_more);
					footTipsText.setVisibility(View.VISIBLE);
					footProgress.setVisibility(View.GONE);
					footView.setVisibility(View.VISIBLE);

				} else {
					footTipsText
							.setText(R.string.p2refresh_end_is_load_more);
					footTipsText.setVisibility(View.VISIBLE);
					footProgress.setVisibility(View.GONE);
					footView.setVisibility(View.VISIBLE);
				}

				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canRefresh) {
			// While more rows are loading, pull gestures are passed straight to the list and the
			// header is left alone.
			if (canLoadMore && footState == 1) {
				return super.onTouchEvent(ev);
			}

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is tracked only when the touch starts with the first row (the header) on
				// screen.
				if (firstVisibleItem == 0 && !touchStarted) {
					touchStarted = true;
					touchStartY = (int) ev.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
				// Releasing during a refresh changes nothing; otherwise a pull short of the
				// threshold hides the header, and one past it starts the refresh.
				if (headState == 2 || headState == 4) {
				} else {
					if (headState == 1) {
						headState = 3;
						updateHeader();
					}
					if (headState == 0) {
						headState = 2;
						updateHeader();
						notifyRefresh();
					}
				}
				touchStarted = false;
				flipPending = false;
				break;

			case MotionEvent.ACTION_MOVE:

				int y = (int) ev.getY();
				// A drag that began lower starts being tracked once the list reaches its top, so
				// the pull is measured from that point.
				if (!touchStarted && firstVisibleItem == 0) {
					touchStarted = true;
					touchStartY = y;
				}

				// Moves during a refresh leave the header where it is.
				if (headState == 2) {

				} else if (touchStarted && headState != 4) {
					// The three state checks run in order in one event, so a single move can pass
					// from 3 to 1 and then set the padding for state 1.
					if (headState == 0) {
						this.setSelection(0);
						// Pulls use a third of the finger distance; with headHeight 60, 90 px
						// gives 30 and stays in state 1, while 180 px gives 60 and crosses to 0.
						if ((y - touchStartY) / 3 < headHeight
								&& y - touchStartY > 0) {
							headState = 1;
							updateHeader();
						} else if (y - touchStartY <= 0) {
							headState = 3;
							updateHeader();
						}
					}

					if (headState == 1) {
						// Pinning the selection to row 0 keeps the list from scrolling while the
						// header is pulled down.
						this.setSelection(0);
						if ((y - touchStartY) / 3 >= headHeight) {
							headState = 0;
							flipPending = true;
							updateHeader();
						} else if (y - touchStartY <= 0) {
							headState = 3;
							updateHeader();
						}
					}

					if (headState == 3) {
						if (y - touchStartY > 0) {
							headState = 1;
							updateHeader();
						}
					}

					if (headState == 1) {
						// Padding is -headHeight plus a third of the pull: with height 60, a 90 px
						// pull gives -30, and half the header shows.
						headView.setPadding(0,  -1 * headHeight +(y - touchStartY) / 3, 0, 0);
					} else if (headState == 0) {
						// Past the threshold the padding becomes positive, so the header pulls
						// away from the top edge with space above it.
						headView.setPadding(0, (y - touchStartY) / 3 - headHeight, 0,
								0);
					}
				}
				break;
			}
		}
		// The event always reaches ListView too, so normal scrolling and clicks still work during
		// a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * Shows the refreshing layout without setting headState to 2, so touch handling still treats
	 * the header as it was.
	 */
	public void showRefreshing() {
		headView.setPadding(0, 0, 0, 0);

		headProgress.setVisibility(View.VISIBLE);
		headArrow.clearAnimation();
		headArrow.setVisibility(View.GONE);

		headTipsText
				.setText(R.string.p2refresh_doing_head_refresh);

	}

	/**
	 * Applies the visuals for the current headState; callers set headState first and then call
	 * this.
	 */
	private void updateHeader() {
		switch (headState) {
		case 0:
			headArrow.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			headTipsText.setVisibility(VISIBLE);
			headArrow.clearAnimation();
			headArrow.startAnimation(arrowFlipAnim);

			headTipsText
					.setText(R.string.p2refresh_release_refresh);
			break;
		case 1:
			headProgress.setVisibility(View.GONE);
			headTipsText.setVisibility(VISIBLE);
			headArrow.clearAnimation();
			headArrow.setVisibility(View.VISIBLE);

			// flipPending is set on reaching state 0, so this runs only when dropping back from 0
			// and turns the arrow back up.
			if (flipPending) {
				flipPending = false;
				headArrow.clearAnimation();
				headArrow.startAnimation(arrowResetAnim);

				headTipsText
						.setText(R.string.p2refresh_pull_to_refresh);
			} else {
				headTipsText
						.setText(R.string.p2refresh_pull_to_refresh);
			}
			break;

		case 2:
			headView.setPadding(0, 0, 0, 0);

			headProgress.setVisibility(View.VISIBLE);
			headArrow.clearAnimation();
			headArrow.setVisibility(View.GONE);

			headTipsText
					.setText(R.string.p2refresh_doing_head_refresh);
			break;

		case 3:
			// Returning to state 3 hides the header again and drops any leftover arrow rotation.
			headView.setPadding(0, -1 * headHeight, 0, 0);

			headProgress.setVisibility(View.GONE);
			headArrow.clearAnimation();
			headArrow.setImageResource(R.drawable.arrow);

			headTipsText
					.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	/**
	 * A null listener is ignored and leaves refresh as it was; a non-null one also turns refresh
	 * on.
	 */
	public void setOnRefreshListener(RefreshListener refreshListener) {
		if (refreshListener != null) {
			this.refreshListener = refreshListener;
			canRefresh = true;
		}
	}

	/**
	 * A non-null listener turns load-more on and builds the footer if none exists yet; null is
	 * ignored.
	 */
	public void setOnLoadListener(LoadMoreListener loadMoreListener) {
		if (loadMoreListener != null) {
			this.loadMoreListener = loadMoreListener;
			this.canLoadMore = true;

			if (canLoadMore && getFooterViewsCount() == 0) {
				initFooter();
			}
		}
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Ends a refresh; the header stays in state 2 and keeps its progress bar until this is called.
	 */
	public void finishRefresh() {
		if (moveToFirstAfterRefresh) {
			this.setSelection(0);
		}
		headState = 3;
		updateHeader();
	}

	/**
	 * Shows the loading text and progress only when a listener exists; the caller sets footState
	 * to 1 first.
	 */
	private void notifyLoadMore() {
		if (loadMoreListener != null) {
			footTipsText
					.setText(R.string.p2refresh_doing_end_refresh);
			footTipsText.setVisibility(View.VISIBLE);
			footProgress.setVisibility(View.VISIBLE);

			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * Ends a load by returning the footer to its idle state for the current mode, 3 for automatic
	 * or 2 for a tap.
	 */
	public void finishLoadMore() {
		if (autoLoadMore) {
			footState = 3;
		} else {
			footState = 2;
		}
		updateFooter();
	}

	public static interface RefreshListener {
		public void onRefresh();
	}

	public static interface LoadMoreListener {
		public void onLoadMore();
	}
	
	/**
	 * This overload accepts only BaseAdapter and passes it through unchanged.
	 */
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	/**
	 * Shows the refreshing header and calls the listener at once, with no pull gesture.
	 */
	public void refreshNow() {
		this.showRefreshing();
		this.notifyRefresh();
	}
	public ScrollStateCallback getOnMyScrollStateChanged() {
		return scrollStateListener;
	}
	
	public void setOnMyScrollStateChanged(ScrollStateCallback scrollStateListener) {
		this.scrollStateListener = scrollStateListener;
	}
	
	public interface ScrollStateCallback{
		public void onScrollStateChange(AbsListView view, int scrollState);
	}
	
	public ScrollCallback getOnMyScroll() {
		return scrollListener;
	}
	
	public void setOnMyScroll(ScrollCallback scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	public interface ScrollCallback{
		public void onScrolled(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount);
	}
	
	/**
	 * The listener given here is called first from onScroll, before the ScrollCallback and this
	 * view's own tracking.
	 */
	public void setOnMyScrollListener(AbsListView.OnScrollListener scrollListener){
		externalScrollListener = scrollListener;
	}
}
