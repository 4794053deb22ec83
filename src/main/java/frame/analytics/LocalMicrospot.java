/*
 * Holds per-event counters that are serialized as one cached object. Live events go into
 * eventCounts and raise totalCount. Events logged in pending mode collect in a separate map, which
 * mergePendingEvents later folds into the live counts. reset clears only the live side, so pending
 * counts survive a reset and can seed the next cycle.
 */
package frame.analytics;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalMicrospot implements Serializable {
    private static final long serialVersionUID = -6772000142865286278L;
    /**
     * Maps each event name to its count; toJson turns it into a flat object such as
     * {"enterCity":3}.
     */
    private Map<String, Integer> eventCounts = new ConcurrentHashMap<>();
    private AtomicInteger totalCount = new AtomicInteger();
    /**
     * Stays null until the first pending event and is set back to null after a merge, which is why
     * hasPendingEvents checks for both null and empty.
     */
    private Map<String, Integer> pendingCounts;

    public void addEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (eventCounts.containsKey(event)) {
            eventCounts.put(event, eventCounts.get(event) + 1);
        } else {
            eventCounts.put(event, 1);
        }
        // Stays equal to the sum of the eventCounts values, because addEvent, mergePendingEvents
        // and reset are the only places that change either one.
        totalCount.incrementAndGet();
    }

    public int getTotalCount() {
        return totalCount.get();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Integer> entry : eventCounts.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 添加到待处理队列中
     */
    public void addPendingEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (pendingCounts == null) {
            pendingCounts = new ConcurrentHashMap<>();
        }
        if (pendingCounts.containsKey(event)) {
            pendingCounts.put(event, pendingCounts.get(event) + 1);
        } else {
            pendingCounts.put(event, 1);
        }
    }

    /**
     * 是否有待处理的事件
     */
    public boolean hasPendingEvents() {
        return pendingCounts != null && !pendingCounts.isEmpty();
    }

    public void reset() {
        eventCounts.clear();
        totalCount = new AtomicInteger();
    }

    /**
     * 将待处理队列传递到当前计量器中
     */
    public void mergePendingEvents() {
        // Requires pendingCounts to be non-null, so callers test hasPendingEvents first. For
        // example, pending {a:2, b:1} over live {a:1} gives live {a:3, b:1} and raises totalCount
        // by 3.
        for (Map.Entry<String, Integer> entry : pendingCounts.entrySet()) {
            String event = entry.getKey();
            int count = entry.getValue();
            if (eventCounts.containsKey(event)) {
                eventCounts.put(event, eventCounts.get(event) + count);
            } else {
                eventCounts.put(event, count);
            }
            totalCount.addAndGet(count);
        }
        pendingCounts.clear();
        pendingCounts = null;
    }
}
