// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] contents;

    public Inventory(int size) {
        contents = new ItemStack[size];
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item;
    }
}
