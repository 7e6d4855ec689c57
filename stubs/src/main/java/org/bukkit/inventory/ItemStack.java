// Stand-in for Bukkit's ItemStack: an item id, amount, data value, meta and enchantments.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ItemStack {
	private final int id;
	private int amount;
	private final short durability;
	private ItemMeta meta;
	private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

	public ItemStack(Material type, int amount) {
		this(type.getId(), amount, (short) 0);
	}

	public ItemStack(int id, int amount, short durability) {
		this.id = id;
		this.amount = amount;
		this.durability = durability;
	}

	public Material getType() {
		return Material.getMaterial(id);
	}

	public int getTypeId() {
		return id;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getAmount() {
		return amount;
	}

	public short getDurability() {
		return durability;
	}

	public ItemMeta getItemMeta() {
		if (meta == null)
			return id >= 298 && id <= 301 ? new LeatherArmorMeta() : new ItemMeta();
		return meta;
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta;
	}

	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		enchantments.put(enchantment, level);
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return enchantments;
	}

	@Override
	public String toString() {
		return id + ":" + durability + " x" + amount + (meta == null ? "" : " " + meta) + (enchantments.isEmpty() ? "" : " " + enchantments);
	}
}
