/*
 * Empty abstract base type with no members, usable only through a subclass.
 */
package base.empty;

public abstract class ReservedBaseJ {
}
