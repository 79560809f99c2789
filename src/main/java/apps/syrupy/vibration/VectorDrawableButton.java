package apps.syrupy.vibration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.content.res.AppCompatResources;

public class VectorDrawableButton extends MaterialButton {

    public VectorDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCompoundDrawables(context, attrs);
    }

    void applyCompoundDrawables(Context context, AttributeSet attrs) {
        if (attrs != null) {
            Drawable left, top, right, bottom;
            // Indices follow this styleable array's attribute order: 0 bottom, 1 right, 2 left, 3
            // top.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VectorDrawableButton);
            if (Build.VERSION.SDK_INT >= 21) {
                left = a.getDrawable(2);
                right = a.getDrawable(1);
                top = a.getDrawable(3);
                bottom = a.getDrawable(0);
            }
            else {
                // Older platforms cannot inflate vector drawables directly, so load them by resource id
                left = null;
                top = null;
                right = null;
                bottom = null;
                // -1 marks an unset attribute, so that side keeps no drawable.
                int leftId = a.getResourceId(2, -1);
                int rightId = a.getResourceId(1, -1);
                int topId = a.getResourceId(3, -1);
                int bottomId = a.getResourceId(0, -1);
                if (leftId != -1) {
                    left = AppCompatResources.getDrawable(context, leftId);
                }
                if (rightId != -1) {
                    right = AppCompatResources.getDrawable(context, rightId);
                }
                if (topId != -1) {
                    top = AppCompatResources.getDrawable(context, topId);
                }
                if (bottomId != -1) {
                    bottom = AppCompatResources.getDrawable(context, bottomId);
                }
            }
            if (Build.VERSION.SDK_INT >= 17) {
                // Relative setter: left and right act as start and end, and swap in right-to-left
                // layouts. Below API 17 nothing is applied.
                setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
            }
            // Recycle only after every read; a must not be used afterwards.
            a.recycle();
        }
    }

}
