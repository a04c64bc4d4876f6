/*
 * Cuts one image into equal frames laid out in a single strip, and draws or copies single frames.
 * The strip runs down the height by default, or across the width when vertical is true. The
 * constructors compute frame size and count from the image, and frameOffsets holds each frame's
 * start along the strip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
  private Image image;
  public int frameWidth;
  public int frameHeight;
  public int frameCount;
  private int[] frameOffsets;
  private int stripLength;
  private boolean vertical = false;

  private SpriteSheet(Image image, int frameWidth, int frameHeight) {
    this(image, frameWidth, frameHeight, false);
  }

  public SpriteSheet(Image image, int frameWidth, int frameHeight, boolean vertical) {
    this.image = image;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    this.stripLength = vertical ? image.getWidth() : image.getHeight();
    // For example, a 32x96 image built with three frames through the two-argument constructor gets
    // 32x32 frames, a strip length of 96, three frames and offsets 0, 32 and 64.
    this.frameCount = this.stripLength / (vertical ? frameWidth : frameHeight);
    this.frameOffsets = new int[this.frameCount];

    for(int i = 0; i < this.frameCount; ++i) {
      this.frameOffsets[i] = i * (vertical ? frameWidth : frameHeight);
    }

    this.vertical = vertical;
  }

  public SpriteSheet(Image image, int frames) {
    this(image, image.getWidth(), image.getHeight() / frames);
  }

  public SpriteSheet(Image image, int frames, boolean vertical) {
    this(image, image.getWidth() / frames, image.getHeight(), vertical);
  }

  public final void drawFrame(int frame, int x, int y, int transform, Graphics g) {
    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the frame's top-left corner.
    this.drawFrameClipped(g, frame, x, y, transform, 20);
  }

  public final void drawFrameClipped(Graphics g, int frame, int x, int y, int transform, int anchor) {
    if(frame >= 0 && frame < this.frameCount && !this.vertical && this.image != null) {
      g.drawRegion(this.image, 0, this.frameOffsets[frame], this.frameWidth, this.frameHeight, transform, x, y, anchor);
    } else if(this.image != null) {
      g.drawRegion(this.image, this.frameOffsets[frame], 0, this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }

  }

  public final Image getFrame(int frame) {
    // The start is computed directly from the frame number and size rather than read from
    // frameOffsets, giving the same position.
    int x = this.vertical?frame * this.frameWidth:0;
    int y = this.vertical?0:frame * this.frameHeight;
    return Image.createImage(this.image, x, y, this.frameWidth, this.frameHeight, 0);
  }

  public final Image getImage() {
    return this.image;
  }
}
