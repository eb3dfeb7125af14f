package p.haeg.ads;

import android.database.Cursor;

/**
 * Maps the current row of a Cursor to an entity, without moving the cursor.
 */
public abstract class CursorMapper<E> {

    public abstract E mapCursor(Cursor cursor);
}
