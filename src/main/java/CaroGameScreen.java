/*
 * Runs one caro table screen in two modes chosen by gameStarted: before a game it shows the seats,
 * the bet and the ready or start controls, and once startGame runs it draws a scrollable grid
 * board with a cursor moved by keys or taps and sends the local player's move as a packet. Public
 * calls such as joinTable, setHost, setPlayerReady, applyRemoteMove, showResult and endGame change
 * the shared fields that update() and paint() read on every frame. The playing and turnPlayer
 * fields decide whether a tap or the fire command places a stone. The view is a current offset
 * that eases toward a target offset each frame, and clampCamera keeps that target within 0..maxX
 * and 0..maxY.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Menu commands report back through onEvent with an Object[] whose first element is the chosen
 * MenuItem; the ids given in the constructor are the ids onEvent switches on.
 */
public final class CaroGameScreen extends BaseScreen implements Callback {

//<editor-fold defaultstate="collapsed" desc="Variables">
	private MenuItem fireButton;
	private MenuItem okButton;
	private MenuItem menuButton;
	private MenuItem messageButton;
	private MenuItem zoomButton;
	private MenuItem profileButton;
	private MenuItem pleaseLoseButton;
	private MenuItem giveupButton;
	private MenuItem startButton;
	private MenuItem readyButton;
	private MenuItem optionButton;
	private MenuItem setPassButton;
	private MenuItem setIntervalButton;
	private MenuItem kickButton;
	private MenuItem setMoneyButton;
	private MenuItem exitBoardButton;
	private MenuItem setFasterButton;
	private MenuItem setNormalButton;
	private MenuItem setSlowerButton;
	private MenuItem okKickButton;
	private MenuItem okMoneyButton;
	private MenuItem okPassButton;
	/**
	 * True from startGame until endGame, whereas gameStarted stays true after the game ends until
	 * OK (command 11) is chosen, so the finished board stays visible.
	 */
	public boolean playing;
	/**
	 * Camera target in board pixels; update() eases currentX/currentY toward targetX/targetY.
	 */
	private int targetX;
	/**
	 * Step per frame in sixteenths of a pixel: four times the remaining gap, so each frame covers
	 * about a quarter of the distance.
	 */
	private int velocityX;
	private int velocityY;
	/**
	 * Sub-pixel remainder carried between frames, kept in 0..15 by the mask in update().
	 */
	private int fracX;
	private int fracY;
	private int currentX;
	private int maxX;
	private CellGrid board;
	public Vector players = new Vector();
	/**
	 * Wall-clock millisecond time at which the current turn runs out; it is set to 0 once passed,
	 * which hides the countdown in paintPlayerNames.
	 */
	private long turnDeadline;
	/**
	 * Time sampled in update(); paintPlayerNames uses this value instead of reading the clock
	 * again.
	 */
	private long now;
	/**
	 * Milliseconds allowed per turn, added to the current time whenever a turn starts.
	 */
	private int turnTimeout;
	/**
	 * Id of the player allowed to move; -1 means nobody, as after the local move has been sent or
	 * after endGame.
	 */
	private int turnPlayer;
	private int countdown;
	public int roomId;
	public int tableId;
	/**
	 * Start cell of the winning line given to showResult; -1 means paint draws no line.
	 */
	private int lastMoveX = -1;
	private int lastMoveY = -1;
	/**
	 * Step per cell along the winning line; paint extends it four steps from the start cell.
	 */
	private int lastDirX = -1;
	private int lastDirY = -1;
	/**
	 * Screen offset that centres the board, kept at least 0 horizontally and at least 40
	 * vertically.
	 */
	private int boardOffsetX;
	private int boardOffsetY;
	/**
	 * Static, so shared by every instance: index 0 comes from Assets.pieces[0], and indexes 1 and
	 * 2 are scaled stones that paint picks with cell.stone + 1.
	 */
	private static javax.microedition.lcdui.Image pieceImages[] = new javax.microedition.lcdui.Image[3];
	/**
	 * Size of the visible board area, used to centre the camera on a cell.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Id of the player who moved first; it picks which piece icon is drawn beside each name.
	 */
	private int firstPlayerId = -1;
	/**
	 * Cursor colour on the local player's turn, toggled between green (0x00FF00) and white every
	 * 12 frames.
	 */
	private int blinkColor = 65280;
	/**
	 * Index into Assets.pieces for the first player's stone; the other player uses pieceType + 1.
	 */
	private int pieceType = 1;
	private int maxY;
	private int targetY;
	private int currentY;
	private int bet;
	private int hostId;
	/**
	 * Index of the local player in players, found by joinTable; case 1 of onEvent reads it, so it
	 * must be valid before ready is pressed.
	 */
	private int mySeat = -1;
	/**
	 * Frames left during which the not-ready button stays hidden after readying; onEvent sets it
	 * to 50.
	 */
	private int readyDelay;
	/**
	 * Pointer position at the previous drag event, used to turn each move into a delta.
	 */
	private int dragStartX = 0;
	private int dragStartY = 0;
	/**
	 * Speed sent with the start request: 0 faster, 1 normal, 2 slower.
	 */
	private byte speed = 1;
	private boolean gameStarted = false;
	private boolean dragging = false;
//</editor-fold>


	public static CaroGameScreen getInstance() {
		if(Dialogs.tableScreen instanceof CaroGameScreen) {
			return (CaroGameScreen) Dialogs.tableScreen;
		}
        return (CaroGameScreen) (Dialogs.tableScreen = new CaroGameScreen());
	}

