/* Stand-in of the Bukkit API, not the real one: the server's scheduler. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

	/** Runs the task on the server's main thread, as soon as it is free. */
	BukkitTask runTask(Plugin plugin, Runnable task);
}
