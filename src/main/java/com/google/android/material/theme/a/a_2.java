package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public class a_2 {
    /**
     * Index 0 must stay android.R.attr.theme and index 1 the second attribute, because
     * obtainThemeId() reads them by position.
     */
    private static final int[] THEME_ATTRS = new int[] {android.R.attr.theme, androidx.appcompat.R.attr.theme};
    private static final int[] OVERLAY_ATTRS = new int[] {com.google.android.material.R.attr.materialThemeOverlay};

    // Reads the view's theme, preferring android:theme over the second attribute.
    private static int obtainThemeId(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int theme1 = ta.getResourceId(0, 0);
        int theme2 = ta.getResourceId(1, 0);
        ta.recycle();
        // A resource id of 0 means the attribute is unset, so the second attribute only counts
        // when android:theme is absent.
        if (theme1 == 0) {
            theme1 = theme2;
        }

        return theme1;
    }

    /**
     * Returns the resource id of the single attribute in OVERLAY_ATTRS, resolved through defStyleAttr
     * and defStyleRes. Returns 0 when none is set.
     */
    private static int obtainOverlayId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int theme = ta.getResourceId(0, 0);
        ta.recycle();
        return theme;
    }

    // Wraps the context with the overlay theme unless it is already wrapped with the same one.
    public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlay = obtainOverlayId(context, attrs, defStyleAttr, defStyleRes);
        // Skips stacking the same overlay twice when the context was already wrapped with it.
        boolean alreadyWrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == overlay;
        if (overlay != 0 && !alreadyWrapped) {
            Context overlayedContext = new ContextThemeWrapper(context, overlay);
            // Applied with force=true on top of the overlay, so the view's own theme wins over it.
            int themeResId = obtainThemeId(context, attrs);
            if (themeResId != 0) {
                Theme theme = overlayedContext.getTheme();
                theme.applyStyle(themeResId, true);
            }

            return overlayedContext;
        } else {
            return context;
        }
    }
}
