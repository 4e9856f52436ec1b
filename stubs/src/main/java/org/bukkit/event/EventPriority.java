// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority {
    NORMAL, HIGHEST, MONITOR
}
