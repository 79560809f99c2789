package apps.syrupy.vibration;

import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.core.view.g1_2;
import androidx.core.view.s0_2;
import androidx.core.view.u1_2;

public abstract class EdgeToEdgeHelper {

    public static void setupEdgeToEdge(androidx.activity.h_2 activity) {
        androidx.activity.m_2.a(activity);
        Window window = activity.getWindow();
        g1_2.b(window, false);

        View rootView = activity.getWindow().getDecorView();
        s0_2.C0(rootView, EdgeToEdgeHelper::applyInsetsPadding);

        // Adds the action bar height on top of the existing top padding, so a second call adds it
        // again. If the attribute is missing, 0 is added.
        try {
            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;
            if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }

            View content = activity.findViewById(android.R.id.content);
            // Falls back to a lookup through the decor view when the activity's own lookup returns
            // null.
            if (content == null) {
                content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            }

            if (content != null) {
                content.setPadding(content.getPaddingLeft(),
                        content.getPaddingTop() + actionBarHeight,
                        content.getPaddingRight(),
                        content.getPaddingBottom());
            }
        } catch (Exception e) {
            // Error setting padding, ignore
        }
    }

    private static u1_2 applyInsetsPadding(View view, u1_2 insets) {
        androidx.core.graphics.f_2 bars = insets.f(
                u1_2.m_2.a() |
                        u1_2.m_2.e() |
                        u1_2.m_2.b()
        );
        view.setPadding(bars.a, bars.b, bars.c, bars.d);
        return u1_2.b;
    }
}
