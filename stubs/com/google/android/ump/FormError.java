// Stand-in for the consent service's error; the consent service is not served here.
package com.google.android.ump;

/**
 * Empty here, while the library's FormError carries an error code and a message.
 */
public class FormError {
}
