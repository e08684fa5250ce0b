package com.brinevik.mbank.app.android.activity.contacts;

/**
 * One phone number of the device's address book, with the contact's name.
 */
public class ContactModel {

    /**
     * name may be null; number is never null when ContactsActivity builds it.
     */
    public String name;
    public String number;

    public ContactModel(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
