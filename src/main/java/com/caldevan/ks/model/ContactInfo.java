/*
 * Adds nothing to Contact; it only gives the lookup result its own type.
 */
package com.caldevan.ks.model;

/**
 * The contact that ContactLookup finds for a phone number.
 */
public class ContactInfo extends Contact {

    public ContactInfo(String name, String number) {
        super(name, number);
    }
}
