// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.inventory;

/** The open view of an inventory; it holds the stack on the player's cursor. */
public class InventoryView {
    private ItemStack cursor;

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack item) {
        cursor = item;
    }
}
