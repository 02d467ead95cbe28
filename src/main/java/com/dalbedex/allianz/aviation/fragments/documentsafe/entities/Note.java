package com.dalbedex.allianz.aviation.fragments.documentsafe.entities;

import com.orm.SugarRecord;

/**
 * A note in the document safe, stored by Sugar ORM.
 */
public class Note extends SugarRecord {

    private String title;
    private String text;

    public Note() {
    }

    public Note(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
