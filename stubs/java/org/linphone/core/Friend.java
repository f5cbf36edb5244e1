package org.linphone.core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.Friend: a contact of the core's friend list.
 */
public class Friend {
    private String name;
    private Address address;

    Friend() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
