// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class HumanEntity extends LivingEntity {
    public HumanEntity(World world, Location location, String name) {
        super(world, location, 20.0D, name);
    }
}
