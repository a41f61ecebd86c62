/*
 * Drives a family of numbered screens for the host view: it restores saved progress and settings
 * when built, then each frame the caller runs updateScreen to advance the current screen and get a
 * navigation code back (-1 means stay), paintScreen or paintWithPanel to draw it, and
 * handleKeyEvent and handleMenuAction to feed it input. Many key branches only set pending flags,
 * drag modes or page targets that the next updateScreen acts on. Scrollable text pages share
 * static geometry, wrapped line arrays and arrow state: setupSubScreen fills them, the paint code
 * measures the text into scrollBottom, and advanceTransition scrolls. transitionProgress runs from
 * 0 to 600 to grow a framed box before content and soft keys appear. Progress lives in records
 * gamedata1 to gamedata4 and settings, whose byte layouts the writers and the constructor must
 * keep in step; the gamedata writes are skipped in main menu mode 4 or once cheatUnlocked is set.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Much of the state is static, so a second instance shares gameState, the fonts, the pending flags
 * and the scroll geometry with the first.
 */
public final class GameScreen
{
    // ---- Fields: View state and navigation ----
    private DCMonk host;
    /**
     * Created anew by each constructor call; screen 23 forwards frames, paints and keys to it, and
     * several menu actions call proceed, resume or restartLevel on it.
     */
    private static GameScene gameState;
    /**
     * Built lazily by enterScreen(34) or initScreen(0) and re-initialised with bodyFont on each of
     * those calls; updateScreen maps its update results 1 and 2 to codes 28 and 29.
     */
    public static MenuScreen helpScreen;
    /**
     * Created on the first entry to screen 35 and kept afterwards.
     */
    private static Overlay overlay;
    /**
     * storyBackPending, helpBackPending, welcomeOkPending and introOkPending are set by
     * handleKeyEvent once screens 38, 39, 40 and 41 have fully opened, and updateScreen clears
     * each one as it acts on it, so the key press becomes a navigation code on the following
     * frame.
     */
    private static boolean storyBackPending;
    private static boolean helpBackPending;
    private static boolean welcomeOkPending;
    private static boolean introOkPending;
    /**
     * topBar is made by initScreen(3, 0) and played on screens 15, 32 and 33; footerBar and
     * sideBar are made by initScreen(0) and drawn on screen 16. releaseScreen(0) releases and
     * nulls all three, and those screens rely on them being non-null.
     */
    private Animator topBar;
    private Animator footerBar;
    private Animator sideBar;
    /**
     * Set by fire on screens 15 and 16 to end them early; screens 15, 32 and 33 clear it when they
     * return -2.
     */
    private boolean backPressed;
    /**
     * The dialog passed to the latest enterScreen; the language, toggle and selection actions read
     * selectedIndex and toggleStates from it.
     */
    private Dialog activePanel;
    /**
     * Set as the last step of enterScreen; the paint code uses it to tell screens 38 to 41 apart,
     * and drawCreditsPanel uses it to decide whether to draw the logo.
     */
    public static int currentScreen;
    /**
     * Set by markScreenChanged and consumed by the next updateScreen that gets past skipNextFrame.
     */
    private boolean transitionPending;
    /**
     * Set when screen 23 is re-entered while the scene is busy and not in scene mode 3; cleared
     * when it is re-entered idle.
     */
    public static boolean showMenuHint;
    /**
     * Resource id of the music last started, or -1; setScreenSound restarts playback only when the
     * wanted id differs, so resetting this to -1 forces a restart.
     */
    private static int currentTrack = -1;
    /**
     * True after the promo pages closed because a link was opened; while it is set, setScreenSound
     * leaves the music alone for screen 19 and for entries whose action was 19.
     */
    private static boolean linkOpened;
    /**
     * Persisted in the settings record; it picks which of main-menu options 1 and 7
     * isOptionAvailable shows.
     */
    private boolean promoVisited;
    /**
     * The action passed to the latest enterScreen, set just before setScreenSound runs.
     */
    private static int previousScreen;
    /**
     * Index into Screen.getLanguages(), or -1 while no language is known; written as the first
     * byte of the settings record.
     */
    private int languageIndex;
    /**
     * Compared with the last six key chars typed on screen 0, oldest first.
     */
    private static final int[] cheatSequence = { 55, 51, 50, 55, 51, 56 };
    public static boolean cheatUnlocked;
    /**
     * Ring buffer of the last cheatSequence.length key chars; keyHistoryIndex counts presses and
     * selects the slot modulo that length.
     */
    private int[] keyHistory;
    private int keyHistoryIndex;
    /**
     * popupPanel is drawn over panel 0 until popupTimer, counted down by updateScreen in frame
     * time, runs out and the panel is disposed.
     */
    private Dialog popupPanel;
    private int popupTimer;
    /**
     * True when property 5, the text the promo links are parsed from, is present.
     */
    private boolean hasPromoLinks;
    /**
     * Starts true when the main menu is in mode 4 and is updated from the result of
     * mainMenu.update; setupSubScreen uses it to pick the story text.
     */
    private boolean isSpecialDevice;
    private SmallFont mainMenu;
    /**
     * False on screens 0, 2, 7 and 33 and true on screen 23; while it is false, updateScreen
     * requests a repaint every frame.
     */
    private boolean inFocus;
    /**
     * Main menu flag 2, read once; reported by queryFeature(45), and it makes initScreen(3, 0)
     * activate the main menu.
     */
    private boolean hasVibration;
    /**
     * Set by requestReturn; the next updateScreen still performs pending saves, then returns 0
     * without updating the screen.
     */
    private boolean skipNextFrame;
    // ---- Fields: Layout and drawing ----
    private static BitmapFont smallFont;
    /**
     * Loaded by initScreen(0, 0) from image and font data, falling back to defaultFont when that
     * throws IOException; used for the animated item of panel 0.
     */
    private BitmapFont largeFont;
    private BitmapFont defaultFont;
    public static BitmapFont bodyFont;
    /**
     * Marks largeFont as loaded; it also makes mapKeyToCommand(0) return 0 instead of 1, and
     * releaseScreen(0) clears it so the next initScreen(0, 0) loads again.
     */
    private boolean fontLoaded;
    /**
     * Menu item remembered by action 32 and restored once, then reset to -1, when screen 0 or 33
     * is entered.
     */
    private int savedSelection;
    /**
     * The frame time from the latest updateScreen; drawTransition and the pause overlay animation
     * advance by it during painting.
     */
    private static int elapsedTime;
    /**
     * Request to write gamedata3 on the next updateScreen; the request is cleared even when the
     * write is skipped.
     */
    public static boolean saveNeeded;
    public static int lastAction;
    /**
     * paintWithPanel unlocks all modes once this is zero or below and cheatUnlocked is still
     * false.
     */
    private int startDelay;
    /**
     * -1 for no scrolling, 0 to move the text toward its start (scrollY grows), 1 to move it
     * toward its end; set by key chars 50 and 56, cleared on key release and by enterScreen.
     */
    private int dragMode;
    /**
     * Reset to -1 by updateScreen on every screen other than 0.
     */
    private static int pendingKeyCode = -1;
    /**
     * 0 to 3, set by menu actions 2 to 5; it selects the tip list on screen 23 and which
     * availability flag queryFeature(56) reports.
     */
    public static int menuChoice = 0;
    /**
     * Best results per mode, stored as ints in gamedata1; resetProgress zeroes them.
     */
    public static int mode2Best;
    public static int mode3Best;
    public static int mode0Best;
    public static int mode1Best;
    /**
     * Earned flags stored in gamedata1 in the order saveProgress writes them.
     */
    public static boolean lockEarned;
    public static boolean batteryEarned;
    public static boolean medalEarned;
    public static boolean trophyEarned;
    public static boolean gearEarned;
    public static boolean starEarned;
    /**
     * Mode unlock flags persisted in gamedata4 by saveModeFlags; queryFeature(56), addOption and
     * handleMenuAction each map them to menu choices or items.
     */
    public static boolean modeOneAvailable;
    public static boolean modeTwoAvailable;
    public static boolean modeThreeAvailable;
    /**
     * Whether each mode has been played; stored at the end of gamedata1.
     */
    public static boolean mode0Played;
    public static boolean mode1Played;
    public static boolean mode2Played;
    public static boolean mode3Played;
    /**
     * startTipShown is stored in gamedata2 and scrollTipShown in gamedata3.
     */
    public static boolean startTipShown;
    public static boolean scrollTipShown;
    /**
     * Set false by menu action 12 and true by action 18.
     */
    public static boolean unlockedG;
    /**
     * Which text setupSubScreen lays out: -1 the story page, 1 to 3 the pages chosen by actions 24
     * to 26, 4 the welcome page and 5 the mode intro page.
     */
    private int subScreen;
    /**
     * lockedMessage is the formatted lock notice for the chosen mode and lockedLines that notice
     * wrapped to the screen width less 40; paintScreen draws them on screens 32, 33 and 12.
     */
    private static String lockedMessage;
    public static String[] lockedLines;
    /**
     * Guards the one-time creation of sideBar and footerBar in initScreen(0).
     */
    private boolean fontsReady;
    /**
     * Request for saveModeFlags on the next updateScreen.
     */
    public static boolean modeSaveNeeded;
    /**
     * Set to skip the start dialog once on the next restartLevel; nothing sets it yet.
     */
    public static boolean resetPending;
    /**
     * Text ids cycled on screen 23 per menuChoice: the first ten ids are shared by all four lists,
     * and the rest belong to the one mode.
     */
    private int[] mode0Tips;
    private int[] mode1Tips;
    private int[] mode3Tips;
    private int[] mode2Tips;
    /**
     * Tip text last picked through tipIndex; drawLoadingBar resets tipIndex to 0.
     */
    private String tipText;
    private int tipIndex;
    /**
     * Counts 0 to 4 across drawLoadingBar calls and gives the number of dots appended to the
     * loading text.
     */
    private int animFrame;
    /**
     * Text drawn by drawLoadingText, and the y at which drawLoadingBar last drew its label.
     */
    public static String loadingText;
    public static int loadingTextY;
    /**
     * Frame time not yet turned into whole pixels of scrolling; cleared on key release.
     */
    private int scrollRemainder;
    /**
     * Texts that setupSubScreen fetches for the current page; paintScreen draws titleText,
     * subtitleText, hintText, detailText and footerText as headings.
     */
    private String titleText;
    private String subtitleText;
    private String hintText;
    private String detailText;
    private String footerText;
    private String bodyText;
    private String descText;
    private String infoText;
    private String extraText;
    private String noteText;
    /**
     * Scroll arrow animators, recreated by each setupSubScreen.
     */
    private static Animator upArrow;
    private static Animator downArrow;
    /**
     * Time accumulated since the last scroll step in advanceTransition; a step runs once it
     * exceeds 20.
     */
    private int scrollTick;
    /**
     * Wrapped line arrays from setupSubScreen: topLines for the story page, menuLines for the main
     * body of pages 1 to 5, and the rest for the extra sections of pages 1 and 2.
     */
    private static String[] topLines;
    private static String[] menuLines;
    private static String[] subLines;
    private static String[] extraLines;
    private static String[] noteLines;
    private static String[] closingLines;
    /**
     * Geometry of the framed text box and of the clip window the text scrolls in, computed by
     * setupSubScreen from the screen size.
     */
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int clipY;
    private static int clipW;
    private static int clipH;
    /**
     * y of the first text line; it starts at clipY plus one body-font height, which is also the
     * upper limit advanceTransition allows.
     */
    private static int scrollY;
    /**
     * Arrow visibility and top-left positions; each arrow is drawn centred on its position plus
     * half its size.
     */
    private static boolean upArrowVisible;
    private static boolean downArrowVisible;
    private static int upArrowY;
    private static int downArrowY;
    private static int upArrowX;
    private static int downArrowX;
    /**
     * The y just below the last line drawn by the previous paint; advanceTransition compares it
     * with the clip bottom to stop scrolling.
     */
    private static int scrollBottom;
    /**
     * 0 to 600 while a box opens; 600 means fully open and is the value the key and paint code
     * wait for.
     */
    public static int transitionProgress;
    /**
     * Whether the welcome has been shown; stored in gamedata2 and consumed by queryFeature(62).
     */
    private static boolean welcomeShown;
    /**
     * pauseOverlay and logoImage are recreated by each initScreen(0); logoX and logoY place them
     * for pages 4 and 5 and are set by setupSubScreen.
     */
    private static Animator pauseOverlay;
    public static Animator logoImage;
    private static int logoX;
    private static int logoY;

    // ---- Methods: Scene wiring and setup ----

