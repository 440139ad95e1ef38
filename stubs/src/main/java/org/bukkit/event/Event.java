// Stand-in for the Paper API (stubs/): the base of every event.
package org.bukkit.event;

public abstract class Event {
    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
