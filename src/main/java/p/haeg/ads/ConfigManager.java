/*
 * Opens the local SQLite database and runs each of its reads and writes under one static lock.
 * onCreate and onUpgrade build the schema from AbnormalTables. An upgrade from any older version
 * drops every table and recreates it, so stored rows are lost. Each data method opens the
 * database, probes matching rows with a query, acts, then closes cursor and database. SQLite
 * errors are logged and turned into an ERROR, -1, null or empty result rather than thrown. Callers
 * describe the table, columns, selection and values with a DbQuery, and pass a CursorMapper to
 * turn rows into objects.
 */
package p.haeg.ads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ConfigManager extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which drops and
     * recreates all tables.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "ah_db";
    public static final Object lock = new Object();
    public static ConfigManager instance;

    /**
     * Creates the helper with the given context on the first call. After that, returns the stored
     * instance.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                instance = new ConfigManager(context);
            }
        }
        return instance;
    }

    public ConfigManager(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The name, factory and version arguments are not used: the super call always passes ah_db and
     * DATABASE_VERSION.
     */
    public ConfigManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Logger.ignoreFlagged("Local DataBase constructor", true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.ignoreFlagged("Creating new tables", true);
        synchronized (lock) {
            createTables(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion is not consulted. An oldVersion equal to or above DATABASE_VERSION leaves the
        // schema untouched.
        if (oldVersion < DATABASE_VERSION) {
            synchronized (lock) {
                dropTables(db);
                createTables(db);
            }
        }
    }

    /**
     * Foreign keys are enabled only on a writable database. The create statements run inside one
     * transaction and are committed together once all succeed.
     */
    public final void createTables(SQLiteDatabase sqLiteDatabase) {
        if (!sqLiteDatabase.isReadOnly()) {
            sqLiteDatabase.execSQL("PRAGMA foreign_keys=ON;");
        }
        List<String> createTableStatements = AbnormalTables.createTableStatements();
        sqLiteDatabase.beginTransaction();

        for (String createTableStatement : createTableStatements) {
            Logger.ignoreFlagged("Create - '" + createTableStatement + "'", true);
            sqLiteDatabase.execSQL(createTableStatement);
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    /**
     * Drops run one by one outside a transaction; IF EXISTS lets this work when some tables are
     * absent.
     */
    public final void dropTables(SQLiteDatabase sqLiteDatabase) {
        for (String tableName : AbnormalTables.tableNames()) {
            Logger.ignoreFlagged("Drop data from table - " + tableName, true);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    /**
     * The probe count chooses the branch: one or more matches updates every matching row, zero
     * inserts the values as a new row. The result reports the branch taken, not whether SQLite
     * changed anything. ERROR comes back only for a null query or a SQLiteException.
     */
    public InsertResult insertOrUpdate(final DbQuery query) {
        if (query == null) {
            return InsertResult.ERROR;
        }
        InsertResult result = InsertResult.ERROR;
        try {
            synchronized (lock) {

                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.query(query.getTable(), query.getColumns(), query.getQuery(), query.getArgs(), null, null, null);
                if (cursor != null && cursor.getCount() >= 1) {
                    db.update(query.getTable(), query.getValues(), query.getQuery(), query.getArgs());
                    result = InsertResult.UPDATED;
                } else {
                    db.insert(query.getTable(), null, query.getValues());
                    result = InsertResult.INSERTED;
                }
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        } catch (SQLiteException exception) {
            Logger.ignoreFlaggedSevere("Error while create - In Table: " + query.getTable() + ", with Query: " + query.getQuery() + "\n" + exception.getMessage(), true);
            Logger.ignoreException(exception);
        }
        return result;
    }

    /**
     * Returns the number of rows update changed. It returns -1 for a null query, no matches, or a
     * SQLiteException. orderBy and limit shape only the probe; the update touches every row
     * matching the selection.
     */
    public long update(final DbQuery query) {
        if (query == null) return -1;
        long result = -1;
        try {
            synchronized (lock) {
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.query(query.getTable(), query.getColumns(), query.getQuery(), query.getArgs(), null, null, query.getOrderBy(), query.getLimit());
                if (cursor != null && cursor.getCount() > 0) {
                    result = db.update(query.getTable(), query.getValues(), query.getQuery(), query.getArgs());
                }
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        } catch (SQLiteException exception) {
            Logger.ignoreFlaggedSevere("Error while Update - In Table: " + query.getTable() + ", with Query: " + query.getQuery() + "\n" + exception.getMessage(), true);
            Logger.ignoreException(exception);
        }
        return result;
    }

    /**
     * Runs the delete only when the probe finds matches; errors are logged, not returned.
     */
    public void delete(final DbQuery query) {
        if (query == null)
            return;
        try {
            synchronized (lock) {
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.query(query.getTable(), query.getColumns(), query.getQuery(), query.getArgs(), null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    db.delete(query.getTable(), query.getQuery(), query.getArgs());
                }
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        } catch (SQLiteException exception) {
            Logger.ignoreFlaggedSevere("Error while Delete - In Table: " + query.getTable() + ", with Query: " + query.getQuery() + "\n" + exception.getMessage(), true);
            Logger.ignoreException(exception);
        }
    }

    /**
     * Only the first row of the ordered result is mapped; further rows are ignored. Null means a
     * null query, no rows, a SQLiteException, or a null from the mapper.
     */
    public <E, T extends CursorMapper<E>> E read(final DbQuery query, T tCursorMapper) {
        if (query == null)
            return null;
        try {
            synchronized (lock) {
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.query(query.getTable(), query.getColumns(), query.getQuery(), query.getArgs(), null, null, query.getOrderBy());
                if (cursor == null) {
                    db.close();
                    return null;
                }
                if (cursor.getCount() < 1) {
                    cursor.close();
                    db.close();
                    return null;
                }
                cursor.moveToFirst();
                E read = tCursorMapper.mapCursor(cursor);
                cursor.close();
                db.close();
                return read;
            }
        } catch (SQLiteException exception) {
            Logger.ignoreFlaggedSevere("Error while Read - In Table: " + query.getTable() + ", with Query: " + query.getQuery() + ", Error: ", true);
            Logger.ignoreException(exception);
        }
        return null;
    }

    /**
     * Unlike read, this runs query.getQuery() as complete raw SQL, not as a WHERE clause. Rows the
     * mapper turns into null are skipped, and the returned list is never null.
     */
    public <E, T extends CursorMapper<E>> List<E> readList(final DbQuery query, T tCursorMapper) {
        List<E> readList = new ArrayList<>();
        if (query == null)
            return readList;
        try {
            synchronized (lock) {
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(query.getQuery(), query.getArgs());
                if (cursor == null) {
                    db.close();
                    return readList;
                }
                if (cursor.getCount() < 1) {
                    cursor.close();
                    db.close();
                    return readList;
                }
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    E read = tCursorMapper.mapCursor(cursor);
                    if (read != null) {
                        readList.add(read);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();
            }
        } catch (SQLiteException exception) {
            Logger.ignoreFlaggedSevere("Error while Get RAW List - In Table: " + query.getTable() + ", with Query: " + query.getQuery() + "\n" + exception.getMessage(), true);
            Logger.ignoreException(exception);
        }
        return readList;
    }
}
