// Stand-in for the ad network's initialization status.
package f2;

public class b_2 {
}
