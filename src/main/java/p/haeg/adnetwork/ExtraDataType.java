/*
 * Kinds of extra data. allValues returns a new array of all six in declaration order.
 */
package p.haeg.adnetwork;

public enum ExtraDataType {
    GENERIC,
    JSON,
    BUNDLE,
    STRING,
    URL,
    NONE;

    public static ExtraDataType[] allValues() {
        return new ExtraDataType[]{GENERIC, JSON, BUNDLE, STRING, URL, NONE};
    }
}
