// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.scheduler;

/** A task of the scheduler: it runs at a tick, and again every period ticks when the period is positive. */
public class BukkitTask {

    private final Runnable runnable;
    private final long period;
    private long nextRunTick;
    private volatile boolean cancelled;

    BukkitTask(Runnable runnable, long firstTick, long period) {
        this.runnable = runnable;
        this.nextRunTick = firstTick;
        this.period = period;
    }

    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }

    /** Runs the task when it is due; true while it stays scheduled. */
    boolean runIfDue(long tick) {
        if (cancelled) return false;
        if (tick < nextRunTick) return true;
        runnable.run();
        if (period <= 0) return false;
        nextRunTick = tick + period;
        return !cancelled;
    }
}
