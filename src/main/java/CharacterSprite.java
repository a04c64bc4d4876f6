import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * State 0 idles until idleDelay elapses and state 1 walks to targetX/targetY. Queued Tokens (kind
 * 0 timer, kind 1 move) drive both while autoAdvance is set.
 */
public class CharacterSprite extends BobbingIcon {
   /**
    * objectSrcRect holds (x, y, w, h) rects: four body rects by facing at 0–15, then part rects at
    * 16 and 20 alternating by frame. objectDrawOffset holds two (dx, dy) part offsets per
    * horizontal facing.
    */
   private static byte[] objectSrcRect = {0, 56, 24, 37, 24, 56, 24, 37, 0, 0, 58, 28, 0, 28, 58, 28, 48, 56, 10, 10, 48, 66, 10, 10};
   private static byte[] objectDrawOffset = {-10, 10, 13, 10, -14, 10, 9, 10};
   private static Image badgeImage;
   private long lastStateTime;
   private long idleDelay;
   private int frame;
   private int targetX;
   private int targetY;
   private Vector pendingEvents = new Vector();
   Tooltip speech;
   private byte savedSpeed;
   private Image spriteImage;
   public int extraFlag;
   public boolean visible;
   public boolean selected;
   public boolean blocked;
   public int id;
   public int state;
   public int facing;
   public byte moveSpeed;
   public AnimationState animation;
   public int pendingDirection;
   public byte badgeType;
   public boolean autoAdvance;
   public String upperLabel;
   protected int labelWidth;
   public int transportType;
   long textTime;

   public CharacterSprite(int id) {
      this.visible = true;
      this.selected = false;
      this.blocked = false;
      this.transportType = 0;
      this.animation = new AnimationState();
      this.badgeType = -1;
      this.id = id;
      this.moveSpeed = 3;
      int width = AnimationState.maxFrameWidth;
      int height = AnimationState.totalHeight;
      this.bounds = new Rect(0, 0, 0, 0);
      // Bounds are centred horizontally and end at the feet, so (x, y) is the bottom centre.
      this.bounds.x = -(width >> 1);
      this.bounds.y = -height;
      this.bounds.size.posX = width;
      this.bounds.size.posY = height;
      // The badge image is static, so all sprites share it and it loads only once.
      if (badgeImage == null) {
         ResourceLoader.setResourceName("/common");
         badgeImage = ResourceLoader.createImage(17);
      }

      this.x = this.y = 0;
      // -100 marks that no walk target is set
      this.targetY = -100;
      this.targetX = -100;
      // A delay of -1 never times out, so the sprite idles until setPath supplies events.
      this.resetTimer(-1L);
      this.pendingDirection = -1;
      this.extraFlag = 0;
   }

