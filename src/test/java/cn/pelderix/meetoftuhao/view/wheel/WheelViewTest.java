package cn.pelderix.meetoftuhao.view.wheel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    @Test
    public void draggingUpByTwoRowsSelectsTheItemTwoFurtherAndStopsAtTheLast() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setAdapter(new ArrayWheelAdapter(new String[]{"a", "b", "c", "d", "e"}));
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        float row = wheel.getMeasuredHeight() / 5f;

        drag(wheel, row * 2.2f);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("c", wheel.getCurrentItemValue());

        drag(wheel, row * 5);
        assertEquals(4, wheel.getCurrentItem());
    }

    private static void drag(WheelView wheel, float up) {
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y - up * i / 10, 0));
        }
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y - up, 0));
    }
}
