/*
 * Checks start-up and the dragonwither command. The first test asserts that loading wrote both
 * default files into the DragonBuff data folder. It then spawns the wither as an operator and
 * checks its name, its 1600 health, its position and its announcement. The second shows that the
 * console gets the player-only reply and that nothing spawns.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wither;
import org.junit.jupiter.api.Test;

class DragonBuffPluginTest extends PluginTestBase {

    @Test
    void loadSavesDefaultFilesAndPlayerCommandSpawnsTheWither() {
        File dataFolder = new File(pluginsFolder.toFile(), "DragonBuff");
        assertTrue(new File(dataFolder, "config.yml").isFile());
        assertTrue(new File(dataFolder, "messages.yml").isFile());

        Player player = player("Steve", 0.0D, 0.0D);
        player.setOp(true);
        server.dispatchCommand(player, "dragonwither");

        List<Wither> withers = world.getEntitiesByClass(Wither.class);
        assertEquals(1, withers.size());
        Wither wither = withers.get(0);
        assertEquals("Драконий иссушитель", wither.getName());
        assertEquals(1600.0D, wither.getAttribute(Attribute.MAX_HEALTH).getValue());
        assertEquals(1600.0D, wither.getHealth());
        // A distance of zero: the wither spawns exactly at the sender's location.
        assertEquals(0.0D, wither.getLocation().distance(player.getLocation()));
        assertEquals(List.of("Драконий иссушитель пробудился!"), player.getMessages());
    }

    @Test
    void consoleGetsAReplyAndNothingSpawns() {
        server.dispatchCommand(server.getConsoleSender(), "dragonwither");

        assertTrue(world.getEntitiesByClass(Wither.class).isEmpty());
        // The reply to the console shows up as exactly one log line.
        assertEquals(1, logged("[To CONSOLE] Эту команду может выполнить только игрок."));
    }
}