	/**
	 * Creates every command with the id onEvent switches on, then derives the scroll limits, view
	 * size and board placement from the cell size and the display size. For example, a 400 px
	 * board on a 240 px wide display gives maxX 160, and boardOffsetX is (240 - 400) >> 1 = -80,
	 * which is raised to 0.
	 */
	public CaroGameScreen() {
		super(true);
		title = "CARO";
		// Assets must be loaded before Assets.zoomIcon and Assets.pieces are read below.
		Assets.load();
		
		leftCommand = new MenuItem(0, TextResources.lookup("menu"), this);

		readyButton = new MenuItem(1, TextResources.lookup("ready"), this);

		startButton = new MenuItem(2, TextResources.lookup("start"), this);

		optionButton = new MenuItem(3, TextResources.lookup("option"), this);

		setMoneyButton = new MenuItem(4, TextResources.lookup("setMoney"), this);

		setIntervalButton = new MenuItem(5, TextResources.lookup("setInterval"), this);
		
		setPassButton = new MenuItem(6, TextResources.lookup("setPass"), this);
		
		kickButton = new MenuItem(7, TextResources.lookup("kick"), this);
		
		okMoneyButton = new MenuItem(8, TextResources.lookup("OK"), this);
		
		okPassButton = new MenuItem(9, TextResources.lookup("OK"), this);
		
		exitBoardButton = new MenuItem(10, TextResources.lookup("exitBoard"), this);
		
		okButton = new MenuItem(11, TextResources.lookup("OK"), this);
		
		fireButton = new MenuItem(12, TextResources.lookup("fire"), this);
		
		menuButton = new MenuItem(13, TextResources.lookup("menu"), this);
		
		messageButton = new MenuItem(14, TextResources.lookup("message"), this);
		
		profileButton = new MenuItem(15, TextResources.lookup("opponentProfile"), this);
		
		pleaseLoseButton = new MenuItem(16, TextResources.lookup("pleaseLose"), this);
		
		giveupButton = new MenuItem(17, TextResources.lookup("giveup"), this);
		
		okKickButton = new MenuItem(18, TextResources.lookup("OK"), this);
		
		setFasterButton = new MenuItem(19, TextResources.lookup("setFaster"), this);
		
		setNormalButton = new MenuItem(20, TextResources.lookup("setNormal"), this);
		
		setSlowerButton = new MenuItem(21, TextResources.lookup("setSlower"), this);
		
		zoomButton = new MenuItem(22, TextResources.lookup("zoom"), Assets.zoomIcon, this);
		
		pieceImages[0] = Assets.pieces[0];
		board = new CellGrid();
		// The furthest right the camera may scroll, where the board's right edge meets the
		// display's right edge; 0 when the board fits.
		maxX = CellGrid.SIZE * Point2.cellSize - Display2.width;
		if(maxX < 0) {
			maxX = 0;
		}
		// The visible height leaves out a 40 px band at the top and at the bottom plus the margin,
		// matching the clip that paint sets.
		maxY = CellGrid.SIZE * Point2.cellSize - (Display2.height - 40 - 40 - Theme.marginMedium);
		if(maxY < 0) {
			maxY = 0;
		}
		int i = Display2.height - Theme.marginMedium*3;
		viewWidth = CellGrid.SIZE * Point2.cellSize > Display2.width ? Display2.width : CellGrid.SIZE * Point2.cellSize;
		viewHeight = CellGrid.SIZE * Point2.cellSize > i ? i : CellGrid.SIZE * Point2.cellSize;
		// Shifting binds looser than subtraction, so this halves (display width - board width).
		boardOffsetX = Display2.width - CellGrid.SIZE * Point2.cellSize >> 1;
		if(boardOffsetX < 0) {
			boardOffsetX = 0;
		}
		// Centres the board in the height above the margin, but never higher than y = 40, so the
		// opponent's band stays clear.
		boardOffsetY = Display2.height - Theme.marginMedium - CellGrid.SIZE * Point2.cellSize >> 1;
		if(boardOffsetY < 40) {
			boardOffsetY = 40;
		}
		// Chat text field; its line reaches onEvent with a null command and is passed to the
		// superclass.
		setTextField(new TextField2());
	}

	public final void sendMessage(String text) {
		// The bubble is shown locally at once rather than waiting for the chat to come back.
		showMessage(Dialogs.player.id, text);
		Network.sendChat(roomId, tableId, text);
	}

	/**
	 * Bubbles for the local player go on side 0 and every other player's go on side 2.
	 */
	public static void showMessage(int playerId, String text) {
		int side;
		if(Dialogs.player.id == playerId) {
			side = 0;
		}
        else {
            side = 2;
        }
        SpeechBubble bubble;
		(bubble = new SpeechBubble()).setText(text);
		bubble.placeBubble(40, side);
	}

	/**
	 * Leaves gameStarted true so the final board stays drawn with only OK offered, and turnPlayer
	 * -1 stops placeMove; a null text shows no bubble, while an empty string still creates one.
	 */
	public final void endGame(String text) {
		leftCommand = null;
		rightCommand = okButton;
		playing = false;
		turnPlayer = -1;
		turnTimeout = 0;
		if(text != null) {
            SpeechBubble bubble;
			(bubble = new SpeechBubble()).setText(text);
			bubble.placeBubble(40, 2);
		}
	}

	/**
	 * For each seat whose id is neither the local player's nor -1, closes open dialogs and
	 * requests that player's profile.
	 */
	private void showOpponentProfile() {
		for(int i = 0; i < players.size(); i++) {
            PlayerItem player;
			if((player = (PlayerItem) players.elementAt(i)).id != Dialogs.player.id && player.id != -1) {
				Dialogs.closeAll();
				Network.requestProfile(player.id);
			}
		}
	}

