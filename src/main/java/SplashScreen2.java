/*
 * Runs a splash screen in one of two modes. In mode 0, show starts a thread that sets up the
 * dialogs, language text, fonts, images and data and then sets the static ready flag. While that
 * runs, the logo is drawn with animated dots, and update opens the login screen only once ready is
 * set and a 40-tick countdown has run out. In mode 1, ten slices of a sprite sheet are drawn on
 * black at the bottom right, with a bounce wave passing across them, and the thread only sets
 * ready.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen2 extends BaseScreen implements Runnable {
   private int mode;
   /**
    * Static and not reset in this code, so a later mode-0 splash in the same run does not wait
    * again.
    */
   private static int introCountdown = 40;
   private Image spriteSheet;
   private byte[][] frameRegions;
   private byte[] frameTimers;
   private byte[] frameOffsets;
   private byte frameIndex;
   public static boolean ready;

   public SplashScreen2(int mode) {
      super(true);
      this.mode = mode;
      if(mode == 0) {
         this.loadResources(0);
      } else if(mode == 1) {
         this.loadResources(1);
         // Each pair is a slice's x offset and width within the sprite sheet.
         this.frameRegions = new byte[][]{{0, 16}, {17, 12}, {29, 14}, {43, 15}, {64, 10}, {75, 12}, {88, 5}, {97, 6}, {105, 6}, {113, 6}};
         this.frameTimers = new byte[10];
         // Indexed by a slice's timer (0–3): the vertical lift in pixels, so a slice rises 3,
         // drops back, dips 2 and settles as its timer counts down.
         this.frameOffsets = new byte[]{0, -2, 0, 3};
      }
   }

   public final void show(int id, boolean flag) {
      Display2.setScreen(this);
      // Cleared before the thread starts so update cannot act on a flag left over from an earlier
      // run.
      ready = false;
      (new Thread(this)).start();
      ImageTools.clearCache();
      history.removeAllElements();
   }

   public final void update() {
      switch(this.mode) {
      case 0:
         // leave the splash once loading is done and the countdown has run out
         if(introCountdown <= 0 && ready) {
            (new LoginScreen()).show(0);
         } else {
            --introCountdown;
         }
         break;
      case 1:
         for(int i = 0; i < 10; ++i) {
            if(this.frameTimers[i] > 0) {
               --this.frameTimers[i];
            }
         }

         // frameIndex cycles 0–15, so each pass of the wave raises slices 0–9 in turn, followed by
         // six ticks that raise none.
         if(this.frameIndex < 10) {
            this.frameTimers[this.frameIndex] = 3;
         }

         ++this.frameIndex;
         if(this.frameIndex > 15) {
            this.frameIndex = 0;
         }
         break;
      }

   }

   public final void paintBackground() {
      switch(this.mode) {
      case 0:
         Display2.graphics.setColor(13428479);
         Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
         Display2.graphics.drawImage(Assets.logo, Display2.centerX, Display2.centerY, 3);
         Display2.graphics.setColor(16736256);
         int phase;
         // With phase in 0–39, the left dot appears above 10, the middle above 20 and the right
         // above 30, and then all three vanish together.
         if((phase = Display2.frameCounter % 40) > 30) {
            Display2.graphics.fillRect(Display2.centerX + 8, Display2.centerY + 40, 4, 4);
         }

         if(phase > 20) {
            Display2.graphics.fillRect(Display2.centerX - 2, Display2.centerY + 40, 4, 4);
         }

         if(phase > 10) {
            Display2.graphics.fillRect(Display2.centerX - 12, Display2.centerY + 40, 4, 4);
         }
         break;
      case 1:
         Display2.graphics.setColor(0);
         Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
         int sheetHeight = this.spriteSheet.getHeight();

         for(int i = 0; i < 10; ++i) {
            // Anchor 36 is bottom-left in MIDP Graphics; each slice keeps its sheet offset, so the
            // row ends 10 pixels from the right edge.
            Display2.graphics.drawRegion(this.spriteSheet, this.frameRegions[i][0], 0, this.frameRegions[i][1], sheetHeight, 0, Display2.width - this.spriteSheet.getWidth() - 10 + this.frameRegions[i][0], Display2.height - this.frameOffsets[this.frameTimers[i]] - 5, 36);
         }
      }

   }

   private void loadResources(int kind) {
      ResourceLoader.setResourceName("/common");

      try {
         if(kind == 0) {
            Assets.logo = ResourceLoader.createImage(26);
            return;
         }

         if(kind == 1) {
            this.spriteSheet = ResourceLoader.createImage(27);
         }
      } catch (Exception e) {
      }
   }

   public final void run() {
      switch(this.mode) {
      case 0:
         Dialogs.instance = new Dialogs();
         Integer language;
         // No stored language or language 0 loads text file 23; any other value loads file 22.
         if((language = StoreHelper.readInt("language")) == null) {
            TextResources.loadFile("/common", 23);
         } else {
            int languageId;
            if((languageId = language.intValue()) == 0) {
               TextResources.loadFile("/common", 23);
            } else if(languageId == 1) {
               TextResources.loadFile("/common", 22);
            } else {
               TextResources.loadFile("/common", 22);
            }
         }

         Fonts.load();
         Assets.loadImages();
         Assets.loadData();
         Dialogs.setup();
      // Mode 0 falls through, so ready is set only after all loading has finished.
      default:
         ready = true;
      }
   }
}
