/*
 * Reads four custom attributes naming drawables for the start, end, top and bottom edges and sets
 * them as the button's compound drawables while it is being constructed. On Lollipop and later
 * each drawable comes straight from the styled attributes; on older versions each is loaded from
 * its resource id through AppCompatResources.
 */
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
        // The drawables are applied only after the MaterialButton constructor has finished, and
        // only this XML-inflation constructor applies them.
        super(context, attrs);
        applyCompoundDrawables(context, attrs);
    }

    void applyCompoundDrawables(Context context, AttributeSet attrs) {
        if (attrs != null) {
            Drawable left, top, right, bottom;
            // The values are read against this view's own styleable, and the array is recycled
            // once every read is done.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VectorDrawableButton);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                left = a.getDrawable(R.styleable.VectorDrawableButton_vectorDrawableStart);
                right = a.getDrawable(R.styleable.VectorDrawableButton_vectorDrawableEnd);
                top = a.getDrawable(R.styleable.VectorDrawableButton_vectorDrawableTop);
                bottom = a.getDrawable(R.styleable.VectorDrawableButton_vectorDrawableBottom);
            }
            else {
                // Older platforms cannot inflate vector drawables directly, so load them by resource id
                left = null;
                top = null;
                right = null;
                bottom = null;
                // A result of -1 means the attribute is absent, so that side's drawable stays
                // null.
                int leftId = a.getResourceId(R.styleable.VectorDrawableButton_vectorDrawableStart, -1);
                int rightId = a.getResourceId(R.styleable.VectorDrawableButton_vectorDrawableEnd, -1);
                int topId = a.getResourceId(R.styleable.VectorDrawableButton_vectorDrawableTop, -1);
                int bottomId = a.getResourceId(R.styleable.VectorDrawableButton_vectorDrawableBottom, -1);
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The variables named left and right hold the start and end drawables, so in a
                // right-to-left layout the start drawable appears on the right; a null leaves that
                // side empty.
                setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
            }
            // Recycling happens after both branches so that every read has finished first.
            a.recycle();
        }
    }

}