	/**
	 * Resets the board and the move markers, chooses a stone set, centres the camera on the cursor
	 * cell and starts the first turn's deadline.
	 */
	public final void startGame(int firstPlayer, int timeout) {
		gameStarted = true;
        Random random;
		(random = new Random()).setSeed(System.currentTimeMillis());
		// Math.abs of a remainder mod 10 gives 0..9, and only 3 or 5 survive, so pieceType is 1, 3
		// or 5. For example nextInt 42 gives 43 % 10 = 3, which is kept; nextInt 7 gives 8, which
		// becomes 1.
		pieceType = Math.abs((random.nextInt() + 1) % 10);
		if(pieceType != 3 && pieceType != 5) {
			pieceType = 1;
		}
		// Stones are scaled 4 px smaller than a cell so they sit inside the grid lines.
		pieceImages[1] = ImageTools.scaleImage(Assets.pieces[pieceType], Point2.cellSize - 4, Point2.cellSize - 4);
		pieceImages[2] = ImageTools.scaleImage(Assets.pieces[pieceType + 1], Point2.cellSize - 4, Point2.cellSize - 4);
		playing = true;
		rightCommand = fireButton;
		leftCommand = menuButton;
		centerCommand = zoomButton;
		lastDirY = -1;
		lastDirX = -1;
		lastMoveY = -1;
		lastMoveX = -1;
		turnPlayer = firstPlayer;
		firstPlayerId = firstPlayer;
		turnTimeout = timeout;
		board.reset();
        Point2 point;
        point = board.getCurrentCell();
		targetX = point.x * Point2.cellSize - (viewWidth >> 1);
		targetY = point.y * Point2.cellSize - (viewHeight >> 1);
		clampCamera();
		// Every cell is cleared to no owner, so paint draws no stones until moves arrive.
		for(int x = 0; x < CellGrid.SIZE; x++) {
			for(int y = 0; y < CellGrid.SIZE; y++) {
				board.getCell(x, y).playerId = -1;
                board.getCell(x, y).stone = 2;
			}
		}
		turnDeadline = System.currentTimeMillis() + timeout;
		if(firstPlayer == Dialogs.player.id) {
			SpeechBubble.showMessage(TextResources.lookup("youFirstFire"));
			return;
		}
        else {
            SpeechBubble.showMessage(TextResources.lookup("enemyFirstFire"));
        }
	}


	/**
	 * The superclass handles the key first, and before a game the key is reported unused. Key
	 * codes -1 and -2 lower and raise cursorY, -3 and -4 do the same for cursorX, and each wraps
	 * around the board edge; keys are ignored while a menu or dialog is open.
	 */
	public final boolean handleKey(int type, int keyCode) {
		super.handleKey(type, keyCode);
		if(!gameStarted) {
			return false;
		}
		if(menu == null && BaseScreen.activeDialog == null) {
            boolean moved = true;
            if (type == 0 && keyCode == -1) {
                if (--board.cursorY < 0) {
                    board.cursorY = 19;
                }
            } else if (type == 0 && keyCode == -2) {
                if (++board.cursorY >= CellGrid.SIZE) {
                    board.cursorY = 0;
                }
            } else if (type == 0 && keyCode == -3) {
                if (--board.cursorX < 0) {
                    board.cursorX = 19;
                }
            } else if (type == 0 && keyCode == -4) {
                if (++board.cursorX >= CellGrid.SIZE) {
                    board.cursorX = 0;
                }
            } else {
                moved = false;
            }
            // The camera is recentred only when the cursor actually moved.
            if(moved) {
                Point2 point;
                point = board.getCurrentCell();
                targetX = point.x * Point2.cellSize - (viewWidth >> 1);
                targetY = point.y * Point2.cellSize - (viewHeight >> 1);
                clampCamera();
            }
		}
		return true;
	}

	/**
	 * Places a stone only when it is the local player's turn and the cursor cell is empty; an
	 * occupied cell shows the noTrue bubble instead.
	 */
	private void placeMove() {
		boolean placed;
		if(turnPlayer == Dialogs.player.id) {
			Point2 point;
			if((point = board.getCurrentCell()).playerId == -1) {
				board.markCell(point.x, point.y, Dialogs.player.id);
				placed = true;
			}
			else {
				SpeechBubble bubble;
				(bubble = new SpeechBubble()).setText(TextResources.lookup("noTrue"));
				bubble.placeBubble(30, 2);
				placed = false;
			}
		}
		else {
			placed = false;
		}
		if(!placed) {
			return;
		}
		if(turnPlayer == Dialogs.player.id) {
			Point2 point;
			(point = board.getCurrentCell()).playerId = turnPlayer;
			// Clearing turnPlayer blocks a second fire or tap from sending another move until
			// applyRemoteMove hands the turn over again.
			turnPlayer = -1;
			Singleton.getInstance();
			DataPacket msg;
			(msg = new DataPacket(40)).writeByte(21);
			msg.writeInt(roomId);
			msg.writeInt(tableId);
			msg.writeByte((byte) point.x);
			msg.writeByte((byte) point.y);
			Network.connection.send(msg);
			msg.close();
		}
	}

	/**
	 * Before a game, refreshes the ready and start commands from the seat states; during a game,
	 * advances the turn clock and eases the camera. Open speech bubbles tick in both modes.
	 */
	public final void update() {
		if(!gameStarted) {
			super.update();
			if(readyDelay > 0) {
				readyDelay--;
			}
			// The host is offered start only when every seat is filled and every other player is
			// ready; the host's own flag is not checked.
			if(hostId == Dialogs.player.id) {
				startButton.label = TextResources.lookup("start");
				boolean allReady = true;
				for(int i = 0; i < players.size(); i++) {
					PlayerItem player;
					if((player = (PlayerItem) players.elementAt(i)).id == -1) {
						allReady = false;
					}
					else if(player.id != Dialogs.player.id && !player.ready) {
						allReady = false;
					}
				}
				if(allReady) {
					rightCommand = startButton;
				}
				else {
					rightCommand = null;
				}
			}
			else {
				rightCommand = readyButton;
				// Only seats 0 and 1 are scanned, so players must hold at least two entries here.
				for(int i = 0; i < 2; i++) {
					PlayerItem player;
					if((player = (PlayerItem) players.elementAt(i)).id == Dialogs.player.id) {
						if(player.ready) {
							readyButton.label = TextResources.lookup("noReady");
							// A player who just readied cannot un-ready until readyDelay runs out.
							if(readyDelay > 0) {
								rightCommand = null;
							}
						}
						else {
							readyButton.label = TextResources.lookup("ready");
						}
					}
				}
			}
			// Hides the zoom command outside a game.
			centerCommand = null;
		}
		else {
			((BaseScreen) Display2.getCurrent()).effects.removeAllElements();
			super.update();
			if(countdown > 0) {
				countdown--;
			}
			// After endGame only OK is offered; during play the menu stays on the left.
			if(!playing) {
				rightCommand = okButton;
				leftCommand = null;
			}
			else {
				leftCommand = menuButton;
			}
			if(turnDeadline != 0L) {
				now = System.currentTimeMillis();
				if(now > turnDeadline) {
					turnDeadline = 0L;
				}
			}
			// ease the camera toward its target, keeping the remainder in 4-bit fixed point
			if(currentX != targetX || currentY != targetY) {
				// With a gap of 100 and fracX 0: velocity 400, move 400 >> 4 = 25 px, remainder 0;
				// next gap 75 gives 300, a 18 px move and remainder 12. A gap of -1 gives -4 >> 4
				// = -1, reaching the target, with remainder 12.
				velocityX = targetX - currentX << 2;
				velocityY = targetY - currentY << 2;
				fracX += velocityX;
				fracY += velocityY;
				currentX += fracX >> 4;
				currentY += fracY >> 4;
				fracX &= 0xf;
				fracY &= 0xf;
			}
			// Once the camera has arrived, the target is pulled back into range; after a drag past
			// the edge, easing then slides the view back.
			if(currentX == targetX && currentY == targetY) {
				clampCamera();
			}
		}
		for(int i = 0; i < SpeechBubble.openBubbles.size(); i++) {
			((SpeechBubble)SpeechBubble.openBubbles.elementAt(i)).tick();
		}
	}

