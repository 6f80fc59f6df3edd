/*
 * The root holder of the feed parse; getEvent returns a new, empty Event.
 */
package com.meldavo.database;

/** The feed's root element. */
public class Data extends CommonHolder {

    /** The event as the import stored it. */
    public Event getEvent() {
        return new Event();
    }
}
