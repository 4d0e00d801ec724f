package app.toast;

public final class ToastColorIds {
    /**
     * Compile-time constants: callers inline these values, so a change only reaches them once they
     * are recompiled.
     */
    public static final int toastBackgroundId = 2131034177;
    public static final int toastTextColorId = 2131034220;
    public static final int toastIconColorId = 2131034353;
}
