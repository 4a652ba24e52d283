// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.common;

/** Holder for the SDK's small enums. */
public final class STEnumType {
    private STEnumType() {
    }

    /** Which stream of a channel to open. */
    public enum STStreamType {
        MAIN_STREAM(0),
        SUB_STREAM(1);

        private final int value;

        STStreamType(int value) { this.value = value; }

        public int getValue() { return value; }
    }
}
