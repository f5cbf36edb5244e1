package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.Friend: a contact of the core's friend list
 * (the stand-in core keeps no friend list, so none is ever made).
 */
public class Friend {
    private String name;

    Friend() {
    }

    /**
     * Always null here, because nothing sets name; the SDK's Friend gives the contact's name.
     */
    public String getName() {
        return name;
    }
}
