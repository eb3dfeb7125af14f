package p.haeg.ads;

import android.content.ContentValues;

/**
 * One statement for ConfigManager: the table, a selection whose values are always bound as
 * arguments, the values to write, and the order and limit. Built from raw SQL, the whole
 * statement is in the query and the table is null.
 */
public class DbQuery {

    /**
     * How each selection column is compared with its argument. RANGE takes the columns in pairs:
     * the first of a pair is a lower bound, the second an upper bound, both inclusive.
     */
    public enum Operator {
        EQUAL,
        RANGE;

        public String condition(int index) {
            if (this == RANGE) {
                // Even positions get >= and odd ones <=, so {"ts", "ts"} with RANGE gives "ts >=?
                // AND ts <=?".
                return index % 2 == 0 ? " >=?" : " <=?";
            }
            return " =?";
        }
    }

    public enum SortOrder {
        ASCENDING("ASC"),
        DESCENDING("DESC");

        public final String sql;

        SortOrder(String sql) {
            this.sql = sql;
        }
    }

    public final String table;
    /**
     * The columns returned by a query; null returns every column, which the position-based
     * mappers rely on.
     */
    public final String[] columns;
    public final String query;
    /**
     * One argument per "?", in column order.
     */
    public final String[] args;
    /**
     * Not final, so setValues can replace it after construction.
     */
    public ContentValues values;
    public final String orderBy;
    public final String limit;

    /**
     * Rows whose columns equal the arguments, to be written with the values.
     */
    public DbQuery(String table, String[] columns, String[] args, ContentValues values) {
        // columns serve both as the selection and as the returned columns.
        this(table, columns, buildSelection(columns, Operator.EQUAL), args, values, null, null);
    }

    /**
     * A read of the rows matching the selection, in the given order, at most limit rows.
     */
    public DbQuery(String table, String[] columns, String[] args, Operator operator, SortOrder sortOrder, String orderColumn, int limit) {
        // columns only build the selection here; null is passed as the returned columns, so every
        // column comes back. For example, "ts" with DESCENDING gives "ts DESC", and limit 10 gives
        // "10".
        this(table, null, buildSelection(columns, operator), args, null, orderColumn + " " + sortOrder.sql, String.valueOf(limit));
    }

    public DbQuery(StringBuilder sql, String[] args) {
        // The builder's text is copied now, so later appends do not change the query.
        this(null, null, sql.toString(), args, null, null, null);
    }

    /**
     * Rows within the inclusive ranges the column pairs and arguments give.
     */
    public DbQuery(String table, String[] columns, String[] args) {
        // Columns come in pairs with one argument each: {"a", "a"} with {"1", "5"} selects rows
        // where a is from 1 to 5.
        this(table, columns, buildSelection(columns, Operator.RANGE), args, null, null, null);
    }

    public DbQuery(String table, StringBuilder selection, String[] args, ContentValues values, SortOrder sortOrder, String orderColumn, int limit) {
        // The selection is taken as written, and every column comes back.
        this(table, null, selection.toString(), args, values, orderColumn + " " + sortOrder.sql, String.valueOf(limit));
    }

    public DbQuery(String table, String[] columns, String query, String[] args, ContentValues values, String orderBy, String limit) {
        this.table = table;
        this.columns = columns;
        this.query = query;
        this.args = args;
        this.values = values;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /**
     * For example {"cid", "uid"} with EQUAL gives "cid =? AND uid =?".
     */
    public static String buildSelection(String[] columns, Operator operator) {
        StringBuilder selection = new StringBuilder();
        // An empty columns array gives an empty selection string.
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                selection.append(" AND ");
            }
            selection.append(columns[i]).append(operator.condition(i));
        }
        return selection.toString();
    }

    public void setValues(ContentValues values) {
        this.values = values;
    }

    public String getTable() {
        return table;
    }

    public String[] getColumns() {
        return columns;
    }

    public String getQuery() {
        return query;
    }

    public String[] getArgs() {
        return args;
    }

    public ContentValues getValues() {
        return values;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getLimit() {
        return limit;
    }
}
