/*
 * Runs a menu with five levels (state 0 to 4) over a full-screen background image, using a
 * bordered text list near the lower-left corner. onEnter loads the texts and builds the widgets.
 * changeState swaps in the list text for a level and greys out entries that the saved progress
 * does not unlock. handleKey moves the cursor, acts on the chosen entry for the current state or
 * steps back one level, and leaves through the midlet's showMenu, showPage, onLoadScreen or exit.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Menu screen driven by state, which picks one of six texts from "/mm.ctx"; onEnter sets
 * state to -1 so the first changeState call always differs and builds the menu.
 */
public class MapScreen extends GameScreen {
   public byte[][] menuTexts;
   public byte state;
   public WrappedTextList menu;
   public Sprite background;

   /**
    * The top-level menu (state 0) offers an exit command, while deeper menus offer back instead.
    */
   public void onPause() {
      GameScreen.canvas.setSelectDefault();
      if(this.state == 0) {
         GameScreen.canvas.setExitCommand();
      } else {
         GameScreen.canvas.setBackDefault();
      }

   }

   public void onExit() {
      // Unless screenState is 4, the midlet releases this screen's data on leaving, so onEnter
      // must run again before the next use.
      if(GameMidlet.screenState != 4) {
         getMidlet().releaseScreen(this);
      }

      GameScreen.canvas.removeAllCommands();
   }

   public void onEnter() {
      this.state = -1;
      this.menuTexts = new byte[6][];
      this.menuTexts[0] = GameScreen.canvas.readResourceRecord("/mm.ctx", 0);
      this.menuTexts[1] = GameScreen.canvas.readResourceRecord("/mm.ctx", 1);
      this.menuTexts[2] = GameScreen.canvas.readResourceRecord("/mm.ctx", 2);
      this.menuTexts[3] = GameScreen.canvas.readResourceRecord("/mm.ctx", 3);
      this.menuTexts[4] = GameScreen.canvas.readResourceRecord("/mm.ctx", 4);
      this.menuTexts[5] = GameScreen.canvas.readResourceRecord("/mm.ctx", 5);
      this.background = new Sprite();
      this.background.setBounds(0, 0, GameScreen.width, GameScreen.height);
      this.background.loadImage("/xa.png");
      // The list is 75 by 60 pixels, 2 pixels from the left edge and 4 above the bottom. On a
      // screen 208 pixels high, y is 208 - 60 - 4 = 144.
      int width = 75;
      int height = 60;
      int x = 2;
      int y = GameScreen.height - height - 4;
      this.menu = GameScreen.createBorderedTextList();
      this.menu.centerX();
      this.menu.centerY();
      this.menu.setBounds(x, y, width, height);
   }

   public void releaseScreen() {
      SpiderManMobile.soundPlayer.release();
      this.menu = null;
      this.background = null;
      this.menuTexts = null;
   }

