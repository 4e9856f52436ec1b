/*
 * Picks and runs one weighted-random special attack for a Wither boss, reading every tuning value
 * from the plugin config. executeAttack asks chooseAttack for a key, and chooseAttack builds the
 * current phase's weights through addAttackWeight. It then dispatches to one attack method. Some
 * attacks hit players in range at once; the others start BukkitRunnable timers that stop after a
 * set count or as soon as the wither is dead or invalid. Player picking goes through
 * getPlayersNearLocation, and the only shared state is the static Random.
 */
package me.yourname.dragonbuff.bosses;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.ParticleHelper;
import me.yourname.dragonbuff.utils.VectorHelper;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wither;
import org.bukkit.entity.WitherSkull;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Static-only holder with a private constructor, so it is never instantiated; every attack
 * receives the wither it acts for.
 */
public final class WitherAttackManager {

    /**
     * Shared by attack choice, spawn and strike offsets, skull jitter, charged-skull rolls and the
     * spiral's start angle.
     */
    private static final Random RANDOM = new Random();

    private WitherAttackManager() {
    }

    /**
     * Each call picks a fresh attack for the given phase; the default branch sends any key without
     * a case to skull barrage.
     */
    public static void executeAttack(Wither wither, int phase) {
        String attack = chooseAttack(phase);
        switch (attack) {
            case "dark-pulse" -> darkPulse(wither);
            case "summon-minions" -> summonMinions(wither);
            case "skull-barrage" -> skullBarrage(wither);
            case "meteor-strike" -> meteorStrike(wither);
            case "shadow-pull" -> shadowPull(wither);
            case "void-burst" -> voidBurst(wither);
            case "wither-nova" -> witherNova(wither);
            case "soul-drain" -> soulDrain(wither);
            case "decay-rain" -> decayRain(wither);
            case "spiral-skulls" -> spiralSkulls(wither);
            case "graviton-cage" -> gravitonCage(wither);
            default -> skullBarrage(wither);
        }
    }

    /**
     * Rebuilds the weight table on every call, so config edits apply to the next attack. The
     * LinkedHashMap keeps insertion order, so the roll walks the attacks in this fixed order. With
     * the phase-1 defaults only four entries survive: dark-pulse 4, summon-minions 3,
     * skull-barrage 4 and meteor-strike 2, for a total of 13. Rolls 0-3 pick dark pulse, 4-6
     * summon, 7-10 barrage and 11-12 meteor. Spiral skulls and graviton cage default to 0, so they
     * only appear once the config gives them a weight.
     */
    private static String chooseAttack(int phase) {
        Map<String, Integer> weights = new LinkedHashMap<>();
        addAttackWeight(weights, "dark-pulse", phase, phase == 1 ? 4 : 2);
        addAttackWeight(weights, "summon-minions", phase, phase == 1 ? 3 : 1);
        addAttackWeight(weights, "skull-barrage", phase, 4);
        addAttackWeight(weights, "meteor-strike", phase, phase == 1 ? 2 : 3);
        addAttackWeight(weights, "shadow-pull", phase, phase >= 2 ? 3 : 0);
        addAttackWeight(weights, "void-burst", phase, phase == 3 ? 4 : 0);
        addAttackWeight(weights, "wither-nova", phase, phase == 3 ? 3 : 0);
        addAttackWeight(weights, "soul-drain", phase, phase >= 2 ? 3 : 0);
        addAttackWeight(weights, "decay-rain", phase, phase >= 2 ? 2 : 0);
        addAttackWeight(weights, "spiral-skulls", phase, 0);
        addAttackWeight(weights, "graviton-cage", phase, 0);

        int totalWeight = weights.values().stream().mapToInt(Integer::intValue).sum();
        // Reached when every attack is disabled or weighted 0; skull barrage is then used without
        // checking its own enabled flag.
        if (totalWeight <= 0) {
            return "skull-barrage";
        }

        // Weighted random pick over the enabled attacks
        int roll = RANDOM.nextInt(totalWeight);
        // Subtracts each weight from a roll in [0, total); the first entry that drives it below
        // zero wins, so each attack's chance is its weight over the total.
        for (Map.Entry<String, Integer> entry : weights.entrySet()) {
            roll -= entry.getValue();
            if (roll < 0) {
                return entry.getKey();
            }
        }
        return "skull-barrage";
    }

