/* Stand-in of the Bukkit API, not the real one: whoever types a command. */
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