	/**
	 * Only the targets are limited; currentX/currentY catch up through the easing in update().
	 */
	private void clampCamera() {
		if(targetY > maxY) {
			targetY = maxY;
		}
		else if(targetY < 0) {
			targetY = 0;
		}
        if(targetX > maxX) {
            targetX = maxX;
        }
        else if(targetX < 0) {
            targetX = 0;
        }
	}

	/**
	 * Maps a tap to a cell by adding the camera offset, removing the board offset, dividing by the
	 * cell size and limiting the result to 0..19. For example, with cellSize 20, currentX 100 and
	 * boardOffsetX 0, x 45 gives 145 / 20 = column 7. Pressing only moves the cursor, and taps on
	 * the bottom bar go to the superclass.
	 */
	public final boolean onPress(int x, int y) {
		if(!gameStarted) {
			return super.onPress(x, y);
		}
		if(menu == null && BaseScreen.activeDialog == null && y <= Display2.height - Theme.barHeight) {
            int cellSize = Point2.cellSize;
            y += currentY - boardOffsetY;
            if((y /= cellSize) < 0) {
				y = 0;
			}
            if(y > 19) {
				y = 19;
			}
            x += currentX - boardOffsetX;
            if((x /= cellSize) < 0) {
				x = 0;
			}
            if(x > 19) {
				x = 19;
			}
            board.moveTo(x, y);
			return true;
		}
		return super.onPress(x, y);
	}

	/**
	 * A release that ends a drag only clamps the camera; otherwise it places a stone at the cell
	 * chosen on press. Releasing over the bar also ends a drag before the superclass sees it.
	 */
	public final boolean onRelease(int x, int y) {
		if(!gameStarted) {
			return super.onRelease(x, y);
		}
		if(menu == null && BaseScreen.activeDialog == null && y <= Display2.height - Theme.barHeight) {
			if(dragging) {
				dragging = false;
				clampCamera();
				return true;
			}
			placeMove();
			return true;
		}
        else {
            if(dragging) {
                dragging = false;
                clampCamera();
            }
            return super.onRelease(x, y);
        }
	}

	/**
	 * The first drag event records the start, so it moves nothing; later events shift the current
	 * and target offsets by the same delta so easing does not pull back mid-drag, and clamping
	 * waits for the release.
	 */
	public final boolean onDrag(int x, int y) {
		if(!gameStarted) {
			return super.onDrag(x, y);
		}
		if(menu == null && BaseScreen.activeDialog == null && y <= Display2.height - Theme.barHeight) {
			if(!dragging) {
				dragging = true;
				dragStartX = x;
				dragStartY = y;
			}
			// the view moves opposite to the finger
			currentX += dragStartX - x;
			targetX = currentX;
			dragStartX = x;
			currentY += dragStartY - y;
			targetY = currentY;
			dragStartY = y;
			return true;
		}
		// A drag that moves onto the bar is clamped, but dragging stays set until the release.
		if(dragging) {
			clampCamera();
		}
		return super.onDrag(x, y);
	}


