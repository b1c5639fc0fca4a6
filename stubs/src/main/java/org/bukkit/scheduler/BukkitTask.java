/* Stand-in of the Bukkit API, not the real one: a task handed to the scheduler. */
package org.bukkit.scheduler;

public interface BukkitTask {
}
