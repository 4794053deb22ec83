package cn.pelderix.meetoftuhao.module.message.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 图片 Span：按 Drawable 已设好的边界绘制，并与所在行的文字垂直居中（图片比文字高时撑开行高）
 */
public class DrawableSpan extends DynamicDrawableSpan {

    private final Drawable drawable;

    public DrawableSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int extra = Math.max(0, rect.height() - fontHeight) / 2;
            fm.ascent = pfm.ascent - extra;
            fm.descent = pfm.descent + extra;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 文字中线：基线 y 加上 (ascent + descent) / 2
        int centerY = y + (fm.descent + fm.ascent) / 2;
        canvas.save();
        canvas.translate(x, centerY - drawable.getBounds().height() / 2);
        drawable.draw(canvas);
        canvas.restore();
    }
}
