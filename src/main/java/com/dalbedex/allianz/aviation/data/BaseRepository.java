/*
 * Generic Sugar ORM access for one entity type. Subclasses supply the class through getType, and
 * list, find-by-id and delete all pass it to SugarRecord.
 */
package com.dalbedex.allianz.aviation.data;

import com.orm.SugarRecord;

import java.util.List;

public abstract class BaseRepository<T extends SugarRecord> {

    public void save(T entity) {
        entity.save();
    }

    public List<T> getAll() {
        return SugarRecord.listAll(getType());
    }

    public T getById(long id) {
        return SugarRecord.findById(getType(), id);
    }

    public void removeById(long id) {
        T entity = getById(id);
        // Deletes only when getById returned an entity; otherwise the call does nothing.
        if (entity != null) {
            entity.delete();
        }
    }

    public abstract Class<T> getType();

}
