/*
 * Runs the chat room screen as one shared instance. enterRoom builds two tabs, a chat panel and a
 * player list, and the screen also has soft-key menus and an image-sharing mode. Every MenuItem
 * calls back into onEvent with a numeric command id. onEvent sends DataPackets of type 49 holding
 * a sub-command byte, then the room id and board id, then a payload. Incoming changes arrive
 * through addChatLine, addPlayer, removePlayer and onPlayerKicked. paint draws either a blinking
 * waiting icon or the shared image over the screen.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatRoom extends BaseScreen implements Callback {
	/**
	 * 0 or 1 follows the selected tab when the chat view is restored, and 2 means an image is
	 * shown or awaited.
	 */
	public byte state = 0;
	
    /**
     * waitingForImage makes paint show the blinking icon until showShareImage runs. imageDismissed
     * makes that next call skip the image because the user cancelled the wait.
     */
    private boolean waitingForImage    = false;
    private boolean imageDismissed     = false;

	ListPanel tabs;
	private ButtonGroup chatPanel;
	private ChatLog messageView;
	private ButtonGroup listPanel;
	
	private int roomId, boardId;
	public int hostId;
	
	public SmileyText font = Fonts.normalFont;
	
	/**
	 * The buttons kept in fields are reused as button, menu or dialog commands by
	 * rebuildPlayerList, onEvent and onPlayerKicked.
	 */
	private MenuItem friendButton, diaryButton, passOkButton, numPlayersOkButton, boardListButton, infoButton, inviteButton;

	/**
	 * Counts down by one on each update until it reaches zero.
	 */
	private int cooldown;

	public static ChatRoom instance;

	public Vector players;
	
	/**
	 * Created lazily; commands 23 and 24 set instance to null, so the next call builds a fresh
	 * screen.
	 */
	public static ChatRoom getInstance() {
		if (instance == null) instance = new ChatRoom();
		
		return instance;
	}
	
	public ChatRoom() {
		super(true); 

		screenId = "CHATSCREEN";
		
		friendButton = new MenuItem(1, TextResources.lookup("makeF"), this);
		infoButton = new MenuItem(6, TextResources.lookup("info"), this);
		diaryButton = new MenuItem(77, TextResources.lookup("diary"), this);
		passOkButton = new MenuItem(33, TextResources.lookup("OK"), this);
		numPlayersOkButton = new MenuItem(34, TextResources.lookup("OK"), this);
		new MenuItem(7, TextResources.lookup("sendMessage"), this);
		new MenuItem(4, TextResources.lookup("chat"), this);
		inviteButton = new MenuItem(8, TextResources.lookup("inviteVIP"), this);
		rightCommand = new MenuItem(24, TextResources.lookup("clode"), this);
		new MenuItem(10, TextResources.lookup("OK"), this);
		new MenuItem(21, TextResources.lookup("OK"), this);
		boardListButton = new MenuItem(23, TextResources.lookup("OK"), this);
		leftCommand = new MenuItem(50, TextResources.lookup("menu"), this);
	}

	public final boolean handleKey(int action, int keyCode) {
		// Any key other than these seven codes, with no dialog or menu open, switches to the chat
		// tab and resets the text field, so typing reaches the message box.
		if (keyCode != -2 
				&& keyCode != -1 
				&& keyCode != -6 
				&& keyCode != -7 
				&& keyCode != -4 
				&& keyCode != -3
				&& keyCode != -5
				&& activeDialog == null
				&& menu == null) {
			
			tabs.selectTab(0);
			
			textField.reset();
		}
		
		// Key code -3 on the list tab goes back to the chat tab.
		if (keyCode == -3 
				&& activeDialog == null 
				&& menu == null 
				&& tabs.getSelectedIndex() == 1) {
			
			tabs.selectTab(0);
		}
		
		return super.handleKey(action, keyCode);
	}
	
	/**
	 * Command 50 makes onEvent build the chat-tab menu; restoreChatView uses this when tab 0 is
	 * selected.
	 */
	public final void setHostMenu() {
		leftCommand = new MenuItem(50, TextResources.lookup("menu"), this);
		
		centerCommand = null;
		rightCommand = null;
	}
	
	/**
	 * Command 51 makes onEvent build the menu with invite and diary entries; restoreChatView uses
	 * this when tab 1 is selected.
	 */
	public final void setPlayerMenu() {
		leftCommand = new MenuItem(51, TextResources.lookup("menu"), this);
		
		centerCommand = null;
		rightCommand = null;
	}

    /**
     * Leaves image mode: it resets the state and soft keys to match the selected tab and
     * reattaches the tabs to root, which the image mode cleared.
     */
    private void restoreChatView() {
        sharedImage = null;
        subtitle = null;
        if (tabs.getSelectedIndex() == 0) { state = 0; setHostMenu(); }
        else { state = 1; setPlayerMenu(); }
        root.clear();
        root.add(tabs);
        waitingForImage = false;
        imageDismissed = false;
    }

    /**
     * The image is shown unless the wait was cancelled. Both flags are cleared either way, so one
     * cancel skips only one image.
     */
    public final void showShareImage(Image img) {
        if (!imageDismissed) {
            state = 2;
            subtitle = TextResources.lookup("shareImg");
            leftCommand = null;
            centerCommand = new MenuItem(1001, TextResources.lookup("OK"), this);
            rightCommand = null;
            root.clear();
            sharedImage = img;
        }
        waitingForImage = false;
        imageDismissed = false;
    }

	public final void onEvent(Object source) {
        // A byte array is the picked image from the share dialog. It is sent with sub-command 11
        // and its length, followed by the raw bytes.
        if (source instanceof byte[]) {
        	byte[] img = (byte[]) source;
            
            DataPacket packet;
            
            (packet = new DataPacket(49)).ready = false;
            packet.writeByte(11);
            packet.writeInt(roomId);
            packet.writeInt(boardId);
            packet.writeInt(img.length);
            // If writing the bytes throws, the packet is neither sent nor closed.
            send: {
                try {
                    packet.getDataOutput().write(img, 0, img.length);
                } catch (IOException e) { break send; }
                
                Network.connection.send(packet);
                packet.close();
            }
            
            // With role 1 and at most two players, the screen switches to waiting mode with a
            // cancel key (1002) until showShareImage runs.
            if (BoardListScreen.currentBoard.role == 1 && players.size() <= 2) {
                root.clear();
                	state = 2;
                root.clear();
                waitingForImage = true;
                imageDismissed = false;
                leftCommand = null;
            	centerCommand = new MenuItem(1002, TextResources.lookup("cancel"), this);
            	rightCommand = null;
            }
        	return;
        }
		
		// Any other source is an Object array whose first element is the MenuItem that fired.
		MenuItem item = (MenuItem) ((Object[]) source)[0];
		
		switch (item.commandId) {
			case 50: {
				Vector vector = new Vector(2);
				
				vector.addElement(new MenuItem(13, TextResources.lookup("emotion"), this));
				vector.addElement(new MenuItem(1000, TextResources.lookup("shareImg"), this));
				vector.addElement(new MenuItem(100, TextResources.lookup("music"), this));
				
				// The password and kick entries are added only for role 1 when the local player is
				// the host.
				if (BoardListScreen.currentBoard.role == 1 && Dialogs.player.id == hostId) {
					vector.addElement(new MenuItem(3, TextResources.lookup("setPass"), this));
					vector.addElement(new MenuItem(22, TextResources.lookup("kick"), this));
				}
				
				vector.addElement(new MenuItem(24, TextResources.lookup("exitRoom"), this));
				
				showMenu(vector, 0);
				break;
			}
			
			case 51: {
				Vector menu = new Vector();
				
				menu.addElement(inviteButton);
				menu.addElement(diaryButton);
				menu.addElement(new MenuItem(1000, TextResources.lookup("shareImg"), this));
				menu.addElement(new MenuItem(100, TextResources.lookup("music"), this));
				
				if (BoardListScreen.currentBoard.role == 1
						&& Dialogs.player.id == hostId) {
					menu.addElement(new MenuItem(3, TextResources.lookup("setPass"), this));
					menu.addElement(new MenuItem(22, TextResources.lookup("kick"), this));
				}
				
				menu.addElement(new MenuItem(24, TextResources.lookup("exitRoom"), this));
				
				showMenu(menu, 0);
				break;
			}
			
			case 77:
				Dialogs.closeDialog();
				
				// getSelectedPlayer reads the button focused in the list tab, so commands 77, 1
				// and 6 act on that player.
				Network.requestDiary(getSelectedPlayer().id, 0);
				break;
			
			case 1:
				// A friend request is never sent to yourself.
				if (Dialogs.player.id != getSelectedPlayer().id) {
					Network.sendFriendRequest(getSelectedPlayer().id, "");
					
					Dialogs.closeDialog();
				}
				break;
			
			case 8: 
				showInviteMenu();
				break;
			
			case 5: 
				Dialogs.showInput(TextResources.lookup("setNumPlayers"), numPlayersOkButton, Dialogs.cancelCommand, 1);
				break;
			
			case 3: 
				Dialogs.showInput(TextResources.lookup("setPass"), passOkButton, Dialogs.cancelCommand, 3);
				break;
			
			case 6: 
				Dialogs.closeDialog();
				
				Network.requestProfile(getSelectedPlayer().id);
				break;
			
			case 10: {
				// An invite item from showInviteMenu carries the target PlayerItem as its data;
				// the invite is sent with sub-command 13.
				PlayerItem target = (PlayerItem) item.data;
				int invitedPlayer = target.id;
				
				DataPacket packet;
				
				(packet = new DataPacket(49)).writeByte(13);
				packet.writeInt(roomId);
				packet.writeInt(boardId);
				packet.writeInt(invitedPlayer);
				Network.connection.send(packet);
				packet.close();
				break;
			}
			
			case 34: {
				InputField info = (InputField) activeDialog;
				
				try {
					// Only positive counts are sent, as a single byte with sub-command 56.
					// Non-numeric text shows the wrongNumber message, and zero or less does
					// nothing.
					if (Integer.parseInt(info.textField.getText()) > 0) {
						int playerCount = Integer.parseInt(info.textField.getText());
					
						DataPacket packet;
					
						(packet = new DataPacket(49)).writeByte(56);
						packet.writeInt(roomId);
						packet.writeInt(boardId);
						packet.writeByte(playerCount);
						Network.connection.send(packet);
						packet.close();
					}
				} catch (NumberFormatException e) {
					Dialogs.showMessage(TextResources.lookup("wrongNumber"));
				}
				break;
			}
				
			case 33: {
				InputField passwordInput = (InputField) activeDialog;
				String password = passwordInput.textField.getText();
				
				DataPacket packet;
				
				(packet = new DataPacket(49)).writeByte(8);
				packet.writeInt(roomId);
				packet.writeInt(boardId);
				packet.writeString(password);
				Network.connection.send(packet);
				packet.close();
				
				Dialogs.showMessage(TextResources.lookup("setPassed"), true);
				break;
			}
			
			case 22: 
				showKickMenu();
				break;
			
			case 9: {
				// A kick item from showKickMenu carries the player as its data; the kick is sent
				// with sub-command 7.
				PlayerItem target = (PlayerItem) item.data;
				int kickedPlayer = target.id;
				
				DataPacket packet;
				
				(packet = new DataPacket(49)).ready = false;
				packet.writeByte(7);
				packet.writeInt(roomId);
				packet.writeInt(boardId);
				packet.writeInt(kickedPlayer);
				Network.connection.send(packet);
				packet.close();
				break;
			}
			
			case 24: {
				// Dropping the singleton first makes the next getInstance build a new screen.
				// Sub-command 4 leaves the board, and then the room's board list is requested.
				instance = null;
				Dialogs.showMessage(TextResources.lookup("waitExitBoard"));
				
				DataPacket packet;
				(packet = new DataPacket(49)).writeByte(4);
				packet.writeInt(roomId);
				packet.writeInt(boardId);
				Network.connection.send(packet);
				packet.close();
				
				HintItem.requestChatBoards(BoardListScreen.currentBoard.roomId);
				break;
			}
			
			case 23:
				// This is the OK button of the kicked message: it drops the singleton and asks for
				// the board list without sending a leave packet.
				instance = null;
				Dialogs.showMessage(TextResources.lookup("gettingBoardList"));
				
				HintItem.requestChatBoards(BoardListScreen.currentBoard.roomId);
				break;

			case 13: 
				// The icon picker writes into the chat text field, and the chat tab is selected so
				// that field is visible.
				new IconPickerMenu(textField).show(false);
				tabs.selectTab(0);
				break;
				
			case 11: {
				// Blank input is ignored. The message is appended locally before sending with
				// sub-command 5, so it appears at once, and then the field is cleared.
				if (textField.getText().trim().equals("")) break;
				appendChat(Dialogs.player.nick, textField.getText(), "");
				
				String chatMessage = textField.getText();
				
				DataPacket packet;
				
				(packet = new DataPacket(49)).ready = false;
				packet.writeByte(5);
				packet.writeInt(roomId);
				packet.writeInt(boardId);
				packet.writeString(chatMessage);
				Network.connection.send(packet);
				packet.close();
				
				textField.setText("");
				break;
			}
			
			case 1000:
                Dialogs.showShare((Callback) this);
                break;
            case 1001:
                restoreChatView();
                break;
            case 1002:
                restoreChatView();
                // Set after the restore, because restoreChatView clears it; this way the image
                // that arrives later is skipped.
                imageDismissed = true;
                break;
			case 100:
                Network.requestMusic();
                break;
			default: super.onEvent(source);
			break;
		}
	}
	
	private PlayerItem getSelectedPlayer() {
		// Casts the focused button of page 1 to ChatMessageItem and returns its PlayerItem.
		return (PlayerItem) ((ChatMessageItem) ((ButtonGroup) tabs.getPage(1)).selected).item;
	}

	public final void update() {
		super.update();
		
		if (cooldown > 0) cooldown--;
	}

	/**
	 * Replaces the whole screen. The tabs take the full width minus one bottom margin, and each
	 * page is one margin shorter. The chat page stacks the message log above the text field.
	 */
	public final void enterRoom(int room, int role, int board, int host, Vector players) {
		if (menu != null) menu = null;
		
		roomId = room;
		this.boardId = board;
		// Role is kept on the shared current board, where the menus and rebuildPlayerList read it.
		BoardListScreen.currentBoard.role = role;
		hostId = host;
		this.players = players;
		
		root.clear();
		
		tabs = new ListPanel(0, 0, Display2.width, Display2.height - Theme.marginMedium);
		
		tabs.autoScroll = true;
		
		chatPanel = new ButtonGroup();
		chatPanel.setBounds(0, 0, tabs.width, tabs.height - Theme.marginMedium);
		
		chatPanel.selectedIndex = 0;
		
		messageView = new ChatLog(this);
		messageView.setBounds(0, 0, chatPanel.width, chatPanel.height - Theme.marginMedium - 3);
		messageView.focusable = true;
		messageView.items = new Vector();
		messageView.padding = Theme.marginTiny;
		
		textField = new TextField2();
		textField.setBounds(0, 0, chatPanel.width, Theme.marginMedium);
		
		textField.okCommand = new MenuItem(11, TextResources.lookup("chat"), this);
		
		/* add panels into chat panel */
		chatPanel.add(messageView);
		chatPanel.add(textField);
		// the messages over the text field
		chatPanel.setLayout(1);
		// Focus starts on the text field, which is index 1.
		chatPanel.setSelectedIndex(1);
		tabs.addTab(TextResources.lookup("chat"), chatPanel);
		
		listPanel = new ButtonGroup();
		listPanel.setBounds(0, 0, tabs.width, tabs.height - Theme.marginMedium);
		listPanel.padding = Theme.marginTiny;
		listPanel.selectedIndex = 0;
		listPanel.scrollableY = true;
		listPanel.setLayout(1);
		tabs.addTab(TextResources.lookup("list"), listPanel);
		root.add(tabs);
		
		tabs.requestFocus();
		tabs.selectTab(0);
		textField.reset();
		
		tabs.listener = new Listener(this);
	}
	
	/**
	 * Builds one 45-pixel button per player. The host (role 1) gets a bold body and owner flag,
	 * and status 3 overrides that with the alert font. The friend command is set only for other
	 * players whose status is not 2.
	 */
	void rebuildPlayerList() {
		listPanel.clear();
		
		for (int count = players.size(), i = 0; i < count; ++i) {
			PlayerItem item = (PlayerItem) players.elementAt(i);
			
			if (hostId == item.id && BoardListScreen.currentBoard.role == 1) item.roomOwner = true;
			
			ChatMessageItem button = new ChatMessageItem(item, 0, 0, Display2.width, 45);
			
			if (hostId == item.id && BoardListScreen.currentBoard.role == 1) button.bodyFont = Fonts.boldFont;
			if (item.status == 3) button.bodyFont = Fonts.alertText;
			if (item.id != Dialogs.player.id) if (item.status != 2) button.menuCommand = friendButton;
			
			button.okCommand = infoButton;
			
			button.textFont = (button.smallFont = Fonts.normalFont);
			button.footerFont = Fonts.boldFont;
			listPanel.add(button);
		}
		
		// When the list tab is showing, focus moves to the list's first button.
		if (tabs.getSelectedIndex() == 1) {
			listPanel.setSelectedIndex(1);
			listPanel.get(0).requestFocus();
		}
	}
	
	public final void addChatLine(String nick, String message, String level) {
		appendChat(nick, message, level);
	}
	
	private void appendChat(String nick, String message, String level) {
		StoreHelper msg = null;
		
		try {
			msg = (StoreHelper) messageView.items.lastElement();
		} catch (Exception e) {}
		
		if (msg != null && msg.name.equals(nick)) {
			String[] lines = Fonts.normalFont.wrap(message, messageView.width);
			String[] temp = new String[msg.values.length + lines.length];
			
			System.arraycopy(msg.values, 0, temp, 0, msg.values.length);
			
			System.arraycopy(lines, 0, temp, msg.values.length, lines.length);
			msg.values = temp;
			msg.label = level;
			
			if (msg.values.length > 10) {
				temp = new String[10];
				
				System.arraycopy(msg.values, msg.values.length - 10, temp, 0, 10);
				
				msg.values = temp;
			}
		} else {
			msg = new StoreHelper(nick, Fonts.normalFont.wrap(message, messageView.width), level);
			
			messageView.items.addElement(msg);
		}
		
		messageView.setMessages(messageView.items);
	}
	
	public final void addPlayer(PlayerItem player) {
		players.addElement(player);
		
		// The list is rebuilt only while its tab is showing; otherwise the new player appears at
		// the next rebuild.
		if (tabs.getSelectedIndex() == 1) rebuildPlayerList();
	}

	public final void removePlayer(int playerId) {
		for (int i = 0; i < players.size(); i++) {
			PlayerItem player;
			
			if ((player = (PlayerItem) players.elementAt(i)).id == playerId) {
				player.id = -1;
				
				players.removeElementAt(i);
			}
			
			if (tabs.getSelectedIndex() == 1) rebuildPlayerList();
		}
	}

	/* blink state */
	private long lastBlinkTime = 0;

	/**
	 * Cycles through frames 0 to 5 of the icon sheet, advancing at most once every 500 ms while
	 * waiting.
	 */
	private int blinkFrame = 0;
	
	private Image sharedImage;
	
	public final void paint() {
		super.paint();
		
		// While waiting, only the icon is drawn over the base screen, and the image branch is
		// skipped.
		if (sharedImage == null && waitingForImage) {
			long ms = System.currentTimeMillis();
			// draw image center
			Fonts.iconSheet.drawFrameClipped(Display2.graphics, blinkFrame, Display2.centerX, Display2.centerY, 0, Graphics.HCENTER | Graphics.VCENTER);
			if (ms - lastBlinkTime > 500L) {
				lastBlinkTime = ms;
				blinkFrame++;
				if (blinkFrame == 6) blinkFrame = 0;
			}
			return;
		}
		
		if (sharedImage != null) {
			Display2.graphics.drawImage(sharedImage, Display2.centerX, Display2.centerY, Graphics.HCENTER | Graphics.VCENTER);
			// The frame sits 5 pixels outside the image on each side; e.g. a 100x80 image gets a
			// 110x90 frame.
			PopupWidget.drawFrame(Display2.centerX - 5 - (sharedImage.getWidth() >> 1), Display2.centerY - 5 - (sharedImage.getHeight() >> 1), sharedImage.getWidth() + 10, sharedImage.getHeight() + 10);
		}
	}

	public final void onPlayerKicked(int playerId) {
		// Only the kicked player sees the message, and its button runs command 23 to return to the
		// board list.
		if (playerId == Dialogs.player.id) PopupWidget.showMessage(TextResources.lookup("youAreKicked"), null, boardListButton, null);
	}
	
	
	/**
	 * Lists every other player as a command 9 item that carries the player; no menu is shown when
	 * nobody else is present.
	 */
	private void showKickMenu() {
		Vector menu = new Vector();
		
		for (int count = players.size(), i = 0; i < count; ++i) {
			PlayerItem player = (PlayerItem) players.elementAt(i);
			
			if (Dialogs.player.id != player.id) {
				menu.addElement(new MenuItem(player, 9, player.getTitle(), this));
			}
		}

		if (!menu.isEmpty()) {
			showMenu(menu, 0);
		}
	}
	
	/**
	 * Works like showKickMenu but builds command 10 invite items.
	 */
	private void showInviteMenu() {
		Vector menu = new Vector();
		
		for (int count = players.size(), i = 0; i < count; ++i) {
			PlayerItem player = (PlayerItem) players.elementAt(i);
			
			if (Dialogs.player.id != player.id) {
				menu.addElement(new MenuItem(player, 10, player.getTitle(), this));
			}
		}
		
		if (!menu.isEmpty()) {
			showMenu(menu, 0);
		}
	}
}
