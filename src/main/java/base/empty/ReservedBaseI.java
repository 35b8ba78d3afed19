/*
 * Abstract class with an empty body; subclasses inherit only what Object provides.
 */
package base.empty;

public abstract class ReservedBaseI {
}
