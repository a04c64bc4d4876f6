import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The application: its life cycle, the logged-in player, the global commands and the popups every screen opens
 * (please wait, a message with OK, input, confirm). It is the Callback of the global commands.
 */
public final class Dialogs implements Callback {

    /**
     * Cancel, close, select and OK all use CLOSE, so they act alike whatever their label.
     */
    private static final int CLOSE = 1;
    private static final int HELP = 2;
    private static final int SETTINGS = 3;
    private static final int CHARACTER = 4;
    private static final int MESSAGES = 7;
    // the ATM and exchange icons of the map
    private static final int ATM = 18;
    private static final int BACK = 5;
    private static final int SHARE = 6;
    // invite a player to the own game table: ask the name, then send
    private static final int INVITE = 8;
    private static final int INVITE_SEND = 9;
    private static final int QUEST = 10;
    private static final int CHARGE = 11;
    // the yes of an SMS request's question; the SMS form's exit
    private static final int SMS = 12, SMS_BACK = -1;

    public static Dialogs instance;
    public static MIDlet midlet;
    // the logged-in user
    public static PlayerItem player;
    // keep the user name and password for the next start
    public static boolean staySigned;
    // 0 shows the guide pages, 1 hides them (record store "guide")
    public static int guideSetting;
    public static MenuItem helpCommand, chatCommand, settingsCommand, reportCommand, supportCommand;
    // closes the top popup
    public static MenuItem cancelCommand;
    // also close the top popup, under the labels "close" and "select"
    public static MenuItem closeCommand, selectCommand;
    // opens the messages
    public static MenuItem messagesCommand;
    // the table screen of the game area entered last (Caro, Cờ tướng or Tiến Lên): one at a time
    public static BaseScreen tableScreen;
    // the place (map 1, 10 or 11) to go back to from a game
    public static int returnMap;
    // closes the top popup, labelled OK
    public static MenuItem okCommand;
    // back to the previous screen
    public static MenuItem backCommand;
    // the address of the update offered by the server
    public static String downloadUrl;
    // in the menus of the game tables: invite a player to the table
    public static MenuItem inviteItem;
    // GameRoomScreen's player menu (which nothing opens): null for now
    public static MenuItem friendItem, blockItem;
    // the houses of tier n + 2 (packet 36): two ints, then the prices in mGold (rank), rice (win value) and bean (chips)
    public static int[] slotLevels = new int[8], slotScores = new int[8];
    public static long[] slotRanks = new long[8], slotWins = new long[8], slotChips = new long[8];
    // the server's settings of packet 36
    public static int configValue, configExtra;
    // what runs when the SMS form is left
    private Callback smsDone;

    /**
     * midlet must be set before anything else runs: start, exit, the version and the SMS form all
     * read it.
     */
    public static void init(MGOMidlet app) {
        midlet = app;
    }

    public static void start() {
        Display2 canvas = new Display2();
        Display.getDisplay(midlet).setCurrent(canvas);
        canvas.start();
        new SplashScreen2(0).show(0);
    }

    public static void resume() {
        // The canvas is reset before its loop starts again after a pause.
        Display2.canvas.reset();
        Display2.canvas.start();
    }

    public static void pause() {
        Display2.canvas.stop();
    }

    public static void destroy() {
        Display2.canvas.stop();
        Network.disconnect();
    }

    public static void exit() {
        destroy();
        // notifyDestroyed does not call destroyApp, so destroy runs first to stop the canvas and
        // disconnect.
        midlet.notifyDestroyed();
    }

