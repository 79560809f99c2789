// Stand-in for the consent service's error; the consent service is not served here.
package consent;

public class ConsentError {
}
