/*
 * Drives the BeldeVel plug-in through a StandInServer: each test may write config.yml into a
 * temporary plugins folder, loads the plug-in from the test class loader, sends console or player
 * lines, and checks what was printed. System.out is replaced by a buffer, so player messages ("to
 * name: ...") and console output land in one place, and take() drains it between steps. Timed
 * broadcasts run only when the test itself drains the server's task queue, through runTasks or
 * arrives.
 */
package beldevel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/** Runs BeldeVel as the stand-in server loads it, reading what the server prints. */
class BeldeVelTest {

	/**
	 * Matched word for word against what a player without the needed permission receives.
	 */
	private static final String DENIED = "You'r not allowed to perform this command!";

	/**
	 * JUnit gives each test a fresh folder, so no config.yml carries over between tests.
	 */
	@TempDir
	Path plugins;

	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final StandInServer server = new StandInServer();

	@BeforeEach
	void start() {
		// Redirected before the plug-in loads so its enable message is captured; autoflush makes
		// each println visible at once.
		System.setOut(new PrintStream(out, true, UTF_8));
		// alice holds all four permissions; bob, below, holds none.
		server.join("alice=beldevel.help,beldevel.broadcast,beldevel.toggle,beldevel.reload");
		server.join("bob");
	}

	@AfterEach
	void stop() {
		server.stop();
		System.setOut(stdout);
	}

	/**
	 * The data folder is named after plugin.yml's name, so this path assumes that name is
	 * BeldeVel.
	 */
	private Path config() {
		return plugins.resolve("BeldeVel/config.yml");
	}

	/** Writes config.yml to the data folder, if given, then enables the plug-in. */
	private void enable(String config) throws Exception {
		if (config != null) {
			Files.createDirectories(config().getParent());
			Files.writeString(config(), config);
		}
		server.load(getClass().getClassLoader(), plugins.toFile());
	}

	/** What was printed since the last call. */
	private String take() {
		// ByteArrayOutputStream synchronizes on itself, so holding its lock makes the read and the
		// reset one step against any concurrent write.
		synchronized (out) {
			String printed = out.toString(UTF_8);
			out.reset();
			return printed;
		}
	}

	private boolean arrives(String text) throws InterruptedException {
		// Runs queued tasks in up to 30 rounds of 100 ms, about 3 s in all, and stops early once
		// the text appears; the buffer is not reset, so earlier output also counts.
		for (int i = 0; i < 30 && !out.toString(UTF_8).contains(text); i++) {
			server.runTasks(100);
		}
		return out.toString(UTF_8).contains(text);
	}

	@Test
	void enableWritesBundledConfig() throws Exception {
		enable(null);
		assertTrue(take().contains("[BeldeVel] v1.0 enabled."));
		// Compares parsed YAML rather than text, so key order and dump formatting do not matter.
		assertEquals((Object) new Yaml().load(getClass().getResourceAsStream("/config.yml")),
				new Yaml().load(Files.readString(config())));
	}

	@Test
	void timedMessagesReachEveryPlayer() throws Exception {
		enable("delay1: 1\nmessage1: Tick\ndelay2: 0\nmessage2: Silent\n");
		// the broadcast waits for the server's main thread, here the test's
		Thread.sleep(1500);
		// The broadcast is queued but has not run, since nothing has drained the task queue yet.
		assertFalse(take().contains("Tick"));
		assertTrue(arrives("to bob: [Broadcast]: Tick"));
		String printed = take();
		assertTrue(printed.contains("to alice: [Broadcast]: Tick"));
		assertFalse(printed.contains("Silent"));
	}

	@Test
	void helpListsCommands() throws Exception {
		enable(null);
		take();
		// No usage line means onCommand returned true; the server prints usage only on false.
		server.dispatch("alice: /ebc");
		String alice = take();
		assertTrue(alice.contains("to alice: ---- Commands for [BeldeVel] ----"));
		assertFalse(alice.contains("Usage"));
		server.dispatch("bob: /beldevel");
		assertTrue(take().contains("to bob: " + DENIED));
		// Without a "name: " prefix the line runs as the console.
		server.dispatch("beldevel");
		String console = take();
		assertTrue(console.startsWith("---- Commands for [BeldeVel] ----"));
		assertFalse(console.contains("Usage"));
	}

	@Test
	void broadcastSendsWordsToAll() throws Exception {
		enable(null);
		// The server splits on runs of whitespace, so the three spaces arrive as separate words
		// joined by single spaces.
		server.dispatch("broadcast hello   big world");
		String printed = take();
		assertTrue(printed.contains("to alice: [Broadcast]: hello big world"));
		assertTrue(printed.contains("to bob: [Broadcast]: hello big world"));
		server.dispatch("alice: /broadcast");
		String usage = take();
		assertTrue(usage.contains("to alice: Usage: /broadcast <message>"));
		assertFalse(usage.contains("[Broadcast]"));
		server.dispatch("bob: /broadcast hello");
		String denied = take();
		assertTrue(denied.contains("to bob: " + DENIED));
		assertFalse(denied.contains("[Broadcast]"));
	}

	@Test
	void offStopsAndOnRestartsTimedMessages() throws Exception {
		enable("delay1: 1\nmessage1: Tick\n");
		server.dispatch("ebcoff");
		// With a 1 s delay, a timer still running would have queued a Tick within 1.5 s.
		server.runTasks(1500);
		assertFalse(take().contains("Tick"));
		server.dispatch("alice: /ebcon");
		assertTrue(arrives("to alice: [Broadcast]: Tick"));
		server.dispatch("bob: /ebcoff");
		assertTrue(take().contains("to bob: " + DENIED));
		// An extra argument makes onCommand return false, so the usage from plugin.yml is shown.
		server.dispatch("alice: /ebcoff now");
		assertTrue(take().contains("to alice: Usage: /easybroadcastoff(/ebcoff)"));
	}

	@Test
	void reloadReadsChangedConfig() throws Exception {
		enable("delay1: 1\nmessage1: Old\n");
		// Changed after enabling, so only the reload can pick up New.
		Files.writeString(config(), "delay1: 1\nmessage1: New\n");
		server.dispatch("ebcr");
		String console = take();
		assertTrue(console.contains("[BeldeVel] Reloaded"));
		assertFalse(console.contains("Usage"));
		assertTrue(arrives("to alice: [Broadcast]: New"));
		assertFalse(take().contains("Old"));
		server.dispatch("alice: /ebcr");
		String alice = take();
		assertTrue(alice.contains("to alice: [BeldeVel] Reloaded"));
		assertFalse(alice.contains("Usage"));
		server.dispatch("bob: /ebcr");
		assertTrue(take().contains("to bob: " + DENIED));
	}

	@Test
	void disableStopsTimedMessages() throws Exception {
		enable("delay1: 1\nmessage1: Tick\n");
		// Any timer still scheduled after onDisable would queue a Tick during the 1.5 s that
		// follow.
		server.stop();
		server.runTasks(1500);
		String printed = take();
		assertTrue(printed.contains("[BeldeVel] disabled."));
		assertFalse(printed.contains("Tick"));
	}
}
