/*
 * Checks the Cops plug-in end to end by feeding console lines to Server and reading players' chat,
 * the world's entities and the static fields of Start. Before each test, start wipes those fields,
 * places a named cop and a plain pig zombie, loads the plug-in, fixes the listener's random rolls
 * and joins three players with different permissions. A line such as "kill Alice Bob" makes Alice
 * die with Bob as her killer, and "tick" lines advance the scheduler to reach timed steps.
 */
package org.dortarix.plugins.Cops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.kitteh.tag.AsyncPlayerReceiveNameTagEvent;

public class CopsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Server server;
	Start plugin;
	World world;

	@Before
	public void start() throws Exception {
		// Start keeps these in static fields, which outlive each Server, so without resetting them
		// one test's wanted players, cops and flags would carry into the next.
		Start.wanted.clear();
		Start.copList.clear();
		Start.debug = false;
		Start.crimesceneActive = false;
		server = new Server(folder.getRoot());
		world = server.getWorld("world");
		((Creature) world.spawnEntity(new Location(world, 1, 64, 1), EntityType.PIG_ZOMBIE)).setCustomName("A Cop");
		// The zombie named A Cop above and this unnamed one both exist before the plug-in loads;
		// the enable test expects only this one to be left.
		world.spawnEntity(new Location(world, 2, 64, 2), EntityType.PIG_ZOMBIE);
		plugin = (Start) server.load(getClass().getClassLoader());
		// With every roll at 2, each kill in these tests brings two cops; killBranches switches to
		// 0 and 1 to reach the other outcomes.
		roll(2);
		// Alice is op, Bob holds the wanted-message and crime-scene permissions, Carol crime-scene
		// and wanted; moving Alice to x 10 fixes where her body lies in the kill tests.
		run("tick 1", "join Alice op", "join Bob cops.wantedmessage cops.crimescene", "join Carol cops.crimescene cops.wanted", "tp Alice 10 64 5");
	}

	/**
	 * Swaps Events' generator for a Random whose nextInt returns value whatever the bound, so
	 * every chance the listener rolls comes out the same until roll is called again.
	 */
	void roll(final int value) {
		server.getPluginManager().getListener(Events.class).generator = new Random() {
			@Override
			public int nextInt(int bound) {
				return value;
			}
		};
	}

	void run(String... lines) {
		for (String line : lines)
			server.run(line);
	}

	Player player(String name) {
		return server.getPlayerExact(name);
	}

	/**
	 * Gives null when the player has had no message at all, which the kill test uses to show Carol
	 * was told nothing.
	 */
	String last(String name) {
		List<String> messages = player(name).messages;
		return messages.isEmpty() ? null : ChatColor.stripColor(messages.get(messages.size() - 1));
	}

	/**
	 * Matches on the custom name, so the unnamed pig zombie from start never counts.
	 */
	List<Creature> cops() {
		List<Creature> cops = new ArrayList<Creature>();
		for (Entity e : world.getEntities())
			if (e instanceof Creature && "A Cop".equals(((Creature) e).getCustomName()))
				cops.add((Creature) e);
		return cops;
	}

	/**
	 * After enable only the unnamed zombie remains, so the named one was removed; putting Bob
	 * straight into Start.wanted then shows that /wanted reads that map.
	 */
	@Test
	public void enableSavesConfigRegistersListenerAndRemovesOldCops() {
		assertTrue(new File(folder.getRoot(), "plugins/Cops/config.yml").exists());
		assertEquals(1, world.getEntities().size());
		assertNull(((Creature) world.getEntities().get(0)).getCustomName());
		Start.wanted.put("Bob", "theft");
		run("Alice: /wanted Bob");
		assertEquals("[Information] Bob is wanted for theft", last("Alice"));
	}

	@Test
	public void debugcopsTogglesForOpsOnly() {
		run("Alice: /debugcops");
		assertEquals("Debug features are now Enabled.", last("Alice"));
		run("Alice: /debugcops");
		assertEquals("Debug features are now Disabled.", last("Alice"));
		run("Bob: /debugcops");
		assertEquals("You aren't op! You can't enable debug mode!", last("Bob"));
		assertFalse(Start.debug);
	}

	/**
	 * Chat codes are refused until Start.debug is set. Server broadcasts chat unless the chat
	 * event is cancelled, so the final loop shows none of the codes reached Bob.
	 */
	@Test
	public void debugChatCodes() {
		run("Alice: -copsdebug.coplist");
		assertEquals("Debug mode is disabled, you can't!", last("Alice"));
		Start.debug = true;
		run("Alice: -copsdebug.addcops", "tick 1");
		assertEquals(2, cops().size());
		assertSame(player("Alice"), cops().get(0).getTarget());
		run("Alice: -copsdebug.wanted");
		assertEquals("{Alice=killing Alice}", last("Alice"));
		run("Alice: -copsdebug.coplist");
		assertTrue(last("Alice").startsWith("{Alice=["));
		run("Alice: -copsdebug.armor");
		assertEquals("LEATHER_BOOTS", last("Alice"));
		run("Alice: -copsdebug.remove", "tick 1");
		assertEquals(0, cops().size());
		for (String message : player("Bob").messages)
			assertFalse(message.contains("-copsdebug"));
	}

	/**
	 * Both cops must stand on Alice's column at x 10, chase Bob and wear armour dyed black, and
	 * Bob must become wanted; Carol must get no message at all.
	 */
	@Test
	public void killSpawnsBlackCopsOnTheBodyAndMakesTheKillerWanted() {
		run("kill Alice Bob");
		assertEquals(2, cops().size());
		for (Creature cop : cops()) {
			assertEquals(10, cop.getLocation().getBlockX());
			assertSame(player("Bob"), cop.getTarget());
			for (ItemStack armour : cop.getEquipment().getArmorContents())
				assertSame(Color.BLACK, ((LeatherArmorMeta) armour.getItemMeta()).getColor());
		}
		assertEquals("killing Alice", Start.wanted.get("Bob"));
		assertEquals("[Information] Bob is now wanted for killing Alice", last("Bob"));
		assertNull(last("Carol"));
	}

	/**
	 * roll(0) gives the no-cops reply. With roll(1), after Alice kills Carol, Bob killing Alice
	 * gets the "was wanted" reply, no cops, and Alice's entry removed; a kill by Bob and a death
	 * with no killer bring no cops either.
	 */
	@Test
	public void killBranches() {
		roll(0);
		run("kill Alice Bob");
		assertEquals("[Information] The cops never showed, you're lucky this time!", last("Bob"));
		assertEquals(0, cops().size());
		roll(1);
		run("kill Carol Alice", "kill Alice Bob");
		assertEquals("[Information] Player was wanted - you will not be punished.", last("Bob"));
		assertFalse(Start.wanted.containsKey("Alice"));
		assertEquals(0, cops().size());
		run("kill Bob Carol", "kill Carol");
		assertEquals(0, cops().size());
		assertFalse(Start.wanted.containsKey("Alice"));
	}

	/**
	 * The kill comes before any tick, so /crimescene first finds nothing; after 100 ticks Carol is
	 * invited but Bob, the killer, is not, though he holds cops.crimescene. Her teleport lands at
	 * x 10, and 400 more ticks, 500 after the kill, end her trip with a timeout.
	 */
	@Test
	public void crimeSceneOpensAfter100TicksAndTimesOutAt500() {
		run("kill Alice Bob", "Carol: /crimescene");
		assertEquals("[Information] There is no active crime scene.", last("Carol"));
		run("tick 100");
		assertEquals("[Information] A crime was committed nearby! Type /crimescene to go there.", last("Carol"));
		assertFalse(last("Bob").contains("crime"));
		run("tp Carol 50 64 50", "Carol: /crimescene");
		assertEquals("[Information] teleporting to the crimescene...", last("Carol"));
		assertEquals(10, player("Carol").getLocation().getBlockX());
		run("tick 400");
		assertEquals("[Information] Travelling to the crime scene timed out! Be quicker next time!", last("Carol"));
		run("Carol: /crimescene");
		assertEquals("[Information] There is no active crime scene.", last("Carol"));
	}

	/**
	 * Kills at tick 0 and tick 100 give four cops; at 100 + 1099 = 1199 all remain, and at 1200
	 * all four are gone, though the second pair is only 1100 ticks old. The leading slash sends
	 * /removeallcops from the console.
	 */
	@Test
	public void copsLeaveAfter1200TicksOrOnRemoveallcops() {
		run("kill Alice Bob", "tick 100", "kill Carol Bob", "tick 1099");
		assertEquals(4, cops().size());
		run("tick 1");
		assertEquals(0, cops().size());
		assertFalse(Start.copList.containsKey("Bob"));
		run("kill Alice Bob", "/removeallcops", "tick 1");
		assertEquals(0, cops().size());
	}

	/**
	 * The expected reason ends in a space after the last word; the entry lasts through 5999 ticks
	 * and is gone at 6000.
	 */
	@Test
	public void makewantedRecordsTheReasonUntil6000Ticks() {
		run("Carol: /makewanted Bob");
		assertEquals("[Information] Please include a valid name and reason.", last("Carol"));
		run("Carol: /makewanted Bob stealing pigs");
		assertEquals("[Information] Bob is now wanted for stealing pigs ", last("Bob"));
		run("Alice: /wanted Bob");
		assertEquals("[Information] Bob is wanted for stealing pigs ", last("Alice"));
		run("tick 5999");
		assertTrue(Start.wanted.containsKey("Bob"));
		run("tick 1");
		assertFalse(Start.wanted.containsKey("Bob"));
	}

	/**
	 * join builds a new Player object, so assertSame shows the cops were pointed at Bob's new
	 * object after he came back.
	 */
	@Test
	public void joiningPlayerIsToldOfCopsThatTargetHimAgain() {
		plugin.getConfig().set("killifleave", false);
		run("kill Alice Bob", "quit Bob", "join Bob");
		assertEquals("[Information] You have 2 cops following you.", last("Bob"));
		assertSame(player("Bob"), cops().get(1).getTarget());
	}

	/**
	 * Server.die drops any armour a dying creature still wears, so no dropped item may be found
	 * after one cop dies.
	 */
	@Test
	public void deadCopDropsNoArmour() {
		run("kill Alice Bob");
		run("die " + cops().get(0).getEntityId());
		assertEquals(1, cops().size());
		for (Entity e : world.getEntities())
			assertFalse(e.getType() == EntityType.DROPPED_ITEM);
	}

	/**
	 * Server.run sets the target only when the event is not cancelled, so Carol, not yet wanted,
	 * must be refused and Bob kept.
	 */
	@Test
	public void copsTargetOnlyWantedPlayers() {
		run("kill Alice Bob");
		run("target " + cops().get(0).getEntityId() + " Carol");
		assertSame(player("Bob"), cops().get(0).getTarget());
		Start.wanted.put("Carol", "theft");
		run("target " + cops().get(0).getEntityId() + " Carol");
		assertSame(player("Carol"), cops().get(0).getTarget());
	}

	@Test
	public void quitWithCopsKillsOnlyWhenKillifleave() {
		plugin.getConfig().set("killifleave", false);
		run("kill Alice Bob", "quit Bob");
		assertEquals(2, cops().size());
		plugin.getConfig().set("killifleave", true);
		run("join Bob", "quit Bob");
		assertEquals(0, cops().size());
	}

	@Test
	public void wantedNameTagsShowRed() {
		run("kill Alice Bob");
		assertEquals(ChatColor.RED + "Bob", server.getPluginManager().callEvent(new AsyncPlayerReceiveNameTagEvent(player("Alice"), player("Bob"))).getTag());
		assertEquals("Alice", server.getPluginManager().callEvent(new AsyncPlayerReceiveNameTagEvent(player("Bob"), player("Alice"))).getTag());
	}

	/**
	 * stop runs onDisable, which must write the cops' entity ids under "cops" in world order; a
	 * new Server on the same folder must load them into Start.uuidCopList.
	 */
	@Test
	public void disableSavesCopIdsForTheNextEnable() throws Exception {
		run("kill Alice Bob");
		server.stop();
		List<Long> ids = YamlConfiguration.loadConfiguration(new File(folder.getRoot(), "plugins/Cops/config.yml")).getLongList("cops");
		assertEquals(Arrays.asList((long) cops().get(0).getEntityId(), (long) cops().get(1).getEntityId()), ids);
		new Server(folder.getRoot()).load(getClass().getClassLoader());
		assertEquals(ids, Start.uuidCopList);
	}

	/**
	 * exists must hold for the nested section a.a as well, and fail for the kept b object once "b"
	 * is set to null in the yaml.
	 */
	@Test
	public void newYamlCreatesChecksAndDeletesDataFile() {
		YamlConfiguration yaml = plugin.newYAML.newYaml();
		assertTrue(new File(folder.getRoot(), "plugins/Cops/data.yml").exists());
		yaml.set("a.a.x", 1);
		yaml.set("b.x", 1);
		ConfigurationSection b = yaml.getConfigurationSection("b");
		assertTrue(plugin.newYAML.exists(yaml.getConfigurationSection("a")));
		assertTrue(plugin.newYAML.exists(b));
		yaml.set("b", null);
		assertFalse(plugin.newYAML.exists(b));
		assertTrue(plugin.newYAML.deleteYaml());
		assertFalse(plugin.newYAML.getFile().exists());
	}
}
