/*
 * Reads and writes the plug-in's tags on item stacks and derives the chestplate guardian cooldown
 * from them. Every tag lives in the item's persistent data container under a key namespaced to the
 * plug-in, so these helpers work only once the plug-in is enabled. For the chestplate,
 * setChestLastUse stamps the time of use, computeChestRemaining turns that stamp into milliseconds
 * left from the config cooldown, and refreshChestplateLore renders the result through messages.yml
 * into the item's lore.
 */
package me.yourname.dragonbuff.items;

import java.util.List;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.TextSanitizer;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Reads and writes the plug-in's persistent data on dragon items: dragon_item (armor, pickaxe or
 * mace), armor_active (1 when active) and chest_last_use (epoch milliseconds).
 */
public final class DragonItems {

    /**
     * Parses & colour codes, the same as MessageManager, so a message looks the same in lore as in
     * chat.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private DragonItems() {
    }

    public static boolean isDragonArmor(ItemStack item) {
        return "armor".equals(read(item, "dragon_item", PersistentDataType.STRING));
    }

    public static boolean isDragonPickaxe(ItemStack item) {
        return "pickaxe".equals(read(item, "dragon_item", PersistentDataType.STRING));
    }

    public static boolean isDragonMace(ItemStack item) {
        return "mace".equals(read(item, "dragon_item", PersistentDataType.STRING));
    }

    public static boolean isArmorActive(ItemStack item) {
        Byte active = read(item, "armor_active", PersistentDataType.BYTE);
        // Any value other than 1, including 0 or a missing tag, counts as inactive.
        return active != null && active == 1;
    }

    /**
     * 0 when the chestplate was never used.
     */
    public static long getChestLastUse(ItemStack chest) {
        Long lastUse = read(chest, "chest_last_use", PersistentDataType.LONG);
        return lastUse != null ? lastUse : 0L;
    }

    public static void setChestLastUse(ItemStack chest, long epochMillis) {
        // The chest must be a real, non-air item: unlike read, there is no null or air check here.
        ItemMeta meta = chest.getItemMeta();
        meta.getPersistentDataContainer().set(key("chest_last_use"), PersistentDataType.LONG, epochMillis);
        // getItemMeta hands out a copy, so the edited meta has to be set back for the tag to
        // stick.
        chest.setItemMeta(meta);
    }

    /**
     * Milliseconds left of items.chestplate.guardian-cooldown-seconds since lastUse, never below 0.
     */
    public static long computeChestRemaining(long lastUse) {
        // Example with the default 60 seconds: a use at time T leaves 60000 ms at T, 1 ms at T +
        // 59999 and 0 from T + 60000 on. A chestplate that was never used has lastUse 0 and so
        // always gets 0.
        long cooldownMs = DragonBuffPlugin.getInstance().getConfig()
                .getLong("items.chestplate.guardian-cooldown-seconds", 60L) * 1000L;
        return Math.max(0L, lastUse + cooldownMs - System.currentTimeMillis());
    }

    /**
     * Whole seconds, rounded up, e.g. 59 сек or 1 мин 5 сек.
     */
    public static String formatDuration(long millis) {
        // Adding 999 before the division rounds up: 59001 ms gives 60 s, shown as 1 мин 0 сек; 1
        // ms gives 1 сек; 0 gives 0 сек.
        long seconds = (Math.max(0L, millis) + 999L) / 1000L;
        return seconds >= 60L ? (seconds / 60L) + " мин " + (seconds % 60L) + " сек" : seconds + " сек";
    }

    /**
     * Sets the chestplate's lore to its guardian line: the time left, or ready.
     */
    public static void refreshChestplateLore(ItemStack chest) {
        long remaining = computeChestRemaining(getChestLastUse(chest));
        // Only the cooldown message gets a placeholder, %time%; the ready message is used as it
        // is.
        String line = remaining > 0L
                ? DragonBuffPlugin.getInstance().getMessageManager().getMessage("chestplate.lore-cooldown")
                        .replace("%time%", formatDuration(remaining))
                : DragonBuffPlugin.getInstance().getMessageManager().getMessage("chestplate.lore-ready");
        ItemMeta meta = chest.getItemMeta();
        // The whole lore is replaced by this one line, so any other lore lines are dropped.
        meta.lore(List.of(LEGACY.deserialize(TextSanitizer.normalizeText(line))));
        chest.setItemMeta(meta);
    }

    private static NamespacedKey key(String name) {
        return new NamespacedKey(DragonBuffPlugin.getInstance(), name);
    }

    private static <T> T read(ItemStack item, String name, PersistentDataType<T, T> type) {
        // Null items, air and items without meta all read as absent, so each is* check returns
        // false for them instead of throwing.
        if (item == null || item.getType().isAir()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(key(name), type);
    }
}
