// Stand-in for Paper's API: a task on the main thread, run once or every period ticks until cancelled.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable task;
    final long period;
    long wait;
    private volatile boolean cancelled;

    BukkitTask(Runnable task, long delay, long period) {
        this.task = task;
        this.wait = delay;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
