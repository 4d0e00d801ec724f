/*
 * Small helpers that load colours and drawables and apply backgrounds and colour tints to the
 * toast views.
 */
package app.toast;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

final class ToastUtils {
    static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    static Drawable getDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }

    /**
     * setBackground exists from API 16; older versions fall back to the deprecated
     * setBackgroundDrawable.
     */
    static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * The background resource must be a nine-patch, or the cast throws ClassCastException.
     */
    static Drawable getTintedNinePatch(Context context, int color) {
        NinePatchDrawable toastBackground = (NinePatchDrawable)
                ToastUtils.getDrawable(context, ToastDrawableIds.toastBackgroundDrawableId);
        ToastUtils.tint(toastBackground, color);
        return toastBackground;
    }

    /**
     * SRC_IN keeps the drawable's shape and alpha but replaces its colour; the drawable is changed
     * in place and then returned.
     */
    static Drawable tint(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
