/*
 * Holds one record of a name, comment, datetime and length, all kept as strings, plus an integer
 * id that mirrors the table's primary key; ContactDatabase fills these fields from cursor rows and
 * reads them back through the getters when inserting or updating.
 */
package com.dorbelix.buddhabreath;

/**
 * Controls the data structure for contacts
 */

public class Contact {

    public int contactId;
    public String name;
    public String comment;
    public String datetime;
    public String length;

    //Default constructor
    public Contact() {
    }

    //With ID constructor
    public Contact(int contactId, String name, String comment, String datetime, String length) {
        this.contactId = contactId;
        this.name = name;
        this.comment = comment;
        this.datetime = datetime;
        this.length = length;
    }

    //Without ID constructor
    public Contact(String name, String comment, String datetime, String length) {
        this.name = name;
        this.comment = comment;
        this.datetime = datetime;
        this.length = length;
    }

    //Setters and getters
    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLength() {
        return length;
    }

}
