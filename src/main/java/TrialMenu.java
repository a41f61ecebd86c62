/**
 * Trial gate shown before play. state indexes screens: 0 is the intro, 1 is shown once launches
 * are used up, 2 is the closing screen.
 */
public final class TrialMenu implements Runnable
{
    int state;
    int scratch;
    int timeoutMillis;
    boolean finished;
    private int launchCount;
    private int maxLaunches;
    private boolean hasLink;
    boolean enabled;
    Menu activeScreen;
    boolean quitting;
    private Menu[] screens;
	private String link;
    
    public TrialMenu() {
        this.state = 0;
        // Property 10 being absent disables the whole gate; the value "nolink" keeps it active but
        // hides the link command.
        this.link = Platform.getProperty(10);
        this.enabled = (this.link != null);
        this.hasLink = !"nolink".equals(this.link);
        final String property;
        if ((property = Platform.getProperty(11)) != null) {
            // Property 11 is given in seconds and stored in milliseconds; a non-numeric value
            // throws from the constructor.
            this.timeoutMillis = Integer.parseInt(property) * 1000;
        }
        final String property2;
        if ((property2 = Platform.getProperty(12)) != null) {
            this.maxLaunches = Integer.parseInt(property2);
            if (this.maxLaunches != 0) {
                // the launch counter is kept in the "pc" record
                byte[] data;
                if ((data = Platform.loadRecord("pc")) != null) {
                    // The count is stored in one signed byte, so it wraps past 127 and the limit
                    // check can pass again.
                    this.launchCount = data[0];
                }
                else {
                    data = new byte[1];
                }
                ++this.launchCount;
                data[0] = (byte)this.launchCount;
                Platform.saveRecord("pc", data, 1);
                // The current launch is counted before the comparison, so a limit of 3 allows
                // three launches and blocks the fourth.
                if (this.launchCount > this.maxLaunches) {
                    this.state = 1;
                }
            }
        }
    }
    
    /**
     * Returns true when the command was handled. Command 2 returns to the screen matching the
     * launch count; command 4 opens the closing screen.
     */
    public final boolean onCommand(final int cmd) {
        if (!this.enabled) {
            return false;
        }
        if (cmd == 2) {
            Platform.resume();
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
     * Returns 2 when disabled, 4 when the user continues, otherwise 0. The first frame after a
     * screen change only activates it, so input is read from the following frame onward.
     */
    public final int runFrame(final int input) {
        if (!this.enabled) {
            return 2;
        }
        if (this.quitting) {
            return 0;
        }
        int result = 0;
        if (this.screens == null) {
            this.buildScreens();
        }
        if (this.activeScreen == null || this.activeScreen != this.screens[this.state]) {
            this.activeScreen = this.screens[this.state];
            this.activeScreen.activate();
        }
        else {
            final int[] command;
            if ((command = this.activeScreen.update(input)) != null) {
                if (command[1] == 1) {
                    this.finished = true;
                    result = 4;
                }
                else if (command[1] == 24) {
                    AppController.openUrl(this.link);
                    this.quitting = true;
                }
                else if (command[1] == 5) {
                    this.finished = true;
                    result = 4;
                }
                else if (command[1] == 6) {
                    this.quitting = true;
                }
            }
        }
        // On continue everything is dropped so the next call rebuilds the screens from state 0.
        if (result != 0) {
            this.state = 0;
            Platform.resetState();
            this.activeScreen = null;
            this.screens = null;
        }
        if (this.quitting) {
            try {
                AppController.instance.destroyApp(false);
            }
            catch (Exception ex) {}
        }
        return result;
    }
    
    public final void run() {
    }
    
    public final void buildScreens() {
        String message = Platform.getString(157);
        String status = null;
        if (this.maxLaunches > 0) {
            // Remaining launches include the current one: with a limit of 5 on launch 2 the text
            // shows 4.
            message = message + "\\n" + Platform.format(Platform.getString(158), new String[] { "" + (this.maxLaunches - this.launchCount + 1) });
            if (this.launchCount > this.maxLaunches) {
                status = Platform.getString(159);
            }
            else {
                status = Platform.getString(160);
            }
        }
        else {
            status = Platform.getString(160);
        }
        String linkMessage;
        String finalMessage;
        if (this.hasLink) {
            Platform.registerCommand(24, 161, null, 0);
            linkMessage = status + "\\n" + Platform.getString(162);
            finalMessage = Platform.getString(163);
        }
        else {
            finalMessage = Platform.getString(164);
            linkMessage = status + "\\n" + finalMessage;
        }
        this.screens = new Menu[3];
        final String title = Platform.getString(165);
        (this.screens[0] = new Menu()).configure(1, 2, 0);
        this.screens[0].setTitle(title, null, 1);
        this.screens[0].addText(1, 1, message, null, 0);
        this.screens[0].softKeyActions[0] = 1;
        this.screens[0].layout(Platform.screenWidth(), Platform.screenHeight(), false);
        (this.screens[1] = new Menu()).configure(1, 2, 0);
        this.screens[1].setTitle(title, null, 1);
        this.screens[1].addText(1, 1, linkMessage, null, 0);
        if (this.hasLink) {
            this.screens[1].softKeyActions[0] = 24;
        }
        this.screens[1].softKeyActions[1] = 6;
        this.screens[1].layout(Platform.screenWidth(), Platform.screenHeight(), false);
        (this.screens[2] = new Menu()).configure(1, 2, 0);
        this.screens[2].setTitle(title, null, 1);
        this.screens[2].addText(1, 1, finalMessage, null, 0);
        if (this.hasLink) {
            this.screens[2].softKeyActions[0] = 24;
        }
        // Once the limit is passed the closing screen offers only quit instead of continue.
        if (this.launchCount > this.maxLaunches) {
            this.screens[2].softKeyActions[1] = 6;
        }
        else {
            this.screens[2].softKeyActions[1] = 5;
        }
        this.screens[2].layout(Platform.screenWidth(), Platform.screenHeight(), false);
    }
    
    public final String getLabel() {
        if (!this.enabled) {
            return null;
        }
        return Platform.getString(46);
    }
    
    public final int getLinkMode() {
        if (this.enabled) {
            return 4;
        }
        return 2;
    }
}