    public GameScreen(final DCMonk view, final BitmapFont smallFont, final BitmapFont bodyFont, final BitmapFont defaultFont) {
        this.isSpecialDevice = false;
        this.languageIndex = -1;
        this.savedSelection = -1;
        this.startDelay = 5;
        this.dragMode = -1;
        this.subScreen = -1;
        this.mode0Tips = new int[] { 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 126, 127, 128, 129 };
        this.mode1Tips = new int[] { 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 130, 131, 132, 133 };
        this.mode3Tips = new int[] { 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 122, 123 };
        this.mode2Tips = new int[] { 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 124, 125 };
        this.tipIndex = 0;
        this.host = view;
        GameScreen.gameState = new GameScene(smallFont, bodyFont, defaultFont);
        this.defaultFont = defaultFont;
        GameScreen.smallFont = smallFont;
        GameScreen.bodyFont = bodyFont;
        // Promo options depend only on property 5 being present, whatever its content.
        this.hasPromoLinks = (Screen.getProperty(5) != null);
        this.mainMenu = Screen.getMainMenu();
        this.isSpecialDevice = (this.mainMenu.getMode() == 4);
        this.hasVibration = this.mainMenu.checkFlag(2);
        try {
            new BitmapFont(null, null, Font.getFont(32, 0, 8), 0, -1);
        }
        catch (IOException e) {}
        DataBuffer record;
        // The reads must follow saveProgress's write order: a leading byte that is skipped, four
        // ints, then six earned flags with starEarned before gearEarned.
        if ((record = Screen.loadRecord("gamedata1")) != null) {
            try {
                if (false) {
                    throw new EOFException();
                }
                record.readUnsignedByte();
                GameScreen.mode2Best = record.readInt();
                GameScreen.mode3Best = record.readInt();
                GameScreen.mode0Best = record.readInt();
                GameScreen.mode1Best = record.readInt();
                GameScreen.lockEarned = record.readBoolean();
                GameScreen.batteryEarned = record.readBoolean();
                GameScreen.medalEarned = record.readBoolean();
                GameScreen.trophyEarned = record.readBoolean();
                GameScreen.starEarned = record.readBoolean();
                GameScreen.gearEarned = record.readBoolean();
                // The three mode flags saveProgress writes here are skipped: gamedata4 holds them.
                record.readBoolean();
                record.readBoolean();
                record.readBoolean();
                GameScreen.mode0Played = record.readBoolean();
                GameScreen.mode1Played = record.readBoolean();
                GameScreen.mode2Played = record.readBoolean();
                GameScreen.mode3Played = record.readBoolean();
            }
            catch (EOFException e) {
                // A truncated gamedata1 wipes gamedata1 to gamedata3 and zeroes all progress, and
                // saveModeFlags rewrites gamedata4 with the modes locked, subject to its own
                // mode-4 and cheatUnlocked checks.
                resetProgress();
            }
        }
        DataBuffer record2;
        if ((record2 = Screen.loadRecord("gamedata2")) != null) {
            try {
                if (false) {
                    throw new EOFException();
                }
                // This layout is written by updateScreen when screen 41 is confirmed: a leading
                // byte, then startTipShown and welcomeShown.
                record2.readUnsignedByte();
                GameScreen.startTipShown = record2.readBoolean();
                GameScreen.welcomeShown = record2.readBoolean();
            }
            catch (EOFException e) {
                // A gamedata2 record that ends before both flags are read resets all progress as
                // well, not only this record.
                resetProgress();
            }
        }
        DataBuffer record3;
        if ((record3 = Screen.loadRecord("gamedata3")) != null) {
            try {
                if (false) {
                    throw new EOFException();
                }
                record3.readUnsignedByte();
                GameScreen.scrollTipShown = record3.readBoolean();
            }
            catch (EOFException e) {
                resetProgress();
            }
        }
        DataBuffer record4;
        if ((record4 = Screen.loadRecord("gamedata4")) != null) {
            try {
                if (false) {
                    throw new EOFException();
                }
                // Layout matches saveModeFlags: a leading byte, then modeOneAvailable,
                // modeTwoAvailable and modeThreeAvailable.
                record4.readUnsignedByte();
                GameScreen.modeOneAvailable = record4.readBoolean();
                GameScreen.modeTwoAvailable = record4.readBoolean();
                GameScreen.modeThreeAvailable = record4.readBoolean();
            }
            catch (EOFException e) {
                resetProgress();
            }
        }
        // Forces the first setScreenSound call to start the music.
        GameScreen.currentTrack = -1;
        // Property 7 picks the current language, and a single language is chosen automatically.
        // Otherwise languageIndex stays -1 until a stored setting sets it, and queryFeature(44)
        // reports that a choice is needed.
        if (Screen.getProperty(7) != null) {
            this.languageIndex = Screen.getLanguageIndex();
        }
        else if (Screen.getLanguages().length == 1) {
            this.languageIndex = 0;
        }
        DataBuffer record5;
        if ((record5 = Screen.loadRecord("settings")) != null) {
            try {
                if (false) {
                    throw new EOFException();
                }
                this.languageIndex = record5.readUnsignedByte();
                // Example: with three languages, a stored index of 7 fails the range check and
                // becomes 0, which restart then applies.
                if (this.languageIndex < 0 || this.languageIndex >= Screen.getLanguages().length) {
                    this.languageIndex = 0;
                }
                // The language is applied before the promo flag is read. If the record ends right
                // after the index, the language is kept and promoVisited stays false.
                this.host.restart(this.languageIndex);
                this.promoVisited = record5.readBoolean();
                return;
            }
            catch (EOFException e) {
                return;
            }
        }
    }

    /**
     * Both callers set cheatUnlocked first, and saveModeFlags returns early while it is set, so
     * these unlocks stay in memory and do not reach gamedata4.
     */
    private static void unlockAllModes() {
        GameScreen.modeOneAvailable = true;
        GameScreen.modeThreeAvailable = true;
        GameScreen.modeTwoAvailable = true;
    }

    /**
     * Builds a one-item popup three quarters of the screen width wide and three quarters of the
     * height less the soft keys tall, centred on the full screen. Example: on 240 × 320 with
     * 20-pixel soft keys it is 180 × 220 at (30, 50). popupTimer is set to 2000 so updateScreen
     * disposes it after that much frame time.
     */
    private void buildCheatPopup() {
        final int width = Screen.getScreenWidth() - (Screen.getScreenWidth() >> 2);
        final int height = Screen.getScreenHeight() - (Screen.getScreenHeight() >> 2) - Screen.getSoftKeyHeight();
        // Shift binds looser than minus, so this is (screen width - width) / 2.
        final int left = Screen.getScreenWidth() - width >> 1;
        final int top = Screen.getScreenHeight() - height >> 1;
        this.popupTimer = 2000;
        (this.popupPanel = new Dialog()).init(1, 1, 3);
        this.popupPanel.setItem(0, 1, Screen.getText(22), (Image[])null, -1);
        this.popupPanel.values[0] = 1;
        this.popupPanel.setMode(4);
        this.popupPanel.setBounds(left, top, width, height);
    }

    /**
     * Makes the next updateScreen run its re-entry step once, and forgets the current track so any
     * later setScreenSound restarts the music even when the id is unchanged.
     */
    public final void markScreenChanged() {
        this.transitionPending = true;
        GameScreen.currentTrack = -1;
    }

    // ---- Methods: Update logic ----

    public final int updateScreen(final int screen, final int t) {
        GameScreen.elapsedTime = t;
        if (GameScreen.saveNeeded) {
            GameScreen.saveNeeded = false;
            // The gamedata3 layout is a zero byte then scrollTipShown, the order the constructor
            // reads.
            if (Screen.getMainMenu().getMode() != 4 && !GameScreen.cheatUnlocked) {
                final DataBuffer create;
                (create = DataBuffer.create()).writeByte(0);
                create.writeBoolean(GameScreen.scrollTipShown);
                Screen.saveRecord("gamedata3", create, 0);
            }
        }
        if (GameScreen.modeSaveNeeded) {
            GameScreen.modeSaveNeeded = false;
            saveModeFlags();
        }
        if (!this.inFocus) {
            BaseCanvas.needsRepaint = true;
        }
        // Returned after the saves above, so a skipped frame still stores pending data; the
        // re-entry step and screen logic wait for the next call.
        if (this.skipNextFrame) {
            this.skipNextFrame = false;
            return 0;
        }
        if (this.transitionPending) {
            this.transitionPending = false;
            // On re-entering the game screen during play with no panel up, result 6 is returned
            // without an update.
            if (screen == 23) {
                if (GameScreen.gameState.isIdle()) {
                    GameScreen.showMenuHint = false;
                    return 6;
                }
                // Otherwise play resumes mid-game and the hint shows, except in scene mode 3.
                if (GameScreen.gameState.sceneMode != 3) {
                    GameScreen.showMenuHint = true;
                }
            }
            else {
                // Screens other than 23 pick their music again on re-entry.
                setScreenSound(screen);
            }
        }
        if (screen != 0) {
            GameScreen.pendingKeyCode = -1;
        }
        switch (screen) {
            default: {
                break;
            }
            case 0: {
                if (GameScreen.pendingKeyCode != -1) {}
                break;
            }
            case 15:
            case 32:
            case 33: {
                // Runs topBar until it finishes or fire is pressed, then returns -2 with
                // backPressed cleared; topBar must have been created by initScreen(3, 0).
                if (!this.backPressed && !this.topBar.isFinished()) {
                    this.topBar.advance(t);
                    break;
                }
                this.backPressed = false;
                return -2;
            }
            case 16: {
                // Ends with -2 as soon as fire was pressed or sideBar has finished.
                if (this.backPressed) {
                    return -2;
                }
                if (this.sideBar.isFinished()) {
                    return -2;
                }
                this.sideBar.advance(t);
                break;
            }
            case 17:
            case 18:
            case 19:
            case 24:
            case 27: {
                // Promo link pages: 1 = link opened, 2 = pages closed
                BaseCanvas.needsRepaint = true;
                // n3 is this frame's close result: 0 keeps the pages open, 1 means a link was
                // opened and 2 means the pages were closed otherwise.
                int n3 = 0;
                PromoScreen.timer += t;
                int n4;
                // An empty link list closes at once with result 2, which happens when property 5
                // is an empty string.
                if (PromoScreen.links.length == 0) {
                    n4 = 2;
                }
                else {
                    Dialog page = null;
                    // targetPage picks the wanted page: an index into pages, -1 for the failure
                    // page or -2 for the no-link page.
                    if (PromoScreen.targetPage >= 0) {
                        page = PromoScreen.pages[PromoScreen.targetPage];
                    }
                    else if (PromoScreen.targetPage == -1) {
                        page = PromoScreen.failPage;
                    }
                    else if (PromoScreen.targetPage == -2) {
                        page = PromoScreen.noLinkPage;
                    }
                    // A page is updated only from the frame after it was opened; a non-null result
                    // means the user finished with it.
                    if (PromoScreen.currentPage != null && PromoScreen.currentPage == page) {
                        final int[] result;
                        if ((result = PromoScreen.currentPage.update(t)) != null) {
                            // currentIndex below zero means a notice page: from the no-link page
                            // (-2) the user goes back to the page that had no link, and from the
                            // failure page (-1) the pages close.
                            if (PromoScreen.currentIndex < 0) {
                                if (PromoScreen.currentIndex == -2) {
                                    PromoScreen.targetPage = PromoScreen.returnPage;
                                }
                                else {
                                    n3 = 2;
                                }
                            }
                            else if (result[1] == PromoScreen.selectAction) {
                                if ((PromoScreen.currentLink = PromoScreen.links[PromoScreen.currentIndex]).equals("nolink")) {
                                    PromoScreen.returnPage = PromoScreen.currentIndex;
                                    PromoScreen.targetPage = -2;
                                }
                                else if (BaseCanvas.openUrl(PromoScreen.currentLink)) {
                                    n3 = 1;
                                }
                                else {
                                    PromoScreen.targetPage = -1;
                                }
                            }
                            else {
                                n3 = 2;
                            }
                        }
                    }
                    else {
                        // A changed target is opened here and becomes currentPage, so its updates
                        // start on the next frame. Example: key char 54 on page 0 sets targetPage
                        // to 1, and page 1 opens on the following updateScreen.
                        PromoScreen.currentIndex = PromoScreen.targetPage;
                        PromoScreen.currentPage = page;
                        page.open();
                    }
                    // Closing resets both indices to 0 and drops the page objects and arrows, so
                    // the next visit relies on handleSubMenu calling PromoScreen.setup again.
                    if (n3 != 0) {
                        PromoScreen.currentIndex = 0;
                        PromoScreen.targetPage = 0;
                        Screen.clearSoftKeys();
                        PromoScreen.currentPage = null;
                        PromoScreen.pages = null;
                        PromoScreen.failPage = null;
                        PromoScreen.noLinkPage = null;
                        PromoScreen.leftArrow = null;
                        PromoScreen.rightArrow = null;
                    }
                    n4 = n3;
                }
                if (n4 != 0) {
                    // After a link was opened, linkOpened keeps setScreenSound from changing
                    // the music while going through screen 19.
                    GameScreen.linkOpened = (n4 == 1);
                    return -3;
                }
                break;
            }
            case 20:
            case 21:
            case 22:
            case 25:
            case 26: {
                int d;
                // mainMenu.update returns 0 while its dialog is still running; the non-zero result
                // also records whether the menu ended in mode 4. Screen 22 ends with -3, the
                // others with -2.
                if ((d = this.mainMenu.update(t)) != 0) {
                    this.isSpecialDevice = (d == 4);
                    if (screen == 22) {
                        return -3;
                    }
                    return -2;
                }
                break;
            }
            case 23: {
                final int sceneResult = GameScreen.gameState.updateFrame(t);
                // While the scene is paused, the shared scroll logic runs for the pause text.
                if (GameScene.pauseActive) {
                    this.advanceTransition(t);
                }
                // Scene result 4 saves progress and keeps playing; result 1 saves and leaves with
                // 6. Results 8, 5, 6, 3 and 2 map to 11, 9, 10, 8 and -2 without saving.
                if (sceneResult == 4) {
                    saveProgress();
                }
                if (sceneResult == 8) {
                    return 11;
                }
                if (sceneResult == 5) {
                    return 9;
                }
                if (sceneResult == 6) {
                    return 10;
                }
                if (sceneResult == 1) {
                    saveProgress();
                    return 6;
                }
                if (sceneResult == 3) {
                    return 8;
                }
                if (sceneResult == 2) {
                    return -2;
                }
                break;
            }
            case 34: {
                final int update;
                if ((update = GameScreen.helpScreen.update(t)) == 1) {
                    return 28;
                }
                if (update == 2) {
                    return 29;
                }
                break;
            }
            case 38: {
                // Opens the box and scrolls; once open, the soft keys are reset to key 5 every
                // frame, and a pending back press returns 52 with the story page selected.
                this.advanceTransition(t);
                if (GameScreen.transitionProgress == 600) {
                    Screen.clearSoftKeys();
                    Screen.setSoftKey(5, 0);
                    if (GameScreen.storyBackPending) {
                        GameScreen.storyBackPending = false;
                        this.subScreen = -1;
                        return 52;
                    }
                }
                break;
            }
            case 39: {
                // Same as screen 38, but a pending back press returns 27.
                this.advanceTransition(t);
                if (GameScreen.transitionProgress == 600) {
                    Screen.clearSoftKeys();
                    Screen.setSoftKey(5, 0);
                    if (GameScreen.helpBackPending) {
                        GameScreen.helpBackPending = false;
                        this.subScreen = -1;
                        return 27;
                    }
                }
                break;
            }
            case 40: {
                // Soft key 1 is set every frame from the start, unlike 38 and 39, though
                // handleKeyEvent still waits for 600 before accepting keys. A confirmed welcome
                // switches to the mode intro page, which restarts the opening at 0, and returns
                // 50.
                this.advanceTransition(t);
                Screen.clearSoftKeys();
                Screen.setSoftKey(1, 0);
                if (GameScreen.welcomeOkPending) {
                    this.subScreen = 5;
                    this.setupSubScreen();
                    GameScreen.welcomeOkPending = false;
                    return 50;
                }
                break;
            }
            case 41: {
                this.advanceTransition(t);
                Screen.clearSoftKeys();
                Screen.setSoftKey(1, 0);
                if (GameScreen.introOkPending) {
                    GameScreen.introOkPending = false;
                    // Stores the welcome flag when the mode intro is confirmed, with the same
                    // mode-4 and key-sequence exceptions as the other saves.
                    if (Screen.getMainMenu().getMode() != 4 && !GameScreen.cheatUnlocked) {
                        final DataBuffer create2;
                        (create2 = DataBuffer.create()).writeByte(0);
                        create2.writeBoolean(GameScreen.startTipShown);
                        create2.writeBoolean(GameScreen.welcomeShown);
                        Screen.saveRecord("gamedata2", create2, 0);
                    }
                    return 51;
                }
                break;
            }
            case 42: {
                // Screen 42 passes straight through with 49 on its first update.
                return 49;
            }
        }
        // The popup countdown runs only on frames that reach this point; screens that return
        // earlier skip it. Example: 2000 units at t = 50 last 40 such frames.
        if (this.popupTimer > 0) {
            this.popupTimer -= t;
            if (this.popupTimer <= 0) {
                if (this.popupPanel != null) {
                    this.popupPanel.dispose();
                    this.popupPanel = null;
                }
            }
        }
        return -1;
    }

