/*
 * Declares one method that supplies a time reading as a long.
 */
package time.source;

public interface NanoTimeSource {

  long nanoTime();
}
