// Stand-in for Mintegral Google mediation adapter SDK's c (only the members this tree calls).
package p1;

public class c {
}
