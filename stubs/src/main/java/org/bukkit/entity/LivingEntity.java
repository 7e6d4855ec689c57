// Stand-in for Bukkit's LivingEntity: health, equipment, potion effects and the killer; health 0 is death.
package org.bukkit.entity;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
	private double health = 20, maxHealth = 20;
	private Player killer;
	private final EntityEquipment equipment = new EntityEquipment();
	private final Set<PotionEffectType> effects = EnumSet.noneOf(PotionEffectType.class);

	public LivingEntity(EntityType type, Location location) {
		super(type, location);
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		boolean dies = health <= 0 && this.health > 0;
		this.health = health;
		if (dies)
			Bukkit.getServer().die(this);
	}

	public double getMaxHealth() {
		return maxHealth;
	}

	public void setMaxHealth(double maxHealth) {
		this.maxHealth = maxHealth;
	}

	public void damage(double amount, Entity source) {
		killer = source instanceof Player ? (Player) source : null;
		setHealth(health - amount);
	}

	public Player getKiller() {
		return killer;
	}

	public EntityEquipment getEquipment() {
		return equipment;
	}

	public void addPotionEffect(PotionEffectType type) {
		effects.add(type);
	}

	public boolean hasPotionEffect(PotionEffectType type) {
		return effects.contains(type);
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	public Set<PotionEffectType> getActivePotionEffects() {
		return effects;
	}
}
