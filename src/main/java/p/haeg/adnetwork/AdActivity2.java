package p.haeg.adnetwork;

/**
 * The parsed answer to a report or impression request; the server's answer carries nothing that
 * the SDK reads back, only its arrival counts.
 */
public class AdActivity2 {
}
