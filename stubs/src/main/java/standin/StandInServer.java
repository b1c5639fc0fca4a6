/*
 * Stand-in of a Bukkit server, not the real one: it loads the plug-ins in ./plugins, puts the
 * players named on its command line online and runs the commands typed on its console.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer {

	private static final Pattern PLAYER_LINE = Pattern.compile("(\\S+): (/.*)");

	private record Registered(JavaPlugin plugin, Command command) {
	}

	private final Map<String, Player> online = new LinkedHashMap<>();
	private final Map<String, Registered> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
	private final CommandSender console = message -> System.out.println(ChatColor.stripColor(message));

	public StandInServer() {
		Bukkit.onlinePlayers = online.values();
		Bukkit.scheduler = (plugin, task) -> {
			tasks.add(task);
			return new BukkitTask() {
			};
		};
	}

	/** Puts a player online from "name=permission,permission"; a bare name holds no permission. */
	public void join(String spec) {
		String[] parts = spec.split("=", 2);
		Set<String> permissions = Set.copyOf(Arrays.asList(parts.length > 1 ? parts[1].split(",") : new String[0]));
		online.put(parts[0], new Player() {

			public void sendMessage(String message) {
				System.out.println("to " + parts[0] + ": " + ChatColor.stripColor(message));
			}

			public boolean hasPermission(String permission) {
				return permissions.contains(permission);
			}
		});
	}

	/** Enables the plug-in whose plugin.yml the loader holds, its data folder inside pluginsFolder. */
	public void load(ClassLoader loader, File pluginsFolder) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(pluginsFolder, description.getName()));
		description.getCommands().forEach((name, entry) -> {
			Registered registered = new Registered(plugin, new Command(name, (String) entry.getOrDefault("usage", "")));
			commands.put(name, registered);
			for (Object alias : (List<?>) entry.getOrDefault("aliases", List.of())) {
				commands.put(alias.toString(), registered);
			}
		});
		plugins.add(plugin);
		plugin.onEnable();
	}

	/** Runs one console line: "name: /label args" as that online player, else "/label args" as the console. */
	public void dispatch(String line) {
		CommandSender sender = console;
		Matcher m = PLAYER_LINE.matcher(line);
		if (m.matches() && online.containsKey(m.group(1))) {
			sender = online.get(m.group(1));
			line = m.group(2);
		}
		String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
		Registered registered = commands.get(words[0]);
		if (registered == null) {
			sender.sendMessage("Unknown command");
		} else if (!registered.plugin().onCommand(sender, registered.command(), words[0],
				Arrays.copyOfRange(words, 1, words.length)) && !registered.command().getUsage().isEmpty()) {
			// false means the command was misused: the server shows its usage from plugin.yml
			sender.sendMessage(registered.command().getUsage().replace("<command>", words[0]));
		}
	}

	/** Runs the scheduler's tasks on the calling thread, as the server's main thread, for the given time. */
	public void runTasks(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
			Runnable task = tasks.poll(left, TimeUnit.MILLISECONDS);
			if (task != null) {
				task.run();
			}
		}
	}

	public void stop() {
		plugins.forEach(JavaPlugin::onDisable);
	}

	/** Arguments: the players online, each as name=permission,permission. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		for (String spec : args) {
			server.join(spec);
		}
		File pluginsFolder = new File("plugins");
		File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader()),
					pluginsFolder);
		}
		// the console is read on its own thread; its commands and the plug-ins' tasks all run on this one
		new Thread(() -> {
			new BufferedReader(new InputStreamReader(System.in)).lines().takeWhile(line -> !line.trim().equals("stop"))
					.filter(line -> !line.isBlank()).forEach(line -> server.tasks.add(() -> server.dispatch(line)));
			server.tasks.add(() -> {
				server.stop();
				System.exit(0);
			});
		}).start();
		for (;;) {
			server.tasks.take().run();
		}
	}
}
