// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.event;

/** Holds the cancelled state that the Cancellable events expose. */
public abstract class Event {
    public enum Result { DENY, DEFAULT }

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
