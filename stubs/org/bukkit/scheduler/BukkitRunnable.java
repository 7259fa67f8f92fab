// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    /**
     * Returns void, whereas Bukkit returns a BukkitTask.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        long[] wait = {delay};
        Bukkit.server.tasks.put(this, () -> {
            if (--wait[0] == 0) {
                wait[0] = period;
                run();
            }
        });
    }

    public void cancel() {
        Bukkit.server.tasks.remove(this);
    }
}
