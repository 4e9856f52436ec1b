// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit;

import org.bukkit.util.Vector;

/**
 * Holds only a world and x, y, z, with no yaw or pitch; unlike Bukkit's Location, its world cannot
 * be changed after construction, and toString gives a short world-name(x, y, z) form.
 */
public class Location implements Cloneable {
    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Location add(Vector vector) {
        return add(vector.getX(), vector.getY(), vector.getZ());
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    /** Stand-in entities keep yaw and pitch 0, which faces positive z. */
    public Vector getDirection() {
        return new Vector(0.0D, 0.0D, 1.0D);
    }

    public double distanceSquared(Location other) {
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between worlds");
        }
        return toVector().subtract(other.toVector()).lengthSquared();
    }

    public double distance(Location other) {
        return Math.sqrt(distanceSquared(other));
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    @Override
    public String toString() {
        return String.format("%s(%.1f, %.1f, %.1f)", world.getName(), x, y, z);
    }
}
