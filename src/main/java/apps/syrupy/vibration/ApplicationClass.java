package apps.syrupy.vibration;

/**
 * Declares no members; all behaviour comes from the superclass MultiDexApplication.
 */
public class ApplicationClass extends androidx.multidex.MultiDexApplication {
}