    /**
     * Runs once the texts and images are loaded: the global commands, the server's address and the server list.
     */
    public static void setup() {
        // instance must be set before this runs: every command is built with it as its callback.
        helpCommand = new MenuItem(HELP, TextResources.lookup("help"), instance);
        settingsCommand = new MenuItem(SETTINGS, TextResources.lookup("setting"), instance);
        cancelCommand = new MenuItem(CLOSE, TextResources.lookup("cancel"), instance);
        closeCommand = new MenuItem(CLOSE, TextResources.lookup("close"), instance);
        selectCommand = new MenuItem(CLOSE, TextResources.lookup("select"), instance);
        messagesCommand = new MenuItem(MESSAGES, TextResources.lookup("message"), instance);
        okCommand = new MenuItem(CLOSE, TextResources.lookup("OK"), instance);
        backCommand = new MenuItem(BACK, TextResources.lookup("back"), instance);
        inviteItem = new MenuItem(INVITE, TextResources.lookup("invitePlayer"), instance);
        Integer guide = StoreHelper.readInt("guide");
        // With no "guide" record, the guide pages are shown.
        guideSetting = guide == null ? 0 : guide.intValue();
        Network.init();
        LoginScreen.loadServers();
    }

    /**
     * The version as three numbers, x.y.z.
     */
    public static String getVersion() {
        // This is read from the application's descriptor or manifest and is null if the attribute
        // is absent.
        return midlet.getAppProperty("MIDlet-Version");
    }

    public static String getProgramName() {
        return midlet.getAppProperty("MIDlet-Name");
    }

    /**
     * Where help is found: the menu.
     */
    public static String getHelpText() {
        return TextResources.lookup("menu");
    }

    public static void showMessage(String text) {
        showMessage(text, true);
    }

    /**
     * A message closed with OK; force replaces the popup on top.
     */
    public static void showMessage(String text, boolean force) {
        // A fresh OK command is both the left command and the back command of the message.
        MenuItem ok = new MenuItem(CLOSE, TextResources.lookup("OK"), instance);
        new MessagePanel(text, ok, ok, null, MessagePanel.INSTRUCTION).show(force);
    }

    public static void showWaiting() {
        showWaiting(TextResources.lookup("pleaseWait"));
    }

    public static void showWaiting(String text) {
        showWaiting(text, true);
    }

    /**
     * A busy message without commands, closed by the reply that ends the wait.
     */
    public static void showWaiting(String text, boolean force) {
        // With no command the user cannot close it, so every wait needs a closeDialog or another
        // popup with force.
        new MessagePanel(text, null, null, null, MessagePanel.SPINNING).show(force);
    }

    public static void setWaiting(boolean waiting) {
        if (waiting) {
            showWaiting();
        } else {
            // This closes whatever popup is on top, not necessarily the waiting one.
            closeDialog();
        }
    }

    /**
     * Closes the popup on top.
     */
    public static void closeDialog() {
        BaseScreen screen = Display2.getCurrent();
        if (screen != null) {
            screen.dismiss();
        }
    }

    public static void closeAll() {
        // Each closeDialog must take one popup off, otherwise this loop never ends.
        while (BaseScreen.activeDialog != null) {
            closeDialog();
        }
    }

    /**
     * A message under a title.
     */
    public static void show(String id, String title, String text) {
        showMessage(title + "\n" + text);
    }