    // ---- Methods: Rendering ----

    public final void paintScreen(final int mode, final Graphics graphics) {
        // The shared BufferedGraphics is attached to this frame's graphics first, since several
        // branches fill the background through it.
        final BufferedGraphics buffer = Screen.getBufferedGraphics();
        buffer.attach(graphics);
        switch (mode) {
            case 11: {
                return;
            }
            case 12: {
                // The locked message, as wrapped into lockedLines to the screen width less 40.
                final int lineHeight = GameScreen.bodyFont.getHeight();
                for (int i = 0; i < GameScreen.lockedLines.length; ++i) {
                    // Lines are centred on the middle of the screen with a y offset of (2i - n +
                    // 1) × lineHeight / 2. Example: three lines of height 10 sit at -10, 0 and
                    // +10. lockedLines must already have been built by handleMenuAction.
                    GameScreen.bodyFont.drawString(graphics, GameScreen.lockedLines[i], Screen.getScreenWidth() >> 1, (Screen.getScreenHeight() >> 1) + (i * 2 - GameScreen.lockedLines.length + 1) * lineHeight / 2, 1);
                }
                return;
            }
            case 32:
            case 33: {
                // Single-line form of the same notice, centred; lockedMessage is set together with
                // lockedLines.
                GameScreen.bodyFont.drawString(graphics, GameScreen.lockedMessage, Screen.getScreenWidth() >> 1, Screen.getScreenHeight() >> 1, 1);
                return;
            }
            case 15: {
                // Fills with colour 16777215 and draws topBar centred.
                buffer.setColor(16777215);
                buffer.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
                this.topBar.drawFrame(Screen.getScreenWidth() >> 1, Screen.getScreenHeight() >> 1);
                return;
            }
            case 16: {
                buffer.setColor(0);
                buffer.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
                // sideBar sits centred on the bottom edge and footerBar centred two pixels below
                // the top.
                this.sideBar.drawFrame((Screen.getScreenWidth() - this.sideBar.getWidth()) / 2, Screen.getScreenHeight() - this.sideBar.getHeight());
                this.footerBar.drawFrame((Screen.getScreenWidth() - this.footerBar.getWidth()) / 2, 2);
                return;
            }
            case 17:
            case 18:
            case 19:
            case 24:
            case 27: {
                this.drawTransition(graphics, mode);
                // A notice page replaces the normal page, and no arrows are drawn over it.
                if (PromoScreen.currentIndex < 0) {
                    if (PromoScreen.currentIndex == -1) {
                        PromoScreen.failPage.paint(graphics, 0, 0);
                    }
                    if (PromoScreen.currentIndex == -2) {
                        PromoScreen.noLinkPage.paint(graphics, 0, 0);
                    }
                    return;
                }
                if (PromoScreen.currentPage != null) {
                    int n = 0;
                    // With several pages the page shifts right by the arrow width plus 5 to leave
                    // room for the left arrow.
                    if (PromoScreen.pageCount > 1) {
                        n = PromoScreen.rightArrow.getWidth() + 5;
                    }
                    PromoScreen.currentPage.paint(graphics, n, 0);
                    if (PromoScreen.currentIndex > -1 && PromoScreen.pageCount > 1) {
                        // Page arrows bob back and forth over time
                        final int n2;
                        // The offset is timer / 120 modulo 5, so it steps through 0 to 4 every 120
                        // time units: the left arrow moves from x 5 to 1 and the right from width
                        // - 5 to width - 1. Anchors 6 and 10 are Graphics LEFT|VCENTER and
                        // RIGHT|VCENTER.
                        graphics.drawImage(PromoScreen.leftArrow, 5 - (n2 = PromoScreen.timer / 120 % 5), Screen.getScreenHeight() / 2, 6);
                        graphics.drawImage(PromoScreen.rightArrow, Screen.getScreenWidth() - 5 + n2, Screen.getScreenHeight() / 2, 10);
                    }
                }
                return;
            }
            case 20:
            case 21:
            case 22:
            case 25:
            case 26: {
                this.drawTransition(graphics, mode);
                final SmallFont mainMenu;
                // The menu dialog is painted only while the main menu is active.
                if ((mainMenu = this.mainMenu).active && mainMenu.dialog != null) {
                    mainMenu.dialog.paint(graphics, 0, 0);
                }
                return;
            }
            case 23: {
                GameScreen.gameState.paint(graphics);
                return;
            }
            case 28:
            case 29:
            case 30:
            case 31: {
                // Screens 28 to 31 show only a fill in colour 0.
                buffer.setColor(0);
                buffer.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
                break;
            }
            case 34: {
                GameScreen.helpScreen.paint(graphics);
                return;
            }
            case 35: {
                return;
            }
            case 36:
            case 37: {
                return;
            }
            case 38:
            case 39:
            case 40:
            case 41: {
                final Graphics g = graphics;
                // These pages repaint every frame because the box animates and the text can
                // scroll.
                BaseCanvas.needsRepaint = true;
                g.setColor(0);
                g.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
                // The box grows with transitionProgress: at 300 of 600 a 240 × 200 box is drawn
                // 120 × 100, centred.
                final int width = GameScreen.boxW * GameScreen.transitionProgress / 600;
                final int height = GameScreen.boxH * GameScreen.transitionProgress / 600;
                final int left = Screen.getScreenWidth() - width >> 1;
                final int top = Screen.getScreenHeight() - height >> 1;
                // Pages other than 4 and 5 draw four nested rectangles in palette colours 0 to 3,
                // each inset one more pixel; pages 4 and 5 draw the full box at boxY at once.
                if (this.subScreen != 4 && this.subScreen != 5) {
                    g.setColor(Palette.colors[0]);
                    g.drawRect(left, top, width, height);
                    g.setColor(Palette.colors[1]);
                    g.fillRect(left + 1, top + 1, width - 2, height - 2);
                    g.setColor(Palette.colors[2]);
                    g.drawRect(left + 2, top + 2, width - 4, height - 4);
                    g.setColor(Palette.colors[3]);
                    g.fillRect(left + 3, top + 3, width - 6, height - 6);
                }
                else {
                    final int y = GameScreen.boxY;
                    g.setColor(Palette.colors[0]);
                    g.drawRect(0, y, GameScreen.boxW, GameScreen.boxH);
                    g.setColor(Palette.colors[1]);
                    g.fillRect(1, y + 1, GameScreen.boxW - 2, GameScreen.boxH - 2);
                    g.setColor(Palette.colors[2]);
                    g.drawRect(2, y + 2, GameScreen.boxW - 4, GameScreen.boxH - 4);
                    g.setColor(Palette.colors[3]);
                    g.fillRect(3, y + 3, GameScreen.boxW - 6, GameScreen.boxH - 6);
                }
                if (this.subScreen == 4 || this.subScreen == 5) {
                    // Screen 40 on page 4 or 5 covers the whole screen with colour 1770240,
                    // redraws the box, then the logo and the pause overlay, whose animation
                    // advances here by elapsedTime. pauseOverlay is placed from logoImage, so both
                    // must exist; initScreen(0) creates them together.
                    if (GameScreen.currentScreen == 40) {
                        g.setColor(1770240);
                        g.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
                        drawSelectionBox(g);
                        if (GameScreen.logoImage != null) {
                            GameScreen.logoImage.paint(g, GameScreen.logoX + GameScreen.logoImage.getWidth() / 2, GameScreen.logoY + GameScreen.logoImage.getWidth() / 2);
                        }
                        if (GameScreen.pauseOverlay != null) {
                            GameScreen.pauseOverlay.advance(GameScreen.elapsedTime);
                            GameScreen.pauseOverlay.paint(g, GameScreen.logoX + GameScreen.logoImage.getWidth() / 2, GameScreen.logoY + GameScreen.logoImage.getWidth() / 2);
                        }
                        BaseCanvas.needsRepaint = true;
                        final int fontHeight = GameScreen.bodyFont.getHeight();
                        // First line y = scrollY - 2 × font height + 12 + small font height - 2;
                        // example: scrollY 100, font height 12 and small font height 14 give 100.
                        // Lines then step by font height - 2 inside the clip window.
                        int n11 = GameScreen.scrollY - (fontHeight << 1) + 12;
                        g.setClip(0, GameScreen.clipY, GameScreen.clipW, GameScreen.clipH);
                        n11 += GameScreen.smallFont.getHeight() - 2;
                        for (int i = 0; i < GameScreen.menuLines.length; ++i) {
                            GameScreen.bodyFont.drawString(g, GameScreen.menuLines[i], Screen.getScreenWidth() >> 1, n11, 1);
                            n11 += fontHeight - 2;
                        }
                        // scrollBottom feeds advanceTransition; once the text ends inside the clip
                        // window there is nothing more to scroll, so the down arrow hides.
                        GameScreen.scrollBottom = n11;
                        if (n11 <= GameScreen.clipY + GameScreen.clipH) {
                            GameScreen.downArrowVisible = false;
                        }
                        g.setClip(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
                        if (GameScreen.upArrowVisible) {
                            GameScreen.upArrow.paint(g, GameScreen.upArrowX + GameScreen.upArrow.getWidth() / 2, GameScreen.upArrowY + GameScreen.upArrow.getHeight() / 2);
                        }
                        if (GameScreen.downArrowVisible) {
                            GameScreen.downArrow.paint(g, GameScreen.downArrowX + GameScreen.downArrow.getWidth() / 2, GameScreen.downArrowY + GameScreen.downArrow.getHeight() / 2);
                        }
                        return;
                    }
                    if (GameScreen.currentScreen == 41) {
                        // Screen 41 draws the same panel through drawCreditsPanel, which leaves
                        // out the logo because currentScreen is not 23.
                        drawCreditsPanel(g, null);
                        return;
                    }
                }
                else if (GameScreen.transitionProgress == 600) {
                    if (GameScreen.currentScreen == 38) {
                        BaseCanvas.needsRepaint = true;
                        int n12 = GameScreen.scrollY;
                        final int fontHeight = GameScreen.bodyFont.getHeight();
                        // Screen 38: the title in smallFont at a y of one smallFont height, then
                        // topLines from scrollY.
                        GameScreen.smallFont.drawString(g, this.titleText, Screen.getScreenWidth() >> 1, GameScreen.smallFont.getHeight(), 1);
                        g.setClip(0, GameScreen.clipY, GameScreen.clipW, GameScreen.clipH);
                        for (int i = 0; i < GameScreen.topLines.length; ++i) {
                            GameScreen.bodyFont.drawString(g, GameScreen.topLines[i], Screen.getScreenWidth() >> 1, n12, 1);
                            n12 += fontHeight - 2;
                        }
                        GameScreen.scrollBottom = n12;
                        if (n12 <= GameScreen.clipY + GameScreen.clipH) {
                            GameScreen.downArrowVisible = false;
                        }
                        g.setClip(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
                    }
                    else if (GameScreen.currentScreen == 39) {
                        BaseCanvas.needsRepaint = true;
                        final int fontHeight2 = GameScreen.bodyFont.getHeight();
                        int n13 = GameScreen.scrollY;
                        this.defaultFont.drawString(g, this.titleText, Screen.getScreenWidth() >> 1, this.defaultFont.getHeight(), 1);
                        g.setClip(0, GameScreen.clipY, GameScreen.clipW, GameScreen.clipH);
                        // Pages 1 and 2 stack two headed sections; page 1 adds two more, each
                        // preceded by a gap of one smallFont height - 2, with closingLines after
                        // noteLines. Page 3 has a single headed section.
                        if (this.subScreen == 1 || this.subScreen == 2) {
                            GameScreen.smallFont.drawString(g, this.subtitleText, Screen.getScreenWidth() >> 1, n13, 1);
                            n13 += GameScreen.smallFont.getHeight() - 2;
                            for (int j = 0; j < GameScreen.menuLines.length; ++j) {
                                GameScreen.bodyFont.drawString(g, GameScreen.menuLines[j], Screen.getScreenWidth() >> 1, n13, 1);
                                n13 += fontHeight2 - 2;
                            }
                            GameScreen.smallFont.drawString(g, this.hintText, Screen.getScreenWidth() >> 1, n13, 1);
                            n13 += GameScreen.smallFont.getHeight() - 2;
                            for (int k = 0; k < GameScreen.subLines.length; ++k) {
                                GameScreen.bodyFont.drawString(g, GameScreen.subLines[k], Screen.getScreenWidth() >> 1, n13, 1);
                                n13 += fontHeight2 - 2;
                            }
                            if (this.subScreen == 1) {
                                n13 += GameScreen.smallFont.getHeight() - 2;
                                GameScreen.smallFont.drawString(g, this.detailText, Screen.getScreenWidth() >> 1, n13, 1);
                                // After these headings the text advances by 2 × font height - 2,
                                // one font height more than after a body line.
                                n13 += fontHeight2 - 2 + fontHeight2;
                                for (int l = 0; l < GameScreen.extraLines.length; ++l) {
                                    GameScreen.bodyFont.drawString(g, GameScreen.extraLines[l], Screen.getScreenWidth() >> 1, n13, 1);
                                    n13 += fontHeight2 - 2;
                                }
                            }
                            if (this.subScreen == 1) {
                                n13 += GameScreen.smallFont.getHeight() - 2;
                                GameScreen.smallFont.drawString(g, this.footerText, Screen.getScreenWidth() >> 1, n13, 1);
                                n13 += fontHeight2 - 2 + fontHeight2;
                                for (int n14 = 0; n14 < GameScreen.noteLines.length; ++n14) {
                                    GameScreen.bodyFont.drawString(g, GameScreen.noteLines[n14], Screen.getScreenWidth() >> 1, n13, 1);
                                    n13 += fontHeight2 - 2;
                                }
                                for (int n15 = 0; n15 < GameScreen.closingLines.length; ++n15) {
                                    GameScreen.bodyFont.drawString(g, GameScreen.closingLines[n15], Screen.getScreenWidth() >> 1, n13, 1);
                                    n13 += fontHeight2 - 2;
                                }
                            }
                        }
                        else {
                            GameScreen.smallFont.drawString(g, this.subtitleText, Screen.getScreenWidth() >> 1, n13, 1);
                            n13 += GameScreen.smallFont.getHeight() - 2;
                            for (int n16 = 0; n16 < GameScreen.menuLines.length; ++n16) {
                                GameScreen.bodyFont.drawString(g, GameScreen.menuLines[n16], Screen.getScreenWidth() >> 1, n13, 1);
                                n13 += fontHeight2 - 2;
                            }
                        }
                        GameScreen.scrollBottom = n13;
                        if (n13 <= GameScreen.clipY + GameScreen.clipH) {
                            GameScreen.downArrowVisible = false;
                        }
                        g.setClip(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
                    }
                    if (GameScreen.upArrowVisible) {
                        GameScreen.upArrow.paint(g, GameScreen.upArrowX + GameScreen.upArrow.getWidth() / 2, GameScreen.upArrowY + GameScreen.upArrow.getHeight() / 2);
                    }
                    if (GameScreen.downArrowVisible) {
                        GameScreen.downArrow.paint(g, GameScreen.downArrowX + GameScreen.downArrow.getWidth() / 2, GameScreen.downArrowY + GameScreen.downArrow.getHeight() / 2);
                    }
                }
                return;
            }
            case 43: {
                Screen.getScreenHeight();
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Records the action that led here, restarts the opening animation, applies per-screen entry
     * effects, then sets music and soft keys, and stores the dialog and screen number last.
     */
    public final void enterScreen(final int action, final int screen, final Dialog dialog) {
        GameScreen.lastAction = action;
        GameScreen.transitionProgress = 0;
        if (screen == 12) {
            // Screen 12 starts at 598 so the first drawTransition step completes it: at
            // elapsedTime 20 progress reaches 618, is clamped to 600 and resetForScreen(12) runs.
            GameScreen.transitionProgress = 598;
        }
        this.dragMode = -1;
        switch (screen) {
            case 0:
            case 33: {
                this.inFocus = false;
                // Arriving by action 19 selects item 7; otherwise a selection saved by action 32
                // is restored once.
                if (action == 19) {
                    dialog.setSelected(7);
                    break;
                }
                if (this.savedSelection != -1) {
                    dialog.setSelected(this.savedSelection);
                    this.savedSelection = -1;
                }
                break;
            }
            case 2:
            case 7: {
                this.inFocus = false;
                break;
            }
            case 23: {
                this.inFocus = true;
                break;
            }
            case 31: {
                BaseCanvas.instance.quitRequested = true;
                break;
            }
            case 34: {
                if (GameScreen.helpScreen == null) {
                    GameScreen.helpScreen = new MenuScreen();
                }
                GameScreen.helpScreen.init(GameScreen.bodyFont);
                break;
            }
            case 35: {
                if (GameScreen.overlay == null) {
                    GameScreen.overlay = new Overlay();
                }
                break;
            }
        }
        // Action 2 stores the settings record on entry.
        if (action == 2) {
            this.saveSettings();
        }
        // Set before setScreenSound, which tests it for action 19.
        GameScreen.previousScreen = action;
        // Music is left alone when coming back by action 19 after a link was opened, and for
        // screen 23, whose music menu action 21 sets.
        if ((!GameScreen.linkOpened || action != 19) && screen != 23) {
            setScreenSound(screen);
        }
        if (screen == 11) {
            // Screen 11 shows soft keys 0 and 5 at once; resetForScreen leaves them unchanged for
            // this screen.
            Screen.clearSoftKeys();
            Screen.setSoftKey(0, 0);
            Screen.setSoftKey(5, 0);
        }
        this.activePanel = dialog;
        GameScreen.currentScreen = screen;
    }

    /**
     * Routes a key event to the current screen: type 0 events are tested by key char, type 3
     * events by code or key action, and type 1 ends scrolling. Many branches only set flags or
     * targets that the next updateScreen acts on.
     */
    public final void handleKeyEvent(final int screen, final int code, final int type) {
        final int keyChar = Screen.getKeyChar(code);
        // firePressed: key char 53 on event type 0, or key action 0 on event type 3.
        final int firePressed = (type == 0 && keyChar == 53) || (type == 3 && Screen.getKeyAction(code) == 0) ? 1 : 0;
        switch (screen) {
            case 0: {
                // Key tracking runs only while property 16 is set.
                if (type == 0 && Screen.getProperty(16) != null) {
                    // Keep the latest key presses and compare them with the cheat sequence
                    if (this.keyHistory == null) {
                        this.keyHistory = new int[GameScreen.cheatSequence.length];
                    }
                    // The newest char goes to slot keyHistoryIndex modulo 6, and the compare
                    // starts at the slot after it, which holds the oldest char. Example: on the
                    // sixth press the index is 5, slots 0 to 5 are compared in order, and the
                    // match succeeds if those six presses equal cheatSequence.
                    this.keyHistory[this.keyHistoryIndex % GameScreen.cheatSequence.length] = keyChar;
                    int mismatch = 0;
                    for (int i = 0; i < GameScreen.cheatSequence.length && mismatch == 0; ++i) {
                        if (this.keyHistory[(this.keyHistoryIndex + i + 1) % GameScreen.cheatSequence.length] != GameScreen.cheatSequence[i]) {
                            mismatch = 1;
                        }
                    }
                    // A match sets cheatUnlocked, which stops the gamedata saves, unlocks the
                    // modes and shows the popup; a later match builds the popup again.
                    if (mismatch == 0) {
                        GameScreen.cheatUnlocked = true;
                        unlockAllModes();
                        this.buildCheatPopup();
                    }
                    ++this.keyHistoryIndex;
                }
                break;
            }
            case 5: {
                if (type == 0 && (keyChar == 50 || keyChar == 56)) {
                    // Chars 50 and 56 apply the language of the dialog's selected item at once;
                    // column 1 of a language entry goes to setLanguage, while column 0 is the
                    // label layoutPanel shows.
                    final int index = this.activePanel.selectedIndex;
                    Screen.setLanguage(Screen.getLanguages()[index][1]);
                    return;
                }
                break;
            }
            case 15:
            case 16: {
                if (firePressed != 0) {
                    this.backPressed = true;
                    return;
                }
                break;
            }
            case 17:
            case 18:
            case 19:
            case 24:
            case 27: {
                if (PromoScreen.currentPage != null) {
                    if (PromoScreen.pages != null) {
                        int i = 0;
                        if (type == 0) {
                            i = Screen.getKeyChar(code);
                        }
                        // Paging works only on a real page, not on a notice page. Char 52 goes
                        // back and 54 forward, wrapping at both ends, so 52 on page 0 goes to the
                        // last page. updateScreen opens the new target on its next call, and the
                        // key still reaches the current page.
                        if (PromoScreen.currentIndex >= 0) {
                            if (i == 52) {
                                if (--PromoScreen.targetPage < 0) {
                                    PromoScreen.targetPage = PromoScreen.pages.length - 1;
                                }
                            }
                            else if (i == 54 && ++PromoScreen.targetPage > PromoScreen.pages.length - 1) {
                                PromoScreen.targetPage = 0;
                            }
                        }
                    }
                    PromoScreen.currentPage.keyEvent(code, type);
                }
                return;
            }
            case 20:
            case 21:
            case 22:
            case 25:
            case 26: {
                final SmallFont mainMenu;
                // Keys reach the menu dialog only while the main menu is active and unlocked.
                if ((mainMenu = this.mainMenu).active && !mainMenu.locked) {
                    if (mainMenu.dialog != null) {
                        mainMenu.dialog.keyEvent(code, type);
                    }
                    return;
                }
                return;
            }
            case 23: {
                // With cheatUnlocked in scene mode 3, char 56 steps to the next tip of the current
                // mode's list, wrapping to 0 at the end. tipIndex grows before use, so after a
                // reset to 0 the first press shows entry 1. Example: mode2Tips has 12 ids, so from
                // 11 the next press wraps to 0.
                if (GameScreen.cheatUnlocked && GameScreen.gameState.sceneMode == 3 && type == 0 && keyChar == 56) {
                    ++this.tipIndex;
                    switch (GameScreen.menuChoice) {
                        case 0: {
                            if (this.tipIndex >= this.mode0Tips.length) {
                                this.tipIndex = 0;
                            }
                            this.tipText = Screen.getText(this.mode0Tips[this.tipIndex]);
                            break;
                        }
                        case 1: {
                            if (this.tipIndex >= this.mode1Tips.length) {
                                this.tipIndex = 0;
                            }
                            this.tipText = Screen.getText(this.mode1Tips[this.tipIndex]);
                            break;
                        }
                        case 2: {
                            if (this.tipIndex >= this.mode2Tips.length) {
                                this.tipIndex = 0;
                            }
                            this.tipText = Screen.getText(this.mode2Tips[this.tipIndex]);
                            break;
                        }
                        case 3: {
                            if (this.tipIndex >= this.mode3Tips.length) {
                                this.tipIndex = 0;
                            }
                            this.tipText = Screen.getText(this.mode3Tips[this.tipIndex]);
                            break;
                        }
                    }
                    Dialog.wrapText(this.tipText, GameScreen.bodyFont, Screen.getScreenWidth() - GameScreen.bodyFont.stringWidth("0"));
                }
                // While paused, char 50 starts scrolling toward the start if the up arrow shows,
                // and 56 toward the end if the down arrow shows; starting one direction re-shows
                // the other arrow. advanceTransition keeps scrolling until the key is released.
                if (GameScene.pauseActive && type == 0 && (keyChar == 50 || keyChar == 56)) {
                    if (GameScreen.upArrowVisible && keyChar == 50) {
                        this.dragMode = 0;
                        GameScreen.downArrowVisible = true;
                    }
                    if (GameScreen.downArrowVisible && keyChar == 56) {
                        this.dragMode = 1;
                        GameScreen.upArrowVisible = true;
                    }
                }
                if (type == 1) {
                    this.scrollRemainder = 0;
                    this.dragMode = -1;
                }
                // Every key event on screen 23 still reaches the scene, including those used
                // above.
                GameScreen.gameState.onKey(code, type);
                return;
            }
            case 28:
            case 29:
            case 30:
            case 38:
            case 39:
            case 40:
            case 41: {
                // Keys count only once the box is fully open. Confirm on 40 and 41 comes from 53
                // as code or char, or a type 3 event with code 1; back on 38 and 39 from a type 3
                // event with code 5. Scroll keys work as in the pause text of screen 23.
                if (GameScreen.transitionProgress == 600) {
                    if (code == 53 || keyChar == 53) {
                        if (screen == 40) {
                            GameScreen.welcomeOkPending = true;
                        }
                        else if (screen == 41) {
                            GameScreen.introOkPending = true;
                        }
                    }
                    if (type == 3 && code == 5) {
                        if (screen == 38) {
                            GameScreen.storyBackPending = true;
                        }
                        else if (screen == 39) {
                            GameScreen.helpBackPending = true;
                        }
                    }
                    if (type == 3 && code == 1) {
                        if (screen == 40) {
                            GameScreen.welcomeOkPending = true;
                        }
                        else if (screen == 41) {
                            GameScreen.introOkPending = true;
                        }
                    }
                    if (type == 0 && (keyChar == 50 || keyChar == 56)) {
                        if (GameScreen.upArrowVisible && keyChar == 50) {
                            this.dragMode = 0;
                            GameScreen.downArrowVisible = true;
                        }
                        if (GameScreen.downArrowVisible && keyChar == 56) {
                            this.dragMode = 1;
                            GameScreen.upArrowVisible = true;
                        }
                    }
                    if (type == 1) {
                        this.scrollRemainder = 0;
                        this.dragMode = -1;
                        return;
                    }
                }
                break;
            }
            case 34: {
                GameScreen.helpScreen.handleKey(code, type);
                return;
            }
        }
    }

    /**
     * Answers numbered capability questions from the host; unlisted numbers give false.
     */
    public final boolean queryFeature(final int n) {
        switch (n) {
            default: {
                return false;
            }
            case 44: {
                if (this.languageIndex == -1) {
                    return true;
                }
                return false;
            }
            case 45: {
                return this.hasVibration;
            }
            case 48: {
                return this.mainMenu.checkFlag(3);
            }
            case 49: {
                return this.mainMenu.checkFlag(5);
            }
            case 46:
            case 52:
            case 64: {
                return true;
            }
            case 47:
            case 50:
            case 51:
            case 53:
            case 54:
            case 55:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 63: {
                return false;
            }
            case 56: {
                // Reports whether the mode for menuChoice is unlocked: 3 uses modeOneAvailable, 1
                // modeTwoAvailable, 2 modeThreeAvailable, and choice 0 is always open.
                if (GameScreen.menuChoice == 3) {
                    return GameScreen.modeOneAvailable;
                }
                if (GameScreen.menuChoice == 1) {
                    return GameScreen.modeTwoAvailable;
                }
                if (GameScreen.menuChoice == 2) {
                    return GameScreen.modeThreeAvailable;
                }
                return true;
            }
            case 62: {
                // This is one-shot: the first call after a reset returns true and marks the welcome
                // as shown. The flag is stored in gamedata2 when screen 41 is confirmed.
                if (!GameScreen.welcomeShown) {
                    GameScreen.welcomeShown = true;
                    return true;
                }
                return false;
            }
        }
    }

    // ---- Methods: Transitions and drawing helpers ----

    private static void resetForScreen(final int n) {
        // Sets the soft keys for screen n once its opening ends; handleMenuAction also calls it
        // when a mode is locked. Screen 11 keeps its keys, and unlisted screens are left as they
        // are.
        switch (n) {
            case 1:
            case 2:
            case 14: {
                Screen.clearSoftKeys();
                Screen.setSoftKey(0, 0);
                Screen.setSoftKey(5, 0);
                return;
            }
            case 3:
            case 8:
            case 9:
            case 13: {
                Screen.clearSoftKeys();
                Screen.setSoftKey(2, 0);
                Screen.setSoftKey(7, 0);
                return;
            }
            case 5: {
                Screen.clearSoftKeys();
                Screen.setSoftKey(0, 0);
                return;
            }
            case 7: {
                Screen.clearSoftKeys();
                Screen.setSoftKey(0, 0);
                Screen.setSoftKey(13, 0);
                return;
            }
            case 11: {
                return;
            }
            case 12: {
                Screen.clearSoftKeys();
                Screen.setSoftKey(5, 0);
                break;
            }
        }
    }

    /**
     * Draws a menu dialog screen: large panels get a plain fill, others the background and growing
     * frame from drawTransition. On screens that animate open, the dialog stays hidden and the
     * soft keys are cleared until transitionProgress reaches 600.
     */
    public final void paintWithPanel(final int n, final Graphics graphics, final Dialog dialog) {
        if (isLargePanel(dialog)) {
            final BufferedGraphics a;
            (a = Screen.getBufferedGraphics()).setColor(16777215);
            a.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
        }
        else {
            this.drawTransition(graphics, n);
        }
        // Screen 5 is not animated by drawTransition, so its progress is set to 600 to show the
        // dialog at once.
        if (n == 5) {
            GameScreen.transitionProgress = 600;
        }
        // Animated panels are drawn only once their opening transition is complete
        if ((n != 2 && n != 9 && n != 1 && n != 7 && n != 13 && n != 8 && n != 3 && n != 14 && n != 5 && n != 12) || GameScreen.transitionProgress >= 600) {
            dialog.draw(graphics);
            // The popup is drawn over panel 0 only.
            if (n == 0 && this.popupPanel != null) {
                this.popupPanel.draw(graphics);
            }
            // This branch fires at most once, since it sets cheatUnlocked.
            if (0 >= this.startDelay && !GameScreen.cheatUnlocked) {
                GameScreen.cheatUnlocked = true;
                unlockAllModes();
                this.buildCheatPopup();
            }
            return;
        }
        Screen.clearSoftKeys();
    }

    /**
     * Clears the background through BufferedGraphics and, for screens 1, 2, 3, 7, 8, 9, 12, 13 and
     * 14, advances transitionProgress by elapsedTime and draws a centred frame scaled by it, so
     * the frame grows with each painted frame.
     */
    private void drawTransition(final Graphics graphics, final int n) {
        final BufferedGraphics a = Screen.getBufferedGraphics();
        if (n == 0) {
            a.setColor(0);
            a.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
            return;
        }
        if (n == 11) {
            a.setColor(0);
            a.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
            return;
        }
        a.setColor(0);
        a.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
        if (n == 2 || n == 1 || n == 14 || n == 7 || n == 13 || n == 9 || n == 8 || n == 3 || n == 14 || n == 12) {
            // The opening animation runs from 0 to 600. Landing exactly on 600 is bumped to 610 so
            // that the clamp below fires whether the step hits 600 exactly or overshoots it, and
            // resetForScreen runs once. On later frames the value stays at 600 and neither branch
            // runs again: this screen's soft keys are set exactly once.
            if (GameScreen.transitionProgress < 600 && (GameScreen.transitionProgress += GameScreen.elapsedTime) == 600) {
                GameScreen.transitionProgress = 610;
            }
            if (GameScreen.transitionProgress > 600) {
                GameScreen.transitionProgress = 600;
                resetForScreen(n);
            }
            // Full size is the screen width less 15 by the height less 50. Example: 240 × 320 at
            // progress 300 gives 112 × 135 at (64, 92).
            final int n2 = (Screen.getScreenWidth() - 15) * GameScreen.transitionProgress / 600;
            final int n3 = (Screen.getScreenHeight() - 50) * GameScreen.transitionProgress / 600;
            final int n4 = Screen.getScreenWidth() - n2 >> 1;
            final int n5 = Screen.getScreenHeight() - n3 >> 1;
            graphics.setColor(Palette.colors[0]);
            graphics.drawRect(n4, n5, n2, n3);
            graphics.setColor(Palette.colors[1]);
            graphics.fillRect(n4 + 1, n5 + 1, n2 - 2, n3 - 2);
            graphics.setColor(Palette.colors[2]);
            graphics.drawRect(n4 + 2, n5 + 2, n2 - 4, n3 - 4);
            graphics.setColor(Palette.colors[3]);
            graphics.fillRect(n4 + 3, n5 + 3, n2 - 6, n3 - 6);
        }
    }

    /**
     * Carries out menu action n2 from screen n: actions 2 to 5 choose a play mode, and other ids
     * change sound, language, progress, help pages or promo state.
     */
    public final void handleMenuAction(final int n, final int n2) {
        switch (n2) {
            case 2: {
                System.out.println("water selected");
                // Mode choice 0 has no lock, so it goes straight to the mode intro page and lets
                // the scene proceed.
                GameScreen.menuChoice = 0;
                this.subScreen = 5;
                this.setupSubScreen();
                GameScreen.gameState.proceed();
                return;
            }
            case 3: {
                GameScreen.menuChoice = 1;
                // A locked mode calls resetForScreen for this screen and builds the lock notice
                // from text 58 with two text arguments, wrapped to the screen width less 40, for
                // paintScreen; an unlocked one opens the mode intro page and lets the scene
                // proceed. Actions 3, 4 and 5 test modeTwo, modeThree and modeOne in that order.
                if (!GameScreen.modeTwoAvailable) {
                    resetForScreen(n);
                    GameScreen.lockedLines = Dialog.wrapText(GameScreen.lockedMessage = Screen.formatText(Screen.getText(58), new String[] { Screen.getText(54), Screen.getText(55) }), GameScreen.bodyFont, Screen.getScreenWidth() - 40);
                }
                if (GameScreen.modeTwoAvailable) {
                    this.subScreen = 5;
                    this.setupSubScreen();
                    GameScreen.gameState.proceed();
                    return;
                }
                break;
            }
            case 4: {
                System.out.println("fire selected");
                GameScreen.menuChoice = 2;
                if (!GameScreen.modeThreeAvailable) {
                    resetForScreen(n);
                    GameScreen.lockedLines = Dialog.wrapText(GameScreen.lockedMessage = Screen.formatText(Screen.getText(58), new String[] { Screen.getText(52), Screen.getText(54) }), GameScreen.bodyFont, Screen.getScreenWidth() - 40);
                }
                if (GameScreen.modeThreeAvailable) {
                    this.subScreen = 5;
                    this.setupSubScreen();
                    GameScreen.gameState.proceed();
                    return;
                }
                break;
            }
            case 5: {
                GameScreen.menuChoice = 3;
                if (!GameScreen.modeOneAvailable) {
                    resetForScreen(n);
                    GameScreen.lockedLines = Dialog.wrapText(GameScreen.lockedMessage = Screen.formatText(Screen.getText(58), new String[] { Screen.getText(53), Screen.getText(52) }), GameScreen.bodyFont, Screen.getScreenWidth() - 40);
                }
                if (GameScreen.modeOneAvailable) {
                    this.subScreen = 5;
                    this.setupSubScreen();
                    GameScreen.gameState.proceed();
                    return;
                }
                break;
            }
            case 12: {
                GameScreen.unlockedG = false;
                if (GameScreen.overlay != null) {
                    return;
                }
                break;
            }
            case 13: {
                GameScreen.gameState.restartLevel();
                return;
            }
            case 42:
            case 14: {
                // Action 42 reads toggle 0 and action 14 toggle 1, the slots applyOption fills for
                // panels 2 and 7.
                final int n3 = (n2 == 42) ? 0 : 1;
                setSoundSetting(this.activePanel.toggleStates[n3] != 0);
                Screen.playSound(196609, 1);
                this.saveSettings();
                return;
            }
            case 15:
            case 16:
            case 17:
            case 43:
            case 44:
            case 45:
            case 48: {
                // Each of these actions erases progress through resetProgress.
                resetProgress();
                return;
            }
            case 18: {
                GameScreen.unlockedG = true;
                if (GameScreen.overlay != null) {
                    return;
                }
                break;
            }
            case 21: {
                // Resuming clears the scene's summary and pause flags before resume, then restores
                // the music for screen 23.
                GameScene.summaryShown = false;
                GameScene.pausedState = false;
                GameScreen.gameState.resume();
                setScreenSound(23);
                return;
            }
            case 24: {
                // Actions 24, 25 and 26 lay out pages 1, 2 and 3.
                this.subScreen = 1;
                this.setupSubScreen();
                return;
            }
            case 25: {
                this.subScreen = 2;
                this.setupSubScreen();
                return;
            }
            case 26: {
                this.subScreen = 3;
                this.setupSubScreen();
                return;
            }
            case 31: {
                // Kept in memory; it reaches the settings record on the next saveSettings.
                this.promoVisited = true;
                break;
            }
            case 32: {
                // Remembers the highlighted item so that enterScreen restores it on return. The
                // welcome sub-screen is shown only while the welcome has not been shown.
                this.savedSelection = this.activePanel.selectedIndex;
                if (!GameScreen.welcomeShown) {
                    GameScreen.transitionProgress = 600;
                    this.subScreen = 4;
                    this.setupSubScreen();
                }
                GameScreen.gameState.proceed();
                return;
            }
            case 36: {
                // Back to the story page, dropping any pending back press for screen 38.
                this.subScreen = -1;
                this.setupSubScreen();
                GameScreen.storyBackPending = false;
                return;
            }
            case 46: {
                if (GameScreen.overlay != null) {
                    return;
                }
                break;
            }
            case 47: {
                // Action 47 restarts and saves only when the chosen language differs from the
                // current one; action 61 restarts in every case.
                this.languageIndex = this.activePanel.selectedIndex;
                if (this.languageIndex != Screen.getLanguageIndex()) {
                    this.host.restart(this.languageIndex);
                    this.saveSettings();
                    return;
                }
                break;
            }
            case 57: {
                return;
            }
            case 58: {
                setSoundSetting(true);
                return;
            }
            case 59: {
                setSoundSetting(false);
                return;
            }
            case 61: {
                this.languageIndex = this.activePanel.selectedIndex;
                this.host.restart(this.languageIndex);
                this.saveSettings();
                return;
            }
        }
    }

    public final String getLabel(final int n, final int n2, final int n3) {
        // When n and n3 are both 0 the label is the main menu's status text; other labels come
        // from text n2, with an empty text turned into null.
        if (n == 0 && n3 == 0) {
            return this.mainMenu.getStatusText();
        }
        String b;
        if ((b = Screen.getText(n2)) != null && b.length() == 0) {
            return null;
        }
        return b;
    }

    public final void applyOption(final int n, final Dialog dialog, final int n2) {
        // n2 of 0 does nothing, 1 sets fonts for panels 4 and 5, and 2 copies the sound mode into
        // the toggles (panel 2 toggle 0, panel 7 toggle 1), on for any mode other than 0.
        if (n2 == 0) {
            return;
        }
        if (n2 == 1) {
            switch (n) {
                case 4: {
                    dialog.setFonts(null, GameScreen.bodyFont, this.defaultFont);
                    break;
                }
                case 5: {
                    dialog.setFonts(null, GameScreen.bodyFont, this.defaultFont);
                    return;
                }
                default:
                    break;
            }
        }
        else if (n2 == 2) {
            int n3;
            if (Screen.getSoundMode() == 0) {
                n3 = 0;
            }
            else {
                n3 = 1;
            }
            final int n4 = n3;
            switch (n) {
                case 2: {
                    dialog.toggleStates[0] = n4;
                    break;
                }
                case 7: {
                    dialog.toggleStates[1] = n4;
                    return;
                }
                default:
                    break;
            }
        }
    }

    public static boolean isScreenEnabled(final int n) {
        // Screen 6 is offered only when more than one language exists.
        switch (n) {
            default: {
                return true;
            }
            case 6: {
                return Screen.getLanguages().length != 1;
            }
        }
    }

    public static boolean checkPair(final int n, final int n2) {
        // True when either argument is 1.
        return n2 == 1 || n == 1;
    }

    public final int mapKeyToCommand(final int n) {
        // Slot 0 yields 1 until largeFont is loaded and 0 afterwards; unlisted slots give 0.
        switch (n) {
            case 2: {
                return 22;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 20;
            }
            case 0: {
                if (this.fontLoaded) {
                    return 0;
                }
                return 1;
            }
            case 5: {
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

    public final void initScreen(final int n, final int n2) {
        // Phase 0 creates sideBar and footerBar once, recreates the logo and pause overlay, loads
        // largeFont when n2 is 0 and prepares helpScreen; phases 2 and 5 pass n2 to the scene's
        // loadPhase; phase 3 with n2 of 0 creates topBar.
        switch (n) {
            case 0: {
                if (!this.fontsReady) {
                    this.sideBar = new Animator(393219);
                    final String b;
                    // The footer animation follows the locale the same way as
                    // getFontStyleForLocale.
                    if ((b = Screen.getLocale()).equals("fr")) {
                        this.footerBar = new Animator(589830);
                    }
                    else if (b.equals("es") || b.equals("pt") || b.equals("it")) {
                        this.footerBar = new Animator(589831);
                    }
                    else {
                        this.footerBar = new Animator(589829);
                    }
                    this.fontsReady = true;
                }
                GameScreen.pauseOverlay = new Animator(589843);
                GameScreen.logoImage = new Animator(524334);
                new Animator(393237);
                if (n2 == 0 && !this.fontLoaded) {
                    this.largeFont = this.defaultFont;
                    final Font font = Font.getFont(32, 1, 8);
                    try {
                        // On IOException largeFont keeps defaultFont, and fontLoaded is set either
                        // way, so loading is not tried again until releaseScreen(0).
                        this.largeFont = new BitmapFont(Screen.getImage(65537), Screen.loadFontData(65538), font, 16777215, 16776960);
                    }
                    catch (IOException ex) {}
                    this.fontLoaded = true;
                }
                if (GameScreen.helpScreen == null) {
                    GameScreen.helpScreen = new MenuScreen();
                }
                GameScreen.helpScreen.init(GameScreen.bodyFont);
                return;
            }
            case 2:
            case 5: {
                GameScreen.gameState.loadPhase(n2);
                break;
            }
            case 3: {
                if (n2 == 0) {
                    this.topBar = new Animator(393218);
                    if (this.hasVibration) {
                        this.mainMenu.activate();
                    }
                }
                break;
            }
        }
    }

    public final void releaseScreen(final int n) {
        // Phase 0 frees largeFont and the three bar animators; phase 2 releases the scene's
        // sprites.
        switch (n) {
            case 0: {
                this.largeFont = null;
                this.fontLoaded = false;
                if (this.topBar != null) {
                    this.topBar.release();
                    this.topBar = null;
                }
                if (this.sideBar != null) {
                    this.sideBar.release();
                    this.sideBar = null;
                }
                if (this.footerBar != null) {
                    this.footerBar.release();
                    this.footerBar = null;
                    return;
                }
                break;
            }
            case 2: {
                GameScreen.gameState.releaseSprites();
                break;
            }
        }
    }

    public static int getScreenDelay(final int n) {
        // Screens 17, 18, 19, 22 and 30 get 100, all others 0.
        switch (n) {
            default: {
                return 0;
            }
            case 17:
            case 18:
            case 19:
            case 22:
            case 30: {
                return 100;
            }
        }
    }

    public static void setPaused(final boolean b) {
        // Pausing stops the music and forgets the track, so setScreenSound restarts it after
        // resume.
        if (b) {
            Screen.stopMusic();
            GameScreen.currentTrack = -1;
        }
        else {
            BaseCanvas.instance.resumeApp();
        }
    }

    public final void handleSubMenu(final int n, final int n2) {
        // Handles sub-menu result n2 for screen n: for 17 and 22, result 1 activates the main
        // menu; for 18 and 19, result 1 builds the promo pages and result 2 stores the settings.
        switch (n) {
            case 17:
            case 22: {
                if (n2 == 1) {
                    this.mainMenu.checkFlag(4);
                    this.mainMenu.activate();
                }
                break;
            }
            case 18:
            case 19: {
                if (n2 == 1) {
                    final byte[] a = Screen.loadResource(196612);
                    final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(a);
                    final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    try {
                        // Layout resource: a count byte, then four ints per entry stored
                        // column-wise, so the ints of entry i fill layoutData[0][i] to
                        // layoutData[3][i]. If reading fails after the arrays are allocated, the
                        // unread entries stay zero.
                        final byte byte1 = dataInputStream.readByte();
                        PromoScreen.layoutData = new int[4][byte1];
                        for (int i = 0; i < byte1; ++i) {
                            for (int j = 0; j < 4; ++j) {
                                PromoScreen.layoutData[j][i] = dataInputStream.readInt();
                            }
                        }
                        dataInputStream.close();
                        byteArrayInputStream.close();
                    }
                    catch (IOException ex) {}
                    Screen.configureScreen(34, 149, null, 0);
                    final String c2;
                    String[] array;
                    if ((c2 = Screen.getProperty(5)) != null) {
                        // Links are separated by "!.!"
                        int n3 = 0;
                        int indexOf;
                        // Counts segments by stepping past each separator. Example: "a!.!b!.!c"
                        // gives 3, a trailing separator adds no segment so "a!.!" gives 1, and an
                        // empty property gives 0 links, which updateScreen closes at once.
                        for (int n4 = 0; n4 < c2.length(); n4 = indexOf + "!.!".length()) {
                            ++n3;
                            if ((indexOf = c2.indexOf("!.!", n4)) == -1) {
                                break;
                            }
                        }
                        array = new String[n3];
                        int n5 = 0;
                        int end = 0;
                        final String b = Screen.getText(150);
                        for (int k = 0; k < array.length; ++k) {
                            // Each segment runs to the next separator or the end; an empty segment
                            // becomes "nolink".
                            if ((end = c2.indexOf("!.!", n5)) == -1) {
                                end = c2.length();
                            }
                            String s;
                            if (n5 < end) {
                                s = c2.substring(n5, end);
                            }
                            else {
                                s = "nolink";
                            }
                            final String part = s;
                            // "none" leaves no link (null); other entries get the aid, clk, car
                            // and lng parameters appended when missing. Example: "p?id=1" becomes
                            // "p?id=1&aid=4&clk=0&car=" plus property 2 plus "&lng=" plus text
                            // 150.
                            if ("none".equals(part)) {
                                array[k] = null;
                            }
                            else if ("nolink".equals(part)) {
                                array[k] = "nolink";
                            }
                            else {
                                String s2 = part;
                                if (s2.indexOf("aid=") == -1) {
                                    s2 = s2 + "&aid=" + 4;
                                }
                                if (s2.indexOf("clk=") == -1) {
                                    s2 = s2 + "&clk=" + 0;
                                }
                                if (s2.indexOf("car=") == -1) {
                                    s2 = s2 + "&car=" + Screen.getProperty(2);
                                }
                                // The lng test has no "=", so the parameter is added only when the
                                // letters lng appear nowhere in the link.
                                if (s2.indexOf("lng") == -1) {
                                    s2 = s2 + "&lng=" + b;
                                }
                                array[k] = s2;
                            }
                            // An application property may override the link
                            String b2;
                            if ((b2 = Screen.getAppProperty("DCHOC-GMG-" + k)) != null && !b2.equals("")) {
                                String trim;
                                // A non-empty override is trimmed; "none" or a value equal to
                                // property 25 clears the link, and anything else replaces it.
                                if ((trim = b2.trim()).equals("none") || trim.equals(Screen.getProperty(25))) {
                                    trim = null;
                                }
                                array[k] = trim;
                            }
                            n5 = end + "!.!".length();
                        }
                    }
                    else {
                        // Without property 5 there is one entry holding the text "none" itself,
                        // not null.
                        array = new String[] { "none" };
                    }
                    // Rows 1, 3, 0 and 2 of the layout data are passed in that order, together
                    // with the links.
                    PromoScreen.setup(PromoScreen.layoutData[1], PromoScreen.layoutData[3], PromoScreen.layoutData[0], PromoScreen.layoutData[2], array, 34, 5);
                    return;
                }
                if (n2 == 2) {
                    this.saveSettings();
                    return;
                }
                break;
            }
        }
    }

    public static int getFontStyleForLocale() {
        // Returns the animation id for the locale: one for fr, one shared by es, pt and it, and a
        // default for the rest; initScreen makes the same choice for footerBar.
        int n;
        if (Screen.getLocale().compareTo("fr") == 0) {
            n = 589830;
        }
        else if (Screen.getLocale().compareTo("es") != 0 && Screen.getLocale().compareTo("pt") != 0 && Screen.getLocale().compareTo("it") != 0) {
            n = 589829;
        }
        else {
            n = 589831;
        }
        return n;
    }

    public final void resetCounters(final int n) {
        // Screen 34 zeroes the first six help hit counts; the other screens do nothing.
        switch (n) {
            case 0: {
                return;
            }
            case 34: {
                final MenuScreen helpScreen = GameScreen.helpScreen;
                for (int i = 0; i < 6; ++i) {
                    helpScreen.hitCounts[i] = 0;
                }
                break;
            }
        }
    }

    private static void setSoundSetting(final boolean b) {
        // Sound on maps to mode 3 and off to mode 0; applyOption treats any non-zero mode as on.
        int n;
        if (b) {
            n = 3;
        }
        else {
            n = 0;
        }
        Screen.setSoundMode(n);
    }

    /**
     * Picks the music for screen n: the listed screens share one track id and all others stop the
     * music. Playback restarts only when the id differs from currentTrack. Example: going from
     * screen 0 to 23 keeps the music playing; going to 20 stops it and sets currentTrack to -1, so
     * returning to 0 starts it again.
     */
    public static void setScreenSound(final int n) {
        // After a link was opened, screen 19 or an entry by action 19 leaves the music and
        // currentTrack unchanged.
        if (GameScreen.linkOpened && (n == 19 || GameScreen.previousScreen == 19)) {
            return;
        }
        int track = -1;
        switch (n) {
            case 0:
            case 1:
            case 11:
            case 12:
            case 14:
            case 16:
            case 38:
            case 39:
            case 40:
            case 41: {
                track = 196608;
                break;
            }
            case 23: {
                track = 196608;
                break;
            }
            case 34: {
                track = 196608;
                break;
            }
        }
        if (track == -1) {
            Screen.stopMusic();
        }
        else if (track != GameScreen.currentTrack) {
            Screen.playSound(track, -1);
        }
        GameScreen.currentTrack = track;
    }

    // ---- Methods: Persistence ----

    private void saveSettings() {
        // The constructor reads this layout back: the language index byte, then the promo flag.
        final DataBuffer create;
        (create = DataBuffer.create()).writeByte(this.languageIndex);
        create.writeBoolean(this.promoVisited);
        Screen.saveRecord("settings", create, 1);
    }

    /**
     * Writes null records for gamedata1 to gamedata3 and puts every progress field back to its
     * default; the settings record is left as it is.
     */
    private static void resetProgress() {
        Screen.saveRecord("gamedata1", (DataBuffer)null, 1);
        Screen.saveRecord("gamedata2", (DataBuffer)null, 1);
        Screen.saveRecord("gamedata3", (DataBuffer)null, 1);
        GameScreen.mode2Best = 0;
        GameScreen.mode3Best = 0;
        GameScreen.mode0Best = 0;
        GameScreen.mode1Best = 0;
        GameScreen.lockEarned = false;
        GameScreen.batteryEarned = false;
        GameScreen.trophyEarned = false;
        GameScreen.medalEarned = false;
        GameScreen.starEarned = false;
        GameScreen.gearEarned = false;
        GameScreen.modeOneAvailable = false;
        GameScreen.modeTwoAvailable = false;
        GameScreen.modeThreeAvailable = false;
        // modeSaveNeeded is cleared so updateScreen does not write the mode flags a second time. The
        // flags are already false when saveModeFlags writes them.
        GameScreen.modeSaveNeeded = false;
        saveModeFlags();
        GameScreen.mode0Played = false;
        GameScreen.mode1Played = false;
        GameScreen.mode2Played = false;
        GameScreen.mode3Played = false;
        GameScreen.startTipShown = false;
        GameScreen.scrollTipShown = false;
        GameScreen.welcomeShown = false;
    }

    /**
     * Writes the full gamedata1 record after scene results 1 and 4, unless the main menu is in
     * mode 4 or cheatUnlocked is set.
     */
    private static void saveProgress() {
        if (Screen.getMainMenu().getMode() == 4) {
            return;
        }
        if (GameScreen.cheatUnlocked) {
            return;
        }
        final DataBuffer create;
        (create = DataBuffer.create()).writeByte(0);
        // The constructor reads the ints and earned flags in this same order.
        create.writeInt(GameScreen.mode2Best);
        create.writeInt(GameScreen.mode3Best);
        create.writeInt(GameScreen.mode0Best);
        create.writeInt(GameScreen.mode1Best);
        create.writeBoolean(GameScreen.lockEarned);
        create.writeBoolean(GameScreen.batteryEarned);
        create.writeBoolean(GameScreen.medalEarned);
        create.writeBoolean(GameScreen.trophyEarned);
        create.writeBoolean(GameScreen.starEarned);
        create.writeBoolean(GameScreen.gearEarned);
        create.writeBoolean(GameScreen.modeOneAvailable);
        create.writeBoolean(GameScreen.modeTwoAvailable);
        create.writeBoolean(GameScreen.modeThreeAvailable);
        create.writeBoolean(GameScreen.mode0Played);
        create.writeBoolean(GameScreen.mode1Played);
        create.writeBoolean(GameScreen.mode2Played);
        create.writeBoolean(GameScreen.mode3Played);
        Screen.saveRecord("gamedata1", create, 0);
    }

    /**
     * Writes gamedata4 as a zero byte and the three mode flags, the layout the constructor reads,
     * with the same mode-4 and cheatUnlocked exceptions.
     */
    private static void saveModeFlags() {
        if (Screen.getMainMenu().getMode() == 4) {
            return;
        }
        if (GameScreen.cheatUnlocked) {
            return;
        }
        final DataBuffer create;
        (create = DataBuffer.create()).writeByte(0);
        create.writeBoolean(GameScreen.modeOneAvailable);
        create.writeBoolean(GameScreen.modeTwoAvailable);
        create.writeBoolean(GameScreen.modeThreeAvailable);
        Screen.saveRecord("gamedata4", create, 0);
    }

    /**
     * The next updateScreen returns 0 after its saves, without advancing the screen.
     */
    public final void requestReturn() {
        this.skipNextFrame = true;
    }

    // ---- Methods: Panel configuration ----

    private static boolean isLargePanel(final Dialog dialog) {
        // Dialog styles 4 and 5 are sized to their content by centerPanel and drawn on a plain
        // fill by paintWithPanel.
        return dialog.style == 4 || dialog.style == 5;
    }

    private boolean isOptionAvailable(final int n, final int n2) {
        // Decides whether option n2 of panel n is built. Unlisted panels and options default to
        // shown; panel 1 shows everything, panel 14 hides options 0 and 1, and panel 2 shows
        // option 4 only with several languages.
        switch (n) {
            case 0: {
                if (n2 == 12) {
                    return false;
                }
                if (n2 == 3) {
                    return true;
                }
                if (n2 == 8) {
                    return false;
                }
                // With promo links present, exactly one of options 1 and 7 shows, depending on
                // promoVisited.
                if (n2 == 1) {
                    return this.hasPromoLinks && !this.promoVisited;
                }
                if (n2 == 7) {
                    return this.hasPromoLinks && this.promoVisited;
                }
                if (n2 == 4) {
                    return false;
                }
                if (n2 == 0) {
                    // Option 0 appears only when the main menu has status text, which getLabel
                    // then uses as its label.
                    return this.mainMenu.getStatusText() != null;
                }
                if (n2 == 11) {
                    return false;
                }
                if (n2 == 5) {
                    return false;
                }
                break;
            }
            case 1: {
                if (n2 == 2) {
                    return true;
                }
                return true;
            }
            case 2: {
                if (n2 == 0) {
                    return true;
                }
                if (n2 == 1) {
                    return false;
                }
                if (n2 == 2) {
                    return false;
                }
                if (n2 == 4) {
                    return Screen.getLanguages().length > 1;
                }
                if (n2 == 3) {
                    return false;
                }
                break;
            }
            case 7: {
                if (n2 == 1) {
                    return true;
                }
                if (n2 == 2) {
                    return false;
                }
                if (n2 == 3) {
                    return false;
                }
                if (n2 == 4) {
                    return false;
                }
                if (n2 == 5) {
                    return false;
                }
                break;
            }
            case 11: {
                if (n2 == 1) {
                    return true;
                }
                if (n2 == 3) {
                    return true;
                }
                break;
            }
            case 14: {
                if (n2 == 1 || n2 == 0) {
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    public final void layoutPanel(final int n, final Dialog dialog, final int n2, final int n3, final int n4) {
        // Panels 5 and 6 list one item per language, labelled with column 0, and ignore n3;
        // picking one runs action 61 on panel 5, which always restarts, or 47 on panel 6, which
        // restarts only on a change.
        if (n == 5 || n == 6) {
            final String[][] languages;
            dialog.init(n2, (languages = Screen.getLanguages()).length, n4);
            final int n5 = (n == 5) ? 61 : 47;
            for (int i = 0; i < languages.length; ++i) {
                dialog.setItem(i, 0, languages[i][0], (Image[])null, n5);
            }
        }
        else {
            dialog.init(n2, n3, n4);
        }
    }

    // ---- Methods: Panel and option mutation ----

    public final void setPanelText(final Dialog dialog, final String s, final Animator animator, final int n) {
        // An animator title replaces the text, and hasTitleIcon stays true once any title icon was
        // set.
        String label;
        if (animator != null) {
            label = null;
        }
        else {
            label = s;
        }
        dialog.setTitle(label, (Image)null, n);
        dialog.hasTitleIcon = (dialog.hasTitleIcon || animator != null);
        dialog.titleIcon = animator;
    }

    public static void setPanelImage(final Dialog dialog, final String s, final Image image, final int n) {
        // An image title replaces the text.
        String label;
        if (image != null) {
            label = null;
        }
        else {
            label = s;
        }
        dialog.setTitle(label, image, n);
    }

    public final void setPanelValue(final Dialog dialog, final int n, final int n2) {
        dialog.values[n2] = n;
    }

    public final void addOption(final int n, final Dialog dialog, final int n2, final int n3, final String s, final Animator animator, final Image[] array, final int n4) {
        // Adds option n2 to panel n when isOptionAvailable allows it, as an animated item when an
        // animator is given.
        if (this.isOptionAvailable(n, n2)) {
            // Options 1-3 of panel 11 are marked while their mode is still locked
            int n5;
            // Panel 11 items 1, 2 and 3 are flagged locked while modeTwo, modeThree or modeOne in
            // that order is unavailable.
            if (n2 == 1) {
                n5 = (modeTwoAvailable ? 0 : 1);
            }
            else if (n2 == 2) {
                n5 = (modeThreeAvailable ? 0 : 1);
            }
            else if (n2 == 3) {
                n5 = (modeOneAvailable ? 0 : 1);
            }
            else {
                n5 = 0;
            }
            if (n5 != 0 && n == 11) {
                dialog.lockedFlags[n2] = 1;
            }
            if (animator != null) {
                dialog.setAnimatedItem(n2, n3, s, animator, n4);
            }
            else {
                dialog.setItem(n2, n3, s, array, n4);
            }
            // Panel 0 item 1, shown while promo links exist and are unvisited, animates with
            // frames of 300 units except the fifth at 1000, and uses largeFont, which
            // initScreen(0, 0) loads.
            if (n == 0) {
                int n6 = 0;
                if (n2 == 1) {
                    n6 = 1;
                }
                if (n6 != 0) {
                    final int[] durations = { 300, 300, 300, 300, 1000, 300 };
                    if (dialog.frameDurations == null) {
                        // frameDurations is allocated lazily with one slot per item.
                        dialog.frameDurations = new int[dialog.itemCount][];
                    }
                    dialog.frameDurations[n2] = durations;
                    dialog.setItemFont(n2, this.largeFont);
                }
            }
        }
    }

    public final void addOptionWithSub(final int n, final Dialog dialog, final int n2, final String s, final Animator animator, final Image[] array, final String[] array2, final Animator animator2, final Image[] array3, final int n3) {
        // Adds a choice item; with an animator on either side the image arrays are dropped, the
        // animators are stored as icons, and iconSizes is raised to the right animator's sequence
        // count. Example: a size of 2 and a right animator with 3 sequences give 3.
        if (this.isOptionAvailable(n, n2)) {
            if (animator != null || animator2 != null) {
                dialog.setChoiceItem(n2, s, null, array2, null, n3);
                int length = 0;
                if (animator2 != null) {
                    length = animator2.getSequenceCount();
                }
                dialog.iconSizes[n2] = Math.max(dialog.iconSizes[n2], length);
                dialog.leftIcons[n2] = animator;
                dialog.rightIcons[n2] = animator2;
                return;
            }
            dialog.setChoiceItem(n2, s, array, array2, array3, n3);
        }
    }

    public static void setPanelMode(final Dialog dialog, final int n) {
        dialog.setMode(n);
    }

    public final void centerPanel(final Dialog dialog) {
        // Non-large panels fill the screen from the origin.
        int n = Screen.getScreenWidth();
        int n2 = Screen.getScreenHeight();
        int n3 = 0;
        int n4 = 0;
        if (isLargePanel(dialog)) {
            // Size the panel to its content and center it above the soft keys
            final int width = Screen.getScreenWidth();
            final int height = Screen.getScreenHeight() - Screen.getSoftKeyHeight();
            // Large panels are laid out at full width with unbounded height, then the width is
            // shrunk to the widest content.
            dialog.layout(width, Integer.MAX_VALUE, true);
            int n7 = 0;
            if (!dialog.titleHidden) {
                n7 = Math.max(0, dialog.headerWidth + dialog.headerMargin);
            }
            int max = 0;
            for (int i = 0; i < dialog.itemCount; ++i) {
                max = Math.max(max, dialog.itemBounds[(i << 2) + 2]);
            }
            // Width is the larger of the title width plus margin and contentWidth less the unused
            // inner width, where the widest item is the third value of each four-int itemBounds
            // entry. Example: contentWidth 200, innerWidth 180 and widest item 150 give 170, plus
            // 8 with a border; on a 240-wide screen the panel starts at x 31.
            int n8 = Math.max(n7, dialog.contentWidth - (dialog.innerWidth - max));
            if (dialog.hasBorder) {
                n8 += 8;
            }
            n = n8;
            // Height comes from the dialog for that width within the area above the soft keys, and
            // the panel is centred in that area.
            n2 = dialog.computeHeight(n, height);
            n3 = (width - n >> 1);
            n4 = (height - n2 >> 1);
        }
        dialog.setBounds(n3, n4, n, n2);
    }

    public static boolean isNonAnimatedScreen(final int n) {
        // False for screens 4, 5, 15 and 16, true otherwise.
        switch (n) {
            case 4:
            case 5:
            case 15:
            case 16: {
                return false;
            }
            default:
                return true;
        }
    }

    public final void drawLoadingBar(final Graphics g, final int n) {
        // Draws the loading screen for progress n, expected from 0 to 100, and resets tipIndex so
        // the tips start again after loading.
        this.tipIndex = 0;
        if (++this.animFrame > 4) {
            this.animFrame = 0;
        }
        Screen.clearSoftKeys();
        final int width = Screen.getScreenWidth();
        final int height = Screen.getScreenHeight();
        final BufferedGraphics a2;
        (a2 = Screen.getBufferedGraphics()).setColor(0);
        a2.fillRect(0, 0, width, height);
        // The bar is half the screen wide and max(height / 64, 5) tall, centred. Example: width
        // 240 and n 50 give a 120-wide bar filled 58 + 5 = 63 pixels from 2 pixels inside its left
        // edge.
        final int barWidth = width >> 1;
        final int max = Math.max(height >> 6, 5);
        final int n5 = width - barWidth >> 1;
        final int n7 = height - max >> 1;
        final int n8 = (barWidth - 4) * n / 100;
        a2.setColor(0);
        a2.drawRect(n5, n7, barWidth - 1, max - 1);
        a2.setColor(13395456);
        a2.fillRect(n5 + 2, n7 + 2, n8 + 5, max - 1);
        String s = Screen.getText(121);
        // animFrame cycles 0 to 4 across calls and appends that many dots.
        switch (this.animFrame) {
            case 1: {
                s += ".";
                break;
            }
            case 2: {
                s += "..";
                break;
            }
            case 3: {
                s += "...";
                break;
            }
            case 4: {
                s += "....";
                break;
            }
        }
        GameScreen.smallFont.drawString(g, s, Screen.getScreenWidth() >> 1, n7 - GameScreen.smallFont.getHeight(), 1);
        // Records where the label was drawn.
        GameScreen.loadingTextY = n7 - GameScreen.smallFont.getHeight();
    }

    public static void drawLoadingText(final Graphics graphics, final BitmapFont bitmapFont) {
        // Clears the screen and draws loadingText centred, one pixel above the bottom edge.
        final int x = Screen.getScreenWidth();
        final int a = Screen.getScreenHeight();
        final BufferedGraphics a2;
        (a2 = Screen.getBufferedGraphics()).setColor(0);
        a2.fillRect(0, 0, x, a);
        Math.max(a >> 6, 5);
        bitmapFont.drawString(graphics, GameScreen.loadingText, x >> 1, a - bitmapFont.getHeight() - 1, 1);
    }

    private static void drawSelectionBox(final Graphics graphics) {
        // Draws the full-width text box at boxY as four nested rectangles in palette colours 0 to
        // 3, each inset one more pixel; setupSubScreen must have set the box geometry.
        Screen.getScreenWidth();
        Screen.getScreenHeight();
        final int y = GameScreen.boxY;
        final int n9 = GameScreen.boxW;
        final int n10 = GameScreen.boxH;
        graphics.setColor(Palette.colors[0]);
        graphics.drawRect(0, y, n9, n10);
        graphics.setColor(Palette.colors[1]);
        graphics.fillRect(1, y + 1, n9 - 2, n10 - 2);
        graphics.setColor(Palette.colors[2]);
        graphics.drawRect(2, y + 2, n9 - 4, n10 - 4);
        graphics.setColor(Palette.colors[3]);
        graphics.fillRect(3, y + 3, n9 - 6, n10 - 6);
    }

    public static void drawCreditsPanel(final Graphics g, final String[] array) {
        // Draws the full-screen text panel: a colour 1770240 background, the box, the logo and
        // pause overlay only on screen 23, then array or, when array is null, menuLines scrolled
        // by scrollY inside the clip window, and the arrows. It updates scrollBottom and hides the
        // down arrow as paintScreen's page 4 and 5 branch does.
        g.setColor(1770240);
        g.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
        drawSelectionBox(g);
        if (GameScreen.currentScreen == 23) {
            if (GameScreen.logoImage != null) {
                GameScreen.logoImage.paint(g, GameScreen.logoX + GameScreen.logoImage.getWidth() / 2, GameScreen.logoY + GameScreen.logoImage.getWidth() / 2);
            }
            if (GameScreen.pauseOverlay != null) {
                GameScreen.pauseOverlay.advance(GameScreen.elapsedTime);
                GameScreen.pauseOverlay.paint(g, GameScreen.logoX + GameScreen.logoImage.getWidth() / 2, GameScreen.logoY + GameScreen.logoImage.getWidth() / 2);
            }
        }
        BaseCanvas.needsRepaint = true;
        final int fontHeight = GameScreen.bodyFont.getHeight();
        int n2 = GameScreen.scrollY - (fontHeight << 1) + 12;
        g.setClip(0, GameScreen.clipY, GameScreen.clipW, GameScreen.clipH);
        n2 += GameScreen.smallFont.getHeight() - 2;
        if (array == null) {
            for (int i = 0; i < GameScreen.menuLines.length; ++i) {
                GameScreen.bodyFont.drawString(g, GameScreen.menuLines[i], Screen.getScreenWidth() >> 1, n2, 1);
                n2 += fontHeight - 2;
            }
        }
        else {
            for (int j = 0; j < array.length; ++j) {
                GameScreen.bodyFont.drawString(g, array[j], Screen.getScreenWidth() >> 1, n2, 1);
                n2 += fontHeight - 2;
            }
        }
        GameScreen.scrollBottom = n2;
        if (n2 <= GameScreen.clipY + GameScreen.clipH) {
            GameScreen.downArrowVisible = false;
        }
        g.setClip(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
        if (GameScreen.upArrowVisible) {
            GameScreen.upArrow.paint(g, GameScreen.upArrowX + GameScreen.upArrow.getWidth() / 2, GameScreen.upArrowY + GameScreen.upArrow.getHeight() / 2);
        }
        if (GameScreen.downArrowVisible) {
            GameScreen.downArrow.paint(g, GameScreen.downArrowX + GameScreen.downArrow.getWidth() / 2, GameScreen.downArrowY + GameScreen.downArrow.getHeight() / 2);
        }
    }

    /**
     * Advances the box opening by n, capped at 600, and applies the scrolling dragMode asks for;
     * every path returns -1.
     */
    private int advanceTransition(final int n) {
        this.scrollTick += n;
        if ((GameScreen.transitionProgress += n) >= 600) {
            GameScreen.transitionProgress = 600;
        }
        if (this.scrollTick > 20) {
            // Scroll one font height per 300 ms, keeping the unused time
            if (this.dragMode == 0) {
                this.scrollRemainder += n;
                // Time turns into pixels at one font height per 300 units, and the time used is
                // taken off the remainder. Example: font height 12 and remainder 40 give 1 pixel,
                // and 40 - 25 leaves 15.
                final int n3 = this.scrollRemainder * GameScreen.bodyFont.getHeight() / 300;
                this.scrollRemainder -= n3 * 300 / GameScreen.bodyFont.getHeight();
                // Scrolling toward the start stops at the first-line position setupSubScreen chose
                // and hides the up arrow.
                if ((GameScreen.scrollY += n3) > GameScreen.clipY + GameScreen.bodyFont.getHeight()) {
                    GameScreen.scrollY = GameScreen.clipY + GameScreen.bodyFont.getHeight();
                    GameScreen.upArrowVisible = false;
                }
            }
            else if (this.dragMode == 1) {
                this.scrollRemainder += n;
                final int n2 = this.scrollRemainder * GameScreen.bodyFont.getHeight() / 300;
                this.scrollRemainder -= n2 * 300 / GameScreen.bodyFont.getHeight();
                // Scrolling toward the end stops once the last painted line fits inside the clip
                // window; this path returns before scrollTick is reset.
                if (GameScreen.scrollBottom <= GameScreen.clipY + GameScreen.clipH) {
                    GameScreen.downArrowVisible = false;
                    return -1;
                }
                GameScreen.scrollY -= n2;
            }
            this.scrollTick = 0;
        }
        // If both arrows are hidden but the text still overflows, the down arrow comes back.
        if (!GameScreen.upArrowVisible && !GameScreen.downArrowVisible && GameScreen.scrollBottom > GameScreen.clipY + GameScreen.clipH) {
            GameScreen.downArrowVisible = true;
        }
        return -1;
    }

    /**
     * Fetches the texts and wrapped lines for subScreen, recreates the arrows, computes box, clip,
     * scroll and arrow positions from the screen size, then restarts the opening at 0. Pages 4 and
     * 5 need logoImage from initScreen(0).
     */
    private void setupSubScreen() {
        if (this.subScreen == 4 || this.subScreen == 5) {
            GameScreen.logoX = Screen.getScreenWidth() - GameScreen.logoImage.getWidth() >> 1;
            GameScreen.logoY = GameScreen.logoImage.getHeight() - 10;
        }
        if (this.subScreen == -1) {
            this.titleText = Screen.getText(40);
            // The story text depends on isSpecialDevice, with text 24 appended in both cases.
            if (this.isSpecialDevice) {
                this.bodyText = Screen.getText(21) + Screen.getText(24);
            }
            else {
                this.bodyText = Screen.getText(20) + Screen.getText(24);
            }
            GameScreen.topLines = Dialog.wrapText(this.bodyText, GameScreen.bodyFont, Screen.getScreenWidth() - 40);
        }
        else if (this.subScreen == 1) {
            this.titleText = Screen.getText(103);
            this.subtitleText = Screen.getText(104);
            this.descText = Screen.getText(105);
            this.hintText = Screen.getText(108);
            this.infoText = Screen.getText(109);
            this.detailText = Screen.getText(106);
            this.extraText = Screen.getText(107);
            this.footerText = Screen.getText(115);
            this.noteText = Screen.getText(117);
            GameScreen.menuLines = Dialog.wrapText(this.descText, GameScreen.bodyFont, Screen.getScreenWidth() - 40);
            GameScreen.subLines = Dialog.wrapText(this.infoText, GameScreen.bodyFont, Screen.getScreenWidth() - 40);
            GameScreen.extraLines = Dialog.wrapText(this.extraText, GameScreen.bodyFont, Screen.getScreenWidth() - 40);
            GameScreen.noteLines = Dialog.wrapText(this.noteText, GameScreen.bodyFont, Screen.getScreenWidth() - 40);
            GameScreen.closingLines = Dialog.wrapText(Screen.getText(136), GameScreen.bodyFont, Screen.getScreenWidth() - 40);
        }
        else if (this.subScreen == 2) {
            this.titleText = Screen.getText(112);
            this.subtitleText = Screen.getText(113);
            this.descText = Screen.getText(114);
            this.hintText = Screen.getText(110);
            this.infoText = Screen.getText(111);
            GameScreen.menuLines = Dialog.wrapText(this.descText, GameScreen.bodyFont, Screen.getScreenWidth() - 40);
            GameScreen.subLines = Dialog.wrapText(this.infoText, GameScreen.bodyFont, Screen.getScreenWidth() - 40);
        }
        else if (this.subScreen == 3) {
            this.titleText = Screen.getText(118);
            this.subtitleText = Screen.getText(119);
            this.descText = Screen.getText(120);
            GameScreen.menuLines = Dialog.wrapText(this.descText, GameScreen.bodyFont, Screen.getScreenWidth() - 40);
        }
        else if (this.subScreen == 4) {
            this.bodyText = Screen.getText(92);
            GameScreen.menuLines = Dialog.wrapText(this.bodyText, GameScreen.bodyFont, Screen.getScreenWidth() - 40);
        }
        else if (this.subScreen == 5) {
            this.bodyText = Screen.getText(93);
            GameScreen.menuLines = Dialog.wrapText(this.bodyText, GameScreen.bodyFont, Screen.getScreenWidth() - 40);
        }
        GameScreen.upArrow = new Animator(393221);
        GameScreen.downArrow = new Animator(393224);
        // Geometry on 240 × 320 with font height 12: the story and help pages get boxY 41, boxH
        // 238, clipY 65 and clipH 190; page 4 gets boxY 138 and boxH 160, page 5 boxY 125 and boxH
        // 176.
        if (this.subScreen == 4) {
            GameScreen.boxH = Screen.getScreenHeight() / 2;
        }
        else if (this.subScreen == 5) {
            GameScreen.boxH = Screen.getScreenHeight() / 3 + 70;
        }
        else {
            GameScreen.boxH = Screen.getScreenHeight() - 82;
        }
        if (this.subScreen == 4) {
            GameScreen.boxY = Screen.getScreenHeight() / 3 + 32;
        }
        else if (this.subScreen == 5) {
            GameScreen.boxY = Screen.getScreenHeight() / 2 - 35;
        }
        else {
            GameScreen.boxY = 41;
        }
        GameScreen.boxW = Screen.getScreenWidth();
        GameScreen.clipY = GameScreen.boxY + 41 - 17;
        GameScreen.clipW = GameScreen.boxW;
        if (this.subScreen == 4 || this.subScreen == 5) {
            // Pages 4 and 5 clip to the box height less four font heights plus 15; the others keep
            // a margin of clipY above and below.
            GameScreen.clipH = GameScreen.boxH - (GameScreen.bodyFont.getHeight() << 2) + 15;
        }
        else {
            GameScreen.clipH = Screen.getScreenHeight() - (GameScreen.clipY << 1);
        }
        GameScreen.scrollY = GameScreen.clipY + GameScreen.bodyFont.getHeight();
        GameScreen.downArrowVisible = true;
        GameScreen.upArrowVisible = false;
        GameScreen.upArrowX = Screen.getScreenWidth() - GameScreen.upArrow.getWidth() >> 1;
        GameScreen.downArrowX = Screen.getScreenWidth() - GameScreen.downArrow.getWidth() >> 1;
        // On pages 4 and 5 the down arrow sits at the bottom of the box; elsewhere it mirrors boxY
        // from the screen bottom. Both use the up arrow's height.
        if (this.subScreen == 4 || this.subScreen == 5) {
            GameScreen.upArrowY = GameScreen.boxY;
            GameScreen.downArrowY = GameScreen.boxY + GameScreen.boxH - GameScreen.upArrow.getHeight();
        }
        else {
            GameScreen.upArrowY = GameScreen.boxY;
            GameScreen.downArrowY = Screen.getScreenHeight() - GameScreen.boxY - GameScreen.upArrow.getHeight();
        }
        // Restarting at 0 makes the box open again and holds back text and keys until it reaches
        // 600.
        GameScreen.transitionProgress = 0;
    }
}
