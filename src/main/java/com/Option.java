/*
 * Two single-bit mode flags, 1 and 2, which can be combined with bitwise OR.
 */
package com;

public final class Option{

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 1 << 1;

    private static final int[] MODES = { MODE_FIRST,
        MODE_SECOND, };

    protected Option(){
        super();
    }
}