    /**
     * Opens the address in the phone's browser.
     */
    public static void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (javax.microedition.io.ConnectionNotFoundException e) {
            // An address the phone cannot handle shows connectFail instead.
            showMessage(TextResources.lookup("connectFail"));
        }
    }

    /**
     * Asks the name of the new character; OK creates it with the gender chosen in GenderScreen.
     */
    public static void showCharacterNameInput(String prompt) {
        new InputField(prompt, new MenuItem(CHARACTER, TextResources.lookup("OK"), instance), cancelCommand, 0).show(false);
    }

    /**
     * Asks for a text; ok (left soft key) reads it back from BaseScreen.activeDialog, cancel is on the right.
     */
    public static void showInput(String title, MenuItem ok, MenuItem cancel, int mode) {
        showInput(title, ok, cancel, mode, false);
    }

    public static void showInput(String title, MenuItem ok, MenuItem cancel, int mode, boolean force) {
        new InputField(title, ok, cancel, mode).show(force);
    }

    /**
     * Asks for several texts, one labelled field each.
     */
    public static void showInput(String title, String[] labels, int[] modes, MenuItem ok, MenuItem cancel) {
        new InputField(title, labels, modes, ok, cancel).show(false);
    }

    /**
     * A question answered with yes (left soft key) or no (right).
     */
    public static void showConfirm(String text, MenuItem yes, MenuItem no) {
        PopupWidget.showMessage(text, yes, null, no);
    }

    /**
     * The smileys to add to the field.
     */
    public static void showEmotions(TextField2 field) {
        new IconPickerMenu(field).show(false);
    }

    /**
     * The picture at the size of an avatar.
     */
    public static Image scaleAvatar(Image image) {
        // The picture is scaled to the size of the default avatar image.
        return ImageTools.scaleImage(image, Assets.defaultAvatar.getWidth(), Assets.defaultAvatar.getHeight());
    }

    /**
     * Lets the user pick one of the pictures kept on the phone (the record stores "image_..."): its bytes go to
     * the callback.
     */
    public static void showShare(Callback callback) {
        // listRecordStores returns null when the MIDlet has no record store, hence the null test
        // in the loop.
        String[] stores = RecordStore.listRecordStores();
        Vector commands = new Vector();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].startsWith("image_")) {
                // The command carries the callback and the store name, and its label drops the
                // "image_" prefix: "image_cat" shows as "cat".
                commands.addElement(new MenuItem(new Object[]{callback, stores[i]}, SHARE, stores[i].substring(6), instance));
            }
        }
        if (commands.isEmpty()) {
            showMessage(TextResources.lookup("empty"));
        } else {
            Display2.getCurrent().showMenu(commands, 0);
        }
    }

    /**
     * A list of users (ChatMessageItem rows) with the commands of the soft keys on each row.
     */
    public static ButtonGroup createUserList(Vector users, MenuItem back, MenuItem ok, MenuItem menu, int x, int y, int w, int h) {
        ButtonGroup list = new ButtonGroup(x, y, w, h);
        list.scrollableY = true;
        for (int i = 0; i < users.size(); i++) {
            ChatMessageItem row = new ChatMessageItem((SlotContent) users.elementAt(i), 0, 0, w, 40);
            row.backCommand = back;
            row.okCommand = ok;
            row.menuCommand = menu;
            list.add(row);
        }
        list.setLayout(1);
        return list;
    }

    /**
     * The users in a popup list, closed with cancel.
     */
    public static void showUserMenu(Vector users, MenuItem ok, MenuItem menu) {
        // The popup sits marginTiny from each side and marginMedium from the top, leaving room for
        // the bar. With a 240-pixel screen and marginTiny 4 it is 232 wide.
        PopupWidget popup = new PopupWidget(Theme.marginTiny, Theme.marginMedium, Display2.width - (Theme.marginTiny << 1),
                Display2.height - Theme.barHeight - (Theme.marginMedium << 1));
        popup.padding = Theme.marginTiny;
        // The list fills the popup inside its padding on all four sides.
        popup.add(createUserList(users, null, ok, menu, 0, 0, popup.width - (popup.padding << 1), popup.height - (popup.padding << 1)));
        popup.backCommand = cancelCommand;
        popup.show(false);
    }

    /**
     * A user's profile: in the profile screen on show, or in a new one (with the achievements tab inside a game
     * mode).
     */
    public static void showProfile(PlayerProfile profile) {
        ProfileScreen screen;
        // Only a profile screen of type 0 or 13 is reused. A diary or friend list on the screen
        // gets a new profile screen instead.
        if (Display2.getCurrent() instanceof ProfileScreen && (ProfileScreen.screenType == 0 || ProfileScreen.screenType == 13)) {
            screen = (ProfileScreen) Display2.getCurrent();
            screen.setUser(profile);
            return;
        }
        // Outside mode 0 the profile opens as type 13, the one with the achievements tab.
        ProfileScreen.screenType = (byte) (PacketDispatcher.protocolMode == 0 ? 0 : 13);
        screen = new ProfileScreen();
        screen.setUser(profile);
        screen.show(0, true);
    }

    /**
     * A page of a friend list (ProfileScreen.screenType is set): in the friend list on show, or in a new one.
     */
    public static void showFriendPage(Vector users, int type) {
        ProfileScreen screen;
        if (Display2.getCurrent() instanceof ProfileScreen) {
            screen = (ProfileScreen) Display2.getCurrent();
        } else {
            screen = new ProfileScreen();
            // screenType is left as it is, so the caller sets it before this runs.
            screen.show(0, true);
        }
        // The screen is shown before it is filled, whether it is reused or new.
        screen.setFriendList(users, type);
    }

    /**
     * A page of a user's diary: in the diary on show, or in a new one.
     */
    public static void showDiaryPage(Vector posts, int userId, String name) {
        ProfileScreen screen;
        if (Display2.getCurrent() instanceof ProfileScreen && ProfileScreen.screenType == 1) {
            screen = (ProfileScreen) Display2.getCurrent();
        } else {
            ProfileScreen.screenType = 1;
            screen = new ProfileScreen();
            screen.show(0, true);
        }
        screen.setPosts(posts, userId, name);
    }

    /**
     * A player's record in a game (won, lost, drawn, given up) in the profile's achievements.
     */
    public static void showStats(String[] lines) {
        // The waiting popup is closed first. If the profile is no longer on the screen, the lines
        // are dropped.
        closeDialog();
        if (Display2.getCurrent() instanceof ProfileScreen) {
            ((ProfileScreen) Display2.getCurrent()).showGameMenu(lines);
        }
    }

    /**
     * Opens the shop on the tab of the mode and asks for its first page.
     */
    public static void openShop(int mode) {
        ShopScreen shop = new ShopScreen();
        shop.initMenu(mode);
        // the shop is shown before it asks for its page (46/1 fills only a shop on the screen)
        shop.show(0, true);
        shop.requestFirstPage();
    }

    /**
     * Opens the bag: the clothes to wear, or with useMode the vehicles.
     */
    public static void openBag(boolean useMode) {
        BagScreen bag = new BagScreen();
        // the bag is shown before it asks for its items (41/1 fills only a bag on the screen)
        bag.show(0, true);
        bag.setUseMode(useMode);
        bag.root.setActive(true);
    }

    public static void openSettings() {
        new SettingsScreen().show(0, true);
    }

    /**
     * The rooms of a game area or of the cafe (replies 6 and 49/1).
     */
    public static void showRoomList(Vector rooms) {
        // Popups are closed first, so getCurrent below is the screen itself.
        closeAll();
        Assets.load();
        // A room list on the screen is reused, so a new page of rooms replaces the old one in
        // place.
        RoomListScreen screen = Display2.getCurrent() instanceof RoomListScreen ? (RoomListScreen) Display2.getCurrent() : new RoomListScreen();
        screen.show(0);
        screen.showRooms(rooms);
    }

    /**
     * The tables of a room (two seats for Caro and Cờ tướng, four for Tiến Lên), the tables of a cafe room or the
     * regions of the map (replies 7 and 49/2).
     */
    public static void showBoardList(Vector items) {
        closeAll();
        Assets.load();
        int mode = PacketDispatcher.protocolMode;
        // Protocol mode 3 gives board type 1, modes 1 and 5 give 0, mode 18 gives 3, and any other
        // mode gives 255, the region list.
        int type = mode == 3 ? 1 : mode == 1 || mode == 5 ? 0 : mode == 18 ? 3 : 255;
        BaseScreen current = Display2.getCurrent();
        // The screen is reused only for the same board type. A new one is titled "region" for type
        // 255, else with BoardListScreen.currentBoard's title.
        BoardListScreen screen = current instanceof BoardListScreen && ((BoardListScreen) current).boardType == type
                ? (BoardListScreen) current
                : new BoardListScreen(type, type == 255 ? TextResources.lookup("region") : BoardListScreen.currentBoard.getTitle());
        // the region list goes back to the map
        screen.show(0, type == 255);
        screen.layoutList(items);
        screen.root.setActive(true);
    }

    /**
     * The Caro table joined (reply 40/8).
     */
    public static void joinCaroTable(int roomId, int tableId, int hostId, int bet, Vector players) {
        closeAll();
        // The table is set up before its screen is shown, and the screen is the single instance
        // reused across tables.
        CaroGameScreen.getInstance().joinTable(roomId, tableId, hostId, bet, players);
        CaroGameScreen.getInstance().show(0);
    }

    /**
     * The Cờ tướng table joined (reply 40/8).
     */
    public static void joinChessTable(int roomId, int tableId, int hostId, int bet, Vector players) {
        closeAll();
        GameRoomScreen.getInstance().joinTable(roomId, tableId, hostId, bet, players);
        GameRoomScreen.getInstance().show(0);
    }

    /**
     * The Tiến Lên table joined (reply 40/8).
     */
    public static void joinTienLenTable(int roomId, int tableId, int hostId, int bet, Vector players) {
        closeAll();
        TienLenTable.getInstance().initTable(roomId, tableId, hostId, bet, players);
        TienLenTable.getInstance().show(0);
    }

    /**
     * The results of a game (reply 40/37): each player's win, loss or draw, level and money.
     */
    public static ResultList showResults(Vector results) {
        ResultList list = new ResultList(results);
        list.show(false);
        return list;
    }

    /**
     * Asks for the ways to charge and exchange money.
     */
    public static void openCharge() {
        showWaiting();
        Network.requestCharge();
    }

    /**
     * An invitation of another player: yes and no are answered to the server.
     */
    public static void showInvitation(int playerId, String name, String text, byte index) {
        BaseScreen screen = Display2.getCurrent();
        PacketDispatcher dispatcher = PacketDispatcher.getInstance();
        new MessagePanel(name + ": " + text, new MenuItem(TextResources.lookup("yes"), new InviteAcceptListener(dispatcher, playerId, screen)), null,
                new MenuItem(TextResources.lookup("no"), new InviteDeclineListener(dispatcher, playerId, screen)), MessagePanel.INSTRUCTION).show(false);
    }

    /**
     * An NPC's quest: its title and its steps (checked when done); choosing a step answers the NPC.
     */
    public static void showQuest(int npcId, String title, int[] ids, String[] steps, byte[] done) {
        Vector commands = new Vector();
        for (int i = 0; i < ids.length; i++) {
            // Done steps get a bullet prefix. done and steps must be at least as long as ids.
            commands.addElement(new MenuItem(new int[]{npcId, ids[i]}, QUEST, (done[i] != 0 ? "\u2022 " : "") + steps[i], instance));
        }
        // The waiting popup is closed, and the title is shown without force so the step menu opens
        // over it.
        closeDialog();
        showMessage(title, false);
        Display2.getCurrent().showMenu(commands, 0);
    }

    /**
     * The ways to charge money (packet 44): choosing one opens its SMS in the SMS form.
     */
    public static void showMessages(Vector hints) {
        Vector commands = new Vector();
        for (int i = 0; i < hints.size(); i++) {
            HintItem hint = (HintItem) hints.elementAt(i);
            commands.addElement(new MenuItem(hint, CHARGE, hint.title, instance));
        }
        Display2.getCurrent().showMenu(commands, 0);
    }

    /**
     * An SMS the server asks for (packet 35, the answer to a registration): with ask, the question first (no: the
     * registration fails); once the form is left, the registration again.
     */
    public final void send(String number, boolean ask, String text, String question) {
        if (ask) {
            // Yes carries the number and the text for SMS, and the question replaces the popup on
            // top.
            PopupWidget.showMessage(question, new MenuItem(new String[]{number, text}, SMS, TextResources.lookup("yes"), this), null,
                    new MenuItem(TextResources.lookup("no"), new RegisterFailCallback(this)), true);
        } else {
            openSms(TextResources.lookup("message"), number, text, new RegisterCallback(this));
        }
    }

    /**
     * An SMS the server asks for (packet 73): type 1 answers the password request (Network.requestPassword(1)), the new
     * password comes to the phone; the other types ask for money.
     */
    public final void send(byte type, String number, String text) {
        // The cast gives both branches of ?: the type Callback. Before Java 5, two unrelated
        // classes there do not compile.
        openSms(TextResources.lookup("message"), number, text, type == 1 ? (Callback) new PassNewAction(this) : new NeedMoneyAction(this));
    }

    /**
     * The phone's SMS form with the number and the text filled in; leaving it comes back to the game, then runs done.
     */
    private void openSms(String title, String number, String text, Callback done) {
        // Only the last form's callback is kept. Opening a second form before leaving the first
        // replaces it.
        smsDone = done;
        // This object is the form's callback, so leaving the form comes back as SMS_BACK.
        SmsForm form = new SmsForm(title, text, this, Display.getDisplay(midlet));
        // the form's first field is the number
        ((javax.microedition.lcdui.TextField) form.get(0)).setString(number);
        // The form replaces the canvas until SMS_BACK puts the canvas back.
        Display.getDisplay(midlet).setCurrent(form);
    }

    /**
     * Connects to the game server (ConnectRunner runs it on a thread of its own).
     */
    final void connect() {
        Network.connect();
    }

    public final void onEvent(Object arg) {
        // arg is an Object[] whose first element is the command chosen.
        MenuItem command = (MenuItem) ((Object[]) arg)[0];
        switch (command.commandId) {
            case CLOSE:
                // the top popup, or with none the screen (the region list): back to the previous one
                if (BaseScreen.activeDialog == null) {
                    BaseScreen.show((BaseScreen) null);
                }
                closeDialog();
                break;
            case HELP:
                // HELP runs ServerConnectTask on a thread of its own, so the event handler does
                // not wait on it.
                new Thread(new ServerConnectTask(this)).start();
                break;
            case SETTINGS:
                openSettings();
                break;
            case MESSAGES:
                new FriendScreen().show(1, true);
                break;
            case ATM:
                openCharge();
                break;
            case CHARACTER:
                // The popup on top must be the name input when this runs. An empty or blank name
                // keeps it open and shows requiredName over it.
                String name = ((InputField) BaseScreen.activeDialog).getValue(0).trim();
                if (name.length() == 0) {
                    showMessage(TextResources.lookup("requiredName"), false);
                    break;
                }
                Network.createCharacter(GenderScreen.genderIndex, name);
                // The waiting popup stays until the reply to the creation closes it.
                showWaiting();
                break;
            case BACK:
                BaseScreen.show((BaseScreen) null);
                break;
            case INVITE:
                showInput(TextResources.lookup("invitePlayer"), new MenuItem(INVITE_SEND, TextResources.lookup("OK"), instance), cancelCommand, 3);
                break;
            case INVITE_SEND:
                String invited = ((InputField) BaseScreen.activeDialog).getValue(0).trim();
                // The value is read before the input is closed, because closing takes it off
                // activeDialog.
                closeDialog();
                // A blank name sends nothing and shows no tip.
                if (invited.length() > 0) {
                    Network.sendInvitation(invited);
                    BaseScreen.showTip(TextResources.lookup("sent"));
                }
                break;
            case QUEST:
                int[] step = (int[]) command.data;
                Network.sendNpcMenuChoice(step[0], step[1]);
                break;
            case CHARGE:
                // the text and the number that the hint's line shows
                HintItem hint = (HintItem) command.data;
                // The SMS text is the hint's nick followed by the user's nick, so player must be
                // set.
                openSms(hint.title, hint.target, hint.nick + player.nick, new ResetAction(this));
                break;
            case SMS:
                String[] sms = (String[]) command.data;
                openSms(TextResources.lookup("message"), sms[0], sms[1], new RegisterCallback(this));
                break;
            case SMS_BACK:
                // The canvas is put back before done runs, so whatever done opens appears on it.
                Display.getDisplay(midlet).setCurrent(Display2.canvas);
                smsDone.onEvent(null);
                break;
            case SHARE:
                Object[] picked = (Object[]) command.data;
                // Record 1 of the store holds the picture. When it cannot be read, the callback is
                // not run.
                byte[] picture = StoreHelper.readRecord((String) picked[1], 1);
                if (picture != null) {
                    ((Callback) picked[0]).onEvent(picture);
                }
                break;
        }
    }
}
