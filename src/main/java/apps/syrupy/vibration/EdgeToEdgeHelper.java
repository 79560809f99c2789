/*
 * Sets up edge-to-edge drawing for an activity. apply enables it, stops the window from fitting
 * system windows, and installs a listener that pads the decor view by the bar, cutout and keyboard
 * insets. It then adds the theme's action bar height to the top padding of the content view, and
 * any exception in that step is swallowed.
 */
package apps.syrupy.vibration;

import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class EdgeToEdgeHelper {

    public static void apply(ComponentActivity activity) {
        EdgeToEdge.enable(activity);
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);

        View rootView = activity.getWindow().getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(rootView, EdgeToEdgeHelper::applyInsetsPadding);

        try {
            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;
            // If the attribute does not resolve, the height stays 0 and the padding is unchanged.
            if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }

            View content = activity.findViewById(android.R.id.content);
            if (content == null) {
                content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            }

            if (content != null) {
                // The height is added to the existing padding, so calling apply twice on one
                // activity adds it twice.
                content.setPadding(content.getPaddingLeft(),
                        content.getPaddingTop() + actionBarHeight,
                        content.getPaddingRight(),
                        content.getPaddingBottom());
            }
        } catch (Exception e) {
            // Error setting padding, ignore
        }
    }

    private static WindowInsetsCompat applyInsetsPadding(View view, WindowInsetsCompat insets) {
        // One union of the three inset types gives, per edge, the largest of them, so the keyboard
        // replaces the bottom bar when shown.
        Insets bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() |
                        WindowInsetsCompat.Type.displayCutout() |
                        WindowInsetsCompat.Type.ime()
        );
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // CONSUMED stops the insets from reaching views below the decor view, so they add no
        // padding of their own.
        return WindowInsetsCompat.CONSUMED;
    }
}
