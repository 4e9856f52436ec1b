/*
 * Runs the configurable "starfall" attack for an ender dragon during a given fight phase.
 * startConfiguredAttacks reads the config once, then a repeating wave task picks random combat
 * players and hands each chosen spot to scheduleStarfallStrike. That method shows a warning ring,
 * then explodes and damages nearby players. Every task checks isActiveForPhase on each run and
 * cancels itself once the dragon dies, becomes invalid or leaves the phase, so the caller only has
 * to start the attacks once per phase.
 */
package me.yourname.dragonbuff.phase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class DragonExtraAttackManager {
    private final EnderDragon dragon;
    private final DragonBuffPlugin plugin;

    public DragonExtraAttackManager(EnderDragon dragon, DragonBuffPlugin plugin) {
        this.dragon = dragon;
        this.plugin = plugin;
    }

    /**
     * The phase number is compared with the starfall's configured phase, so calling this for a
     * phase the starfall is not set for starts nothing.
     */
    public void startConfiguredAttacks(int phase) {
        startStarfall(phase);
    }

    /**
     * Nothing starts unless starfall is enabled and its configured phase (default 3) equals the
     * given phase. Each value is read once here and captured by the task, so config edits only
     * take effect the next time the attack starts. Lower bounds keep the timer period at least 20
     * ticks, the warning at least 10 ticks and the damage radius at least 1; damage and explosion
     * power are not clamped.
     */
    private void startStarfall(int phase) {
        String base = "dragon.extra-attacks.starfall.";
        if (!plugin.getConfig().getBoolean(base + "enabled", false)) return;
        if (plugin.getConfig().getInt(base + "phase", 3) != phase) return;

        // The defaults depend on the phase: phase 2 waits 90 ticks and repeats every 220, while
        // any other phase waits 60 and repeats every 180.
        long initialDelay = Math.max(1L, plugin.getConfig().getLong(base + "initial-delay-ticks", phase == 2 ? 90L : 60L));
        long interval = Math.max(20L, plugin.getConfig().getLong(base + "interval-ticks", phase == 2 ? 220L : 180L));
        int targetsPerWave = Math.max(1, plugin.getConfig().getInt(base + "targets-per-wave", 2));
        double spread = Math.max(0.0, plugin.getConfig().getDouble(base + "spread-radius", 2.5));
        int warningTicks = Math.max(10, plugin.getConfig().getInt(base + "warning-ticks", 28));
        double damageRadius = Math.max(1.0, plugin.getConfig().getDouble(base + "damage-radius", 4.5));
        double damage = plugin.getConfig().getDouble(base + "damage", 12.0);
        int fireTicks = Math.max(0, plugin.getConfig().getInt(base + "fire-ticks", 60));
        float explosionPower = (float) plugin.getConfig().getDouble(base + "explosion-power", 3.4);
        boolean breakBlocks = plugin.getConfig().getBoolean(base + "break-blocks", false);
        int slownessTicks = Math.max(0, plugin.getConfig().getInt(base + "slowness-duration-ticks", 60));

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!isActiveForPhase(phase)) {
                    cancel();
                    return;
                }

                // An empty list skips only this wave; the timer keeps running, so waves resume
                // when players return.
                List<Player> players = availablePlayers();
                if (players.isEmpty()) {
                    return;
                }

                // Shuffling the fresh list and taking the first count entries picks distinct
                // random targets; with 2 targets per wave and 5 players, two different players are
                // struck.
                Collections.shuffle(players);
                int count = Math.min(targetsPerWave, players.size());
                for (int i = 0; i < count; i++) {
                    Player target = players.get(i);
                    // Each axis gets its own offset in [-spread, spread), so strikes land in a
                    // square around the player; with spread 2.5 and a random value of 0.8 the
                    // offset is (1.6 - 1) * 2.5 = 1.5 blocks.
                    Location strike = target.getLocation().clone().add(
                        (ThreadLocalRandom.current().nextDouble() * 2.0 - 1.0) * spread,
                        0.0,
                        (ThreadLocalRandom.current().nextDouble() * 2.0 - 1.0) * spread
                    );
                    scheduleStarfallStrike(
                        phase,
                        strike,
                        warningTicks,
                        damageRadius,
                        damage,
                        fireTicks,
                        explosionPower,
                        breakBlocks,
                        slownessTicks
                    );
                }
            }
        }.runTaskTimer(plugin, initialDelay, interval);
    }

    /**
     * Runs a task every 2 ticks that draws the warning ring until warningTicks have passed, then
     * detonates once and cancels. The location is the target's spot at wave time, so a player who
     * moves away during the warning escapes the blast.
     */
    private void scheduleStarfallStrike(
        int phase,
        Location strike,
        int warningTicks,
        double damageRadius,
        double damage,
        int fireTicks,
        float explosionPower,
        boolean breakBlocks,
        int slownessTicks
    ) {
        World world = strike.getWorld();
        // A location with no world cannot show particles or explode, so the strike is dropped.
        if (world == null) return;

        new BukkitRunnable() {
            // Counts elapsed game ticks, not runs: it grows by 2 per run to match the 2-tick
            // period.
            int lived = 0;

            @Override
            public void run() {
                if (!isActiveForPhase(phase)) {
                    cancel();
                    return;
                }

                Location marker = strike.clone().add(0, 0.15, 0);
                // The ring bobs between 0.15 and 0.65 blocks above the marker, and the marker
                // itself sits 0.15 above the strike point.
                double pulseHeight = 0.4 + Math.sin(lived * 0.25) * 0.25;
                // Places eight points 45 degrees apart on a circle of radius 2.3 blocks, turned
                // 0.12 radians further on each run so the ring spins.
                for (int i = 0; i < 8; i++) {
                    double angle = (Math.PI * 0.25 * i) + (lived * 0.12);
                    Location ringPoint = marker.clone().add(Math.cos(angle) * 2.3, pulseHeight, Math.sin(angle) * 2.3);
                    ParticleHelper.spawn(world, Particle.END_ROD, ringPoint, 1, 0.02, 0.02, 0.02, 0.0);
                    ParticleHelper.spawn(world, Particle.SMALL_FLAME, ringPoint, 1, 0.02, 0.02, 0.02, 0.0);
                }

                // With the default 28 warning ticks, the runs at lived 0 to 26 only draw the ring
                // and play a beacon sound at 0, 8, 16 and 24. The run at lived 28 strikes, about
                // 1.4 seconds after scheduling.
                if (lived < warningTicks) {
                    if (lived % 8 == 0) {
                        world.playSound(marker, Sound.BLOCK_BEACON_POWER_SELECT, 0.7f, 1.35f);
                    }
                    lived += 2;
                    return;
                }

                // Draws a falling column at heights 14, 12 ... 0, eight points above the impact.
                for (int y = 14; y >= 0; y -= 2) {
                    Location linePoint = strike.clone().add(0, y, 0);
                    ParticleHelper.spawn(world, Particle.END_ROD, linePoint, 8, 0.18, 0.18, 0.18, 0.01);
                    ParticleHelper.spawn(world, Particle.SOUL_FIRE_FLAME, linePoint, 5, 0.12, 0.12, 0.12, 0.01);
                }
                // Passing the dragon as source attributes the explosion to it; the explosion's own
                // damage is separate from the radius damage below.
                world.createExplosion(strike, explosionPower, true, breakBlocks, dragon);
                world.playSound(strike, Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 1.4f, 0.8f);

                for (Player player : world.getPlayers()) {
                    if (!isCombatPlayer(player)) continue;
                    // Comparing squared distances avoids a square root; the default radius of 4.5
                    // is compared as 20.25.
                    if (player.getLocation().distanceSquared(strike) > (damageRadius * damageRadius)) continue;
                    player.damage(damage, dragon);
                    if (fireTicks > 0) {
                        // Keeps whichever burn is longer, so a short strike never shortens an
                        // existing fire.
                        player.setFireTicks(Math.max(player.getFireTicks(), fireTicks));
                    }
                    if (slownessTicks > 0) {
                        // Amplifier 1 gives Slowness II.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, slownessTicks, 1, true, true, true));
                    }
                }
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Returns a new mutable list, which the wave task shuffles in place.
     */
    private List<Player> availablePlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : dragon.getWorld().getPlayers()) {
            if (isCombatPlayer(player)) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Creative, spectator and dead players are never targeted or damaged.
     */
    private boolean isCombatPlayer(Player player) {
        return player.getGameMode() != GameMode.CREATIVE
            && player.getGameMode() != GameMode.SPECTATOR
            && !player.isDead();
    }

    /**
     * Phase 3 needs only the phase3 tag, while any other phase needs phase2 without phase3, so
     * phase-2 tasks stop as soon as phase 3 begins.
     */
    private boolean isActiveForPhase(int phase) {
        if (dragon.isDead() || !dragon.isValid()) {
            return false;
        }
        if (phase == 3) {
            return dragon.hasMetadata("phase3");
        }
        return dragon.hasMetadata("phase2") && !dragon.hasMetadata("phase3");
    }
}
