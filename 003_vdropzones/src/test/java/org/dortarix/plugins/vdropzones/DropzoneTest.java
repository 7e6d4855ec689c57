/*
 * Checks vDropzones: queue commands, countdown messages, the drop, crate loot, adding loot from
 * the hand and the potion ban after a drop. start paints an ocean world with a plains square from
 * 100 to 199 on x and z, so the enable test can tell the drop point was chosen on land, then loads
 * the plug-in and joins Alice as op and Bob. said() returns a player's uncoloured messages and
 * clears them; last() takes the newest.
 */
package org.dortarix.plugins.vdropzones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DropzoneTest {
	/** The countdown's first step runs on tick 1, so the timer of 600 seconds reaches 0 on this tick. */
	static final int DROP_TICK = 1 + 599 * 20;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Server server;
	Main plugin;
	World world;

	@Before
	public void start() throws Exception {
		// percentages is static and filled on enable, so it is emptied first to keep an earlier
		// test's entries, such as the 105.0 key from /additem, out of this one.
		Main.percentages.clear();
		server = new Server(folder.getRoot());
		world = server.getWorld("world");
		world.paint(-1000, -1000, 1000, 1000, Biome.OCEAN);
		world.paint(100, 100, 199, 199, Biome.PLAINS);
		plugin = (Main) server.load(getClass().getClassLoader());
		run("join Alice op", "join Bob");
	}

	void run(String... lines) {
		for (String line : lines)
			server.run(line);
	}

	Player player(String name) {
		return server.getPlayerExact(name);
	}

	List<String> said(String name) {
		List<String> said = new ArrayList<String>();
		for (String message : player(name).messages)
			said.add(ChatColor.stripColor(message));
		player(name).messages.clear();
		return said;
	}

	String last(String name) {
		List<String> said = said(name);
		return said.get(said.size() - 1);
	}

	@Test
	public void enableBuildsTheLootTableAndChoosesADropzoneOnLand() {
		assertTrue(new File(folder.getRoot(), "plugins/vDropzones/config.yml").exists());
		assertEquals("[Dropzone] has been enabled!", ChatColor.stripColor(server.consoleMessages.get(0)));
		// Keys are running totals: the default table ends at 100.0, and a 5% entry added later
		// lands under 105.0.
		assertEquals("322:1", Main.percentages.get(100.0));
		Location loc = Main.dropZone.getLocation();
		assertTrue(loc.getBlockX() >= 100 && loc.getBlockX() <= 199 && loc.getBlockZ() >= 100 && loc.getBlockZ() <= 199);
		// One below y 64, the height at which players stand after the drop.
		assertEquals(63, loc.getBlockY());
		server.stop();
		assertEquals("[Dropzone] has been disabled!", ChatColor.stripColor(server.consoleMessages.get(1)));
	}

	@Test
	public void dropzoneCommands() {
		// A queue of one lets Alice in and turns Bob away; the short forms j, l, li and t must act
		// like the full words.
		plugin.getConfig().set("options.max-queue", 1);
		run("Alice: /dz j", "Alice: /dropzone join", "Bob: /dz join", "Bob: /dz li");
		assertEquals(Arrays.asList("[Dropzone] You joined the Dropzone queue.", "[Dropzone] You are already queued up!"), said("Alice"));
		assertEquals(Arrays.asList("[Dropzone] Queue is full!", "Queue:", "1: Alice"), said("Bob"));
		run("Alice: /dz l", "Alice: /dz list", "Alice: /dz t");
		assertEquals(Arrays.asList("[Dropzone] You left the Dropzone queue.", "Queue:", "[Dropzone] Time left: 10 minutes 0 seconds"), said("Alice"));
		// Bob is not op, so reload is hidden from him; Alice's reload must bring max-queue back to
		// 25, since set only changed the loaded config.
		run("Bob: /dz reload");
		assertEquals("Command not found.", last("Bob"));
		run("Alice: /dz reload");
		assertEquals("Reloaded config.", last("Alice"));
		assertEquals(25, plugin.getConfig().getInt("options.max-queue"));
		run("Alice: /dz ?");
		assertEquals(4, said("Alice").size());
		run("Alice: /dz j Bob");
		assertEquals("Incorrect usage; type '/dropzone ?' or 'dropzone help'", last("Alice"));
	}

	@Test
	public void countdownBroadcastsToAllAndTellsTheQueueInPrivate() {
		// Bob, not queued, hears only the public steps; Alice also gets 2 minutes, 15 seconds and
		// each of the last five seconds.
		run("Alice: /dz j", "tick " + (DROP_TICK - 1));
		String lands = "[Dropzone] The Dropzone lands in ";
		assertEquals(Arrays.asList("[Dropzone] The Dropzone is half way down!", lands + "1 minutes 0 seconds!", lands + "30 seconds!", lands + "10 seconds!"), said("Bob"));
		assertEquals(Arrays.asList("[Dropzone] You joined the Dropzone queue.", "[Dropzone] The Dropzone is half way down!", lands + "2 minutes 0 seconds!",
				lands + "1 minutes 0 seconds!", lands + "30 seconds!", lands + "15 seconds!", lands + "10 seconds!", lands + "5 seconds!", lands + "4 seconds!",
				lands + "3 seconds!", lands + "2 seconds!", lands + "1 seconds!"), said("Alice"));
	}

	@Test
	public void dropTeleportsTheQueueAndDropsCrates() {
		plugin.getConfig().set("options.crate-drop-area", 1);
		player("Alice").addPotionEffect(PotionEffectType.INVISIBILITY);
		Dropzone zone = Main.dropZone;
		run("Alice: /dz j", "tick " + DROP_TICK);
		assertEquals("[Dropzone] The Dropzone is dropping!", last("Bob"));
		// At the drop the timer is back at 600; with delta 31.5, Alice's x must lie from 33 below
		// to 30 above the warzone's block x.
		assertEquals(600, plugin.timer);
		assertEquals(100, player("Alice").getHealth(), 0);
		assertEquals(zone.getWarzoneRoundedLocation().getBlockX() - 1.5, player("Alice").getLocation().getX(), 31.5);
		assertEquals(64, player("Alice").getLocation().getY(), 0);
		run("tick 4");
		assertEquals(20, player("Alice").getMaxHealth(), 0);
		assertFalse(player("Alice").hasPotionEffect(PotionEffectType.INVISIBILITY));
		Location crates = zone.getRoundedLocation();
		// 301 more ticks must stack the crate column up to y 69, with type 33 on top; 60 ticks
		// after Bob joins nothing more has fallen and a new Dropzone holds only Bob.
		run("tick " + (1 + 5 * 60));
		assertEquals(64 + 6, world.getHighestBlockYAt(crates));
		assertEquals(33, world.getBlockAt(crates.getBlockX(), 69, crates.getBlockZ()).getTypeId());
		assertEquals(1, zone.players.size());
		run("Bob: /dz j", "tick 60");
		assertEquals(64 + 6, world.getHighestBlockYAt(crates));
		assertEquals(0, zone.players.size());
		assertNotSame(zone, Main.dropZone);
		assertEquals(Arrays.asList("Bob"), Main.dropZone.players);
	}

	@Test
	public void openingACrateGivesLootOrTnt() {
		Crate crate = server.getPluginManager().getListener(Crate.class);
		// Every nextInt first gives bound - 1, then 99 for bound 100 and 0 otherwise; each crate
		// is clicked at 5 64 5, which must then be air.
		crate.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return bound - 1;
			}
		};
		world.spawnFallingBlock(new Location(world, 5, 200, 5), 33, (byte) 6);
		Main.percentages.put(200.0, "276");
		run("click Alice 5 64 5");
		assertEquals(0, world.getBlockAt(5, 64, 5).getTypeId());
		Item loot = (Item) world.getEntities().get(0);
		assertEquals(276, loot.getItemStack().getTypeId());
		assertEquals(Integer.valueOf(5), loot.getItemStack().getEnchantments().get(Enchantment.DAMAGE_ALL));
		crate.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return bound == 100 ? 99 : 0;
			}
		};
		world.spawnFallingBlock(new Location(world, 5, 200, 5), 33, (byte) 6);
		run("click Alice 5 64 5");
		assertEquals(264, ((Item) world.getEntities().get(1)).getItemStack().getTypeId());
		assertEquals(1, ((Item) world.getEntities().get(1)).getItemStack().getAmount());
		plugin.getConfig().set("options.explodechance", 100);
		world.spawnFallingBlock(new Location(world, 5, 200, 5), 33, (byte) 6);
		// At explodechance 100 the crate turns into primed TNT, and the click at 6 64 6 adds
		// nothing, leaving three entities.
		run("click Alice 5 64 5", "click Alice 6 64 6");
		assertEquals(0, world.getBlockAt(5, 64, 5).getTypeId());
		assertEquals(EntityType.PRIMED_TNT, world.getEntities().get(2).getType());
		assertEquals(3, world.getEntities().size());
	}

	@Test
	public void additemSavesTheItemInHandToTheLootTable() throws Exception {
		// /additem 5 must append "5% - 276" to options.items in config.yml, and a second Server on
		// the same folder finds the entry under 105.0 again.
		run("hold Alice 276", "Alice: /additem 5");
		File config = new File(folder.getRoot(), "plugins/vDropzones/config.yml");
		List<String> items = YamlConfiguration.loadConfiguration(config).getStringList("options.items");
		assertEquals("5% - 276", items.get(items.size() - 1));
		assertEquals("276", Main.percentages.get(105.0));
		new Server(folder.getRoot()).load(getClass().getClassLoader());
		assertEquals("276", Main.percentages.get(105.0));
	}

	@Test
	public void quitWhileQueuedLeavesTheQueue() {
		run("Alice: /dz j", "quit Alice");
		assertEquals(0, Main.dropZone.players.size());
		// Tick 11999 is past DROP_TICK (11981), and the notice still comes; the second quit and
		// join bring none.
		run("tick 11999", "join Alice");
		assertEquals("You left the Dropzone while queued up, you can rejoin using /dz j.", last("Alice"));
		run("quit Alice", "join Alice");
		assertTrue(said("Alice").isEmpty());
	}

	@Test
	public void invisibilityIsRefusedUntil60SecondsAfterTheDrop() {
		String refused = "You cannot use invisibility potions for 60 seconds after the Dropzone lands.";
		// A refused drink must leave the potion in Alice's hand; Bob's splash reaches her because
		// both stand at 0 64 0, within 4 blocks.
		run("tick " + DROP_TICK, "drink Alice 8270", "tick 1");
		assertEquals(refused, last("Alice"));
		assertFalse(player("Alice").hasPotionEffect(PotionEffectType.INVISIBILITY));
		assertEquals(8270, player("Alice").getItemInHand().getDurability());
		run("splash Bob 16430");
		assertEquals(refused, last("Alice"));
		assertFalse(player("Alice").hasPotionEffect(PotionEffectType.INVISIBILITY));
		// 1200 ticks are 60 seconds, after which both potions work and Server empties Alice's hand
		// for the drink.
		run("tick " + (60 * 20), "drink Alice 8238", "splash Bob 16462", "tick 1");
		assertTrue(player("Alice").hasPotionEffect(PotionEffectType.INVISIBILITY));
		assertTrue(player("Bob").hasPotionEffect(PotionEffectType.INVISIBILITY));
		assertNull(player("Alice").getItemInHand());
	}
}
