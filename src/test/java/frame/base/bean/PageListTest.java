package frame.base.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageListTest {
    private static PageList<String> page(boolean hasNext, String... items) {
        PageList<String> list = new PageList<>();
        list.setHasNext(hasNext);
        list.setItems(new Vector<>(Arrays.asList(items)));
        return list;
    }

    @Test
    public void pagesAppendAndPrependKeepingTheListAndTheLastPagesFlag() {
        PageList<String> shown = page(true, "b");
        Vector<String> held = shown.getItems();
        shown.appendFrom(page(false, "c"));
        shown.prependFrom(page(true, "a"));
        assertEquals(Arrays.asList("a", "b", "c"), held);
        shown.assignFrom(page(false, "z"));
        assertEquals(Arrays.asList("z"), held);
        assertFalse(shown.getHasNext());
    }
}
