/**
 * Runs an optional launch-limited notice flow. The constructor reads three properties; when a
 * launch limit is set, it increments a counter stored in the "pc" record and, once the counter
 * exceeds the limit, starts on the expired screen. update lazily builds three dialogs through
 * activate, opens the one chosen by state and feeds input to it. It returns 4 when the user
 * continues, and it opens the link or requests a quit when the user takes that path. checkFlag
 * lets callers switch state, and everything answers inertly (2, false or null) when no link
 * property exists.
 */
public final class SmallFont implements Runnable
{
    /**
     * Index into screens: 0 is the opening message, 1 the status screen, 2 the final screen.
     */
    int state;
    int scratch;
    /**
     * Property 11 read as seconds and stored as milliseconds.
     */
    int timeoutMillis;
    boolean finished;
    /**
     * Launch count read from the record, plus one for this start.
     */
    private int launchCount;
    private int maxLaunches;
    private boolean hasLink;
    boolean active;
    /**
     * The dialog currently open; update reopens it whenever it differs from screens[state].
     */
    Dialog dialog;
    /**
     * Once set, update returns 0 and keeps requesting a quit.
     */
    boolean locked;
    private Dialog[] screens;
	private String link;
    
    public SmallFont() {
        this.state = 0;
        this.link = Screen.getProperty(10);
        this.active = (this.link != null);
        // Any link value other than "nolink" enables the link option, including when the property
        // is absent.
        this.hasLink = !"nolink".equals(this.link);
        final String property;
        if ((property = Screen.getProperty(11)) != null) {
            this.timeoutMillis = Integer.parseInt(property) * 1000;
        }
        final String property2;
        if ((property2 = Screen.getProperty(12)) != null) {
            this.maxLaunches = Integer.parseInt(property2);
            // A limit of 0 or a missing property skips counting, so the record is neither read nor
            // written.
            if (this.maxLaunches != 0) {
                // the launch counter is kept in the "pc" record
                byte[] data = new byte[1];
                final DataBuffer record;
                if ((record = Screen.loadRecord("pc")) != null) {
                    // A missing record counts as 0, so the first launch stores 1. The count is
                    // saved as a single signed byte.
                    this.launchCount = record.readByte();
                }
                ++this.launchCount;
                data[0] = (byte)this.launchCount;
                Screen.saveRecord("pc", data, 1);
                // Reaching the limit is still allowed; only a launch beyond it selects screen 1.
                if (this.launchCount > this.maxLaunches) {
                    this.state = 1;
                }
            }
        }
    }
    
    /**
     * Command 2 resumes the app and returns to screen 0, or to screen 1 once the limit has been
     * passed. Command 4 selects the final screen. It returns true only for these two commands
     * while active.
     */
    public final boolean checkFlag(final int cmd) {
        if (!this.active) {
            return false;
        }
        if (cmd == 2) {
            BaseCanvas.instance.resumeApp();
            if (this.launchCount > this.maxLaunches) {
                this.state = 1;
            }
            else {
                this.state = 0;
            }
            return true;
        }
        if (cmd == 4) {
            this.finished = false;
            this.state = 2;
            return true;
        }
        return false;
    }
    
    /**
     * Returns 2 when inactive, 0 while running or locked, and 4 when the user chose to continue.
     */
    public final int update(final int input) {
        if (!this.active) {
            return 2;
        }
        if (this.locked) {
            return 0;
        }
        int result = 0;
        if (this.screens == null) {
            this.activate();
        }
        // A change of state opens the new dialog, and input is not applied until the next call.
        if (this.dialog == null || this.dialog != this.screens[this.state]) {
            this.dialog = this.screens[this.state];
            this.dialog.open();
        }
        else {
            final int[] command;
            if ((command = this.dialog.update(input)) != null) {
                // Commands 1 and 5 finish with 4; 24 opens the link and locks; 6 locks without
                // opening anything.
                if (command[1] == 1) {
                    this.finished = true;
                    result = 4;
                }
                else if (command[1] == 24) {
                    BaseCanvas.openUrl(this.link);
                    this.locked = true;
                }
                else if (command[1] == 5) {
                    this.finished = true;
                    result = 4;
                }
                else if (command[1] == 6) {
                    this.locked = true;
                }
            }
        }
        // After finishing, everything is reset and the screens are discarded, so the next update
        // rebuilds them through activate.
        if (result != 0) {
            this.state = 0;
            Screen.clearSoftKeys();
            this.dialog = null;
            this.screens = null;
        }
        if (this.locked) {
            try {
                BaseCanvas.instance.quitRequested = true;
            }
            catch (Exception ex) {}
        }
        return result;
    }
    
    public final void run() {
    }
    
    public final void activate() {
        String message = Screen.getText(157);
        String status = null;
        if (this.maxLaunches > 0) {
            // Shows the launches left: with a limit of 5 and a count of 3, it prints 5 - 3 + 1 =
            // 3.
            message = message + "\\n" + Screen.formatText(Screen.getText(158), new String[] { "" + (this.maxLaunches - this.launchCount + 1) });
            if (this.launchCount > this.maxLaunches) {
                status = Screen.getText(159);
            }
            else {
                status = Screen.getText(160);
            }
        }
        else {
            status = Screen.getText(160);
        }
        String linkMessage;
        String finalMessage;
        // With a link, the screens use text 162 and 163 and soft key 24 is configured; without
        // one, text 164 serves as both the final message and the status text's second line.
        if (this.hasLink) {
            Screen.configureScreen(24, 161, null, 0);
            linkMessage = status + "\\n" + Screen.getText(162);
            finalMessage = Screen.getText(163);
        }
        else {
            finalMessage = Screen.getText(164);
            linkMessage = status + "\\n" + finalMessage;
        }
        // Screen 0 offers only option 1, which continues in update.
        this.screens = new Dialog[3];
        final String title = Screen.getText(165);
        (this.screens[0] = new Dialog()).init(1, 2, 0);
        this.screens[0].setTitle(title, null, 1);
        this.screens[0].setItem(1, 1, message, null, 0);
        this.screens[0].options[0] = 1;
        this.screens[0].layout(Screen.getScreenWidth(), Screen.getScreenHeight(), false);
        (this.screens[1] = new Dialog()).init(1, 2, 0);
        this.screens[1].setTitle(title, null, 1);
        this.screens[1].setItem(1, 1, linkMessage, null, 0);
        if (this.hasLink) {
            this.screens[1].options[0] = 24;
        }
        this.screens[1].options[1] = 6;
        this.screens[1].layout(Screen.getScreenWidth(), Screen.getScreenHeight(), false);
        (this.screens[2] = new Dialog()).init(1, 2, 0);
        this.screens[2].setTitle(title, null, 1);
        this.screens[2].setItem(1, 1, finalMessage, null, 0);
        if (this.hasLink) {
            this.screens[2].options[0] = 24;
        }
        // Past the limit the final screen offers option 6, which locks; otherwise option 5, which
        // continues.
        if (this.launchCount > this.maxLaunches) {
            this.screens[2].options[1] = 6;
        }
        else {
            this.screens[2].options[1] = 5;
        }
        this.screens[2].layout(Screen.getScreenWidth(), Screen.getScreenHeight(), false);
    }
    
    /**
     * Text 46 is returned only while active, so callers can test for null.
     */
    public final String getStatusText() {
        if (!this.active) {
            return null;
        }
        return Screen.getText(46);
    }
    
    /**
     * Mirrors update's inactive answer: 2 when inactive, 4 otherwise.
     */
    public final int getMode() {
        if (this.active) {
            return 4;
        }
        return 2;
    }
}
