/*
 * Shows the list of rooms, grouped under level labels, and turns menu commands into network
 * requests. showRooms rebuilds the scroll panel from a server list. onEvent handles the soft keys,
 * the menus and joining a room. Protocol mode 18 uses its own chat-room requests and skips the
 * room numbering and level labels.
 */
import java.util.Vector;

public final class RoomListScreen extends BaseScreen implements Callback {
	/**
	 * Level labels are indexed by each room's imageIndex, so only levels 0 to 2 have a label.
	 */
	private static String[] roomLevelNames = new String[]{TextResources.lookup("roomLevel0"), TextResources.lookup("roomLevel1"), TextResources.lookup("roomLevel2")};
	private ButtonGroup roomPanel;
	private MenuItem refreshCommand;
	private static MenuItem viewInfoCommand;
	private static MenuItem topLevelCommand;
	private static MenuItem richestCommand;
	private static MenuItem friendListCommand;
	public static String currentBoardName = "";

	public RoomListScreen() {
		super(true);
		this.screenId = "ROOMLIST";
		this.leftCommand = new MenuItem(1, TextResources.lookup("menu"), this);
		this.rightCommand = new MenuItem(2, TextResources.lookup("close"), this);
		viewInfoCommand = new MenuItem(3, TextResources.lookup("viewMyInfo"), this);
		topLevelCommand = new MenuItem(4, TextResources.lookup("topLevel"), this);
		richestCommand = new MenuItem(5, TextResources.lookup("richest"), this);
		friendListCommand = new MenuItem(7, TextResources.lookup("friendlist"), this);
		this.refreshCommand = new MenuItem(8, TextResources.lookup("updateList"), this);
	}

	/**
	 * An empty list leaves the current panel untouched. The panel is created once, then cleared
	 * and refilled on each call.
	 */
	public final void showRooms(final Vector rooms) {
		if(!rooms.isEmpty()) {
			this.root.remove(this.roomPanel);
			if(this.roomPanel == null) {
				this.roomPanel = new ButtonGroup(0, Theme.marginMedium, Display2.width, Display2.height - 2 * Theme.marginMedium);
				this.roomPanel.scrollableY = true;
				this.roomPanel.autoLayout = true;
				// the levels' labels and the rooms in a column
				this.roomPanel.layout = 1;
			}

			this.roomPanel.clear();
			int roomLevel = -1;
			byte roomIndex = 1;
			int count = rooms.size();

			for(int i = 0; i < count; ++i) {
				SlotContentImpl room = (SlotContentImpl)rooms.elementAt(i);
				if(PacketDispatcher.protocolMode != 18) {
					final int roomNumber = roomIndex++;
					String title = TextResources.lookup("room");
					title = (new StringBuffer()).append(title).append(roomNumber).toString();
					room.title = title;
					final int level = room.imageIndex;
					// A label is added each time the level rises, so rooms must arrive sorted by
					// imageIndex; levels 0, 0, 1 give label, room 1, room 2, label, room 3.
					if(roomLevel < level) {
						final Label label = new Label(roomLevelNames[level]);
						label.focusable = false;
						label.setBounds(0, 0, this.roomPanel.width, Theme.marginMedium);
						this.roomPanel.add(label, false);
						roomLevel = level;
					}
				}

				room = (SlotContentImpl)rooms.elementAt(i);
				final ChatMessageItem item = new ChatMessageItem(room, 0, 0, this.roomPanel.width, 40);
				item.footerFont = Fonts.normalFont;
				item.okCommand = new MenuItem(item, 10, TextResources.lookup("join"), this);
				this.roomPanel.add(item, false);
			}

			this.roomPanel.setTopIndex(0);
			this.root.add(this.roomPanel);
			// Index 1 skips the leading level label, so in numbered mode the first room gets the
			// focus.
			this.roomPanel.setSelectedIndex(1).setActive(true);
			this.roomPanel.relayout();
		}
	}

	public final void paintBackground() {
		Display2.graphics.setColor(2425856);
		Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
		Display2.graphics.drawImage(Assets.boardListBackground, Display2.width, Display2.height - Theme.marginMedium, 40);
	}

	public final void onEvent(final Object cmdObj) {
		// The event argument is an array whose first element is the chosen MenuItem.
		final MenuItem cmd = (MenuItem)((Object[])cmdObj)[0];
		Vector cmds;
		switch(cmd.commandId) {
		case 1:
			cmds = new Vector();
			cmds.addElement(this.refreshCommand);
			this.showMenu(cmds, 0);
			break;
		case 2:
			Dialogs.closeDialog();
			Network.sendLeave(0);
			break;
		case 3:
			Dialogs.closeDialog();
			Network.requestProfile(Dialogs.player.id);
			break;
		case 4:
			break;
		case 5:
			break;
		case 6:
			break;
		case 7:
			Dialogs.closeDialog();
			Network.requestFriends(Dialogs.player.id, 0);
			break;
		case 8:
			// The waiting message is added as a popup before the request, so it is already showing
			// when the list arrives.
			this.addPopup(new MessagePanel(TextResources.lookup("gettingRoomList"), (MenuItem)null, (MenuItem)null, (MenuItem)null, 2));
			if(PacketDispatcher.protocolMode == 18) {
				HintItem.requestChatRooms();
			} else {
				Network.requestRoomList();
			}
			break;
		case 9:
			cmds = new Vector();
			cmds.addElement(viewInfoCommand);
			cmds.addElement(topLevelCommand);
			cmds.addElement(richestCommand);
			cmds.addElement(friendListCommand);
			this.showMenu(cmds, 0);
			break;
		case 10:
			// Each Join command carries its list item as data, and that item holds the room.
			ChatMessageItem room = (ChatMessageItem)cmd.data;
			if(PacketDispatcher.protocolMode == 18) {
				// Mode 18 also keeps the room's title for the board screen and asks the chat
				// service for boards.
				currentBoardName = room.item.getTitle();
				BoardListScreen.currentBoard = (SlotContentImpl)room.item;
				Dialogs.showWaiting(TextResources.lookup("gettingBoardList"));
				HintItem.requestChatBoards(BoardListScreen.currentBoard.roomId);
			} else {
				BoardListScreen.currentBoard = (SlotContentImpl)room.item;
				Dialogs.showWaiting(TextResources.lookup("gettingBoardList"));
				Network.requestBoardList(BoardListScreen.currentBoard.roomId);
			}
		}

	}
}