   public void update(long currentTime) {
      super.update(currentTime);
      // Speech disappears 5 seconds after the last say().
      if (this.speech != null && currentTime - this.textTime > 5000L) {
         this.speech = null;
      }

      this.animation.update(currentTime);
      switch(this.state) {
      case 0:
         if (this.autoAdvance && this.idleDelay != -1L && currentTime - this.lastStateTime >= this.idleDelay) {
            Token next;
            if ((next = this.pollEvent()) != null) {
               this.handleEvent(next);
            }
         }
         break;
      case 1:
         // With no target, or once it is reached, the next queued event is taken only when
         // autoAdvance is set.
         if (this.targetX == -100 && this.targetY == -100 || this.x == this.targetX && this.y == this.targetY) {
            Token next;
            if (this.autoAdvance && (next = this.pollEvent()) != null) {
               this.handleEvent(next);
            }
            break;
         }

         // x steps by moveSpeed and y takes its share of the remaining slope. From (0,0) to
         // (30,15) at speed 3, x becomes 3 and y gains 3*15/27 = 1. The inner checks avoid
         // dividing by zero.
         if (this.targetX != this.x) {
            if (this.targetX > this.x) {
               this.x += this.moveSpeed;
            } else {
               this.x -= this.moveSpeed;
            }

            if (this.targetX != this.x) {
               if (this.targetX > this.x) {
                  this.y += this.moveSpeed * (this.targetY - this.y) / (this.targetX - this.x);
               } else {
                  this.y += this.moveSpeed * (this.y - this.targetY) / (this.targetX - this.x);
               }
            }
         } else if (this.targetY != this.y) {
            if (this.targetY > this.y) {
               this.y += this.moveSpeed;
            } else {
               this.y -= this.moveSpeed;
            }

            if (this.targetY != this.y) {
               if (this.targetY > this.y) {
                  this.x += this.moveSpeed * (this.targetX - this.x) / (this.targetY - this.y);
               } else {
                  this.x += this.moveSpeed * (this.x - this.targetX) / (this.targetY - this.y);
               }
            }
         }

         // frame wraps at 100 and drives the two-frame parts (frame % 2) and the bob phase.
         ++this.frame;
         this.frame %= 100;
         // Steps are fixed size, so the position snaps to the target once it is within one step on
         // both axes. Without the snap it could overshoot back and forth.
         if (NumUtil.absolute(this.targetY - this.y) <= this.moveSpeed && NumUtil.absolute(this.targetX - this.x) <= this.moveSpeed) {
            this.x = this.targetX;
            this.y = this.targetY;
            this.targetX = this.targetY = -100;
            if (this.autoAdvance) {
               Token next;
               if ((next = this.pollEvent()) != null) {
                  this.handleEvent(next);
               }

               return;
            }
         }
         break;
      default:
         break;
      }

   }

   protected void drawSpeech(int xOffset, int yOffset) {
      if (this.speech != null && this.animation != null) {
         this.speech.paint(Display2.graphics, this.x - xOffset, -yOffset + this.y - AnimationState.totalHeight - 8);
      }

   }

   public void onPress(int xOffset, int yOffset) {
      if (this.visible) {
         int labelShift = 0;
         switch(this.transportType) {
         case 0:
         case 2:
            Display2.graphics.drawImage(Assets.shadowImage, this.x - 11 - xOffset, this.y - 6 - yOffset, 0);
            this.animation.paint(Display2.graphics, this.x - xOffset, this.y - yOffset);
            break;
         case 1:
            // The first type 1 frames only fetch the tile or its image, and nothing is drawn until
            // spriteImage is set.
            if (this.spriteImage == null) {
               if (this.animation.tiles[0] != null) {
                  this.spriteImage = this.animation.tiles[0].image;
               } else {
                  this.animation.tiles[0] = Assets.getTile(this.animation.tileIndexes[0]);
               }
            } else {
               // Moves the label, badge and speech 12 pixels down for this type.
               labelShift = 12;
               Display2.graphics.drawImage(Assets.shadowImage, this.x - 11 - xOffset, this.y + 6 - yOffset - 8, 0);
               int bodyRect = this.facing << 2;
               int partRect = 16 + 4 * (this.frame % 2);
               // Only facings 2 and 3 draw the parts. Facing 3 puts them at (x-14, y+10) and (x+9,
               // y+10), minus the 8-pixel lift, and anchor 3 centres each region.
               if (this.facing > 1) {
                  for(int part = 0; part < 2; ++part) {
                     int offsetBase = this.facing - 2 << 2;
                     Display2.graphics.drawRegion(this.spriteImage, objectSrcRect[partRect], objectSrcRect[partRect + 1], objectSrcRect[partRect + 2], objectSrcRect[partRect + 3], 0, this.x + objectDrawOffset[offsetBase + (part << 1)] - xOffset, this.y + objectDrawOffset[offsetBase + (part << 1) + 1] - yOffset - 8, 3);
                  }
               }

               // the body bobs by one pixel every 16 ticks
               Display2.graphics.drawRegion(this.spriteImage, objectSrcRect[bodyRect], objectSrcRect[bodyRect + 1], objectSrcRect[bodyRect + 2], objectSrcRect[bodyRect + 3], 0, this.x - xOffset, this.y + ((Display2.frameCounter + this.frame) % 32 >> 4) - yOffset - 8, 3);
               this.animation.paintEffect(Display2.graphics, xOffset, yOffset);
            }
            break;
         default:
            break;
         }

         switch(this.badgeType) {
         case 2:
            Display2.graphics.drawImage(badgeImage, this.x - xOffset - 10 - (this.labelWidth >> 1), this.y - AnimationState.totalHeight - yOffset - 9 + labelShift, 0);
            break;
         default:
            break;
         }

         if (this.badgeType == 3) {
            Fonts.boldFont.drawText(Display2.graphics, this.upperLabel, this.x - xOffset - (this.labelWidth >> 1), this.y - AnimationState.totalHeight - yOffset - 9 + labelShift, 0);
         } else {
            Fonts.normalFont.drawText(Display2.graphics, this.upperLabel, this.x - xOffset - (this.labelWidth >> 1), this.y - AnimationState.totalHeight - yOffset - 9 + labelShift, 0);
         }

         if (this.speech != null) {
            this.drawSpeech(xOffset, yOffset - labelShift);
         }
      }

   }

