// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class WitherSkull extends Entity {
    private boolean charged;

    public WitherSkull(World world, Location location) {
        super(world, location);
    }

    public void setCharged(boolean charged) {
        this.charged = charged;
    }
}
