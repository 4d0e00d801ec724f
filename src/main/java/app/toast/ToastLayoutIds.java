package app.toast;

public final class ToastLayoutIds {
    /**
     * Compile-time constant: callers inline the value, so a change only reaches them once they are
     * recompiled.
     */
    public static final int toastLayoutId = 2131493016;
}
