/*
 * A between-rounds screen that draws a centred image with a text panel inside it and steps through
 * text pages on Fire or Select. stage drives the sequence: 0 hides the panel, 1 shows a round
 * title, 2 shows the level text, 3 and 5 show story messages, and 4 shows a title page. From
 * stages 2 and 4 the screen may hand off to the midlet's screen state plus one. onPause picks the
 * starting stage on each activation, and onExit keeps resources only for screen states 3, 10, 12
 * and 14.
 */
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends GameScreen {

    private Sprite sprite;
    private WrappedTextList panel;
    /**
     * Record 0 of /newsline.ctx, which loadLevel places before each level number.
     */
    private byte[] levelWord;
    public byte stage;
    private static byte panelX;
    private static byte panelY;

    public MenuScreen() {
        // canvas is used here, so it must be set before this constructor body runs.
        levelWord = canvas.readResourceRecord("/newsline.ctx", 0);
    }

    public void onEnter() {
        sprite = new Sprite();
        // The centring flags are set before loadImage because loadImage reads them to place the
        // image.
        sprite.centerY();
        sprite.centerX();
        sprite.loadImage("/xn.png");

        panel = createTextList();
        panel.centerY();
        panel.setFillColor(0);

        // This matches the centred image position, so the panel sits at offset 6, 26 inside the
        // image. A 176-wide screen and a 128-wide image give spriteX 24 and panelX 30.
        int spriteX = (width - sprite.width) / 2;
        int spriteY = (height - sprite.height) / 2;
        panelX = (byte) (6 + spriteX);
        panelY = (byte) (26 + spriteY);
        panel.rightMargin = 10;
        panel.setBounds(panelX, panelY, 112, 56);
    }

    public void handleKey(int key) {
        switch (key) {
            case 1:
            case 5:
                panel.scrollUp();
                markDirty();
                break;
            case 3:
            case 7:
                panel.scrollDown();
                markDirty();
                break;
            // A fire press (9) and the Select command (11) step the sequence; a fire release (10)
            // is ignored.
            case 9:
            case 11:
                int title;
                switch (stage) {
                    case 0:
                        panel.clear();
                        stage = 1;
                        if (SpiderManMobile.storyMode) {
                            // screenState plus one names the next state; only 11 and 15 give
                            // story-mode text.
                            switch (getMidlet().screenState + 1) {
                                case 11:
                                    // Round 1 gives record 0, round 2 gives record 1, and any
                                    // other round gives record 2; the panel stays at stage 1 until
                                    // the next press.
                                    switch (SpiderManMobile.round) {
                                        case 1:
                                            title = 0;
                                            break;
                                        case 2:
                                            title = 1;
                                            break;
                                        default:
                                            title = 2;
                                            break;
                                    }
                                    panel.setText(canvas.readResourceRecord("/t.ctx", title));
                                    break;
                                case 15:
                                    panel.clear();
                                    // In story mode level is (round+1)/5+1, so round 4 gives
                                    // level 2 and round 9 gives level 3.
                                    loadLevel(SpiderManMobile.storyMode ? (SpiderManMobile.round + 1) / 5 + 1 : SpiderManMobile.round);
                                    stage = 2;
                                    break;
                            }
                        } else {
                            // Outside story mode the level is the round itself, and the title step
                            // is skipped.
                            loadLevel(SpiderManMobile.round);
                            stage = 2;
                        }
                        break;
                    case 4:
                        // Returns before markDirty, since control passes to the midlet's
                        // onLoadScreen.
                        advanceTo((byte) (getMidlet().screenState + 1));
                        return;
                    case 1:
                        panel.clear();
                        // In story mode at round 2, a press here shows level (2+1)/5+1 = 1 and
                        // moves to stage 2.
                        loadLevel(SpiderManMobile.storyMode ? (SpiderManMobile.round + 1) / 5 + 1 : SpiderManMobile.round);
                        stage = 2;
                        break;
                    case 2:
                        // A title page is shown only outside story mode at round 1; otherwise the
                        // game moves on at once.
                        if (SpiderManMobile.storyMode || SpiderManMobile.round != 1) {
                            advanceTo((byte) (getMidlet().screenState + 1));
                            return;
                        } else {
                            int title2 = 0;
                            panel.clear();
                            // A next state of 11 gives record 8, 15 gives record 10, and any other
                            // value gives record 0.
                            switch (getMidlet().screenState + 1) {
                                case 11:
                                    title2 = 8;
                                    break;
                                case 15:
                                    title2 = 10;
                                    break;
                            }
                            panel.setText(canvas.readResourceRecord("/t.ctx", title2));
                            stage = 4;
                        }
                        break;
                    case 3:
                        // A message shows once each time round/5 grows past the saved value, and
                        // the new value is saved so it is not shown again.
                        if (SpiderManMobile.round != 10 && SpiderManMobile.savedProgress < SpiderManMobile.round / 5) {
                            // Round 5 with savedProgress 0 passes, since 5/5 = 1, and shows record
                            // 14; round 15 shows record 16 instead.
                            int title3 = 14;
                            stage = 5;
                            panel.clear();
                            switch (SpiderManMobile.round) {
                                case 15:
                                    title3 = 16;
                                    break;
                            }
                            panel.setText(canvas.readResourceRecord("/t.ctx", title3));
                            SpiderManMobile.savedProgress = (byte) (SpiderManMobile.round / 5);
                            SpiderManMobile.saveRecords();
                            break;
                        }
                        // nothing new to show: continue as in stage 5
                    case 5:
                        // Above round 10 leave the menu; otherwise return to the hidden-panel
                        // stage.
                        if (SpiderManMobile.round > 10) {
                            showStage((byte) 0);
                        } else {
                            stage = 0;
                        }
                        break;
                }
                markDirty();
                break;
            case 13:
                // Back (13), labelled Pause in onPause, opens the select menu.
                showSelectMenu();
                break;
        }
    }

    public void onPause() {
        // In story mode at screen state 10 after round 1, the screen starts at stage 3 with record
        // 3, or record 4 at round 10 and record 5 at round 15.
        if (SpiderManMobile.storyMode && getMidlet().screenState == 10 && SpiderManMobile.round != 1) {
            int title = 3;
            panel.clear();
            stage = 3;
            switch (SpiderManMobile.round) {
                case 10:
                    title = 4;
                    break;
                case 15:
                    title = 5;
                    break;
            }
            panel.setText(canvas.readResourceRecord("/t.ctx", title));
            canvas.setSelectDefault();
            canvas.setBackCommand("Pause");
        } else {
            stage = 0;
            if (getMidlet().screenState == 14) {
                // At screen state 14 the first step runs at once; with a next state of 15, both
                // story and normal play reach stage 2 with the level text.
                handleKey(11);
            }
            canvas.setSelectDefault();
            canvas.setBackCommand("Pause");
        }
    }

    public void onExit() {
        // These states leave the sprite and panel in place; any other state releases them.
        switch (getMidlet().screenState) {
            case 3:
            case 10:
            case 12:
            case 14:
                break;
            default:
                getMidlet().releaseScreen(this);
                break;
        }
        canvas.removeAllCommands();
    }

    public void releaseScreen() {
        sprite = null;
        panel = null;
    }

    public void renderScreen(Graphics g) {
        clearBackground(g);
        sprite.paint(g);
        // Stage 0 draws only the background and the image.
        switch (stage) {
            case 0:
                break;
            default:
                panel.paint(g);
                break;
        }
    }

    public void advance() {
        handleKey(11);
    }

    private void loadLevel(int level) {
        panel.clear();
        // With a 5-byte level word and a one-digit level, the buffer is 7 bytes: the word at 0 to
        // 4, the separator at 5 and the digit at 6.
        byte[] levelDigits = getGameCanvas().getResources().digits(level);
        // the level word, one separator byte, then the level's digits
        byte[] data = new byte[levelWord.length + levelDigits.length + 1];
        for (int i = 0; i < levelWord.length; i++) {
            data[i] = levelWord[i];
        }
        data[levelWord.length] = -113;
        for (int i = 0; i < levelDigits.length; i++) {
            data[i + levelWord.length + 1] = levelDigits[i];
        }
        panel.setText(data);
        int title = 0;
        // The title is record 11 for a next state of 11, record 13 for 15, and record 0 otherwise.
        switch (getMidlet().screenState + 1) {
            case 11:
                title = 11;
                break;
            case 15:
                title = 13;
                break;
        }
        panel.centerY();
        // setText joins the title record to the merged text, after a line break.
        panel.setText(canvas.readResourceRecord("/t.ctx", title));
    }

    private void advanceTo(byte targetState) {
        getMidlet().onLoadScreen(targetState);
    }

    private void showStage(byte option) {
        getMidlet().showMenu(option);
    }
}
