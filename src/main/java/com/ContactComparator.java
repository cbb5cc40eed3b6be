/*
 * Sorts contacts into the A-Z index order, with "#" last.
 */
package com;

import java.util.Comparator;

/**
 * Orders contacts by their letter, "#" after Z, then by name ignoring case.
 */
public final class ContactComparator implements Comparator<ContactItem> {

    @Override
    public int compare(ContactItem a, ContactItem b) {
        if (!a.letter.equals(b.letter)) {
            // In ASCII, "#" sorts before "A", so it is pushed to the end by hand. Letters must not
            // be null.
            if ("#".equals(a.letter)) {
                return 1;
            }
            if ("#".equals(b.letter)) {
                return -1;
            }
            return a.letter.compareTo(b.letter);
        }
        // A missing name counts as empty, so it sorts first within its letter.
        String nameA = a.name == null ? "" : a.name;
        String nameB = b.name == null ? "" : b.name;
        return nameA.compareToIgnoreCase(nameB);
    }
}
