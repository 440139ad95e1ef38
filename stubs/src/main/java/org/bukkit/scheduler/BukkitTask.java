// Stand-in for the Paper API (stubs/): a scheduled task that runs on server ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    private final int taskId;
    private final JavaPlugin owner;
    private final Runnable work;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    BukkitTask(int taskId, JavaPlugin owner, Runnable work, long nextTick, long period) {
        this.taskId = taskId;
        this.owner = owner;
        this.work = work;
        this.nextTick = nextTick;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }

    public JavaPlugin getOwner() {
        return owner;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Runs when due; a task with no period is done after one run. */
    void runIfDue(long tick) {
        if (!cancelled && tick >= nextTick) {
            if (period > 0) {
                nextTick = tick + period;
            } else {
                cancelled = true;
            }
            work.run();
        }
    }
}
