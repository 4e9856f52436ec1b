// Example start on the stand-in Paper server (stubs/, see README); it never goes into the plug-in jar.
package example;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Does the server's part: loads DragonBuff from plugin.yml, lets an operator run /dragonwither,
 * then advances the server a second at a time until the wither's attacks have hurt the player
 * (at most a minute) and prints what happened.
 */
public final class DragonBuffExample {

    private DragonBuffExample() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        File plugins = Files.createTempDirectory("dragonbuff-example").toFile();
        server.loadPlugin(plugins);

        World world = server.createWorld("world");
        Player player = world.addPlayer("Steve", new Location(world, 0.0D, 64.0D, 0.0D));
        player.setOp(true);
        server.dispatchCommand(player, "dragonwither");
        int ticks = 0;
        while (ticks < 1200 && player.getHealth() == 20.0D) {
            server.tick(20);
            ticks += 20;
        }

        System.out.println("After " + ticks + " ticks Steve has " + player.getHealth() + " health"
                + (player.isDead() ? " and is dead." : "."));
    }
}
