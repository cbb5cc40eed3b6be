/*
 * Plain mutable holder pairing a type code, a contact item and a phone number.
 */
package com;

public final class ContactRecord{

    public int              type;

    public ContactItem      contact;
    public String           number;
}
