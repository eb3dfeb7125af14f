/*
 * Three outcomes an insert can report: inserted, updated or error.
 */
package p.haeg.ads;

public enum InsertResult {
    INSERTED, UPDATED, ERROR
}
