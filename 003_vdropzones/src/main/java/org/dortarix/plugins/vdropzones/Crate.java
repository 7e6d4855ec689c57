/*
 * Drops loot crates into a drop zone and turns a click on one into either loot or primed TNT.
 * spawn() lets a falling block come down over a random spot in the owning Dropzone. open() reacts
 * to clicks on any block with the crate id and data. getDrop() picks an item from the cumulative
 * percentage table in Main and adds random amounts or enchantments for certain item ids.
 */
package org.dortarix.plugins.vdropzones;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class Crate implements Listener {
	Dropzone dropZone;
	Main main;
	Random random = new Random();
	
	public Crate(Main main, Dropzone dropZone) {
		this.main = main;
		this.dropZone = dropZone;
	}
	
	/**
	 * The falling block starts at the height getRandomLocation gives and does not drop as an item
	 * if it cannot land. The location is then lowered to the highest block in that column, so the
	 * sound plays near where the crate lands.
	 */
	public void spawn() {
		Location loc = dropZone.getRandomLocation();
		// Crates are block id 33 with data 6; open() recognises them by the same values.
		Bukkit.getWorld(main.world).spawnFallingBlock(loc, 33, (byte) 6).setDropItem(false);
		loc.setY(Bukkit.getWorld(main.world).getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ()));
		Bukkit.getWorld(main.world).playSound(loc, Sound.ANVIL_LAND, 10F, 2F);
	}
	
	@EventHandler
	public void open(PlayerInteractEvent event) {
		if (event.getAction().equals(Action.LEFT_CLICK_BLOCK) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			Block block = event.getClickedBlock();
			World world = block.getWorld();
			if (block.getTypeId() == 33 && block.getData() == 6) {
				Location dropLocation = new Location(block.getWorld(), block.getX(), block.getY(), block.getZ());
				world.playSound(block.getLocation(), Sound.ZOMBIE_WOODBREAK, 10F, 1F);
				// explodechance is a percentage. nextInt(100) yields 0 to 99, so with
				// explodechance 20, rolls of 20 to 99 give loot and 0 to 19 give TNT; 0 always
				// gives loot and 100 or more always gives TNT.
				if (random.nextInt(100) >= main.getConfig().getInt("options.explodechance")) {
					block.setType(Material.AIR);
					world.dropItemNaturally(dropLocation, getDrop());
					world.playEffect(dropLocation, Effect.SMOKE, 1);
				} else {
					world.spawnEntity(dropLocation, EntityType.PRIMED_TNT);
					dropLocation.getBlock().setType(Material.AIR);
				}
			}
		}
	}
	
	/**
	 * Keys of Main.percentages are running totals. The highest key is truncated to an int, and a
	 * roll from 0 to one less than that is mapped by ceilingEntry to the first key not below it:
	 * with keys 50 and 80, rolls 0 to 50 give the first item and 51 to 79 the second. nextInt
	 * rejects 0, so some key must be at least 1.
	 */
	public ItemStack getDrop() {
		int highestChance = 0;
		for (Double key : Main.percentages.keySet()) {
			if (key > highestChance)
				highestChance = key.intValue();
		}
		Double roll = (double) random.nextInt(highestChance);
		String idString = Main.percentages.ceilingEntry(roll).getValue();
		// Values are "id" or "id:damage"; without the second part the damage value stays 0.
		Integer id = Integer.parseInt(idString.split(":")[0]);
		Integer damageValue = 0;
		if (idString.split(":").length == 2)
			damageValue = Integer.parseInt(idString.split(":")[1]);
		@SuppressWarnings("deprecation")
		ItemStack drop = new ItemStack(id, 1, damageValue.shortValue());
		// Each chain works alike: the roll picks an enchantment, and each one applied rerolls, so
		// a later, lower check can add another. Rolls 3, 2, 0 give DAMAGE_ALL, DURABILITY and
		// KNOCKBACK; for id 279 a roll of 1 adds nothing and ends the chain.
		if (id == 276 || id == 279) {
			int enchantRoll = random.nextInt(4);
			if (enchantRoll == 3) {
				drop.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, random.nextInt(5) + 1);
				enchantRoll = random.nextInt(4);
			}
			if (enchantRoll == 2) {
				drop.addUnsafeEnchantment(Enchantment.DURABILITY, random.nextInt(3) + 1);
				enchantRoll = random.nextInt(4);
			}
			if (enchantRoll == 1 && id != 279) {
				drop.addUnsafeEnchantment(Enchantment.FIRE_ASPECT, random.nextInt(2) + 1);
				enchantRoll = random.nextInt(4);
			}
			if (enchantRoll == 0) {
				drop.addUnsafeEnchantment(Enchantment.KNOCKBACK, random.nextInt(2) + 1);
			}
		} else if (id == 310 || id == 311 || id == 312 || id == 313) {
			int enchantRoll = random.nextInt(4);
			if (enchantRoll >= 2) {
				drop.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, random.nextInt(4) + 1);
				enchantRoll = random.nextInt(4);
			}
			if (enchantRoll == 1) {
				drop.addUnsafeEnchantment(Enchantment.DURABILITY, random.nextInt(3) + 1);
				enchantRoll = random.nextInt(4);
			}
			if (enchantRoll == 0) {
				drop.addUnsafeEnchantment(Enchantment.THORNS, 1);
			}
		} else if (id == 264 || id == 46 || id == 49) {
			drop.setAmount(random.nextInt(3) + 1);
		} else if (id == 261) {
			int enchantRoll = random.nextInt(5);
			if (enchantRoll >= 3) {
				drop.addUnsafeEnchantment(Enchantment.ARROW_INFINITE, 1);
				enchantRoll = random.nextInt(5);
			}
			if (enchantRoll == 2) {
				drop.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, random.nextInt(5) + 1);
				enchantRoll = random.nextInt(5);
			}
			if (enchantRoll == 1) {
				drop.addUnsafeEnchantment(Enchantment.ARROW_FIRE, random.nextInt(3) + 1);
				enchantRoll = random.nextInt(5);
			}
			if (enchantRoll == 0) {
				// nextInt(1) is always 0, so this level is always 1.
				drop.addUnsafeEnchantment(Enchantment.ARROW_KNOCKBACK, random.nextInt(1) + 1);
			}
		} else if (id == 278 || id == 277) {
			// The first roll is 0 to 3 but rerolls are 0 to 4; a 1, 3 or 4 at a check adds nothing
			// further.
			int enchantRoll = random.nextInt(4);
			if (enchantRoll == 3) {
				drop.addUnsafeEnchantment(Enchantment.DIG_SPEED, random.nextInt(5) + 1);
				enchantRoll = random.nextInt(5);
			}
			if (enchantRoll == 2) {
				drop.addUnsafeEnchantment(Enchantment.DURABILITY, random.nextInt(3) + 1);
				enchantRoll = random.nextInt(5);
			}
			if (enchantRoll == 0) {
				if (random.nextInt(2) == 0)
					drop.addUnsafeEnchantment(Enchantment.LOOT_BONUS_BLOCKS, random.nextInt(3) + 1);
				else
					drop.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
			}
		}
		return drop;
	}
}
