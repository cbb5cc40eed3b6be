package com;

/**
 * One row of the BlockLog table with the caller's location worked out for display.
 */
public final class BlockLogItem {

    public String name;
    public String number;
    /**
     * Holds the stored call_time text as it is, "yyyy-MM-dd HH:mm:ss".
     */
    public String callTime;
    public String location;

    public BlockLogItem(String name, String number, String callTime, String location) {
        this.name = name;
        this.number = number;
        this.callTime = callTime;
        this.location = location;
    }
}
