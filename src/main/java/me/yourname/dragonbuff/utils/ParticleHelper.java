/*
 * Wraps particle spawning so callers need not know which particle types take extra data. Every
 * spawn overload ends in the one with a power, with zero offsets and speed and a power of 1 filled
 * in. data then passes a Float only when the particle's data class is Float, and null otherwise.
 * applyCloudParticle applies the same rule to area effect clouds, which DragonPhaseTest checks
 * with DRAGON_BREATH clouds.
 */
package me.yourname.dragonbuff.utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.AreaEffectCloud;

/**
 * Spawns particles with the data their type needs: DRAGON_BREATH takes a Float power, the others
 * none.
 */
public final class ParticleHelper {

    private ParticleHelper() {
    }

    public static void spawn(World world, Particle particle, Location location, int count) {
        spawn(world, particle, location, count, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    public static void spawn(World world, Particle particle, Location location, int count,
                             double offsetX, double offsetY, double offsetZ, double speed) {
        spawn(world, particle, location, count, offsetX, offsetY, offsetZ, speed, 1.0F);
    }

    public static void spawn(World world, Particle particle, Location location, int count,
                             double offsetX, double offsetY, double offsetZ, double speed, float power) {
        world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed, data(particle, power));
    }

    public static void applyCloudParticle(AreaEffectCloud cloud, Particle particle) {
        cloud.setParticle(particle, data(particle, 1.0F));
    }

    private static Float data(Particle particle, float power) {
        // The power is ignored for any type whose data class is not Float.
        return particle.getDataType() == Float.class ? power : null;
    }
}
