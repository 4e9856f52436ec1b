/*
 * Checks, through real events, how dragon armor is retrimmed with gems. Each test fires click
 * events through the plug-in manager and then reads the trim back from the item meta. Three paths
 * are covered: a right click with a gem while dragon armor is in the off hand; a right click in
 * air with no armor in the off hand, which changes every worn dragon piece; and a right click on a
 * piece in an inventory with a gem on the cursor.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ArmorTrimTest extends PluginTestBase {

    private Player steve;

    @BeforeEach
    void createPlayer() {
        steve = player("Steve", 0.0D, 0.0D);
    }

    private ItemStack dragonArmor(Material type) {
        // Tagged as active, the same way the other tests build dragon items.
        return dragonItem(new ItemStack(type), "armor", true);
    }

    private static ArmorTrim trim(ItemStack item) {
        // The cast works only for armor items. getTrim returns null when no trim is set, which the
        // leggings assertion relies on.
        return ((ArmorMeta) item.getItemMeta()).getTrim();
    }

    private PlayerInteractEvent rightClick(Action action) {
        // A main-hand event, returned so each test can read whether the listener cancelled it.
        return call(new PlayerInteractEvent(steve, action, EquipmentSlot.HAND));
    }

    @Test
    void diamondsTrimTheOffHandPieceOnceAndAreTakenOneByOne() {
        steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND, 3));
        steve.getInventory().setItemInOffHand(dragonArmor(Material.NETHERITE_CHESTPLATE));

        // First click: the event is cancelled, the piece gets a diamond material with the silence
        // pattern, and exactly one diamond is taken, 3 down to 2.
        assertTrue(rightClick(Action.RIGHT_CLICK_BLOCK).isCancelled());
        ArmorTrim trim = trim(steve.getInventory().getItemInOffHand());
        assertEquals(TrimMaterial.DIAMOND, trim.getMaterial());
        assertEquals(TrimPattern.SILENCE, trim.getPattern());
        assertEquals(2, steve.getInventory().getItemInMainHand().getAmount());

        // The piece already carries the diamond trim, so a repeat click neither cancels the event
        // nor takes a diamond.
        assertFalse(rightClick(Action.RIGHT_CLICK_BLOCK).isCancelled());
        assertEquals(2, steve.getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void airClickWithoutOffHandArmourChangesEveryWornDragonPiece() {
        steve.getInventory().setItemInMainHand(new ItemStack(Material.EMERALD));
        steve.getInventory().setItem(EquipmentSlot.HEAD, dragonArmor(Material.NETHERITE_HELMET));
        steve.getInventory().setItem(EquipmentSlot.CHEST, dragonArmor(Material.NETHERITE_CHESTPLATE));
        // Plain leggings without the dragon tag are worn to show that only tagged pieces change.
        steve.getInventory().setItem(EquipmentSlot.LEGS, new ItemStack(Material.NETHERITE_LEGGINGS));

        rightClick(Action.RIGHT_CLICK_AIR);

        assertEquals(TrimMaterial.EMERALD, trim(steve.getInventory().getItem(EquipmentSlot.HEAD)).getMaterial());
        assertEquals(TrimMaterial.EMERALD, trim(steve.getInventory().getItem(EquipmentSlot.CHEST)).getMaterial());
        assertNull(trim(steve.getInventory().getItem(EquipmentSlot.LEGS)));
        // The single emerald retrims both tagged pieces and the hand ends up empty.
        assertTrue(steve.getInventory().getItemInMainHand().getType().isAir());
    }

    @Test
    void rightClickWithAnEmeraldOnTheCursorRetrimsTheClickedPiece() {
        steve.getInventory().setItem(10, dragonArmor(Material.NETHERITE_BOOTS));
        InventoryView view = new InventoryView();
        view.setCursor(new ItemStack(Material.EMERALD));

        // A right click on slot 10 of the player's own inventory; the emerald on the cursor is
        // used up, leaving air.
        InventoryClickEvent event = call(new InventoryClickEvent(view, steve, steve.getInventory(), 10, ClickType.RIGHT));

        assertTrue(event.isCancelled());
        assertEquals(TrimMaterial.EMERALD, trim(steve.getInventory().getItem(10)).getMaterial());
        assertTrue(view.getCursor().getType().isAir());
    }
}
