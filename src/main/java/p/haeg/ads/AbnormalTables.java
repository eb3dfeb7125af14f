/*
 * Supplies the SQL that creates two SQLite tables, abnormal_table for per-ad rows and
 * abnormal_agg_table for aggregated rows, together with their names in the same order. Both lists
 * are built lazily on the first call and cached in static fields, which later calls return.
 */
package p.haeg.ads;

import java.util.ArrayList;
import java.util.List;

public class AbnormalTables {

    /**
     * Public and mutable: setting it to null or emptying it makes the next createTableStatements
     * call rebuild both statements.
     */
    public static List<String> createTableStatements;
    public static List<String> tableNames;

    public static List<String> createTableStatements() {
        if (createTableStatements == null || createTableStatements.isEmpty()) {
            createTableStatements = new ArrayList<>();
            // IF NOT EXISTS lets these statements run on every database open without failing once
            // the tables exist; puuid and iuuid are the only columns required to be non-null.
            createTableStatements.add("CREATE TABLE IF NOT EXISTS abnormal_table " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "puuid TEXT NOT NULL, " +
                    "iuuid TEXT NOT NULL, " +
                    "cid TEXT, " +
                    "uid TEXT, " +
                    "adt INTEGER, " +
                    "adf INTEGER, " +
                    "adfc INTEGER, " +
                    "ab INTEGER, " +
                    "anv TEXT, " +
                    "clicked INTEGER DEFAULT 0, " +
                    "closed INTEGER DEFAULT 0, " +
                    "killed INTEGER DEFAULT 0, " +
                    "blocked INTEGER DEFAULT 0, " +
                    "blocked_triggers TEXT, " +
                    "clicks INTEGER DEFAULT 0, " +
                    "duration INTEGER, " +
                    "dt INTEGER, " +
                    "et INTEGER DEFAULT -1, " +
                    "rt INTEGER DEFAULT -1, " +
                    "bt INTEGER DEFAULT -1 " +
                    ");");
            createTableStatements.add("CREATE TABLE IF NOT EXISTS abnormal_agg_table " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "guuid TEXT, " +
                    "cid TEXT, " +
                    "uid TEXT, " +
                    "adt INTEGER, " +
                    "adf INTEGER, " +
                    "adfc INTEGER, " +
                    "ads INTEGER DEFAULT 0, " +
                    "prev_seen INTEGER, " +
                    "last_seen INTEGER DEFAULT -1 " +
                    ");");
        }
        return createTableStatements;
    }

    /**
     * Rebuilds only when the list is null or empty, so index 0 names the first statement's table
     * and index 1 names the second's.
     */
    public static List<String> tableNames() {
        if (tableNames == null || tableNames.isEmpty()) {
            tableNames = new ArrayList<>();
            tableNames.add("abnormal_table");
            tableNames.add("abnormal_agg_table");
        }
        return tableNames;
    }
}
