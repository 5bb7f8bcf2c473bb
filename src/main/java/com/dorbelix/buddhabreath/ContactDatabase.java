/*
 * Stores Contact records in one SQLite table named contacts and maps rows to and from Contact
 * objects. Each method opens its own database handle from the helper and runs one query or write.
 * Cursor columns are turned into setter calls in a fixed order: id, name, comment, datetime,
 * length. The schema is built in onCreate and rebuilt from scratch by onUpgrade, so a version bump
 * discards stored rows.
 */
package com.dorbelix.buddhabreath;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * The database for the data structure for contacts
 */

public class ContactDatabase extends SQLiteOpenHelper {

    /**
     * Shared result buffer: getAllContacts clears and refills this same list on every call and
     * returns it, so a list held by a caller changes on the next call.
     */
    private final ArrayList<Contact> contacts = new ArrayList<>();

    public ContactDatabase(Context context) {
        // Database file name and schema version 1; raising the version number makes the helper
        // call onUpgrade on existing installs.
        super(context, "contactsManager", null, 1);
    }

    Contact getContact(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Selects by primary key with a bound argument; columns come back in projection order,
        // which the index-based getters below depend on.
        Cursor cursor = db.query("contacts", new String[] { "id",
                        "name", "comment", "datetime", "length" }, "id=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        Contact contact = new Contact();
        contact.setContactId(Integer.parseInt(cursor.getString(0)));
        contact.setName(cursor.getString(1));
        contact.setComment(cursor.getString(2));
        contact.setDatetime(cursor.getString(3));
        contact.setLength(cursor.getString(4));

        cursor.close();
        db.close();
        // return contact
        return contact;
    }

    public ArrayList<Contact> getAllContacts() {

        try{
            // Get_all_contact
            contacts.clear();
            // Select All Query
            String selectQuery = "SELECT  * FROM " + "contacts";

            // SELECT * returns columns in the order onCreate declared them, so indexes 0 to 4 line
            // up with id, name, comment, datetime and length.
            SQLiteDatabase db = this.getWritableDatabase();
            // cursor points to a location in your results
            Cursor cursor = db.rawQuery(selectQuery, null);

            // Move to the first row in your results
            if (cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact();
                    contact.setContactId(Integer.parseInt(cursor.getString(0)));
                    contact.setName(cursor.getString(1));
                    contact.setComment(cursor.getString(2));
                    contact.setDatetime(cursor.getString(3));
                    contact.setLength(cursor.getString(4));

                    // Add contact to contacts
                    contacts.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

        } catch(Exception e) {
            // Any failure, such as a non-numeric id, is only logged; the method still returns the
            // list holding whatever rows were added before the error.
            Log.e("all_contact", "" + e);
        }
        // return contact list
        return contacts;
    }

    public void insertContact(Contact contact) {

        // get reference of the ContactDatabase database
        SQLiteDatabase db = this.getWritableDatabase();
        // make values to be inserted
        ContentValues values = new ContentValues();
        // The id is left out so SQLite generates it for the new row.
        values.put("name", contact.getName());
        values.put("comment", contact.getComment());
        values.put("datetime", contact.getDatetime());
        values.put("length", contact.getLength());

        // insert into ContactDatabase
        db.insert("contacts", null, values);

        // close database
        db.close();
    }

    public int updateContact(Contact contact) {

        // get reference of the ContactDatabase database
        SQLiteDatabase db = this.getWritableDatabase();

        // make values to be updated
        ContentValues values = new ContentValues();
        // Overwrites all four text columns of the row whose id equals the contact's id; the method
        // returns the number of rows changed, 0 when no such id exists.
        values.put("name", contact.getName());
        values.put("comment", contact.getComment());
        values.put("datetime", contact.getDatetime());
        values.put("length", contact.getLength());

        // update
        return db.update("contacts", values, "id = ?",
                new String[] { String.valueOf(contact.getContactId()) });
    }

    public void deleteContact(int contactID) {

        // get reference of the ContactDatabase database
        SQLiteDatabase db = this.getWritableDatabase();

        // delete
        db.delete("contacts", "id = ?",
                new String[] { String.valueOf(contactID)});

        // close database
        db.close();
    }

    // create table
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, which is why inserts without
        // an id still get a unique integer.
        db.execSQL("CREATE TABLE contacts(" + "id INTEGER PRIMARY KEY," + "name TEXT,"
                + "comment TEXT," + "datetime TEXT," + "length TEXT" + ")");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and its rows before recreating it; no data is carried over between
        // versions.
        db.execSQL("DROP TABLE IF EXISTS contacts");
        onCreate(db);
    }
}