	/**
	 * Before a game it draws the bet and the seats; during a game it draws the board, stones,
	 * winning line and cursor, then names, and finally speech bubbles on top.
	 */
	public final void paint() {
		int i;
		if(!gameStarted) {
			Display2.graphics.setClip(0, 0, Display2.width, Display2.height);
			Display2.graphics.translate(0, 0);
			Fonts.normalFont.drawText(Display2.graphics, (new StringBuffer()).append(TextResources.lookup("bet")).append(NumUtil.formatNumber((long)bet)).append(" ").append(TextResources.lookup("bean")).toString(), Display2.centerX, Display2.centerY - 15, 3);
			paintPlayers();
			Display2.graphics.translate(-Display2.graphics.getTranslateX(), -Display2.graphics.getTranslateY());
            super.paint();
		}
		else {
			// Graphics translations add up, so the origin is reset first; then drawing is clipped
			// between the 40 px top band and the bottom band, and board coordinates are mapped to
			// the screen by the camera and board offsets.
			Display2.graphics.translate(-Display2.graphics.getTranslateX(), -Display2.graphics.getTranslateY());
			Display2.graphics.setClip(0, 40, Display2.width, Display2.height - 80 - Theme.marginMedium);
			Display2.graphics.translate(-currentX, -currentY);
			Display2.graphics.translate(boardOffsetX, boardOffsetY);
			// White board, dark grey (0x555555) border and light grey (0xAAAAAA) grid lines.
			Display2.graphics.setColor(16777215);
			Display2.graphics.fillRect(0, 0, CellGrid.SIZE * Point2.cellSize, CellGrid.SIZE * Point2.cellSize);
			Display2.graphics.setColor(5592405);
			Display2.graphics.drawRect(0, 0, CellGrid.SIZE * Point2.cellSize, CellGrid.SIZE * Point2.cellSize);
			Display2.graphics.setColor(11184810);
			// The loop draws the lines at 0..SIZE-1 cells, and the far edges come from the
			// drawRect above.
			for(i = 0; i < CellGrid.SIZE; i++) {
				Display2.graphics.drawLine(i * Point2.cellSize, 0, i * Point2.cellSize, CellGrid.SIZE * Point2.cellSize);
				Display2.graphics.drawLine(0, i * Point2.cellSize, CellGrid.SIZE * Point2.cellSize, i * Point2.cellSize);
			}

			// j is the column and i the row; anchor 3 (HCENTER | VCENTER) centres each stone in
			// its cell.
			for(int j = 0; j < CellGrid.SIZE; j++) {
				for(i = 0; i < CellGrid.SIZE; i++) {
					if(board.getCell(j, i).playerId != -1) {
						Display2.graphics.drawImage(pieceImages[board.getCell(j, i).stone + 1], j * Point2.cellSize + Point2.cellSize / 2, i * Point2.cellSize + Point2.cellSize / 2, 3);
					}
				}

			}

			// Red line from the centre of the winning start cell to four steps along (lastDirX,
			// lastDirY), covering five cells; it is drawn again one pixel lower for thickness.
			if(lastMoveX != -1) {
				Display2.graphics.setColor(16711680);
				Display2.graphics.drawLine(lastMoveX * Point2.cellSize + Point2.cellSize / 2, lastMoveY * Point2.cellSize + Point2.cellSize / 2, (lastMoveX + (lastDirX << 2)) * Point2.cellSize + Point2.cellSize / 2, (lastMoveY + (lastDirY << 2)) * Point2.cellSize + Point2.cellSize / 2);
				Display2.graphics.drawLine(lastMoveX * Point2.cellSize + Point2.cellSize / 2, lastMoveY * Point2.cellSize + Point2.cellSize / 2 + 1, (lastMoveX + (lastDirX << 2)) * Point2.cellSize + Point2.cellSize / 2, (lastMoveY + (lastDirY << 2)) * Point2.cellSize + Point2.cellSize / 2 + 1);
			}
			// The same line is drawn with a one-pixel shift to the right, thickening it sideways
			// as well.
			if(lastMoveY != -1) {
				Display2.graphics.setColor(16711680);
				Display2.graphics.drawLine(lastMoveX * Point2.cellSize + Point2.cellSize / 2, lastMoveY * Point2.cellSize + Point2.cellSize / 2, (lastMoveX + (lastDirX << 2)) * Point2.cellSize + Point2.cellSize / 2, (lastMoveY + (lastDirY << 2)) * Point2.cellSize + Point2.cellSize / 2);
				Display2.graphics.drawLine(lastMoveX * Point2.cellSize + Point2.cellSize / 2 + 1, lastMoveY * Point2.cellSize + Point2.cellSize / 2, (lastMoveX + (lastDirX << 2)) * Point2.cellSize + Point2.cellSize / 2 + 1, (lastMoveY + (lastDirY << 2)) * Point2.cellSize + Point2.cellSize / 2);
			}
			if(Display2.frameCounter % 12 == 0) {
				if(blinkColor == 65280)
					blinkColor = 16777215;
				else
					blinkColor = 65280;
			}
			// The cursor blinks only on the local player's turn and is grey otherwise; two squares
			// offset by one pixel either way frame the cell.
			Display2.graphics.setColor(turnPlayer == Dialogs.player.id ? blinkColor : 11184810);
			Point2 point = board.getCurrentCell();
			Display2.graphics.drawRect(point.x * Point2.cellSize - 1, point.y * Point2.cellSize - 1, Point2.cellSize, Point2.cellSize);
			Display2.graphics.drawRect(point.x * Point2.cellSize + 1, point.y * Point2.cellSize + 1, Point2.cellSize, Point2.cellSize);
			// The origin and full-screen clip are restored so names and the superclass draw in
			// screen coordinates.
			Display2.graphics.translate(-Display2.graphics.getTranslateX(), -Display2.graphics.getTranslateY());
			Display2.graphics.setClip(0, 0, Display2.width, Display2.height);
			paintPlayerNames();
	        super.paint();
		}
		for(i = 0; i < SpeechBubble.openBubbles.size(); i++) {
			((SpeechBubble)SpeechBubble.openBubbles.elementAt(i)).paintBubble();
		}

	}

	/**
	 * Draws the local player at the bottom centre and every other filled seat at the top; seats
	 * with id -1 are skipped. The level line uses the short "Lv:" prefix below 240 px width, and
	 * the host gets the turn marker while other players get the ready marker when ready.
	 */
	private void paintPlayers() {
		for(int i = 0; i < players.size(); i++) {
            PlayerItem player = (PlayerItem) players.elementAt(i);
			Image image = Assets.getItemImage(player.avatarId);
			if(Dialogs.player.id == player.id) {
				if(player.id != -1) {
                    if(image != null) {
                        Display2.graphics.drawImage(image, Display2.centerX, Display2.height - Theme.marginMedium, 33);
                    }
					Fonts.normalFont.drawText(Display2.graphics, player.nick, Display2.centerX + 20, Display2.height - Theme.marginMedium - 40, 20);
					Fonts.numberFont.drawText(Display2.graphics, player.chips, Display2.centerX + 20, Display2.height - Theme.marginMedium - 40 + Fonts.normalFont.getHeight() + 1, 20);
					Display2.graphics.drawImage(Assets.coinIcon, Display2.centerX + 20 + Fonts.numberFont.getTextWidth(player.chips), Display2.height - Theme.marginMedium - 40 + Fonts.normalFont.getHeight() + 1, 20);
					Fonts.normalFont.drawText(Display2.graphics, (new StringBuffer()).append(Display2.width >= 240 ? TextResources.lookup("level") : "Lv:").append(player.goldSplit.first).append("+").append(player.goldSplit.third).append("%").toString(), Display2.centerX + 20, Display2.height - Theme.marginMedium - Fonts.normalFont.getHeight(), 20);
					if(player.id == hostId) {
						Display2.graphics.drawImage(Assets.turnMarker, Display2.centerX, Display2.height - Theme.marginMedium - 40 - 5, 3);
					}
					else if(player.ready) {
						Display2.graphics.drawImage(Assets.readyMarker, Display2.centerX, Display2.height - Theme.marginMedium - 40 - 5, 3);
					}
				}
			}
			else if(player.id != -1) {
				if(image != null) {
					Display2.graphics.drawImage(image, Display2.centerX, 1, 17);
				}
				Fonts.normalFont.drawText(Display2.graphics, player.nick, Display2.centerX + 20, 1, 0);
				Fonts.numberFont.drawText(Display2.graphics, player.chips, Display2.centerX + 20, Fonts.normalFont.getHeight() + 1, 20);
				Display2.graphics.drawImage(Assets.coinIcon, Display2.centerX + 20 + Fonts.numberFont.getTextWidth(player.chips), Fonts.normalFont.getHeight() + 1, 20);
				Fonts.normalFont.drawText(Display2.graphics, (new StringBuffer()).append(Display2.width >= 240 ? TextResources.lookup("level") : "Lv:").append(player.goldSplit.first).append("+").append(player.goldSplit.third).append("%").toString(), Display2.centerX + 20, (Fonts.normalFont.getHeight() << 1) + 2, 20);
				if(player.id == hostId) {
					Display2.graphics.drawImage(Assets.turnMarker, Display2.centerX, 45, 3);
				}
				else if(player.ready) {
					Display2.graphics.drawImage(Assets.readyMarker, Display2.centerX, 45, 3);
				}
			}
		}

	}

