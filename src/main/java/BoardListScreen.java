/*
 * Shows a scrollable grid of tables, chat rooms or regions and turns menu commands into network or
 * dialog actions. The boardType passed to the constructor decides which MenuItem set exists and,
 * in layoutList, how big each grid cell is. layoutList replaces the grid whenever a new item
 * vector arrives, and onEvent dispatches every command by commandId. The static currentBoard must
 * be set before layoutList runs for types 0 and 1, and before any join or list request, because
 * those read its imageIndex and roomId. pendingBoardId carries the chosen id from a list tap to
 * the later password confirmation.
 */
import java.util.Vector;

public final class BoardListScreen extends BaseScreen implements Callback {

	/**
	 * Only 0, 1, 3 and 255 get their own cell size, and only 3 and 255 get their own command set;
	 * any other value uses the ids 1 to 10 built in the last constructor branch.
	 */
	public int boardType = 0;
	/**
	 * Index into the vector given to layoutList; command 5 reads it, and each layoutList call
	 * resets it to 0.
	 */
	public int selectedIndex;
	public static SlotContentImpl currentBoard;
	private MenuItem autoJoinItem;
	private MenuItem updateListItem;
	private MenuItem chargeItem;
	private MenuItem emptyItem;
	private MenuItem okItem;
	private MenuItem goToBoardItem;
	private MenuItem gotoRoomItem;
	private MenuItem passwordItem;
	private MenuItem okLowerItem;
	/**
	 * Cell edge in pixels; the default 56 stays in effect when boardType matches none of the four
	 * sizing branches in layoutList.
	 */
	private int itemSize = 56;
	private int visibleCount;
	private ButtonGroup listWidget;
	/**
	 * Set just before a password prompt opens; commands 8 and 888 read it back, because the prompt
	 * itself only returns the typed text.
	 */
	private int pendingBoardId = -1;

	public BoardListScreen(int boardType, String title) {
		super(true);
		this.title = title;
		screenId = "BOARDLIST";
		this.boardType = boardType;
		// Type 3 uses the 11110-11114 and 888 command ids, type 255 only 1000 and the shared close
		// command, and every other type the ids 1 to 10.
		if (boardType == 3) {
			rightCommand = new MenuItem(11110, TextResources.lookup("close"), this);
			leftCommand = new MenuItem(11111, TextResources.lookup("menu"), this);
			gotoRoomItem = new MenuItem(11112, TextResources.lookup("gotoRoom"),
					this);
			updateListItem = new MenuItem(11113, TextResources
					.lookup("updateList"), this);
			passwordItem = new MenuItem(888, TextResources.lookup("OK"), this);
		} else if (boardType == 255) {
			rightCommand = Dialogs.closeCommand;
			leftCommand = new MenuItem(1000, TextResources.lookup("gotoRegion"), this);
		} else {
			leftCommand = new MenuItem(1, TextResources.lookup("menu"), this);
			rightCommand = new MenuItem(2, TextResources.lookup("close"), this);
			autoJoinItem = new MenuItem(3, TextResources.lookup("autoJoin"),
					this);
			updateListItem = new MenuItem(4,
					TextResources.lookup("updateList"), this);
			chargeItem = new MenuItem(6, TextResources.lookup("charge"), this);
			emptyItem = new MenuItem(7, "", this);
			okItem = new MenuItem(8, TextResources.lookup("OK"), this);
			goToBoardItem = new MenuItem(9,
					TextResources.lookup("goToBoard"), this);
			okLowerItem = new MenuItem(10, TextResources.lookup("Ok"), this);
		}
		// Reloaded into the shared Assets field on every construction, so paintBackground depends
		// on a screen having been built.
		Assets.boardListBackground = ResourceLoader.loadImage(Assets.imagePack, 10);
	}

	public final void paintBackground() {
		Display2.graphics.setColor(2425856);
		Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
		// Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, so the image's bottom-right corner sits
		// at the right edge, marginMedium above the bottom.
		Display2.graphics.drawImage(Assets.boardListBackground, Display2.width,
				Display2.height - Theme.marginMedium, 40);
	}

