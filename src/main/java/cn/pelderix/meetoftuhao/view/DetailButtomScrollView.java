package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 详情页底部栏：横向两页，第一页是操作栏，第二页是评论栏。
 * 允许滑动时（setSlide），横向拖动超过 slideOffset（dp）就切到另一页，否则回到原页。
 */
public class DetailButtomScrollView extends HorizontalScrollView {

    /** 切换回调：onActionBarShown 切到操作栏时，onCommentBarShown 切到评论栏时 */
    public interface SwitchListener {
        void onActionBarShown();

        void onCommentBarShown();
    }

    /** 拖动超过多少 dp 才切页 */
    public static int slideOffset = 36;
    /** 最近一次拖动开始时的横向位置 */
    public static int scrollOffset = 0;

    private boolean commentBarShown = false;
    private boolean slide = true;
    private SwitchListener switchListener;

    public DetailButtomScrollView(Context context) {
        super(context);
        init();
    }

    public DetailButtomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
    }

    public void setSwitchListtener(SwitchListener listener) {
        this.switchListener = listener;
    }

    /** 是否允许手指滑动切换 */
    public void setSlide(boolean slide) {
        this.slide = slide;
    }

    public boolean isCommentBarShown() {
        return commentBarShown;
    }

    public void showCommentBar() {
        commentBarShown = true;
        smoothScrollTo(getWidth(), 0);
        if (switchListener != null) {
            switchListener.onCommentBarShown();
        }
    }

    public void showActionBar() {
        commentBarShown = false;
        smoothScrollTo(0, 0);
        if (switchListener != null) {
            switchListener.onActionBarShown();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 每一页与本控件同宽
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            final ViewGroup pages = (ViewGroup) getChildAt(0);
            for (int i = 0; i < pages.getChildCount(); i++) {
                View page = pages.getChildAt(i);
                ViewGroup.LayoutParams lp = page.getLayoutParams();
                lp.width = w;
                page.setLayoutParams(lp);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(commentBarShown ? getWidth() : 0, 0);
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            scrollOffset = getScrollX();
        }
        return slide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slide) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollOffset = getScrollX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, slideOffset,
                        getResources().getDisplayMetrics());
                int moved = getScrollX() - scrollOffset;
                if (moved > threshold) {
                    showCommentBar();
                } else if (moved < -threshold) {
                    showActionBar();
                } else {
                    smoothScrollTo(commentBarShown ? getWidth() : 0, 0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