	/**
	 * The in-game name strip: avatar, stone icon and name, with the seconds left on the turn for
	 * the player to move. For example, a deadline 12,500 ms ahead gives -12500 / 1000 = -12, shown
	 * as "(12) ".
	 */
	private void paintPlayerNames() {
		for(int i = 0; i < players.size(); i++) {
			PlayerItem player = (PlayerItem) players.elementAt(i);
			Image image = Assets.getItemImage(player.avatarId);
			String name = player.nick;
			String timer = "";
			if(Dialogs.player.id == player.id) {
				if(player.id != -1) {
                    if(image != null) {
                        Display2.graphics.drawImage(image, Display2.centerX, Display2.height - Theme.marginMedium, 33);
                    }
                    if(player.id == turnPlayer && turnDeadline != 0L) {
						long seconds = (now - turnDeadline) / 1000L;
                        timer = "(" + -seconds + ") ";
					}
					// The first player's icon is pieceType and the other player's is pieceType +
					// 1, the same pair used for the scaled board stones.
					if(firstPlayerId == player.id) {
						Display2.graphics.drawImage(Assets.pieces[pieceType], Display2.centerX + 20, Display2.height - Theme.marginMedium - 20 - 10, 20);
					}
					else {
						Display2.graphics.drawImage(Assets.pieces[pieceType + 1], Display2.centerX + 20, Display2.height - Theme.marginMedium - 20 - 10, 20);
					}
					Fonts.normalFont.drawText(Display2.graphics, (new StringBuffer()).append(name).append(" ").append(timer).toString(), Display2.centerX + 20, Display2.height - Theme.marginMedium - Fonts.normalFont.getHeight(), 20);
				}
			}
			else if(player.id != -1) {
				if(image != null) {
					Display2.graphics.drawImage(image, Display2.centerX, 0, 17);
				}
				if(player.id == turnPlayer && turnDeadline != 0L) {
					long seconds = (now - turnDeadline) / 1000L;
					timer = "(" + -seconds + ") ";
				}
				if(firstPlayerId == player.id) {
					Display2.graphics.drawImage(Assets.pieces[pieceType], Display2.centerX + 20, 13, 20);
				}
				else {
					Display2.graphics.drawImage(Assets.pieces[pieceType + 1], Display2.centerX + 20, 13, 20);
				}
				Fonts.normalFont.drawText(Display2.graphics, (new StringBuffer()).append(name).append(" ").append(timer).toString(), Display2.centerX + 20, -2, 20);
			}
		}

	}

	public static void resetResources() {
		Assets.release();
	}


