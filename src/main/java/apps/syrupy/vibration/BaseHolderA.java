/*
 * Empty abstract base with no fields or methods of its own.
 */
package apps.syrupy.vibration;

public abstract class BaseHolderA {
}
