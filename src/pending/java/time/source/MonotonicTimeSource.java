/*
 * Singleton that measures System.nanoTime from a start value captured at class initialization;
 * marks and readings wrap that elapsed count, and the duration helpers delegate to DurationMath in
 * nanoseconds.
 */
package time.source;

/** A monotonic source of time points based on [System.nanoTime]. */
public final class MonotonicTimeSource implements TimeSource {

  public static final MonotonicTimeSource instance = new MonotonicTimeSource();

  @Override
  public TimeMark mark() {
    return Monotonic.ValueTimeMark.box(currentReading());
  }

  public final long durationBetween(long a, long b) {
    return DurationMath.between(a, b, DurationUnit.NANOSECONDS);
  }

  public final long elapsedSince(long time) {
    return DurationMath.since(elapsedNanos(), time, DurationUnit.NANOSECONDS);
  }

  public long currentReading() {
    return Monotonic.ValueTimeMark.create(elapsedNanos());
  }

  /**
   * Subtracting the start keeps readings small, and nanoTime values mean something only as
   * differences.
   */
  private final long elapsedNanos() {
    return System.nanoTime() - startNanos;
  }

  @Override
  public String toString() {
    return "TimeSource(System.nanoTime())";
  }


  /**
   * Static fields initialize in textual order, so instance is built before this is set; the empty
   * constructor reads nothing, which keeps that order harmless.
   */
  private static final long startNanos = System.nanoTime();

  private MonotonicTimeSource() {}
}
