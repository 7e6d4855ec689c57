/*
 * Picks a random low, dry surface spot inside the configured border and keeps chunk-aligned
 * corners derived from it, so loc must be set first in the constructor. drop() teleports each
 * queued player around that corner and then releases crates there one at a time. It also replaces
 * Main.dropZone before the crates fall, while this instance's repeating task finishes its own
 * crates and queue.
 */
package org.dortarix.plugins.vdropzones;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Dropzone {
	private Location loc, roundedLoc, warzoneRoundedLoc;
	private Main main;
	private Random random = new Random();
	private int xBounds = 3, zBounds = 3;
	
	public ArrayList<Crate> crates = new ArrayList<Crate>();
	public ArrayList<String> players = new ArrayList<String>();
	
	public Dropzone(Main main) {
		this.main = main;
		loc = generate();
		warzoneRoundedLoc = roundedWarzoneArea();
		roundedLoc = rounded();
	}
	
	private Location generate() {
		// x and z range from -border to border - 1; the block tested is one below the height
		// getHighestBlockYAt returns.
		int x = random.nextInt(main.getConfig().getInt("options.border") * 2) - main.getConfig().getInt("options.border");
		int z = random.nextInt(main.getConfig().getInt("options.border") * 2) - main.getConfig().getInt("options.border");
		loc = new Location(Bukkit.getWorld(main.world), x, Bukkit.getWorld(main.world).getHighestBlockYAt(x, z) - 1, z);
		// Rerolls until the spot is outside the listed blocks and biomes and no higher than 90,
		// with no retry limit.
		while (loc.getBlock().getType() == Material.WATER ||
				loc.getBlock().getType() == Material.STATIONARY_WATER ||
				loc.getBlock().getBiome() == Biome.OCEAN ||
				loc.getBlock().getBiome() == Biome.DEEP_OCEAN ||
				loc.getBlock().getBiome() == Biome.RIVER ||
				loc.getBlock().getBiome() == Biome.EXTREME_HILLS ||
				loc.getBlock().getBiome() == Biome.EXTREME_HILLS_MOUNTAINS ||
				loc.getBlock().getBiome() == Biome.EXTREME_HILLS_PLUS ||
				loc.getBlock().getBiome() == Biome.EXTREME_HILLS_PLUS_MOUNTAINS ||
				loc.getBlock().getType() == Material.LAVA ||
				loc.getBlock().getType() == Material.STATIONARY_LAVA ||
				loc.getBlock().getType() == Material.CACTUS ||
				loc.getBlock().getType() == Material.LEAVES ||
				loc.getBlock().getType() == Material.LEAVES_2 ||
				(loc.getBlockY() > 90)) {
			x = random.nextInt(main.getConfig().getInt("options.border") * 2) - main.getConfig().getInt("options.border");
			z = random.nextInt(main.getConfig().getInt("options.border") * 2) - main.getConfig().getInt("options.border");
			loc = new Location(Bukkit.getWorld(main.world), x, Bukkit.getWorld(main.world).getHighestBlockYAt(x, z) - 1, z);
		}
		return loc;
	}
	
	private Location rounded() {
		// Shifting right then left by 4 floors to a multiple of 16: x 37 gives 32 and x -37 gives
		// -48.
		return new Location(Bukkit.getWorld(main.world), (loc.getBlockX() >> 4 << 4), 0.0D, (loc.getBlockZ() >> 4 << 4));
	}
	
	private Location roundedWarzoneArea() {
		return new Location(Bukkit.getWorld(main.world), (loc.getBlockX() >> 4 << 4) - xBounds / 2, 0.0D, (loc.getBlockZ() >> 4 << 4) - zBounds / 2);
	}
	
	public Location getLocation() {
		return loc;
	}
	
	public Location getRoundedLocation() {
		return roundedLoc;
	}
	
	public Location getWarzoneRoundedLocation() {
		return warzoneRoundedLoc;
	}
	
	public Location getRandomLocation() {
		int possibleArea = main.getConfig().getInt("options.crate-drop-area");
		Random random = new Random();
		return new Location(Bukkit.getWorld(main.world), random.nextInt(possibleArea) + getRoundedLocation().getBlockX(), 255, random.nextInt(possibleArea) + getRoundedLocation().getBlockZ());
	}
	
	/**
	 * nextInt(64) - 1 gives -1 to 62, added to the warzone corner minus 32: with a rounded x of 32
	 * the corner is 31, so players land between x -2 and 61.
	 */
	public Location getRandomPlayerLocation() {
		Random random = new Random();
		return new Location(Bukkit.getWorld(main.world), (random.nextInt((xBounds + 1) << 4) - 1) + (getWarzoneRoundedLocation().getBlockX() - 32), 255, (random.nextInt((zBounds + 1) << 4) - 1) + (getWarzoneRoundedLocation().getBlockZ() - 32));
	}
	
	int ct = 0;
	int max = 0;
	int dropper;
	public void drop() {
		// Half the queue plus six crates; 5 players give 2 + 6 = 8.
		max = players.size() / 2 + 6;
		for (int index = 0; index < max; index++) {
			crates.add(new Crate(main, this));
		}
		for (String s : players) {
			System.out.println("test");
			final Location loc = getRandomPlayerLocation();
			loc.setY(loc.getWorld().getHighestBlockYAt(loc));
			try {
				final Player p = Bukkit.getPlayer(s);
				// Health is 100 for the landing, then four ticks later the player is teleported
				// again, nudged upward, set back to 20 health and stripped of invisibility. A
				// failure for one player is printed and the loop goes on.
				p.setMaxHealth(100);
				p.setHealth(100);
				p.teleport(loc);
				Bukkit.getScheduler().scheduleSyncDelayedTask(main, new Runnable() {
					public void run() {
						p.teleport(loc);
						p.setVelocity(new Vector(0.0D, 0.25D, 0.0D));
						p.setMaxHealth(20);
						p.setHealth(20);
						p.removePotionEffect(PotionEffectType.INVISIBILITY);
					}
				}, 4L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Players who queue while the crates fall join the next Dropzone.
		Main.dropZone = new Dropzone(main);
		// One crate falls after 5 ticks and then every 60. With 8 crates the last falls at tick
		// 425, and the next run cancels the task, resets ct and clears this zone's queue.
		dropper = Bukkit.getScheduler().scheduleSyncRepeatingTask(main, new Runnable() {
			public void run() {
				if (ct != max) {
					crates.get(ct).spawn();
				} else {
					ct = 0;
					Bukkit.getScheduler().cancelTask(dropper);
					players.clear();
				}
				ct++;
			}
		}, 5L, 60L);
	}
	
	/**
	 * Collects positions from l1 up to l2 inclusive, each step random from minAdd to maxAdd - 1;
	 * with 0, 10, steps 2 to 4, one result is 0, 3, 5, 9.
	 */
	public ArrayList<Integer> randomDotsOnLine(int minAdd, int maxAdd, int l1, int l2) {
		ArrayList<Integer> dots = new ArrayList<Integer>();
		for (int ct = l1; ct <= l2; ct = ct + random.nextInt(maxAdd - minAdd) + minAdd) {
			dots.add(ct);
		}
		return dots;
	}
}
