/*
 * Binds the generic repository operations to Document entities.
 */
package com.dalbedex.allianz.aviation.data;

import com.dalbedex.allianz.aviation.fragments.documentsafe.entities.Document;

public class DocumentsRepository extends BaseRepository<Document> {

    @Override
    public Class<Document> getType() {
        return Document.class;
    }
}
