package com;

import com.google.i18n.phonenumbers.prefixmapper.PhonePrefixMap;

/**
 * The entries of one area code table: prefixes (with the calling code in front) and their place
 * names, in the table's order.
 */
public final class AreaCodeList {

    public final int count;
    private final int[] codes;
    private final String[] names;

    /**
     * The map's public text form lists one "prefix|name" entry per line, which is how its entries
     * are read here.
     */
    AreaCodeList(PhonePrefixMap map) {
        String[] lines = map.toString().split("\n");
        int n = 0;
        // Sized for every line, but only the first count slots are filled, since unusable lines
        // are skipped.
        codes = new int[lines.length];
        names = new String[lines.length];
        for (String line : lines) {
            int bar = line.indexOf('|');
            // Skips lines with no bar, or with nothing before it.
            if (bar <= 0) {
                continue;
            }
            codes[n] = Integer.parseInt(line.substring(0, bar));
            names[n] = line.substring(bar + 1);
            n++;
        }
        count = n;
    }

    /**
     * index must be below count; slots from count on hold 0 and null.
     */
    public int getCode(int index) {
        return codes[index];
    }

    public String getName(int index) {
        return names[index];
    }
}
