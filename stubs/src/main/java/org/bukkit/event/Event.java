// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.event;

public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
