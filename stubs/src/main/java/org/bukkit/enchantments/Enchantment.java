// Stand-in for Bukkit's Enchantment: the enchantments that the plug-ins name.
package org.bukkit.enchantments;

public enum Enchantment {
	PROTECTION_ENVIRONMENTAL, THORNS, DAMAGE_ALL, KNOCKBACK, FIRE_ASPECT, DIG_SPEED, SILK_TOUCH, DURABILITY, LOOT_BONUS_BLOCKS,
	ARROW_DAMAGE, ARROW_KNOCKBACK, ARROW_FIRE, ARROW_INFINITE
}
