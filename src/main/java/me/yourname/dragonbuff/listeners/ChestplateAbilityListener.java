/*
 * Gives a player wearing an activated dragon chestplate a timed guardian buff of potion effects
 * plus a repeating damage aura. The swap, interact and sneak handlers each test the configured
 * trigger from guardianTrigger() and funnel into activateGuardianAbility, which checks the worn
 * chestplate, its activation flag and the cooldown timestamp stored on the item itself. The
 * double-sneak handler passes the shared lastSneakTap map to the trigger check. On success
 * activateGuardian applies the effects and starts a timer task that pulses aura damage until the
 * duration runs out or the player dies or goes offline.
 */
package me.yourname.dragonbuff.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.AbilityTrigger;
import me.yourname.dragonbuff.utils.MessageManager;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class ChestplateAbilityListener implements Listener {

    /**
     * Passed to the double-sneak check, so two sneak taps must fall within 0.45 seconds of each
     * other.
     */
    private static final long DOUBLE_SNEAK_WINDOW_MS = 450;

    private final DragonBuffPlugin plugin;
    private final MessageManager messages;
    /**
     * Keyed by player UUID and handed to AbilityTrigger.matchesDoubleSneak, which is the only code
     * here that sees it.
     */
    private final Map<UUID, Long> lastSneakTap = new HashMap<>();

    public ChestplateAbilityListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSwap(PlayerSwapHandItemsEvent event) {
        if (!guardianTrigger().matchesSwap(event)) return;
        Player player = event.getPlayer();
        // A swap with the dragon pickaxe or mace in the main hand is left alone and not cancelled.
        if (DragonItems.isDragonPickaxe(player.getInventory().getItemInMainHand())
                || DragonItems.isDragonMace(player.getInventory().getItemInMainHand())) return;
        // Cancelled before activation, so the hands never swap even when activation then stops on
        // a missing chestplate or a cooldown.
        event.setCancelled(true);
        activateGuardianAbility(player);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (!guardianTrigger().matchesInteract(event)) return;
        event.setCancelled(true);
        activateGuardianAbility(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDoubleSneak(PlayerToggleSneakEvent event) {
        if (!guardianTrigger().matchesDoubleSneak(event, lastSneakTap, DOUBLE_SNEAK_WINDOW_MS)) return;
        // The sneak event is not cancelled, so the player still sneaks normally.
        activateGuardianAbility(event.getPlayer());
    }

    private void activateGuardianAbility(Player player) {
        ItemStack chest = player.getInventory().getChestplate();
        if (!DragonItems.isDragonArmor(chest)) return;

        if (!DragonItems.isArmorActive(chest)) {
            messages.sendMessage(player, "ability.require-activation");
            return;
        }

        // Cooldown is derived from the last-use time stored on the chestplate item; any value
        // above zero means it is still cooling down.
        long remaining = DragonItems.computeChestRemaining(DragonItems.getChestLastUse(chest));
        if (remaining > 0) {
            // Lore is refreshed and the stack written back so the shown remaining time matches the
            // message.
            DragonItems.refreshChestplateLore(chest);
            player.getInventory().setChestplate(chest);
            messages.sendMessage(player, "chestplate.cooldown",
                    "%time%", DragonItems.formatDuration(remaining));
            return;
        }

        activateGuardian(player);
        // The new timestamp is stored on the item, and setChestplate then puts the changed stack
        // back into the armor slot.
        DragonItems.setChestLastUse(chest, System.currentTimeMillis());
        player.getInventory().setChestplate(chest);
        messages.sendMessage(player, "chestplate.activated");
    }

    private AbilityTrigger guardianTrigger() {
        return AbilityTrigger.resolve(
                "items.chestplate.guardian-trigger",
                AbilityTrigger.SNEAK_EMPTY_RIGHT_CLICK,
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.DOUBLE_SNEAK);
    }

    private void activateGuardian(Player player) {
        long durationSec = plugin.getConfig().getLong("items.chestplate.guardian-duration-seconds", 12);
        double auraDamage = plugin.getConfig().getDouble("items.chestplate.guardian-aura-damage", 2.0D);
        // Radius is at least 1.5 and the pulse interval at least 1 tick; a particle count of 0
        // turns particles off.
        double auraRadius = Math.max(1.5D, plugin.getConfig().getDouble("items.chestplate.guardian-aura-radius", 4.0D));
        int pulseIntervalTicks = Math.max(1, plugin.getConfig().getInt("items.chestplate.guardian-pulse-interval-ticks", 10));
        int particleCount = Math.max(0, plugin.getConfig().getInt("items.chestplate.guardian-particle-count", 12));
        // Seconds to ticks at 20 per second, so the default 12 gives 240 ticks, which also bounds
        // the aura loop.
        int ticks = (int) (durationSec * 20);
        addConfiguredEffect(player, PotionEffectType.RESISTANCE, ticks, "items.chestplate.guardian-resistance-level", 2);
        addConfiguredEffect(player, PotionEffectType.STRENGTH, ticks, "items.chestplate.guardian-strength-level", 2);
        addConfiguredEffect(player, PotionEffectType.SPEED, ticks, "items.chestplate.guardian-speed-level", 1);
        addConfiguredEffect(player, PotionEffectType.REGENERATION, ticks, "items.chestplate.guardian-regeneration-level", 1);
        addConfiguredEffect(player, PotionEffectType.ABSORPTION, ticks, "items.chestplate.guardian-absorption-level", 4);
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_THUNDER, 1.0f, 0.6f);
        new BukkitRunnable() {
            // Counts ticks covered so far; with 240 ticks and a 10-tick interval the task pulses
            // 24 times, at 0 through 230, and cancels on its 25th run.
            int lived = 0;
            @Override
            public void run() {
                if (lived >= ticks || player.isDead() || !player.isOnline()) {
                    cancel();
                    return;
                }
                World world = player.getWorld();
                if (particleCount > 0) {
                    // Spread scales with the radius, so the default 4.0 gives a horizontal spread
                    // of 0.8.
                    ParticleHelper.spawn(world, Particle.END_ROD, player.getLocation(),
                            particleCount, auraRadius * 0.2, 0.8, auraRadius * 0.2, 0.01);
                }
                // Read on every pulse, so a config change applies to an aura that is already
                // running.
                boolean affectPlayers = plugin.getConfig().getBoolean("items.chestplate.guardian-affect-players", false);
                for (LivingEntity mob : world.getNearbyLivingEntities(player.getLocation(), auraRadius, auraRadius, auraRadius)) {
                    if (mob == player) continue;
                    // Other players are skipped unless the config allows hitting them.
                    if (mob instanceof Player other && (other.getUniqueId().equals(player.getUniqueId()) || !affectPlayers)) continue;
                    mob.damage(auraDamage, player);
                }
                lived += pulseIntervalTicks;
            }
        }.runTaskTimer(plugin, 0L, pulseIntervalTicks);
    }

    private void addConfiguredEffect(Player player, PotionEffectType type, int durationTicks, String path, int fallbackLevel) {
        int level = plugin.getConfig().getInt(path, fallbackLevel);
        // A level of 0 or less skips the effect; otherwise the amplifier is level minus 1, so the
        // default 2 gives effect II.
        if (level <= 0) return;
        player.addPotionEffect(new PotionEffect(type, durationTicks, level - 1, true, true, true));
    }
}
