import javax.microedition.lcdui.Image;

/**
 * cellMode 0 shows an item icon with its amount, 1 an icon with text, and 2 a room row.
 */
final class ShopItemCell extends ToggleItem {
   private SmileyText font;
   public PlayerInfo item;
   public int cellMode;
   RoomEntry itemData;
   // the number the cell paints itself (price, count, money), apart from the text Label paints
   String text;
   private final FarmScreen gameScreen;

   public ShopItemCell(FarmScreen screen) {
      this.gameScreen = screen;
      this.font = Fonts.smallFont;
   }

   public ShopItemCell(FarmScreen screen, int mode) {
      super(mode);
      this.gameScreen = screen;
      this.font = Fonts.smallFont;
   }

   public final void paintOverlay() {
      Image icon;
      if (this.cellMode == 0) {
         if ((icon = ImageCache.getIconImage(this.item.id)) != null) {
            Display2.graphics.drawImage(icon, 0, 0, 0);
            // Precedence makes this (iconHeight - fontHeight) >> 1, which centres the amount: 16
            // and 10 give 3. Anchor 20 is TOP|LEFT.
            this.font.drawText(Display2.graphics, "" + this.item.amount, icon.getWidth() + 2, icon.getHeight() - this.font.getHeight() >> 1, 20);
         } else {
            // Without an icon, a grey 10x10 square is drawn at the corner.
            Display2.graphics.setColor(128, 128, 128);
            Display2.graphics.fillRect(0, 0, 10, 10);
            this.font.drawText(Display2.graphics, "" + this.item.amount, 0, 0, 20);
         }
      }

      if (this.cellMode == 1) {
         if ((icon = ImageCache.getIconImage(this.item.id)) != null) {
            Display2.graphics.drawImage(icon, 0, 0, 0);
            this.font.drawText(Display2.graphics, this.text, icon.getWidth(), (this.height - this.font.getHeight()) / 2, 20);
         } else {
            Display2.graphics.setColor(128, 128, 128);
            Display2.graphics.fillRect(0, 0, 10, 10);
            this.font.drawText(Display2.graphics, this.text, 0, 0, 20);
         }
      }

   }

   public final void paintFill() {
      if (this.cellMode == 0 && this.focused) {
         Display2.graphics.setColor(16777215);
         Display2.graphics.drawRoundRect(1, 1, this.width - 3, this.height - 3, 5, 5);
      }

      // Mode 1 fills with the focus colour or idleColor, then adds a white inner border.
      if (this.cellMode == 1) {
         if (this.focused) {
            Display2.graphics.setColor(11162880);
         } else {
            Display2.graphics.setColor(this.idleColor);
         }

         Display2.graphics.fillRoundRect(0, 0, this.width, this.height, 6, 6);
         Display2.graphics.setColor(16777215);
         Display2.graphics.drawRoundRect(1, 1, this.width - 3, this.height - 3, 6, 6);
      }

      if (this.cellMode == 2) {
         Image avatar = Assets.getItemImage(this.itemData.playerCount);
         int iconX = 10;
         // In toggle mode 1 a check box is drawn at x 10, which pushes the avatar from x 10 to 33.
         if (this.mode == 1) {
            Image checkImage = this.checked ? ImageCache.checkedImage : ImageCache.uncheckedImage;
            Display2.graphics.drawImage(checkImage, 10, (this.height - checkImage.getHeight()) / 2, 0);
            iconX += 23;
         }

         if (avatar != null) {
            Display2.graphics.drawImage(avatar, iconX, (this.height - avatar.getHeight()) / 2, 0);
         } else {
            Display2.graphics.setColor(0);
            Display2.graphics.fillRect(0, 0, 20, 20);
         }

         // Leftover height is split into three gaps around two lines: height 40 and font 12 give
         // gap 5, with lines at 5 and 22.
         int gap = (this.height - this.font.getHeight() * 2) / 3;
         int textX = avatar == null ? 25 : iconX + avatar.getWidth() + 5;
         if (this.gameScreen.socialMode == 1) {
            font.drawText(Display2.graphics, this.itemData.roomName, textX, gap, 0);
            font.drawText(Display2.graphics, TextResources.lookup("level") + " " + this.itemData.maxPlayers, textX, gap * 2 + font.getHeight(), 0);
         } else if (this.gameScreen.socialMode == 2) {
            font.drawText(Display2.graphics, this.itemData.roomName, textX, gap, 0);
            font.drawText(Display2.graphics, this.text, textX, gap * 2 + font.getHeight(), 0);
            Display2.graphics.drawImage(Assets.onlineIcon, textX + font.getTextWidth(this.text), gap * 2 + font.getHeight(), 0);
         } else {
            // Other social modes show one centred name line and a lock state icon at the right
            // edge.
            font.drawText(Display2.graphics, "" + this.itemData.roomName, avatar == null ? 25 : iconX + 40, this.height - font.getHeight() >> 1, 20);
            Image statusIcon;
            if (this.itemData.locked) {
               statusIcon = Assets.statusIcons[3];
            } else {
               statusIcon = Assets.statusIcons[2];
            }

            Display2.graphics.drawImage(statusIcon, this.width - 10 - statusIcon.getWidth(), (this.height - statusIcon.getHeight()) / 2, 0);
         }

         // The focus outline is drawn last so it sits over the content.
         if (this.focused) {
            Display2.graphics.setColor(0);
            Display2.graphics.drawRoundRect(1, 1, this.width - 3, this.height - 3, 6, 6);
         }
      }

   }
}
