// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.inventory.meta;

import org.bukkit.inventory.meta.trim.ArmorTrim;

public class ArmorMeta extends ItemMeta {
    private ArmorTrim trim;

    public ArmorTrim getTrim() {
        return trim;
    }

    public void setTrim(ArmorTrim trim) {
        this.trim = trim;
    }
}
