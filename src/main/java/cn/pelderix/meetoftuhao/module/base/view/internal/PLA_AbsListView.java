package cn.pelderix.meetoftuhao.module.base.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 首页列表的基类：一个 ListView，把滚动事件交给 scrollListener，并留给子类处理（刷新、加载更多）。
 */
public class PLA_AbsListView extends ListView {

    public interface OnListScrollListener {
        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);
    }

    /**
     * Set by the page; may be null.
     */
    public OnListScrollListener scrollListener;

    /**
     * The last scroll state, one of AbsListView.OnScrollListener's SCROLL_STATE_* values.
     */
    protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public PLA_AbsListView(Context context) {
        super(context);
        init();
    }

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                onListScrollStateChanged(state);
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(PLA_AbsListView.this, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                if (scrollListener != null) {
                    scrollListener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    protected void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    protected void onListScrollStateChanged(int state) {
    }
}
