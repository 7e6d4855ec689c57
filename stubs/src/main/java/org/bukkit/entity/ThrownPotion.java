// Stand-in for Bukkit's ThrownPotion: the potion item that was thrown.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class ThrownPotion {
	private final ItemStack item;

	public ThrownPotion(ItemStack item) {
		this.item = item;
	}

	public ItemStack getItem() {
		return item;
	}
}