	public final void layoutList(Vector items) {
		// Removing the previous grid first keeps repeated calls from stacking widgets in root.
		root.remove(listWidget);
		int size = items.size();
		// Cell edge is the larger art dimension plus margins on both sides; type 3 adds 10 px to
		// the icon and four margins instead of two.
		if (boardType == 1)
			itemSize = Math.max(Assets.fourSeatTables[currentBoard.imageIndex].frameHeight,
					Assets.fourSeatTables[currentBoard.imageIndex].frameWidth)
					+ (Theme.marginTiny << 1);
		else if (boardType == 0)
			itemSize = Math.max(Assets.twoSeatTables[currentBoard.imageIndex].frameHeight,
					Assets.twoSeatTables[currentBoard.imageIndex].frameWidth)
					+ (Theme.marginTiny << 1);
		else if (boardType == 255)
			itemSize = Math.max(Assets.regionIcon.getHeight(), Assets.regionIcon.getWidth())
					+ (Theme.marginTiny << 1);
		else if (boardType == 3)
			itemSize = Math.max(Assets.roomIcon.getHeight() + 10, Assets.roomIcon.getWidth() + 10)
					+ (Theme.marginTiny << 2);
		listWidget = new ItemGridView(this, 2, items);
		listWidget.setBounds(0, Theme.marginMedium, Display2.width,
				Display2.height - 2 * Theme.marginMedium);
		listWidget.scrollableY = true;
		listWidget.highlightSelection = true;
		listWidget.padding = Theme.marginTiny;
		// Precondition: itemSize must not exceed the width minus padding, or columns becomes 0 and
		// the divisions below throw. Example: width 240, padding 2, itemSize 56 gives columns =
		// 236/56 = 4 and spacing = (236 - 224)/5 = 2.
		listWidget.columns = (listWidget.width - 2 * listWidget.padding)
				/ itemSize;
		listWidget.spacing = (listWidget.width - 2 * listWidget.padding - itemSize
				* listWidget.columns)
				/ (listWidget.columns + 1);
		// Rounds up: 10 items over 4 columns gives 2 full rows plus 1 partial, so 3 rows and a
		// content height of 168.
		int rows = size / listWidget.columns;
		if (items.size() % listWidget.columns != 0)
			rows++;
		listWidget.contentSize.posX = listWidget.columns * itemSize;
		listWidget.contentSize.posY = rows * itemSize;
		root.add(listWidget);
		listWidget.okCommand = new MenuItem(items, 5, TextResources.lookup("join"),
				this);
		selectedIndex = 0;
		// Rows that fit, plus two spare rows, times columns; a 280 px height with 56 px cells
		// gives (5 + 2) * 4 = 28.
		visibleCount = (listWidget.height / itemSize + 2)
				* listWidget.columns;
		listWidget.relayout();
	}

