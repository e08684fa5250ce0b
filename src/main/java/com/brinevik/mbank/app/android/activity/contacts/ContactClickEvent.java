package com.brinevik.mbank.app.android.activity.contacts;

/**
 * EventBus event posted by ContactsActivity when a contact is picked; calllback is the page
 * function the pick answers.
 */
public class ContactClickEvent {

    public ContactModel model;
    /**
     * Null when ContactsActivity was started without the "callback" extra.
     */
    public String calllback;

    public ContactClickEvent(ContactModel model, String calllback) {
        this.model = model;
        this.calllback = calllback;
    }
}
