package app.net;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs report tasks one after another off the request thread and keeps the latest reports.
 */
public class ReportDispatcher {
    private static final int MAX_REPORTS = 100;
    private static final ReportDispatcher instance = new ReportDispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LinkedList<RequestReport> reports = new LinkedList<RequestReport>();

    public static ReportDispatcher getInstance() {
        return instance;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    synchronized void record(RequestReport report) {
        reports.addLast(report);
        if (reports.size() > MAX_REPORTS) {
            reports.removeFirst();
        }
    }

    /** The kept reports, oldest first. */
    public synchronized List<RequestReport> getReports() {
        return new ArrayList<RequestReport>(reports);
    }
}
