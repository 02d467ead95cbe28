package com.dalbedex.allianz.aviation.fragments.documentsafe.entities;

import com.orm.SugarRecord;

/**
 * A document in the document safe, stored by Sugar ORM. Its picture is an encrypted file named
 * after the record's id.
 */
public class Document extends SugarRecord {

    private String title;

    public Document() {
    }

    public Document(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
