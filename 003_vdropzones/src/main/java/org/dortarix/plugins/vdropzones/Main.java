/*
 * Loads messages and the loot table from the config, holds the current Dropzone in a static field,
 * and runs a one-second countdown that broadcasts reminders and calls drop() at zero. Queue
 * commands act on whichever Dropzone is current, so names added after a drop go to the next zone.
 * For 60 seconds after each drop, canInvis blocks the listed potions, whether drunk or splashed.
 * Players who quit while queued are dropped from the queue and told on their return.
 */
package org.dortarix.plugins.vdropzones;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Set once in onEnable; a config reload does not change these, only values read through
	 * getConfig at use.
	 */
	String half, dropping, joined, left, world;
	public static String PREFIX;
	List<String> broadcastTimes, privateBroadcastTimes;
	int timer, halfed, defTimer;
	Boolean canInvis = true;

	static Dropzone dropZone;
	static NavigableMap<Double, String> percentages =
	new TreeMap<Double, String>();

	public void onEnable() {
		saveDefaultConfig();
		PREFIX = format(getConfig().getString("options.prefix")) + " ";
		half = format(getConfig().getString("options.dropzoneHalfWayMessage"));
		dropping = format(getConfig().getString("options.dropzoneDroppingMessage"));
		joined = format(getConfig().getString("options.joinedQueueMessage"));
		left = format(getConfig().getString("options.leftQueueMessage"));
		defTimer = getConfig().getInt("options.dropTimer");
		world = format(getConfig().getString("options.world"));
		broadcastTimes = getConfig().getStringList("options.times");
		privateBroadcastTimes = getConfig().getStringList("options.private-times");
		timer = defTimer;
		// dropTimer 600 sends the halfway message at 300.
		halfed = defTimer / 2;
		// Each "<percent>% - <item>" entry adds its percent to a running key: "50% - 1" then "30%
		// - 2:3" give keys 50.0 and 80.0. Entries that do not split into exactly two parts are
		// skipped.
		double customPercentages = 0;
		for (String stringID : getConfig().getStringList("options.items")) {
			String[] percentage;
			if ((percentage = stringID.split("% - ")).length == 2) {
				percentages.put(customPercentages + Double.parseDouble(percentage[0]), percentage[1]);
				customPercentages = customPercentages + Double.parseDouble(percentage[0]);
			}
		}
		Bukkit.getConsoleSender().sendMessage(PREFIX + ChatColor.GREEN + "has been enabled!");
		// The zone must exist before the Crate listener that takes it and before countDown, which
		// reads it every second.
		dropZone = new Dropzone(this);
		getServer().getPluginManager().registerEvents(new Crate(this, dropZone), this);
		getServer().getPluginManager().registerEvents(this, this);
		countDown();
	}

	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage(PREFIX + ChatColor.RED + "has been disabled!");
	}

	public String format(String s) {
		return ChatColor.translateAlternateColorCodes('&', s);
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("dropzone") || cmd.getName().equalsIgnoreCase("dz")) {
			if (args.length == 1) {
				if (args[0].equalsIgnoreCase("j") || args[0].equalsIgnoreCase("join")) {
					if (sender instanceof Player) {
						if (!dropZone.players.contains(sender.getName())) {
							// max-queue defaults to 25 when unset.
							if (dropZone.players.size() < getConfig().getInt("options.max-queue", 25)) {
								dropZone.players.add(sender.getName());
								sender.sendMessage(PREFIX + joined);
							} else {
								sender.sendMessage(PREFIX + "Queue is full!");
							}
						} else {
							sender.sendMessage(PREFIX + "You are already queued up!");
						}
					}
				} else if (args[0].equalsIgnoreCase("l") || args[0].equalsIgnoreCase("leave")) {
					if (sender instanceof Player) {
						// Removing a name that is not queued changes nothing, but the leave
						// message is still sent.
						dropZone.players.remove(sender.getName());
						sender.sendMessage(PREFIX + left);
					}
				} else if (args[0].equalsIgnoreCase("list") || args[0].equalsIgnoreCase("li")) {
					int index = 1;
					sender.sendMessage(ChatColor.YELLOW + "Queue:");
					for (String p : dropZone.players) {
						sender.sendMessage(index + ": " + ChatColor.YELLOW + p);
						index++;
					}
				} else if (args[0].equalsIgnoreCase("time") || args[0].equalsIgnoreCase("t")) {
					// timer counts seconds, so it is multiplied into milliseconds for
					// calculateTime.
					sender.sendMessage(PREFIX + ChatColor.WHITE + "Time left: " + ChatColor.RED + calculateTime(timer * 1000));
				} else if (args[0].equalsIgnoreCase("reload") && sender.isOp()) {
					reloadConfig();
					sender.sendMessage(ChatColor.GREEN + "Reloaded config.");
				} else if (args[0].equalsIgnoreCase("?") || args[0].equalsIgnoreCase("help")) {
					sender.sendMessage(ChatColor.YELLOW + "Commands:");
					sender.sendMessage(ChatColor.AQUA + "/dropzone join -" + ChatColor.WHITE + " Places you in the queue to be teleported when the Dropzone lands.");
					sender.sendMessage(ChatColor.AQUA + "/dropzone leave -" + ChatColor.WHITE + " Removes you from the queue.");
					sender.sendMessage(ChatColor.AQUA + "/dropzone time -" + ChatColor.WHITE + " Tells you the time left before the Dropzone lands.");
				} else {
					sender.sendMessage(ChatColor.RED + "Command not found.");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "Incorrect usage; type '/dropzone ?' or 'dropzone help'");
			}
		}
		if (cmd.getName().equalsIgnoreCase("additem")) {
			if (!(sender instanceof Player) || args.length < 1)
				return false;
			List<String> items = getConfig().getStringList("options.items");
			// Stores the held item's numeric type id. A non-numeric percentage makes parseDouble
			// throw before the config is set or saved.
			items.add(args[0] + "% - " + ((Player) sender).getItemInHand().getTypeId());
			// Added to the loot table now, on top of the highest chance, as onEnable builds it.
			percentages.put((percentages.isEmpty() ? 0 : percentages.lastKey()) + Double.parseDouble(args[0]), "" + ((Player) sender).getItemInHand().getTypeId());
			getConfig().set("options.items", items);
			saveConfig();
			return true;
		}
		return false;
	}

	public void countDown() {
		BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
		// Runs every 20 ticks from the start; timer drops before the checks, so the first run sees
		// defTimer - 1.
		scheduler.scheduleSyncRepeatingTask(this, new Runnable() {
			public void run() {
				timer --;
				// Both lists hold strings compared to the timer as text, such as "60".
				if (broadcastTimes.contains("" + timer))
					Bukkit.getServer().broadcastMessage(PREFIX + getF(getConfig().getString("options.individual-broadcast-message"), calculateTime(timer * 1000)));
				if (privateBroadcastTimes.contains("" + timer))
					for (String p : dropZone.players) {
						Bukkit.getPlayerExact(p).sendMessage(PREFIX + getF(getConfig().getString("options.individual-broadcast-message"), calculateTime(timer * 1000)));
					}
				if (timer == halfed)
					Bukkit.getServer().broadcastMessage(PREFIX + half);
				// Queued players get a message each second for the last five seconds.
				if (timer < 6 && timer > 0) {
					for (String p : dropZone.players) {
						Bukkit.getPlayerExact(p).sendMessage(PREFIX + getF(getConfig().getString("options.individual-broadcast-message"), calculateTime(timer * 1000)));
					}
				}
				// drop() installs a new Dropzone, so later runs use its queue. Invisibility stays
				// blocked for 60 * 20 = 1200 ticks, 60 seconds.
				if (timer == 0) {
					Bukkit.getServer().broadcastMessage(PREFIX + dropping);
					dropZone.drop();
					canInvis = false;
					Bukkit.getScheduler().scheduleSyncDelayedTask(Main.this, new Runnable() {
						public void run() {
							canInvis = true;
						}
					}, 60 * 20);
					timer = defTimer;
				}
			}
		}, 0L, 20L);
	}

	/**
	 * Fills each %v in turn with the next argument, then applies & colour codes; replaceFirst
	 * treats $ and \ in an argument as special.
	 */
	public String getF(String s, String... strings) {
		String result = s;
		for (String string : strings) {
			result = result.replaceFirst("%v", string);
		}
		return format(result);
	}

	/**
	 * Splits whole seconds, leaving out zero hours and minutes: 3725000 ms is 3725 s, 62 minutes
	 * and 1 hour, so 2 minutes and 5 seconds remain, giving "1 hours 2 minutes 5 seconds". Zero
	 * gives "0 seconds".
	 */
	public String calculateTime(long millis) {
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
		long minutes = seconds / 60;
		long hours = minutes / 60;
		minutes = minutes -(hours *60);
		seconds = seconds -((hours *60 + minutes) *60);
		return (hours == 0 ? "" : hours + " hours ") + (minutes == 0 ? "" : minutes + " minutes ") + seconds + " seconds";
	}

	ArrayList<String> leftFromList = new ArrayList<String>();

	@EventHandler
	public void onLeave(final PlayerQuitEvent e) {
		if (dropZone.players.contains(e.getPlayer().getName())) {
			dropZone.players.remove(e.getPlayer().getName());
			leftFromList.add(e.getPlayer().getName());
			// This removal also runs if the player has already returned; removing an absent name
			// does nothing.
			Bukkit.getScheduler().scheduleSyncDelayedTask(Main.this, new Runnable() {
				public void run() {
					leftFromList.remove(e.getPlayer().getName());
				}
			}, 12000L);
		}
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		if (leftFromList.contains(e.getPlayer().getName())) {
			e.getPlayer().sendMessage(ChatColor.RED + "You left the Dropzone while queued up, you can rejoin using /dz j.");
			leftFromList.remove(e.getPlayer().getName());
		}
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onConsume(final PlayerItemConsumeEvent e) {
		// Applies only while canInvis is false, matching potions by these durability values.
		if (!canInvis && e.getItem().getType().equals(Material.POTION) && (e.getItem().getDurability() == 8270 || e.getItem().getDurability() == 8238)) {
			// One tick later, once the drink has taken effect, the effect is removed and the item
			// is put back in the hand.
			Bukkit.getScheduler().scheduleSyncDelayedTask(Main.this, new Runnable() {

				public void run() {
					e.getPlayer().removePotionEffect(PotionEffectType.INVISIBILITY);
					e.getPlayer().setItemInHand(e.getItem());
				}
			}, 1L);
			e.getPlayer().sendMessage(ChatColor.RED + "You cannot use invisibility potions for 60 seconds after the Dropzone lands.");
		}
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onPotionSplash(PotionSplashEvent e) {
		if (!canInvis && (e.getPotion().getItem().getDurability() == 16462 || e.getPotion().getItem().getDurability() == 16430)) {
			// Cancelling spares every affected entity; only players get the message.
			e.setCancelled(true);
			for (Entity en : e.getAffectedEntities()) {
				if (en instanceof Player) {
					((Player)en).sendMessage(ChatColor.RED + "You cannot use invisibility potions for 60 seconds after the Dropzone lands.");
				}
			}
		}
	}
}
