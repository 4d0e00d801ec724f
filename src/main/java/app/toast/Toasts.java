/*
 * Builds custom toasts from an inflated layout with an optional icon and a tinted background,
 * using style settings held in static fields. success and error pick the matching icon and colours
 * and pass them to makeToast. makeToast only builds the toast; the caller must show it. Builder
 * writes new settings into the static fields, and those settings affect every toast made
 * afterwards.
 */
package app.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("InflateParams")
public class Toasts {

    private static final Typeface defaultTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

    private static Typeface typeface = defaultTypeface;
    /**
     * Text size in scaled pixels.
     */
    private static int textSize = 16;
    private static boolean tintIcon = true;
    /**
     * When true, each new toast cancels the previous one recorded in currentToast.
     */
    private static boolean cancelPrevious = true;

    /**
     * Only recorded while cancelPrevious is true.
     */
    private static Toast currentToast = null;

    @SuppressLint("ShowToast")
    public static Toast makeToast(final Context context,
                                  final CharSequence text,
                                  final Drawable icon,
                                  final int iconColor,
                                  final int textColor,
                                  final int duration,
                                  final boolean withIcon,
                                  final boolean shouldTint) {
        // Created with empty text only to obtain a Toast instance; its content view is replaced
        // below.
        Toast toast = Toast.makeText(context, "", duration);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(ToastLayoutIds.toastLayoutId, null);

        ImageView iv = (ImageView) layout.findViewById(ToastViewIds.iconViewId);
        TextView tv = (TextView) layout.findViewById(ToastViewIds.textViewId);
        // With shouldTint, the background takes iconColor; without it, the untinted frame is used.
        ToastUtils.setBackground(layout, shouldTint ? ToastUtils.getTintedNinePatch(context, iconColor) :
                ToastUtils.getDrawable(context, ToastDrawableIds.toastBackgroundDrawableId));

        if (withIcon) {
            // Passing a null icon while withIcon is true throws IllegalArgumentException before
            // the toast is returned.
            if (icon == null) {
                throw new IllegalArgumentException("Avoid passing 'icon' as null if 'withIcon' is set to true");
            }

            // Tinting changes the given drawable itself, using the text colour.
            if (tintIcon) {
                ToastUtils.tint(icon, textColor);
            }
            // The icon is set as the ImageView's background, not as its image.
            ToastUtils.setBackground(iv, icon);
        } else {
            iv.setVisibility(View.GONE);
        }

        tv.setText(text);
        tv.setTextColor(textColor);
        tv.setTypeface(typeface);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        toast.setView(layout);

        // When this flag is on, a new toast replaces the one shown before it
        if (cancelPrevious) {
            if (currentToast != null) {
                currentToast.cancel();
            }

            currentToast = toast;
        }

        return toast;
    }

    /**
     * The colour from successColorId becomes the background tint, and the colour from
     * foregroundColorId colours the text and icon.
     */
    public static Toast success(final Context context, final CharSequence text, final int duration, final boolean withIcon) {
        return Toasts.makeToast(context,
                text,
                ToastUtils.getDrawable(context, ToastDrawableIds.successIconId),
                ToastUtils.getColor(context, ToastColorIds.successColorId),
                ToastUtils.getColor(context, ToastColorIds.foregroundColorId),
                duration,
                withIcon,
                true
        );
    }

    /**
     * Same as success, but with the error icon and the error colour.
     */
    public static Toast error(final Context context, final CharSequence text, final int duration, final boolean withIcon) {
        return Toasts.makeToast(context,
                text,
                ToastUtils.getDrawable(context, ToastDrawableIds.errorIconId),
                ToastUtils.getColor(context, ToastColorIds.errorColorId),
                ToastUtils.getColor(context, ToastColorIds.foregroundColorId),
                duration,
                withIcon,
                true
        );
    }

    /**
     * Starts from the current settings, except cancelPrevious, which is always true. Only the
     * typeface can be changed, so apply also turns cancelling of previous toasts back on.
     */
    public static class Builder {

        private boolean tintIcon;
        private boolean cancelPrevious;
        private int textSize;
        private Typeface typeface;

        private Builder() {
            this.typeface = Toasts.typeface;
            this.textSize = Toasts.textSize;
            this.tintIcon = Toasts.tintIcon;
            this.cancelPrevious = true;
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        /**
         * Writes all four settings at once; toasts that were already built keep their old look.
         */
        public void apply() {
            Toasts.typeface = this.typeface;
            Toasts.textSize = this.textSize;
            Toasts.tintIcon = this.tintIcon;
            Toasts.cancelPrevious = this.cancelPrevious;
        }
    }
}
