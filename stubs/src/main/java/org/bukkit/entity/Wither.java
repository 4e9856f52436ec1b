// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Wither extends LivingEntity {
    public Wither(World world, Location location) {
        super(world, location, 300.0D, null);
    }
}