	public final void onEvent(Object data) {
		// Every callback payload is an Object[] whose first element is the MenuItem that fired.
		MenuItem item = (MenuItem) ((Object[]) data)[0];
		switch (item.commandId) {
			case 9 :
				InputField field = new InputField(TextResources.lookup("joinBoard"),
						new String[] { TextResources.lookup("noBoard"),
								TextResources.lookup("ifPassword") }, new int[] {
								1, 2 }, okLowerItem, Dialogs.cancelCommand);
				field.show(false);
				break;
			case 10 :
				InputField inputField = (InputField) BaseScreen.activeDialog;
				Dialogs.showWaiting(TextResources.lookup("joinBoard"));
				try {
					// Byte.parseByte accepts only -128..127, so "300" lands in the catch block
					// just like non-digit text.
					Network.joinBoard(currentBoard.roomId, Byte.parseByte(inputField
							.getValue(0)), inputField.getValue(1));
				} catch (NumberFormatException e) {
					Dialogs.showMessage(TextResources.lookup("wrongNumber"));
				}
				break;
			case 8 :
				InputField passwordInput = (InputField) BaseScreen.activeDialog;
				Dialogs.showWaiting(TextResources.lookup("joinBoardWithPass"));
				Network.joinBoard(currentBoard.roomId, pendingBoardId, passwordInput
						.textField.getText());
				break;
			case 6 :
				Dialogs.openCharge();
				return;
			case 5 :
				// item.data is the same vector that layoutList attached to the join command.
				ItemRecord record = (ItemRecord) ((Vector) item.data)
						.elementAt(selectedIndex);
				if (boardType == 255) {
					Dialogs.closeDialog();
					Network.send(24,
							new int[] { GameController.scene.mode, record.id,
									GameController.playerSprite.x,
									GameController.playerSprite.y });
					break;
				}
				if (boardType == 3) {
					if (record.hasPassword) {
						pendingBoardId = record.id;
						Dialogs.showInput(
								TextResources.lookup("pw"),
								passwordItem, Dialogs.cancelCommand, 0);
						break;
					}
					Dialogs.closeDialog();
					HintItem.joinChatBoard(currentBoard.roomId, record.id,
							"");
					break;
				}
				// Tables of type 1 hold four players and type 0 two, so a quantity at or above
				// that limit refuses the join.
				boolean isFull = false;
				if (boardType == 1 && record.quantity >= 4)
					isFull = true;
				else if (boardType == 0 && record.quantity >= 2)
					isFull = true;
				if (isFull) {
					Dialogs.showMessage(
							TextResources.lookup("cantJoin"), true);
					break;
				}
				// The gold check is skipped while no player is loaded.
				if (Dialogs.player != null
						&& record.price > Dialogs.player.gold) {
					PopupWidget.showMessage(TextResources
							.lookup("wantChargeMoney"), chargeItem,
							emptyItem, Dialogs.cancelCommand);
					break;
				}
				if (record.hasPassword) {
					pendingBoardId = record.id;
					Dialogs.showInput(
							TextResources.lookup("pw"), okItem,
							Dialogs.cancelCommand, 0);
					break;
				}
				Dialogs.showWaiting(TextResources.lookup("joinBoard"));
				Network.joinBoard(currentBoard.roomId, record.id, "");
				break;
			case 4 :
				Dialogs.showWaiting(TextResources.lookup("gettingBoardList"));
				Network.requestBoardList(currentBoard.roomId);
				break;
			case 3 :
				Dialogs.closeDialog();
				Network.autoJoin();
				return;
			case 1 : {
				Vector popupItems = new Vector();
				popupItems.addElement(autoJoinItem);
				popupItems.addElement(updateListItem);
				popupItems.addElement(goToBoardItem);
				showMenu(popupItems, 0);
				break;
			}
			case 2 :
				// Offline, the screen is closed instead of waiting for a room list that will never
				// arrive.
				if (Network.isOnline()) {
					Dialogs.showWaiting(TextResources.lookup("gettingRoomList"));
					Network.requestRoomList();
				} else
					show((BaseScreen) null);
				break;
			case 1000 :
				MenuItem regionItem = new MenuItem(1001, TextResources.lookup("OK"),
						this);
				Dialogs.showInput(TextResources.lookup("gotoRegion"), regionItem,
						Dialogs.cancelCommand, 1);
				break;
			case 1001 :
				InputField regionInput = (InputField) BaseScreen.activeDialog;
				Dialogs.closeDialog();
				try {
					// Sends the same message 24 layout as a region tap in command 5: scene mode,
					// region id, then the player's x and y.
					Network.send(24,
							new int[] { GameController.scene.mode,
									Integer.parseInt(regionInput.getValue(0)),
									GameController.playerSprite.x, GameController.playerSprite.y });
				} catch (NumberFormatException e) {
					Dialogs.showMessage(TextResources.lookup("wrongNumber"));
				}
				break;
			case 11110 :
				Dialogs.closeDialog();
				HintItem.requestChatRooms();
				break;
			case 11111 :
				Vector menuItems = new Vector();
				menuItems.addElement(gotoRoomItem);
				menuItems.addElement(updateListItem);
				showMenu(menuItems, 0);
				break;
			case 11112 : {
				MenuItem gotoItem = new MenuItem(11114,
						TextResources.lookup("OK"), this);
				new InputField(TextResources.lookup("gotoRoom"), gotoItem,
						Dialogs.cancelCommand, 1).show(true);
				break;
			}
			case 11113 :
				Dialogs.closeDialog();
				HintItem.requestChatBoards(currentBoard.roomId);
				break;
			case 11114 :
				InputField gotoInput = (InputField) BaseScreen.activeDialog;
				Dialogs.showWaiting(TextResources.lookup("joinBoard"));
				try {
					// On bad input the waiting dialog shown above is replaced by the error
					// message.
					HintItem
							.joinChatBoard(currentBoard.roomId, Integer
									.parseInt(gotoInput.textField.getText()), "");
				} catch (NumberFormatException e) {
					Dialogs.showMessage(TextResources.lookup("wrongNumber"));
				}
				break;
			// Commands 11 to 14 are accepted and ignored.
			case 11 :
				break;
			case 12 :
				break;
			case 13 :
				break;
			case 14 :
				break;
			case 888 :
				InputField passwordField = (InputField) BaseScreen.activeDialog;
				Dialogs.showWaiting(TextResources.lookup("joinBoardWithPass"));
				HintItem.joinChatBoard(currentBoard.roomId, pendingBoardId,
						passwordField.textField.getText());
				break;
			default :
		}
	}

	static int getItemSize(BoardListScreen screen) {
		// Returns the cell edge from the last layoutList call, or 56 before one.
		return screen.itemSize;
	}

	static int getVisibleCount(BoardListScreen screen) {
		// Returns the item count computed by layoutList, which is 0 before the first layout.
		return screen.visibleCount;
	}
}
