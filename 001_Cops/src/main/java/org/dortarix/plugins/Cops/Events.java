/*
 * Runs the cop mechanics: when a player kills another, addCops clears the victim's cops and then
 * either spares a killer whose victim was wanted or spawns a random squad of dyed zombie pigmen on
 * the body, aimed at the killer. That squad is recorded in Start's shared static copList and
 * wanted maps, and three delayed tasks announce the crime scene, expire it and later remove the
 * squad. createPolice reads the killer field and Start.crimeLocation, so addCops must set both
 * before calling it. Other handlers keep cops off players who aren't wanted, re-aim cops at
 * rejoining players, and turn wanted players' name tags red.
 */
package org.dortarix.plugins.Cops;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.kitteh.tag.AsyncPlayerReceiveNameTagEvent;

public class Events implements Listener {

	/**
	 * Used only to pick how many cops answer a kill.
	 */
	Random generator = new Random();
	Start S;

	public Events(Start start) {
		this.S = start;
	}

	/**
	 * Names of permitted players told about the current crime scene; filled by the 5-second task
	 * in addCops and emptied by the 25-second timeout task.
	 */
	public ArrayList<String> validCrimeSceneCops = new ArrayList<String>();

	/*
	 * Units controlled through debug codes.
	 */

	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerChat(AsyncPlayerChatEvent e) {
		// Any message with this prefix is cancelled by the final setCancelled below, whether or
		// not debug mode is on or the code is known, so it never reaches chat.
		if (e.getMessage().startsWith("-copsdebug.")) {
			if (!Start.debug) {
				e.getPlayer().sendMessage("Debug mode is disabled, you can't!");
				e.setCancelled(true);

			} else {
				try {

					if (e.getMessage().equals("-copsdebug.coplist")) {
						e.getPlayer().sendMessage(Start.copList + "");
						e.setCancelled(true);
					}

					if (e.getMessage().equals("-copsdebug.wanted")) {
						e.getPlayer().sendMessage(Start.wanted + "");
						e.setCancelled(true);
					}

					if (e.getMessage().equals("-copsdebug.remove")) {

						// Removes cops
						S.removePigmen();

						e.setCancelled(true);
					}

					if (e.getMessage().equals("-copsdebug.armor")) {
						// Spits out pigmen armor types
						for (ArrayList<Creature> c : S.copList.values()) {
							for (Creature cr : c) {
								for (ItemStack is : cr.getEquipment()
										.getArmorContents()) {
									e.getPlayer().sendMessage(
											is.getType().name());
								}
							}
						}
						e.setCancelled(true);

					}

					if (e.getMessage().equals("-copsdebug.addcops")) {
						// Send fake cops after player

						// Chat arrives off the main thread, so the cops are spawned on it.
						Bukkit.getScheduler().runTask(S, new Runnable() {
							public void run() {
								// The sender is passed as both victim and killer, so their own
								// cops are removed first and any new squad hunts the sender.
								addCops(e.getPlayer(), e.getPlayer());
							}
						});

						e.setCancelled(true);
					}
				} catch (Exception e1) {
					e.setCancelled(true);
				}
			}
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		// A player with no entry makes get return null and size throw; the exception is swallowed,
		// so no count message is sent.
		try {
			e.getPlayer().sendMessage(
					S.TAG
							+ " You have "
							+ Start.copList.get(e.getPlayer().getName()).size()
							+ " cops following you.");
		} catch (NullPointerException ex) {
		}
		// Re-points each stored cop at the rejoined player's new Player object.
		if (Start.copList.get(e.getPlayer().getName()) != null) {
			for (Creature c : Start.copList.get(e.getPlayer().getName()))
				c.setTarget(e.getPlayer());
		}
	}

	@EventHandler
	public void onEntityDeath(EntityDeathEvent e) {
		// Strips the equipment of every dying zombie pigman, cop or not.
		if (e.getEntity().getType().equals(EntityType.PIG_ZOMBIE))
			e.getEntity().getEquipment().clear();
	}

	/*
	 * Stops cops from targeting players who aren't wanted
	 */
	@EventHandler
	public void entityTargetEntity(EntityTargetEvent e) {
		final Entity target = e.getTarget();

		try {
			// Only zombie pigmen going after players are filtered; a null target throws and the
			// swallowed exception leaves the event uncancelled.
			if (e.getEntity().getType().equals(EntityType.PIG_ZOMBIE)) {
				if (e.getTarget().getType().equals(EntityType.PLAYER)) {
					if (!S.wanted.containsKey(((Player) target).getName()))
					e.setCancelled(true);
				}
			}
		} catch (Exception er) {
		}
	}

	/**
	 * Killer from the latest addCops call; createPolice reads it as each new cop's target.
	 */
	private Player killer;

	@SuppressWarnings("deprecation")
	public void addCops(Player killed, Player killer) {
		this.killer = killer;
		// Delete the victim's existing cops
		ArrayList<org.bukkit.entity.Creature> h = S.copList.get(killed
				.getName());
		if (h != null) {
			for (Creature creature : h) {
				creature.remove();
			}
		}

		// Deaths without a player killer still remove the victim's cops before returning here.
		if (killer == null || !killer.getType().equals(EntityType.PLAYER))
			return;

		// Killing a wanted player lifts that status and spawns no cops.
		if (S.wanted.containsKey(killed.getName())) {
			killer.sendMessage(S.TAG
					+ " Player was wanted - you will not be punished.");

			S.wanted.remove(killed.getName());

			return;
		}

		/*
		 * Picks a random number of cops between 0 and maxcops-1; if it is 0,
		 * no cops show up.
		 */

		int x = generator.nextInt( S.getConfig().getInt("maxcops"));

		// Example: maxcops 5 gives x from 0 to 4, a one-in-five chance nobody comes; maxcops of
		// zero or less makes nextInt throw, which onDeath catches and prints.
		if (x != 0) {
			
			System.out.println("Spawning police.");
			
			// Spawn cops
			S.crimeLocation = killed.getLocation();

			// crimeLocation must be set just above, because createPolice spawns each cop there.
			ArrayList<Creature> tempCopList = new ArrayList<Creature>();

			for (int i = 0; i < x; i++) {
				// Create cop on victim's body
				Creature pigman = createPolice();

				tempCopList.add(pigman);

			}

			// Add list of cops to copList, keeping cops from earlier kills
			if (S.copList.containsKey(killer.getName()))
				tempCopList.addAll(S.copList.get(killer.getName()));
			// Example: a killer with 2 cops who draws 3 more now has a list of 5, all removed by
			// the 60-second task below.
			S.copList.put(killer.getName(), tempCopList);

			// Add to wanted list
			S.makeWanted(killer.getName(), "killing " + killed.getName());

			// Notifies cops that there is a crime scene.
			S.getServer().getScheduler()
					.scheduleSyncDelayedTask(S, new Runnable() {
						
						// Runs 100 ticks (5 seconds at 20 ticks per second) after the kill.
						public void run() {

							for (Player p : Bukkit.getOnlinePlayers()) {
								if (p.hasPermission("cops.crimescene")) {
									if (!S.wanted.containsKey(p.getName())) {
										if (!p.getName().equals(
												killer.getName())) {

											String msg = S
													.getConfig()
													.getString(
															"crimescenemessage");

											msg = ChatColor
													.translateAlternateColorCodes(
															'&', msg);

											p.sendMessage(msg);

											validCrimeSceneCops.add(p.getName());
											S.crimesceneActive = true;
										}
									}
								}
							}
						}
					}, 100L); /* Records nearby valid police */

			S.getServer().getScheduler()
					.scheduleSyncDelayedTask(S, new Runnable() {
					
						// Runs 500 ticks (25 seconds) after the kill; any player still listed gets
						// the timeout message and the scene is closed for /crimescene.
						public void run() {

							for (Player p : Bukkit.getOnlinePlayers()) {
								if (validCrimeSceneCops.contains(p.getName())) {
									p.sendMessage(S.TAG
											+ ChatColor.RED
											+ " Travelling to the crime scene timed out! Be quicker next time!");
									S.crimeLocation = null;
									S.crimesceneActive = false;
								}
							}

							// Emptied on every run, so the next kill starts with a fresh list.
							validCrimeSceneCops.clear();
						}
					}, 500L); /* Timeout for nearby cops. */

			S.getServer()
					.getScheduler()
					.scheduleSyncDelayedTask(S, new Runnable() {
						// Runs 1200 ticks (60 seconds) after the kill and removes every cop under
						// the killer's name, including ones merged from earlier kills.
						public void run() {

							ArrayList<Creature> cops = S.copList.get(killer
									.getName());
							if (cops != null) {
								// Remove pigmen
								for (Creature c : cops)
									c.remove();

								// Remove from list
								S.copList.remove(killer.getName());
							}

						}

					}, 1200L); /* Removes cops. */

		} else {
			// If no police is spawned; cops never came.
			killer.sendMessage(S.TAG
					+ " The cops never showed, you're lucky this time!");

		}
	}

	public Creature createPolice() {
		// Throws if crimeLocation is null, so it only works after addCops has set it.
		Creature pigman = (Creature) S.crimeLocation.getWorld().spawnEntity(
				S.crimeLocation, EntityType.PIG_ZOMBIE);

		pigman.setCustomName(S.COPNAME);

		ItemStack j = S.setColor(new ItemStack(Material.LEATHER_HELMET, 1));
		ItemStack c = S
				.setColor(new ItemStack(Material.LEATHER_CHESTPLATE, 1));
		ItemStack l = S.setColor(new ItemStack(Material.LEATHER_LEGGINGS, 1));
		ItemStack b = S.setColor(new ItemStack(Material.LEATHER_BOOTS, 1));

		pigman.getEquipment().setArmorContents(
				new ItemStack[] { j, c, l, b });

		pigman.setTarget(killer);

		// Adds entity to records.
		S.uuidCopList.add((long) pigman.getEntityId());

		return pigman;
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		try {
			// getKiller is null for deaths not caused by a player; addCops then only clears the
			// victim's cops.
			addCops(e.getEntity(), e.getEntity().getKiller());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		if (S.copList.get(e.getPlayer().getName()) != null) {
			// Only players with cops are affected, and only when killifleave is true; setting
			// health to 0 kills them as they leave.
			if (!S.getConfig().getBoolean("killifleave"))
				return;
			e.getPlayer().setHealth(0);
		}
	}
	
    @EventHandler
    public void onNameTag(AsyncPlayerReceiveNameTagEvent event) {
        // Viewers see a wanted player's name tag in red.
        if (S.wanted.keySet().contains(event.getNamedPlayer().getName())) {
            event.setTag(ChatColor.RED + event.getNamedPlayer().getName());
        }
    }

}
