// Bukkit stand-in: a task that the server's tick runs when it is due.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    private long wait;
    private long period;
    private boolean cancelled;

    /** Runs after delay ticks, then every period ticks; a delay of 0 runs on the next tick. */
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        this.wait = delay;
        this.period = period;
        ((StandInServer) plugin.getServer()).schedule(this);
    }

    public void cancel() {
        cancelled = true;
    }

    /** Called by the server once a tick; false once the task is cancelled. */
    public boolean tick() {
        if (!cancelled && --wait <= 0) {
            wait = period;
            run();
        }
        return !cancelled;
    }
}
