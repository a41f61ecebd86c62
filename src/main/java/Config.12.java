import java.util.Vector;

public final class Config {
    public int mode;
    public static boolean busy;
    public static boolean finishRequested;
    public static boolean cheatMode;
    public static boolean failed;
    public static boolean alarmShown;
    public static int count;
    private Menu dialog;
    private static Vector effects = new Vector();
    private boolean exiting;
    private boolean cancelled;

    public final boolean isIdle() {
        // True only when every flag is clear, mode is not 3 and no dialog is open.
        if (!cheatMode && !busy && !finishRequested && !failed && !exiting && !cancelled && mode != 3 && dialog == null)
            return true;
        else
            return false;
    }

    /**
     * Checks the lower bound first, so a negative max returns 0 for negative values.
     */
    private static int clamp(int value, int max) {
        if (value < 0) return 0;
        if (value > max) return max;
        return value;
    }

}
