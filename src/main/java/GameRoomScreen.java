/*
 * Drives one shared two-player table screen with two views chosen by inGame. The seat view shows
 * bet, seats and ready or start controls. The board view draws the Board and turn timers and
 * routes drags and releases to it. joinTable fills room, table, bet and seats; setPlayer,
 * removePlayer, setPlayerReady and setBet update them. startGame switches to the board,
 * onRemoteFire advances turns, and endGame then the close command return to the seats. Every
 * button, menu and dialog answer comes back through onEvent keyed by its MenuItem command id.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameRoomScreen extends BaseScreen implements Callback {

	/**
	 * Each MenuItem below is built in the constructor with its own command id, and onEvent
	 * switches on that id, not on the field.
	 */
	private MenuItem fireButton;

	private MenuItem closeButton;

	private MenuItem menuButton;

	private MenuItem messageButton;

	private MenuItem opponentProfileButton;

	private MenuItem pleaseWaitButton;

	private MenuItem pleaseDrawButton;

	private MenuItem pleaseLoseButton;

	private MenuItem giveUpButton;

	private MenuItem yesButton;

	private MenuItem noButton;

	private MenuItem startButton;

	private MenuItem readyButton;

	private MenuItem okButton;

	private MenuItem betOkButton;

	private MenuItem setPassOkButton;

	private MenuItem optionButton;

	private MenuItem setPassButton;

	private MenuItem exitBoardButton;

	private MenuItem kickButton;

	private MenuItem setMoneyButton;

	/**
	 * True from startGame until endGame; buildMenu uses it to offer draw, lose and give up instead
	 * of seat options.
	 */
	public boolean gameStarted;

	/**
	 * Seats as PlayerItem, where id -1 marks an empty seat; update reads elements 0 and 1
	 * directly, so the seat view expects at least two entries.
	 */
	public Vector players = new Vector();

	/**
	 * Wall-clock milliseconds at which the current turn ends; 0 means no countdown, and update
	 * sets it to 0 once passed.
	 */
	private long turnDeadline;

	/**
	 * Sampled by update only while a deadline runs; drawTimers subtracts it from turnDeadline, so
	 * the countdown advances only as update runs.
	 */
	private long now;

	/**
	 * Turn length in milliseconds from startGame, added to the current time again on every move in
	 * onRemoteFire.
	 */
	private int turnTimeout;

	/**
	 * fireAtTarget sets it to -1 as soon as a move is sent, so the fire button stays hidden until
	 * onRemoteFire names the next player.
	 */
	private int turnPlayer = -1; // -1: 没人开火

	/**
	 * Together with tableId, identifies the table in every network request; both are set by
	 * joinTable.
	 */
	public int roomId;

	public int tableId;

	/**
	 * Set by endGame and cleared by startGame; while set, update offers only the close button.
	 */
	private boolean boardClosing;

	/**
	 * Replaced by a new Board on each startGame; the board-view paths run only after startGame has
	 * set inGame.
	 */
	private Board board;

	/**
	 * Selects the seat view or the board view for input, update and paint; true from startGame
	 * until command 12 or joinTable.
	 */
	private boolean inGame = false;

	private int betAmount;

	private int hostId;

	/**
	 * Local player's index in players, found by joinTable; command 1 reads the ready flag at this
	 * index.
	 */
	private int mySeatIndex = -1;

	/**
	 * Painted in the seat view from the last element upward, so the last line is lowest.
	 */
	private Vector infoLines = new Vector();

	/**
	 * Number of seat-view updates during which the ready toggle is hidden after readying; command
	 * 1 sets it to 50.
	 */
	private int readyCooldown;

	/**
	 * Read by command 23 to choose the win or loss message.
	 */
	public boolean won = false;

	private static String cachedText = null;


	/**
	 * Reuses the screen held in Dialogs.tableScreen when it is a GameRoomScreen; otherwise it
	 * builds one and stores it there, so callers share one instance.
	 */
	public static GameRoomScreen getInstance() {
		if (Dialogs.tableScreen instanceof GameRoomScreen) {
			return (GameRoomScreen) Dialogs.tableScreen;
		}

		Dialogs.tableScreen = new GameRoomScreen();
		return (GameRoomScreen) Dialogs.tableScreen;
	}

	public GameRoomScreen() {
		super(true);
		title = "COTUONG_GAME";

		Assets.load();

		// The left command starts as the id-0 menu item; menuButton (id 20) opens the same menu.
		leftCommand = new MenuItem(0, TextResources.lookup("menu"), this);
		readyButton = new MenuItem(1, TextResources.lookup("ready"), this);
		startButton = new MenuItem(2, TextResources.lookup("start"), this);
		messageButton = new MenuItem(3, TextResources.lookup("message"), this);
		opponentProfileButton = new MenuItem(4, TextResources.lookup("opponentProfile"), this);
		optionButton = new MenuItem(5, TextResources.lookup("option"), this);
		setMoneyButton = new MenuItem(6, TextResources.lookup("setMoney"), this);
		setPassButton = new MenuItem(7, TextResources.lookup("setPass"), this);
		kickButton = new MenuItem(8, TextResources.lookup("kick"), this);
		exitBoardButton = new MenuItem(9, TextResources.lookup("exitBoard"), this);
		betOkButton = new MenuItem(10, TextResources.lookup("OK"), this);
		setPassOkButton = new MenuItem(11, TextResources.lookup("OK"), this);
		closeButton = new MenuItem(12, TextResources.lookup("close"), this);
		fireButton = new MenuItem(13, TextResources.lookup("fire"), this);
		pleaseWaitButton = new MenuItem(14, TextResources.lookup("pleaseWait"), this);
		pleaseDrawButton = new MenuItem(15, TextResources.lookup("pleaseDraw"), this);
		pleaseLoseButton = new MenuItem(16, TextResources.lookup("pleaseLose"), this);
		giveUpButton = new MenuItem(17, TextResources.lookup("giveup"), this);
		yesButton = new MenuItem(18, TextResources.lookup("yes"), this);
		noButton = new MenuItem(19, TextResources.lookup("no"), this);
		menuButton = new MenuItem(20, TextResources.lookup("menu"), this);
		okButton = new MenuItem(21, TextResources.lookup("OK"), this);
		// Built only so that id 22 exists with this screen as listener; no field keeps it.
		new MenuItem(22, TextResources.lookup("invitePlayer"), this);
		boardClosing = false;

		setTextField(new TextField2());
	}

	/**
	 * Puts the board view into its finished state: only close remains and the turn and timeout are
	 * cleared. inGame stays true, so the board is drawn until command 12. A null msg skips the
	 * bubble, while an empty string still places one.
	 */
	public final void endGame(String msg) {
		leftCommand = null;
		rightCommand = closeButton;
		gameStarted = false;
		turnPlayer = -1;

		turnTimeout = 0;

		boardClosing = true;

		if (msg != null) {
			SpeechBubble bubble;
			(bubble = new SpeechBubble()).setText(msg);
			bubble.placeBubble(60, 2);
		}
	}

	/**
	 * Builds the options menu from the game state and shows it.
	 */
	private void buildMenu() {
		// Stays 1 only if no seat has id -1; profile, invite and kick need every seat filled
		// before a game.
		int seated = 1;

		for (int i = 0; i < players.size(); i++) {
			PlayerItem player;
			if ((player = (PlayerItem) players.elementAt(i)).id == -1) {
				seated = 0;
				break;
			}
		}

		Vector vector = new Vector();

		// Example: the host before a game with both seats filled gets option, kick, profile,
		// invite, message and exit, in that order.
		if (!gameStarted && hostId == Dialogs.player.id) {
			vector.addElement(optionButton);
			if (seated != 0) {
				vector.addElement(kickButton);
			}
		}

		if (!gameStarted) {
			if (seated != 0) {
				vector.addElement(opponentProfileButton);
				vector.addElement(Dialogs.inviteItem);
			}
		} else {
			// During a game, draw is offered only on the local player's own turn; lose, profile
			// and invite always follow.
			if (Dialogs.player.id == turnPlayer) {
				vector.addElement(pleaseDrawButton);
			}

			vector.addElement(pleaseLoseButton);
			vector.addElement(opponentProfileButton);
			vector.addElement(Dialogs.inviteItem);
		}

		vector.addElement(messageButton);

		if (!gameStarted) {
			vector.addElement(exitBoardButton);
		} else {
			vector.addElement(giveUpButton);
		}

		showMenu(vector, 0);
	}

	/**
	 * Enters the board view; turnTime is in milliseconds and sets the first deadline, and a new
	 * Board replaces any previous one.
	 */
	public final void startGame(int firstPlayerId, int turnTime) {
		inGame = true;
		gameStarted = true;
		rightCommand = fireButton;
		leftCommand = menuButton;
		turnPlayer = firstPlayerId;
		turnTimeout = turnTime;
		boardClosing = false;
		turnDeadline = System.currentTimeMillis() + turnTime;

		board = new Board();
		
		// 判断当前登录的选手，是否是这局象棋的先手
		if (firstPlayerId == Dialogs.player.id) {
			// 如果符合，弹出上方提示：主动进攻
			SpeechBubble.showMessage(TextResources.lookup("youFirstFire"));
		} else {
			// 如果不符合，弹出上方提示：被动防守/等待对方
			Board.opponentFirst = true;
			SpeechBubble.showMessage(TextResources.lookup("enemyFirstFire"));
		}
	}

	/**
	 * BaseScreen handles the press first; in the board view the board gets the point only when no
	 * menu or dialog is open, and true is returned in the board view either way.
	 */
	public final boolean onPress(int x, int y) {
		super.onPress(x, y);
		if (!inGame) {
			return false;
		}

		if (menu == null && BaseScreen.activeDialog == null) {
			board.selectAt(x, y);
		}

		return true;
	}

	/**
	 * Sends the move held in board.pendingTarget and sets turnPlayer to -1, so fire disappears
	 * until the server's next move notice; with no target it only resets the board's selection.
	 */
	private void fireAtTarget() {
		if (board.pendingTarget != null) {
			turnPlayer = -1;
			Singleton.getInstance();
			Singleton.sendMove(roomId, tableId, board.pendingTarget[0],
					board.pendingTarget[1]);
			// Cleared so that a later release or fire command cannot send the same move twice.
			board.pendingTarget = null;
		} else {
			board.resetSelection();
		}
	}

	/**
	 * Updates once per frame: picks the right command for the current view, counts down the ready
	 * cooldown and the turn deadline, and ticks every open bubble.
	 */
	public final void update() {
		if (!inGame) {
			super.update();

			if (readyCooldown > 0) {
				readyCooldown--;
			}

			if (hostId == Dialogs.player.id) {
				startButton.label = TextResources.lookup("start");
				int startable = 1;

				// Only seats 0 and 1 are checked, and the host's own seat needs no ready flag.
				// Example: if seat 1 has id -1, startable drops to 0 and no right command is
				// shown.
				for (int i = 0; i < 2; i++) {
					PlayerItem player;
					if ((player = (PlayerItem) players.elementAt(i)).id == -1) {
						startable = 0;
					} else if (player.id != Dialogs.player.id && !player.ready) {
						startable = 0;
					}
				}

				if (startable != 0) {
					rightCommand = startButton;
				} else {
					rightCommand = null;
				}
			} else {
				rightCommand = readyButton;

				for (int i = 0; i < 2; i++) {
					PlayerItem player;
					// A non-host sees Ready or Not ready for its own seat; after readying, the
					// toggle stays hidden until readyCooldown reaches 0.
					if ((player = (PlayerItem) players.elementAt(i)).id == Dialogs.player.id) {
						if (player.ready) {
							readyButton.label = TextResources.lookup("noReady");
							if (readyCooldown > 0) {
								rightCommand = null;
							}
						} else {
							readyButton.label = TextResources.lookup("ready");
						}
					}
				}
			}
		} else {
			((BaseScreen) Display2.getCurrent()).effects.removeAllElements();
			super.update();

			if (boardClosing) {
				leftCommand = null;
				rightCommand = closeButton;
			} else if (turnPlayer == Dialogs.player.id) {
				rightCommand = fireButton;
			} else {
				rightCommand = pleaseWaitButton;
			}

			// After the deadline passes it becomes 0, which stops the countdown in drawTimers and
			// stops now being refreshed.
			if (turnDeadline != 0L) {
				now = System.currentTimeMillis();
				if (now > turnDeadline) {
					turnDeadline = 0L;
				}
			}
		}

		for (int i = 0; i < SpeechBubble.openBubbles.size(); i++) {
			((SpeechBubble) SpeechBubble.openBubbles.elementAt(i)).tick();
		}
	}

	/**
	 * Draws each occupied seat's nick followed by a bracketed time. For the player to move while a
	 * deadline runs, it first shows the remaining seconds. Over 60 seconds this is minutes and
	 * seconds without padding, else "00:" and the seconds. Then playTime follows in whole minutes
	 * and "p". Example: 90 s left and playTime 125000 give "(1:30/2p)"; 65 s gives "1:5/". The
	 * local seat is drawn above the bottom margin, others at the top.
	 */
	private void drawTimers() {
		for (int i = 0; i < players.size(); i++) {
			PlayerItem user;
			if ((user = (PlayerItem) players.elementAt(i)).id != -1) {
				String playerName = user.nick;
				StringBuffer timerText = new StringBuffer("(");
				if (user.id == turnPlayer && turnDeadline != 0L) {
					long countdown;
					if ((countdown = (turnDeadline - now) / 1000L) > 60L) {
						timerText.append(countdown / 60L).append(":").append(countdown % 60L).append("/");
					} else {
						timerText.append("00:").append(countdown).append("/");
					}
				}

				timerText.append(user.playTime / 60000).append("p").append(")");
				if (Dialogs.player.id == user.id) {
					Fonts.normalFont.drawText(Display2.graphics, playerName + timerText,
							Display2.centerX,
							Display2.height
									- Theme.marginMedium - Fonts.numberFont.getHeight() - 1,
							3);
				} else {
					Fonts.normalFont.drawText(Display2.graphics, playerName + timerText,
							Display2.centerX, 2, 3);
				}
			}
		}
	}

	/**
	 * Handles the server's move notice by restarting the deadline with turnTimeout and giving the
	 * turn to nextPlayerId. For the local player's own move only Board.selfFired is set; another
	 * player's move is applied to the board from from to to.
	 */
	public final void onRemoteFire(int playerId, byte from, byte to, int nextPlayerId) {
		turnDeadline = System.currentTimeMillis() + turnTimeout;
		this.turnPlayer = nextPlayerId;

		if (playerId == Dialogs.player.id) {
			Board.selfFired = true;
		} else {
			board.applyOpponentMove(from, to);
		}
	}

	/**
	 * In the board view, drags at or above the bottom bar (y <= height - barHeight) go to the
	 * board when no menu or dialog is open; everything else goes to BaseScreen.
	 */
	public final boolean onDrag(int x, int y) {
		if (!inGame) {
			return super.onDrag(x, y);
		}

		if (menu == null && BaseScreen.activeDialog == null
				&& y <= Display2.height - Theme.barHeight) {
			board.dragTo(x, y);
			return true;
		}

		return super.onDrag(x, y);
	}

	/**
	 * Routed like onDrag; a board release also calls fireAtTarget, so a release that leaves
	 * board.pendingTarget set sends the move without the fire command.
	 */
	public final boolean onRelease(int x, int y) {
		if (!inGame) {
			return super.onRelease(x, y);
		}

		if (menu == null && BaseScreen.activeDialog == null
				&& y <= Display2.height - Theme.barHeight) {
			board.releaseAt(x, y);
			fireAtTarget();
			return true;
		}

		return super.onRelease(x, y);
	}

	/**
	 * Paints the seat view (bet line, seats, info lines, then BaseScreen) or the board view
	 * (board, timers, then BaseScreen).
	 */
	public final void paint() {
		if (!inGame) {
			Display2.graphics.setClip(0, 0, Display2.width, Display2.height);
			String betInfo = TextResources.lookup("bet")
					+ NumUtil.formatNumber((long) betAmount) + " "
					+ TextResources.lookup("bean");
			Fonts.normalFont.drawText(Display2.graphics, betInfo, Display2.centerX, Display2.centerY - 15, 3);
			drawSeats();
			// The translation and clip are reset after drawSeats and after the info lines, so the
			// next drawing starts at the screen origin with a full clip.
			Display2.graphics.translate(-Display2.graphics.getTranslateX(),
					-Display2.graphics.getTranslateY());
			Display2.graphics.setClip(0, 0, Display2.width, Display2.height);

			// Info lines start 65 pixels above the bottom and rise by marginMedium each.
			int infoY = Display2.height - 65;

			for (int i = infoLines.size() - 1; i >= 0; i--) {
				Fonts.normalFont.drawText(Display2.graphics, (String) infoLines.elementAt(i),
						10, infoY, 0);
				infoY -= Theme.marginMedium;
			}

			Display2.graphics.translate(-Display2.graphics.getTranslateX(),
					-Display2.graphics.getTranslateY());
			Display2.graphics.setClip(0, 0, Display2.width, Display2.height);
			super.paint();
		} else {
			board.drawBoard();
			drawTimers();
			super.paint();
		}

		// Bubbles are painted last, over either view.
		for (int i = 0; i < SpeechBubble.openBubbles.size(); i++) {
			((SpeechBubble) SpeechBubble.openBubbles.elementAt(i)).paintBubble();
		}
	}

	/**
	 * Clears Board's static caches, which every Board shares, and releases assets.
	 */
	public static void resetBoardState() {
		Board.cachedBoard = null;
		Board.cachedSelf = null;
		Board.cachedOpp = null;
		Assets.release();
	}

	/**
	 * command is an Object[] whose first element is the chosen MenuItem; each case matches an id
	 * set in the constructor, and other ids go to BaseScreen.
	 */
	public final void onEvent(Object command) {
		if (((Object[]) command)[0] == null) {
			// the chat line typed in the screen's text field
			super.onEvent(command);
			return;
		}
		switch (((MenuItem) ((Object[]) command)[0]).commandId) {
		case 0:
			buildMenu();
			break;

		// Asks the server to toggle the local ready flag; the flag itself changes only when
		// setPlayerReady runs. Readying needs at least betAmount gold and starts the 50-update
		// cooldown; unreadying sends false with no gold check.
		case 1: {
			boolean wantReady;
			if (wantReady = !((PlayerItem) players.elementAt(mySeatIndex)).ready) {
				if (Dialogs.player.gold < betAmount) {
					Dialogs.showMessage(TextResources.lookup("youCantReadyLessMoney"));
					break;
				}
				readyCooldown = 50;
			}
			Dialogs.showMessage(TextResources.lookup("readyWait"));
			Network.sendReady(roomId, tableId, wantReady);
		}
			break;

		case 2: {
			int readyCount = 0;

			for (int s = 0; s < players.size(); s++) {
				PlayerItem player;
				// && binds before ||, so the start is refused when any seat is empty or any other
				// player is not ready. A refused start shows a notice and sends nothing.
				if ((player = (PlayerItem) players.elementAt(s)).id != Dialogs.player.id
						&& !player.ready || player.id == -1) {
					showNotice(TextResources.lookup("noReady"));
					readyCount = -1;
					break;
				}
			}

			if (readyCount != -1) {
				// Even with every seat ready, the start is refused when the bet exceeds the host's
				// gold.
				if (betAmount > Dialogs.player.gold) {
					Dialogs.showMessage(TextResources.lookup("youCantStartLessMoney"));
				} else {
					Dialogs.showMessage(TextResources.lookup("StartWait"));
					Network.sendStart(roomId, tableId);
				}
			}
		}
			break;

		case 3:
			// Message opens FriendScreen in mode 1.
			new FriendScreen().show(1, true);
			break;

		case 4:
			// Closes dialogs and requests the profile of every seated player other than the local
			// one.
			for (int i = 0; i < players.size(); i++) {
				PlayerItem player;
				if ((player = (PlayerItem) players.elementAt(i)).id != Dialogs.player.id
						&& player.id != -1) {
					Dialogs.closeAll();
					Network.requestProfile(player.id);
				}
			}
			break;

		case 5: {
			Vector menu;
			(menu = new Vector()).addElement(setMoneyButton);
			menu.addElement(setPassButton);
			showMenu(menu, 0);
		}
			break;

		case 6:
			// Bet entry; the typed value comes back as command 10.
			Dialogs.showInput(TextResources.lookup("numTienCuoc"), betOkButton,
					Dialogs.cancelCommand, 1);
			break;

		case 7:
			// Password entry; the typed value comes back as command 11.
			Dialogs.showInput(TextResources.lookup("setPass"), setPassOkButton,
					Dialogs.cancelCommand, 3);
			break;

		case 8:
			kickOthers();
			break;

		case 9:
			Dialogs.showWaiting(TextResources.lookup("waitExitBoard"));
			// Leaves the table, then requests the room's board list.
			Network.leaveTable(roomId, tableId);
			Network.requestBoardList(roomId);
			break;

		case 10:
			// A negative number or unparsable text leaves the dialog open and sends nothing.
			// Otherwise the dialog is dismissed and the bet is sent only if it does not exceed the
			// player's gold. Example: gold 500 and input 800 show a message quoting 500.
			InputField input = (InputField) BaseScreen.activeDialog;

			try {
				int maxMoney;
				if ((maxMoney = Integer.parseInt(input.textField.getText())) < 0) {
					break;
				}

				((BaseScreen) Display2.getCurrent()).dismiss();
				if (maxMoney > Dialogs.player.gold) {
					Dialogs.showMessage(TextResources.lookup("banChiCo")
							+ NumUtil.formatNumber(Dialogs.player.gold) + TextResources.lookup("setMaxMoney"));
				} else {
					Network.sendBet(roomId, tableId, maxMoney);
				}
			} catch (Exception e) {
				break;
			}
			break;

		case 11:
			InputField inputField = (InputField) BaseScreen.activeDialog;
			// The typed password is sent as it stands, even when empty.
			Network.sendPass(roomId, tableId, inputField.textField.getText());
			Dialogs.showMessage(TextResources.lookup("setPassed"), true);
			break;

		case 12:
			// Close after a game returns to the seat view with the menu on the left.
			inGame = false;
			leftCommand = menuButton;
			break;

		case 13:
			fireAtTarget();
			break;

		case 14:
			// The wait button does nothing.
			break;

		case 15: {
			Singleton.getInstance();
			DataPacket packet;
			(packet = new DataPacket(40)).writeByte(24);
			packet.writeInt(roomId);
			packet.writeInt(tableId);
			packet.writeBoolean(true);
			Network.connection.send(packet);
			packet.close();
		}
			break;

		case 16: {
			Singleton.getInstance();
			DataPacket packet;
			(packet = new DataPacket(40)).writeByte(27);
			packet.writeInt(roomId);
			packet.writeInt(tableId);
			Network.connection.send(packet);
			packet.close();
		}
			break;

		case 17:
			// Giving up first calls endGame with an empty message, which still places a bubble; it
			// then leaves the table and requests the board list.
			endGame("");
			Dialogs.showWaiting(TextResources.lookup("exitBoard"));
			Network.leaveTable(roomId, tableId);
			Dialogs.showWaiting(TextResources.lookup("gettingBoardList"));
			Network.requestBoardList(roomId);
			break;

		case 18:
			((BaseScreen) Display2.getCurrent()).dismiss();
			Singleton.getInstance();
			// Yes dismisses the draw prompt before answering; no, below, answers first and then
			// dismisses.
			Singleton.answerDraw(roomId, tableId, true);
			break;

		case 19:
			Singleton.getInstance();
			Singleton.answerDraw(roomId, tableId, false);
			((BaseScreen) Display2.getCurrent()).dismiss();
			break;

		case 20:
			buildMenu();
			break;

		case 21:
			// OK on the kicked notice shows this screen again if another is current, then loads
			// the board list.
			if (!Display2.isCurrent(getInstance())) {
				show((BaseScreen) null);
			}

			Dialogs.showWaiting(TextResources.lookup("gettingBoardList"));
			Network.requestBoardList(roomId);
			break;

		case 22: {
			Vector friendMenu;
			(friendMenu = new Vector()).addElement(Dialogs.friendItem);
			friendMenu.addElement(Dialogs.blockItem);
			friendMenu.addElement(Dialogs.reportCommand);
			showMenu(friendMenu, 0);
		}
			break;

		case 23:
			// the results' OK closes them; a game won or lost (not a draw) tells which
			Dialogs.closeDialog();
			if (getInstance().won) {
				if (Dialogs.player.gameOver) {
					Dialogs.showMessage(TextResources.lookup("justWinChess"));
				}
			} else if (Dialogs.player.gameOver) {
				Dialogs.showMessage(TextResources.lookup("justLostChess"));
			}
			break;

		default:
			super.onEvent(command);
			break;
		}
	}

	/**
	 * Asks about the opponent's draw offer; the yes and no answers arrive as commands 18 and 19.
	 */
	public final void confirmDraw() {
		PopupWidget.showMessage(TextResources.lookup("oppWantDraw"),
				yesButton, null, noButton);
	}

	/**
	 * Ignores mode and always shows in mode 0.
	 */
	public final void show(int mode, boolean back) {
		super.show(0, back);
	}

	/**
	 * Keeps playerList itself rather than a copy and marks the host ready through setHost. If the
	 * local player is not found, mySeatIndex keeps its previous value.
	 */
	public final void joinTable(int roomId, int tableId, int hostId, int betAmount,
			Vector playerList) {
		this.roomId = roomId;
		this.tableId = tableId;
		this.betAmount = betAmount;
		// a table joined shows its seats, not the game played last (left by giving up, or never closed with OK)
		inGame = false;
		leftCommand = menuButton;
		this.players = playerList;
		setHost(hostId);

		for (int i = 0; i < playerList.size(); i++) {
			if (((PlayerItem) playerList.elementAt(i)).id == Dialogs.player.id) {
				mySeatIndex = i;
				break;
			}
		}
	}

	public final void sendMessage(String text) {
		// The local bubble appears before the chat is sent.
		showSeatMessage(Dialogs.player.id, text);
		Network.sendChat(roomId, tableId, text);
	}

	/**
	 * Bubble position 0 is used for the local player and 2 for anyone else.
	 */
	public static void showSeatMessage(int userId, String message) {
		int position;
		if (Dialogs.player.id == userId) {
			position = 0;
		} else {
			position = 2;
		}

		SpeechBubble bubble;
		(bubble = new SpeechBubble()).setText(message);
		bubble.placeBubble(40, position);
	}

	public final int getHostId() {
		return hostId;
	}

	/**
	 * Returns the first seat with the id, or null; -1 returns the first empty seat.
	 */
	public final PlayerItem getPlayer(int playerId) {
		for (int i = 0; i < players.size(); i++) {
			PlayerItem player;
			if ((player = (PlayerItem) players.elementAt(i)).id == playerId) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Sends a kick for every seat whose id differs from the local player's, including seats with
	 * id -1.
	 */
	private void kickOthers() {
		for (int i = 0; i < players.size(); i++) {
			PlayerItem player;
			if ((player = (PlayerItem) players.elementAt(i)).id != Dialogs.player.id) {
				Network.kickPlayer(roomId, tableId, player.id);
			}
		}
	}

	/**
	 * Draws the local seat at the bottom and any other occupied seat at the top: avatar, nick,
	 * chips with coin icon and level line. The host gets the turn marker and a ready non-host the
	 * ready marker; seats with id -1 draw nothing. The drawImage anchors are MIDP Graphics flags:
	 * 33 bottom-centre, 17 top-centre, 20 top-left, 3 centred.
	 */
	private void drawSeats() {
		for (int i = 0; i < players.size(); i++) {
			PlayerItem player;
			Image avatar = Assets.getItemImage((player = (PlayerItem) players.elementAt(i)).avatarId);

			if (Dialogs.player.id == player.id) {
				if (player.id != -1) {
					if (avatar != null) {
						Display2.graphics.drawImage(avatar, Display2.centerX,
								Display2.height - Theme.marginMedium, 33);
					}

					Fonts.normalFont.drawText(Display2.graphics, player.nick,
							Display2.centerX + 20,
							Display2.height
									- Theme.marginMedium - 40,
							20);
					Fonts.numberFont.drawText(Display2.graphics, player.chips,
							Display2.centerX + 20,
							Display2.height
									- Theme.marginMedium - 40
									+ Fonts.normalFont.getHeight() + 1,
							20);
					Display2.graphics.drawImage(Assets.coinIcon,
							Display2.centerX + 20
									+ Fonts.numberFont.getTextWidth(player.chips),
							Display2.height
									- Theme.marginMedium - 40
									+ Fonts.normalFont.getHeight() + 1,
							20);
					// Screens under 240 pixels wide use the short "Lv:" label; the level shows
					// goldSplit.first, "+", goldSplit.third and "%".
					Fonts.normalFont.drawText(Display2.graphics,
							((Display2.width >= 240) ? TextResources.lookup("level")
									: "Lv:") + player.goldSplit.first + "+"
									+ player.goldSplit.third + "%",
							Display2.centerX + 20,
							Display2.height
									- Theme.marginMedium - Fonts.normalFont.getHeight(),
							20);
					if (player.id == hostId) {
						Display2.graphics.drawImage(Assets.turnMarker,
								Display2.centerX,
								Display2.height
										- Theme.marginMedium - 40 - 5,
								3);
					} else if (player.ready) {
						Display2.graphics.drawImage(Assets.readyMarker,
								Display2.centerX,
								Display2.height
										- Theme.marginMedium - 40 - 5,
								3);
					}
				}
			} else if (player.id != -1) {
				if (avatar != null) {
					Display2.graphics.drawImage(avatar, Display2.centerX, 1, 17);
				}

				Fonts.normalFont.drawText(Display2.graphics, player.nick,
						Display2.centerX + 20, 1, 0);
				Fonts.numberFont.drawText(Display2.graphics, player.chips,
						Display2.centerX + 20, Fonts.normalFont.getHeight() + 1,
						20);
				Display2.graphics.drawImage(Assets.coinIcon,
						Display2.centerX + 20
								+ Fonts.numberFont.getTextWidth(player.chips),
						Fonts.normalFont.getHeight() + 1, 20);
				Fonts.normalFont.drawText(Display2.graphics,
						((Display2.width >= 240) ? TextResources.lookup("level") : "Lv:")
								+ player.goldSplit.first + "+"
								+ player.goldSplit.third + "%",
						Display2.centerX + 20,
						(Fonts.normalFont.getHeight() << 1) + 2, 20);
				if (player.id == hostId) {
					Display2.graphics.drawImage(Assets.turnMarker, Display2.centerX,
							45, 3);
				} else if (player.ready) {
					Display2.graphics.drawImage(Assets.readyMarker, Display2.centerX,
							45, 3);
				}
			}
		}
	}

	public final void setPlayer(int seatIndex, PlayerItem player) {
		// seatIndex must already exist in players; the seat is replaced, not inserted.
		players.setElementAt(player, seatIndex);
	}

	/**
	 * Empties a seat by setting its id to -1 rather than removing it, so seat indices stay fixed.
	 */
	public final void removePlayer(int playerId) {
		for (int i = 0; i < players.size(); i++) {
			PlayerItem player;
			if ((player = (PlayerItem) players.elementAt(i)).id == playerId) {
				player.id = -1;
			}
		}
	}

	/**
	 * Also sets ready on the host's seat.
	 */
	public final void setHost(int playerId) {
		hostId = playerId;
		for (int i = 0; i < players.size(); i++) {
			PlayerItem player;
			if ((player = (PlayerItem) players.elementAt(i)).id == hostId) {
				player.ready = true;
			}
		}
	}

	public final void setPlayerReady(int playerId, boolean ready) {
		for (int i = 0; i < players.size(); i++) {
			PlayerItem player;
			if ((player = (PlayerItem) players.elementAt(i)).id == playerId) {
				player.ready = ready;
				// Only becoming ready shows a bubble; unreadying is silent.
				if (player.ready) {
					showSeatMessage(playerId,
							player.nick + TextResources.lookup("readyed"));
				}
			}
		}
	}

	/**
	 * A new bet clears every ready flag, the host's included, so players must ready again.
	 */
	public final void setBet(int pendingBet) {
		betAmount = pendingBet;

		for (int i = 0; i < players.size(); i++) {
			((PlayerItem) players.elementAt(i)).ready = false;
		}
	}

	public final void clearReady() {
		for (int i = 0; i < players.size(); i++) {
			PlayerItem player;
			(player = (PlayerItem) players.elementAt(i)).ready = false;
		}
	}

	/**
	 * Notices use bubble position 4.
	 */
	public static void showNotice(String text) {
		SpeechBubble bubble;
		(bubble = new SpeechBubble()).setText(text);
		bubble.placeBubble(30, 4);
	}

	/**
	 * Only the kicked local player sees the notice; its OK is command 21.
	 */
	public final void onKicked(int playerId) {
		if (playerId == Dialogs.player.id) {
			PopupWidget.showMessage(TextResources.lookup("youAreKicked"), null,
					okButton, null);
		}
	}

	/**
	 * Fills the whole screen with one solid colour before other painting.
	 */
	public final void paintBackground() {
		Display2.graphics.setColor(2425856);
		Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
	}
}
