/*
 * Exercises the chestplate guardian from end to end: trigger choice from config, the activation
 * check, the effects granted, the harm done around the player, and the cooldown message and lore.
 * The player sneaks from setup on, since each trigger the listener accepts needs sneaking.
 * Messages and lore are compared as plain text from the bundled messages, so editing those texts
 * changes what these tests expect.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChestplateAbilityTest extends PluginTestBase {

    private static final String ACTIVATED = "Сила стража пробудилась!";

    private Player steve;

    @BeforeEach
    void sneakingPlayer() {
        steve = player("Steve", 0.0D, 0.0D);
        steve.setSneaking(true);
    }

    private PlayerInteractEvent rightClickBlock() {
        return call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND));
    }

    private void wearChestplate(boolean active) {
        steve.getInventory().setChestplate(dragonItem(new ItemStack(Material.NETHERITE_CHESTPLATE), "armor", active));
    }

    private void assertEffect(PotionEffectType type, int amplifier) {
        PotionEffect effect = steve.getPotionEffect(type);
        assertEquals(amplifier, effect.getAmplifier(), type.name());
        // Every effect is expected to last 240 ticks; only the amplifier differs by type.
        assertEquals(240, effect.getDuration(), type.name());
    }

    @Test
    void sneakRightClickActivatesTheGuardianThenItCoolsDown() {
        wearChestplate(true);
        // A wither skeleton 2 blocks away and another player 1 block away: after a second the
        // skeleton should be hurt and the friend untouched.
        LivingEntity skeleton = (LivingEntity) world.spawnEntity(at(2.0D, 0.0D), EntityType.WITHER_SKELETON);
        Player friend = player("Friend", 1.0D, 0.0D);

        assertTrue(rightClickBlock().isCancelled());
        assertEffect(PotionEffectType.RESISTANCE, 1);
        assertEffect(PotionEffectType.STRENGTH, 1);
        assertEffect(PotionEffectType.SPEED, 0);
        assertEffect(PotionEffectType.REGENERATION, 0);
        assertEffect(PotionEffectType.ABSORPTION, 3);
        assertEquals(List.of(ACTIVATED), steve.getMessages());
        // The time of use is stamped on the worn item, not stored per player.
        assertTrue(DragonItems.getChestLastUse(steve.getInventory().getChestplate()) > 0L);

        // 20 ticks is one second of game time.
        server.tick(20);
        assertEquals(16.0D, skeleton.getHealth());
        assertEquals(20.0D, friend.getHealth());

        rightClickBlock();
        String cooldown = steve.getMessages().get(1);
        // Both forms pass because the time left is rounded up. Just under 60000 ms shows as 1 мин
        // 0 сек; once a full second has passed it shows as 59 сек.
        assertTrue(cooldown.matches("Сила стража восстанавливается: (1 мин 0|59) сек"), cooldown);
        String lore = Server.plain(steve.getInventory().getChestplate().getItemMeta().lore().get(0));
        // The second click also refreshes the lore, with the same rounded time.
        assertTrue(lore.matches("Страж: перезарядка (1 мин 0|59) сек"), lore);
    }

    @Test
    void anInactiveChestplateOnlyAsksForActivation() {
        wearChestplate(false);

        rightClickBlock();

        // An inactive piece gets only the reminder: no effects and no time stamp, so no cooldown
        // starts.
        assertEquals(List.of("Сначала активируйте драконью броню."), steve.getMessages());
        assertNull(steve.getPotionEffect(PotionEffectType.RESISTANCE));
        assertEquals(0L, DragonItems.getChestLastUse(steve.getInventory().getChestplate()));
    }

    @Test
    void doubleSneakTriggerActivatesOnTheSecondPressOnly() {
        // Mixed case is accepted because resolve upper-cases the value.
        plugin.getConfig().set("items.chestplate.guardian-trigger", "Double_Sneak");
        wearChestplate(true);

        // Under DOUBLE_SNEAK the right click no longer fires the ability, and the first sneak
        // press only records its time.
        rightClickBlock();
        call(new PlayerToggleSneakEvent(steve, true));
        assertTrue(steve.getMessages().isEmpty());

        // The second press comes well inside the window, so it activates the ability.
        call(new PlayerToggleSneakEvent(steve, true));
        assertEquals(List.of(ACTIVATED), steve.getMessages());
    }

    @Test
    void anUnknownTriggerFallsBackToSneakRightClick() {
        // jump is not a trigger name, so resolve returns the sneak right-click fallback.
        plugin.getConfig().set("items.chestplate.guardian-trigger", "jump");
        wearChestplate(true);

        rightClickBlock();

        assertEquals(List.of(ACTIVATED), steve.getMessages());
    }

    @Test
    void swapTriggerLeavesSwapsWithTheDragonPickaxeAlone() {
        plugin.getConfig().set("items.chestplate.guardian-trigger", "sneak_swap");
        wearChestplate(true);
        steve.getInventory().setItemInMainHand(dragonItem(new ItemStack(Material.NETHERITE_PICKAXE), "pickaxe", false));

        // With the dragon pickaxe in the main hand, the swap is neither cancelled nor used to fire
        // the guardian.
        assertFalse(call(new PlayerSwapHandItemsEvent(steve)).isCancelled());
        assertTrue(steve.getMessages().isEmpty());

        // With the main hand emptied, the same sneaking swap fires the ability and is cancelled.
        steve.getInventory().setItemInMainHand(null);
        assertTrue(call(new PlayerSwapHandItemsEvent(steve)).isCancelled());
        assertEquals(List.of(ACTIVATED), steve.getMessages());
    }
}
