// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class EnderDragon extends LivingEntity {
    public EnderDragon(World world, Location location) {
        super(world, location, 200.0D, null);
    }
}
