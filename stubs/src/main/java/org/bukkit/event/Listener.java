// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods receive events. */
public interface Listener {
}
