package frame.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClickDelegateTest {

    @Test
    public void secondClickInsideTheIntervalIsRefused() {
        final int[] clicks = {0};
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new ClickDelegate(v -> clicks[0]++, 500));

        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        view.performClick();
        assertEquals(1, clicks[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
