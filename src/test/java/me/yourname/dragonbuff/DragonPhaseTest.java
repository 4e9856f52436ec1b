/*
 * Drives the dragon phase listener with real damage, then advances server ticks to watch the
 * attacks it schedules. Setup puts the dragon at the origin, survival players 3 and 6 blocks off
 * and a creative player at 4, so each test can check that attacks reach only the survival players.
 * Effects are seen through player messages, potion effects, area effect clouds in the world, and
 * lightning and explosion lines in the server log.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.bukkit.GameMode;
import org.bukkit.Particle;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DragonPhaseTest extends PluginTestBase {

    private static final String WARNING = "Дракон призывает молнию! Бегите!";

    private EnderDragon dragon;
    private Player alex;
    private Player steve;
    private Player creative;

    @BeforeEach
    void spawnDragonAndPlayers() {
        dragon = world.spawn(at(0.0D, 0.0D), EnderDragon.class);
        alex = player("Alex", 3.0D, 0.0D);
        steve = player("Steve", 6.0D, 0.0D);
        creative = player("Creative", 4.0D, 0.0D);
        creative.setGameMode(GameMode.CREATIVE);
    }

    @Test
    void damageToSixtyPercentStartsPhaseTwoOnSurvivalPlayers() {
        // 80 damage leaves the dragon at 60 percent, under the default phase-two threshold of 66.
        dragon.damage(80.0D, alex);
        assertTrue(dragon.hasMetadata("phase2"));

        server.tick(120);

        assertTrue(alex.getMessages().contains(WARNING));
        assertTrue(steve.getMessages().contains(WARNING));
        // The counts are exact for 120 ticks, so changing the phase-two timings in the default
        // config changes these numbers.
        assertEquals(2, logged("Lightning strikes"));
        assertNotNull(steve.getPotionEffect(PotionEffectType.SLOWNESS));
        assertEquals(1, logged("Explosion of power 6.0"));
        assertEquals(6, world.getEntitiesByClass(AreaEffectCloud.class).size());
        assertEquals(Particle.DRAGON_BREATH, world.getEntitiesByClass(AreaEffectCloud.class).get(0).getParticle());
        // The creative player, between the two survival players, gets no warning, no damage and no
        // slowness.
        assertTrue(creative.getMessages().isEmpty());
        assertEquals(20.0D, creative.getHealth());
        assertNull(creative.getPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void damageToThirtyPercentStopsPhaseTwoAndStartsStarfall() {
        plugin.getConfig().set("dragon.extra-attacks.starfall.enabled", true);
        dragon.damage(80.0D, alex);
        server.tick(10);
        // 60 more damage takes the dragon from 60 to 30 percent, past the phase-three threshold of
        // 33.
        dragon.damage(60.0D, alex);
        assertTrue(dragon.hasMetadata("phase3"));

        server.tick(100);

        // No lightning and no power-6 explosion in the next 100 ticks show that the phase-two
        // tasks stopped once phase3 was tagged.
        assertEquals(0, logged("Lightning strikes"));
        assertEquals(0, logged("Explosion of power 6.0"));
        assertFalse(alex.getMessages().contains(WARNING));
        // Power-3.4 explosions come from starfall, which is turned on only for these tests.
        assertTrue(logged("Explosion of power 3.4") >= 1);
        assertTrue(alex.getHealth() < 20.0D || steve.getHealth() < 20.0D);
    }

    @Test
    void acidRainAndStarfallWithNoSpreadLandAtEachTargetsFeet() {
        // A spread radius of zero puts every cloud and every starfall explosion exactly on a
        // player, so locations can be compared for equality.
        plugin.getConfig().set("dragon.phase2.acid-rain.spread-radius", 0.0D);
        plugin.getConfig().set("dragon.extra-attacks.starfall.enabled", true);
        plugin.getConfig().set("dragon.extra-attacks.starfall.spread-radius", 0.0D);
        dragon.damage(80.0D, alex);
        server.tick(45);
        for (AreaEffectCloud cloud : world.getEntitiesByClass(AreaEffectCloud.class)) {
            assertTrue(cloud.getLocation().distanceSquared(alex.getLocation()) == 0.0D
                    || cloud.getLocation().distanceSquared(steve.getLocation()) == 0.0D);
        }
        assertEquals(6, world.getEntitiesByClass(AreaEffectCloud.class).size());

        dragon.damage(60.0D, alex);
        server.tick(100);

        // Exactly one starfall explosion at each survival player's feet, matched by full location
        // text.
        assertEquals(1, logged("Explosion of power 3.4 at " + alex.getLocation()));
        assertEquals(1, logged("Explosion of power 3.4 at " + steve.getLocation()));
    }

    @Test
    void damageAboveTwoThirdsStartsNothing() {
        // 60 damage leaves 70 percent, above 66, so even after 300 ticks nothing has started.
        dragon.damage(60.0D, alex);
        server.tick(300);

        assertFalse(dragon.hasMetadata("phase2"));
        assertTrue(alex.getMessages().isEmpty());
        assertEquals(0, logged("Explosion"));
    }

    @Test
    void furtherHitsInPhaseTwoDoNotStartItAgain() {
        dragon.damage(80.0D, alex);
        // 10 more damage gives 55 percent: phase2 is already tagged, so only one warning is sent,
        // and 55 is still above the phase-three threshold of 33.
        dragon.damage(10.0D, alex);
        server.tick(30);

        assertEquals(1, Collections.frequency(alex.getMessages(), WARNING));
        assertFalse(dragon.hasMetadata("phase3"));
    }
}
