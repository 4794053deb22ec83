package frame.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import frame.base.FrameTestApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class CacheStoreTest {
    @Test
    public void savedValueIsReadBackFromDiskAfterMemoryIsLostAndRemovedForGood() {
        CacheStore.save("list", new ArrayList<>(Arrays.asList("a", "b")));
        CacheStore.memoryCache.clear();

        assertEquals(Arrays.asList("a", "b"), new CacheStore<ArrayList<String>>().load("list"));

        CacheStore.remove("list");
        CacheStore.memoryCache.clear();
        assertNull(CacheStore.get("list"));
    }
}
