// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Fired once for each hand. With no block clicked the event starts cancelled, as the host fires it;
 * the item use is denied only once it is cancelled.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final EquipmentSlot hand;
    private Result useItemInHand = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.hand = hand;
        super.setCancelled(action == Action.RIGHT_CLICK_AIR);
    }

    @Override
    public void setCancelled(boolean cancel) {
        super.setCancelled(cancel);
        useItemInHand = cancel ? Result.DENY : Result.DEFAULT;
    }

    public Result useItemInHand() {
        return useItemInHand;
    }

    public Action getAction() {
        return action;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
