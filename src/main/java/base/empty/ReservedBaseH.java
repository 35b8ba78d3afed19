/*
 * Empty abstract base class declaring no fields, constructors or methods.
 */
package base.empty;

public abstract class ReservedBaseH {
}
