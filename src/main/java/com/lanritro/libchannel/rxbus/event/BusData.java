/*
 * Immutable event holding a type string, such as PhoneBindDialog's "bind".
 */
package com.lanritro.libchannel.rxbus.event;

public class BusData {
    private final String type;

    public BusData(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