   final void moveTo(int targetX, int targetY) {
      this.targetX = targetX;
      this.targetY = targetY;
      int dx = targetX - this.x;
      int dy = targetY - this.y;
      // Horizontal movement wins: facing 3 is right, 2 left, 0 up, and 1 down, which also covers
      // no movement.
      if (dx > 0) {
         this.facing = 3;
      } else if (dx < 0) {
         this.facing = 2;
      } else if (dy < 0) {
         this.facing = 0;
      } else {
         this.facing = 1;
      }

      byte direction;
      if (this.facing == 3) {
         direction = 1;
      } else if (this.facing == 2) {
         direction = 0;
      } else {
         direction = (byte)(this.animation.isFacingRight() ? 0 : 1);
      }

      // While already walking, the range is set again only when the current flip disagrees with
      // the new direction (true maps to 0, as in resetTimer). Chained waypoints in one direction
      // leave it alone.
      if (this.state != 1) {
         this.animation.setFrameRange(1, direction);
      } else if (this.facing == 3 && this.animation.isFacingRight() || this.facing == 2 && !this.animation.isFacingRight()) {
         this.animation.setFrameRange(1, direction);
      }

      this.state = 1;
   }

   final boolean isFacingRight() {
      return this.animation.isFacingRight();
   }

   /**
    * Enters idle state 0 with a fresh clock; a delay of -1 never times out.
    */
   public final void resetTimer(long delay) {
      this.idleDelay = delay;
      this.lastStateTime = System.currentTimeMillis();
      this.state = 0;
      byte direction = (byte)(this.animation.isFacingRight() ? 0 : 1);
      this.animation.setFrameRange(0, direction);
   }

   /**
    * Draws the sprite first, then the base icon shifted down by the sprite height.
    */
   public void paintIcon(int xOffset, int yOffset) {
      if (this.visible) {
         this.onPress(xOffset, yOffset);
         if (this.animation == null) {
            super.paintIcon(xOffset, yOffset - 3);
         } else {
            super.paintIcon(xOffset, yOffset + AnimationState.totalHeight - 3);
         }

      }
   }

   public void getBounds(int[] rect) {
      rect[0] = this.x - (AnimationState.maxFrameWidth >> 1);
      rect[1] = this.y - AnimationState.totalHeight;
      rect[2] = AnimationState.maxFrameWidth;
      rect[3] = AnimationState.totalHeight;
   }

   /**
    * Reuses the tooltip and restarts its 5-second lifetime.
    */
   public final void say(String text) {
      this.textTime = System.currentTimeMillis();
      if (this.speech == null) {
         this.speech = new Tooltip();
      }

      this.speech.setText(text);
   }

