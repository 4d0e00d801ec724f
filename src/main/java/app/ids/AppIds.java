package app.ids;

public final class AppIds {
    public static final int titleStringId = 2131755049;
    public static final int positiveLabelId = 2131755199;
}
