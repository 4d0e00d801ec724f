package app.toast;

public final class ToastViewIds {
    /**
     * Compile-time constants: callers inline these values, so a change only reaches them once they
     * are recompiled.
     */
    public static final int iconViewId = 2131296790;
    public static final int textViewId = 2131296792;
}