   public void handleKey(int keyCode) {
      // pos is the parent entry to restore on back. Menus 1, 3 and 4 are opened from entries 0, 2
      // and 3 of menu 0, since showMenu there gets cursor + 1. Menu 2 is opened from entry 1 of
      // menu 1, which is 2 - 1.
      byte pos = (byte)(this.state - 1);
      byte i;
      switch(keyCode) {
      case 1:
         this.menu.moveUp();
         this.markDirty();
         break;
      case 3:
         this.menu.moveDown();
         this.markDirty();
         break;
      // Select keys return early on a greyed entry, then fall through into case 48, which acts on
      // the cursor without that check.
      case 9:
      case 11:
         i = this.menu.getCursor();
         if(this.menu.greyed[i]) {
            return;
         }
      case 48:
         switch(this.state) {
         case 0:
            // Entries are counted from 1 here, so entries 1, 3 and 4 open the menu of the same
            // number. Entry 2 resumes the saved game and entry 5 exits.
            switch(this.menu.getCursor() + 1) {
            case 1:
            case 3:
            case 4:
               getMidlet().showMenu((byte)(this.menu.getCursor() + 1));
               break;
            case 2:
               // The stored level is one higher than the screen index passed to onLoadScreen: a
               // stored 3 loads screen 2. A result below 0, or a negative round, means there is
               // nothing to resume, which is the same test changeState uses to grey this entry.
               i = SpiderManMobile.savedLevelState;
               i = (byte)(i - 1);
               byte round = SpiderManMobile.savedRound;
               if(i < 0 || round < 0) {
                  return;
               }

               SpiderManMobile.round = round;
               SpiderManMobile.storyMode = true;
               getMidlet().onLoadScreen(i);
               break;
            case 5:
               GameScreen.midlet.exit();
            }
            break;
         case 1:
            switch(this.menu.getCursor()) {
            case 0:
               SpiderManMobile.round = 1;
               SpiderManMobile.storyMode = true;
               getMidlet().onLoadScreen((byte)10);
               break;
            case 1:
               SpiderManMobile.storyMode = false;
               getMidlet().showMenu((byte)2);
            }
            break;
         // Both entries start at round 1, on screen 10 or 14. storyMode keeps the value menu 1 set
         // before opening this menu.
         case 2:
            switch(this.menu.getCursor()) {
            case 0:
               SpiderManMobile.round = 1;
               getMidlet().onLoadScreen((byte)10);
               break;
            case 1:
               SpiderManMobile.round = 1;
               getMidlet().onLoadScreen((byte)14);
            }
            break;
         case 3:
            switch(this.menu.getCursor()) {
            case 0:
               getMidlet().showPage((byte)0);
               break;
            case 1:
               getMidlet().showPage((byte)2);
               break;
            case 2:
               getMidlet().showPage((byte)3);
            }
            break;
         case 4:
            switch(this.menu.getCursor()) {
            case 0:
               SpiderManMobile.toggleSound();
               this.menu.clear();
               // Texts 4 and 5 are the two texts of this menu, chosen by the setting value after
               // the toggle.
               this.menu.setText(this.menuTexts[4 + (SpiderManMobile.soundPlayer.enabled?0:1)]);
               this.markDirty();
               break;
            case 1:
               getMidlet().showPage((byte)4);
            }
         }
         break;
      case 13:
         switch(this.state) {
         case 0:
            GameScreen.midlet.exit();
            return;
         case 1:
         case 3:
         case 4:
            // Back restores the parent's cursor and scrolls so that it is visible. With 3 visible
            // rows and cursor 3, topIndex is max(0, 3 - 3 + 1) = 1.
            getMidlet().showMenu((byte)0);
            this.menu.cursor = pos;
            this.menu.topIndex = (byte)Math.max(0, this.menu.cursor - this.menu.visibleRows + 1);
            return;
         case 2:
            getMidlet().showMenu((byte)1);
            // Here only the cursor is set to pos, which is 1, and topIndex is left unchanged.
            this.menu.cursor = pos;
            return;
         }
      }

   }

   public void renderScreen(Graphics g) {
      this.clearBackground(g);
      this.background.paint(g);
      this.menu.paint(g);
   }

   public void changeState(byte state, byte cursor) {
      if(state != this.state) {
         byte i;
         // Leaving state 0 swaps its exit command for back.
         if(this.state == 0) {
            GameScreen.canvas.removeAllCommands();
            GameScreen.canvas.setSelectDefault();
            GameScreen.canvas.setBackDefault();
         }

         this.state = state;
         this.menu.clear();
         // state indexes menuTexts directly, so it must lie between 0 and 5.
         this.menu.setText(this.menuTexts[state]);
         this.menu.cursor = cursor;

         // Greying is cleared on every change and then set again below from the saved data.
         for(i = 0; i < this.menu.greyed.length; ++i) {
            this.menu.greyed[i] = false;
         }

         switch(this.state) {
         case 0:
            GameScreen.canvas.removeAllCommands();
            GameScreen.canvas.setSelectDefault();
            GameScreen.canvas.setExitCommand();
            if(SpiderManMobile.savedLevelState - 1 >= 0 && SpiderManMobile.savedRound >= 0) {
               break;
            }

            // no saved level to resume
            this.menu.greyed[1] = true;
            break;
         case 1:
         case 2:
         case 3:
            // A savedProgress below 1 greys entry 1 of menu 1. Below 3, it greys entry 1 of menu 2
            // and entry 2 of menu 3.
            i = SpiderManMobile.savedProgress;
            switch(this.state) {
            case 1:
               if(i < 1) {
                  this.menu.greyed[1] = true;
               }
               break;
            case 2:
               if(i < 3) {
                  this.menu.greyed[1] = true;
                  break;
               }
               break;
            case 3:
               if(i < 3) {
                  this.menu.greyed[2] = true;
               }
            }
            break;
         case 4:
            // The text set above is replaced with text 4 or 5, since text 4 alone does not
            // reflect the current setting.
            this.menu.clear();
            this.menu.setText(this.menuTexts[4 + (SpiderManMobile.soundPlayer.enabled?0:1)]);
         }

         this.markDirty();
      }

   }
}
