/*
 * Colors the status bar with the Material SURFACE_2 tone for the activity and picks the icon
 * contrast from that color's luminance.
 */
package apps.syrupy.vibration;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.elevation.SurfaceColors;

public abstract class StatusBarHelper {

    public static boolean isDarkColor(int color) {
        // Relative luminance below 0.5 counts as dark; for example, mid gray 0x808080 has a
        // luminance near 0.216, so it counts as dark.
        return (ColorUtils.calculateLuminance(color) < 0.5);
    }

    public static void applyStatusBar(Activity activity, Window window) {
        try {
            // Below API 23, nothing changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int statusBarColor = SurfaceColors.SURFACE_2.getColor(activity);
                window.setStatusBarColor(statusBarColor);

                WindowInsetsControllerCompat controller = null;
                // peekDecorView returns null rather than creating the decor view, so the content
                // view is the fallback; with neither, the icon appearance stays as it was.
                var decorView = window.peekDecorView();
                var content = activity.findViewById(android.R.id.content);
                if (decorView != null) {
                    controller = new WindowInsetsControllerCompat(window, decorView);

                } else if (content != null) {
                    controller = new WindowInsetsControllerCompat(window, content);
                }

                if (controller != null) {
                    // A bar that isn't dark gets the light-bar appearance, which means dark icons.
                    controller.setAppearanceLightStatusBars(!isDarkColor(statusBarColor));
                }
            }
        } catch (Exception ignored) {
        }
    }

}
