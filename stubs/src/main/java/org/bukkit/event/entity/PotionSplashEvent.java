// Stand-in for Bukkit's PotionSplashEvent.
package org.bukkit.event.entity;

import java.util.Collection;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;

public class PotionSplashEvent extends Event {
	private final ThrownPotion potion;
	private final Collection<LivingEntity> affected;

	public PotionSplashEvent(ThrownPotion potion, Collection<LivingEntity> affected) {
		this.potion = potion;
		this.affected = affected;
	}

	public ThrownPotion getPotion() {
		return potion;
	}

	public Collection<LivingEntity> getAffectedEntities() {
		return affected;
	}
}
