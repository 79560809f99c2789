package apps.syrupy.vibration;

/**
 * Declares no members; all behaviour comes from the superclass s0.b_2.
 */
public class ApplicationClass extends s0.b_2 {
}
