// Stand-in for the ad network's full-screen content callback.
package z1;

public abstract class k_2 {

    /** Clicked. */
    public void a() {
    }

    /** Dismissed. */
    public void b() {
    }

    /** Failed to show. */
    public void c(b_2 error) {
    }

    /** Shown. */
    public void e() {
    }
}
