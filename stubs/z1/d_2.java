// Stand-in for the ad network's banner listener.
package z1;

public abstract class d_2 {

    /** Closed. */
    public void d() {
    }

    /** Failed to load. */
    public void e(l_2 error) {
    }

    /** Loaded. */
    public void g() {
    }

    /** Opened. */
    public void o() {
    }

    /** Clicked. */
    public void E() {
    }
}
