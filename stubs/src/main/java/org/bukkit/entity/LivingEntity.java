// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Keeps health and potion effects in fields; unlike Bukkit, effects never expire or act, damage
 * skips armor and invulnerability ticks, the eye sits 1.62 above every entity's feet, and
 * MAX_HEALTH is the only attribute.
 */
public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health;
    private LivingEntity target;

    public LivingEntity(World world, Location location, double maxHealth, String typeName) {
        super(world, location, typeName);
        this.maxHealth = new AttributeInstance(maxHealth);
        this.health = maxHealth;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0.0D || health > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ", got " + health);
        }
        this.health = health;
        dead = health <= 0.0D;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public Location getEyeLocation() {
        return getLocation().add(0.0D, 1.62D, 0.0D);
    }

    /** Fires an EntityDamageEvent; unless it is cancelled, health drops by its final damage. */
    public void damage(double amount, Entity source) {
        if (dead) {
            return;
        }
        EntityDamageEvent event = new EntityDamageEvent(this, amount);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        health = Math.max(0.0D, health - event.getFinalDamage());
        dead = health <= 0.0D;
        Bukkit.getServer().log(getName() + " takes " + amount + " damage from " + source.getName()
                + ", health " + health + (dead ? ", dies" : ""));
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        Bukkit.getServer().log(getName() + " gets " + effect);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public <T extends Entity> T launchProjectile(Class<T> type) {
        return getWorld().spawn(getEyeLocation(), type);
    }
}
