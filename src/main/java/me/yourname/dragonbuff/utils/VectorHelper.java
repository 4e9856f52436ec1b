package me.yourname.dragonbuff.utils;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public final class VectorHelper {

    /**
     * Shorter vectors have no usable direction.
     */
    private static final double MIN_LENGTH = 1.0E-6D;

    private VectorHelper() {
    }

    public static Vector direction(Location from, Location to, Vector fallback) {
        return safeNormalize(to.toVector().subtract(from.toVector()), fallback);
    }

    /**
     * A new unit vector along the given one. A zero or non-finite vector gives the normalised
     * fallback instead, and a zero or missing fallback gives the zero vector, never NaN.
     */
    public static Vector safeNormalize(Vector vector, Vector fallback) {
        double length = vector.length();
        if (isFinite(vector) && length > MIN_LENGTH) {
            return vector.clone().multiply(1.0D / length);
        }
        return fallback == null ? new Vector(0.0D, 0.0D, 0.0D) : safeNormalize(fallback, null);
    }

    public static boolean isFinite(Vector vector) {
        return Double.isFinite(vector.getX()) && Double.isFinite(vector.getY()) && Double.isFinite(vector.getZ());
    }
}
