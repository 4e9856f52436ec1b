// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/** Entities and time; explosions and lightning are logged and touch no blocks. */
public class World {
    /**
     * Keeps its own entity list and a tick counter; unlike a Bukkit world, it has no blocks, and
     * sounds and particles leave no trace.
     */
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private long fullTime;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getFullTime() {
        return fullTime;
    }

    public void tick() {
        fullTime++;
        List.copyOf(entities).forEach(Entity::tick);
    }

    public Player addPlayer(String playerName, Location location) {
        Player player = new Player(this, location, playerName);
        entities.add(player);
        return player;
    }

    public List<Player> getPlayers() {
        return getEntitiesByClass(Player.class);
    }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            return add(type.getConstructor(World.class, Location.class).newInstance(this, location.clone()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    public Entity spawnEntity(Location location, EntityType type) {
        // Unlike Bukkit, which spawns an entity of the given type, this gives a plain LivingEntity
        // with 20 health, named after the type.
        return add(new LivingEntity(this, location.clone(), 20.0D, type.name()));
    }

    private <T extends Entity> T add(T entity) {
        entities.add(entity);
        Bukkit.getServer().log("Spawned " + entity.getName() + " at " + entity.getLocation());
        return entity;
    }

    /** Entities whose position lies in the box of the given half-sizes around the location. */
    public List<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return entities.stream().filter(entity -> {
            Location at = entity.getLocation();
            return Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z;
        }).toList();
    }

    public List<LivingEntity> getNearbyLivingEntities(Location location, double x, double y, double z) {
        return getNearbyEntities(location, x, y, z).stream()
                .filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast).toList();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Sounds are heard, not seen: nothing to record.
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
        // Only the data type is checked; no particle is recorded or shown.
        particle.checkData(data);
    }

    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source) {
        Bukkit.getServer().log("Explosion of power " + power + " at " + location + " by " + source.getName()
                + (setFire ? ", setting fire" : ""));
        // Always reports success, while Bukkit returns false when the explosion is cancelled.
        return true;
    }

    public void strikeLightning(Location location) {
        Bukkit.getServer().log("Lightning strikes at " + location);
    }
}
