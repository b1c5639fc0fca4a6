/* Stand-in of the Bukkit API, not the real one: only the members that BeldeVel calls. */
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	/** The players online, set by the stand-in server. */
	public static Collection<? extends Player> onlinePlayers = List.of();

	/** The scheduler, set by the stand-in server. */
	public static BukkitScheduler scheduler;

	private Bukkit() {
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	public static int broadcastMessage(String message) {
		for (Player p : onlinePlayers) {
			p.sendMessage(message);
		}
		System.out.println(ChatColor.stripColor(message));
		return onlinePlayers.size();
	}
}
