/*
 * Binds the generic repository operations to Note entities.
 */
package com.dalbedex.allianz.aviation.data;

import com.dalbedex.allianz.aviation.fragments.documentsafe.entities.Note;

public class NotesRepository extends BaseRepository<Note> {

    @Override
    public Class<Note> getType() {
        return Note.class;
    }

}
