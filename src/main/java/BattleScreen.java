/*
 * Draws and runs an NPC-like character on the map. It loads its figure image on the first paint
 * call and keeps bobbing, showing speech lines and turning at random as update ticks pass.
 * Selecting it shows a wait panel and asks the server for a menu. The server's choices come back
 * through showChoices and are sent back as commands numbered from 100. Local option pages added
 * with addOption are listed by showOptions, and each page's OK command returns to that list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BattleScreen extends CharacterSprite implements Callback {
   private String[] lines;
   private Tooltip speechBubble;
   /**
    * These default sizes are used by getBounds and the paint offsets until the figure image has
    * loaded.
    */
   private int frameWidth = 128;
   public int frameHeight = 128;
   public String imagePath;
   private Image figureImage;
   private boolean bobDown;
   private long lastToggleTime;
   public int frameColumns = 1;
   public boolean animated;
   private int intervalSeconds;
   private int lineIndex;
   private long lastTurnTime;
   private Vector optionTexts = new Vector();
   private Vector optionPages = new Vector();
   private PopupWidget waitPanel;
   private boolean closed = false;

   /**
    * Command ids used by onEvent are 0 for select and 1 for cancel on the wait panel.
    */
   public BattleScreen(int id) {
      super(id);
      this.autoAdvance = true;
      this.label = "NPC";
      this.command = new MenuItem(0, TextResources.lookup("select"), this);
      this.waitPanel = new MessagePanel(TextResources.lookup("pleaseWait"), (MenuItem)null, new MenuItem(1, TextResources.lookup("cancel"), this), (MenuItem)null, 2);
      this.moveSpeed = 2;
      this.selected = true;
      this.facing = 3;
      this.animated = true;
   }

   /**
    * Texts and pages are kept in two vectors with matching indexes, so showOptions pairs them by
    * position.
    */
   public final void addOption(String text, GuidePage page) {
      this.optionTexts.addElement(text);
      this.optionPages.addElement(page);
      page.okCommand = new MenuItem(3, TextResources.lookup("OK"), this);
   }

   /**
    * Lines must hold at least one entry, because the first line is shown at once. The bubble is
    * created once and reused by later calls and by update.
    */
   public final void startCycling(String[] lines, int intervalSeconds) {
      this.intervalSeconds = intervalSeconds;
      this.lines = lines;
      this.textTime = System.currentTimeMillis();
      if(this.speechBubble == null) {
         this.speechBubble = new Tooltip();
      }

      this.speech = this.speechBubble;
      this.lineIndex = 0;
      this.speech.setText(lines[this.lineIndex]);
   }

   /**
    * The first call only tries to load the image and draws nothing. Once loaded, each call draws
    * the shadow, the figure, the upper label and the speech bubble. Frame width is the image width
    * divided by frameColumns, so a 256-pixel image with 2 columns gives 128.
    */
   public final void onPress(int offsetX, int offsetY) {
      if(this.figureImage != null) {
         Display2.graphics.drawImage(Assets.shadowImage, this.x - 13 - offsetX, this.y - 6 - offsetY, 0);
         // mirror the image while facing direction 2
         int transform = this.facing == 2 ? 2 : 0;
         if(this.animated && this.bobDown) {
            // draw the upper part one pixel lower to make the figure bob
            int splitY = this.figureImage.getHeight() - (this.figureImage.getHeight() >> 2);
            // Anchor 17 is horizontal center plus top, so x is the figure's middle and y minus
            // frameHeight is its top.
            Display2.graphics.drawRegion(this.figureImage, 0, 0, this.figureImage.getWidth(), splitY, transform, this.x - offsetX, this.y - this.frameHeight - offsetY + 1, 17);
            Display2.graphics.drawRegion(this.figureImage, 0, splitY, this.figureImage.getWidth(), this.figureImage.getHeight() - splitY, transform, this.x - offsetX, this.y - this.frameHeight - offsetY + splitY, 17);
         } else if(transform == 0) {
            Display2.graphics.drawImage(this.figureImage, this.x - offsetX, this.y - this.frameHeight - offsetY, 17);
         } else {
            Display2.graphics.drawRegion(this.figureImage, 0, 0, this.figureImage.getWidth(), this.figureImage.getHeight(), 2, this.x - offsetX, this.y - this.frameHeight - offsetY, 17);
         }

         if(this.animated) {
            // The label is centered by half its measured width and placed 8 pixels above the
            // figure's top.
            Fonts.normalFont.drawText(Display2.graphics, this.upperLabel, this.x - offsetX - (this.labelWidth >> 1), this.y - this.frameHeight - offsetY - 8, 0);
         }

         this.drawSpeech(offsetX, offsetY);
      } else {
         this.figureImage = Assets.loadImage(this.imagePath, (byte)2);
         if(this.figureImage != null) {
            this.frameWidth = this.figureImage.getWidth() / this.frameColumns;
            this.frameHeight = this.figureImage.getHeight();
         }

      }
   }

   /**
    * Draws the figure and then the marker image above it. With the image loaded, the marker's
    * bottom edge sits 3 pixels inside the figure's top, lifted by bobOffset. Without the image, it
    * sits 3 pixels below y.
    */
   public final void paintIcon(int offsetX, int offsetY) {
      this.onPress(offsetX, offsetY);
      if(this.figureImage == null) {
         offsetY -= 3;
      } else {
         offsetY += this.frameHeight - 3;
      }

      Display2.graphics.drawImage(Assets.bobImage, this.x - offsetX, -offsetY + this.y - Assets.bobImage.getHeight() - this.bobOffset, 17);
   }

   protected final void drawSpeech(int offsetX, int offsetY) {
      if(this.speech != null) {
         // The bubble is anchored 9 pixels above the top of the figure.
         this.speech.paint(Display2.graphics, this.x - offsetX, -offsetY + this.y - this.frameHeight - 9);
      }

   }

   /**
    * Fills x, y, width and height, centered on x with the bottom at y. For example, x = 100 with a
    * width of 128 gives a left edge of 36.
    */
   public final void getBounds(int[] bounds) {
      bounds[0] = this.x - (this.frameWidth >> 1);
      bounds[1] = this.y - this.frameHeight;
      bounds[2] = this.frameWidth;
      bounds[3] = this.frameHeight;
   }

   /**
    * Args must be an array whose first element is the chosen MenuItem. Command 102, for example,
    * sends choice 2 to the server.
    */
   public final void onEvent(Object args) {
      MenuItem item;
      // command ids from 100 on are choices sent by the server
      if((item = (MenuItem)((Object[])args)[0]).commandId >= 100) {
         this.waitPanel.show(true);
         Network.sendNpcMenuChoice(this.id, item.commandId - 100);
      } else {
         switch(item.commandId) {
         case 0:
            this.waitPanel.show(true);
            Network.requestNpcMenu(this.id);
            return;
         case 1:
            this.waitPanel.hide();
            return;
         case 3:
            this.showOptions();
            return;
         case 4:
            ((GuidePage)item.data).show(true);
            return;
         default:
            return;
         }
      }
   }

   /**
    * Texts and ids are paired by index, so ids needs at least as many entries as texts. Adding 100
    * keeps these ids apart from the local commands.
    */
   public final void showChoices(String[] texts, int[] ids) {
      ((BaseScreen)Display2.current).dismiss();
      ToggleItem[] items = new ToggleItem[texts.length];

      for(int i = 0; i < texts.length; ++i) {
         items[i] = new ToggleItem(new MenuItem(ids[i] + 100, texts[i], this));
      }

      GameController.showMenu(this, items);
   }

   public final void showOptions() {
      ((BaseScreen)Display2.current).dismiss();
      // With no options, the current screen is still dismissed but no menu is shown.
      if(!this.optionPages.isEmpty()) {
         ToggleItem[] items = new ToggleItem[this.optionPages.size()];

         for(int i = 0; i < this.optionPages.size(); ++i) {
            GuidePage page = (GuidePage)this.optionPages.elementAt(i);
            String text = (String)this.optionTexts.elementAt(i);
            items[i] = new ToggleItem(new MenuItem(page, 4, text, this));
         }

         GameController.showMenu(this, items);
      }
   }

   public final void clearOptions() {
      this.optionPages.removeAllElements();
      this.optionTexts.removeAllElements();
   }

   /**
    * The bob state flips every 400 ms, which gives the two-frame motion drawn in onPress.
    */
   public final void update(long time) {
      super.update(time);
      if(this.animated) {
         if(time - this.lastToggleTime > 400L) {
            this.lastToggleTime = time;
            this.bobDown = !this.bobDown;
         }

         if(this.lines != null) {
            // a line stays visible for 5 seconds, then the next follows after the interval
            if(this.speech != null) {
               if(time - this.textTime > 5000L) {
                  this.speech = null;
                  this.textTime = time;
               }
            } else if(time - this.textTime > this.intervalSeconds * 1000) {
               this.lineIndex = (this.lineIndex + 1) % this.lines.length;
               this.speech = this.speechBubble;
               this.speech.setText(this.lines[this.lineIndex]);
               this.textTime = time;
            }
         }

         // Turns are at least 3 seconds apart and happen only when randomBelow(10) returns 0. Any
         // facing other than 2 becomes 2.
         boolean turn = time - this.lastTurnTime > 3000L && NumUtil.randomBelow(10) == 0;
         if(turn) {
            this.lastTurnTime = time;
            if(this.facing == 2) {
               this.facing = 3;
            } else {
               this.facing = 2;
            }
         }

      }
   }
}
