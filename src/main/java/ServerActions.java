/*
 * Reacts to server replies and popup menu choices for the client. Static helpers hand received
 * data (room lists, profiles, friend and diary pages, notices) to Dialogs, save or delete stored
 * login, and swap the packet dispatcher's fallback handler when the protocol mode changes. As a
 * Callback it handles popup menu items by command id: 1 retries the server list fetch on a
 * background thread, 2 opens the item's web address, 48 opens the stored download address.
 * Dialogs.downloadUrl links downloadUpdate to the command-48 handler, and several helpers reset
 * LoginScreen.registerSent.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

public final class ServerActions implements Callback {

    /**
     * The retry item carries command id 1, which onEvent answers by fetching the server list
     * again.
     */
    public final void onConnectFail() {
        PopupWidget.showMessage(TextResources.lookup("connectFail"), new MenuItem(1, TextResources.lookup("yes"), this), null, Dialogs.cancelCommand, true);
    }

    /**
     * Saves nick and password only when staySigned is on, otherwise deletes them; store errors are
     * ignored so the lists below are still emptied.
     */
    public static void clearSession() {
        Dialogs.player.setNick(LoginScreen.userName);

        try {
            if (Dialogs.staySigned) {
                StoreHelper.writeString("nick", LoginScreen.userName);
                StoreHelper.writeString("pass", LoginScreen.password);
            } else {
                StoreHelper.deleteStore("nick");
                StoreHelper.deleteStore("pass");
            }
        } catch (Exception e) {
        }

        FriendScreen.admins.removeAllElements();
        FriendScreen.friends.removeAllElements();
        FriendScreen.reports.removeAllElements();
        LoginScreen.registerSent = false;
    }

    public static void sendRequest(String first, boolean flag, String second, String third) {
        Dialogs.instance.send(first, flag, second, third);
        LoginScreen.registerSent = false;
    }

    public static void sendMessage(byte type, String first, String second) {
        Dialogs.instance.send(type, first, second);
    }

    /**
     * Choices 1, 2 and 9 open the address at once; 3 and 10 first ask in a popup whose OK item
     * (command 2) carries the address to onEvent. Other choices do nothing.
     */
    public final void onMenuChoice(byte choice, String url) {
        switch (choice) {
            case 1:
                Dialogs.openUrl(url);
                return;

            case 2:
            case 9:
                Dialogs.openUrl(url);
                return;

            case 3:
            case 10:
                PopupWidget.showMessage(TextResources.lookup("browserWeb"),
                        null,
                        new MenuItem(url, 2, TextResources.lookup("OK"), this),
                        null, true);
                return;
        }
    }

    /**
     * Mode 0 leaves the current game mode; any other mode installs that mode's fallback handler.
     * protocolMode is updated only after the switch, so case 0 still sees the mode being left.
     */
    public static void switchScreen(int mode) {
        switch (mode) {
            case 0:
                // Leaving farm mode drops the handler, then sends packet 56 with house level plus
                // one and a position from the table; level 2 sends {3, 144, 228}. houseLevel must
                // be 1 to 4 or the lookup throws. The break skips the cache clear below.
                if (PacketDispatcher.protocolMode == 10) {
                    ((PacketHandler5) ((PacketDispatcher) Network.connection.listener).fallbackHandler).model = null;
                    ((PacketDispatcher) Network.connection.listener).fallbackHandler = null;
                    int[][] positions = {{102, 246}, {144, 228}, {48, 204}, {192, 234}};
                    int home = Dialogs.player.houseLevel;
                    Network.send(56, new int[]{home + 1, positions[home - 1][0], positions[home - 1][1]});
                    break;
                }

                // Other game modes return to map 6 at a per-game position; mode 18 returns to the
                // map saved in Dialogs.returnMap.
                if (PacketDispatcher.protocolMode == 1) {
                    Network.switchTo(6, 96, 120);
                    CaroGameScreen.getInstance();
                    CaroGameScreen.resetResources();
                } else if (PacketDispatcher.protocolMode == 5) {
                    Network.switchTo(6, 216, 120);
                    GameRoomScreen.getInstance();
                    GameRoomScreen.resetBoardState();
                } else if (PacketDispatcher.protocolMode == 3) {
                    TienLenTable.getInstance().release();
                    Network.switchTo(6, 336, 120);
                } else if (PacketDispatcher.protocolMode == 18) {
                    if (Dialogs.returnMap == 1) {
                        Network.switchTo(1, 828, 162);
                    } else if (Dialogs.returnMap == 10) {
                        Network.switchTo(10, 540, 324);
                    } else if (Dialogs.returnMap == 11) {
                        Network.switchTo(11, 396, 168);
                    }
                }

                Assets.clearCache();
                break;
            case 1:
                ((PacketDispatcher) Network.connection.listener).fallbackHandler = null;
                ((PacketDispatcher) Network.connection.listener).fallbackHandler = new PacketHandler4();
                break;
            case 3:
                ((PacketDispatcher) Network.connection.listener).fallbackHandler = new PacketHandler();
                break;
            case 5:
                ((PacketDispatcher) Network.connection.listener).fallbackHandler = new PacketHandler2();
                break;
            // Farm mode loads the player's own farm when the current house is the player's,
            // otherwise that house owner's farm.
            case 10:
                ((PacketDispatcher) Network.connection.listener).fallbackHandler = new PacketHandler5();
                if (GameController.currentHouseId == GameController.playerSprite.id) {
                    XteaCipher.requestOwnFarm();
                } else {
                    XteaCipher.requestFarm(GameController.currentHouseId);
                }
                break;
            // Chat mode requests chat rooms here, which is why the room-list request below
            // excludes mode 18.
            case 18:
                ((PacketDispatcher) Network.connection.listener).fallbackHandler = new ServerMessageHandler();
                Dialogs.showWaiting(TextResources.lookup("gettingRoomList"));
                Assets.clearCache();
                HintItem.requestChatRooms();
                break;
            // Unknown modes run without a fallback handler and still request the room list below.
            default:
                ((PacketDispatcher) Network.connection.listener).fallbackHandler = null;
                break;
        }
        PacketDispatcher.protocolMode = mode;
        // protocolMode now equals mode, so this holds for every mode except 0, 10 and 18; e.g.
        // mode 3 requests the room list.
        if (mode != 0 && PacketDispatcher.protocolMode != 10 && PacketDispatcher.protocolMode != 18) {
            Dialogs.showWaiting(TextResources.lookup("gettingRoomList"));
            Assets.clearCache();
            Network.requestRoomList();
        }
    }

    public static void showRoomList(Vector rooms) {
        Dialogs.showRoomList(rooms);
    }

    /**
     * Both arguments are ignored; only the open dialog is closed.
     */
    public static void refreshRooms(int first, int second) {
        Dialogs.closeDialog();
    }

    public static void showNotice(String notice) {
        Dialogs.showMessage(notice);
    }

    public static void showProfile(PlayerProfile profile) {
        // Own profile is editable (readOnly 0); anyone else's is read-only (1).
        if (profile.id == Dialogs.player.id) {
            ProfileScreen.readOnly = 0;
        } else {
            ProfileScreen.readOnly = 1;
        }

        Dialogs.showProfile(profile);
    }

    public static void showFriendPage(Vector users, int ownerId, int type) {
        ProfileScreen.screenType = 2;
        // An ownerId of -1 counts as the player's own page.
        if (ownerId != Dialogs.player.id && ownerId != -1) {
            ProfileScreen.readOnly = 1;
        } else {
            ProfileScreen.readOnly = 0;
        }

        Dialogs.showFriendPage(users, type);
    }

    public static void showDiaryPage(Vector posts, int userId, String title) {
        ProfileScreen.readOnly = (byte) (userId == Dialogs.player.id ? 0 : 1);
        Dialogs.showDiaryPage(posts, userId, title);
    }

    public static void showProvinces(Vector entries) {
        IdNameTable.entries = entries;
        if (Display2.getCurrent() instanceof ProfileScreen) {
            ((ProfileScreen) Display2.getCurrent()).showProvinces();
        }
    }

    public static void flushData() {
        StoreHelper.deleteOtherStores();
    }

    /**
     * Clears the callback after running it, so it runs once; if it throws, it stays set.
     */
    static void runPendingCallback() {
        if (Network.pendingCallback != null) {
            Network.pendingCallback.onEvent(null);
            Network.pendingCallback = null;
        }
    }

    public static void showBoardList(Vector entries) {
        Dialogs.showBoardList(entries);
    }

    public static void showMessages(Vector messages) {
        Dialogs.showMessages(messages);
    }

    static void notifyNewMessage() {
        BaseScreen.showTip(TextResources.lookup("haveNewMsg"));
    }

    /**
     * Stores the address for the command-48 handler in onEvent before showing the prompt.
     */
    public final void downloadUpdate(String message, String url) {
        Dialogs.downloadUrl = url;
        PopupWidget.showMessage(message,
                new MenuItem(48, TextResources.lookup("download"), this),
                null, Dialogs.cancelCommand);
        BaseScreen.activeDialog.pressed = true;
    }

    public final void onEvent(Object arg) {
        MenuItem item;
        // arg must be an Object[] whose first element is the chosen MenuItem.
        switch ((item = (MenuItem) ((Object[]) arg)[0]).commandId) {
            case 1:
                Dialogs.setWaiting(true);
                (new Thread(new BackgroundTaskRunnable(this))).start();
                return;
            case 2:
                String website = (String) item.data;
                // the question answered: it closes (it has no other command)
                Dialogs.closeDialog();

                try {
                    Dialogs.midlet.platformRequest(website);
                } catch (ConnectionNotFoundException e) {
                }
                return;
            case 48:
                try {
                    // The current screen is dismissed before the request; an unopenable address is
                    // ignored and control falls through to the return.
                    Display2.getCurrent().dismiss();
                    Dialogs.midlet.platformRequest(Dialogs.downloadUrl);
                } catch (ConnectionNotFoundException e) {
                }
            default:
                return;
        }
    }

    public static void showDialog(int type, String title, String text) {
        Dialogs.show(String.valueOf(type), title, text);
    }

    static void showError(String errorText) {
        Dialogs.showMessage(errorText, true);
        LoginScreen.registerSent = false;
    }
}
