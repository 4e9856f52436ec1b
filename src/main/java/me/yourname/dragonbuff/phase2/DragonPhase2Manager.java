/*
 * Drives the ender dragon's phase-2 attacks: a lightning storm, a telegraphed beam, a roar and
 * acid rain clouds. Each start method reads its settings from the plugin config and launches a
 * repeating task that cancels itself when isPhase2Active fails, that is when the dragon dies,
 * becomes invalid, loses the phase2 tag or gains the phase3 tag. Targets come from
 * availablePlayers, which keeps only combat players in the dragon's world. Lightning and beam hits
 * show a timed particle warning before a delayed task delivers them. The start methods are
 * independent, and each call starts another task.
 */
package me.yourname.dragonbuff.phase2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.MessageManager;
import me.yourname.dragonbuff.utils.ParticleHelper;
import me.yourname.dragonbuff.utils.VectorHelper;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DragonPhase2Manager {
    private final EnderDragon dragon;
    private final DragonBuffPlugin plugin;
    /**
     * Fetched from the plugin once in the constructor and used to send keyed warning and hit
     * messages.
     */
    private final MessageManager messages;

    public DragonPhase2Manager(EnderDragon dragon, DragonBuffPlugin plugin) {
        this.dragon = dragon;
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    /**
     * On each interval, strikes up to maxTargets random players, each after its own warning. The
     * interval setting is in seconds and is converted to ticks, so the default 9 gives 180 ticks;
     * anything below 1 second is raised to 20 ticks.
     */
    public void startPhase2Lightning() {
        if (!plugin.getConfig().getBoolean("lightning-storm.phase2.enabled", true)) {
            return;
        }

        long initialDelay = Math.max(1L, plugin.getConfig().getLong("lightning-storm.phase2.initial-delay-ticks", 20L));
        long interval = Math.max(20L, plugin.getConfig().getLong("lightning-storm.phase2.interval-seconds", 9L) * 20L);
        int warningTicks = Math.max(10, plugin.getConfig().getInt("lightning-storm.phase2.warning-time", 20));
        // The dragon.phase2.lightning-targets key wins, the lightning-storm key serves as its
        // default, and 3 applies when neither is set.
        int maxTargets = Math.max(1, plugin.getConfig().getInt(
            "dragon.phase2.lightning-targets",
            plugin.getConfig().getInt("lightning-storm.phase2.phase2-lightning-targets", 3)
        ));
        double damage = plugin.getConfig().getDouble("lightning-storm.phase2.damage", 8.0);

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!isPhase2Active()) {
                    cancel();
                    return;
                }

                // availablePlayers returns an unmodifiable list, so it is copied before the
                // in-place shuffle.
                List<Player> players = new ArrayList<>(availablePlayers());
                if (players.isEmpty()) return;

                Collections.shuffle(players);
                // subList is a view of the shuffled copy, which is not changed again, so it is
                // simply the first few random players.
                List<Player> targets = players.subList(0, Math.min(maxTargets, players.size()));

                for (Player target : targets) {
                    target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1f, 0.5f);
                    messages.sendMessage(target, "phase2-lightning.warning");

                    spawnWarningEffect(target, warningTicks);

                    // Each target's strike fires between warningTicks and warningTicks + 9 ticks
                    // later, so several targets are not all hit on the same tick; with the default
                    // 20 that is 20 to 29 ticks. The target is checked again because it may have
                    // logged out or died during the wait.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (!isPhase2Active()) {
                            return;
                        }
                        if (!target.isOnline() || target.isDead()) {
                            return;
                        }

                        // The bolt lands where the target stands when the delay ends, not where it
                        // stood at the warning.
                        Location strikeLocation = target.getLocation().clone();

                        // Visual Lightning Effect
                        for (int i = 0; i < 3; i++) {
                            // Three spark bursts at 0, 2 and 4 blocks up.
                            ParticleHelper.spawn(
                                dragon.getWorld(),
                                Particle.ELECTRIC_SPARK,
                                strikeLocation.clone().add(0, i * 2, 0),
                                30, 0.5, 0.5, 0.5, 0.1
                            );
                        }

                        dragon.getWorld().strikeLightning(strikeLocation);

                        if (strikeLocation.distance(target.getLocation()) < 4) {
                            target.damage(damage, dragon);
                            target.setFireTicks(60);
                            target.setVelocity(new Vector(0, 1.2, 0));
                            messages.sendMessage(target, "phase2-lightning.hit");
                        }
                    }, warningTicks + ThreadLocalRandom.current().nextInt(0, 10));
                }
            }
        }.runTaskTimer(plugin, initialDelay, interval);
    }

    /**
     * Circles four spark points around the target every tick for warningTicks ticks, ending early
     * if the target dies or goes offline.
     */
    private void spawnWarningEffect(Player target, int warningTicks) {
        new BukkitRunnable() {
            private int livedTicks = 0;

            @Override
            public void run() {
                if (livedTicks >= warningTicks || target.isDead() || !target.isOnline()) {
                    cancel();
                    return;
                }

                // The angle advances by pi/4 (45 degrees) per tick, so the four points, 90 degrees
                // apart at radius 2 and 1 block up, go around once every 8 ticks.
                double angle = (livedTicks * Math.PI) / 4;
                double radius = 2.0;

                for (int i = 0; i < 4; i++) {
                    double x = Math.cos(angle + (i * Math.PI / 2)) * radius;
                    double z = Math.sin(angle + (i * Math.PI / 2)) * radius;

                    ParticleHelper.spawn(
                        target.getWorld(),
                        Particle.ELECTRIC_SPARK,
                        target.getLocation().clone().add(x, 1, z),
                        5, 0.1, 0.1, 0.1, 0.01
                    );
                }

                // Plays a hat sound every 5 ticks with a rising pitch: 0.5 at tick 0, 0.75 at tick
                // 5 and 1.0 at tick 10.
                if (livedTicks % 5 == 0) {
                    target.playSound(
                        target.getLocation(),
                        Sound.BLOCK_NOTE_BLOCK_HAT,
                        0.5f,
                        0.5f + (livedTicks * 0.05f)
                    );
                }

                livedTicks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Unlike the lightning, this attack has no enabled switch. It fires at the nearest combat
     * player whenever one is within target-range (default 35) of the dragon when the interval
     * comes round.
     */
    public void startPhase2BeamAttacks() {
        long initialDelay = Math.max(1L, plugin.getConfig().getLong("dragon.phase2.beam.initial-delay-ticks", 40L));
        long interval = Math.max(40L, plugin.getConfig().getLong("dragon.phase2.beam.interval-ticks", 260L));
        double range = plugin.getConfig().getDouble("dragon.phase2.beam.target-range", 35.0);

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!isPhase2Active()) {
                    cancel();
                    return;
                }

                Player nearest = getNearestPlayer();
                // A nearest player beyond range just skips that run.
                if (nearest != null && nearest.getLocation().distance(dragon.getLocation()) <= range) {
                    performBeamAttack(nearest);
                }
            }
        }.runTaskTimer(plugin, initialDelay, interval);
    }

    /**
     * Half the time the beam aims exactly at the player's feet; otherwise it is moved up to 5
     * blocks on x and z and raised half a block. The beam settings are read on each attack, so
     * config edits apply to the next beam.
     */
    private void performBeamAttack(Player target) {
        Location targetLocation = target.getLocation().clone();
        if (ThreadLocalRandom.current().nextDouble() >= 0.5) {
            targetLocation.add(
                ThreadLocalRandom.current().nextDouble(-5, 5),
                0.5,
                ThreadLocalRandom.current().nextDouble(-5, 5)
            );
        }

        int warningTicks = Math.max(20, plugin.getConfig().getInt("dragon.phase2.beam.warning-duration-ticks", 60));
        float explosionPower = (float) plugin.getConfig().getDouble("dragon.phase2.beam.explosion-power", 6.0);
        boolean breakBlocks = plugin.getConfig().getBoolean("dragon.phase2.beam.break-blocks", true);
        double damageRadius = plugin.getConfig().getDouble("dragon.phase2.beam.damage-radius", 6.0);
        double damage = plugin.getConfig().getDouble("dragon.phase2.beam.damage", 20.0);
        int fireTicks = plugin.getConfig().getInt("dragon.phase2.beam.fire-ticks", 100);

        // The warning visuals and the delayed explosion use the same warningTicks, so the
        // explosion lands as the warning ends.
        spawnBeamWarning(target, targetLocation, warningTicks);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Only the phase state is checked here; a target who has left the marked spot is
            // simply outside the blast.
            if (!isPhase2Active()) {
                return;
            }
            dragon.getWorld().createExplosion(targetLocation, explosionPower, true, breakBlocks, dragon);
            dragon.getWorld().playSound(targetLocation, Sound.ENTITY_GENERIC_EXPLODE, 2f, 0.8f);

            ParticleHelper.spawn(
                dragon.getWorld(),
                Particle.EXPLOSION_EMITTER,
                targetLocation,
                1
            );

            // getNearbyEntities searches a box with half-size damageRadius on each axis, so
            // players in the box's corners are still hit even though they are farther than
            // damageRadius in straight-line distance.
            dragon.getWorld().getNearbyEntities(
                targetLocation,
                damageRadius,
                damageRadius,
                damageRadius
            ).stream()
                .filter(Player.class::isInstance)
                .map(Player.class::cast)
                .filter(this::isCombatPlayer)
                .forEach(player -> {
                    player.damage(damage, dragon);
                    player.setFireTicks(Math.max(player.getFireTicks(), fireTicks));
                    // Adds 1.2 upward to the player's current velocity instead of replacing it, so
                    // horizontal momentum is kept.
                    player.setVelocity(player.getVelocity().add(new Vector(0, 1.2, 0)));
                });
        }, warningTicks);
    }

    /**
     * Runs once per tick for warningTicks ticks, drawing a spinning, widening ring at the impact
     * spot, a spark line from the dragon's eye to that spot, and periodic sounds.
     */
    private void spawnBeamWarning(Player target, Location beamLocation, int warningTicks) {
        new BukkitRunnable() {
            private int livedTicks = 0;

            @Override
            public void run() {
                if (livedTicks >= warningTicks) {
                    cancel();
                    return;
                }

                // The ring grows by one block every 30 ticks; with the default 60 ticks it widens
                // from 2.0 to about 3.97 by the last run.
                double radius = 2.0 + (livedTicks / 30.0);
                for (int i = 0; i < 8; i++) {
                    double angle = (livedTicks * 0.3) + (i * Math.PI / 4);
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;

                    Location particleLocation = beamLocation.clone().add(x, 0.5 + Math.sin(livedTicks * 0.5) * 0.5, z);
                    ParticleHelper.spawn(
                        dragon.getWorld(),
                        Particle.END_ROD,
                        particleLocation,
                        3, 0, 0, 0, 0
                    );

                    ParticleHelper.spawn(
                        dragon.getWorld(),
                        Particle.SOUL_FIRE_FLAME,
                        particleLocation,
                        2, 0.1, 0.1, 0.1, 0.01
                    );
                }

                // Recomputed every tick so the line follows the dragon as it moves.
                Location eye = dragon.getEyeLocation();
                Vector direction = VectorHelper.direction(
                    eye,
                    beamLocation,
                    eye.getDirection()
                );

                double distance = eye.distance(beamLocation);
                // Draws one spark per block along the line, so a 20-block gap gets 20 sparks.
                for (double travelled = 0; travelled < distance; travelled += 1.0) {
                    Location beamPoint = eye.clone().add(direction.clone().multiply(travelled));
                    ParticleHelper.spawn(
                        dragon.getWorld(),
                        Particle.ELECTRIC_SPARK,
                        beamPoint,
                        1, 0, 0, 0, 0
                    );
                }

                // Every 10 ticks a growl plays at the spot for anyone nearby, while only the
                // target hears the bell.
                if (livedTicks % 10 == 0) {
                    dragon.getWorld().playSound(beamLocation, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.5f, 0.4f);
                    target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1f, 0.8f);
                }

                livedTicks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * On each interval, damages, slows and weakens every combat player within radius (default 22)
     * of the dragon and throws them away from it. Like the beam, this attack has no enabled
     * switch.
     */
    public void startPhase2Roar() {
        long initialDelay = Math.max(1L, plugin.getConfig().getLong("dragon.phase2.roar.initial-delay-ticks", 60L));
        long interval = Math.max(40L, plugin.getConfig().getLong("dragon.phase2.roar.interval-ticks", 240L));
        double radius = plugin.getConfig().getDouble("dragon.phase2.roar.radius", 22.0);
        double damage = plugin.getConfig().getDouble("dragon.phase2.roar.damage", 6.0);

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!isPhase2Active()) {
                    cancel();
                    return;
                }

                Location center = dragon.getLocation();
                dragon.getWorld().playSound(center, Sound.ENTITY_ENDER_DRAGON_GROWL, 2f, 0.6f);
                ParticleHelper.spawn(dragon.getWorld(), Particle.LARGE_SMOKE, center, 60, 2.0, 1.0, 2.0, 0.04);

                for (Player player : availablePlayers()) {
                    // Uses straight-line distance, so the area is a sphere around the dragon.
                    if (player.getLocation().distance(center) > radius) continue;

                    // Area-of-effect damage and debuffs within the roar radius.
                    player.damage(damage, dragon);
                    // 80 ticks is 4 seconds; amplifier 1 gives Slowness II, and amplifier 0 on the
                    // next line gives Weakness I.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 1, true, true, true));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 80, 0, true, true, true));

                    Vector knockback = VectorHelper.direction(center, player.getLocation(), player.getLocation().getDirection()).multiply(1.0);
                    // The horizontal push comes from the direction vector, while the vertical part
                    // is fixed at 0.6 whatever the height difference.
                    knockback.setY(0.6);
                    player.setVelocity(knockback);
                }
            }
        }.runTaskTimer(plugin, initialDelay, interval);
    }

    /**
     * Each wave places cloudsPerTarget clouds around each of up to targetsPerWave random players,
     * which is 2 x 3 = 6 clouds with the defaults. spread is not clamped.
     */
    public void startPhase2AcidRain() {
        long initialDelay = Math.max(1L, plugin.getConfig().getLong("dragon.phase2.acid-rain.initial-delay-ticks", 40L));
        long interval = Math.max(40L, plugin.getConfig().getLong("dragon.phase2.acid-rain.interval-ticks", 220L));
        int targetsPerWave = Math.max(1, plugin.getConfig().getInt("dragon.phase2.acid-rain.targets-per-wave", 2));
        int cloudsPerTarget = Math.max(1, plugin.getConfig().getInt("dragon.phase2.acid-rain.clouds-per-target", 3));
        double spread = plugin.getConfig().getDouble("dragon.phase2.acid-rain.spread-radius", 3.0);

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!isPhase2Active()) {
                    cancel();
                    return;
                }

                List<Player> players = new ArrayList<>(availablePlayers());
                if (players.isEmpty()) {
                    return;
                }

                Collections.shuffle(players);

                int count = Math.min(targetsPerWave, players.size());
                for (int i = 0; i < count; i++) {
                    Player target = players.get(i);

                    for (int j = 0; j < cloudsPerTarget; j++) {
                        // Offsets lie in [-spread, spread) on x and z independently, so the clouds
                        // fall in a square around the player's feet.
                        Location cloudLocation = target.getLocation().clone().add(
                            (ThreadLocalRandom.current().nextDouble() * 2.0 - 1.0) * spread,
                            0.0,
                            (ThreadLocalRandom.current().nextDouble() * 2.0 - 1.0) * spread
                        );
                        spawnAcidCloud(cloudLocation);
                    }
                }
            }
        }.runTaskTimer(plugin, initialDelay, interval);
    }

    /**
     * Cloud settings are read for every cloud. With the defaults a cloud starts at radius 4 and
     * shrinks by 0.02 per tick, so by the end of its 160-tick life it is down to 4 - 3.2 = 0.8.
     */
    private void spawnAcidCloud(Location location) {
        AreaEffectCloud cloud = location.getWorld().spawn(location, AreaEffectCloud.class);
        cloud.setRadius((float) plugin.getConfig().getDouble("dragon.phase2.acid-rain.cloud-radius", 4.0));
        cloud.setDuration(plugin.getConfig().getInt("dragon.phase2.acid-rain.cloud-duration-ticks", 160));
        cloud.setRadiusPerTick((float) plugin.getConfig().getDouble("dragon.phase2.acid-rain.cloud-radius-per-tick", -0.02));
        applyAcidCloudParticle(cloud);

        // Amplifier 1 gives Instant Damage II, and a negative configured amplifier is raised to 0.
        // The true flag overwrites any existing effect of the same type.
        cloud.addCustomEffect(
            new PotionEffect(
                PotionEffectType.INSTANT_DAMAGE,
                1,
                Math.max(0, plugin.getConfig().getInt("dragon.phase2.acid-rain.damage-amplifier", 1))
            ),
            true
        );

        // Setting the dragon as source credits the cloud's damage to it.
        cloud.setSource(dragon);
    }

    /**
     * Stream.toList returns an unmodifiable list, so callers that shuffle must copy it first.
     */
    private List<Player> availablePlayers() {
        return dragon.getWorld().getPlayers().stream()
            .filter(this::isCombatPlayer)
            .toList();
    }

    private boolean isCombatPlayer(Player player) {
        return player.getGameMode() != GameMode.CREATIVE
            && player.getGameMode() != GameMode.SPECTATOR
            && !player.isDead();
    }

    /**
     * Scans linearly for the smallest distance to the dragon and returns null when there are no
     * combat players.
     */
    private Player getNearestPlayer() {
        Player nearest = null;
        double bestDistance = Double.MAX_VALUE;

        for (Player player : availablePlayers()) {
            double distance = player.getLocation().distance(dragon.getLocation());
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = player;
            }
        }

        return nearest;
    }

    private boolean isPhase2Active() {
        return !dragon.isDead()
            && dragon.isValid()
            && dragon.hasMetadata("phase2")
            && !dragon.hasMetadata("phase3");
    }

    /**
     * The configured particle name is resolved again each time a cloud spawns.
     */
    private void applyAcidCloudParticle(AreaEffectCloud cloud) {
        Particle particle = resolveAcidCloudParticle(
            plugin.getConfig().getString("dragon.phase2.acid-rain.cloud-particle", "DRAGON_BREATH")
        );
        ParticleHelper.applyCloudParticle(cloud, particle);
    }

    /**
     * Falls back to DRAGON_BREATH for null or blank input, for unknown names, and for particles
     * that need extra data, except DRAGON_BREATH itself. Names are trimmed and upper-cased, so "
     * end_rod " resolves to END_ROD.
     */
    private Particle resolveAcidCloudParticle(String raw) {
        if (raw == null || raw.isBlank()) {
            return Particle.DRAGON_BREATH;
        }

        try {
            Particle particle = Particle.valueOf(raw.trim().toUpperCase());
            return particle.getDataType() == Void.class || particle == Particle.DRAGON_BREATH
                ? particle
                : Particle.DRAGON_BREATH;
        } catch (IllegalArgumentException ignored) {
            return Particle.DRAGON_BREATH;
        }
    }
}
