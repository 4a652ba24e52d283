// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.netdevice.devtype;

/** Device link protocol. Kotlin reads the value as `LINK_N9M.value`, Java as getValue(). */
public enum STLinkType {
    LINK_N9M(1);

    private final int value;

    STLinkType(int value) { this.value = value; }

    public int getValue() { return value; }
}
