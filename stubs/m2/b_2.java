// Stand-in for the ad network's interstitial load callback.
package m2;

public abstract class b_2 {

    /** The load failed. */
    public void a(z1.l_2 error) {
    }

    /** The ad was loaded. */
    public void b(Object ad) {
    }
}
