// Stand-in for the consent service's request parameters.
package consent;

public class ConsentParams {

    final boolean underAgeOfConsent;

    ConsentParams(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static class Builder {
        private boolean underAgeOfConsent;

        public Builder setUnderAgeOfConsent(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public ConsentParams build() {
            return new ConsentParams(underAgeOfConsent);
        }
    }
}
