/*
 * A message from a sender with name, email, phone and text. All four can be set but none can be
 * read back through this class. The contents therefore leave only through something that reads the
 * fields directly, such as a JSON serializer.
 */
package com.telrifen.realestate.models;

public class Contact {

    private String senderName;
    private String senderEmail;
    private String senderPhone;
    private String senderMessage;

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public void setSenderMessage(String senderMessage) {
        this.senderMessage = senderMessage;
    }
}
