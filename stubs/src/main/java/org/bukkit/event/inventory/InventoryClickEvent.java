// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final Inventory clickedInventory;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, Inventory clickedInventory, int slot, ClickType click) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.click = click;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public int getSlot() {
        return slot;
    }

    public ClickType getClick() {
        return click;
    }

    public ItemStack getCursor() {
        return view.getCursor();
    }

    /**
     * Reads the clicked inventory's slot directly, so a null clicked inventory throws here,
     * whereas Bukkit returns null for a click outside the window.
     */
    public ItemStack getCurrentItem() {
        return clickedInventory.getItem(slot);
    }

    public void setCurrentItem(ItemStack item) {
        clickedInventory.setItem(slot, item);
    }
}
