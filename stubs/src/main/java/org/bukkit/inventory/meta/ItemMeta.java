// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * Bukkit defines ItemMeta as an interface; this stub makes it a plain class built with new.
 */
public class ItemMeta implements Cloneable {
    private PersistentDataContainer container = new PersistentDataContainer();
    private List<Component> lore;

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lines) {
        lore = lines == null ? null : new ArrayList<>(lines);
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.container = container.copy();
            copy.lore = lore();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
