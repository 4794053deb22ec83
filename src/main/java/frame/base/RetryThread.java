/*
 * Thread whose run can be repeated through retry until it is cancelled or a limit is reached;
 * dispatch passes it with a name to an Owner.
 */
package frame.base;

import frame.callback.Owner;

public class RetryThread extends Thread {
    public Boolean cancelled = false;
    private int retryCount;

    public void cancel() {
        this.cancelled = true;
    }

    // Runs the task again on the calling thread while retries remain
    public boolean retry(int maxCount) {
        if (cancelled) {
            return false;
        }
        // The count persists across calls, so retry(3) reruns run at most three times in total.
        if (this.retryCount < maxCount) {
            this.retryCount += 1;
            run();
            return true;
        }
        return false;
    }

    public void dispatch(Owner owner, String name) {
        owner.handleTask(this, name);
    }
}
