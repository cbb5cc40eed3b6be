/*
 * Holds one area's display name and its code as two public strings.
 */
package com;

public final class AreaCode {

    public String name;
    public String code;

    public AreaCode(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
