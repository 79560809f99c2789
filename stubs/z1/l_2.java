// Stand-in for the ad network's load error.
package z1;

public class l_2 extends b_2 {

    public l_2(int code) {
        super(code);
    }
}
