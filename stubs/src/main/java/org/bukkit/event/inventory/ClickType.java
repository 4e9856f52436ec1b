// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.event.inventory;

public enum ClickType {
    RIGHT, SHIFT_RIGHT
}
