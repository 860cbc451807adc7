import javax.microedition.lcdui.Graphics;

/**
 * Shows three images in turn, each for up to 3000 ms or until a select key, then opens the root
 * menu.
 */
public class IntroScreen extends GameScreen {
   public Sprite background;
   private int imageIndex = 0;

   public void onEnter() {
      this.background = new Sprite();
      this.background.centerX();
      this.background.centerY();
      this.background.setFillColor(0);
   }

   public void releaseScreen() {
      this.background = null;
   }

   public void onPause() {
      this.now = 0;
      this.showNextImage();
      GameScreen.canvas.setSelectDefault();
      GameScreen.canvas.setExitCommand();
   }

   public void onExit() {
      this.stop();
      if(GameMidlet.screenState > 1) {
         this.releaseScreen();
      }

      GameScreen.canvas.removeAllCommands();
   }

   public void showNextImage() {
      this.stop();
      // After the third image imageIndex is 3, so the next timeout or key press leaves for the
      // menu; the index is not reset, so entering again goes straight there.
      if(this.imageIndex == 3) {
         getMidlet().showMenu((byte)0);
      } else {
         switch(this.imageIndex) {
         case 0:
            this.background.loadImage("/xb");
            break;
         case 1:
            this.background.loadImage("/xc");
            break;
         case 2:
            this.background.loadImage("/xd");
         }

         ++this.imageIndex;
         // The timer is stopped at the top of showNextImage, so a key press restarts the full
         // 3000 ms for the next image.
         this.start(3000L);
      }

      this.markDirty();
   }

   public void onTick() {
      this.showNextImage();
   }

   public void handleKey(int keyCode) {
      switch(keyCode) {
      case 9:
      case 11:
         this.showNextImage();
         break;
      case 13:
         getMidlet().exit();
      }

   }

   public void renderScreen(Graphics g) {
      this.clearBackground(g);
      this.background.paint(g);
      this.clearDirty();
   }
}
