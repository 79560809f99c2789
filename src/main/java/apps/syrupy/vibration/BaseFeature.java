/*
 * Empty abstract base class with no fields or methods declared.
 */
package apps.syrupy.vibration;

public abstract class BaseFeature {
}
