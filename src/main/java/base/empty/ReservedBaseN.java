/*
 * Abstract class with an empty body that adds no state or behaviour.
 */
package base.empty;

public abstract class ReservedBaseN {
}
