/*
 * Base for runnable tasks that carry a tag, a priority, an expiry time and finished and pending
 * flags, which a scheduler can read through the getters; subclasses supply run() and getTag().
 */
package com.sn.shome.lib.connect;

import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.utils.StringUtils;

public abstract class BaseTask implements Runnable {
    protected String tag;
    private TaskPriority priority = TaskPriority.common;
    /**
     * Expiry defaults to 20 seconds after construction; setTimeout replaces it, counted from the
     * moment setTimeout is called.
     */
    private long expireTime = System.currentTimeMillis() + 20000L;
    private boolean finished = false;
    private boolean pending = true;
    private BaseTask.Listener listener = null;

    {
        // Default tag is taken from the runtime subclass; subclass constructors run after this
        // initializer and may overwrite it.
        tag = StringUtils.sha1ForClass(getClass());
    }

    public abstract String getTag();

    public void setTimeout(long millis) {
        expireTime = System.currentTimeMillis() +  millis;
    }

    public void setPriority(TaskPriority priority) {
        this.priority = priority;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void cancel() {
        if (listener != null) {
            this.listener.onCancel();
        }
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public TaskPriority getPriority() {
        return priority;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isPending() {
        return pending;
    }

    public interface Listener {
        void onCancel();
    }
}
