/*
 * Watches damage to ender dragons and moves a dragon into phase two and then phase three by its
 * health percentage after the hit. The only state is metadata on the dragon itself, which keeps
 * each phase from starting twice. Each phase is started by building fresh manager objects for that
 * dragon; the listener keeps no reference to them. One heavy hit can cross both thresholds, and
 * then both phases start in the same event, phase two first.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.phase.DragonExtraAttackManager;
import me.yourname.dragonbuff.phase2.DragonPhase2Manager;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EnderDragon;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Tags the ender dragon "phase2" and "phase3" once its health after a hit falls to the configured
 * percent, and starts that phase's attacks. Each tag is set once.
 */
public class DragonPhaseListener implements Listener {

    private final DragonBuffPlugin plugin;

    public DragonPhaseListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR together with ignoreCancelled means it acts only on hits that went through, after
     * other listeners have changed the damage.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDragonDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon)) return;

        AttributeInstance maxHealth = dragon.getAttribute(Attribute.MAX_HEALTH);
        // If the attribute is missing, the percentage is measured against current health instead.
        double max = maxHealth != null ? maxHealth.getValue() : dragon.getHealth();
        // Example: health 200, max 200 and final damage 80 give (200 - 80) / 200 * 100 = 60, at or
        // below the default 66, so phase two starts. Max is held to at least 1 so the division
        // can't be by zero.
        double percent = ((dragon.getHealth() - event.getFinalDamage()) / Math.max(1.0D, max)) * 100.0D;

        if (!dragon.hasMetadata("phase2")
                && percent <= plugin.getConfig().getDouble("dragon.phase-two-threshold-percent", 66.0D)) {
            // Tagged before any task starts, so every later hit sees the tag and skips this block.
            dragon.setMetadata("phase2", new FixedMetadataValue(plugin, true));
            DragonPhase2Manager phase2 = new DragonPhase2Manager(dragon, plugin);
            phase2.startPhase2Lightning();
            phase2.startPhase2BeamAttacks();
            phase2.startPhase2Roar();
            phase2.startPhase2AcidRain();
            new DragonExtraAttackManager(dragon, plugin).startConfiguredAttacks(2);
        }
        // Phase 2 tasks see the phase3 tag and stop by themselves.
        if (!dragon.hasMetadata("phase3")
                && percent <= plugin.getConfig().getDouble("dragon.phase-three-threshold-percent", 33.0D)) {
            dragon.setMetadata("phase3", new FixedMetadataValue(plugin, true));
            new DragonExtraAttackManager(dragon, plugin).startConfiguredAttacks(3);
        }
    }
}
