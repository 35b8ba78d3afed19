/*
 * Abstract subclass of AbstractTimeSource that declares no members of its own.
 */
package time.source;

public abstract class TimeSourceBase extends AbstractTimeSource {}
