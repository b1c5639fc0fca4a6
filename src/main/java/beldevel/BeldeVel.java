/*
 * Broadcasts up to five configured messages, each on its own repeating interval, and answers
 * commands that show help, send a one-off broadcast, turn the schedule on or off, and reload the
 * config. Each slot pairs a Swing timer with a running flag, and every stop path stops only
 * flagged timers and clears the flag. timer() rebuilds all five slots from the current config
 * after stopping any that still run, so calling it again never stacks duplicate timers. onEnable
 * loads the config before starting the timers, and reload re-reads it before rebuilding them.
 */
package beldevel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BeldeVel extends JavaPlugin {

	private FileConfiguration cfg;

	/**
	 * Slot timers, numbered to match the delayN and messageN config keys; one stays null until
	 * timer() first finds a nonzero delay for it.
	 */
	private Timer t1;
	private Timer t2;
	private Timer t3;
	private Timer t4;
	private Timer t5;

	/**
	 * A flag is true only between the start in timer() and a stop that clears it, so every stop
	 * call is guarded by it and never touches a null timer.
	 */
	private boolean t1run = false;
	private boolean t2run = false;
	private boolean t3run = false;
	private boolean t4run = false;
	private boolean t5run = false;

	/**
	 * The config must be loaded before timer() runs, so that delays and messages missing from the
	 * file come from the copied defaults.
	 */
	public void onEnable() {
		loadConfig();
		System.out
				.println("[BeldeVel] v" + this.getDescription().getVersion() + " enabled.");
		timer();
	}

	/**
	 * Only timers marked running are stopped; the flags are left as they are because the plugin is
	 * shutting down.
	 */
	public void onDisable() {
		System.out.println("[BeldeVel] disabled.");
		if (t1run) {
			t1.stop();
		}
		if (t2run) {
			t2.stop();
		}
		if (t3run) {
			t3.stop();
		}
		if (t4run) {
			t4.stop();
		}
		if (t5run) {
			t5.stop();
		}
	}

	/**
	 * Dispatches on the command name, ignoring case, and treats aliases as separate names. Players
	 * are checked against a permission, while other senders such as the console are not and get
	 * plain text on standard output. False is returned for unmatched names and for wrong arguments
	 * to broadcast, on and off, which Bukkit answers with the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("beldevel")
				|| cmd.getName().equalsIgnoreCase("ebc")) {
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (p.hasPermission("beldevel.help")) {
					p.sendMessage(ChatColor.GOLD + "---- Commands for "
							+ ChatColor.RED + "[" + ChatColor.GREEN
							+ "BeldeVel" + ChatColor.RED + "]"
							+ ChatColor.GOLD + " ----");
					p.sendMessage(ChatColor.GOLD + "> " + ChatColor.RED
							+ "/beldevel(/ebc)" + ChatColor.GRAY
							+ " show all commands for BeldeVel");
					p.sendMessage(ChatColor.GOLD + "> " + ChatColor.RED
							+ "/broadcast <message>" + ChatColor.GRAY
							+ " send a message to all");
					p.sendMessage(ChatColor.GOLD + "> " + ChatColor.RED
							+ "/easybroadcastoff(/ebcoff)" + ChatColor.GRAY
							+ " turn BeldeVel off");
					p.sendMessage(ChatColor.GOLD + "> " + ChatColor.RED
							+ "/easybroadcaston(/ebcon)" + ChatColor.GRAY
							+ " turn BeldeVel on");
					p.sendMessage(ChatColor.GOLD + "> " + ChatColor.RED
							+ "/easybroadcastr(/ebcr)" + ChatColor.GRAY
							+ " reload config file");
					return true;
				} else {
					p.sendMessage(ChatColor.RED
							+ "You'r not allowed to perform this command!");
					return true;
				}
			} else {
				System.out.println("---- Commands for [BeldeVel] ----");
				System.out
						.println("> /beldevel(/ebc)  show all commands for BeldeVel");
				System.out
						.println("> /broadcast  send a message to all");
				System.out
						.println("> /easybroadcastoff(/ebcoff)  turn BeldeVel off");
				System.out
						.println("> /easybroadcaston(/ebcon)  turn BeldeVel on");
				System.out
						.println("> /easybroadcastr(/ebcr)  reload config file");
				return true;
			}
		}
		// Reload stops the running timers, re-reads the config file, then lets timer() build new
		// timers from the fresh values.
		if (cmd.getName().equalsIgnoreCase("easybroadcastr")
				|| cmd.getName().equalsIgnoreCase("ebcr")) {
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (p.hasPermission("beldevel.reload")) {
					if (args.length == 0) {
						if (t1run) {
							t1.stop();
							t1run = false;
						}
						if (t2run) {
							t2.stop();
							t2run = false;
						}
						if (t3run) {
							t3.stop();
							t3run = false;
						}
						if (t4run) {
							t4.stop();
							t4run = false;
						}
						if (t5run) {
							t5.stop();
							t5run = false;
						}
						this.reloadConfig();
						timer();
						p.sendMessage(ChatColor.RED + "["
								+ ChatColor.GREEN + "BeldeVel" + ChatColor.RED + "]"
								+ " Reloaded");
						return true;
					} else {
						// This path does not return, so control falls through the remaining name
						// checks, none of which match, and reaches the final return false.
						p.sendMessage(ChatColor.DARK_GRAY
								+ "Usage: /easybroadcastr(/ebcr)");
					}
				} else {
					p.sendMessage(ChatColor.RED
							+ "You'r not allowed to perform this command!");
					return true;
				}
			} else {
				if (args.length == 0) {
					if (t1run) {
						t1.stop();
						t1run = false;
					}
					if (t2run) {
						t2.stop();
						t2run = false;
					}
					if (t3run) {
						t3.stop();
						t3run = false;
					}
					if (t4run) {
						t4.stop();
						t4run = false;
					}
					if (t5run) {
						t5.stop();
						t5run = false;
					}
					this.reloadConfig();
					timer();
					System.out.println("[BeldeVel] Reloaded");
					return true;
				} else {
					System.out.println("Usage: /easybroadcastr(/ebcr)");
				}
			}
		}

		// A console sender may broadcast without any permission check; a player needs
		// beldevel.broadcast.
		if (cmd.getName().equalsIgnoreCase("broadcast")) {
			if (!(sender instanceof Player)) {
				if (args.length == 0) {
					System.out.println("Usage: /broadcast <message>");
					return false;
				} else {
					// Joins the arguments with single spaces, so /broadcast Server restart soon
					// yields "Server restart soon" whatever spacing was typed.
					String all = args[0];
		            for (int i = 1; i < args.length; i++) {
		              all = all + " " + args[i];
		            }
					Bukkit.broadcastMessage(ChatColor.RED + "["
	    					+ ChatColor.GREEN + "Broadcast" + ChatColor.RED + "]"
	    					+ ChatColor.WHITE + ": "
							+ ChatColor.GREEN + all);
					return true;
				}
			} else {
				Player p = (Player) sender;
				if (p.hasPermission("beldevel.broadcast")) {
					if (args.length == 0) {
						p.sendMessage(ChatColor.DARK_GRAY
								+ "Usage: /broadcast <message>");
						return false;
					} else {
						String all = args[0];
			            for (int i = 1; i < args.length; i++) {
			              all = all + " " + args[i];
			            }
						Bukkit.broadcastMessage(ChatColor.RED + "["
		    					+ ChatColor.GREEN + "Broadcast" + ChatColor.RED + "]"
		    					+ ChatColor.WHITE + ": "
								+ ChatColor.GREEN + all);
						return true;
					}
				} else {
					p.sendMessage(ChatColor.RED
							+ "You'r not allowed to perform this command!");
					return true;
				}
			}
		}

		// Turning on simply calls timer(), which restarts every slot from a full delay. If every
		// delay is zero, nothing starts, yet the sender is still told the schedule is ON.
		if (cmd.getName().equalsIgnoreCase("easybroadcaston")
				|| cmd.getName().equalsIgnoreCase("ebcon")) {
			if (!(sender instanceof Player)) {
				if (args.length == 0) {
					timer();
					System.out.println("[BeldeVel] has been turned ON!");
					return true;
				} else {
					System.out.println("Usage: /easybroadcaston(/ebcon)");
					return false;
				}
			} else {
				Player p = (Player) sender;
				if (p.hasPermission("beldevel.toggle")) {
					if (args.length == 0) {
						timer();
						p.sendMessage(ChatColor.RED + "[" + ChatColor.GREEN
								+ "BeldeVel" + ChatColor.RED + "]"
								+ ChatColor.WHITE + " has been turned"
								+ ChatColor.GREEN + " ON" + ChatColor.WHITE
								+ "!");
						return true;
					} else {
						p.sendMessage(ChatColor.DARK_GRAY
								+ "Usage: /easybroadcaston(/ebcon)");
						return false;
					}
				} else {
					p.sendMessage(ChatColor.RED
							+ "You'r not allowed to perform this command!");
					return true;
				}
			}
		}

		// Turning off stops the timers but leaves the config alone, so a later on command restores
		// the same schedule.
		if (cmd.getName().equalsIgnoreCase("easybroadcastoff")
				|| cmd.getName().equalsIgnoreCase("ebcoff")) {
			if (!(sender instanceof Player)) {
				if (args.length == 0) {
					if (t1run) {
						t1.stop();
						t1run = false;
					}
					if (t2run) {
						t2.stop();
						t2run = false;
					}
					if (t3run) {
						t3.stop();
						t3run = false;
					}
					if (t4run) {
						t4.stop();
						t4run = false;
					}
					if (t5run) {
						t5.stop();
						t5run = false;
					}
					System.out.println("[BeldeVel] has been turned OFF!");
					return true;
				} else {
					System.out.println("Usage: /easybroadcastoff(/ebcoff)");
					return false;
				}
			} else {
				Player p = (Player) sender;
				if (p.hasPermission("beldevel.toggle")) {
					if (args.length == 0) {
						if (t1run) {
							t1.stop();
							t1run = false;
						}
						if (t2run) {
							t2.stop();
							t2run = false;
						}
						if (t3run) {
							t3.stop();
							t3run = false;
						}
						if (t4run) {
							t4.stop();
							t4run = false;
						}
						if (t5run) {
							t5.stop();
							t5run = false;
						}
						p.sendMessage(ChatColor.RED + "[" + ChatColor.GREEN
								+ "BeldeVel" + ChatColor.RED + "]"
								+ ChatColor.WHITE + " has been turned"
								+ ChatColor.RED + " OFF" + ChatColor.WHITE
								+ "!");
						return true;
					} else {
						p.sendMessage(ChatColor.DARK_GRAY
								+ "Usage: /easybroadcastoff(/ebcoff)");
						return false;
					}
				} else {
					p.sendMessage(ChatColor.RED
							+ "You'r not allowed to perform this command!");
					return true;
				}
			}
		}
		return false;
	}

	public final void timer() {
		// stop timers still running so a repeated start does not duplicate broadcasts
		if (t1run) {
			t1.stop();
			t1run = false;
		}
		if (t2run) {
			t2.stop();
			t2run = false;
		}
		if (t3run) {
			t3.stop();
			t3run = false;
		}
		if (t4run) {
			t4.stop();
			t4run = false;
		}
		if (t5run) {
			t5.stop();
			t5run = false;
		}

		// Delays are read in seconds and converted to milliseconds for the Swing timer, so delay1:
		// 300 gives 300000 ms, five minutes. A missing key reads as 0 and leaves that slot off.
		// Values above 2147483 seconds overflow the int product.
		int delay1 = getConfig().getInt("delay1") * 1000;
		// Messages are captured as final locals, so each listener keeps the text read when timer()
		// ran until the next rebuild.
		final String msg1 = getConfig().getString("message1");
		int delay2 = getConfig().getInt("delay2") * 1000;
		final String msg2 = getConfig().getString("message2");
		int delay3 = getConfig().getInt("delay3") * 1000;
		final String msg3 = getConfig().getString("message3");
		int delay4 = getConfig().getInt("delay4") * 1000;
		final String msg4 = getConfig().getString("message4");
		int delay5 = getConfig().getInt("delay5") * 1000;
		final String msg5 = getConfig().getString("message5");

		if (delay1 != 0) {
			// Swing timers repeat by default and wait one full delay before the first message. The
			// listener runs on the AWT event thread and hands the broadcast to the server's main thread.
			t1 = new Timer(delay1, new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// runTask queues the broadcast for the next server tick on the main thread,
					// because the Swing listener runs on a separate thread.
					Bukkit.getScheduler().runTask(BeldeVel.this, new Runnable() {

						public void run() {
							Bukkit.broadcastMessage(ChatColor.RED + "["
			    					+ ChatColor.GREEN + "Broadcast" + ChatColor.RED + "]"
			    					+ ChatColor.WHITE + ": " + ChatColor.GREEN + msg1);
						}
					});
				}
			});
			t1.start();
			// The flag is set only after start, so the stop paths act only on a timer that
			// actually exists.
			t1run = true;
		}
		
		// Each slot runs its own independent interval, so messages with different delays drift
		// relative to one another rather than taking turns.
		if (delay2 != 0) {
			t2 = new Timer(delay2, new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					Bukkit.getScheduler().runTask(BeldeVel.this, new Runnable() {

						public void run() {
							Bukkit.broadcastMessage(ChatColor.RED + "["
			    					+ ChatColor.GREEN + "Broadcast" + ChatColor.RED + "]"
			    					+ ChatColor.WHITE + ": " + ChatColor.GREEN + msg2);
						}
					});
				}
			});
			t2.start();
			t2run = true;
		}
		
		if (delay3 != 0) {
			t3 = new Timer(delay3, new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					Bukkit.getScheduler().runTask(BeldeVel.this, new Runnable() {

						public void run() {
							Bukkit.broadcastMessage(ChatColor.RED + "["
			    					+ ChatColor.GREEN + "Broadcast" + ChatColor.RED + "]"
			    					+ ChatColor.WHITE + ": " + ChatColor.GREEN + msg3);
						}
					});
				}
			});
			t3.start();
			t3run = true;
		}
		
		if (delay4 != 0) {
			t4 = new Timer(delay4, new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					Bukkit.getScheduler().runTask(BeldeVel.this, new Runnable() {

						public void run() {
							Bukkit.broadcastMessage(ChatColor.RED + "["
			    					+ ChatColor.GREEN + "Broadcast" + ChatColor.RED + "]"
			    					+ ChatColor.WHITE + ": " + ChatColor.GREEN + msg4);
						}
					});
				}
			});
			t4.start();
			t4run = true;
		}
		
		if (delay5 != 0) {
			t5 = new Timer(delay5, new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					Bukkit.getScheduler().runTask(BeldeVel.this, new Runnable() {

						public void run() {
							Bukkit.broadcastMessage(ChatColor.RED + "["
			    					+ ChatColor.GREEN + "Broadcast" + ChatColor.RED + "]"
			    					+ ChatColor.WHITE + ": " + ChatColor.GREEN + msg5);
						}
					});
				}
			});
			t5.start();
			t5run = true;
		}
	}

	/**
	 * copyDefaults(true) merges the defaults bundled with the plugin into the loaded config, and
	 * saveConfig writes the result, so keys missing from the file are added on disk.
	 */
	private void loadConfig() {
		cfg = getConfig();
		cfg.options().copyDefaults(true);
		saveConfig();
	}
}
