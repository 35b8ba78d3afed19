/*
 * Names the two kinds of thread; getAll builds a new array of both on each call.
 */
package p.haeg.adnetwork;

public enum ThreadType {

    MAIN, BACKGROUND;

    public static ThreadType[] getAll(){
        return new ThreadType[]{MAIN, BACKGROUND};
    }
}
