// Stand-in for the ad network's ad error.
package z1;

public class b_2 {

    private final int code;

    public b_2(int code) {
        this.code = code;
    }

    /** The error code. */
    public int a() {
        return code;
    }
}
