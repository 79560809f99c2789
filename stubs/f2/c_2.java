// Stand-in for the ad network's initialization listener.
package f2;

public interface c_2 {

    void a(b_2 initializationStatus);
}
