// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.inventory;

import org.bukkit.Material;

/** Slots 0-8 hotbar (0 held), 9-35 storage, 36-39 boots to helmet, 40 off hand. */
public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(41);
    }

    private static int index(EquipmentSlot slot) {
        return switch (slot) {
            // The main hand is always slot 0 in this stub; in Bukkit it follows whichever hotbar
            // slot the player holds.
            case HAND -> 0;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFF_HAND -> 40;
        };
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return getItem(index(slot));
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        setItem(index(slot), item);
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(EquipmentSlot.HAND);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(EquipmentSlot.HAND, item);
    }

    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(EquipmentSlot.OFF_HAND);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(EquipmentSlot.OFF_HAND, item);
    }

    public ItemStack getChestplate() {
        return getItem(EquipmentSlot.CHEST);
    }

    public void setChestplate(ItemStack item) {
        setItem(EquipmentSlot.CHEST, item);
    }
}
