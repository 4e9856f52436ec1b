/*
 * Spawns a configurable wither boss and then drives it with two repeating scheduler tasks. One
 * task recomputes the health phase and hands each run to WitherAttackManager. The other steers the
 * wither's velocity so it circles a chosen player. The tasks share state through entity metadata:
 * the phase, the orbit direction and the tick at which a close approach ends. Both tasks stop
 * themselves once the wither is dead or no longer valid. Most settings are read from the plugin
 * config on each run, but the task intervals are fixed when a task starts.
 */
package me.yourname.dragonbuff.bosses;

import java.util.concurrent.ThreadLocalRandom;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.TextSanitizer;
import me.yourname.dragonbuff.utils.VectorHelper;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wither;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class DragonWither {

    /**
     * Parses ampersand colour codes; text() first turns section signs into ampersands, so strings
     * written in either style parse the same way.
     */
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacyAmpersand();
    /**
     * Metadata keys. The orbit direction holds 1 or -1, and the swoop key holds the world full
     * time at which the close approach ends.
     */
    private static final String MOVEMENT_ORBIT_DIRECTION = "dragon_wither_orbit_direction";
    private static final String MOVEMENT_SWOOP_UNTIL = "dragon_wither_swoop_until";

    private DragonWither() {
    }

    public static void spawnCustomWither(Location location) {
        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();

        Wither wither = location.getWorld().spawn(location, Wither.class);
        wither.customName(text(plugin.getConfig().getString(
                "wither.display-name",
                "&5&l\u0414\u0440\u0430\u043A\u043E\u043D\u0438\u0439 \u0438\u0441\u0441\u0443\u0448\u0438\u0442\u0435\u043B\u044C"
        )));
        wither.setCustomNameVisible(plugin.getConfig().getBoolean("wither.custom-name-visible", true));
        wither.setMetadata("dragon_wither", new FixedMetadataValue(plugin, true));
        wither.setMetadata("dragon_wither_phase", new FixedMetadataValue(plugin, 1));

        // Health is floored at 1, so a zero or negative config value still yields a living boss.
        double hp = Math.max(1.0D, plugin.getConfig().getDouble("wither.health", 1600.0D));
        AttributeInstance maxHealth = wither.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(hp);
            // Health is capped at the attribute's final value, which can differ from the base
            // value, because Bukkit rejects health above the maximum.
            wither.setHealth(Math.min(hp, maxHealth.getValue()));
        }

        // The broadcast is optional; with no such message key, nothing is sent.
        if (plugin.getMessageManager().contains("wither.spawn-broadcast")) {
            String spawnMessage = plugin.getMessageManager().getMessage("wither.spawn-broadcast");
            Bukkit.broadcast(text(spawnMessage));
        }

        // Both tasks start only after the phase metadata exists, so attack code reading it sees
        // phase 1 from the first run.
        startAttackAI(wither);
        startMovementAI(wither);
    }

    private static void startAttackAI(Wither wither) {
        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        // Floors keep the timing sane. A configured interval of 5 becomes 10 ticks, and the first
        // attack comes no sooner than 20 ticks after spawning.
        long interval = Math.max(10L, plugin.getConfig().getLong("wither.attack-interval-ticks", 32L));
        long startDelay = Math.max(20L, plugin.getConfig().getLong("wither.attack-start-delay-ticks", 60L));

        new BukkitRunnable() {
            // Starts at 1 to match the metadata set at spawn. Every change is stored; moves into phase
            // 2 or 3 are announced, a move back to phase 1 if health rises is not.
            private int currentPhase = 1;

            @Override
            public void run() {
                if (wither.isDead() || !wither.isValid()) {
                    cancel();
                    return;
                }

                // The phase is recomputed from current health on every run rather than only moving
                // forward.
                int nextPhase = resolvePhase(wither);
                if (nextPhase != currentPhase) {
                    currentPhase = nextPhase;
                    wither.setMetadata("dragon_wither_phase", new FixedMetadataValue(plugin, currentPhase));
                    if (currentPhase > 1) {
                        announcePhase(wither, currentPhase);
                    }
                }

                // An attack is made on every run, whether or not the phase changed.
                WitherAttackManager.executeAttack(wither, currentPhase);
            }
        }.runTaskTimer(plugin, startDelay, interval);
    }

    private static void startMovementAI(Wither wither) {
        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        // Steering runs at least every 2 ticks and begins 20 ticks after spawning.
        long interval = Math.max(2L, plugin.getConfig().getLong("wither.movement.interval-ticks", 4L));

        new BukkitRunnable() {
            @Override
            public void run() {
                if (wither.isDead() || !wither.isValid()) {
                    cancel();
                    return;
                }

                // The enabled flag is read on every run, so turning it off pauses steering without
                // cancelling the task.
                if (!plugin.getConfig().getBoolean("wither.movement.enabled", true)) {
                    return;
                }

                Player target = selectMovementTarget(wither);
                // With no valid player, the wither keeps whatever velocity it already has.
                if (target == null) {
                    return;
                }

                applyMovement(wither, target, plugin);
            }
        }.runTaskTimer(plugin, 20L, interval);
    }

    /**
     * Builds a desired velocity from three parts: an orbit tangent, a pull toward or away from the
     * target, and a vertical term. It blends this with the current velocity, caps the speed and
     * applies the result. Each clamp keeps config values inside a workable range.
     */
    private static void applyMovement(Wither wither, Player target, DragonBuffPlugin plugin) {
        double minDistance = Math.max(8.0D, plugin.getConfig().getDouble("wither.movement.preferred-min-distance", 30.0D));
        // The preferred band is always at least 2 blocks wide.
        double maxDistance = Math.max(minDistance + 2.0D, plugin.getConfig().getDouble("wither.movement.preferred-max-distance", 50.0D));
        double orbitSpeed = Math.max(0.02D, plugin.getConfig().getDouble("wither.movement.orbit-speed", 0.22D));
        double approachSpeed = Math.max(0.02D, plugin.getConfig().getDouble("wither.movement.approach-speed", 0.28D));
        // Retreat is never slower than approach.
        double retreatSpeed = Math.max(approachSpeed, plugin.getConfig().getDouble("wither.movement.retreat-speed", 0.34D));
        double verticalSpeed = Math.max(0.01D, plugin.getConfig().getDouble("wither.movement.vertical-speed", 0.12D));
        double heightOffset = plugin.getConfig().getDouble("wither.movement.height-offset", 12.0D);
        // Smoothing is capped at 0.95, so the desired velocity always contributes at least 5%.
        double smoothing = Math.max(0.0D, Math.min(0.95D, plugin.getConfig().getDouble("wither.movement.smoothing", 0.72D)));
        double randomDrift = Math.max(0.0D, plugin.getConfig().getDouble("wither.movement.random-drift", 0.04D));
        double swoopChance = Math.max(0.0D, Math.min(1.0D, plugin.getConfig().getDouble("wither.movement.close-approach-chance", 0.16D)));
        double closeDistance = Math.max(10.0D, plugin.getConfig().getDouble("wither.movement.close-approach-distance", 18.0D));
        long swoopDuration = Math.max(20L, plugin.getConfig().getLong("wither.movement.close-approach-duration-ticks", 50L));

        Location witherLocation = wither.getLocation();
        // The wither aims for a point heightOffset blocks above the player, not at the player's
        // feet.
        Location targetLocation = target.getLocation().clone().add(0.0D, heightOffset, 0.0D);
        Vector horizontal = targetLocation.toVector().subtract(witherLocation.toVector());
        // Y is dropped so that distance and direction are horizontal only.
        horizontal.setY(0.0D);
        double distance = horizontal.length();
        Vector toward = VectorHelper.safeNormalize(horizontal, witherLocation.getDirection());
        Vector away = toward.clone().multiply(-1.0D);

        maybeStartSwoop(wither, target, distance, minDistance, closeDistance, swoopChance, swoopDuration, plugin);
        boolean swooping = isSwooping(wither);
        // While swooping, the band shrinks to closeDistance through closeDistance + 6. With the
        // default 18, the band is 18 to 24 instead of 30 to 50.
        double activeMin = swooping ? closeDistance : minDistance;
        double activeMax = swooping ? Math.max(closeDistance + 6.0D, activeMin + 2.0D) : maxDistance;
        // Rotates toward by 90 degrees in the XZ plane, and the stored sign picks clockwise or
        // counter-clockwise.
        Vector tangent = new Vector(-toward.getZ(), 0.0D, toward.getX());
        tangent.multiply(resolveOrbitDirection(wither, plugin));

        // multiply changes the vector in place, so tangent, away and toward are reused here as
        // scratch vectors.
        Vector desired = tangent.multiply(orbitSpeed);
        if (distance < activeMin) {
            desired.add(away.multiply(retreatSpeed));
        } else if (distance > activeMax) {
            desired.add(toward.multiply(approachSpeed));
        } else {
            // Inside the band, the wither is nudged toward the band's centre. With a 30 to 50 band
            // at distance 35, the centre is 40, the correction is (40-35)/20 = 0.25, and the pull
            // is 0.25 × 0.28 × 0.75 = 0.0525 inward. At distance 45 the pull is outward.
            double centerDistance = (activeMin + activeMax) * 0.5D;
            double correction = (centerDistance - distance) / Math.max(1.0D, activeMax - activeMin);
            desired.add(toward.clone().multiply(correction * approachSpeed * 0.75D));
        }

        double verticalDelta = targetLocation.getY() - witherLocation.getY();
        // Vertical speed is 8% of the height gap, clamped. A 10-block gap gives 0.8, which is
        // clamped to the default 0.12.
        desired.setY(Math.max(-verticalSpeed, Math.min(verticalSpeed, verticalDelta * 0.08D)));

        if (randomDrift > 0.0D) {
            // Vertical drift is 35% of the horizontal drift.
            desired.add(new Vector(
                    randomOffset(randomDrift),
                    randomOffset(randomDrift * 0.35D),
                    randomOffset(randomDrift)
            ));
        }

        // Exponential blend: with smoothing 0.72, the new velocity is 72% of the old one plus 28%
        // of the desired one, which damps sharp turns.
        Vector blended = wither.getVelocity().clone().multiply(smoothing)
                .add(desired.multiply(1.0D - smoothing));
        // The horizontal speed cap is 1.35 times the fastest configured speed. With the defaults
        // that is 0.34 × 1.35 = 0.459, and X and Z are scaled together so the heading is kept.
        double maxHorizontalSpeed = Math.max(retreatSpeed, Math.max(approachSpeed, orbitSpeed)) * 1.35D;
        double horizontalLength = Math.sqrt(blended.getX() * blended.getX() + blended.getZ() * blended.getZ());
        // The length check also rules out dividing by zero.
        if (horizontalLength > maxHorizontalSpeed && horizontalLength > 0.0D) {
            double scale = maxHorizontalSpeed / horizontalLength;
            blended.setX(blended.getX() * scale);
            blended.setZ(blended.getZ() * scale);
        }
        // The final vertical cap is 1.4 times verticalSpeed, which is 0.168 with the defaults.
        blended.setY(Math.max(-verticalSpeed * 1.4D, Math.min(verticalSpeed * 1.4D, blended.getY())));
        // A non-finite result is discarded, and the previous velocity stays.
        if (VectorHelper.isFinite(blended)) {
            wither.setVelocity(blended);
        }
        // Setting the target lets selectMovementTarget keep this player on the next run.
        wither.setTarget(target);
    }

    /**
     * Converts health to a percentage of maximum health and compares it with the thresholds,
     * checking phase three first so it wins if the two thresholds overlap. With 900 of 1600
     * health, 56.25% gives phase 2 under the defaults. If the attribute is missing, the maximum is
     * taken as 1.
     */
    private static int resolvePhase(Wither wither) {
        AttributeInstance maxHealth = wither.getAttribute(Attribute.MAX_HEALTH);
        double max = maxHealth != null ? maxHealth.getValue() : 1.0D;
        double percent = (wither.getHealth() / Math.max(1.0D, max)) * 100.0D;

        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        double phaseTwo = plugin.getConfig().getDouble("wither.phase-two-threshold-percent", 66.0D);
        double phaseThree = plugin.getConfig().getDouble("wither.phase-three-threshold-percent", 33.0D);

        if (percent <= phaseThree) {
            return 3;
        }
        if (percent <= phaseTwo) {
            return 2;
        }
        return 1;
    }

    private static void announcePhase(Wither wither, int phase) {
        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        // Called for phases 2 and 3 only; each has its own message and pitch.
        String path = phase == 2 ? "wither.phase2-broadcast" : "wither.phase3-broadcast";
        if (plugin.getMessageManager().contains(path)) {
            String message = plugin.getMessageManager().getMessage(path);
            Bukkit.broadcast(text(message));
        }

        double soundRadius = plugin.getConfig().getDouble("wither.phase-sound-radius", 50.0D);
        // The radius is squared once so that each player can be compared with distanceSquared
        // without a square root.
        double soundRadiusSquared = soundRadius * soundRadius;
        float volume = (float) plugin.getConfig().getDouble("wither.phase-sound-volume", 1.8D);
        // The default pitches are 0.8 for phase 2 and a deeper 0.55 for phase 3.
        float pitch = (float) plugin.getConfig().getDouble(phase == 2 ? "wither.phase2-sound-pitch" : "wither.phase3-sound-pitch", phase == 2 ? 0.8D : 0.55D);
        for (Player player : wither.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(wither.getLocation()) > soundRadiusSquared) {
                continue;
            }

            player.playSound(wither.getLocation(), Sound.ENTITY_WITHER_AMBIENT, volume, pitch);
        }
    }

    /**
     * Keeps the current target while it is a living, online player in survival or adventure mode,
     * with no radius check. Otherwise it picks the nearest eligible player within target-radius,
     * or returns null.
     */
    private static Player selectMovementTarget(Wither wither) {
        if (wither.getTarget() instanceof Player player
                && !player.isDead()
                && player.isOnline()
                && player.getGameMode() != GameMode.CREATIVE
                && player.getGameMode() != GameMode.SPECTATOR) {
            return player;
        }

        double radius = DragonBuffPlugin.getInstance().getConfig().getDouble("wither.target-radius", 36.0D);
        Player nearest = null;
        double bestDistance = Double.MAX_VALUE;

        for (Player player : wither.getWorld().getPlayers()) {
            if (player.isDead()
                    || player.getGameMode() == GameMode.CREATIVE
                    || player.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }

            double distanceSquared = player.getLocation().distanceSquared(wither.getLocation());
            // The comparison is strict, so on a tie the player found first is kept.
            if (distanceSquared > radius * radius || distanceSquared >= bestDistance) {
                continue;
            }

            bestDistance = distanceSquared;
            nearest = player;
        }

        return nearest;
    }

    /**
     * Starts a timed close approach by storing its end time. The band used in applyMovement then
     * narrows until that time passes.
     */
    private static void maybeStartSwoop(Wither wither, Player target, double distance, double minDistance, double closeDistance,
                                        double chance, long durationTicks, DragonBuffPlugin plugin) {
        // A close approach only starts while the wither is still far from its target
        if (distance <= Math.max(minDistance, closeDistance + 4.0D) || isSwooping(wither)) {
            return;
        }
        // The random roll happens only on runs where ticksLived is a multiple of 20, and it
        // succeeds with probability chance.
        if (wither.getTicksLived() % 20 != 0 || ThreadLocalRandom.current().nextDouble() >= chance) {
            return;
        }

        // The end time is measured in world full time, which isSwooping compares against.
        long until = wither.getWorld().getFullTime() + durationTicks;
        wither.setMetadata(MOVEMENT_SWOOP_UNTIL, new FixedMetadataValue(plugin, until));
        // Half the time the orbit direction is redrawn at random, and it may come out unchanged.
        if (ThreadLocalRandom.current().nextBoolean()) {
            wither.setMetadata(MOVEMENT_ORBIT_DIRECTION, new FixedMetadataValue(plugin, ThreadLocalRandom.current().nextBoolean() ? 1 : -1));
        }
        target.playSound(target.getLocation(), Sound.ENTITY_WITHER_AMBIENT, 0.8F, 1.15F);
    }

    private static boolean isSwooping(Wither wither) {
        if (!wither.hasMetadata(MOVEMENT_SWOOP_UNTIL)) {
            return false;
        }
        long now = wither.getWorld().getFullTime();
        long until = wither.getMetadata(MOVEMENT_SWOOP_UNTIL).get(0).asLong();
        // Once the end time passes, the stale metadata stays but reads as not swooping.
        return until > now;
    }

    private static int resolveOrbitDirection(Wither wither, DragonBuffPlugin plugin) {
        if (wither.hasMetadata(MOVEMENT_ORBIT_DIRECTION)) {
            int value = wither.getMetadata(MOVEMENT_ORBIT_DIRECTION).get(0).asInt();
            // Any stored value becomes 1 or -1, and 0 counts as 1.
            return value == 0 ? 1 : Integer.signum(value);
        }

        // On the first call a random direction is chosen and stored, so the orbit keeps one
        // direction until a swoop redraws it.
        int direction = ThreadLocalRandom.current().nextBoolean() ? 1 : -1;
        wither.setMetadata(MOVEMENT_ORBIT_DIRECTION, new FixedMetadataValue(plugin, direction));
        return direction;
    }

    private static double randomOffset(double spread) {
        // Returns a value evenly spread from -spread up to, but not including, spread.
        return (ThreadLocalRandom.current().nextDouble() * 2.0D - 1.0D) * spread;
    }

    private static Component text(String legacy) {
        // A null string becomes empty before it is normalised and parsed.
        return LEGACY.deserialize(TextSanitizer.normalizeText(legacy == null ? "" : legacy).replace('\u00A7', '&'));
    }
}
