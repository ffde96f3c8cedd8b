// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.LongSupplier;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the main thread by tick; tasks may be handed in from any thread. */
public class BukkitScheduler {

    private final LongSupplier currentTick;
    private final Queue<BukkitTask> incoming = new ConcurrentLinkedQueue<>();
    private final List<BukkitTask> active = new ArrayList<>();

    public BukkitScheduler(LongSupplier currentTick) {
        this.currentTick = currentTick;
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** A delay under one tick means the next tick. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.WARNING, "Task threw an exception", e);
            }
        }, currentTick.getAsLong() + Math.max(1, delay), period);
        incoming.add(t);
        return t;
    }

    /** Called by the main thread once a tick. */
    public void tick(long tick) {
        for (BukkitTask t; (t = incoming.poll()) != null; ) active.add(t);
        List<BukkitTask> due = new ArrayList<>(active);
        for (BukkitTask t : due) {
            if (!t.runIfDue(tick)) active.remove(t);
        }
    }
}
