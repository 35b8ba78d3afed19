/*
 * Outcome of a database write; AbNormalAdTracker.saveAggregate acts only on INSERTED.
 */
package p.haeg.adnetwork;

public enum DbWriteResult {
    INSERTED,
    UPDATED,
    ERROR;

    public static DbWriteResult[] all() {
        return new DbWriteResult[]{INSERTED, UPDATED, ERROR};
    }
}
