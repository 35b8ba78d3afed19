package time.source;

/** A source of time marks. */
public interface TimeSource {

  /** Returns a time mark corresponding to the current moment. */
  TimeMark mark();
}