	/**
	 * Dispatches a menu command by id; a null command and any id not listed fall through to the
	 * superclass.
	 */
	public final void onEvent(Object obj) {
		MenuItem command = (MenuItem)((Object[])obj)[0];
		if(command == null) {
			// the chat line typed in the screen's text field
			super.onEvent(obj);
			return;
		}
		switch (command.commandId){
			case 0:
				showMainMenu();
				return;
			case 3:
				Vector vector;
				(vector = new Vector()).addElement(setMoneyButton);
				vector.addElement(setIntervalButton);
				vector.addElement(setPassButton);
				showMenu(vector, 0);
				return;
			case 2:
				// Recheck at press time: a filled seat that is not ready and is not the host, or
				// any empty seat, cancels the start.
				for (int i = 0; i < players.size(); i++) {
                    PlayerItem player = (PlayerItem) players.elementAt(i);
					if (player.id != Dialogs.player.id && !player.ready || player.id == -1) {
						return;
					}
				}
				if (bet > Dialogs.player.gold) {
					Dialogs.showMessage(TextResources.lookup("youCantStartLessMoney"));
					return;
				}
				Dialogs.showWaiting(TextResources.lookup("StartWait"));
				Network.sendStart(roomId, tableId, speed);
				return;

			case 1:
				// Toggles the local player's ready flag; gold must cover the bet only when
				// becoming ready.
				boolean ready = !((PlayerItem)players.elementAt(mySeat)).ready;
				if (ready && Dialogs.player.gold < bet) {
					Dialogs.showMessage(TextResources.lookup("youCantReadyLessMoney"));
					return;
				}
				if (ready) {
					readyDelay = 50;
				}
				Dialogs.showWaiting(TextResources.lookup("readyWait"));
				Network.sendReady(roomId, tableId, ready);
				return;

			case 7:
				kickOthers();
				return;

			case 10:
				Dialogs.showWaiting(TextResources.lookup("waitExitBoard"));
				Network.leaveTable(roomId, tableId);
				Network.requestBoardList(roomId);
				return;

			case 17:
				endGame("");
				Dialogs.showWaiting(TextResources.lookup("exitBoard"));
				Network.leaveTable(roomId, tableId);
				Dialogs.showWaiting(TextResources.lookup("gettingBoardList"));
				Network.requestBoardList(roomId);
				return;

			case 18:
				// After the kick notice, the table screen is shown again if needed before the
				// board list is requested.
				if(!Display2.isCurrent(getInstance())) {
					show((BaseScreen) null);
				}
				Dialogs.showWaiting(TextResources.lookup("gettingBoardList"));
				Network.requestBoardList(getInstance().roomId);
				return;

			case 4:
				Dialogs.showInput(TextResources.lookup("numTienCuoc"), okMoneyButton, Dialogs.cancelCommand, 1);
				return;

			case 8:
				InputField inputField;
                inputField = (InputField)activeDialog;
				try {
					// Non-numeric input throws and is swallowed, leaving the dialog open; a
					// negative amount is ignored, and an amount above the player's gold shows a
					// message. Only a valid amount is sent and closes the dialog.
					int money = Integer.parseInt(inputField.textField.getText());
					if (money < 0) {
						return;
					}
					if (money > Dialogs.player.gold) {
						Dialogs.showMessage((new StringBuffer()).append(TextResources.lookup("banChiCo")).append(NumUtil.formatNumber(Dialogs.player.gold)).append(TextResources.lookup("setMaxMoney")).toString(),true);
						return;
					}
					Network.sendBet(roomId, tableId, money);
					dismiss();
					return;
				} catch (Exception e) {
					return;
				}

			case 6:
				Dialogs.showInput(TextResources.lookup("setPass"), okPassButton, Dialogs.cancelCommand, 3);
				return;

			case 9:
				inputField = (InputField)activeDialog;
				Network.sendPass(roomId, tableId, inputField.textField.getText());
				Dialogs.showMessage(TextResources.lookup("setPassed"), true);
				return;

			case 5:
				(vector = new Vector()).addElement(setFasterButton);
				vector.addElement(setNormalButton);
				vector.addElement(setSlowerButton);
				showMenu(vector, 0);
				return;

			// Speed choices take effect with the next start request.
			case 19:
				speed = 0;
				return;

			case 20:
				speed = 1;
				return;

			case 21:
				speed = 2;
				return;

			case 11:
				// Leaving the finished board returns to the seats view.
				gameStarted = false;
				leftCommand = menuButton;
				return;

			case 16:
				Singleton.getInstance();
				DataPacket msg;
				(msg = new DataPacket(40)).writeByte(27);
				msg.writeInt(roomId);
				msg.writeInt(tableId);
				Network.connection.send(msg);
				msg.close();
				return;

			case 13:
				showMainMenu();
				return;
			case 12:
				placeMove();
				return;

			case 15:
				showOpponentProfile();
				return;

			case 14:
				(new FriendScreen()).show(1, true);
				return;

			case 22:
				int cellSize = Point2.cellSize;
				// Zoom slider across the root width, starting at cellSize - 12; its listener is a
				// SetupAction bound to this screen.
				PlusMinusBar bar = new PlusMinusBar(root.x, Display2.height - 3 * Theme.marginMedium, root.width - 2 * root.x, 35);
                bar.slider.value = cellSize - 12;
                bar.menuCommand = Dialogs.cancelCommand;
                bar.okCommand = Dialogs.selectCommand;
                bar.slider.listener = new SetupAction(this);
                bar.show(false);
                return;


		}
		super.onEvent(obj);
	}

	

	/**
	 * Builds the menu from the state: the host outside a game gets options, and kick when all
	 * seats are filled; during play pleaseLose, profile and invite are added, otherwise profile
	 * and invite only when all seats are filled. Message is always present, then exit outside a
	 * game or give up during one.
	 */
	private void showMainMenu() {
		boolean allSeated = true;
		for(int i = 0; i < players.size(); i++) {
			if(((PlayerItem)players.elementAt(i)).id != -1) {
				continue;
			}
			allSeated = false;
			break;
		}

		Vector vector = new Vector();
		if(!playing && hostId == Dialogs.player.id) {
			vector.addElement(optionButton);
			if(allSeated) {
				vector.addElement(kickButton);
			}
		}
		if(playing) {
			vector.addElement(pleaseLoseButton);
			vector.addElement(profileButton);
			vector.addElement(Dialogs.inviteItem);
		}
        else if(allSeated) {
			vector.addElement(profileButton);
			vector.addElement(Dialogs.inviteItem);
		}
		vector.addElement(messageButton);
		if(!playing) {
			vector.addElement(exitBoardButton);
		}
        else {
            vector.addElement(giveupButton);
        }
		showMenu(vector, 0);
	}

	/**
	 * Sends one kick request for each seat whose id differs from the local player's.
	 */
	private void kickOthers() {
		for(int i = 0; i < players.size(); i++) {
			PlayerItem player;
			if((player = (PlayerItem)players.elementAt(i)).id != Dialogs.player.id) {
				Network.kickPlayer(roomId, tableId, player.id);
			}
		}

	}

	/**
	 * Places the stone via board.placeCell, restarts the turn clock, hands the turn to nextPlayer
	 * and centres the camera on the move.
	 */
	public final void applyRemoteMove(int playerId, int x, int y, int nextPlayer) {
		Point2 point;
		point = board.placeCell(x, y, playerId);
		turnDeadline = System.currentTimeMillis() + (long)turnTimeout;
		turnPlayer = nextPlayer;
		targetX = point.x * Point2.cellSize - (viewWidth >> 1);
		targetY = point.y * Point2.cellSize - (viewHeight >> 1);
		clampCamera();
		if(nextPlayer != -1) {
			// a full 20x20 board ends the game
			if(board.placedCount == 400) {
				Singleton.getInstance();
				DataPacket msg;
				(msg = new DataPacket(40)).writeByte(24);
				msg.writeInt(roomId);
				msg.writeInt(tableId);
                msg.writeBoolean(true);
				Network.connection.send(msg);
				msg.close();
			}
		}
	}

