// Stand-in for the ad network's ad request; the network is not served here.
package ads;

public class AdLoadRequest {

    public static class Builder {
        public AdLoadRequest build() {
            return new AdLoadRequest();
        }
    }
}
