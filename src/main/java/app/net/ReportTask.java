package app.net;

/**
 * Hands one attempt's report to the dispatcher's record.
 */
public class ReportTask implements Runnable {
    private final RequestReport report;

    public ReportTask(RequestReport report) {
        this.report = report;
    }

    @Override
    public void run() {
        ReportDispatcher.getInstance().record(report);
    }
}
