// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