   /**
    * Events come out first-in, first-out under the same lock setPath uses.
    */
   private Token pollEvent() {
      synchronized(this.pendingEvents) {
         if (this.pendingEvents.isEmpty()) {
            return null;
         } else {
            Token event = (Token)this.pendingEvents.firstElement();
            this.pendingEvents.removeElementAt(0);
            return event;
         }
      }
   }

   /**
    * Kind 0 idles for event.time and kind 1 starts a walk; other kinds are ignored.
    */
   private void handleEvent(Token event) {
      switch(event.kind) {
      case 0:
         this.resetTimer(event.time);
         return;
      case 1:
         this.moveTo(event.x, event.y);
      default:
      }
   }

   public final void setPath(byte pathType, int[] points) {
      synchronized(this.pendingEvents) {
         Token event;
         if (!this.pendingEvents.isEmpty()) {
            // drop queued timer events, keep queued moves
            int i = 0;
            while(i < this.pendingEvents.size()) {
               if ((event = (Token)this.pendingEvents.elementAt(i)).kind == 0) {
                  this.pendingEvents.removeElement(event);
                  continue;
               }

               ++i;
            }
         }

         // Each (x, y) pair becomes a move, and an odd trailing value is ignored. The final -1
         // timer leaves the sprite idle after the last point.
         for(int i = 0; i < points.length >> 1; ++i) {
            (event = new Token((byte)1)).x = points[i << 1];
            event.y = points[(i << 1) + 1];
            this.pendingEvents.addElement(event);
         }

         (event = new Token((byte)0)).time = -1L;
         this.pendingEvents.addElement(event);
         Token next;
         // Only an idle sprite starts at once; a walking one takes the queue on arrival when
         // autoAdvance is set. Monitors are reentrant, so pollEvent can lock again here.
         if (this.state == 0 && (next = this.pollEvent()) != null) {
            this.handleEvent(next);
         }

      }
   }

   /**
    * label must not be null; the uppercase text and its width are cached for drawing.
    */
   public final void setLabel(String label) {
      this.label = label;
      this.upperLabel = label.toUpperCase();
      this.labelWidth = Fonts.normalFont.getTextWidth(this.upperLabel);
   }

   public final void setTiles(Tile[] tiles, boolean flipped) {
      this.animation.setTiles(tiles, flipped);
   }

   public final void updateTransportType() {
      this.transportType = 0;

      // Tiles 2200–2299 give type 1 and 2300–2399 give type 2, and the first match wins. Type 1
      // drops the cached image and moves the sprite to a walkable spot.
      for(int i = 0; i < this.animation.tileIndexes.length; ++i) {
         if (this.animation.tileIndexes[i] >= 2200 && this.animation.tileIndexes[i] <= 2299) {
            this.transportType = 1;
            this.spriteImage = null;
            int[] pos;
            (pos = new int[2])[0] = this.x;
            pos[1] = this.y;
            GameController.scene.map.findWalkablePosition(pos);
            this.x = pos[0];
            this.y = pos[1];
            return;
         }

         if (this.animation.tileIndexes[i] >= 2300 && this.animation.tileIndexes[i] <= 2399) {
            this.transportType = 2;
            return;
         }
      }

   }

   /**
    * Sets both values so resumeMove restores this speed.
    */
   public final void setMoveSpeed(byte speed) {
      this.moveSpeed = speed;
      this.savedSpeed = speed;
   }

   /**
    * Only nonzero speeds are remembered, so pausing twice still resumes at the old speed.
    */
   public final void pauseMove() {
      if (this.moveSpeed != 0) {
         this.savedSpeed = this.moveSpeed;
      }

      this.moveSpeed = 0;
   }

   public final void resumeMove() {
      if (this.moveSpeed == 0 && this.savedSpeed != 0) {
         this.moveSpeed = this.savedSpeed;
      }

   }
}
