package p.haeg.ads;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps the current row of a Cursor to an entity, without moving the cursor, and an entity to the
 * values that store it.
 */
public abstract class CursorMapper<E> {

    public abstract E mapCursor(Cursor cursor);

    public abstract ContentValues toContentValues(E entity);
}
