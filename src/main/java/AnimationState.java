/*
 * Animates and paints one character from a two-column base sheet, a ten-frame effect sheet indexed
 * by the walk frame, a list of layered tiles, and an optional timed state that swaps in body,
 * overlay, effect or whole-sprite images. setFrameRange picks the frame span for a pose, update
 * advances the frames and ends a state once its time runs out, and paint and paintEffect draw from
 * the results. The two sheets and their frame sizes are static and shared by every instance, while
 * everything else belongs to one instance. setState must run before update or paint can see a
 * state's images, and setTarget supplies the sprite that paintEffect places effects around.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationState {
	/**
	 * Shifts applied to every tile, body, overlay and effect that paint draws, relative to the
	 * point passed in.
	 */
	private static int bodyOffsetX = -16;
	private static int bodyOffsetY = -2;

	/**
	 * The active timed state, where 0 means none. setState sets it and update resets it to 0 after
	 * the timeout.
	 */
	private byte state = 0;

	private static Image characterSheet;
	private static Image effectSheet;
	private static int characterFrameWidth;
	private static int characterFrameHeight;
	private static int effectFrameWidth;
	private static int effectFrameHeight;
	/**
	 * maxFrameWidth is the wider of the two sheet frame widths and totalHeight is the sum of their
	 * heights; paint lifts all drawing totalHeight above the given y.
	 */
	public static int maxFrameWidth;
	public static int totalHeight;
	public Tile[] tiles;

	/**
	 * Asset indexes for the tiles; paint fills a null slot in tiles from the same position here.
	 */
	public int[] tileIndexes;

	/**
	 * The inclusive range the walk frame cycles through, set by setFrameRange. The frame also
	 * selects the effect sheet column and the facing.
	 */
	private int minFrame;

	private int maxFrame;

	private int frame;

	/**
	 * Time of the last walk-frame step; update steps every 200 ms.
	 */
	private long frameTime;

	private int bodyX;

	private int bodyY;

	private int overlayX;

	private int overlayY;

	private int effectX;

	private int effectY;

	private Image bodyImage;

	private Image overlayImage;

	public Image effectImage;

	public CharacterSprite target;

	private Image specialImage;

	private int specialWidth;

	private int specialHeight;

	private int bodyFrameWidth;

	private int bodyFrameHeight;

	private int overlayFrameHeight;

	private int overlayFrameWidth;

	/**
	 * Current frames and frame counts for the state images. The counts come from setState, and
	 * each image holds 2 × count rows: the first half for one facing, the second half for the
	 * other in reverse order.
	 */
	private int bodyFrame;

	private int overlayFrame;

	private int effectFrame;

	private int bodyFrameCount;

	private int overlayFrameCount;

	private int effectFrameCount;

	/**
	 * Time of the last state-frame step; update steps every 100 ms.
	 */
	private long effectTime;

	/**
	 * Start of the state's 10-second window; setState may back-date it to shorten the state.
	 */
	private long stateStartTime;

	/**
	 * Bubble counter for paintEffect. It rises by 3 per paint and wraps to -20 once it reaches
	 * bubbleLimit.
	 */
	private int bubbleOffset = -20;

	private int bubbleLimit = 30;

	/**
	 * The facing seen on the previous state-10 paint; a change restarts the bubble at -15.
	 */
	private int lastDirection = 2;

	public AnimationState() {
		// The sheets are loaded once and shared, so every later instance skips this block.
		if (characterSheet == null || effectSheet == null) {
			ResourceLoader.setResourceName("/character");
			characterSheet = ResourceLoader.createImage(0);
			effectSheet = ResourceLoader.createImage(18);
			// The character sheet holds 2 columns and the effect sheet 10, matching walk frames 0
			// to 9; e.g. a 320-pixel-wide effect sheet gives 32-pixel frames.
			characterFrameWidth = characterSheet.getWidth() / 2;
			characterFrameHeight = characterSheet.getHeight();
			effectFrameWidth = effectSheet.getWidth() / 10;
			effectFrameHeight = effectSheet.getHeight();
			maxFrameWidth = effectFrameWidth > characterFrameWidth ? effectFrameWidth
					: characterFrameWidth;
			totalHeight = effectFrameHeight + characterFrameHeight;
			specialImage = null;
		}
	}

	/**
	 * Stores the array itself, so sorting also reorders the caller's array. With sortByDepth it
	 * sorts ascending by depth through pairwise swaps, so lower depths paint first and end up
	 * underneath. Elements must be non-null when sorting. Example: depths [3,1,2] become [1,3,2]
	 * and then [1,2,3].
	 */
	public final void setTiles(final Tile[] tiles,
			final boolean sortByDepth) {
		this.tiles = tiles;
		if (!sortByDepth) {
			return;
		}

		for (int i = 0; i < this.tiles.length - 1; ++i) {
			for (int j = i + 1; j < this.tiles.length; ++j) {
				if (this.tiles[j].depth < this.tiles[i].depth) {
					final Tile tempTile = this.tiles[j];
					this.tiles[j] = this.tiles[i];
					this.tiles[i] = tempTile;
				}
			}
		}
	}

	/**
	 * Advances the walk frame every 200 ms. While a state is active it also advances the state
	 * frames every 100 ms, skipping counts of 0 so the modulo never divides by zero.
	 */
	public final void update(final long now) {
		// Example: with minFrame 1, maxFrame 4 and frame 4, the frame becomes 5, which exceeds the
		// maximum, so it goes back to 1.
		if (now - this.frameTime > 200L) {
			++this.frame;
			if (this.frame > this.maxFrame) {
				this.frame = this.minFrame;
			}
			this.frameTime = now;
		}

		if (this.state != 0) {
			if (now - this.effectTime > 100L) {
				if (this.bodyFrameCount != 0) {
					this.bodyFrame = (this.bodyFrame + 1)
							% this.bodyFrameCount;
				}
				if (this.overlayImage != null && this.overlayFrameCount != 0) {
					this.overlayFrame = (this.overlayFrame + 1)
							% this.overlayFrameCount;
				}
				if (this.effectImage != null && this.effectFrameCount != 0) {
					this.effectFrame = (this.effectFrame + 1)
							% this.effectFrameCount;
				}
				this.effectTime = now;
			}

			// States last 10 s from stateStartTime. State 10 is back-dated by 7000 ms, so it ends
			// after about 3 s; states 11 and 51 end after about 5 s. Ending a state also lets the
			// target move again and restarts the bubble.
			if (now - this.stateStartTime >= 10000L) {
				this.state = 0;
				this.specialImage = null;
				if (this.target != null) {
					this.target.resumeMove();
				}
				this.bubbleOffset = -20;
			}
		}
	}

	/**
	 * Sheet frames use anchor 17 (HCENTER|TOP). Tiles, body, overlay and effect use anchor 0,
	 * which is treated as top-left, shifted by bodyOffsetX/Y.
	 */
	public final void paint(final Graphics g, final int x, final int y) {
		// Frames 0–4 use column 0 and frames 5–9 use column 1; e.g. frame 7 gives column 1.
		final int column = this.frame >= 0 && this.frame <= 4 ? 0 : 1;
		// A special image replaces the whole sprite, including tiles and effects.
		if (this.specialImage != null) {
			g.drawRegion(this.specialImage,
					this.specialWidth * column, 0, this.specialWidth,
					this.specialHeight, 0, x - 1, y
							- totalHeight, 17);
			return;
		}
		g.drawRegion(characterSheet, characterFrameWidth
				* column, 0, characterFrameWidth, characterFrameHeight, 0,
				x - 1, y - totalHeight, 17);
		// The effect sheet column follows the walk frame directly, so the frame must stay within
		// 0–9.
		g.drawRegion(effectSheet, effectFrameWidth
				* this.frame, 0, effectFrameWidth, effectFrameHeight, 0,
				x, y - totalHeight - 1, 17);
		for (int j = 0; j < this.tiles.length; ++j) {
			final Tile tile;
			// A null tile slot is loaded from tileIndexes and is drawn from the next paint on.
			if ((tile = this.tiles[j]) != null) {
				// Two-frame tiles pick their row by column; other tiles pick it by frame.
				if (tile.hasTwoFrames()) {
					// tiles of type 4 are replaced by the body sprite of the active state
					if (tile.type == 4) {
						if (this.state != 0 && this.bodyImage != null) {
							int bodyRow = this.bodyFrame;
							if (!this.isFacingRight()) {
								// Rows for the other facing sit in the lower half in reverse
								// order: with bodyFrameCount 3, frame 0 gives row 5 and frame 2
								// gives row 3.
								bodyRow = (this.bodyFrameCount << 1) - 1 - bodyRow;
							}
							if (this.overlayImage != null) {
								int overlaySrcYOffset = 0;
								int overlayHeightOffset = 0;
								int overlayDestXOffset = 0;
								int overlayDestYOffset = 0;
								switch (this.state) {
								// State 12 trims the top 8 rows of each overlay frame and draws it
								// 9 pixels lower, shifted 1 pixel right when isFacingRight and 1
								// pixel left otherwise.
								case 12: {
									overlaySrcYOffset = 8;
									overlayHeightOffset = -8;
									overlayDestYOffset = 9;
									if (this.isFacingRight()) {
										overlayDestXOffset = 1;
										break;
									}
									overlayDestXOffset = -1;
									break;
								}
								default: {
									break;
								}
								}

								int overlayRow = this.overlayFrame;
								if (!this.isFacingRight()) {
									overlayRow = (this.overlayFrameCount << 1) - 1 - overlayRow;
								}
								g.drawRegion(this.bodyImage, 0, this.bodyFrameHeight
										* bodyRow + 0, this.bodyFrameWidth
										+ 0, this.bodyFrameHeight + 0,
										0, x + this.bodyX + bodyOffsetX
												+ 0, y - totalHeight + this.bodyY
												+ bodyOffsetY + 0, 0);
								g.drawRegion(this.overlayImage, 0, this.overlayFrameHeight
										* overlayRow + overlaySrcYOffset, this.overlayFrameWidth
										+ 0, this.overlayFrameHeight + overlayHeightOffset,
										0, x + this.overlayX + bodyOffsetX
												+ overlayDestXOffset, y - totalHeight
												+ this.overlayY + bodyOffsetY + overlayDestYOffset, 0);
							} else {
								g.drawRegion(this.bodyImage, 0, this.bodyFrameHeight
										* bodyRow, this.bodyFrameWidth,
										this.bodyFrameHeight, 0, x + this.bodyX
												+ bodyOffsetX, y - totalHeight
												+ this.bodyY + bodyOffsetY, 0);
							}
						} else {
							// Without an active body image, a type-4 tile draws like any other
							// tile.
							g.drawRegion(tile.image, 0, tile.height
									* column, tile.width, tile.height, 0, x + tile.offsetX
									+ bodyOffsetX, y - totalHeight + tile.offsetY
									+ bodyOffsetY, 0);
						}
					} else {
						g.drawRegion(tile.image, 0, tile.height
								* column, tile.width, tile.height, 0, x + tile.offsetX
								+ bodyOffsetX, y - totalHeight + tile.offsetY
								+ bodyOffsetY, 0);
					}
				} else {
					// The row follows the frame, so such tiles need a row for every walk frame in
					// use.
					g.drawRegion(tile.image, 0, tile.height * this.frame,
							tile.width, tile.height, 0, x + tile.offsetX
									+ bodyOffsetX, y - totalHeight + tile.offsetY
									+ bodyOffsetY, 0);
				}
			} else {
				this.tiles[j] = Assets.getTile(this.tileIndexes[j]);
			}
		}
		// The state effect is drawn last, above the tiles. Its frame width is the image width
		// divided by effectFrameCount, e.g. 60 px / 3 = 20 px.
		if (this.state != 0 && this.effectImage != null) {
			final int width = this.effectImage.getWidth()
					/ this.effectFrameCount;
			g.drawRegion(this.effectImage, width
					* this.effectFrame, 0, width, this.effectImage.getHeight(),
					0, x + this.effectX + bodyOffsetX,
					y - totalHeight + this.effectY
							+ bodyOffsetY, 0);
		}
	}

	/**
	 * Draws the bubble effects of states 10 and 51 around target in map coordinates, converting
	 * them to screen coordinates by subtracting viewX/viewY. Other states that have an effect
	 * image draw nothing here but still advance bubbleOffset.
	 */
	public final void paintEffect(final Graphics g, final int viewX,
			final int viewY) {
		if (this.effectImage != null) {
			// x, y, transform, width trim
			final int[] placement = new int[4];
			// Picks the position and Sprite transform code for each facing. bubbleOffset shifts
			// the position only once it reaches its threshold, moving the bubble further from the
			// target as it rises.
			switch (this.state) {
			case 10: {
				if (this.target == null) {
					break;
				}
				if (this.lastDirection != this.target.facing) {
					this.bubbleOffset = -15;
					this.lastDirection = this.target.facing;
				}
				if (this.target.facing == 0) {
					placement[0] = this.target.x - 15;
					placement[1] = this.target.y + 5;
					placement[2] = 7;
					if (this.bubbleOffset >= 0) {
						placement[1] += this.bubbleOffset;
						break;
					}
					break;
				} else if (this.target.facing == 1) {
					placement[0] = this.target.x - 15;
					placement[1] = this.target.y - 60;
					placement[2] = 7;
					if (this.bubbleOffset >= 0) {
						placement[1] -= this.bubbleOffset;
						break;
					}
					break;
				} else if (this.target.facing == 2) {
					placement[0] = this.target.x + 20;
					placement[1] = this.target.y - 25;
					placement[2] = 2;
					if (this.bubbleOffset >= 0) {
						placement[0] += this.bubbleOffset;
						break;
					}
					break;
				} else {
					placement[0] = this.target.x - 65;
					placement[1] = this.target.y - 25;
					placement[2] = 0;
					if (this.bubbleOffset >= 5) {
						placement[0] -= this.bubbleOffset;
						break;
					}
					break;
				}
			}
			case 51: {
				if (this.target.facing == 0) {
					placement[0] = this.target.x - 10;
					placement[1] = this.target.y + 10;
					placement[2] = 6;
					// Facings 0 and 1 trim 35 px from the source width.
					placement[3] = 35;
					break;
				} else if (this.target.facing == 1) {
					placement[0] = this.target.x - 10;
					placement[1] = this.target.y - 50;
					placement[2] = 5;
					placement[3] = 35;
					break;
				} else if (this.target.facing == 2) {
					placement[0] = this.target.x - 7;
					placement[1] = this.target.y - 14;
					placement[2] = 2;
					break;
				} else {
					placement[0] = this.target.x - 50;
					placement[1] = this.target.y - 14;
					placement[2] = 0;
					break;
				}
			}
			}
			// Example: starting from -20, the counter goes -17, -14, … 27, then 30 reaches
			// bubbleLimit and wraps to -20.
			this.bubbleOffset += 3;
			if (this.bubbleOffset >= this.bubbleLimit) {
				this.bubbleOffset = -20;
			}
			final int frameWidth = this.effectImage.getWidth()
					/ this.effectFrameCount;
			switch (this.state) {
			case 10: {
				// State 10: at or below 0 the third frame blinks, drawn only on even values; from
				// 1 to 15 the second frame shows; above 15 the first frame shows.
				if (this.bubbleOffset <= 0) {
					if (this.bubbleOffset % 2 == 0) {
						g.drawRegion(this.effectImage, frameWidth << 1,
								0, frameWidth, this.effectImage.getHeight(), placement[2],
								placement[0] - viewX, placement[1] - viewY, 0);
					}
					return;
				}
				if (this.bubbleOffset <= 15) {
					g.drawRegion(this.effectImage, frameWidth, 0, frameWidth, this.effectImage.getHeight(),
							placement[2], placement[0] - viewX, placement[1] - viewY, 0);
					return;
				}
				g.drawRegion(this.effectImage, 0, 0, frameWidth, this.effectImage.getHeight(), placement[2],
						placement[0] - viewX, placement[1] - viewY, 0);
				return;
			}
			case 51: {
				// State 51: below 20 the first frame blinks, drawn only on odd values; from 20 to
				// 34 the second frame shows; otherwise nothing is drawn.
				if (this.bubbleOffset < 20) {
					if (this.bubbleOffset % 2 != 0) {
						g.drawRegion(this.effectImage, 0, 0, frameWidth - placement[3],
								this.effectImage.getHeight(), placement[2],
								placement[0] - viewX, placement[1] - viewY, 0);
					}
					return;
				}
				if (this.bubbleOffset < 35) {
					g.drawRegion(this.effectImage, frameWidth, 0, frameWidth - placement[3],
							this.effectImage.getHeight(), placement[2],
							placement[0] - viewX, placement[1] - viewY, 0);
					return;
				}
				break;
			}
			}
		}
	}

	/**
	 * Type 0 holds a single frame (0 or 9) and type 1 cycles 1–4 or 5–8. Direction 0 selects the
	 * range for which isFacingRight is true. Any other type keeps the old range but still restarts
	 * at minFrame with a fresh timer.
	 */
	public final void setFrameRange(final int type, final byte direction) {
		switch (type) {
		case 0: {
			if (direction == 0) {
				this.minFrame = this.maxFrame = 0;
			} else {
				this.minFrame = this.maxFrame = 9;
			}
			break;
		}
		case 1: {
			if (direction == 0) {
				this.minFrame = 1;
				this.maxFrame = 4;
			} else {
				this.minFrame = 5;
				this.maxFrame = 8;
			}
			break;
		}
		}
		this.frameTime = System.currentTimeMillis();
		this.frame = this.minFrame;
	}

	/**
	 * True for frames 0–4, the same split paint uses to choose columns and rows.
	 */
	public final boolean isFacingRight() {
		return this.frame >= 0 && this.frame <= 4;
	}

	/**
	 * Clears every state image and offset, then loads the images and offsets of the new state; a
	 * value without a case keeps only the cleared values. Counts that a case does not set keep
	 * their previous values.
	 */
	public final void setState(final int stateValue) {
		int delay = 0;
		this.bodyImage = null;
		this.overlayImage = null;
		this.effectImage = null;
		this.specialImage = null;
		this.bodyX = 0;
		this.bodyY = 0;
		this.effectX = 0;
		this.effectY = 0;
		this.overlayX = 0;
		this.overlayY = 0;
		this.state = (byte) stateValue;
		switch (this.state) {
		case 1: {
			this.bodyY = 13;
			this.bodyImage = Assets.bodyImageState1;
			this.bodyFrameCount = 3;
			break;
		}
		case 2: {
			this.bodyX = 6;
			this.bodyY = 12;
			this.bodyImage = Assets.bodyImageState2;
			this.effectImage = Assets.effectImageState2;
			this.bodyFrameCount = 1;
			this.effectFrameCount = 3;
			break;
		}
		case 3: {
			this.bodyX = 6;
			this.bodyY = 10;
			this.bodyImage = Assets.bodyImageState3;
			this.bodyFrameCount = 2;
			break;
		}
		case 4: {
			this.bodyX = 5;
			this.bodyY = 11;
			this.effectX = -4;
			this.effectY = -17;
			this.bodyImage = Assets.bodyImageState4;
			this.effectImage = Assets.effectImageState4;
			this.bodyFrameCount = 1;
			this.effectFrameCount = 2;
			break;
		}
		case 5: {
			this.bodyX = 5;
			this.bodyY = 11;
			this.bodyImage = Assets.bodyImageState5;
			this.bodyFrameCount = 1;
			break;
		}
		case 6: {
			this.bodyX = 6;
			this.bodyY = 12;
			this.bodyImage = Assets.bodyImageState2;
			this.bodyFrameCount = 1;
			break;
		}
		case 7: {
			this.bodyX = 5;
			this.bodyY = 12;
			this.bodyImage = Assets.bodyImageState7;
			this.bodyFrameCount = 1;
			break;
		}
		case 8: {
			this.bodyX = 6;
			this.bodyY = 12;
			this.bodyImage = Assets.bodyImageState8;
			this.bodyFrameCount = 1;
			break;
		}
		case 10: {
			this.effectImage = Assets.effectImageState10;
			this.effectFrame = 0;
			this.effectFrameCount = 3;
			this.bodyFrameCount = 1;
			// Back-dates the start so the 10-second timeout in update fires after about 3 s.
			delay = -7000;
			break;
		}
		case 11: {
			this.bodyFrameCount = 1;
			this.specialImage = Assets.specialImageState11;
			// The special image holds two columns, chosen the same way as the character sheet
			// columns.
			this.specialWidth = this.specialImage.getWidth() / 2;
			this.specialHeight = this.specialImage.getHeight();
			delay = -5000;
			break;
		}
		case 12: {
			this.bodyX = 5;
			this.bodyY = 11;
			this.bodyImage = Assets.bodyImageState5;
			this.bodyFrameCount = 1;
			this.overlayX = 6;
			this.overlayY = 10;
			this.overlayImage = Assets.bodyImageState3;
			this.overlayFrameCount = 2;
			break;
		}
		case 13: {
			this.bodyX = 5;
			this.bodyY = 11;
			this.bodyImage = Assets.bodyImageState5;
			this.bodyFrameCount = 1;
			this.overlayY = 13;
			this.overlayImage = Assets.bodyImageState1;
			this.overlayFrameCount = 3;
			break;
		}
		case 51: {
			this.effectImage = Assets.effectImageState51;
			this.effectFrame = 0;
			this.effectFrameCount = 2;
			this.bodyFrameCount = 1;
			delay = -5000;
			break;
		}
		}
		// For state 0, the frames and start time are left unchanged.
		if (this.state != 0) {
			if (this.bodyImage != null) {
				this.bodyFrameWidth = this.bodyImage.getWidth();
				// Each image holds 2 × count rows, one set per facing; e.g. a height of 60 with
				// count 3 gives 10-pixel rows.
				this.bodyFrameHeight = this.bodyImage.getHeight()
						/ (this.bodyFrameCount << 1);
			}
			if (this.overlayImage != null) {
				this.overlayFrameWidth = this.overlayImage.getWidth();
				this.overlayFrameHeight = this.overlayImage.getHeight()
						/ (this.overlayFrameCount << 1);
			}
			this.bodyFrame = 0;
			this.stateStartTime = System.currentTimeMillis() + delay;
		}
	}

	/**
	 * Turns actor toward target along the axis with the larger distance, with ties going to the
	 * vertical axis. For actor (0,0), target (10,4) gives facing 2 and target (3,-8) gives facing
	 * 1. It then stores actor or target as the sprite that effects follow; with no target the
	 * facing is unchanged.
	 */
	public final void setTarget(final CharacterSprite actor, final CharacterSprite target,
			final boolean onActor) {
		if (target != null) {
			final int actorX = actor.x;
			final int actorY = actor.y;
			final int targetX = target.x;
			final int targetY = target.y;
			if (Math.abs(actorX - targetX) > Math.abs(actorY - targetY)) {
				if (actorX < targetX) {
					actor.facing = 2;
				} else {
					actor.facing = 3;
				}
			} else if (actorY < targetY) {
				actor.facing = 0;
			} else {
				actor.facing = 1;
			}
		}
		this.target = (onActor ? actor : target);
	}
}
