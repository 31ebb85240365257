// Stand-in for the Bukkit API, not the real server.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
    /** Runs task on the main thread after delay ticks, then every period ticks. */
    int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period);
}
