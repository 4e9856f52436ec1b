/*
 * Tests the custom wither's attacks, phases and movement by spawning it, choosing attacks in
 * config and advancing server ticks. enableOnly writes the enabled flag for each of the eleven
 * listed attacks. Each phase is read from the dragon_wither_phase metadata. With 1600 health, the
 * two-thirds line sits at about 1067.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.yourname.dragonbuff.bosses.DragonWither;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wither;
import org.bukkit.entity.WitherSkull;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class WitherTest extends PluginTestBase {

    private static final List<String> ATTACKS = List.of("dark-pulse", "summon-minions", "skull-barrage",
            "meteor-strike", "shadow-pull", "void-burst", "wither-nova", "soul-drain", "decay-rain",
            "spiral-skulls", "graviton-cage");

    private void enableOnly(String... attacks) {
        for (String attack : ATTACKS) {
            // Each listed attack is written as true or false, so no test depends on the default
            // for any of them.
            plugin.getConfig().set("wither.attacks." + attack + ".enabled", List.of(attacks).contains(attack));
        }
    }

    private Wither spawnWither() {
        DragonWither.spawnCustomWither(at(0.0D, 0.0D));
        // Takes the first wither found, so it assumes none exists before the call.
        return world.getEntitiesByClass(Wither.class).get(0);
    }

    private Player creative(double x) {
        Player player = player("Creative", x, 0.0D);
        player.setGameMode(GameMode.CREATIVE);
        return player;
    }

    @Test
    void darkPulseHitsTheSurvivalPlayerAndNeverTheCreativeOne() {
        enableOnly("dark-pulse");
        Player steve = player("Steve", 0.0D, 0.0D);
        Player creative = creative(2.0D);
        steve.setOp(true);
        server.dispatchCommand(steve, "dragonwither");

        // Amplifier 1 is Wither II and amplifier 0 is Blindness I. The creative player 2 blocks
        // away is not touched.
        server.tick(60);

        assertEquals(12.0D, steve.getHealth());
        assertEquals(1, steve.getPotionEffect(PotionEffectType.WITHER).getAmplifier());
        assertEquals(0, steve.getPotionEffect(PotionEffectType.BLINDNESS).getAmplifier());
        assertEquals(20.0D, creative.getHealth());
        assertNull(creative.getPotionEffect(PotionEffectType.WITHER));
    }

    @Test
    void damageUnderTwoThirdsSwitchesToPhaseTwoWithItsBroadcast() {
        enableOnly("dark-pulse");
        Player steve = player("Steve", 100.0D, 0.0D);
        Wither wither = spawnWither();

        // 1600 - 600 leaves 1000, below two thirds of 1600 (about 1067).
        wither.damage(600.0D, steve);
        server.tick(60);

        assertEquals(2, wither.getMetadata("dragon_wither_phase").get(0).asInt());
        assertTrue(steve.getMessages().contains("Драконий иссушитель впадает в ярость: вторая фаза!"));
    }

    @Test
    void healingBackToPhaseOneIsStoredButNotAnnounced() {
        enableOnly("dark-pulse");
        Player steve = player("Steve", 100.0D, 0.0D);
        Wither wither = spawnWither();
        wither.damage(600.0D, steve);
        server.tick(60);

        List<String> phaseTwoSent = List.copyOf(steve.getMessages());

        // 1280 is 80 percent, back above two thirds: the phase metadata returns to 1, but no
        // message is sent.
        wither.setHealth(1280.0D);
        server.tick(32);
        assertEquals(1, wither.getMetadata("dragon_wither_phase").get(0).asInt());
        assertEquals(phaseTwoSent, steve.getMessages());

        // Dropping to 800 enters phase two again, and the broadcast is sent once more.
        wither.setHealth(800.0D);
        server.tick(32);
        assertEquals(phaseTwoSent.size() + 1, steve.getMessages().size());
        assertEquals("Драконий иссушитель впадает в ярость: вторая фаза!", steve.getMessages().get(phaseTwoSent.size()));
    }

    @Test
    void movementTargetsTheNearestSurvivalPlayerAndFliesTowardItFromFarOff() {
        plugin.getConfig().set("wither.target-radius", 100.0D);
        creative(10.0D);
        // Near at 70 and Far at 90 are both inside the 100 radius. The creative player at 10 is
        // closer but is not chosen.
        Player near = player("Near", 70.0D, 0.0D);
        player("Far", 90.0D, 0.0D);
        Wither wither = spawnWither();

        server.tick(20);

        assertSame(near, wither.getTarget());
        // Positive X velocity means the wither moves toward its target on the +X side.
        assertTrue(wither.getVelocity().getX() > 0.0D);
    }

    @Test
    void movementBacksAwayFromATargetInsideThePreferredBand() {
        Player steve = player("Steve", 10.0D, 0.0D);
        Wither wither = spawnWither();

        server.tick(20);

        assertSame(steve, wither.getTarget());
        // Negative X velocity means the wither moves away from Steve, who stands at +10.
        assertTrue(wither.getVelocity().getX() < 0.0D);
    }

    @Test
    void shadowPullOnAPlayerAtTheWitherPullsAlongTheirFacingInsteadOfNaN() {
        enableOnly("shadow-pull");
        // Weighted so that shadow pull is chosen instead of the skull-barrage fallback shown two
        // tests below.
        plugin.getConfig().set("wither.attacks.shadow-pull.phase-1-weight", 1);
        // Standing exactly at the wither leaves no direction between them, so the pull falls back
        // to the player's facing. A default yaw of 0 faces +Z, hence the Z component of 0.85.
        Player steve = player("Steve", 0.0D, 0.0D);
        spawnWither();

        server.tick(60);

        assertEquals(0.0D, steve.getVelocity().getX());
        assertEquals(0.35D, steve.getVelocity().getY());
        assertEquals(0.85D, steve.getVelocity().getZ(), 1.0E-9D);
        // The pull also deals 6 damage, from 20 down to 14.
        assertEquals(14.0D, steve.getHealth());
    }

    @Test
    void attacksWithoutWeightFallBackToTheSkullBarrageUntilWeighted() {
        // Neither enabled attack has a phase-one weight, so the skull barrage fires instead: five
        // skulls after 60 ticks.
        enableOnly("spiral-skulls", "graviton-cage");
        player("Steve", 5.0D, 0.0D);
        spawnWither();
        server.tick(60);
        assertEquals(5, world.getEntitiesByClass(WitherSkull.class).size());

        plugin.getConfig().set("wither.attacks.spiral-skulls.phase-1-weight", 1);
        server.tick(33);
        // Once spiral skulls has a weight, 33 more ticks add eight skulls to the five.
        assertEquals(5 + 8, world.getEntitiesByClass(WitherSkull.class).size());
    }

    @Test
    void pendingMeteorStrikesAreDroppedWhenTheWitherDies() {
        enableOnly("meteor-strike");
        Player steve = player("Steve", 5.0D, 0.0D);
        Wither wither = spawnWither();
        server.tick(60);

        // 5000 damage kills the wither outright. Meteors already queued never explode, and Steve
        // stays at full health.
        wither.damage(5000.0D, steve);
        server.tick(100);

        assertEquals(0, logged("Explosion"));
        assertEquals(20.0D, steve.getHealth());
    }
}