    /**
     * Reads "wither.attacks.<key>.enabled" (default true) and "phase-<n>-weight", falling back to
     * the phase default passed in. Negative weights clamp to 0, and zero weights are never
     * inserted, so the map holds only positive entries.
     */
    private static void addAttackWeight(Map<String, Integer> weights, String key, int phase, int fallback) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        String base = "wither.attacks." + key + ".";
        if (!cfg.getBoolean(base + "enabled", true)) {
            return;
        }
        int weight = Math.max(0, cfg.getInt(base + "phase-" + phase + "-weight", fallback));
        if (weight > 0) {
            weights.put(key, weight);
        }
    }

    /**
     * Hits every eligible player within the radius for flat damage, then applies Wither II and
     * Blindness I.
     */
    private static void darkPulse(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        double radius = cfg.getDouble("wither.attacks.dark-pulse.radius", 15.0D);
        double damage = cfg.getDouble("wither.attacks.dark-pulse.damage", 8.0D);
        int witherTicks = cfg.getInt("wither.attacks.dark-pulse.wither-duration-ticks", 140);
        int blindnessTicks = cfg.getInt("wither.attacks.dark-pulse.blindness-duration-ticks", 60);

        for (Player player : getNearbyPlayers(wither, radius)) {
            player.damage(damage, wither);
            player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, witherTicks, 1, true, true, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, blindnessTicks, 0, true, true, true));
            ParticleHelper.spawn(player.getWorld(), Particle.LARGE_SMOKE, player.getLocation().add(0.0D, 1.0D, 0.0D), 24, 0.4D, 0.5D, 0.4D, 0.02D);
        }

        ParticleHelper.spawn(wither.getWorld(), Particle.SMOKE, wither.getLocation().add(0.0D, 1.2D, 0.0D), 48, 1.4D, 0.8D, 1.4D, 0.03D);
        wither.getWorld().playSound(wither.getLocation(), Sound.ENTITY_WITHER_HURT, 1.4F, 0.65F);
    }

    /**
     * Count is at least 1 and spawn radius at least 2. Each skeleton lands at an independent
     * offset of up to the radius on X and Z, at the wither's own Y.
     */
    private static void summonMinions(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        int count = Math.max(1, cfg.getInt("wither.attacks.summon-minions.count", 3));
        double radius = Math.max(2.0D, cfg.getDouble("wither.attacks.summon-minions.spawn-radius", 5.0D));

        for (int i = 0; i < count; i++) {
            Location spawn = wither.getLocation().clone().add(randomOffset(radius), 0.0D, randomOffset(radius));
            spawn.getWorld().spawnEntity(spawn, EntityType.WITHER_SKELETON);
            ParticleHelper.spawn(spawn.getWorld(), Particle.SMOKE, spawn.clone().add(0.0D, 1.0D, 0.0D), 18, 0.3D, 0.5D, 0.3D, 0.02D);
        }
    }

    /**
     * Does nothing when no eligible player is inside the target radius.
     */
    private static void skullBarrage(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        List<Player> players = getNearbyPlayers(wither, cfg.getDouble("wither.attacks.skull-barrage.target-radius", 35.0D));
        if (players.isEmpty()) {
            return;
        }

        int shots = Math.max(1, cfg.getInt("wither.attacks.skull-barrage.shots", 5));
        double speed = cfg.getDouble("wither.attacks.skull-barrage.speed", 1.25D);
        double spread = cfg.getDouble("wither.attacks.skull-barrage.spread", 0.08D);
        double chargedChance = cfg.getDouble("wither.attacks.skull-barrage.charged-chance", 0.25D);

        for (int i = 0; i < shots; i++) {
            // Each shot picks its own random target, so several shots can land on the same player.
            Player target = players.get(RANDOM.nextInt(players.size()));
            // The aim vector is scaled by speed first, and the jitter is added afterwards. The
            // spread is therefore an absolute velocity offset of up to ±spread per axis, not a
            // fraction of the speed.
            Vector direction = VectorHelper.direction(
                            wither.getEyeLocation(),
                            target.getEyeLocation(),
                            wither.getLocation().getDirection()
                    )
                    .multiply(speed)
                    .add(new Vector(randomOffset(spread), randomOffset(spread), randomOffset(spread)));
            WitherSkull skull = wither.launchProjectile(WitherSkull.class);
            skull.setVelocity(direction);
            // Rolled per skull, so with 0.25 about one skull in four is charged.
            if (RANDOM.nextDouble() < chargedChance) {
                skull.setCharged(true);
            }
        }
    }

    /**
     * Does nothing without a target player; the strike spots use the target's position at cast
     * time and do not follow it.
     */
    private static void meteorStrike(Wither wither) {
        Player target = getTargetPlayer(wither);
        if (target == null) {
            return;
        }

        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        int strikes = Math.max(1, cfg.getInt("wither.attacks.meteor-strike.strikes", 3));
        int warningTicks = Math.max(10, cfg.getInt("wither.attacks.meteor-strike.warning-ticks", 30));
        float power = (float) cfg.getDouble("wither.attacks.meteor-strike.explosion-power", 3.0D);
        boolean breakBlocks = cfg.getBoolean("wither.attacks.meteor-strike.break-blocks", false);
        double radius = cfg.getDouble("wither.attacks.meteor-strike.damage-radius", 3.5D);
        double damage = cfg.getDouble("wither.attacks.meteor-strike.damage", 10.0D);
        double spread = cfg.getDouble("wither.attacks.meteor-strike.random-spread", 3.0D);

        // Each strike is delayed 8 ticks more than the one before. With the defaults the warning
        // lengths are 30, 38 and 46 ticks, all scattered up to ±3 blocks on X and Z.
        for (int i = 0; i < strikes; i++) {
            Location strike = target.getLocation().clone().add(randomOffset(spread), 0.0D, randomOffset(spread));
            scheduleWarningExplosion(strike, warningTicks + (i * 8), Particle.FLAME, power, breakBlocks, damage, radius, wither, false);
        }
    }

    /**
     * Applies to every eligible player within the radius: launches them toward the wither's
     * position, then deals damage and Wither II.
     */
    private static void shadowPull(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        Location center = wither.getLocation();
        double radius = cfg.getDouble("wither.attacks.shadow-pull.radius", 18.0D);
        double damage = cfg.getDouble("wither.attacks.shadow-pull.damage", 6.0D);
        double strength = cfg.getDouble("wither.attacks.shadow-pull.strength", 0.85D);
        int witherTicks = cfg.getInt("wither.attacks.shadow-pull.wither-duration-ticks", 120);

        ParticleHelper.spawn(wither.getWorld(), Particle.LARGE_SMOKE, center, 70, 2.0D, 1.0D, 2.0D, 0.03D);
        wither.getWorld().playSound(center, Sound.ENTITY_WITHER_SHOOT, 1.4F, 0.45F);

        for (Player player : getNearbyPlayers(wither, radius)) {
            Vector pull = VectorHelper.direction(player.getLocation(), center, player.getLocation().getDirection())
                    .multiply(strength);
            // The Y is overwritten rather than added, so every pull gets the same 0.35 lift
            // whatever the height difference.
            pull.setY(0.35D);
            player.setVelocity(pull);
            player.damage(damage, wither);
            player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, witherTicks, 1, true, true, true));
        }
    }

    /**
     * Pushes players away from the wither, the reverse of shadowPull; damage is dealt before the
     * new velocity is set.
     */
    private static void voidBurst(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        Location center = wither.getLocation();
        double radius = cfg.getDouble("wither.attacks.void-burst.radius", 18.0D);
        double damage = cfg.getDouble("wither.attacks.void-burst.damage", 10.0D);
        double horizontal = cfg.getDouble("wither.attacks.void-burst.horizontal-knockback", 1.20D);
        double vertical = cfg.getDouble("wither.attacks.void-burst.vertical-knockback", 0.80D);

        ParticleHelper.spawn(wither.getWorld(), Particle.DRAGON_BREATH, center, 120, 2.0D, 1.0D, 2.0D, 0.05D, 1.0F);
        wither.getWorld().playSound(center, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0F, 1.6F);

        for (Player player : getNearbyPlayers(wither, radius)) {
            player.damage(damage, wither);
            Vector push = VectorHelper.direction(center, player.getLocation(), player.getLocation().getDirection())
                    .multiply(horizontal);
            // Replaces the vertical part of the push, so the launch height is the config value
            // alone.
            push.setY(vertical);
            player.setVelocity(push);
        }
    }

    /**
     * The explosion never sets fire and is credited to the wither. Players within the radius then
     * take flat damage on top of whatever the blast itself deals.
     */
    private static void witherNova(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        Location center = wither.getLocation();
        double radius = cfg.getDouble("wither.attacks.wither-nova.radius", 14.0D);
        double damage = cfg.getDouble("wither.attacks.wither-nova.damage", 9.0D);
        float power = (float) cfg.getDouble("wither.attacks.wither-nova.explosion-power", 2.8D);
        boolean breakBlocks = cfg.getBoolean("wither.attacks.wither-nova.break-blocks", false);

        ParticleHelper.spawn(wither.getWorld(), Particle.SOUL_FIRE_FLAME, center, 120, 2.0D, 1.0D, 2.0D, 0.04D);
        wither.getWorld().createExplosion(center, power, false, breakBlocks, wither);
        wither.getWorld().playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.0F, 0.7F);

        for (Player player : getNearbyPlayers(wither, radius)) {
            player.damage(damage, wither);
        }
    }

    /**
     * Starts a timer that fires right away and then every interval ticks (at least 4); with the
     * defaults the pulses come at ticks 0, 12, 24 and 36.
     */
    private static void soulDrain(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        double radius = cfg.getDouble("wither.attacks.soul-drain.radius", 20.0D);
        int pulses = Math.max(1, cfg.getInt("wither.attacks.soul-drain.pulses", 4));
        int interval = Math.max(4, cfg.getInt("wither.attacks.soul-drain.interval-ticks", 12));
        double damage = cfg.getDouble("wither.attacks.soul-drain.damage-per-pulse", 4.0D);
        double heal = cfg.getDouble("wither.attacks.soul-drain.heal-per-pulse", 10.0D);
        int maxTargets = Math.max(1, cfg.getInt("wither.attacks.soul-drain.max-targets", 3));

        new BukkitRunnable() {
            // Number of completed pulses; the task cancels once it reaches the configured count.
            private int pulse = 0;

            @Override
            public void run() {
                if (wither.isDead() || !wither.isValid()) {
                    cancel();
                    return;
                }

                List<Player> players = getNearbyPlayers(wither, radius);
                // Ends the drain early, even with pulses left, as soon as no eligible player is in
                // range.
                if (players.isEmpty()) {
                    cancel();
                    return;
                }

                int affected = 0;
                // Takes players in the order the world lists them, not nearest first, and stops
                // after maxTargets.
                for (Player player : players) {
                    player.damage(damage, wither);
                    // Slowness lasts interval + 8 ticks (20 with the defaults), so it overlaps the
                    // next pulse and stays on through the drain.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, interval + 8, 0, true, true, true));
                    drawSoulLine(wither.getEyeLocation(), player.getLocation().add(0.0D, 1.0D, 0.0D));
                    affected++;
                    if (affected >= maxTargets) {
                        break;
                    }
                }

                // The heal is the same per pulse whether one or several players were drained.
                healWither(wither, heal);
                pulse++;
                if (pulse >= pulses) {
                    cancel();
                }
            }
        }.runTaskTimer(DragonBuffPlugin.getInstance(), 0L, interval);
    }

    /**
     * Centres the zones on the target player, or on the wither itself when there is none, so this
     * attack still fires with nobody targeted.
     */
    private static void decayRain(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        Player target = getTargetPlayer(wither);
        Location anchor = target != null ? target.getLocation() : wither.getLocation();

        int zones = Math.max(1, cfg.getInt("wither.attacks.decay-rain.zones", 5));
        int warningTicks = Math.max(10, cfg.getInt("wither.attacks.decay-rain.warning-ticks", 28));
        double spread = cfg.getDouble("wither.attacks.decay-rain.random-spread", 7.0D);
        float power = (float) cfg.getDouble("wither.attacks.decay-rain.explosion-power", 2.5D);
        boolean breakBlocks = cfg.getBoolean("wither.attacks.decay-rain.break-blocks", false);
        double damage = cfg.getDouble("wither.attacks.decay-rain.damage", 7.0D);
        double radius = cfg.getDouble("wither.attacks.decay-rain.damage-radius", 3.0D);

        // Zones are staggered by 4 ticks, and the final true argument makes each explosion leave a
        // lingering Wither cloud.
        for (int i = 0; i < zones; i++) {
            Location zone = anchor.clone().add(randomOffset(spread), 0.0D, randomOffset(spread));
            scheduleWarningExplosion(zone, warningTicks + (i * 4), Particle.SOUL_FIRE_FLAME, power, breakBlocks, damage, radius, wither, true);
        }
    }

    /**
     * Fires a ring of skulls per volley on a timer. It allows at least 3 skulls per volley, 2
     * ticks between volleys and a speed of 0.2, and clamps the charged chance to [0, 1].
     */
    private static void spiralSkulls(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        int volleys = Math.max(1, cfg.getInt("wither.attacks.spiral-skulls.volleys", 3));
        int skullsPerVolley = Math.max(3, cfg.getInt("wither.attacks.spiral-skulls.skulls-per-volley", 8));
        int interval = Math.max(2, cfg.getInt("wither.attacks.spiral-skulls.interval-ticks", 6));
        double speed = Math.max(0.2D, cfg.getDouble("wither.attacks.spiral-skulls.speed", 1.15D));
        double verticalBias = cfg.getDouble("wither.attacks.spiral-skulls.vertical-bias", 0.08D);
        double chargedChance = Math.max(0.0D, Math.min(1.0D, cfg.getDouble("wither.attacks.spiral-skulls.charged-chance", 0.20D)));

        new BukkitRunnable() {
            private int volley = 0;
            // Chosen once per cast, so each spiral starts facing a random direction.
            private double baseAngle = RANDOM.nextDouble() * Math.PI * 2.0D;

            @Override
            public void run() {
                if (wither.isDead() || !wither.isValid()) {
                    cancel();
                    return;
                }

                Location center = wither.getEyeLocation();
                for (int i = 0; i < skullsPerVolley; i++) {
                    // Skulls are spaced 2π/skullsPerVolley apart, and each volley is rotated a
                    // further 0.42 rad. With 8 skulls they sit 45° apart, and volley 1 is turned
                    // about 24° from volley 0, giving the spiral.
                    double angle = baseAngle + ((Math.PI * 2.0D / skullsPerVolley) * i) + (volley * 0.42D);
                    Vector direction = new Vector(Math.cos(angle), verticalBias, Math.sin(angle));
                    // The vertical bias is added before normalising, so the tilt shrinks slightly:
                    // (cos, 0.08, sin) ends up with a Y of about 0.0797 before the speed
                    // multiplier.
                    direction = VectorHelper.safeNormalize(direction, wither.getLocation().getDirection()).multiply(speed);

                    WitherSkull skull = wither.launchProjectile(WitherSkull.class);
                    skull.setVelocity(direction);
                    if (RANDOM.nextDouble() < chargedChance) {
                        skull.setCharged(true);
                    }
                }

                ParticleHelper.spawn(wither.getWorld(), Particle.SOUL_FIRE_FLAME, center, 28, 0.45D, 0.35D, 0.45D, 0.02D);
                wither.getWorld().playSound(center, Sound.ENTITY_WITHER_SHOOT, 1.0F, 1.3F);

                volley++;
                if (volley >= volleys) {
                    cancel();
                }
            }
        }.runTaskTimer(DragonBuffPlugin.getInstance(), 0L, interval);
    }

    /**
     * Marks a ring at the target's position at cast time, then after the warning pulls, damages
     * and afflicts everyone caught. Does nothing without a target.
     */
    private static void gravitonCage(Wither wither) {
        Player target = getTargetPlayer(wither);
        if (target == null) {
            return;
        }

        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        Location center = target.getLocation().clone();
        int warningTicks = Math.max(10, cfg.getInt("wither.attacks.graviton-cage.warning-ticks", 26));
        double radius = Math.max(2.0D, cfg.getDouble("wither.attacks.graviton-cage.radius", 6.0D));
        double damage = cfg.getDouble("wither.attacks.graviton-cage.damage", 8.0D);
        double pullStrength = Math.max(0.05D, cfg.getDouble("wither.attacks.graviton-cage.pull-strength", 1.05D));
        int levitationTicks = Math.max(0, cfg.getInt("wither.attacks.graviton-cage.levitation-duration-ticks", 40));
        int witherTicks = Math.max(0, cfg.getInt("wither.attacks.graviton-cage.wither-duration-ticks", 100));

        new BukkitRunnable() {
            // Advanced by 2 per run to match the 2-tick period, so it counts elapsed ticks.
            private int lived = 0;

            @Override
            public void run() {
                if (wither.isDead() || !wither.isValid()) {
                    cancel();
                    return;
                }

                Location marker = center.clone().add(0.0D, 0.15D, 0.0D);
                // The ring grows from 75% to 100% of the radius over the warning. With radius 6
                // and a 26-tick warning it is 4.5 at the start, 5.25 at tick 13 and 6 from tick 26
                // on.
                double ringRadius = radius * (0.75D + (Math.min(lived, warningTicks) / (double) warningTicks) * 0.25D);
                for (int i = 0; i < 10; i++) {
                    double angle = ((Math.PI * 2.0D) / 10.0D) * i + lived * 0.18D;
                    Location ringPoint = marker.clone().add(Math.cos(angle) * ringRadius, 0.20D + Math.sin(lived * 0.20D) * 0.4D, Math.sin(angle) * ringRadius);
                    ParticleHelper.spawn(wither.getWorld(), Particle.ELECTRIC_SPARK, ringPoint, 2, 0.02D, 0.02D, 0.02D, 0.0D);
                    ParticleHelper.spawn(wither.getWorld(), Particle.SOUL, ringPoint, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                }

                if (lived < warningTicks) {
                    // Since lived only takes even values, the charge sound plays at ticks 0, 8,
                    // 16, 24, and its pitch rises by 0.01 per tick.
                    if (lived % 8 == 0) {
                        wither.getWorld().playSound(center, Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.7F, 0.90F + lived * 0.01F);
                    }
                    lived += 2;
                    return;
                }

                ParticleHelper.spawn(wither.getWorld(), Particle.DRAGON_BREATH, marker, 80, radius * 0.35D, 0.6D, radius * 0.35D, 0.03D, 1.0F);
                wither.getWorld().playSound(center, Sound.ENTITY_ZOGLIN_ATTACK, 1.0F, 0.65F);

                // The catch range is 1.5 blocks wider than the drawn ring, so players standing
                // just outside it are still pulled in.
                for (Player player : getPlayersNearLocation(center, radius + 1.5D)) {
                    Vector pull = VectorHelper.direction(player.getLocation(), center, player.getLocation().getDirection()).multiply(pullStrength);
                    // Every pull gets at least 0.25 upward, and 0.25 is added to any upward part
                    // it already had.
                    pull.setY(Math.max(0.25D, pull.getY() + 0.25D));
                    // The velocity is only applied when the vector passes VectorHelper.isFinite;
                    // damage and effects are applied either way.
                    if (VectorHelper.isFinite(pull)) {
                        player.setVelocity(pull);
                    }
                    player.damage(damage, wither);
                    if (levitationTicks > 0) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, levitationTicks, 0, true, true, true));
                    }
                    if (witherTicks > 0) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, witherTicks, 1, true, true, true));
                    }
                }

                // The cage fires once and then ends its task; with a 26-tick warning that happens
                // on the run at tick 26.
                cancel();
            }
        }.runTaskTimer(DragonBuffPlugin.getInstance(), 0L, 2L);
    }

    /**
     * Shows warning particles every 5 ticks, then explodes, deals flat damage and optionally
     * leaves a cloud. It works on a clone of the given location, and gives up at once when the
     * location has no world.
     */
    private static void scheduleWarningExplosion(Location center, int warningTicks, Particle warningParticle, float explosionPower, boolean breakBlocks, double damage, double radius, Wither source, boolean spawnCloud) {
        Location strikeLocation = center.clone();
        World world = strikeLocation.getWorld();
        if (world == null) {
            return;
        }

        new BukkitRunnable() {
            private int lived = 0;

            @Override
            public void run() {
                // If the wither dies or becomes invalid during the warning, the strike is dropped
                // without exploding.
                if (!source.isValid() || source.isDead()) {
                    cancel();
                    return;
                }

                Location marker = strikeLocation.clone().add(0.0D, 0.15D, 0.0D);
                ParticleHelper.spawn(world, warningParticle, marker, 22, 0.65D, 0.15D, 0.65D, 0.02D);
                ParticleHelper.spawn(world, Particle.SMOKE, marker, 10, 0.45D, 0.05D, 0.45D, 0.01D);

                // Incremented before the check, so the blast comes on the first run where lived
                // reaches the warning: a 30-tick warning explodes on the sixth run at tick 25, and
                // a 38-tick warning on the eighth run at tick 35.
                lived += 5;
                if (lived < warningTicks) {
                    return;
                }

                world.createExplosion(strikeLocation, explosionPower, false, breakBlocks, source);
                world.playSound(strikeLocation, Sound.ENTITY_GENERIC_EXPLODE, 1.0F, 1.1F);

                // Players within the radius take this flat damage in addition to the explosion's
                // own damage.
                for (Player player : getPlayersNearLocation(strikeLocation, radius)) {
                    player.damage(damage, source);
                }

                if (spawnCloud) {
                    // The cloud has a radius of at least 1.5 and lasts 100 ticks, shrinking by
                    // 0.02 per tick, so a radius of 3 fades to 1 by the end. It applies Wither II
                    // for 80 ticks.
                    AreaEffectCloud cloud = world.spawn(strikeLocation, AreaEffectCloud.class);
                    cloud.setRadius((float) Math.max(1.5D, radius));
                    cloud.setDuration(100);
                    cloud.setRadiusPerTick(-0.02F);
                    ParticleHelper.applyCloudParticle(cloud, Particle.SMOKE);
                    cloud.addCustomEffect(new PotionEffect(PotionEffectType.WITHER, 80, 1, true, true, true), true);
                }

                cancel();
            }
        }.runTaskTimer(DragonBuffPlugin.getInstance(), 0L, 5L);
    }

    /**
     * Draws a particle trail between two points as a visual only, one point every 0.6 blocks.
     */
    private static void drawSoulLine(Location from, Location to) {
        World world = from.getWorld();
        if (world == null) {
            return;
        }

        Vector delta = to.toVector().subtract(from.toVector());
        // The minimum length of 0.5 guarantees at least one particle. A 2-block line gets points
        // at 0, 0.6, 1.2 and 1.8.
        double length = Math.max(0.5D, delta.length());
        // When both ends coincide the zero fallback gives a zero step, so every particle spawns at
        // the start point.
        Vector step = VectorHelper.safeNormalize(delta, new Vector(0.0D, 0.0D, 0.0D)).multiply(0.6D);
        Location point = from.clone();
        for (double travelled = 0.0D; travelled < length; travelled += 0.6D) {
            ParticleHelper.spawn(world, Particle.SOUL, point, 2, 0.05D, 0.05D, 0.05D, 0.0D);
            point.add(step);
        }
    }

    /**
     * Caps the result at the max-health attribute value; if the wither has no such attribute, the
     * cap is its current health, so it gains nothing.
     */
    private static void healWither(Wither wither, double amount) {
        AttributeInstance maxHealth = wither.getAttribute(Attribute.MAX_HEALTH);
        double max = maxHealth != null ? maxHealth.getValue() : wither.getHealth();
        wither.setHealth(Math.min(max, wither.getHealth() + amount));
    }

    /**
     * Prefers the wither's current target if that player is alive and not in creative or spectator
     * mode; that target is not range-checked. Otherwise takes the nearest eligible player within
     * "wither.target-radius" (default 36), or returns null when none is in range.
     */
    private static Player getTargetPlayer(Wither wither) {
        if (wither.getTarget() instanceof Player player && player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR && !player.isDead()) {
            return player;
        }

        List<Player> players = getNearbyPlayers(wither, DragonBuffPlugin.getInstance().getConfig().getDouble("wither.target-radius", 36.0D));
        if (players.isEmpty()) {
            return null;
        }

        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : players) {
            // Squared distances are compared, which gives the same order as real distances without
            // a square root.
            double distance = player.getLocation().distanceSquared(wither.getLocation());
            if (distance < best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    /**
     * Measures from the wither's base location, not its eye location.
     */
    private static List<Player> getNearbyPlayers(Wither wither, double radius) {
        return getPlayersNearLocation(wither.getLocation(), radius);
    }

    /**
     * Returns an empty list when the centre has no world. Otherwise skips creative, spectator and
     * dead players, and includes those exactly on the radius, since only a squared distance
     * strictly greater than radius² is excluded.
     */
    private static List<Player> getPlayersNearLocation(Location center, double radius) {
        World world = center.getWorld();
        if (world == null) {
            return List.of();
        }

        List<Player> players = new ArrayList<>();
        for (Player player : world.getPlayers()) {
            if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR || player.isDead()) {
                continue;
            }
            if (!(player.getLocation().distanceSquared(center) > (radius * radius))) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Uniform in [-spread, spread): a spread of 3 with a draw of 0.75 gives (1.5 - 1) × 3 = 1.5.
     */
    private static double randomOffset(double spread) {
        return (RANDOM.nextDouble() * 2.0D - 1.0D) * spread;
    }
}
