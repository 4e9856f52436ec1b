// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
