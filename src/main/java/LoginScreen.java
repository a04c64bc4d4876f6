/*
 * Runs the start screen where a player logs in or registers, then picks a server before any
 * request goes out. The mode field switches the same fields between a login layout (0) and a
 * registration layout (1). onEvent dispatches every command by id, checks the typed nick and
 * password into the static userName and password fields, and opens the server popup. Choosing a
 * server writes its host and port into Network, then starts login through connect or registration
 * through RegisterAction. saveServers and loadServers persist Network.serverList in the
 * "server_list" record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen extends BaseScreen implements Callback {
	private TextField2 nickField, passField, retypeField;
	public static String userName;
	public static String password;
	public static String recoverInput;
	private ToggleItem staySignedBox;
	private static String helpText;
	private static String versionLabel;
	private static String footerLine1;
	private static String footerLine2;
	/**
	 * 0 shows the login layout with the stay-signed box and notice, 1 the registration layout with
	 * the retype field; paint and the server-selection command both branch on it.
	 */
	private byte mode;
	private MenuItem loginCommand, registerCommand, forgetPassCommand;
	private MenuItem okCommand, yesCommand, noCommand, aboutCommand, exitCommand;
	private Label noticeLabel;

	public final void onEnter() {
		super.onEnter();
		layoutFields();
		// Resets the live address to the defaults on every entry; the server command also writes
		// the chosen server into the defaults, so that choice survives this reset.
		Network.host = Network.defaultHost;
		Network.port = Network.defaultPort;
	}

	public LoginScreen() {
		super(true);
		this.mode = 0;
		showPanel = true;
		this.scrollStep = 2;
		title = "LOGIN";
		
		// The left margin is 24 px for widths up to 176 and 56 px above that; fields are at most
		// 120 px wide.
		int horizontalMargin = Display2.width <= 128 ? 24
				: (Display2.width <= 176 ? 24 : 56);
		this.fieldWidth = Math.min(Display2.width - horizontalMargin
				- (Theme.marginSmall << 1), 120);
		// Centres the field in the space right of the margin, e.g. a 240 px screen with a 120 px
		// field gives ((240 - 56 - 120) >> 1) + 56 = 88.
		this.fieldX = ((Display2.width - horizontalMargin - this.fieldWidth) >> 1)
				+ horizontalMargin;
		
		
		// Nick sits one row above the vertical centre, password on it, and the retype field one
		// row below.
		this.nickField = new TextField2(this.fieldX, Display2.centerY
				- Theme.marginMedium - Theme.marginTiny, this.fieldWidth,
				Theme.marginMedium);
		this.nickField.setConstraints(3);
		this.passField = new TextField2(this.fieldX, Display2.centerY,
				this.fieldWidth, Theme.marginMedium);
		this.retypeField = new TextField2(this.fieldX, Display2.centerY
				+ Theme.marginMedium + Theme.marginTiny, this.fieldWidth,
				Theme.marginMedium);
		this.passField.setConstraints(2);
		this.retypeField.setConstraints(2);
		this.staySignedBox = new ToggleItem(1);
		this.staySignedBox.setLabel(TextResources.lookup("staySigned"));
		this.staySignedBox.setIcon(Fonts.checkImage, new Point(
				Fonts.checkImage.getWidth(), Fonts.checkImage.getWidth()));
		// The stay-signed box takes the same spot as the retype field; mode changes show one and
		// hide the other.
		this.staySignedBox.setBounds(this.fieldX, Display2.centerY
				+ Theme.marginMedium + Theme.marginTiny, this.fieldWidth,
				staySignedBox.height);
		layoutFields();
		this.registerCommand = new MenuItem(1,
				TextResources.lookup("register"), this);
		String loginLabel = TextResources.lookup("login");
		// On screens 128 px wide or less, a trimmed label matching the login or register text is
		// replaced by a shorter fixed literal; any other label is only trimmed.
		if (Display2.width <= 128) {
			String trimmed = loginLabel.trim();
			if (trimmed.equals(TextResources.lookup("login")))
				loginLabel = "\u0110.nh\u1eadp";
			else if (trimmed.equals(TextResources.lookup("register")))
				loginLabel = "\u0110.k\u00fd";
			else
				loginLabel = trimmed;
		}
		this.loginCommand = new MenuItem(2, loginLabel, this);
		this.leftCommand = this.loginCommand;
		this.rightCommand = new MenuItem(3,
				TextResources.lookup("menu"), this);
		this.forgetPassCommand = new MenuItem(4,TextResources.lookup("forgetPass"), this);
		this.okCommand = new MenuItem(5,TextResources.lookup("OK"), this);
		this.yesCommand = new MenuItem(6,TextResources.lookup("yes"), this);
		this.noCommand = new MenuItem(7,TextResources.lookup("no"), this);
		this.aboutCommand = new MenuItem(8,TextResources.lookup("about"), this);
		this.exitCommand = new MenuItem(9,TextResources.lookup("exit"), this);
		this.root = new ButtonGroup(0, 0, Display2.width, Display2.height);
		addWidget(this.nickField);
		addWidget(this.passField);
		addWidget(this.retypeField);
		addWidget(this.staySignedBox);
		// Wide screens use one notice text centred under the stay-signed box; narrower ones join
		// two texts and shift the label 15 px right.
		if (Display2.width >= 240) {
			this.noticeLabel = new Label(TextResources.lookup("notUsername"));
			this.noticeLabel.setBounds(Display2.centerX- (noticeLabel.width / 2),this.staySignedBox.y+ this.staySignedBox.height+ Theme.marginTiny,
							this.noticeLabel.width, this.noticeLabel.height);
			this.root.add(this.noticeLabel);
		} else {
			this.noticeLabel = new Label(TextResources.lookup("notUser")+ " "+ TextResources.lookup("pleaseRegister"));
			this.noticeLabel.setBounds(Display2.centerX- (noticeLabel.width / 2) + 15,this.staySignedBox.y+ this.staySignedBox.height+ Theme.marginTiny,
							this.noticeLabel.width, this.noticeLabel.height);
			this.root.add(this.noticeLabel);
		}
		this.root.wrapAround = true;
		this.nickField.setText(StoreHelper.readString("nick"));
		this.passField.setText(StoreHelper.readString("pass"));
		// The box starts checked only when a saved nick was found.
		this.staySignedBox.checked = this.nickField.getText().length() > 0;
		this.staySignedBox.backCommand = this.loginCommand;
		setTextField(retypeField);
		helpText = TextResources.lookup("help") + ": " + Dialogs.getHelpText(); 
		// The logo comes to rest lower on screens at least 176 px tall.
		if (Display2.height >= 176)
			targetScrollY = Theme.marginMedium + (Theme.marginSmall << 1);
		else
			targetScrollY = Theme.marginMedium + Theme.marginTiny;
		this.nickField.requestFocus();
		this.background = new GameMap(1);
		updateCommand = new MenuItem(cmdRequestUpdate, TextResources.lookup("update"), this);
		// The server popup is built once here and refilled by showServerList each time it opens.
		this.serverMenu = new PopupWidget(0, 0, 150, 120);
		this.serverMenu.spacing = Theme.marginTiny;
		this.serverMenu.backCommand = updateCommand;
		this.serverMenu.menuCommand = new MenuItem(17,
				TextResources.lookup("cancel"), this);
		this.serverMenu.slideOffset = -100;
	}

	/**
	 * Stores the credentials in the static fields and leaves a LoginAction in Network.callback.
	 * When already online that callback runs at once with a null argument; otherwise a waiting
	 * dialog appears, Network.connect starts, and the callback stays registered for that
	 * connection.
	 */
	public static void connect(String nick, String password, boolean staySigned) {
		Dialogs.staySigned = staySigned;
		userName = nick;
		LoginScreen.password = password;
		Network.callback = new LoginAction();
		if (Network.isOnline())
			Network.callback.onEvent(null);
		else {
			Dialogs.showWaiting(TextResources.lookup("connecting"), true);
			Network.connect();
		}
	}

	public final void update() {
		super.update();
		// ease the logo towards its target position
		if (targetScrollY != scrollY)
			scrollY += (targetScrollY - scrollY) >> 1;
		// scroll the background back and forth
		bgOffset += scrollStep;
		// bgOffset bounces between 0 and the map width minus the screen width; it can step one
		// stride past either end before the reversed step brings it back.
		if (bgOffset < 0 || bgOffset >= background.pixelWidth - Display2.width)
			scrollStep = -scrollStep;
	}

	public final void paintBackground() {
		background.draw(bgOffset, 0, true);
		// The panel grows with the screen in three width tiers; in login mode it is 14 px taller
		// than four field heights, and in registration mode exactly four field heights.
		if (showPanel) {
			Display2.graphics.setColor(0x4b779a);
			if (Display2.width >= 240)
				Display2.graphics.fillRoundRect(nickField.x - 58,
						nickField.y - 5, Display2.width
								- (nickField.x << 1) + 117,
						mode == 0 ? (passField.height << 2) + 14
								: passField.height << 2,
						Theme.paddingSmall, Theme.paddingSmall);
			else if (Display2.width >= 180)
				Display2.graphics.fillRoundRect(nickField.x - 34,
						nickField.y - 5, Display2.width
								- (nickField.x << 1) + 117 - 25,
						mode == 0 ? (passField.height << 2) + 14
								: passField.height << 2,
						Theme.paddingSmall, Theme.paddingSmall);
			else
				Display2.graphics.fillRoundRect(nickField.x - 34,
						nickField.y - 5, Display2.width
								- (nickField.x << 1) + 115 - 50,
						mode == 0 ? (passField.height << 2) + 14
								: passField.height << 2,
						Theme.paddingSmall, Theme.paddingSmall);
			// The frame starts 2 px left of the fill and is slightly wider, so it encloses the
			// filled area.
			if (Display2.width >= 240)
				PopupWidget.drawFrame(nickField.x - 60, nickField.y - 5,
						Display2.width - (nickField.x << 1) + 120, mode == 0 ? (passField.height << 2) + 14
								: passField.height << 2);
			else if (Display2.width >= 180)
				PopupWidget.drawFrame(nickField.x - 36, nickField.y - 5,
						Display2.width - (nickField.x << 1) + 120 - 25, mode == 0 ? (passField.height << 2) + 14
								: passField.height << 2);
			else
				PopupWidget.drawFrame(nickField.x - 36, nickField.y - 5,
						Display2.width - (nickField.x << 1) + 120 - 50, mode == 0 ? (passField.height << 2) + 14: passField.height << 2);
			// Help text is right-aligned in the top-right corner.
			Fonts.normalFont.drawText(Display2.graphics, helpText, Display2.width - 2, 1, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public final void paint() {
		if (Display2.width >= 240) {
			if (Display2.height > 240)
				drawLogo(Display2.graphics, Display2.centerX, scrollY,Graphics.HCENTER | Graphics.TOP);
			else
				drawLogo(Display2.graphics, Display2.centerX, scrollY - 20,Graphics.HCENTER | Graphics.TOP);
			Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("nick"), nickField.x - 56, nickField.y + 4, Graphics.LEFT | Graphics.TOP);
			Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("pw"), passField.x - 56, passField.y + 4, Graphics.LEFT | Graphics.TOP);
			if (mode == 1 || mode == 2) {
				Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("reType"), retypeField.x - 56, retypeField.y, Graphics.LEFT | Graphics.TOP);
				Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("pw"), retypeField.x - 56, retypeField.y + 14, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			drawLogo(Display2.graphics, Display2.centerX, scrollY - 20, Graphics.HCENTER | Graphics.TOP);
			Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("nick"), nickField.x - 32, nickField.y + 4,Graphics.LEFT | Graphics.TOP);
			Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("pass1"), passField.x - 32, passField.y + 4,Graphics.LEFT | Graphics.TOP);
			if (mode == 1 || mode == 2)
				Fonts.normalFont.drawText(Display2.graphics,
						TextResources.lookup("sreType") + ":",
						retypeField.x - 35, retypeField.y + 4,
						Graphics.LEFT | Graphics.TOP);
		}
		// versionLabel is set in the static initialiser; on screens under 240 px tall the two
		// footer lines are drawn 6 px and 2 px lower.
		if(versionLabel!=null)
		{
			
	    	 Fonts.normalFont.drawText(Display2.graphics, versionLabel, Display2.width - 1, Display2.height  - Theme.marginMedium - Fonts.normalFont.getHeight() - 1, Graphics.TOP | Graphics.RIGHT);
	    	if(Display2.height>=240)
	    	{
			Fonts.normalFont.drawText(Display2.graphics, footerLine1, 1, Display2.height  - Theme.marginMedium - (2 * Fonts.normalFont.getHeight())- 1, Graphics.LEFT  | Graphics.TOP);
	 		Fonts.normalFont.drawText(Display2.graphics, footerLine2, 1, Display2.height  - Theme.marginMedium - (Fonts.normalFont.getHeight())  - 1, Graphics.LEFT | Graphics.TOP);
	    	}else
	    	{
				Fonts.normalFont.drawText(Display2.graphics, footerLine1, 1, Display2.height  - Theme.marginMedium - (2* Fonts.normalFont.getHeight())+5, Graphics.LEFT  | Graphics.TOP);
		 		Fonts.normalFont.drawText(Display2.graphics, footerLine2, 1, Display2.height  - Theme.marginMedium - (Fonts.normalFont.getHeight())+1, Graphics.LEFT | Graphics.TOP);	    		
	    	}
	 	
		}
		super.paint();
	}

	// places the fields off-screen and the logo above the top edge
	private void layoutFields() {
		// The constructor, onEnter and each mode switch call this, so the fields and logo return
		// to these off-screen spots every time.
		nickField.x = -fieldX;
		passField.x = fieldX + Display2.width;
		retypeField.x = -fieldX;
		staySignedBox.x = -fieldX;
		scrollY = -Assets.logo.getHeight();
	}

	private static void drawLogo(Graphics g, int x, int y, int anchor) {
		g.drawImage(Assets.logo, x, y, Graphics.HCENTER | Graphics.TOP);
	}

	public final void onEvent(Object cmd) {
		// The event argument is an array whose first slot holds the chosen MenuItem; its commandId
		// picks the branch.
		Object[] args = (Object[]) cmd;
		MenuItem menuItem = (MenuItem) args[0];
		String retypePassword;
		switch (menuItem.commandId) {
		case 0:
		case 10:
			show((BaseScreen) null);
			break;
		case 1:
			// In registration mode the register command submits the form; from login mode it only
			// switches the layout over to registration.
			if (mode == 1) {
				// The nick is lower-cased and trimmed before the empty check, so a nick of only
				// spaces counts as empty; the password is used exactly as typed.
				userName = nickField.getText().toLowerCase().trim();
				password = passField.getText();
				retypePassword = retypeField.getText();
				if (userName.equals("")) {
					nickField.requestFocus();
					Dialogs.showMessage(TextResources.lookup("enterID"));
				} else if (password.equals("")) {
					passField.requestFocus();
					Dialogs.showMessage(TextResources.lookup("enterPass"));
				} else {
					// Only matching passwords go on to the server list; a mismatch focuses the
					// retype field.
					if (password.equals(retypePassword)) {
						showServerList();
						break;
					}
					retypeField.requestFocus();
					Dialogs.showMessage(TextResources.lookup("notPass"));
				}
			} else {
				leftCommand = registerCommand;
				mode = 1;
				retypeField.visible = true;
				staySignedBox.visible = false;
				noticeLabel.visible = false;
				layoutFields();
			}
			break;
		case 2:
			// Mirrors case 1: it submits in login mode and otherwise switches back to the login
			// layout.
			if (mode == 0) {
				userName = nickField.getText().toLowerCase().trim();
				password = passField.getText();
				if (userName.equals("")) {
					nickField.requestFocus();
					Dialogs.showMessage(TextResources.lookup("requiredName"));
				} else {
					if (password.equals("")) {
						passField.requestFocus();
						Dialogs.showMessage(TextResources.lookup("requirePass"));
						return;
					}
					showServerList();
				}
			} else {
				mode = 0;
				retypeField.visible = false;
				staySignedBox.visible = true;
				noticeLabel.visible = true;
				leftCommand = loginCommand;
				layoutFields();
			}
			break;
		case 3:
			Vector items = new Vector();
			// The first entry offers the other mode: register while logging in, login while
			// registering.
			items.addElement(mode == 0 ? registerCommand : loginCommand);
			items.addElement(Dialogs.helpCommand);
			items.addElement(forgetPassCommand);
			items.addElement(Dialogs.chatCommand);
			items.addElement(Dialogs.settingsCommand);
			items.addElement(Dialogs.reportCommand);
			items.addElement(Dialogs.supportCommand);
			items.addElement(aboutCommand);
			items.addElement(exitCommand);
			showMenu(items, 0);
			break;
		case 4:
			InputField forgetPassInput = new InputField(	TextResources.lookup("titleGetPass")+ ":", okCommand,Dialogs.cancelCommand, 0);
			addPopup(forgetPassInput);
			break;
		case 5:
			// Expects the active dialog to be the input box opened by command 4, whose OK button
			// is okCommand.
			InputField inputField = (InputField) BaseScreen.activeDialog;
			recoverInput = inputField.textField.getText();
			if (recoverInput == null || recoverInput.length() == 0) {
				Dialogs.showMessage(TextResources.lookup("getUsername"), true);
				break;
			}
			// A non-empty name leads to a yes/no question: yes (6) sends the reset request and no
			// (7) only shows a message.
			PopupWidget.showMessage(TextResources.lookup("phoneRePass"),yesCommand, null, noCommand, true);
			break;
		case 6:
			Dialogs.setWaiting(true);
			// Uses the same online-or-connect pattern as connect.
			Network.callback = new ResetScreenCallback(this);
			if (Network.isOnline()) {
				Network.callback.onEvent(null);
				return;
			}
			Dialogs.showWaiting(TextResources.lookup("connecting"), true);
			Network.connect();
			break;
		case 7:
			Dialogs.showMessage(TextResources.lookup("getRePass"), true);
			break;
		case 8:
			Dialogs.showMessage("\n" + TextResources.lookup("program") + ": "
					+ Dialogs.getProgramName() + '\n'
					+ TextResources.lookup("version") + ": "
					+ Dialogs.getVersion()
					+ TextResources.lookup("permit") + "\n\n");
			break;
		case 9:
			Dialogs.exit();
			break;
		case 17:
			serverMenu.hide();
			break;
		case cmdSelectServer:
			// Popup index 0 is the title label, so popup index i maps to serverList element i - 1.
			ItemInfo2 item = (ItemInfo2) Network.serverList.elementAt(serverMenu.getSelectedIndex() - 1);
			Network.defaultHost = Network.host = item.host;
			Network.defaultPort = Network.port = item.port;
			Network.applyServer();
			// Mode 0 logs in with the stay-signed choice and mode 1 registers through
			// RegisterAction; any other mode starts no request.
			if (mode == 0) {
				connect(userName, password, staySignedBox.checked);
				break;
			}
			if (mode == 1) {
				Network.callback = new RegisterAction(this);
				if (Network.isOnline()) {
					Network.callback.onEvent(null);
					break;
				}
				Dialogs.showWaiting(TextResources.lookup("connecting"), true);
				Network.connect();
			}
			break;
		case cmdRequestUpdate:
			Network.callback = new UpdateServerCallback(this);
			if (Network.isOnline()) {
				Network.callback.onEvent(null);
				return;
			}
			Dialogs.showWaiting(TextResources.lookup("connecting"), true);
			Network.connect();
			return;
		case cmdGetServerList:
			Network.fetchServerList(new RefreshCallback(this), null);
			break;
		default:
			super.onEvent(cmd);
		}
	}

	/**
	 * Writes the server count as an int, then the name, host and port of each server, and stores
	 * the bytes under "server_list"; an exception while encoding skips the write.
	 */
	public static void saveServers() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			int count = Network.serverList.size();
			dos.writeInt(count);
			for (int i = 0; i < count; i++) {
				ItemInfo2 item = (ItemInfo2) Network.serverList.elementAt(i);
				dos.writeUTF(item.name);
				dos.writeUTF(item.host);
				dos.writeInt(item.port);
			}
			dos.close();
			StoreHelper.writeRecord("server_list", baos.toByteArray());
		} catch (Exception e) {
		}
	}

	public static boolean loadServers() {
		// The list is cleared first, so loading replaces its contents instead of adding to them.
		Network.serverList.removeAllElements();
		byte[] data = StoreHelper.readRecord("server_list", 1);
		if (data != null) {
			try {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				int count = dis.readInt();
				for (int i = 0; i < count; i++) {
					ItemInfo2 item = new ItemInfo2(dis.readUTF(), dis.readUTF(),dis.readInt(), 0, 0);
					Network.serverList.addElement(item);
				}
				dis.close();
				// Returns true only when the record existed and parsed fully.
				return true;
			} catch (IOException e) {
				// A parse failure discards entries read so far before the default is added, so
				// partial data and the fallback never mix.
				Network.serverList.removeAllElements();
			}
		}
		// no saved list: fall back to the default server
		Network.serverList.addElement(new ItemInfo2(
				"Th\u00e0nh ph\u1ed1 mGO", Network.defaultHost,
				Network.defaultPort, 0, 0));
		// false means the list holds exactly one entry built from Network.defaultHost and
		// defaultPort.
		return false;
	}

	public final void showServerList() {
		if (serverIcon == null)
			serverIcon = ResourceLoader.loadImage("/common", 34);

		// Rebuilds the popup on every call: the title label first, then one toggle per server,
		// each carrying a cmdSelectServer command.
		serverMenu.clear();
		Label titleLabel = new Label(TextResources.lookup("selectServer"));
		titleLabel.anchor = Graphics.HCENTER | Graphics.TOP;
		serverMenu.add(titleLabel);

		int count = Network.serverList.size();
		for (int i = 0; i < count; i++) {
			ItemInfo2 item = (ItemInfo2) Network.serverList.elementAt(i);
			ToggleItem toggle = new ToggleItem();
			toggle.setIcon(serverIcon);
			toggle.setLabel(item.name);
			toggle.okCommand = new MenuItem(cmdSelectServer, TextResources.lookup("OK"), this);
			serverMenu.add(toggle);
		}

		// The starting server comes from the frame counter, e.g. three servers at frame 10 select
		// 1 + 10 % 3 = 2, the first server after the title; the count check avoids division by
		// zero on an empty list.
		serverMenu.setSelectedIndex(1 + (count > 0 ? Display2.frameCounter % count : 0)).setLayout(1);
		// Shifts bind looser than subtraction, so these are (size - popup size) / 2; setBounds
		// gets the centred y mirrored above the screen, then y is set to the centred value.
		serverMenu.setBounds(	Display2.width - serverMenu.width >> 1, -(Display2.height - serverMenu.height >> 1), serverMenu.width, serverMenu.height);
		serverMenu.y = Display2.height - serverMenu.height >> 1;
		serverMenu.setTopIndex(1);
		serverMenu.scrollableY = true;
		serverMenu.show(true);
	}

	/**
	 * Command id for choosing a server; 151 and 152 below request a server update and a
	 * server-list fetch.
	 */
	public static final int cmdSelectServer = 16;
	public static final int cmdRequestUpdate = 151;
	public static final int cmdGetServerList = 152;
	/**
	 * Horizontal scroll of the background map, moved by scrollStep each frame.
	 */
	private int bgOffset;
	private int scrollStep;
	private int unusedOffset;
	private final GameMap background;
	public static boolean registerSent = false;
	/**
	 * targetScrollY is where the logo rests, and update eases scrollY towards it.
	 */
	private int targetScrollY;
	private int scrollY;
	private int fieldX;
	private int fieldWidth;
	public boolean showPanel;
	private PopupWidget serverMenu;
	private Image serverIcon;
	private static MenuItem updateCommand;
	static {
		// The version label and the two footer lines are built once, when the class loads.
		versionLabel = Dialogs.getVersion()+"beta";
		footerLine1="Cap nhap hack lien";
		footerLine2="tuc tai updates.example";
	}
}
