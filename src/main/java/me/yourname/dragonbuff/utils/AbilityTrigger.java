package me.yourname.dragonbuff.utils;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.yourname.dragonbuff.DragonBuffPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * The input that fires an item ability, chosen in config.
 */
public enum AbilityTrigger {
    SNEAK_EMPTY_RIGHT_CLICK,
    SNEAK_SWAP,
    DOUBLE_SNEAK;

    /**
     * Reads the trigger at path in any case. A missing or unknown value, or one that is neither
     * the fallback nor allowed, gives the fallback.
     */
    public static AbilityTrigger resolve(String path, AbilityTrigger fallback, AbilityTrigger... allowed) {
        String raw = DragonBuffPlugin.getInstance().getConfig().getString(path, fallback.name());
        try {
            AbilityTrigger trigger = valueOf(raw.trim().toUpperCase(Locale.ROOT));
            return trigger == fallback || Arrays.asList(allowed).contains(trigger) ? trigger : fallback;
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    public boolean matchesInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        return this == SNEAK_EMPTY_RIGHT_CLICK
                && event.getHand() == EquipmentSlot.HAND
                && (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)
                && player.isSneaking()
                && player.getInventory().getItemInMainHand().getType().isAir();
    }

    public boolean matchesSwap(PlayerSwapHandItemsEvent event) {
        return this == SNEAK_SWAP && event.getPlayer().isSneaking();
    }

    /**
     * True on a sneak press within windowMs of the same player's last press. Every press is kept
     * in lastTap as that player's last one.
     */
    public boolean matchesDoubleSneak(PlayerToggleSneakEvent event, Map<UUID, Long> lastTap, long windowMs) {
        if (this != DOUBLE_SNEAK || !event.isSneaking()) {
            return false;
        }
        long now = System.currentTimeMillis();
        Long last = lastTap.put(event.getPlayer().getUniqueId(), now);
        return last != null && now - last <= windowMs;
    }
}
