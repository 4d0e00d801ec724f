package app.toast;

public final class ToastDrawableIds {
    /**
     * Compile-time constants: callers inline these values, so a change only reaches them once they
     * are recompiled.
     */
    public static final int successIconId = 2131165332;
    public static final int errorIconId = 2131165335;
    public static final int toastBackgroundDrawableId = 2131165475;
}
