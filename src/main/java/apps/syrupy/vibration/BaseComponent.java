/*
 * Empty abstract base class; it declares no fields or methods.
 */
package apps.syrupy.vibration;

public abstract class BaseComponent {
}
