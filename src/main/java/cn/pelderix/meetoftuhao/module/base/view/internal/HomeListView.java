package cn.pelderix.meetoftuhao.module.base.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 首页动态列表：下拉刷新（拉过顶部提示后松手）和滑到底部加载更多。
 * The page is told through OnRefreshListener and OnLoadListener, and calls finishRefresh and
 * finishLoadMore when its request is done.
 */
public class HomeListView extends PLA_AbsListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * 首页列表的显示模式，由页面设置（1 为动态流）。
     */
    public static int listMode;

    /**
     * 1: 滑到底部自动加载；其他值：点击底部提示加载。
     */
    public int loadMode;

    private boolean canRefresh;
    private boolean canLoadMore;
    private boolean refreshing;
    private boolean loading;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    private TextView refreshText;
    private TextView loadText;
    private float downY = -1;
    private boolean pulledEnough;

    public HomeListView(Context context) {
        super(context);
        initViews(context);
    }

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Each hint sits in a wrapping container, so a hidden hint takes no height in the list.
        refreshText = createHint(context);
        addHeaderView(wrap(context, refreshText), null, false);
        loadText = createHint(context);
        loadText.setOnClickListener(v -> startLoad());
        addFooterView(wrap(context, loadText), null, false);
    }

    private TextView createHint(Context context) {
        TextView text = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(0, padding, 0, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(context.getResources().getColor(R.color.home_list_hint));
        text.setVisibility(View.GONE);
        return text;
    }

    private View wrap(Context context, View child) {
        LinearLayout container = new LinearLayout(context);
        container.addView(child, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return container;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        showLoadHint();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setHeaderView(View headerView) {
        addHeaderView(headerView);
    }

    /**
     * 回到顶部并开始刷新，和用户下拉松手一样。
     */
    public void autoRefresh() {
        setSelection(0);
        startRefresh();
    }

    public void finishRefresh() {
        refreshing = false;
        refreshText.setVisibility(View.GONE);
    }

    public void finishLoadMore() {
        loading = false;
        showLoadHint();
    }

    public void scrollToPosition(int position, int offset) {
        setSelectionFromTop(position, offset);
    }

    private void startRefresh() {
        if (!canRefresh || refreshing || refreshListener == null) {
            return;
        }
        refreshing = true;
        refreshText.setText(R.string.home_list_refreshing);
        refreshText.setVisibility(View.VISIBLE);
        refreshListener.onRefresh();
    }

    private void startLoad() {
        if (!canLoadMore || loading || refreshing || loadListener == null) {
            return;
        }
        loading = true;
        loadText.setText(R.string.home_list_loading);
        loadText.setVisibility(View.VISIBLE);
        loadListener.onLoad();
    }

    private void showLoadHint() {
        // With manual loading the footer invites a tap; with automatic loading it shows only while
        // a load runs.
        if (!loading && canLoadMore && loadMode != 1) {
            loadText.setText(R.string.home_list_load_more);
            loadText.setVisibility(View.VISIBLE);
        } else if (!loading) {
            loadText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The page sets loadMode after setCanLoadMore, so the footer is settled here.
        showLoadHint();
    }

    @Override
    protected void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll the user makes loads more: layout passes also report scrolls, and would
        // otherwise start a load each time the rows change.
        if (loadMode == 1 && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoad();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canRefresh && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = isAtTop() ? ev.getY() : -1;
                    pulledEnough = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0 && isAtTop()) {
                        downY = ev.getY();
                    }
                    if (downY >= 0) {
                        float pulled = ev.getY() - downY;
                        pulledEnough = pulled > getResources().getDisplayMetrics().density * 60;
                        refreshText.setText(pulledEnough ? R.string.home_list_release : R.string.home_list_pull);
                        refreshText.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    if (pulledEnough && ev.getAction() == MotionEvent.ACTION_UP) {
                        pulledEnough = false;
                        startRefresh();
                    } else {
                        refreshText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
