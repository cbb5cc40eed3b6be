/*
 * Plain holder for one BlockNumber row, with blockTime in the table's sortable text form.
 */
package com;

/**
 * One row of the BlockNumber table.
 */
public final class BlockNumberItem {

    public String name;
    public String number;
    public String blockTime;

    public BlockNumberItem(String name, String number, String blockTime) {
        this.name = name;
        this.number = number;
        this.blockTime = blockTime;
    }
}
