// Stand-in for Bukkit's EntityEquipment: the four armour slots.
package org.bukkit.inventory;

public class EntityEquipment {
	private ItemStack[] armor = new ItemStack[4];

	public ItemStack[] getArmorContents() {
		return armor.clone();
	}

	public void setArmorContents(ItemStack[] items) {
		armor = items.clone();
	}

	public void clear() {
		armor = new ItemStack[4];
	}
}
