// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.potion.PotionEffect;

/**
 * Stores radius, duration, particle, effects and source but never ticks them, so this cloud
 * neither grows, expires nor applies its effects to anyone, unlike a Bukkit cloud.
 */
public class AreaEffectCloud extends Entity {
    private final List<PotionEffect> customEffects = new ArrayList<>();
    private float radius;
    private float radiusPerTick;
    private int duration;
    private Particle particle;
    private Entity source;

    public AreaEffectCloud(World world, Location location) {
        super(world, location);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRadiusPerTick(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public <T> void setParticle(Particle particle, T data) {
        particle.checkData(data);
        this.particle = particle;
    }

    public Particle getParticle() {
        return particle;
    }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        if (!overwrite && customEffects.stream().anyMatch(existing -> existing.getType() == effect.getType())) {
            return false;
        }
        customEffects.removeIf(existing -> existing.getType() == effect.getType());
        return customEffects.add(effect);
    }

    public void setSource(Entity source) {
        this.source = source;
    }
}
