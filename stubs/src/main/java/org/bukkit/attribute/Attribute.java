// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
