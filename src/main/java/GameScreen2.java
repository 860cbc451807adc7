/*
 * A full-screen text page. onEnter loads five text records into pages and builds a background
 * panel and a scrolling text list inset from the screen edges; setStage then picks which page the
 * list shows. Up and down scroll the list, and Back returns to a menu chosen from
 * SpiderManMobile.currentPage.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen2 extends GameScreen {

    public Sprite panel;
    public WrappedTextList textList;
    public byte[][] pages;
    public byte stage;

    public void onEnter() {
        // -1 matches no page, so the first setStage call always loads text.
        stage = -1;

        panel = new Sprite();
        panel.setBounds(0, 0, getGameCanvas().getWidth(), getGameCanvas().getHeight());

        pages = new byte[5][];
        pages[0] = canvas.readResourceRecord("/mh.ctx", 0);
        pages[1] = canvas.readResourceRecord("/mh.ctx", 1);
        pages[2] = canvas.readResourceRecord("/mh.ctx", 2);
        pages[3] = canvas.readResourceRecord("/mh.ctx", 3);
        pages[4] = canvas.readResourceRecord("/mh.ctx", 4);

        textList = createTextList();
        textList.setVisible();
        textList.setBorderColor(0);
        // The index argument is unused.
        textList.setFillColorIndexed(0, 0xFF0000);
        textList.rightMargin = 10;
        // The list sits 4 pixels in from the left, top and right and 14 pixels up from the bottom;
        // a 176 by 208 screen gives a 168 by 190 list.
        textList.setBounds(4, 4, getGameCanvas().getWidth() - 8, getGameCanvas().getHeight() - 18);
    }

    public void releaseScreen() {
        textList = null;
        panel = null;

        for (int i = 0; i < pages.length; i++) {
            pages[i] = null;
        }
    }

    public void renderScreen(Graphics g) {
        // The panel is painted before the list so that the text lies over it.
        clearDirty();
        panel.paint(g);
        textList.paint(g);
    }

    public void handleKey(int key) {
        switch (key) {
            case 1:
                textList.scrollUp();
                markDirty();
                break;
            case 3:
                textList.scrollDown();
                markDirty();
                break;
            case 13:
                // Back leads to menu 3 from pages 0 to 3 and to menu 4 from page 4; other pages
                // ignore it.
                switch (SpiderManMobile.currentPage) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        getMidlet().showMenu((byte) 3);
                        break;
                    case 4:
                        getMidlet().showMenu((byte) 4);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stage must be 0 to 4 to index pages; repeat calls with the same stage do nothing, so the
     * scroll position is kept.
     */
    public void setStage(byte stage, byte panelId) {
        if (stage != this.stage) {
            this.stage = stage;
            // The scroll position goes back to the top before the new page is set.
            textList.topIndex = 0;
            textList.setText(pages[stage]);
            markDirty();
        }
    }

    public void onPause() {
        // Commands are added on each activation and removed again by onExit.
        canvas.setSelectDefault();
        canvas.setBackDefault();
    }

    public void onExit() {
        // releaseScreen is reached for every screenState value before the commands are removed.
        if (getMidlet().screenState == 2) {
            if (getMidlet().screenState != 3) {
                getMidlet().releaseScreen(this);
            }
        } else {
            getMidlet().releaseScreen(this);
        }
        canvas.removeAllCommands();
    }
}