	/**
	 * Places the final stone, stores the winning line for paint and shows a win or loss message
	 * only while Dialogs.player.visible is set.
	 */
	public final void showResult(int winner, int x, int y, int lineX, int lineY, int dirX, int dirY) {
		Point2 point;
		point = board.placeCell(x, y, winner);
		// Centres using the full display size, not viewWidth/viewHeight.
		targetX = point.x * Point2.cellSize - (Display2.width >> 1);
		targetY = point.y * Point2.cellSize - (Display2.height >> 1);
		clampCamera();
		lastMoveX = lineX;
		lastMoveY = lineY;
		lastDirX = dirX;
		lastDirY = dirY;
		if(winner == Dialogs.player.id) {
			if(Dialogs.player.visible) {
				Dialogs.showMessage(TextResources.lookup("justWinCaro"));
				return;
			}
		}
        else if(Dialogs.player.visible) {
            Dialogs.showMessage((new StringBuffer()).append(TextResources.lookup("justLostCaro")).toString());
        }
	}

	/**
	 * setHost must run after players is replaced because it marks the host ready in the new
	 * vector; if the local player is not found, mySeat keeps its old value.
	 */
	public final void joinTable(int roomId, int tableId, int hostId, int bet, Vector vector) {
		this.roomId = roomId;
		this.tableId = tableId;
		this.bet = bet;
		// a table joined shows its seats, not the game played last (left by giving up, or never closed with OK)
		gameStarted = false;
		leftCommand = menuButton;
		players = vector;
		setHost(hostId);
		for(int i = 0; i < vector.size(); i++) {
			if(((PlayerItem)vector.elementAt(i)).id == Dialogs.player.id) {
				mySeat = i;
				break;
			}
		}

	}

	/**
	 * Marking the host ready lets the other players' start checks count the host's seat as ready.
	 */
	public final void setHost(int playerId) {
		hostId = playerId;
		for (int j = 0; j < players.size(); j++) {
            PlayerItem player;
            if ((player = (PlayerItem) players.elementAt(j)).id == hostId) {
                player.ready = true;
            }
        }
	}

	/**
	 * Sets the flag on every seat with this id; a bubble announces only becoming ready.
	 */
	public final void setPlayerReady(int playerId, boolean ready) {
		for(int j = 0; j < players.size(); j++) {
			PlayerItem player;
			if((player = (PlayerItem)players.elementAt(j)).id == playerId) {
				player.ready = ready;
				if(player.ready) {
					showMessage(playerId, (new StringBuffer()).append(player.nick).append(TextResources.lookup("readyed")).toString());
				}
			}
		}

	}

	public final void setPlayer(int index, PlayerItem player) {
		// index must be within the current vector size.
		players.setElementAt(player, index);
	}

	/**
	 * The seat entry is kept and its id set to -1, which every other method treats as an empty
	 * seat.
	 */
	public final void removePlayer(int playerId) {
		for(int j = 0; j < players.size(); j++) {
			PlayerItem player;
			if((player = (PlayerItem)players.elementAt(j)).id == playerId) {
				player.id = -1;
			}
		}

	}

	/**
	 * A changed bet clears every seat's ready flag, so each player must confirm again.
	 */
	public final void setBet(int amount) {
		bet = amount;
		for(int j = 0; j < players.size(); j++) {
			PlayerItem player = (PlayerItem)players.elementAt(j);
			player.ready = false;
		}

	}

	public final void resetReady() {
		for(int i = 0; i < players.size(); i++) {
			PlayerItem player = (PlayerItem)players.elementAt(i);
			player.ready = false;
		}
	}

	/**
	 * Only the kicked local player sees the notice; its OK is command 18.
	 */
	public final void onKicked(int playerId) {
		if(playerId == Dialogs.player.id) {
			PopupWidget.showMessage(TextResources.lookup("youAreKicked"), null, okKickButton, null);
		}
	}

	/**
	 * Reloads assets, which resetResources may have released, and always shows in mode 0 whatever
	 * mode is passed.
	 */
	public final void show(int mode, boolean back) {
		Assets.load();
		super.show(0, back);
	}

	public final void paintBackground() {
		Display2.graphics.setColor(2425856);
		Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
	}

	// recomputes piece images and camera limits after the cell size has changed
	static void applyZoom(CaroGameScreen screen) {
		// Rescales both stones from the pieceType chosen in startGame, so stones keep their look
		// at the new cell size.
		pieceImages[1] = ImageTools.scaleImage(Assets.pieces[screen.pieceType], Point2.cellSize - 4, Point2.cellSize - 4);
		pieceImages[2] = ImageTools.scaleImage(Assets.pieces[screen.pieceType + 1], Point2.cellSize - 4, Point2.cellSize - 4);
		screen.maxX = CellGrid.SIZE * Point2.cellSize - Display2.width;
		if(screen.maxX < 0) {
			screen.maxX = 0;
		}
		// 80 is the two 40 px bands that the constructor subtracts separately.
		screen.maxY = CellGrid.SIZE * Point2.cellSize - (Display2.height - 80 - Theme.marginMedium);
		if(screen.maxY < 0) {
			screen.maxY = 0;
		}
		int i = Display2.height - Theme.marginMedium * 3;
		screen.viewWidth = CellGrid.SIZE * Point2.cellSize > Display2.width ? Display2.width : CellGrid.SIZE * Point2.cellSize;
		screen.viewHeight = CellGrid.SIZE * Point2.cellSize > i ? i : CellGrid.SIZE * Point2.cellSize;
		screen.boardOffsetX = Display2.width - CellGrid.SIZE * Point2.cellSize >> 1;
		if(screen.boardOffsetX < 0) {
			screen.boardOffsetX = 0;
		}
		screen.boardOffsetY = Display2.height - Theme.marginMedium - CellGrid.SIZE * Point2.cellSize >> 1;
		if(screen.boardOffsetY < 40) {
			screen.boardOffsetY = 40;
		}
		// After zooming, the camera recentres on the cursor cell using the new view size.
		Point2 point = screen.board.getCurrentCell();
		screen.targetX = point.x * Point2.cellSize - (screen.viewWidth >> 1);
		screen.targetY = point.y * Point2.cellSize - (screen.viewHeight >> 1);
		screen.clampCamera();
	}
}
