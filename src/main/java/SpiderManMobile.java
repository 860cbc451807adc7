/*
 * Runs the game's lifecycle. onStart loads tunes, reads saved settings from the "SMM" record
 * store, builds the shared sprite layer, the message box and the pause menu text, then shows an
 * intro screen. The key callbacks move between page, menu and level screens, set
 * GameMidlet.screenState, and track lives and rounds. Loading screen types 11, 13 or 15 rebuilds
 * the row of life icons and caches the message records. Icons, shake counters and messages are
 * static, so screens call loseLife, showMessage, updateShake and paint without an instance.
 * toggleSound reaches the canvas through the instance stored by the constructor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class SpiderManMobile extends GameMidlet
{
    // Static variables
    public static byte currentPage = -1;
    /**
     * Stage counter that onLoadScreen uses to decide life resets and bonuses.
     */
    public static int round;
    /**
     * Built with two buckets in onStart; life icons live in bucket 1.
     */
    private static SpriteBuckets spriteLayer;
    private static WrappedTextList messageBox;
    /**
     * Running sum of scroll deltas, reset to 0 whenever the icons are rebuilt.
     */
    private static int scrollOffset = 0;
    private static AnimSprite[] lifeIcons;
    private static boolean lifeLostPending;
    /**
     * Number of icon slots to build, kept at least equal to lives so lost lives show an empty
     * cell.
     */
    private static int maxLifeIcons = 3;
    /**
     * -1 means no message, and paint then skips the box.
     */
    private static byte messageIndex = -1;
    /**
     * Drives updateShake: a negative value counts up to zero, a positive one counts down, and 0
     * means idle.
     */
    private static byte shakeOffset;
    private static boolean shaking = false;
    /**
     * Idle ticks counted by updateShake, reset by stopShake and on each shake start.
     */
    private static byte shakeTimer;
    public static int lives = 3;
    public static boolean shakeEnabled = true;
    /**
     * Filled per level by createLifeIcons and set to null by clearLifeIcons.
     */
    private static byte[][] messages;
    public static boolean soundOn = true;
    public static SoundPlayer soundPlayer;
    /**
     * These three bytes are stored at positions 1 to 3 of record 1; -1 means nothing is saved.
     */
    public static byte savedLevelState = -1;
    public static byte savedRound = -1;
    public static byte savedProgress = 0;
    public static boolean storyMode;
    private static SpiderManMobile instance;
    /**
     * Screen parked by fire key 2; while non-null, showMenu restores it instead of opening the
     * menu.
     */
    public static GameScreen savedScreen;
    /**
     * screenState captured together with savedScreen.
     */
    private static byte savedState;
    
    // Instance variables
    public GameScreen2 pageScreen;
    public MapScreen menuScreen;
    
    public void startApp() throws MIDletStateChangeException {
        super.startApp();
    }
    
    public SpiderManMobile() {
        // The static instance lets the static toggleSound reach the canvas.
        screenState = 1;
        round = 1;
        instance = this;
    }
    
    public void onStart() {
        // Encoded tunes handed to SoundPlayer.load; showMenu plays index 0.
        String[] tunes = {
            "024A3A80C02251CA3902103702102B02103902103702102B021039021037021008961C81581582C8C145605607205605606E0560560720560B23051581C81581582C8C14560560720560560B2B051581582C9C14560B2B0515808054AB4C3564C241849AA30D2A120C2AD30D591028830E34D34B30A8882000",
            "024A3A80400191CA2ED2CD22D5916A8E35651A54A000",
            "024A3A80400191CA2AD30D5936A8D34E3164D854A000",
            "024A3A80400131CA2B02F43343943342F42B4000",
            "024A3A80400171CB2D42B423451CA19A18A16A15A000",
            "024A3A80400131C9718A18A19A19A1AA1AA000",
            "024A3A80400171CE511A24DD0C50AD0951072800"
        };
        
        soundPlayer = new SoundPlayer();
        soundPlayer.load(tunes);
        
        // Must run before the next step, since it sets soundOn from storage.
        loadRecords();
        
        // Apply the saved sound setting
        soundPlayer.enabled = soundOn;
        
        // Initialize sprite layer
        spriteLayer = new SpriteBuckets(2);
        // The layer covers the bottom 20-pixel strip, where the life icons sit.
        spriteLayer.setBounds(0, GameScreen.height - 20, GameScreen.width, 20);
        
        // Loading bar
        messageBox = GameScreen.createTextList();
        int boxWidth = 82;
        messageBox.setBorderColor(0);
        messageBox.setColors(0xFF0000, 0x800000); // Colors
        // Centred horizontally; with a width of 176 the box starts at x = (176 - 82) / 2 = 47.
        messageBox.setBounds((GameScreen.width - boxWidth) / 2, (GameScreen.height - 20) / 2, boxWidth, 20);
        
        // Shake only if screen height < 112
        shakeEnabled = GameScreen.height < 112;
        
        // Pause menu header, bounds and content for the current sound setting
        byte[] pauseHeader = this.getCanvas().readResourceRecord("/mp.ctx", 2);
        GameScreen.textList.prefixText = pauseHeader;
        GameScreen.textList.setBounds(10, 10, GameScreen.width - 20, GameScreen.height - 20);
        // Index 0 is used when sound is on and 1 when it is off, the same mapping toggleSound
        // uses.
        int soundIndex = soundPlayer.enabled ? 0 : 1;
        byte[] pauseItems = this.getCanvas().readResourceRecord("/mp.ctx", soundIndex);
        GameScreen.textList.setText(pauseItems);
        
        // Built once and reused by every showPage call.
        pageScreen = new GameScreen2();
        
        // Show the first screen
        IntroScreen logoScreen = new IntroScreen();
        this.getCanvas().setScreen(logoScreen);
    }
    
    public void onStop() {
        this.getCanvas().screen.stop();
    }
    
    public void showPage(byte option) {
        // Options 0, 2 and 3 set state 3 and option 4 sets state 2; any other option leaves
        // screenState as it was.
        switch (option) {
            case 0:
            case 2:
            case 3:
                GameMidlet.screenState = 3;
                break;
            case 4:
                GameMidlet.screenState = 2;
                break;
        }
        
        currentPage = option;
        this.getCanvas().setScreen(pageScreen);
        pageScreen.setStage(currentPage, (byte)0);
    }
    
    /**
     * If a screen was parked by fire key 2, this restores it with its state instead of opening the
     * menu screen, and the option is ignored.
     */
    public void showMenu(byte option) {
        if (savedScreen != null) {
            // The page opened by fire key 2 goes to releaseScreen. The parked screen is then put
            // straight into the canvas field rather than through setScreen, and its select menu is
            // reopened.
            this.releaseScreen(this.getCanvas().screen);
            this.getCanvas().screen = savedScreen;
            GameMidlet.screenState = savedState;
            savedScreen.showSelectMenu();
            // Clearing it sends the next showMenu down the normal path.
            savedScreen = null;
        } else {
            GameMidlet.nextState = option;
            GameMidlet.screenState = 4;
            // The menu screen is created once and reused afterwards.
            if (menuScreen == null) {
                menuScreen = new MapScreen();
            }
            
            this.getCanvas().setScreen(menuScreen);
            menuScreen.changeState(GameMidlet.nextState, (byte)0);
            
            // The opening tune plays only when the menu is entered with option 0.
            if (option == 0) {
                soundPlayer.play(0);
            }
        }
    }
    
    public void onBackKey(byte key) {
        switch (key) {
            case 5:
            case 6:
                // Keys 5 and 6 wipe the saved level in story mode before returning to the menu.
                if (storyMode) {
                    savedLevelState = -1;
                    saveRecords();
                }
                showMenu((byte)0);
                break;
                
            // Key 7 advances the level: each screen state moves to the next screen, and round
            // counts completed stages. In story mode round jumps from 1 to 5, then rises by 5.
            case 7:
                if (storyMode) {
                    // In story mode only leaving state 15 advances round. Outside story mode round
                    // rises on every press, whatever the state.
                    switch (GameMidlet.screenState) {
                        case 11:
                            onLoadScreen((byte)14);
                            break;
                        case 15:
                            if (round == 1) {
                                round = 5;
                            } else {
                                round += 5;
                            }
                            onLoadScreen((byte)10);
                            break;
                    }
                } else {
                    round++;
                    switch (GameMidlet.screenState) {
                        case 11:
                            onLoadScreen((byte)10);
                            break;
                        case 15:
                            onLoadScreen((byte)14);
                            break;
                    }
                }
                break;
        }
        
        // Runs after every key, handled or not. Icons and messages come back only when
        // onLoadScreen loads type 11, 13 or 15.
        clearLifeIcons();
    }
    
    public void onLoadScreen(byte screenType) {
        GameScreen screen = null;
        
        // Types 10, 12 and 14 build a MenuScreen, 11 a LevelScreen and 15 an OverScene; any other
        // type leaves screen null.
        switch (screenType) {
            case 10:
            case 12:
            case 14:
                screen = new MenuScreen();
                break;
            case 11:
                screen = new LevelScreen();
                break;
            case 15:
                screen = new OverScene();
                break;
        }
        
        GameMidlet.screenState = screenType;
        
        if (screenType == 11 || screenType == 13 || screenType == 15) {
            // Lives reset to 3 in story mode, on the first stage or after losing all lives.
            // Otherwise every third stage (round 4, 7, 10...) grants a life, up to 5.
            if (storyMode || round == 1 || lives == 0) {
                maxLifeIcons = lives = 3;
            } else if ((round - 1) % 3 == 0 && 
                       screenType != 10 && 
                       screenType != 12 && 
                       screenType != 14) {
                // With round 7 and 4 lives, lives becomes 5; at 5 no more are added.
                if (lives < 5) {
                    lives++;
                }
                // maxLifeIcons only grows, so icons for lost lives stay on screen in the empty
                // frame.
                if (lives > maxLifeIcons) {
                    maxLifeIcons = lives;
                }
            }
            
            // Rebuilt on every such load so the icon count and their cells match the new lives.
            createLifeIcons();
        }
        
        this.getCanvas().setScreen(screen);
        screen = null;
    }
    
    private void createLifeIcons() {
        Image iconImage = this.getCanvas().loadImage("/xi.png");
        // Icons sit 17 pixels apart from x = 0 along the bottom. Each reads a 16-pixel cell of the
        // image: offset 0 for a life, 16 for the just-lost mark, 32 for empty.
        lifeIcons = new AnimSprite[maxLifeIcons];
        
        for (int i = 0; i < maxLifeIcons; i++) {
            lifeIcons[i] = new AnimSprite(iconImage, 1);
            lifeIcons[i].posX = i * 17;
            lifeIcons[i].posY = GameScreen.height - iconImage.getHeight();
            lifeIcons[i].frameWidth = 16;
            
            // With 2 lives and 4 slots, icons 2 and 3 start on the empty cell.
            if (i >= lives) {
                lifeIcons[i].frameOffset = 32;
            }
            
            spriteLayer.addToBucket(lifeIcons[i], 1);
        }
        
        messages = new byte[5][];
        // Five message records are cached here, indexed by showMessage's argument; they are
        // released together with the icons.
        for (int i = 0; i < 5; i++) {
            messages[i] = this.getCanvas().readResourceRecord("/h.ctx", i);
        }
        
        // Fresh icons start at their base height, so the scroll and shake state is reset to match.
        scrollOffset = 0;
        shaking = false;
        shakeOffset = 0;
        
        iconImage = null;
    }
    
    private void clearLifeIcons() {
        if (lifeIcons != null) {
            for (int i = 0; i < lifeIcons.length; i++) {
                if (lifeIcons[i] != null) {
                    // Icons are taken out of bucket 1, where createLifeIcons put them.
                    spriteLayer.removeFromBucket(lifeIcons[i], 1);
                }
            }
        }
        
        // With no icons, a call only nulls these fields.
        lifeIcons = null;
        messages = null;
    }
    
    public void onFireKey(byte key) {
        // Every key except the sound toggle closes the select popup and drops the canvas commands.
        if (key != 1) {
            GameScreen.selectOpen = false;
            this.getCanvas().removeAllCommands();
        }
        
        switch (key) {
            case 0:
                this.getCanvas().screen.onPause();
                break;
                
            case 1:
                toggleSound();
                break;
                
            case 2:
                // The current screen is parked so showMenu can return to it from the menu.
                savedScreen = this.getCanvas().screen;
                savedState = GameMidlet.screenState;
                
                switch (GameMidlet.screenState) {
                    case 10:
                    case 11:
                        showPage((byte)0);
                        break;
                    case 14:
                    case 15:
                        showPage((byte)2);
                        break;
                }
                break;
                
            case 3:
                if (storyMode) {
                    // Even states are raised to the next odd one, so 10 is saved as 11 and 14 as
                    // 15; odd states are kept.
                    savedLevelState = (GameMidlet.screenState % 2 == 0) 
                        ? (byte)(GameMidlet.screenState + 1) 
                        : GameMidlet.screenState;
                    savedRound = (byte)round;
                    saveRecords();
                }
                // Icons are cleared before the menu replaces the level.
                clearLifeIcons();
                showMenu((byte)0);
                break;
        }
    }
    
    public void onPoundKey() {
        toggleSound();
    }
    
    public static void toggleSound() {
        // The new setting is saved at once and playback stops on mute. The pause menu text is
        // reloaded from record 0 or 1 so its items match.
        soundPlayer.enabled = !soundPlayer.enabled;
        soundOn = soundPlayer.enabled;
        
        saveRecords();
        
        if (!soundOn) {
            soundPlayer.stop();
        }
        
        // Update the popup content using the static instance
        GameScreen.textList.clear();
        int soundIndex = soundOn ? 0 : 1;
        byte[] pauseItems = instance.getCanvas().readResourceRecord("/mp.ctx", soundIndex);
        GameScreen.textList.setText(pauseItems);
    }
    
    public static void loseLife() {
        // Lose a life and mark its icon; updateShake changes the mark afterwards
        if (lives > 0) {
            // Decrement first, then clamp into the array. With 3 lives and 3 icons, lives becomes
            // 2 and icon 2 gets the 16-pixel mark.
            int iconIndex = Math.min(--lives, lifeIcons.length - 1);
            lifeIcons[iconIndex].frameOffset = 16;
            lifeLostPending = true;
        }
        // If a shake is settled, this starts its return.
        stopShake();
    }
    
    public static void showMessage(byte index) {
        messageIndex = index;
        messageBox.clear();
        
        // An index of -1 just leaves the box cleared, and paint stops drawing it.
        if (messageIndex != -1) {
            messageBox.setVisible();
            messageBox.clear();
            
            // Out-of-range or missing records leave the box open but empty rather than failing.
            if (messageIndex >= 0 && messageIndex < messages.length && messages[messageIndex] != null) {
                messageBox.setText(messages[messageIndex]);
            }
            
            stopShake();
        }
    }
    
    public static void paint(Graphics g) {
        // A full-screen clip undoes any clip left by a sprite; the message box is drawn over the
        // layer.
        g.setClip(0, 0, GameScreen.width, GameScreen.height);
        spriteLayer.paint(g);
        
        if (messageIndex != -1) {
            messageBox.paint(g);
        }
    }
    
    public static void updateShake() {
        // Moves the life icons by 10 pixels at fixed steps while the counter runs back to zero
        switch (shakeOffset) {
            case -6:
            case -3:
                scroll(10);
                break;
            case 3:
            case 6:
                scroll(-10);
                break;
        }
        
        // Starting at -6, the ticks at -6 and -3 each scroll by +10, so the icons sink 20 pixels
        // over six calls and stay there. stopShake's 6 raises them 20 over the next six.
        if (shakeOffset < 0) {
            shakeOffset++;
        } else if (shakeOffset > 0) {
            shakeOffset--;
        } else {
            shakeTimer++;
            
            // Counting happens only while settled: every 13th idle call resets the timer, and
            // starts a shake if none is active.
            if (shakeEnabled && shakeTimer > 12) {
                if (!shaking && shakeOffset == 0) {
                    shakeOffset = -6;
                    shaking = true;
                }
                shakeTimer = 0;
            }
        }
        
        if (lifeLostPending) {
            // After loseLife, the next tick turns the icon at index lives, the one just lost, to
            // the empty cell. The 16-pixel mark therefore shows for a single tick.
            int iconIndex = Math.max(0, Math.min(lives, lifeIcons.length - 1));
            lifeIcons[iconIndex].frameOffset = 32;
            lifeLostPending = false;
        }
    }
    
    public static void stopShake() {
        // A call while the icons are still moving only resets the timer and leaves shaking set.
        // The icons then stay lowered until a later call finds the offset at 0.
        if (shaking && shakeOffset == 0) {
            shakeOffset = 6;
            shaking = false;
        }
        shakeTimer = 0;
    }
    
    public static void scroll(int delta) {
        // Only the life icons move; positive deltas move them down.
        scrollOffset += delta;
        
        for (int i = 0; i < lifeIcons.length; i++) {
            if (lifeIcons[i] != null) {
                lifeIcons[i].posY += delta;
            }
        }
    }
    
    public static void loadRecords() {
        try {
            // If the MIDlet has no record stores, "SMM" is created with an empty record 1 and the
            // current defaults are written to it.
            if (RecordStore.listRecordStores() == null) {
                RecordStore store = RecordStore.openRecordStore("SMM", true);
                byte[] emptyRecord = null;
                store.addRecord(emptyRecord, 0, 0);
                store.closeRecordStore();
                saveRecords();
            }
            
            RecordStore store = RecordStore.openRecordStore("SMM", true);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            
            // A record shorter than four bytes, or any exception, keeps the static defaults.
            if (data.length >= 4) {
                soundOn = (data[0] == 1);
                savedLevelState = data[1];
                savedRound = data[2];
                savedProgress = data[3];
            }
        } catch (Exception e) {}
    }
    
    /**
     * Byte layout: 0 is the sound flag, 1 the saved level state, 2 the saved round and 3 the
     * progress.
     */
    public static void saveRecords() {
        try {
            RecordStore store = RecordStore.openRecordStore("SMM", true);
            byte[] data = new byte[4];
            data[0] = (byte)(soundOn ? 1 : 0);
            data[1] = savedLevelState;
            data[2] = savedRound;
            data[3] = savedProgress;
            
            // Record 1 is overwritten in place. Any failure, such as a missing record, is
            // swallowed.
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {}
    }
}
