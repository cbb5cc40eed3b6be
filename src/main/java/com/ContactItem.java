package com;

/**
 * One phone number of a contact, with the A-Z letter (or "#") it is listed under.
 */
public final class ContactItem {

    public String name;
    public String number;
    public long   contactId;
    public long   photoId;
    /**
     * The group letter; ContactComparator puts "#" after Z.
     */
    public String letter;

    public ContactItem(String name, String number, long contactId, long photoId, String letter) {
        this.name = name;
        this.number = number;
        this.contactId = contactId;
        this.photoId = photoId;
        this.letter = letter;
    }
}
