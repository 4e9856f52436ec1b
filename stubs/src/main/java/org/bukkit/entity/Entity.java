// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

/** Velocity is kept as set; the stand-in has no physics that would move the entity. */
public class Entity {
    /**
     * Entity state lives in plain fields; ticking only counts ticksLived, so fire ticks never burn
     * down and nothing moves, unlike on a Bukkit server.
     */
    private final UUID uniqueId = UUID.randomUUID();
    private final Map<String, List<FixedMetadataValue>> metadata = new HashMap<>();
    private final World world;
    private final Location location;
    private final String typeName;
    private Vector velocity = new Vector(0.0D, 0.0D, 0.0D);
    private Component customName;
    private boolean customNameVisible;
    private int fireTicks;
    private int ticksLived;
    protected boolean dead;

    public Entity(World world, Location location) {
        this(world, location, null);
    }

    protected Entity(World world, Location location, String typeName) {
        this.world = world;
        this.location = location.clone();
        this.typeName = typeName != null ? typeName : getClass().getSimpleName();
    }

    public void tick() {
        ticksLived++;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location.clone();
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    public int getTicksLived() {
        return ticksLived;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead;
    }

    public void customName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public String getName() {
        return customName != null ? Server.plain(customName) : typeName;
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        // Replaces every value under the key, while Bukkit keeps one value per owning plug-in and
        // replaces only that plug-in's value.
        metadata.put(key, List.of(value));
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public List<FixedMetadataValue> getMetadata(String key) {
        return metadata.getOrDefault(key, List.of());
    }
}
