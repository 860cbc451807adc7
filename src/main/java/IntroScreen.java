import javax.microedition.lcdui.Graphics;

/**
 * Shows three images in turn, each for up to 3000 ms or until a select key, then opens the root
 * menu.
 */
public class IntroScreen extends Screen {
   public ImageBox background;
   private int messageIndex = 0;

   public void loadScene() {
      this.background = new ImageBox();
      this.background.centerX();
      this.background.centerY();
      this.background.setFillColor(0);
   }

   public void unloadScene() {
      this.background = null;
   }

   public void enterScene() {
      this.elapsedTicks = 0;
      this.showNextMessage();
      Screen.engine.onTick();
      Screen.engine.stopShake();
   }

   public void exitScene() {
      this.manager();
      if(GameState.screenState > 1) {
         this.unloadScene();
      }

      Screen.engine.saveRecords();
   }

   public void showNextMessage() {
      this.stopTimer();
      // After the third image messageIndex is 3, so the next timeout or key press leaves for the
      // menu; the index is not reset, so entering again goes straight there.
      if(this.messageIndex == 3) {
         manager().showMenu((byte)0);
      } else {
         switch(this.messageIndex) {
         case 0:
            this.background.loadImage("/xb");
            break;
         case 1:
            this.background.loadImage("/xc");
            break;
         case 2:
            this.background.loadImage("/xd");
         }

         ++this.messageIndex;
         // The timer is stopped at the top of showNextMessage, so a key press restarts the full
         // 3000 ms for the next image.
         this.startTimer(3000L);
      }

      this.requestRepaint();
   }

   public void handleKey(int keyCode) {
      switch(keyCode) {
      case 9:
      case 11:
         this.showNextMessage();
         break;
      case 13:
         manager().skipIntro();
      }

   }

   public void drawScene(Graphics g) {
      this.drawBackground(g);
      this.background.paint(g);
      this.finishFrame();
   }
}
