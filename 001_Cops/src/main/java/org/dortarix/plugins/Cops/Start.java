/*
 * Main plugin class: on enable it sets up a data.yml handle, writes the default config, registers
 * the Events listener, loads stored cop entity ids and clears leftover cops. Its static maps and
 * crime-scene fields are shared state read and written by Events. It handles the debug,
 * cop-removal, crime-scene and wanted commands, and makeWanted broadcasts a wanted status and
 * expires it after a timer.
 */
package org.dortarix.plugins.Cops;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Start extends JavaPlugin implements Listener {

	public NewYAML newYAML;

	public String TAG = ChatColor.WHITE + "[" + ChatColor.DARK_AQUA
			+ "Information" + ChatColor.WHITE + "]";

	public String COPNAME = "A Cop";

	/**
	 * Maps a killer's name to the live cops hunting them.
	 */
	public static HashMap<String, ArrayList<org.bukkit.entity.Creature>> copList = new HashMap<String, ArrayList<org.bukkit.entity.Creature>>();

	/**
	 * Maps a player's name to the reason they are wanted.
	 */
	public static HashMap<String, String> wanted = new HashMap<String, String>();

	/**
	 * Entity ids of spawned cops, loaded from config key cops on enable and written back on
	 * disable.
	 */
	public static List<Long> uuidCopList;

	public static Location crimeLocation;

	/**
	 * Set by the crime-scene notice task and cleared by its timeout; /crimescene needs it true and
	 * crimeLocation non-null.
	 */
	public static boolean crimesceneActive = false;

	@Override
	public void onEnable() {

		newYAML = new NewYAML(new File(getDataFolder().getPath()
				+ File.separator + "data.yml"));

		saveDefaultConfig();

		// Start Listener
		getServer().getPluginManager().registerEvents(new Events(this), this);

		try {
			uuidCopList = getConfig().getLongList("cops");
		} catch (Exception e) {
		}
		// Clears cops left in the worlds from an earlier run; the scan itself runs one tick later.
		removePigmen();
	}

	@Override
	public void onDisable() {
		getConfig().set("cops", uuidCopList);
		saveConfig();

	}

	/*
	 * Toggled by /debugcops.
	 */
	public static boolean debug = false;

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {

		if (command.getName().equalsIgnoreCase("debugcops")) {
			if (sender.isOp()) {
				// Non-op senders fall through the remaining checks to the final return false.
				debug = !debug;
				sender.sendMessage("Debug features are now "
						+ ((debug) ? ChatColor.GREEN + "Enabled."
								: ChatColor.RED + "Disabled."));
				return true;
			} else {
                sender.sendMessage("You aren't op! You can't enable debug mode!");
			}
		}

		if (command.getName().equalsIgnoreCase("removeallcops")) {
			removePigmen();
			return true;
		}

		if (command.getName().equalsIgnoreCase("crimescene")) {
			if (sender.hasPermission("cops.crimescene")
					&& (sender instanceof Player)) {
				// Ends at return false below, for which Bukkit shows the command's usage text.
				if (crimeLocation == null || !crimesceneActive)
					sender.sendMessage(this.TAG + ChatColor.RED
							+ " There is no active crime scene.");
				else {
					((Player) sender).teleport(crimeLocation);
					sender.sendMessage(this.TAG + " teleporting to the crimescene...");
					return true;
				}
				return false;
			}
		}

		if (command.getName().equalsIgnoreCase("makewanted")) {
			if (sender.hasPermission("cops.wanted")
					&& (sender instanceof Player)) {
				try {
					// Example: /makewanted Steve robbing a bank gives name Steve and reason
					// "robbing a bank " with a trailing space; a lone name throws on purpose to
					// reach the usage message.
					String name = args[0];
					String str = "";
					if (args.length < 2)
						throw new ArrayIndexOutOfBoundsException();
					for (int x = 1; x < args.length; x++) {
						str += args[x] + " ";
					}
					makeWanted(name, str);

				} catch (ArrayIndexOutOfBoundsException ex) {
					sender.sendMessage(TAG + " "
							+ "Please include a valid name and reason.");
				}
				return true;
			}
		}

		if (command.getName().equalsIgnoreCase("wanted")) {
			try {

				// A missing argument throws and sends only the tag; this command always ends at
				// return false.
				if (wanted.containsKey(args[0])) {
					sender.sendMessage(TAG + " " + args[0]
							+ " is wanted for " + wanted.get(args[0]));
				}
			} catch (Exception ex) {
				sender.sendMessage(TAG + " ");
			}

		}

		return false;
	}

	public void removePigmen() {
		// The scan runs as a task on the main server thread, so callers on other threads, such as
		// the chat handler, can use it.
		Bukkit.getScheduler().runTask(this, new Runnable() {
			
			public void run() {

				// Delete pigmen
				for (World w : Bukkit.getWorlds()) {
					for (Entity e : w.getEntities()) {
						if (e.getType().equals(EntityType.PIG_ZOMBIE)) {
							Creature c = (Creature) e;
							try {
								// Zombie pigmen with no custom name throw here and are skipped;
								// the first match clears both records entirely, not just that
								// cop's entry.
								if (c.getCustomName().equals(COPNAME)) {
									c.remove();

									copList.clear();
									uuidCopList.clear();

								}
							} catch (Exception ex) {
							}

						}
					}
				}
			}
		});
	}

	/*
	 * Dyes the given leather armor piece black.
	 */
	public ItemStack setColor(ItemStack item) {
		// Only leather armor carries LeatherArmorMeta; any other item fails this cast.
		LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
		meta.setColor(Color.BLACK);
		item.setItemMeta(meta);
		return item;
	}

	public void makeWanted(final String p, final String reason) {

		// Only holders of cops.wantedmessage see the broadcast.
		Bukkit.broadcast(this.TAG + " " + p + " is now wanted for " + reason,
				"cops.wantedmessage");
		// A repeat call replaces the stored reason.
		wanted.put(p, reason);

		getServer().getScheduler().scheduleSyncDelayedTask(this,
				new Runnable() {

					
					public void run() {
						// Only this call's entry; making p wanted again starts a new timer.
						if (wanted.get(p) == reason)
							wanted.remove(p);
					}
				}, 6000L); // 300s
	}
}
