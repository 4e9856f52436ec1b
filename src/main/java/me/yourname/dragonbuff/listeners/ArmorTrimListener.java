package me.yourname.dragonbuff.listeners;

import java.util.EnumMap;
import java.util.Map;

import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Changes the trim material of dragon armor in place.
 *
 * Right-click with a trim material (amethyst shard, diamond, emerald,
 * netherite ingot, etc.) in the main hand. If a dragon armor piece is held
 * in the off hand, that piece is changed; otherwise every equipped dragon
 * armor piece is. The existing pattern is kept, or SILENCE is used if the
 * piece had none, and a single trim material is consumed from the held
 * stack. Right-clicking a dragon armor piece in the player inventory with a
 * trim material on the cursor does the same for that piece.
 *
 * Only the ArmorMeta trim is modified and applied back onto the same
 * ItemStack, so the piece keeps its other data.
 */
public class ArmorTrimListener implements Listener {

    /**
     * Keyed by the held item's type. Both resin items give the same RESIN trim.
     */
    private final Map<Material, TrimMaterial> materialMap = new EnumMap<>(Material.class);

    public ArmorTrimListener() {
        materialMap.put(Material.AMETHYST_SHARD, TrimMaterial.AMETHYST);
        materialMap.put(Material.DIAMOND, TrimMaterial.DIAMOND);
        materialMap.put(Material.EMERALD, TrimMaterial.EMERALD);
        materialMap.put(Material.NETHERITE_INGOT, TrimMaterial.NETHERITE);
        materialMap.put(Material.GOLD_INGOT, TrimMaterial.GOLD);
        materialMap.put(Material.IRON_INGOT, TrimMaterial.IRON);
        materialMap.put(Material.COPPER_INGOT, TrimMaterial.COPPER);
        materialMap.put(Material.REDSTONE, TrimMaterial.REDSTONE);
        materialMap.put(Material.LAPIS_LAZULI, TrimMaterial.LAPIS);
        materialMap.put(Material.QUARTZ, TrimMaterial.QUARTZ);
        materialMap.put(Material.RESIN_BRICK, TrimMaterial.RESIN);
        materialMap.put(Material.RESIN_CLUMP, TrimMaterial.RESIN);
    }

    // Air clicks arrive already cancelled, so cancelled events are let in and only a denied item use
    // stops the change.
    @EventHandler(priority = EventPriority.NORMAL)
    public void onTrimChange(PlayerInteractEvent event) {
        if (event.useItemInHand() == Event.Result.DENY) return;
        // The event fires once per hand. Handling only the main hand keeps one click from applying
        // a trim and consuming material twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack main = player.getInventory().getItemInMainHand();
        TrimMaterial newMat = trimMaterial(main);
        if (newMat == null) return;

        ItemStack offhandArmor = player.getInventory().getItemInOffHand();
        boolean changed;
        // Armor in the off hand takes priority. Worn pieces are changed only when the off hand
        // holds no dragon armor.
        if (DragonItems.isDragonArmor(offhandArmor)) {
            changed = applyTrim(offhandArmor, newMat);
            if (changed) {
                player.getInventory().setItemInOffHand(offhandArmor);
            }
        } else {
            changed = false;
            for (EquipmentSlot slot : new EquipmentSlot[]{
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                ItemStack armor = player.getInventory().getItem(slot);
                if (armor == null || !DragonItems.isDragonArmor(armor)) continue;
                if (applyTrim(armor, newMat)) {
                    player.getInventory().setItem(slot, armor);
                    changed = true;
                }
            }
        }
        // Nothing is consumed and no sound plays when no piece changed, such as when every piece
        // already has this material.
        if (!changed) return;

        // Consume a single trim material from the held stack.
        player.getInventory().setItemInMainHand(consumeOne(main));
        player.playSound(player.getLocation(), Sound.BLOCK_SMITHING_TABLE_USE, 0.9f, 1.2f);
        // Cancelled only after a successful change, so ordinary right-clicks with these items
        // still behave normally.
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onInventoryTrimChange(InventoryClickEvent event) {
        if (event.getClick() != ClickType.RIGHT && event.getClick() != ClickType.SHIFT_RIGHT) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory clicked = event.getClickedInventory();
        // Only clicks inside the player's own inventory count, never container slots.
        if (clicked == null || clicked != player.getInventory()) return;

        ItemStack cursor = event.getCursor();
        ItemStack current = event.getCurrentItem();
        if (current == null || !DragonItems.isDragonArmor(current)) return;

        TrimMaterial newMat = trimMaterial(cursor);
        if (newMat == null) return;
        if (!applyTrim(current, newMat)) return;

        // Cancelling stops the right-click from placing or swapping the cursor stack. The slot and
        // cursor are then set by hand.
        event.setCancelled(true);
        clicked.setItem(event.getSlot(), current);
        event.setCurrentItem(current);
        // The cursor loses exactly one item, even on a shift-right-click.
        event.getView().setCursor(consumeOne(cursor));
        player.playSound(player.getLocation(), Sound.BLOCK_SMITHING_TABLE_USE, 0.9f, 1.2f);
    }

    private TrimMaterial trimMaterial(ItemStack item) {
        if (item == null || item.getType().isAir()) return null;
        return materialMap.get(item.getType());
    }

    private ItemStack consumeOne(ItemStack item) {
        if (item == null || item.getType().isAir()) return new ItemStack(Material.AIR);
        // Works on a clone and returns the result. The caller must write it back. A stack of 5
        // becomes 4, and a stack of 1 becomes AIR.
        ItemStack reduced = item.clone();
        reduced.setAmount(reduced.getAmount() - 1);
        return reduced.getAmount() > 0 ? reduced : new ItemStack(Material.AIR);
    }

    private boolean applyTrim(ItemStack armor, TrimMaterial newMat) {
        ItemMeta meta = armor.getItemMeta();
        if (!(meta instanceof ArmorMeta armorMeta)) return false;

        ArmorTrim currentTrim = armorMeta.getTrim();
        // Keeps the existing pattern. Untrimmed armor gets SILENCE.
        TrimPattern pattern = currentTrim != null ? currentTrim.getPattern() : TrimPattern.SILENCE;
        // Returning false when the material is unchanged is what prevents wasting an item on a
        // no-op.
        if (currentTrim != null && currentTrim.getMaterial().equals(newMat)) return false;

        armorMeta.setTrim(new ArmorTrim(newMat, pattern));
        // The meta is a copy, so it must be set back for the change to stick.
        armor.setItemMeta(armorMeta);
        return true;
    }
}
