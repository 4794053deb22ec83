package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import frame.view.RefreshListView;

/**
 * 详情页列表：加载更多回调 OnLoadListener，滚动事件另转给 scrollListener
 */
public class DetailListView extends RefreshListView {

    public interface OnLoadListener {
        void onLoad();
    }

    /** 外部的滚动监听，每次滚动都会转给它 */
    public AbsListView.OnScrollListener scrollListener;

    public DetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadListener(final OnLoadListener listener) {
        setOnLoadListener(listener == null ? null : new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                listener.onLoad();
            }
        });
    }

    /** 让第 position 项的顶部停在离列表顶部 offset 像素处 */
    public void scrollToItem(int position, int offset) {
        setSelectionFromTop(position, offset);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
