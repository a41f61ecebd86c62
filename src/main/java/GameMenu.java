/*
 * Runs a six-slot selection screen. initialize loads the fonts, animations and layout; tick acts
 * on recorded key bits and advances animations on a throttled clock; paintScreen draws either the
 * slot panel (with cursor, unlock badges and a description) or a wrapped info box. onKey and
 * onPointer record input in keyState, lastKey and tapCounts, or change selected and the GameState
 * unlock flags directly, and tick clears that input once it has acted on it. initialize must run
 * before tick or any paint method, because those methods dereference the animations it creates.
 * paintAt draws a button and, once its pressed animation ends, sets the controller's pending
 * action to 1.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMenu {

    /**
     * Bit mask filled by onKey: 1 from key code 52, 2 from 54, 4 from 50, 8 from 56 and 16 from
     * 53; tick reads only bits 1 and 2.
     */
    private int keyState;
    /**
     * -1 means no key is recorded; onKey stores the code on event 3, and tick returns 1 when it
     * equals 5.
     */
    private int lastKey = -1;
    /**
     * Milliseconds accumulated since tick last did work; reset to 0 each time work runs.
     */
    private int elapsed;
    private int screenWidth = Platform.screenWidth();
    private int screenHeight = Platform.screenHeight();
    private Animation panel;
    /**
     * Badge i is drawn over panel rectangle i while slot i+1 is unlocked.
     */
    private Animation[] badges = new Animation[6];
    /**
     * Previews for slots 1 to 4 only, drawn in panel rectangle 6; slots 5 and 6 show none.
     */
    private Animation[] previews;
    private Animation glowSprite;
    private Animation sparkSprite;
    private Animation cursor;
    private Animation promptSprite;
    /**
     * One-based slot number, kept in 1..6 by tick's wrap-around and the pointer hit test.
     */
    public int selected;
    private int panelX;
    private int panelY;
    public Animation[] buttons;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    public int buttonX;
    public int buttonY;
    public int buttonHomeX;
    public int buttonHomeY;
    private int lineHeight;
    /**
     * Static flag that starts the pressed-button animation; paintAt clears it when that animation
     * ends.
     */
    public static boolean buttonPressed;
    /**
     * Milliseconds since the long description began scrolling; paintMessage derives the text
     * position from it.
     */
    public int scrollTime;
    /**
     * Set on the first press and cleared on release, so a held key registers once until it is let
     * go.
     */
    private boolean keyHeld;
    /**
     * Number of consecutive taps on one slot needed to unlock it when cheats are enabled.
     */
    private int unlockTaps;
    /**
     * Per-slot consecutive tap counters; a tap on one slot zeroes all the others.
     */
    int[] tapCounts;
    /**
     * Rows of x, y, width and height for each slot, relative to the panel origin and copied from
     * panel rectangles 0 to 5.
     */
    private int[][] slotRects;
    private BitmapFont font;
    private String[] infoLines;
    private int promptX;
    private int promptY;
    
    
    public GameMenu() {
        this.previews = new Animation[4];
        this.selected = 1;
        this.buttons = new Animation[2];
        this.unlockTaps = 3;
        this.tapCounts = new int[] { 0, 0, 0, 0, 0, 0 };
        this.slotRects = new int[6][4];
    }
    
    /**
     * Advances timers by delta milliseconds; returns 1 when key 5 was released, otherwise 0. Work
     * runs at most once per 16 ms of accumulated time.
     */
    public final int tick(final int delta) {
        // scrollTime grows on every call, even when the 16 ms threshold is not met, so scrolling
        // keeps real time.
        this.scrollTime += delta;
        this.elapsed += delta;
        if (this.elapsed < 16) {
            return 0;
        }
        // animations never advance by more than 333 ms at once
        int step = this.elapsed;
        if (step > 333) {
            step = 333;
        }
        // Cleared before input handling, so the next round of work again waits for 16 ms to
        // accumulate.
        this.elapsed = 0;
        // Checked before navigation, so a confirm wins over a move recorded in the same interval.
        if (this.lastKey == 5) {
            this.clearInput();
            return 1;
        }
        if ((this.keyState & 0x2) != 0x0) {
            // Moving forward from slot 6 wraps to 1; moving back from 1 wraps to 6.
            if (this.selected < 6) {
                ++this.selected;
            }
            else if (this.selected == 6) {
                this.selected = 1;
            }
            // Clearing keyState here means one press moves the cursor by exactly one slot.
            this.clearInput();
        }
        else if ((this.keyState & 0x1) != 0x0) {
            if (this.selected > 1) {
                --this.selected;
            }
            else if (this.selected == 1) {
                this.selected = 6;
            }
            this.clearInput();
        }
        for (int i = 0; i < this.badges.length; ++i) {
            this.badges[i].update(step);
        }
        for (int i = 0; i < this.previews.length; ++i) {
            this.previews[i].update(step);
        }
        this.cursor.update(step);
        this.glowSprite.update(step);
        this.sparkSprite.update(step);
        if (Config.infoMode) {
            for (int i = 0; i < this.previews.length; ++i) {
                this.previews[i].update(step);
            }
        }
        return 0;
    }
    
    /**
     * Stores x and y as the button position. While buttonPressed is set, it advances the pressed
     * animation by Config.frameTime on each paint. When that animation finishes, it rewinds it to
     * frame 0, clears the flag and queues action 1, so the action fires only after the animation
     * has played.
     */
    public final void paintAt(final Graphics g, int x, int y) {
        this.buttonX = x;
        this.buttonY = y;
        if (buttonPressed) {
            this.buttons[1].update(Config.frameTime);
            if (this.buttons[1].isFinished()) {
                this.buttons[1].setFrame(0);
                buttonPressed = false;
                GameState.controller.pendingAction = 1;
            }
            this.buttons[1].draw(g, this.buttonX, this.buttonY);
            return;
        }
        this.buttons[0].draw(g, this.buttonX, this.buttonY);
    }
    
    /**
     * Picks a description for the selected slot. It starts from the slot's base string and swaps
     * in one of two unlocked strings depending on whether GameState.gameMode is 0. Text that fits
     * is wrapped and centred; text that does not fit scrolls.
     */
    public final void paintMessage(final Graphics graphics) {
        final int width = Platform.screenWidth();
        final int height = Platform.screenHeight();
        final int top = height / 10;
        String s = "";
        String[] array = { "", "", "" };
        switch (this.selected) {
            case 1: {
                s = Platform.getString(88);
                if (GameState.gameMode != 0) {
                    if (GameState.slot1Unlocked) {
                        s = Platform.getString(89);
                    }
                    break;
                }
                if (GameState.slot1Unlocked) {
                    s = Platform.getString(82);
                    break;
                }
                break;
            }
            case 2: {
                s = Platform.getString(87);
                if (GameState.gameMode != 0) {
                    if (GameState.slot2Unlocked) {
                        s = Platform.getString(90);
                    }
                    break;
                }
                if (GameState.slot2Unlocked) {
                    s = Platform.getString(81);
                    break;
                }
                break;
            }
            case 3: {
                s = Platform.getString(86);
                if (GameState.gameMode != 0) {
                    if (GameState.slot3Unlocked) {
                        s = Platform.getString(94);
                    }
                    break;
                }
                if (GameState.slot3Unlocked) {
                    s = Platform.getString(77);
                    break;
                }
                break;
            }
            case 4: {
                s = Platform.getString(85);
                if (GameState.gameMode != 0) {
                    if (GameState.slot4Unlocked) {
                        s = Platform.getString(93);
                    }
                    break;
                }
                if (GameState.slot4Unlocked) {
                    s = Platform.getString(78);
                    break;
                }
                break;
            }
            case 5: {
                s = Platform.getString(84);
                if (GameState.gameMode != 0) {
                    if (GameState.slot5Unlocked) {
                        s = Platform.getString(91);
                    }
                    break;
                }
                if (GameState.slot5Unlocked) {
                    s = Platform.getString(80);
                    break;
                }
                break;
            }
            case 6: {
                s = Platform.getString(83);
                if (GameState.gameMode != 0) {
                    if (GameState.slot6Unlocked) {
                        s = Platform.getString(92);
                    }
                    break;
                }
                if (GameState.slot6Unlocked) {
                    s = Platform.getString(79);
                    break;
                }
                break;
            }
        }
        // On a 240-pixel screen, text narrower than 210 pixels is wrapped to lines of at most 216
        // pixels; anything wider takes the scrolling branch.
        if (this.font.stringWidth(s) < width - width / 8) {
            array = Menu.wrapText(s, this.font, width - width / 10);
            // Wrapped lines start at one twelfth of the screen height and step by the font height
            // plus 1.
            int lineY = height / 12;
            for (int i = 0; i < array.length; ++i) {
                this.font.drawString(graphics, array[i], Platform.screenWidth() >> 1, lineY, 1);
                lineY += this.lineHeight + 1;
            }
        }
        else {
            // too wide for the screen: scroll the text from right to left
            if (this.scrollTime < 0) {
                return;
            }
            // The text moves left at 50 pixels per second: with width 240 and scrollTime 2000,
            // textX is 240 - 100 = 140.
            final int textX = width - this.scrollTime * 50 / 1000;
            graphics.setColor(255, 255, 0);
            this.font.drawString(graphics, s, textX, top + (this.font.getHeight() - 10) - 18, 36);
            // Restarts from the right edge once the whole string has left the screen, or
            // immediately while a key is held.
            if (textX + this.font.stringWidth(s) < 0 || this.keyHeld) {
                this.scrollTime = 0;
            }
        }
    }
    
    /**
     * Fills the background. In info mode it draws a frame around the centred box, the wrapped info
     * lines and the prompt sprite. Otherwise it draws the panel, the cursor on the selected slot,
     * the preview, a badge on every unlocked slot, and finally the description on top.
     */
    public final void paintScreen(final Graphics graphics) {
        // Re-read on every frame so that line spacing follows the current font.
        this.lineHeight = this.font.getHeight();
        graphics.setColor(1770240);
        graphics.fillRect(0, 0, Platform.screenWidth(), Platform.screenHeight());
        if (Config.infoMode) {
            // Enlarges the box by one frame-cell size and shifts it back by half a cell, so the
            // border surrounds the text area.
            final int frameWidth = this.boxWidth + GameState.frameSprite.frameWidth(2);
            final int frameHeight = this.boxHeight + GameState.frameSprite.frameHeight(0);
            GameState.drawFrame(this.boxX - GameState.frameSprite.frameWidth(0) / 2, this.boxY - GameState.frameSprite.frameHeight(0) / 2, frameWidth, frameHeight);
            // The first line starts one font height plus half a line below the box top; later
            // lines step by lineHeight + 2.
            for (int lineY = this.boxY + this.font.getHeight() + this.lineHeight / 2, line = 0; line < this.infoLines.length; ++line, lineY += this.lineHeight + 2) {
                this.font.drawString(graphics, this.infoLines[line], Platform.screenWidth() >> 1, lineY, 1);
            }
            this.promptSprite.draw(graphics, this.promptX, this.promptY);
        }
        else {
            this.panel.draw(graphics, this.panelX, this.panelY);
            // the cursor marks the selected slot, rectangle 6 holds its preview
            switch (this.selected) {
                case 1: {
                    this.cursor.draw(graphics, this.panelX + this.panel.getRect(0).x + this.panel.getRect(0).width / 2, this.panelY + this.panel.getRect(0).y + this.panel.getRect(0).height / 2);
                    this.previews[0].draw(graphics, this.panelX + this.panel.getRect(6).x + this.panel.getRect(6).width / 2, this.panelY + this.panel.getRect(6).y + this.panel.getRect(6).height / 2);
                    break;
                }
                case 2: {
                    this.cursor.draw(graphics, this.panelX + this.panel.getRect(1).x + this.panel.getRect(0).width / 2, this.panelY + this.panel.getRect(1).y + this.panel.getRect(0).height / 2);
                    this.previews[1].draw(graphics, this.panelX + this.panel.getRect(6).x + this.panel.getRect(6).width / 2, this.panelY + this.panel.getRect(6).y + this.panel.getRect(6).height / 2);
                    break;
                }
                case 3: {
                    this.cursor.draw(graphics, this.panelX + this.panel.getRect(2).x + this.panel.getRect(0).width / 2, this.panelY + this.panel.getRect(2).y + this.panel.getRect(0).height / 2);
                    this.previews[2].draw(graphics, this.panelX + this.panel.getRect(6).x + this.panel.getRect(6).width / 2, this.panelY + this.panel.getRect(6).y + this.panel.getRect(6).height / 2);
                    break;
                }
                case 4: {
                    this.cursor.draw(graphics, this.panelX + this.panel.getRect(3).x + this.panel.getRect(0).width / 2, this.panelY + this.panel.getRect(3).y + this.panel.getRect(0).height / 2);
                    this.previews[3].draw(graphics, this.panelX + this.panel.getRect(6).x + this.panel.getRect(6).width / 2, this.panelY + this.panel.getRect(6).y + this.panel.getRect(6).height / 2);
                    break;
                }
                case 5: {
                    this.cursor.draw(graphics, this.panelX + this.panel.getRect(4).x + this.panel.getRect(0).width / 2, this.panelY + this.panel.getRect(4).y + this.panel.getRect(0).height / 2);
                    break;
                }
                case 6: {
                    this.cursor.draw(graphics, this.panelX + this.panel.getRect(5).x + this.panel.getRect(0).width / 2, this.panelY + this.panel.getRect(5).y + this.panel.getRect(0).height / 2);
                    break;
                }
            }
            // Each unlocked slot gets its badge centred on its own panel rectangle, independently
            // of the selection.
            if (GameState.slot1Unlocked) {
                this.badges[0].draw(graphics, this.panelX + this.panel.getRect(0).x + this.panel.getRect(0).width / 2, this.panelY + this.panel.getRect(0).y + this.panel.getRect(0).height / 2);
            }
            if (GameState.slot2Unlocked) {
                this.badges[1].draw(graphics, this.panelX + this.panel.getRect(1).x + this.panel.getRect(1).width / 2, this.panelY + this.panel.getRect(1).y + this.panel.getRect(1).height / 2);
            }
            if (GameState.slot3Unlocked) {
                this.badges[2].draw(graphics, this.panelX + this.panel.getRect(2).x + this.panel.getRect(2).width / 2, this.panelY + this.panel.getRect(2).y + this.panel.getRect(2).height / 2);
            }
            if (GameState.slot4Unlocked) {
                this.badges[3].draw(graphics, this.panelX + this.panel.getRect(3).x + this.panel.getRect(3).width / 2, this.panelY + this.panel.getRect(3).y + this.panel.getRect(3).height / 2);
            }
            if (GameState.slot5Unlocked) {
                this.badges[4].draw(graphics, this.panelX + this.panel.getRect(4).x + this.panel.getRect(4).width / 2, this.panelY + this.panel.getRect(4).y + this.panel.getRect(4).height / 2);
            }
            if (GameState.slot6Unlocked) {
                this.badges[5].draw(graphics, this.panelX + this.panel.getRect(5).x + this.panel.getRect(5).width / 2, this.panelY + this.panel.getRect(5).y + this.panel.getRect(5).height / 2);
            }
            this.paintMessage(graphics);
        }
    }
    
    /**
     * Event 0 is a press and event 1 a release; event 3 records the raw key code in lastKey. A
     * press is handled only while no key is held. It maps the numeric key codes to keyState bits
     * and, when cheats are enabled, counts presses of key code 49 toward unlocking the selected
     * slot.
     */
    public final void onKey(final int keyCode, final int event) {
        if (event == 1) {
            this.keyHeld = false;
        }
        if (event == 0 && !this.keyHeld) {
            final int key = Platform.normalizeKey(keyCode);
            this.keyHeld = true;
            int bit = 0;
            // Key codes outside the five mapped ones leave bit at 0, so they add nothing to
            // keyState.
            switch (key) {
                case 52: {
                    bit = 1;
                    break;
                }
                case 50: {
                    bit = 4;
                    break;
                }
                case 54: {
                    bit = 2;
                    break;
                }
                case 56: {
                    bit = 8;
                    break;
                }
                case 53: {
                    bit = 16;
                    break;
                }
            }
            // repeated presses of key 1 on the same slot unlock it
            if (keyCode == 49 && GameState.cheatsEnabled && event == 0) {
                // selected runs from 1 to 6, so slot indexes tapCounts 0 to 5. With unlockTaps =
                // 3, three presses in a row on slot 2 unlock it, and a press on any other slot in
                // between restarts the count.
                final int slot = this.selected - 1;
                ++this.tapCounts[slot];
                for (int i = 0; i < 6; ++i) {
                    if (i != slot) {
                        this.tapCounts[i] = 0;
                    }
                }
                // Unlocking only sets the flag; a slot that is already unlocked is left as it is.
                if (this.tapCounts[slot] >= this.unlockTaps) {
                    switch (this.selected) {
                        case 1: {
                            if (!GameState.slot1Unlocked) {
                                GameState.slot1Unlocked = true;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (!GameState.slot2Unlocked) {
                                GameState.slot2Unlocked = true;
                                break;
                            }
                            break;
                        }
                        case 3: {
                            if (!GameState.slot3Unlocked) {
                                GameState.slot3Unlocked = true;
                                break;
                            }
                            break;
                        }
                        case 4: {
                            if (!GameState.slot4Unlocked) {
                                GameState.slot4Unlocked = true;
                                break;
                            }
                            break;
                        }
                        case 5: {
                            if (!GameState.slot5Unlocked) {
                                GameState.slot5Unlocked = true;
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if (!GameState.slot6Unlocked) {
                                GameState.slot6Unlocked = true;
                                break;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            if (event != 0 && event != 1) {
                this.keyState &= ~bit;
                return;
            }
            // The bit stays set until tick or onPointer clears keyState.
            this.keyState |= bit;
            return;
        }
        if (event == 3) {
            this.lastKey = keyCode;
        }
    }
    
    /**
     * On a press (event 0), every slot rectangle containing the point selects that slot and
     * restarts scrolling; with cheats enabled the tap also counts toward unlocking it. A release
     * (event 1) clears keyState.
     */
    public final void onPointer(final int x, final int y, final int event) {
        if (event == 0) {
            if (GameState.cheatsEnabled) {
                for (int i = 0; i < 6; ++i) {
                    final int rectX = this.slotRects[i][0];
                    final int rectY = this.slotRects[i][1];
                    final int rectWidth = this.slotRects[i][2];
                    final int rectHeight = this.slotRects[i][3];
                    // Bounds are inclusive on all four sides and offset by the panel origin,
                    // because slotRects hold panel-relative values.
                    if (y >= this.panelY + rectY && y <= this.panelY + rectY + rectHeight && x >= this.panelX + rectX && x <= this.panelX + rectX + rectWidth) {
                        this.selected = i + 1;
                        ++this.tapCounts[i];
                        for (int j = 0; j < 6; ++j) {
                            if (j != i) {
                                this.tapCounts[j] = 0;
                            }
                        }
                        if (this.tapCounts[i] >= this.unlockTaps) {
                            switch (this.selected) {
                                case 1: {
                                    if (!GameState.slot1Unlocked) {
                                        GameState.slot1Unlocked = true;
                                        break;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (!GameState.slot2Unlocked) {
                                        GameState.slot2Unlocked = true;
                                        break;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (!GameState.slot3Unlocked) {
                                        GameState.slot3Unlocked = true;
                                        break;
                                    }
                                    break;
                                }
                                case 4: {
                                    if (!GameState.slot4Unlocked) {
                                        GameState.slot4Unlocked = true;
                                        break;
                                    }
                                    break;
                                }
                                case 5: {
                                    if (!GameState.slot5Unlocked) {
                                        GameState.slot5Unlocked = true;
                                        break;
                                    }
                                    break;
                                }
                                case 6: {
                                    if (!GameState.slot6Unlocked) {
                                        GameState.slot6Unlocked = true;
                                        break;
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        // Restarting the scroll makes the new slot's description begin from the
                        // right edge.
                        this.scrollTime = 0;
                    }
                }
            }
            else {
                for (int k = 0; k < 6; ++k) {
                    final int rectX = this.slotRects[k][0];
                    final int rectY = this.slotRects[k][1];
                    final int rectWidth = this.slotRects[k][2];
                    final int rectHeight = this.slotRects[k][3];
                    if (y >= this.panelY + rectY && y <= this.panelY + rectY + rectHeight && x >= this.panelX + rectX && x <= this.panelX + rectX + rectWidth) {
                        this.selected = k + 1;
                        this.scrollTime = 0;
                    }
                }
            }
        }
        else if (event == 1) {
            // Drops any navigation bits left over, so a release never triggers a move in tick.
            this.keyState = 0;
        }
    }
    
    /**
     * Resets both input channels that tick reads, so each recorded input is acted on once.
     */
    private void clearInput() {
        this.lastKey = -1;
        this.keyState = 0;
    }
    
    /**
     * Only textFont is kept; it sets the font and line height used by every paint method.
     */
    public final void initialize(final BitmapFont headerFont, final BitmapFont labelFont, final BitmapFont textFont) {
        this.font = textFont;
        this.lineHeight = textFont.getHeight();
        // The state reset and bank load come before the Animation constructors below.
        Platform.resetState();
        Platform.loadBank(5, 0);
        this.panel = new Animation(196624);
        this.buttons[0] = new Animation(196705);
        this.buttons[1] = new Animation(196694);
        this.selected = 1;
        this.badges[0] = new Animation(196631);
        this.badges[1] = new Animation(196629);
        this.badges[2] = new Animation(196649);
        this.badges[3] = new Animation(196648);
        this.badges[4] = new Animation(196628);
        this.badges[5] = new Animation(196630);
        this.previews[0] = new Animation(196626);
        this.previews[1] = new Animation(196625);
        this.previews[2] = new Animation(196623);
        this.previews[3] = new Animation(196627);
        this.glowSprite = new Animation(196713);
        this.sparkSprite = new Animation(196714);
        this.cursor = new Animation(196710);
        this.promptSprite = new Animation(196632);
        // Centres the panel horizontally and puts it 20 pixels below vertical centre; e.g. on a
        // 240x320 screen with a 200x200 panel, panelX = 20 and panelY = 80.
        this.panelX = (this.screenWidth - this.panel.getWidth()) / 2;
        this.panelY = (this.screenHeight - this.panel.getHeight()) / 2 + 20;
        this.boxWidth = Platform.screenWidth() - GameState.frameSprite.frameWidth(0);
        this.boxHeight = Platform.screenHeight() / 3;
        // Subtraction binds tighter than the shift, so this is (screenWidth - boxWidth) / 2, which
        // centres the box.
        this.boxX = Platform.screenWidth() - this.boxWidth >> 1;
        this.boxY = Platform.screenHeight() - this.boxHeight >> 1;
        this.buttons[0] = new Animation(196705);
        this.buttons[1] = new Animation(196694);
        // The button sits at the bottom-left of the info box; the home fields keep that spot.
        this.buttonY = this.boxY + this.boxHeight - this.buttons[0].getHeight();
        this.buttonX = this.boxX;
        this.buttonHomeX = this.buttonX;
        this.buttonHomeY = this.buttonY;
        // The prompt is centred horizontally using the button's width and placed about mid-height
        // in the box, 5 pixels lower.
        this.promptX = (Platform.screenWidth() - this.buttons[0].getWidth()) / 2;
        this.promptY = this.boxY + (this.boxHeight - this.buttons[0].getHeight()) / 2 + 5;
        // Hit testing in onPointer uses these copies of panel rectangles 0 to 5.
        for (int i = 0; i < 6; ++i) {
            this.slotRects[i][0] = this.panel.getRect(i).x;
            this.slotRects[i][1] = this.panel.getRect(i).y;
            this.slotRects[i][2] = this.panel.getRect(i).width;
            this.slotRects[i][3] = this.panel.getRect(i).height;
        }
        // Info text is wrapped to the box width once here, and paintScreen reuses the result.
        this.infoLines = Menu.wrapText(Platform.getString(70), textFont, this.boxWidth);
        this.scrollTime = 0;
    }
}
