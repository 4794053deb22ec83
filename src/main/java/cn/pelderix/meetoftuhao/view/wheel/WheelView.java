package cn.pelderix.meetoftuhao.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动换项，松手后对齐到最近一项；点一行或拖到另一项选中该项并通知 OnNowItemClickListener。
 * 循环模式下首尾相接，非循环时超出范围的 setCurrentItem 被忽略。
 */
public class WheelView extends View {

    /** 点击或拖动选中项 */
    public interface OnNowItemClickListener {
        void onNowItemClick(String item);
    }

    private static final int VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 300;

    private WheelAdapter adapter;
    private boolean cyclic = false;
    private int currentItem = 0;
    /** 拖动中相对当前项的像素偏移，向下为正 */
    private int offset = 0;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    private Scroller scroller;
    private final int touchSlop;
    private float downY, lastY;
    private boolean dragging;
    private int downItem;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private OnNowItemClickListener nowItemClickListener;

    private final Runnable justifyStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else {
                offset = 0;
                invalidate();
                for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                    l.onChanged(WheelView.this);
                }
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        itemPaint.setColor(Color.GRAY);
        valuePaint.setColor(Color.BLACK);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setTextSize(sp(14));
        valuePaint.setTextSize(sp(16));
        linePaint.setColor(Color.LTGRAY);
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    public void setItemColor(int color) {
        itemPaint.setColor(color);
        invalidate();
    }

    public void setValueColor(int color) {
        valuePaint.setColor(color);
        invalidate();
    }

    /** 非选中项文字大小（px） */
    public void setItemSize(int px) {
        itemPaint.setTextSize(px);
        requestLayout();
    }

    /** 选中项文字大小（px） */
    public void setValueSize(int px) {
        valuePaint.setTextSize(px);
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setNowitemClickListener(OnNowItemClickListener listener) {
        this.nowItemClickListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public String getCurrentItemValue() {
        return adapter == null ? null : adapter.getItem(currentItem);
    }

    /**
     * 选中第 index 项。超出范围时：循环模式取模，否则忽略
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        currentItem = index;
        offset = 0;
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        return (int) (Math.max(itemPaint.getTextSize(), valuePaint.getTextSize()) * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        int width = (int) (valuePaint.measureText("0") * maxLength) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        int h = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        if (count == 0) {
            return;
        }
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            Paint p = i == 0 ? valuePaint : itemPaint;
            float y = centerY + i * h + offset - (p.ascent() + p.descent()) / 2;
            canvas.drawText(text, centerX, y, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(justifyStep);
                downY = lastY = y;
                dragging = false;
                downItem = currentItem;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollBy((int) (y - lastY));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    clickRow(y);
                    if (offset != 0) {
                        justify();
                    }
                } else {
                    justify();
                    if (currentItem != downItem && nowItemClickListener != null) {
                        nowItemClickListener.onNowItemClick(getCurrentItemValue());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                justify();
                break;
        }
        return true;
    }

    /** 拖动 dy 像素，越过半项时换项 */
    private void scrollBy(int dy) {
        int h = getItemHeight();
        int count = getItemsCount();
        offset += dy;
        int shift = Math.round((float) offset / h);
        int target = currentItem - shift;
        if (!cyclic) {
            target = Math.max(0, Math.min(count - 1, target));
            shift = currentItem - target;
        }
        offset -= shift * h;
        offset = Math.max(-h / 2, Math.min(h / 2, offset));
        if (shift != 0) {
            currentItem = ((target % count) + count) % count;
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanging(this);
            }
        }
        invalidate();
    }

    /** 松手后把偏移动画归零，结束时通知 onChanged */
    private void justify() {
        scroller.forceFinished(true);
        scroller.startScroll(0, offset, 0, -offset, JUSTIFY_DURATION);
        postOnAnimation(justifyStep);
    }

    private void clickRow(float y) {
        int row = Math.round((y - getHeight() / 2f) / getItemHeight());
        int target = currentItem + row;
        if (row != 0) {
            int before = currentItem;
            setCurrentItem(target);
            if (before == currentItem) {
                return;
            }
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanged(this);
            }
        }
        if (nowItemClickListener != null) {
            nowItemClickListener.onNowItemClick(getCurrentItemValue());
        }
    }
}
