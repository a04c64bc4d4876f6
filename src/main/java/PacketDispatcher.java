/*
 * Decodes every server packet for the client and turns it into changes to shared static state and
 * screens: login and redirect, profiles, friends, diaries, bags and shops, maps and their actors,
 * effects, guides and downloaded images. The network layer calls the PacketSink methods. onMessage
 * switches on the packet id and then usually on a sub-type byte, reading fields in the exact wire
 * order. Most branches return when done, but ids 96 and 21 fall through to handleImage, which
 * reads an image payload after whatever the branch consumed. The static fields of Network,
 * Dialogs, GameController, ProfileScreen and FriendScreen are shared with other classes, and
 * onDisconnected resets most of the session part of them. Any exception while decoding ends in a
 * catch that drops the rest of the packet.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * A single dispatcher is used through getInstance. The network code calls onConnected,
 * onConnectFailed, onDisconnected and onMessage on it; all the work in them is done on whatever
 * thread makes those calls.
 */
public final class PacketDispatcher implements PacketSink {

    /**
     * Receives the connection-failure, menu-choice and download-update outcomes that onMessage and
     * onConnectFailed pass on. It is created once, with the dispatcher.
     */
    private ServerActions actionHandler = new ServerActions();
    /**
     * Handler for packet ids the main switch does not list, installed by other code for a game
     * area. When protocolMode is 10 it is cast to PacketHandler5, so the two must be set together.
     * onDisconnected clears it.
     */
    public MessageHandler fallbackHandler;
    private static PacketDispatcher instance;

    /**
     * Creates the dispatcher lazily on the first call and returns that same object on every later
     * call.
     */
    public static PacketDispatcher getInstance() {
        if (instance == null) {
            instance = new PacketDispatcher();
        }
        return instance;
    }

    /**
     * A successful connect runs whatever action was queued in Network.callback. For example, the
     * LoginAction that the redirect code sets sends the login once the new socket is up.
     */
    public final void onConnected() {
        Network.runCallback();
    }

    /**
     * Failures that arrive before the splash screen reports ready are ignored. A failed redirected
     * connection falls back to the default server once. Any other failure goes to the action
     * handler.
     */
    public final void onConnectFailed() {
        if (!SplashScreen2.ready) {
            return;
        }
        // Network.redirected is set only by the redirect packets 32 and 33. Without it the failure
        // goes straight to the user.
        if (!Network.redirected) {
            this.actionHandler.onConnectFail();
            return;
        }
        // A LoginAction is queued so that, once the default server accepts the connection,
        // onConnected logs the user in again.
        Network.callback = new LoginAction();
        Network.host = Network.defaultHost;
        Network.port = Network.defaultPort;
        // The flag is cleared before reconnecting. A second failure against the default server
        // then takes the branch above and is reported, instead of retrying forever.
        Network.redirected = false;
        Network.connect();
    }

    /**
     * Returns the client to the login screen and discards the per-session caches, scene, assets
     * and flags, so that the next login starts from a fresh state.
     */
    public final void onDisconnected() {
        // The login screen is put up first. The failure text, if any, is then shown on top of it.
        new LoginScreen().show(0);
        if (Network.callback != null) {
            // the server went away (a logout clears the callback first)
            Dialogs.showMessage(TextResources.lookup("connectFail"));
        }
        // Any interruption of this zero-length sleep is ignored and the cleanup continues.
        try {
            Thread.sleep(0L);
        } catch (InterruptedException e) { }
        // Cached images, the current scene and loaded assets are released here, so nothing from
        // the old session is drawn after a new login.
        ImageTools.clearCache();
        GameController.disposeScene(GameController.scene);
        Assets.reset();
        // Clearing the callback also marks the session as closed on purpose. A later disconnect
        // then shows no failure message, by the same test used above.
        Network.callback = null;
        // Allows the registration form to send again. Packet 10 clears this flag in the same way.
        LoginScreen.registerSent = false;
        // the next login starts in the world, whatever game area the connection was left in
        protocolMode = 0;
        // Without this, packets whose ids are missing from the switch would still reach the
        // previous game area's handler.
        fallbackHandler = null;
    }

    /**
     * Selects which game area's extra handling is active. A value of 10 routes handleUpdate
     * sub-type 10 and handleImage category 10 to the PacketHandler5 in fallbackHandler.
     * onDisconnected resets it to 0.
     */
    public static int protocolMode = 0;

    /**
     * Reads a counted list of 17-byte records (int id, byte, int, int, int rank). It keeps only
     * the ids and the ranks, then returns the ids ordered by rank, lowest first. Actor, building
     * and tile lists in packets 24, 29, 41 and 56 all use this form.
     */
    private static int[] readSortedIds(DataPacket packet) throws IOException {
        // A count larger than the bytes left in the packet throws IOException before any array is
        // allocated.
        int count = checkLength(packet, packet.getDataInput().readInt());
        int[] ids = new int[count];
        int[] ranks = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = packet.getDataInput().readInt();
            // The byte and the two ints between the id and the rank are read only to move past
            // them. They must still be consumed to stay aligned with the next record.
            packet.getDataInput().readByte();
            packet.getDataInput().readInt();
            packet.getDataInput().readInt();
            ranks[i] = packet.getDataInput().readInt();
        }
        // sort by rank ascending
        for (int i = 0; i < ids.length - 1; i++) {
            for (int j = i + 1; j < ids.length; j++) {
                if (ranks[j] < ranks[i]) {
                    int tmp = ids[j];
                    ids[j] = ids[i];
                    ids[i] = tmp;
                    tmp = ranks[j];
                    ranks[j] = ranks[i];
                    ranks[i] = tmp;
                }
            }
        }
        return ids;
    }

    /**
     * Decodes one packet by its id, reading fields strictly in the order the server writes them. A
     * read out of order would shift every later field. Branches return when done. Only ids 96 and
     * 21 break out to handleImage. An unknown id goes to fallbackHandler.
     */
    public final void onMessage(DataPacket packet) {
        // A short or malformed packet throws from some read, whether an EOFException, the
        // IOException from checkLength or a runtime exception. This catch swallows it, and the
        // packet is dropped part-way, with any state changes made before the failure kept.
        try {
            // The packet id selects the message type. Many cases then read a sub-type byte and
            // switch again.
            switch (packet.id) {
                // Id 76 has no payload to read and only tells ServerActions to flush its data.
                case 76:
                    ServerActions.flushData();
                    return;
                case 96:
                    // the image payload is read after the switch
                    break;
                // Collects hint entries until the packet is exhausted. Each entry starts with a
                // type byte. Types 2 and 4 carry one more type byte before the three strings, so
                // the reader must branch there to stay aligned.
                case 44: {
                    Dialogs.closeDialog();
                    Vector hints = new Vector();
                    while (packet.getDataInput().available() > 0) {
                        byte type = packet.getDataInput().readByte();
                        HintItem hint = new HintItem(type);
                        if (type == 2 || type == 4) {
                            hint.type = packet.getDataInput().readByte();
                        }
                        hint.title = packet.getDataInput().readUTF();
                        hint.nick = packet.getDataInput().readUTF();
                        hint.target = packet.getDataInput().readUTF();
                        hints.addElement(hint);
                    }
                    ServerActions.showMessages(hints);
                    return;
                }
                // Only sub-type 1, an invitation with actor id, name, text and index, is acted on.
                // Any other sub-type is ignored and its payload left unread.
                case 125: {
                    byte subType = packet.getDataInput().readByte();
                    switch (subType) {
                        case 1:
                            int actorId = packet.getDataInput().readInt();
                            String name = packet.getDataInput().readUTF();
                            String text = packet.getDataInput().readUTF();
                            byte idx = packet.getDataInput().readByte();
                            Dialogs.showInvitation(actorId, name, text, idx);
                            return;
                        default:
                            return;
                    }
                }
                case 73:
                    // Java evaluates the arguments from left to right, so the byte and the two
                    // strings are read in wire order. Splitting this call into separate reads must
                    // keep the same order.
                    ServerActions.sendMessage(packet.getDataInput().readByte(), packet.getDataInput().readUTF(), packet.getDataInput().readUTF());
                    return;
                // Redirect order: a flag, an unused int, then the new host and port. A LoginAction
                // is queued in either case, but the code reconnects only when the address really
                // changes. A redirect to the current server leaves the open connection as it is.
                case 32: {
                    boolean redirect = packet.getDataInput().readBoolean();
                    if (redirect) {
                        packet.getDataInput().readInt();
                        String newHost = packet.getDataInput().readUTF();
                        int newPort = packet.getDataInput().readInt();
                        Network.callback = new LoginAction();
                        if (!newHost.equals(Network.host) || newPort != Network.port) {
                            Network.host = newHost;
                            Network.port = newPort;
                            // Marking the connection as redirected lets onConnectFailed fall back
                            // to the default host if the new server cannot be reached.
                            Network.redirected = true;
                            // The old connection is reset before connect so that the two sockets
                            // are not both in use.
                            Network.connection.reset();
                            Network.connect();
                        }
                    }
                    return;
                }
                // A true flag only marks the connection as redirected. A false flag gives a new
                // address to move to, tells the user the region was unreachable, reconnects and
                // sends the stored credentials again.
                case 33: {
                    boolean redirect = packet.getDataInput().readBoolean();
                    if (redirect) {
                        Network.redirected = true;
                    } else {
                        String newHost = packet.getDataInput().readUTF();
                        int newPort = packet.getDataInput().readInt();
                        Network.host = newHost;
                        Network.port = newPort;
                        Dialogs.showMessage(TextResources.lookup("cannotReachRegion"));
                        Network.connect();
                        // The third argument is true when StoreHelper reads a non-null value under
                        // the key "pass", so the saved-password choice carries over to this login.
                        LoginScreen.connect(LoginScreen.userName, LoginScreen.password, (StoreHelper.readImage("pass") != null));
                    }
                    return;
                }
                // A reply code of 1 runs the callback ServerActions is waiting on. Any other code
                // is handled like a failed connection.
                case -36: {
                    byte code = packet.getDataInput().readByte();
                    if (code == 1) {
                        ServerActions.runPendingCallback();
                    } else {
                        this.actionHandler.onConnectFail();
                    }
                    return;
                }
                // Id 93 carries a service id and a message id. The open progress dialog is closed
                // for every service before the nested switch, even for ones that are not handled.
                case 93: {
                    byte svcId = packet.getDataInput().readByte();
                    byte msgId = packet.getDataInput().readByte();
                    Dialogs.closeDialog();
                    switch (svcId) {
                        case 2:
                            switch (msgId) {
                                case 2: {
                                    // A failed reply (byte other than 1) ends here silently,
                                    // without touching the current user's profile.
                                    boolean success = packet.getDataInput().readByte() == 1;
                                    if (success) {
                                        PlayerProfile myProfile = ProfileScreen.currentUser;
                                        myProfile.id = packet.getDataInput().readInt();
                                        myProfile.level = packet.getDataInput().readInt();
                                        // The string between level and nickname is read only to
                                        // move past it.
                                        packet.getDataInput().readUTF();
                                        myProfile.nickname = packet.getDataInput().readUTF();
                                        myProfile.fullName = packet.getDataInput().readUTF();
                                        myProfile.gender = packet.getDataInput().readByte();
                                        myProfile.birthYear = packet.getDataInput().readShort();
                                        myProfile.phone = packet.getDataInput().readUTF();
                                        myProfile.email = packet.getDataInput().readUTF();
                                        myProfile.job = packet.getDataInput().readUTF();
                                        myProfile.hobby = packet.getDataInput().readUTF();
                                        myProfile.provinceId = packet.getDataInput().readInt();
                                        // A province id of -1 means none is set, and in that case
                                        // no province name follows on the wire.
                                        if (myProfile.provinceId != -1) {
                                            IdNameTable entry = new IdNameTable();
                                            entry.id = myProfile.provinceId;
                                            entry.name = packet.getDataInput().readUTF();
                                            // The new province is added only when the table has no
                                            // name for that id. The check treats a lookup that
                                            // returns the id itself as text as "not present", so
                                            // repeated profile loads do not add duplicate entries.
                                            if (IdNameTable.nameOf(entry.id).equals(String.valueOf(entry.id))) {
                                                IdNameTable.entries.addElement(entry);
                                            }
                                        }
                                        ServerActions.showProfile(myProfile);
                                    }
                                    return;
                                }
                                // Reads a status byte that it does not use and an error text. An
                                // empty text produces no popup.
                                case 3: {
                                    packet.getDataInput().readByte();
                                    String errorMsg = packet.getDataInput().readUTF();
                                    if (!"".equals(errorMsg)) {
                                        Dialogs.showMessage(errorMsg);
                                    }
                                    return;
                                }
                                // The names list is read in full, so the whole payload is
                                // consumed, but it is not passed on anywhere.
                                case 5: {
                                    int count = checkLength(packet, packet.getDataInput().readInt());
                                    String[] names = new String[count];
                                    for (int i = 0; i < count; i++) {
                                        names[i] = packet.getDataInput().readUTF();
                                    }
                                    return;
                                }
                                // Another player's profile. Result 1 fills a new PlayerProfile,
                                // and the user's own currentUser stays untouched. Any other result
                                // carries only an error text.
                                case 6: {
                                    PlayerProfile targetProfile = new PlayerProfile();
                                    byte resultCode = packet.getDataInput().readByte();
                                    if (resultCode == 1) {
                                        targetProfile.id = packet.getDataInput().readInt();
                                        targetProfile.level = packet.getDataInput().readInt();
                                        targetProfile.nickname = packet.getDataInput().readUTF();
                                        targetProfile.homeName = packet.getDataInput().readUTF();
                                        targetProfile.region = packet.getDataInput().readUTF();
                                        targetProfile.gloryPoints = packet.getDataInput().readInt();
                                        targetProfile.levelStartPoints = packet.getDataInput().readInt();
                                        targetProfile.levelEndPoints = packet.getDataInput().readInt();
                                        targetProfile.oldScore = packet.getDataInput().readInt();
                                        targetProfile.kindScore = packet.getDataInput().readInt();
                                        targetProfile.motto = packet.getDataInput().readUTF();
                                        ServerActions.showProfile(targetProfile);
                                    } else {
                                        String errorMsg = packet.getDataInput().readUTF();
                                        Dialogs.closeDialog();
                                        Dialogs.showMessage(errorMsg);
                                    }
                                    return;
                                }
                                // Reply to a home rename. A flag of -1 carries an error. Otherwise
                                // the new name goes to the on-map home label when the current
                                // screen's id is "HOME", and to the current user's profile
                                // otherwise. After either, the success text is shown.
                                case 8: {
                                    byte flag = packet.getDataInput().readByte();
                                    if (flag == -1) {
                                        String errorMsg = packet.getDataInput().readUTF();
                                        Dialogs.showMessage(errorMsg, true);
                                        return;
                                    }
                                    if (Display2.getCurrent().screenId.equals("HOME")) {
                                        GameController.homeLabel = packet.getDataInput().readUTF();
                                    } else {
                                        PlayerProfile myProfile = ProfileScreen.currentUser;
                                        myProfile.homeName = packet.getDataInput().readUTF();
                                        ServerActions.showProfile(myProfile);
                                    }
                                    Dialogs.showMessage(TextResources.lookup("sucessChangeHomeName"), true);
                                    return;
                                }
                                default:
                                    return;
                            }
                        case 3:
                            switch (msgId) {
                                // Diary page for the user otherId, with a title. Result 1 carries
                                // entries until the end of the packet. Result -1 shows the page
                                // empty, passing null. Any other result shows nothing.
                                case 1: {
                                    int otherId = packet.getDataInput().readInt();
                                    String title = packet.getDataInput().readUTF();
                                    byte resultCode = packet.getDataInput().readByte();
                                    if (resultCode == 1) {
                                        Vector entries = new Vector();
                                        while (packet.getDataInput().available() > 0) {
                                            FriendRecord fr = new FriendRecord();
                                            fr.userId = packet.getDataInput().readInt();
                                            fr.nickname = packet.getDataInput().readUTF();
                                            fr.avatarId = packet.getDataInput().readInt();
                                            fr.title = packet.getDataInput().readUTF();
                                            fr.level = packet.getDataInput().readInt();
                                            fr.commentId = packet.getDataInput().readInt();
                                            fr.senderName = packet.getDataInput().readUTF();
                                            fr.content = packet.getDataInput().readUTF();
                                            fr.sentTime = packet.getDataInput().readInt();
                                            fr.likeCount = packet.getDataInput().readInt();
                                            fr.likedByViewer = packet.getDataInput().readInt();
                                            fr.isFriend = packet.getDataInput().readBoolean();
                                            // Each entry starts at reply page 0, so replies are
                                            // fetched from their first page.
                                            fr.replyPage = 0;
                                            entries.addElement(fr);
                                        }
                                        ServerActions.showDiaryPage(entries, otherId, title);
                                    } else if (resultCode == -1) {
                                        ServerActions.showDiaryPage(null, otherId, title);
                                    }
                                    return;
                                }
                                // The request entries are read and discarded, which only drains
                                // the payload. Nothing on screen changes.
                                case 2: {
                                    boolean hasRequest = packet.getDataInput().readByte() == 1;
                                    if (hasRequest) {
                                        while (packet.getDataInput().available() > 0) {
                                            packet.getDataInput().readInt();
                                            packet.getDataInput().readUTF();
                                            packet.getDataInput().readUTF();
                                            packet.getDataInput().readInt();
                                            packet.getDataInput().readInt();
                                        }
                                    }
                                    return;
                                }
                                // Comment list. A leading int is skipped before the entries. The
                                // list reaches the menu only when a ProfileScreen is current;
                                // otherwise the decoded entries are dropped.
                                case 3: {
                                    byte resultCode = packet.getDataInput().readByte();
                                    if (resultCode == 1) {
                                        Vector entries = new Vector();
                                        packet.getDataInput().readInt();
                                        while (packet.getDataInput().available() > 0) {
                                            FriendRecord fr = new FriendRecord();
                                            fr.commentId = packet.getDataInput().readInt();
                                            fr.userId = packet.getDataInput().readInt();
                                            fr.nickname = packet.getDataInput().readUTF();
                                            fr.level = packet.getDataInput().readInt();
                                            fr.content = packet.getDataInput().readUTF();
                                            fr.isFriend = packet.getDataInput().readBoolean();
                                            // Kind 1 marks these records as comments for the
                                            // screens that render FriendRecord lists. The friend
                                            // pages use kinds 1, 2 and 3.
                                            fr.kind = 1;
                                            entries.addElement(fr);
                                        }
                                        if (Display2.current instanceof ProfileScreen) {
                                            ProfileScreen ps = (ProfileScreen) Display2.current;
                                            ps.showMenu(entries);
                                        }
                                    } else if (resultCode == -1) {
                                        String errorMsg = packet.getDataInput().readUTF();
                                        if (!"".equals(errorMsg)) {
                                            Dialogs.showMessage(errorMsg);
                                        }
                                    }
                                    return;
                                }
                                // Replies to a comment. The count passed on is the server's total,
                                // read before the entries, and can differ from how many entries
                                // this packet holds. Result -1 clears the reply list.
                                case 4: {
                                    byte resultCode = packet.getDataInput().readByte();
                                    if (resultCode == 1) {
                                        int count = packet.getDataInput().readInt();
                                        Vector entries = new Vector();
                                        while (packet.getDataInput().available() > 0) {
                                            FriendRecord fr = new FriendRecord();
                                            fr.commentId = packet.getDataInput().readInt();
                                            fr.senderName = packet.getDataInput().readUTF();
                                            fr.userId = packet.getDataInput().readInt();
                                            fr.nickname = packet.getDataInput().readUTF();
                                            fr.level = packet.getDataInput().readInt();
                                            fr.content = packet.getDataInput().readUTF();
                                            fr.isFriend = packet.getDataInput().readBoolean();
                                            entries.addElement(fr);
                                        }
                                        ProfileScreen ps = (ProfileScreen) Display2.getCurrent();
                                        ps.setReplies(entries, count);
                                    } else if (resultCode == -1) {
                                        ProfileScreen ps = (ProfileScreen) Display2.getCurrent();
                                        ps.clearReplies();
                                    }
                                    return;
                                }
                                // These requests report only failures. On result -1 with a
                                // non-empty text, the current screen is dismissed before the text
                                // is shown.
                                case 5:
                                case 6:
                                case 7:
                                case 9:
                                case 10: {
                                    byte resultCode = packet.getDataInput().readByte();
                                    if (resultCode == -1) {
                                        String errorMsg = packet.getDataInput().readUTF();
                                        if (!"".equals(errorMsg)) {
                                            BaseScreen screen = Display2.getCurrent();
                                            screen.dismiss();
                                            Dialogs.showMessage(errorMsg);
                                        }
                                    }
                                    return;
                                }
                                // On success the profile screen reloads itself, so the change made
                                // by this request becomes visible. On failure only the text, if
                                // non-empty, is shown.
                                case 8: {
                                    byte resultCode = packet.getDataInput().readByte();
                                    if (resultCode == -1) {
                                        String errorMsg = packet.getDataInput().readUTF();
                                        if (!"".equals(errorMsg)) {
                                            Dialogs.showMessage(errorMsg);
                                        }
                                        return;
                                    }
                                    if (Display2.getCurrent() instanceof ProfileScreen) {
                                        ((ProfileScreen) Display2.getCurrent()).refresh();
                                    }
                                    return;
                                }
                                default:
                                    return;
                            }
                        // Province list of id and name pairs until the end of the packet. It is
                        // passed on only for result 1.
                        case 4: {
                            byte resultCode = packet.getDataInput().readByte();
                            if (resultCode == 1) {
                                Vector entries = new Vector();
                                while (packet.getDataInput().available() > 0) {
                                    IdNameTable entry = new IdNameTable();
                                    entry.id = packet.getDataInput().readInt();
                                    entry.name = packet.getDataInput().readUTF();
                                    entries.addElement(entry);
                                }
                                ServerActions.showProvinces(entries);
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }
                // Map data refresh. Records are stored only when the server's version equals
                // GameMap.currentMapVersion, the value set from packet 36. The dialog is closed
                // either way, except when the server reports zero records.
                case 37: {
                    byte subType = packet.getDataInput().readByte();
                    switch (subType) {
                        case 1: {
                            int newVersion = packet.getDataInput().readInt();
                            if (newVersion == GameMap.currentMapVersion) {
                                int totalRecords = packet.getDataInput().readInt();
                                // Zero records returns early. The stored records and "mapVer" stay
                                // as they were, and the dialog-closing call below is skipped.
                                if (totalRecords == 0) {
                                    return;
                                }
                                int count = packet.getDataInput().readInt();
                                // Old records are deleted before the new set is written, so the
                                // store never mixes two versions.
                                GameMap.deleteMapRecords();
                                // The store is created if it does not exist yet. The finally block
                                // below closes it even when a record read or addRecord throws.
                                RecordStore store = RecordStore.openRecordStore("mapDynamicData", true);
                                try {
                                    for (int i = 0; i < count; i++) {
                                        // A record length larger than the remaining bytes throws
                                        // before the buffer is allocated. The exception also skips
                                        // the version write below.
                                        byte[] recordData = new byte[checkLength(packet, packet.getDataInput().readInt())];
                                        packet.getDataInput().read(recordData);
                                        store.addRecord(recordData, 0, recordData.length);
                                    }
                                } finally {
                                    store.closeRecordStore();
                                }
                                // The version is saved only after every record is stored. A
                                // failure part-way leaves "mapVer" unchanged, so the stored map is
                                // not marked current.
                                StoreHelper.writeInt("mapVer", GameMap.currentMapVersion);
                            }
                            Dialogs.closeDialog();
                            return;
                        }
                        default:
                            return;
                    }
                }
                // Shows a speech bubble over the building with the given id. An empty text shows
                // nothing.
                case 9: {
                    int buildingId = packet.getDataInput().readInt();
                    String newName = packet.getDataInput().readUTF();
                    if (newName.length() > 0) {
                        GameController.showSpeech(buildingId, newName);
                    }
                    return;
                }
                // Sets rank, win value and chips directly on the field, with none of the setters
                // used by packet 31, then asks ServerActions to switch to the screen given by
                // mode.
                case 61: {
                    int mode = packet.getDataInput().readInt();
                    Dialogs.player.rank = packet.getDataInput().readLong();
                    Dialogs.player.winValue = packet.getDataInput().readLong();
                    Dialogs.player.chips = packet.getDataInput().readLong();
                    ServerActions.switchScreen(mode);
                    return;
                }
                // Full character data after login. The PlayerItem from packet 3 is reused if
                // present, so its loginName is kept, and a new one is created only when none
                // exists.
                case 31: {
                    if (Dialogs.player == null) {
                        Dialogs.player = new PlayerItem();
                    }
                    Dialogs.player.id = packet.getDataInput().readInt();
                    Dialogs.player.nick = packet.getDataInput().readUTF();
                    Dialogs.player.avatarId = packet.getDataInput().readInt();
                    Dialogs.player.titleId = packet.getDataInput().readInt();
                    // The setExperience arguments are read left to right, so its three ints, and
                    // then the two status bytes for setStatus, follow the wire order.
                    Dialogs.player.setScore(packet.getDataInput().readInt());
                    Dialogs.player.setExperience(packet.getDataInput().readInt(), packet.getDataInput().readInt(), packet.getDataInput().readInt());
                    Dialogs.player.setStatus(packet.getDataInput().readByte(), packet.getDataInput().readByte());
                    Dialogs.player.setRank(packet.getDataInput().readLong());
                    Dialogs.player.setWinValue(packet.getDataInput().readLong());
                    Dialogs.player.setChips(packet.getDataInput().readLong());
                    Dialogs.player.mapId = packet.getDataInput().readInt();
                    // the map the character starts in is where a game or the cafe goes back to until it travels
                    Dialogs.returnMap = Dialogs.player.mapId;
                    Dialogs.player.mapVariant = packet.getDataInput().readInt();
                    // The tile count is checked against the remaining bytes before the index and
                    // tile arrays of that size are allocated.
                    int tileCount = checkLength(packet, packet.getDataInput().readInt());
                    GameController.playerSprite = new CharacterSprite(Dialogs.player.id);
                    GameController.playerSprite.setLabel(Dialogs.player.nick);
                    // The sprite's tileIndexes and the tiles array are filled in parallel, so slot
                    // i of each refers to the same tile. Each tile is also registered in Assets by
                    // id, so later packets can refer to it by id alone.
                    GameController.playerSprite.animation.tileIndexes = new int[tileCount];
                    Tile[] tiles = new Tile[tileCount];
                    for (int i = 0; i < tileCount; i++) {
                        Tile tile = new Tile();
                        tile.id = packet.getDataInput().readInt();
                        tile.type = packet.getDataInput().readByte();
                        tile.offsetX = packet.getDataInput().readInt();
                        tile.offsetY = packet.getDataInput().readInt();
                        tile.depth = packet.getDataInput().readInt();
                        // Each tile carries its own image bytes, decoded right away. A length of 0
                        // or less makes readByteArray return null, and the image call then throws,
                        // which drops the rest of the packet.
                        byte[] imgData = readByteArray(packet);
                        Image img = Image.createImage(imgData, 0, imgData.length);
                        tile.setImage(img);
                        Assets.addTile(tile);
                        GameController.playerSprite.animation.tileIndexes[i] = tile.id;
                        tiles[i] = tile;
                    }
                    // The sprite gets its tiles only after all of them are decoded.
                    GameController.playerSprite.setTiles(tiles, true);
                    Dialogs.player.houseLevel = packet.getDataInput().readInt();
                    Dialogs.player.gender = packet.getDataInput().readInt();
                    GameController.currentHouseId = Dialogs.player.id;
                    GameController.friendName = Dialogs.player.nick;
                    // An empty nickname is checked after the house level and gender are read, so
                    // the whole payload has been consumed before any screen changes.
                    if (Dialogs.player.nick.length() == 0) {
                        // an account with no character yet: the player creates one
                        Dialogs.closeAll();
                        new GenderScreen().show(true);
                    }
                    return;
                }
                // A first byte of -1 means the real choice index follows in a second byte and
                // there is no URL. Any other byte is the index itself, followed by a URL string.
                case 72: {
                    byte choiceIndex = packet.getDataInput().readByte();
                    String url = null;
                    if (choiceIndex == -1) {
                        choiceIndex = packet.getDataInput().readByte();
                    } else {
                        url = packet.getDataInput().readUTF();
                    }
                    this.actionHandler.onMenuChoice(choiceIndex, url);
                    return;
                }
                // Login reply. It always replaces Dialogs.player with a fresh object holding only
                // the id and login name. Packet 31 fills in the rest later. The session string is
                // stored for the network layer.
                case 3: {
                    Dialogs.player = new PlayerItem();
                    Dialogs.player.id = packet.getDataInput().readInt();
                    Dialogs.player.loginName = packet.getDataInput().readUTF();
                    Network.session = packet.getDataInput().readUTF();
                    ServerActions.clearSession();
                    return;
                }
                case 4:
                    ServerActions.showNotice(packet.getDataInput().readUTF());
                    return;
                // Friend-related replies. Every handled sub-type except 16 and 13 closes the
                // progress dialog first. Sub-type 4 is consumed silently.
                case 121: {
                    byte subType = packet.getDataInput().readByte();
                    switch (subType) {
                        case 5:
                        case 7:
                        // The result text is shown whether or not the removal succeeded. Only
                        // success removes the friend from a ProfileScreen that is on screen.
                        case 8: {
                            Dialogs.closeDialog();
                            boolean done = packet.getDataInput().readBoolean();
                            String rmMsg = packet.getDataInput().readUTF();
                            if (done) {
                                if (Display2.getCurrent() instanceof ProfileScreen) {
                                    ProfileScreen removePanel = (ProfileScreen) Display2.getCurrent();
                                    removePanel.removeFriend();
                                }
                                Dialogs.showMessage(rmMsg);
                            } else {
                                Dialogs.showMessage(rmMsg);
                            }
                            return;
                        }
                        // For these requests only a failure is worth telling the user. Success
                        // ends without a message.
                        case 6:
                        case 9: {
                            Dialogs.closeDialog();
                            boolean sent = packet.getDataInput().readBoolean();
                            String rmMsg = packet.getDataInput().readUTF();
                            if (!sent) {
                                Dialogs.showMessage(rmMsg);
                            }
                            return;
                        }
                        // Friend list page. On success the mode goes back to 0 (the plain list),
                        // the total goes to the page call and the separate friend count is stored
                        // for the screen. Entries are kind 3, with online state and remark.
                        case 1: {
                            Dialogs.closeDialog();
                            boolean success = packet.getDataInput().readBoolean();
                            if (success) {
                                ProfileScreen.friendMode = 0;
                                int totalFriends = packet.getDataInput().readInt();
                                ProfileScreen.friendCount = packet.getDataInput().readInt();
                                Vector entries = new Vector();
                                while (packet.getDataInput().available() > 0) {
                                    FriendRecord fr = new FriendRecord();
                                    fr.userId = packet.getDataInput().readInt();
                                    fr.nickname = packet.getDataInput().readUTF();
                                    packet.getDataInput().readUTF();
                                    fr.level = packet.getDataInput().readInt();
                                    fr.remark = packet.getDataInput().readUTF();
                                    fr.online = packet.getDataInput().readBoolean();
                                    fr.kind = 3;
                                    entries.addElement(fr);
                                }
                                ServerActions.showFriendPage(entries, totalFriends, 0);
                                return;
                            }
                            // On failure, when the ids compared here are equal, an empty page is
                            // shown and the error text is left unread. Otherwise the error text,
                            // if not empty, is shown.
                            if (Dialogs.player.id == GameController.playerSprite.id) {
                                Vector entries = new Vector();
                                ServerActions.showFriendPage(entries, Dialogs.player.id, 0);
                                return;
                            }
                            String errMsg = packet.getDataInput().readUTF();
                            if (!"".equals(errMsg)) {
                                Dialogs.showMessage(errMsg);
                            }
                            return;
                        }
                        // Requests the user is waiting on. The waiting mode is set before the
                        // success test, so it is changed even when the server reports an error. -1
                        // tells showFriendPage that no total is given.
                        case 3: {
                            Dialogs.closeDialog();
                            boolean success = packet.getDataInput().readBoolean();
                            // This mode, like modeSent below, is passed to showFriendPage so the
                            // page knows which list it holds.
                            ProfileScreen.friendMode = ProfileScreen.modeWaiting;
                            if (success) {
                                Vector entries = new Vector();
                                while (packet.getDataInput().available() > 0) {
                                    FriendRecord fr = new FriendRecord();
                                    fr.userId = packet.getDataInput().readInt();
                                    fr.nickname = packet.getDataInput().readUTF();
                                    packet.getDataInput().readUTF();
                                    fr.level = packet.getDataInput().readInt();
                                    fr.kind = 1;
                                    entries.addElement(fr);
                                }
                                ServerActions.showFriendPage(entries, -1, ProfileScreen.modeWaiting);
                            } else {
                                String errMsg = packet.getDataInput().readUTF();
                                if (!"".equals(errMsg)) {
                                    Dialogs.showMessage(errMsg);
                                }
                            }
                            return;
                        }
                        // Requests the user has sent. Unlike sub-type 3, the mode changes only on
                        // success. The entries use kind 2.
                        case 2: {
                            Dialogs.closeDialog();
                            boolean success = packet.getDataInput().readBoolean();
                            if (success) {
                                ProfileScreen.friendMode = ProfileScreen.modeSent;
                                Vector entries = new Vector();
                                while (packet.getDataInput().available() > 0) {
                                    FriendRecord fr = new FriendRecord();
                                    fr.userId = packet.getDataInput().readInt();
                                    fr.nickname = packet.getDataInput().readUTF();
                                    packet.getDataInput().readUTF();
                                    fr.level = packet.getDataInput().readInt();
                                    fr.kind = 2;
                                    entries.addElement(fr);
                                }
                                ServerActions.showFriendPage(entries, -1, ProfileScreen.modeSent);
                            } else {
                                String errMsg = packet.getDataInput().readUTF();
                                if (!"".equals(errMsg)) {
                                    Dialogs.showMessage(errMsg);
                                }
                            }
                            return;
                        }
                        case 4:
                            return;
                        // The leading int is skipped. The dialog's type and title come next, and
                        // the final string, read as the last argument, is its body.
                        case 13: {
                            packet.getDataInput().readInt();
                            int dialogType = packet.getDataInput().readInt();
                            String dialogTitle = packet.getDataInput().readUTF();
                            ServerActions.showDialog(dialogType, dialogTitle, packet.getDataInput().readUTF());
                            return;
                        }
                        // Another player asks to visit the user's home. A yes/no panel is built,
                        // and each choice gets a listener holding the requester id.
                        case 16: {
                            int requesterId = packet.getDataInput().readInt();
                            String requesterName = packet.getDataInput().readUTF();
                            MenuItem yesItem = new MenuItem(TextResources.lookup("yes"), null);
                            MenuItem noItem = new MenuItem(TextResources.lookup("no"), null);
                            MessagePanel confirmPanel = new MessagePanel(new StringBuffer().append(requesterName).append(" ").append(TextResources.lookup("confirmRequestVisitHome")).toString(), null, yesItem, noItem, 0);
                            // The listeners are attached after the panel exists because each needs
                            // the panel to close it. The items are built first with no listener.
                            yesItem.listener = new ScreenSwitchListener(this, requesterId, confirmPanel);
                            noItem.listener = new VisitDeclineListener(this, requesterId, confirmPanel);
                            confirmPanel.show(false);
                            return;
                        }
                        // Incoming friend requests. Each record has two trailing ints that are
                        // skipped. The -2 tells showFriendPage this is the request list. With no
                        // requests the user is told so and the mode goes back to 0.
                        case 14: {
                            Dialogs.closeDialog();
                            boolean hasRequest = packet.getDataInput().readBoolean();
                            if (hasRequest) {
                                Vector entries = new Vector();
                                while (packet.getDataInput().available() > 0) {
                                    FriendRecord fr = new FriendRecord();
                                    fr.userId = packet.getDataInput().readInt();
                                    fr.nickname = packet.getDataInput().readUTF();
                                    packet.getDataInput().readUTF();
                                    fr.level = packet.getDataInput().readInt();
                                    packet.getDataInput().readInt();
                                    packet.getDataInput().readInt();
                                    fr.kind = 1;
                                    entries.addElement(fr);
                                }
                                ServerActions.showFriendPage(entries, -2, 0);
                            } else {
                                Dialogs.showMessage(TextResources.lookup("noRequestFriend"));
                                ProfileScreen.friendMode = 0;
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }
                // Registration reply. The current screen is dismissed, the server text shown, and
                // registerSent cleared so the form can send again.
                case 10: {
                    Display2.current.dismiss();
                    String notice = packet.getDataInput().readUTF();
                    Dialogs.showMessage(notice);
                    LoginScreen.registerSent = false;
                    return;
                }
                // Id 41 covers appearance changes, item removal and the bag contents.
                case 41: {
                    byte subType = packet.getDataInput().readByte();
                    switch (subType) {
                        case 2: {
                            int actorId = packet.getDataInput().readInt();
                            byte speed = packet.getDataInput().readByte();
                            // The user's own appearance changes. The new sorted tile ids replace
                            // the old ones, the transport type is updated from them, and the tile
                            // slots start empty (nulls) for registerActorTiles to fill from the
                            // assets.
                            if (actorId == GameController.playerSprite.id) {
                                int[] ids = readSortedIds(packet);
                                GameController.playerSprite.animation.tileIndexes = ids;
                                GameController.playerSprite.updateTransportType();
                                Tile[] tiles = new Tile[ids.length];
                                GameController.playerSprite.setTiles(tiles, false);
                                GameController.playerSprite.setMoveSpeed(speed);
                                GameController.registerActorTiles();
                                Dialogs.closeDialog();
                            } else {
                                CharacterSprite sprite = GameController.findActor(actorId);
                                // The actor may be animated elsewhere while its tiles change, so
                                // the update runs while holding the sprite's lock. An unknown
                                // actor id skips the update, and the rest of the payload is left
                                // unread.
                                if (sprite != null) synchronized (sprite) {
                                    if (sprite != null) {
                                        // For transport type 1 the target and effect image are
                                        // cleared before the tile set changes, so the previous
                                        // transport leaves nothing behind.
                                        if (sprite.transportType == 1) {
                                            sprite.animation.target = null;
                                            sprite.animation.effectImage = null;
                                        }
                                        int[] ids = readSortedIds(packet);
                                        sprite.animation.tileIndexes = ids;
                                        sprite.setTiles(new Tile[ids.length], false);
                                        sprite.updateTransportType();
                                        sprite.setMoveSpeed(speed);
                                        GameController.registerActorTiles();
                                    }
                                }
                            }
                            // After either branch the current user's assets are refreshed and the
                            // user's icon is requested again.
                            Assets.refresh(ProfileScreen.currentUser.id);
                            Network.requestIcon(ProfileScreen.currentUser.id);
                            return;
                        }
                        // Removes the named item from the bag when the bag screen is showing.
                        // Otherwise only the progress dialog closes.
                        case 4: {
                            Dialogs.closeDialog();
                            String itemName = packet.getDataInput().readUTF();
                            if (Display2.current instanceof BagScreen) {
                                BagScreen bs = (BagScreen) Display2.current;
                                bs.removeItemByName(itemName);
                            }
                            return;
                        }
                        case 1: {
                            // A leading byte is skipped. Items are then read until the end of the
                            // packet, and one int inside each item is skipped too.
                            packet.getDataInput().readByte();
                            Vector items = new Vector();
                            while (packet.getDataInput().available() > 0) {
                                ItemInfo item = new ItemInfo();
                                item.name = packet.getDataInput().readUTF();
                                item.iconOffsetY = packet.getDataInput().readInt();
                                item.iconOffsetX = packet.getDataInput().readInt();
                                item.description = packet.getDataInput().readUTF();
                                item.iconId = packet.getDataInput().readInt();
                                item.quantity = packet.getDataInput().readInt();
                                packet.getDataInput().readInt();
                                item.type = packet.getDataInput().readByte();
                                item.deployed = packet.getDataInput().readBoolean();
                                item.setDurability(packet.getDataInput().readInt());
                                items.addElement(item);
                            }
                            Dialogs.closeDialog();
                            if (Display2.current instanceof BagScreen) {
                                BagScreen bs = (BagScreen) Display2.current;
                                bs.setItems(items);
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }
                // Only sub-type 22 is handled here, and it is passed to handleUpdate, which reads
                // its own int sub-type.
                case 42: {
                    byte subType = packet.getDataInput().readByte();
                    switch (subType) {
                        case 22:
                            handleUpdate(packet);
                            return;
                        default:
                            return;
                    }
                }
                // The four arguments are read left to right, in wire order: a string, a boolean,
                // then two strings.
                case 35:
                    ServerActions.sendRequest(packet.getDataInput().readUTF(), packet.getDataInput().readBoolean(), packet.getDataInput().readUTF(), packet.getDataInput().readUTF());
                    return;
                // Per-game statistics slots. Each record's first int is a game number that is
                // stored at index number minus 2. For example, game 2 fills slot 0 and game 5
                // fills slot 3.
                case 36: {
                    int count = packet.getDataInput().readInt();
                    for (int i = 0; i < count; i++) {
                        int slotIdx = packet.getDataInput().readInt() - 2;
                        Dialogs.slotLevels[slotIdx] = packet.getDataInput().readInt();
                        Dialogs.slotScores[slotIdx] = packet.getDataInput().readInt();
                        Dialogs.slotRanks[slotIdx] = packet.getDataInput().readLong();
                        Dialogs.slotWins[slotIdx] = packet.getDataInput().readLong();
                        Dialogs.slotChips[slotIdx] = packet.getDataInput().readLong();
                    }
                    // The three bytes and the later string are read only to move past them to the
                    // map version and config values.
                    packet.getDataInput().readByte();
                    packet.getDataInput().readByte();
                    packet.getDataInput().readByte();
                    GameMap.currentMapVersion = packet.getDataInput().readInt();
                    packet.getDataInput().readUTF();
                    // checkMapUpdate runs after the new map version is stored, so any comparison
                    // it makes uses this packet's version.
                    GameMap.checkMapUpdate();
                    Dialogs.configValue = packet.getDataInput().readInt();
                    Dialogs.configExtra = packet.getDataInput().readInt();
                    return;
                }
                // Map actors until the end of the packet, each preceded by a type byte. Type 0
                // carries the bounds, direction, an image name, a path of ints, an optional
                // cycling label list and a name.
                case 34: {
                    while (packet.getDataInput().available() > 0) {
                        byte actorType = packet.getDataInput().readByte();
                        // Only type 0 is decoded. The next byte read is taken as the following
                        // actor's type.
                        switch (actorType) {
                            case 0: {
                                int x = packet.getDataInput().readInt();
                                int y = packet.getDataInput().readInt();
                                int w = packet.getDataInput().readInt();
                                int h = packet.getDataInput().readInt();
                                int dir = packet.getDataInput().readInt();
                                String name = packet.getDataInput().readUTF();
                                int pathCount = checkLength(packet, packet.getDataInput().readInt());
                                int[] path = new int[pathCount];
                                for (int i = 0; i < pathCount; i++) {
                                    path[i] = packet.getDataInput().readInt();
                                }
                                int labelIndex = packet.getDataInput().readInt();
                                int labelCount = checkLength(packet, packet.getDataInput().readInt());
                                String[] labels = null;
                                if (labelCount != 0) {
                                    labels = new String[labelCount];
                                    for (int i = 0; i < labelCount; i++) {
                                        labels[i] = packet.getDataInput().readUTF();
                                    }
                                }
                                BattleScreen npc = new BattleScreen(dir);
                                npc.setLabel(packet.getDataInput().readUTF());
                                npc.enabled = (packet.getDataInput().readByte() == 1);
                                npc.bounds = new Rect(x, y, w, h);
                                npc.imagePath = name;
                                // A path of more than two ints means a route to walk, at a fixed
                                // speed of 10. A path of just a start point leaves the actor
                                // still, with its timer reset.
                                if (path.length > 2) {
                                    npc.setPath((byte) 0, path);
                                    npc.moveSpeed = 10;
                                } else {
                                    npc.resetTimer(-1L);
                                }
                                if (labels != null) {
                                    npc.startCycling(labels, labelIndex);
                                }
                                // path[0] and path[1] give the starting position. Without a scene
                                // the actor is built but not placed.
                                if (GameController.scene != null) {
                                    GameController.scene.placeActor(npc, path[0], path[1], false);
                                }
                                break;
                            }
                        }
                    }
                    return;
                }
                // Removes the house actor in every case. The listed ids after the count are read,
                // and only when the count is positive.
                case 30: {
                    int houseId = packet.getDataInput().readInt();
                    packet.getDataInput().readByte();
                    int wsCount = packet.getDataInput().readInt();
                    if (wsCount <= 0) {
                        GameController.removeActor(houseId);
                        return;
                    }
                    int[] wsIds = new int[checkLength(packet, wsCount)];
                    for (int i = 0; i < wsCount; i++) {
                        wsIds[i] = packet.getDataInput().readInt();
                    }
                    GameController.removeActor(houseId);
                    return;
                }
                // Change to the user's rank, win value and chips. Packets about other players are
                // consumed and ignored. The floating numbers show the difference from the values
                // held before.
                case 50: {
                    int playerId = packet.getDataInput().readInt();
                    long rank = packet.getDataInput().readLong();
                    long winVal = packet.getDataInput().readLong();
                    long chips = packet.getDataInput().readLong();
                    if (playerId == Dialogs.player.id) {
                        long oldRank = Dialogs.player.rank;
                        long oldWinVal = Dialogs.player.winValue;
                        long oldChips = Dialogs.player.chips;
                        Dialogs.player.setRank(rank);
                        Dialogs.player.setWinValue(winVal);
                        Dialogs.player.setChips(chips);
                        FloatingNumbers effect = new FloatingNumbers();
                        // The effect defaults to the screen centre. With a sprite and a scene it
                        // is placed above the user's head in screen coordinates. For example,
                        // sprite y 300, camera y 100 and a total height of 40 give 300-100-40-2 =
                        // 158.
                        int effectX = Display2.centerX;
                        int effectY = Display2.centerY;
                        if (GameController.playerSprite != null && GameController.scene != null) {
                            effectX = GameController.playerSprite.x - GameController.scene.cameraX.position;
                            effectY = GameController.playerSprite.y - GameController.scene.cameraY.position - AnimationState.totalHeight - 2;
                        }
                        // -1 in the old chips means chips were not known yet. The difference is
                        // then shown as 0 rather than as the whole balance. For example, old 500
                        // and new 650 shows +150.
                        long chipsDiff = oldChips == -1L ? 0L : Dialogs.player.chips - oldChips;
                        effect.show(effectX, effectY, 0, Dialogs.player.rank - oldRank, chipsDiff, Dialogs.player.winValue - oldWinVal);
                        BaseScreen screen = Display2.getCurrent();
                        screen.effects.addElement(effect);
                    }
                    return;
                }
                // Id 46 covers the house grant, the shop item list and a purchase result.
                case 46: {
                    byte subType = packet.getDataInput().readByte();
                    switch (subType) {
                        case 3: {
                            boolean hasHouse = packet.getDataInput().readBoolean();
                            if (hasHouse) {
                                Dialogs.player.houseLevel = packet.getDataInput().readInt();
                                byte effectType = packet.getDataInput().readByte();
                                long goldAmount = packet.getDataInput().readLong();
                                FloatingNumbers effect = new FloatingNumbers();
                                int effectX = Display2.centerX;
                                int effectY = Display2.centerY;
                                if (GameController.playerSprite != null && GameController.scene != null) {
                                    effectX = GameController.playerSprite.x - GameController.scene.cameraX.position;
                                    effectY = GameController.playerSprite.y - GameController.scene.cameraY.position - AnimationState.totalHeight - 2;
                                }
                                // The gold amount goes into one of the three value slots of show,
                                // in the order rank, chips, win value. Type 0 shows it as rank, 1
                                // as win value and 2 as chips. Any other type adds an effect with
                                // all zeros.
                                switch (effectType) {
                                    case 0:
                                        effect.show(effectX, effectY, 0, goldAmount, 0L, 0L);
                                        break;
                                    case 1:
                                        effect.show(effectX, effectY, 0, 0L, 0L, goldAmount);
                                        break;
                                    case 2:
                                        effect.show(effectX, effectY, 0, 0L, goldAmount, 0L);
                                        break;
                                }
                                BaseScreen screen = Display2.getCurrent();
                                screen.effects.addElement(effect);
                                Dialogs.showMessage(TextResources.lookup("haveNewHouse"), true);
                            } else {
                                String errMsg = packet.getDataInput().readUTF();
                                Dialogs.showMessage(errMsg, true);
                            }
                            return;
                        }
                        // Shop item list. A leading byte is skipped and the count is the server's
                        // total, passed on separately from the items actually read.
                        case 1: {
                            packet.getDataInput().readByte();
                            int count = packet.getDataInput().readInt();
                            Vector items = new Vector();
                            while (packet.getDataInput().available() > 0) {
                                ItemInfo item = new ItemInfo();
                                item.name = packet.getDataInput().readUTF();
                                item.iconOffsetY = packet.getDataInput().readInt();
                                item.iconOffsetX = packet.getDataInput().readInt();
                                item.description = packet.getDataInput().readUTF();
                                item.iconId = packet.getDataInput().readInt();
                                item.quantity = packet.getDataInput().readInt();
                                packet.getDataInput().readInt();
                                item.type = packet.getDataInput().readByte();
                                item.setDurability(packet.getDataInput().readInt());
                                item.setAttr(0, packet.getDataInput().readInt());
                                item.setAttr(1, packet.getDataInput().readInt());
                                item.setAttr(2, packet.getDataInput().readInt());
                                packet.getDataInput().readInt();
                                item.setQuantity(packet.getDataInput().readInt());
                                // A flag byte of 1 turns off attributes 1 and 2 for this item.
                                // Attribute 0 stays on.
                                if (packet.getDataInput().readByte() == 1) {
                                    item.attrEnabled[1] = false;
                                    item.attrEnabled[2] = false;
                                }
                                item.attrKind = packet.getDataInput().readByte();
                                items.addElement(item);
                            }
                            Dialogs.closeDialog();
                            if (Display2.current instanceof ShopScreen) {
                                ((ShopScreen) Display2.current).setItems(items, count);
                            }
                            return;
                        }
                        // A result of 0 is a failure with a message. Any other result is consumed
                        // silently.
                        case 2: {
                            byte result = packet.getDataInput().readByte();
                            if (result == 0) {
                                String errMsg = packet.getDataInput().readUTF();
                                Dialogs.showMessage(errMsg, true);
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }
                case 25: {
                    String errMsg = packet.getDataInput().readUTF();
                    Dialogs.showMessage(errMsg, true);
                    return;
                }
                // Moves the user to a new map. The old game is left first, a new scene is created
                // at the given position, and buildings are read until the end of the packet.
                case 29: {
                    Dialogs.player.mapId = packet.getDataInput().readInt();
                    Dialogs.player.mapVariant = packet.getDataInput().readInt();
                    int mapX = packet.getDataInput().readInt();
                    int mapY = packet.getDataInput().readInt();
                    GameController.playerSprite.extraFlag = packet.getDataInput().readInt();
                    // exitGame runs before the new scene is created and assigned, so the game
                    // being left is torn down before any building is added to the new scene.
                    GameController.exitGame();
                    MapScreen gameMap = GameController.createScene(Dialogs.player.mapId, mapX, mapY);
                    GameController.scene = gameMap;
                    // Each building uses the same record layout as packets 24 and 56: id, name,
                    // type, level, sorted tile ids, speed, an unused byte and the position.
                    while (packet.getDataInput().available() > 0) {
                        int houseId = packet.getDataInput().readInt();
                        String houseName = packet.getDataInput().readUTF();
                        byte houseType = packet.getDataInput().readByte();
                        int houseLevel = packet.getDataInput().readInt();
                        int[] tileIds = readSortedIds(packet);
                        byte speed = packet.getDataInput().readByte();
                        packet.getDataInput().readByte();
                        int posX = packet.getDataInput().readInt();
                        int posY = packet.getDataInput().readInt();
                        CharacterSprite building = GameController.addActor(houseId, houseName, houseType, tileIds, posX, posY);
                        if (building != null) {
                            building.setMoveSpeed(speed);
                            building.extraFlag = houseLevel;
                        }
                    }
                    // Tiles are registered once after all buildings are added, then the scene is
                    // shown.
                    GameController.registerActorTiles();
                    gameMap.show(0);
                    return;
                }
                // Screen effect with a type and a duration. It is skipped when there is no scene,
                // or in scene mode 6, before any field is read.
                case 47: {
                    if (GameController.scene == null) {
                        return;
                    }
                    int mapType = GameController.scene.mode;
                    if (mapType == 6) {
                        return;
                    }
                    byte effectType = packet.getDataInput().readByte();
                    int duration = packet.getDataInput().readInt();
                    GameController.scene.startEffect(effectType, duration);
                    return;
                }
                // New message notices. Each entry goes to one of three lists by status and raises
                // that list's unread flag. Flag 0 is for friends, 1 for admins and 2 for reports.
                // These lines only ever set the flags.
                case 20: {
                    // The three flags are allocated lazily on the first notice.
                    if (FriendScreen.newMessages == null) {
                        FriendScreen.newMessages = new boolean[3];
                    }
                    byte count = packet.getDataInput().readByte();
                    for (int i = 0; i < count; i++) {
                        ChatEntry entry = new ChatEntry();
                        entry.id = packet.getDataInput().readInt();
                        entry.title = packet.getDataInput().readUTF();
                        entry.subtitle = packet.getDataInput().readUTF();
                        entry.status = packet.getDataInput().readByte();
                        // Status 0 goes to the admin list and 2 or 3 to friends. Any other status,
                        // 1 included, goes to reports.
                        switch (entry.status) {
                            case 0:
                                if (!FriendScreen.newMessages[1]) {
                                    FriendScreen.newMessages[1] = true;
                                }
                                FriendScreen.admins.addElement(entry);
                                break;
                            case 2:
                            case 3:
                                if (!FriendScreen.newMessages[0]) {
                                    FriendScreen.newMessages[0] = true;
                                }
                                FriendScreen.friends.addElement(entry);
                                break;
                            default:
                                if (!FriendScreen.newMessages[2]) {
                                    FriendScreen.newMessages[2] = true;
                                }
                                FriendScreen.reports.addElement(entry);
                                break;
                        }
                    }
                    ServerActions.notifyNewMessage();
                    return;
                }
                // A status byte of 0 carries two ints for the room refresh. 1 clears the current
                // screen and shows the success text. 2 carries a notice.
                case 21: {
                    byte success = packet.getDataInput().readByte();
                    if (success == 0) {
                        ServerActions.refreshRooms(packet.getDataInput().readInt(), packet.getDataInput().readInt());
                    } else if (success == 1) {
                        BaseScreen.show((BaseScreen) null);
                        String successMsg = TextResources.lookup("sucess");
                        Dialogs.showMessage(successMsg);
                    } else if (success == 2) {
                        String errorMsg = packet.getDataInput().readUTF();
                        ServerActions.showNotice(errorMsg);
                    }
                    // an image payload follows and is read after the switch
                    break;
                }
                // Room list: four ints per room until the end of the packet, passed on as one
                // list.
                case 6: {
                    Vector items = new Vector();
                    while (packet.getDataInput().available() > 0) {
                        SlotContentImpl sci = new SlotContentImpl();
                        sci.roomId = packet.getDataInput().readInt();
                        sci.total = packet.getDataInput().readInt();
                        sci.current = packet.getDataInput().readInt();
                        sci.imageIndex = packet.getDataInput().readInt();
                        items.addElement(sci);
                    }
                    ServerActions.showRoomList(items);
                    return;
                }
                // Board list: an id, quantity, password flag and price per entry until the end of
                // the packet.
                case 7: {
                    Vector blocks = new Vector();
                    while (packet.getDataInput().available() > 0) {
                        ItemRecord item = new ItemRecord();
                        item.id = packet.getDataInput().readInt();
                        item.quantity = packet.getDataInput().readInt();
                        item.hasPassword = packet.getDataInput().readBoolean();
                        item.price = packet.getDataInput().readInt();
                        blocks.addElement(item);
                    }
                    ServerActions.showBoardList(blocks);
                    return;
                }
                // Server list. Each entry's two strings are trimmed and its three ints follow,
                // read left to right as constructor arguments. The list replaces
                // Network.serverList and is saved before the login screen, if current, is redrawn.
                case 64: {
                    int count = packet.getDataInput().readInt();
                    Vector list = new Vector();
                    for (int i = 0; i < count; i++) {
                        list.addElement(new ItemInfo2(packet.getDataInput().readUTF().trim(), packet.getDataInput().readUTF().trim(), packet.getDataInput().readInt(), packet.getDataInput().readInt(), packet.getDataInput().readInt()));
                    }
                    Network.serverList = list;
                    LoginScreen.saveServers();
                    BaseScreen current = Display2.getCurrent();
                    if (current instanceof LoginScreen) {
                        LoginScreen ls = (LoginScreen) current;
                        ls.showServerList();
                    }
                    return;
                }
                // Enters a friend's home. It records whose home this is and its label, rebuilds
                // the scene like packet 29, then places the home's items.
                case 56: {
                    GameController.currentHouseId = packet.getDataInput().readInt();
                    GameController.friendName = packet.getDataInput().readUTF();
                    GameController.homeLabel = packet.getDataInput().readUTF();
                    Dialogs.player.mapId = packet.getDataInput().readInt();
                    Dialogs.player.mapVariant = packet.getDataInput().readInt();
                    int homeMapX = packet.getDataInput().readInt();
                    int homeMapY = packet.getDataInput().readInt();
                    GameController.playerSprite.extraFlag = packet.getDataInput().readInt();
                    GameController.exitGame();
                    MapScreen homeMap = GameController.createScene(Dialogs.player.mapId, homeMapX, homeMapY);
                    GameController.scene = homeMap;
                    // Unlike packet 29, the building count comes first as a byte, because the home
                    // items follow the buildings in the same packet.
                    byte housesCount = packet.getDataInput().readByte();
                    for (int i = 0; i < housesCount; i++) {
                        int houseId = packet.getDataInput().readInt();
                        String houseName = packet.getDataInput().readUTF();
                        byte houseType = packet.getDataInput().readByte();
                        int houseLevel = packet.getDataInput().readInt();
                        int[] tileIds = readSortedIds(packet);
                        byte speed = packet.getDataInput().readByte();
                        packet.getDataInput().readByte();
                        int posX = packet.getDataInput().readInt();
                        int posY = packet.getDataInput().readInt();
                        CharacterSprite building = GameController.addActor(houseId, houseName, houseType, tileIds, posX, posY);
                        if (building != null) {
                            building.setMoveSpeed(speed);
                            building.extraFlag = houseLevel;
                        }
                    }
                    GameController.registerActorTiles();
                    // Home items run until the end of the packet. Note the wire order: y is read
                    // before x, then a second y is passed as the last argument.
                    while (packet.getDataInput().available() > 0) {
                        String label = packet.getDataInput().readUTF();
                        int itemId = packet.getDataInput().readInt();
                        String text = packet.getDataInput().readUTF();
                        packet.getDataInput().readByte();
                        int y = packet.getDataInput().readInt();
                        int x = packet.getDataInput().readInt();
                        int imageId = packet.getDataInput().readInt();
                        boolean ignoredFlag = packet.getDataInput().readBoolean();
                        int posY = packet.getDataInput().readInt();
                        GameController.placeHomeItem(label, itemId, text, y, x, imageId, ignoredFlag, posY);
                    }
                    homeMap.show(0);
                    return;
                }
                // Background music. Only sub-type 2 is handled. After an int and a string are
                // skipped, the MIDI bytes are length-checked and read.
                case 52: {
                    byte subType = packet.getDataInput().readByte();
                    switch (subType) {
                        case 2: {
                            packet.getDataInput().readInt();
                            packet.getDataInput().readUTF();
                            int bgmLen = checkLength(packet, packet.getDataInput().readInt());
                            byte[] bgmData = new byte[bgmLen];
                            packet.getDataInput().read(bgmData);
                            // The current player is stopped and released before the new data is
                            // loaded, so two songs never play at once.
                            MidiPlayer.getInstance().stop();
                            MidiPlayer.release();
                            MidiPlayer.getInstance().loadMidi(bgmData);
                            MidiPlayer.getInstance().play();
                            Dialogs.closeDialog();
                            return;
                        }
                        default:
                            return;
                    }
                }
                // Action result between actors. The stats array uses -1000 in every slot as the
                // "no value" marker, and only the slots the action type carries are overwritten.
                case 51: {
                    byte actionType = packet.getDataInput().readByte();
                    int actorId = packet.getDataInput().readInt();
                    int result = packet.getDataInput().readInt();
                    int[] stats = new int[4];
                    String[] extra = new String[1];
                    stats[3] = -1000;
                    stats[2] = -1000;
                    stats[1] = -1000;
                    stats[0] = -1000;
                    // Type 50 carries one stat in slot 3 plus a text. Type 51 carries none. Every
                    // other type carries slots 0 to 2.
                    if (actionType == 50) {
                        stats[3] = packet.getDataInput().readInt();
                        extra[0] = packet.getDataInput().readUTF();
                    } else if (actionType != 51) {
                        stats[0] = packet.getDataInput().readInt();
                        stats[1] = packet.getDataInput().readInt();
                        stats[2] = packet.getDataInput().readInt();
                    }
                    if (GameController.scene != null) {
                        // A result of -1, or one equal to the actor, means the effect applies to
                        // the actor itself. Otherwise it is shown from the actor to the result
                        // actor, along with the extra text.
                        if (result == -1 || actorId == result) {
                            GameController.scene.applyEffect(actorId, actionType, stats);
                        } else {
                            GameController.scene.showEffect(actorId, result, actionType, stats, extra);
                        }
                    }
                    return;
                }
                // Clears the current screen, skips a byte and shows the notice.
                case 71: {
                    BaseScreen.show((BaseScreen) null);
                    packet.getDataInput().readByte();
                    String notice = packet.getDataInput().readUTF();
                    Dialogs.showMessage(notice);
                    return;
                }
                // Id 45 holds update offers, play invitations, tips, reward texts and plain
                // messages.
                case 45: {
                    byte subType = packet.getDataInput().readByte();
                    switch (subType) {
                        case 2: {
                            String message = packet.getDataInput().readUTF();
                            String url = packet.getDataInput().readUTF();
                            this.actionHandler.downloadUpdate(message, url);
                            return;
                        }
                        // Invitation from another player. The panel's two listeners get the player
                        // id and the screen that was current when it arrived.
                        case 4: {
                            int playerId = packet.getDataInput().readInt();
                            String inviteMsg = packet.getDataInput().readUTF();
                            BaseScreen gameMap = Display2.getCurrent();
                            MessagePanel dialog = new MessagePanel(inviteMsg, new MenuItem(TextResources.lookup("yes"), new InviteAcceptListener(this, playerId, gameMap)), null, new MenuItem(TextResources.lookup("no"), new InviteDeclineListener(this, playerId, gameMap)), 0);
                            dialog.show(false);
                            return;
                        }
                        case 1: {
                            String notice = packet.getDataInput().readUTF();
                            BaseScreen.showTip(notice);
                            return;
                        }
                        // Reward texts float on the current screen. With no current screen the
                        // text is left unread.
                        case 5: {
                            BaseScreen currentScreen = Display2.getCurrent();
                            if (currentScreen != null) {
                                String rewardMsg = packet.getDataInput().readUTF();
                                MessageEffect effect = new MessageEffect(rewardMsg);
                                effect.activate();
                                currentScreen.effects.addElement(effect);
                            }
                            return;
                        }
                        case 0: {
                            String msg = packet.getDataInput().readUTF();
                            Dialogs.showMessage(msg, true);
                            return;
                        }
                        default:
                            return;
                    }
                }
                // Adds a single building, with the same record layout as the building loops of
                // packets 29 and 56. A null result from addActor skips the speed and level.
                case 24: {
                    int houseId = packet.getDataInput().readInt();
                    String houseName = packet.getDataInput().readUTF();
                    byte houseType = packet.getDataInput().readByte();
                    int houseLevel = packet.getDataInput().readInt();
                    int[] tileIds = readSortedIds(packet);
                    byte speed = packet.getDataInput().readByte();
                    packet.getDataInput().readByte();
                    int posX = packet.getDataInput().readInt();
                    int posY = packet.getDataInput().readInt();
                    CharacterSprite building = GameController.addActor(houseId, houseName, houseType, tileIds, posX, posY);
                    if (building != null) {
                        building.setMoveSpeed(speed);
                        building.extraFlag = houseLevel;
                    }
                    return;
                }
                // Path for an actor. A count of 0 or less returns before the points are read. A
                // positive count is checked against the remaining bytes before the array is
                // allocated.
                case 27: {
                    int actorId = packet.getDataInput().readInt();
                    byte pathType = packet.getDataInput().readByte();
                    int mode = packet.getDataInput().readInt();
                    int pointCount = packet.getDataInput().readInt();
                    if (pointCount <= 0) {
                        return;
                    }
                    int[] points = new int[checkLength(packet, pointCount)];
                    for (int i = 0; i < pointCount; i++) {
                        points[i] = packet.getDataInput().readInt();
                    }
                    GameController.setActorPath(actorId, mode, pathType, points);
                    return;
                }
                // Update offer with a message and URL. It is handled the same way as id 45
                // sub-type 2.
                case 48: {
                    String message = packet.getDataInput().readUTF();
                    String url = packet.getDataInput().readUTF();
                    this.actionHandler.downloadUpdate(message, url);
                    return;
                }
                // NPC interactions. Sub-types 5 and 2 apply only to actors with negative ids found
                // in the scene, which are cast to BattleScreen.
                case 122: {
                    byte subType = packet.getDataInput().readByte();
                    switch (subType) {
                        case 5: {
                            int actorId = packet.getDataInput().readInt();
                            BattleScreen npc;
                            // The assignment inside the condition runs only for a negative id. An
                            // unknown actor leaves the choice list unread.
                            if (actorId < 0 && (npc = (BattleScreen) GameController.findActor(actorId)) != null) {
                                int count = checkLength(packet, packet.getDataInput().readInt());
                                int[] ids = new int[count];
                                String[] names = new String[count];
                                for (int i = 0; i < count; i++) {
                                    ids[i] = packet.getDataInput().readInt();
                                    names[i] = packet.getDataInput().readUTF();
                                }
                                npc.showChoices(names, ids);
                            }
                            return;
                        }
                        // Quest panel. An error code of 0 carries only a message. Otherwise a
                        // title, a skipped string and a counted list of action id, label and image
                        // byte are passed to the dialog.
                        case 3: {
                            int npcId = packet.getDataInput().readInt();
                            int errCode = packet.getDataInput().readInt();
                            if (errCode == 0) {
                                String errorMsg = packet.getDataInput().readUTF();
                                Dialogs.showMessage(errorMsg);
                            } else {
                                String questTitle = packet.getDataInput().readUTF();
                                packet.getDataInput().readUTF();
                                int actionCount = checkLength(packet, packet.getDataInput().readInt());
                                int[] panelIds = new int[actionCount];
                                String[] panelLabels = new String[actionCount];
                                byte[] panelImgs = new byte[actionCount];
                                for (int i = 0; i < actionCount; i++) {
                                    panelIds[i] = packet.getDataInput().readInt();
                                    panelLabels[i] = packet.getDataInput().readUTF();
                                    panelImgs[i] = packet.getDataInput().readByte();
                                }
                                Dialogs.showQuest(npcId, questTitle, panelIds, panelLabels, panelImgs);
                            }
                            return;
                        }
                        // Guide options for an NPC. The old options are cleared first, then each
                        // guide page is added and placed above the NPC's frame.
                        case 2: {
                            int actorId = packet.getDataInput().readInt();
                            BattleScreen npc;
                            if (actorId < 0 && (npc = (BattleScreen) GameController.findActor(actorId)) != null) {
                                int guideCount = packet.getDataInput().readInt();
                                npc.clearOptions();
                                for (int i = 0; i < guideCount; i++) {
                                    int guideId = packet.getDataInput().readInt();
                                    String guideIcon = packet.getDataInput().readUTF();
                                    int lineCount = checkLength(packet, packet.getDataInput().readInt());
                                    String[] lines = new String[lineCount];
                                    for (int j = 0; j < lineCount; j++) {
                                        lines[j] = packet.getDataInput().readUTF();
                                    }
                                    String guideTitle = packet.getDataInput().readUTF();
                                    npc.addOption(guideIcon, new GuidePage(guideId, guideTitle, lines, npc.y - npc.frameHeight));
                                }
                                npc.showOptions();
                            }
                            return;
                        }
                        // Pop-up guide. A non-zero guide setting suppresses it before any field is
                        // read. A guide whose id is already among the overlays is not opened
                        // twice.
                        case 1:
                            if (Dialogs.guideSetting != 0) {
                                return;
                            } else {
                                int guideId = packet.getDataInput().readInt();
                                boolean exists = false;
                                Vector dialogCache = BaseScreen.overlays;
                                // Scans the overlays currently shown for a GuidePage with the same
                                // id.
                                for (int i = 0; i < dialogCache.size(); i++) {
                                    PopupWidget overlay = (PopupWidget) dialogCache.elementAt(i);
                                    if ((overlay instanceof GuidePage) && ((GuidePage) overlay).id == guideId) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    packet.getDataInput().readUTF();
                                    int lineCount = checkLength(packet, packet.getDataInput().readInt());
                                    String[] lines = new String[lineCount];
                                    for (int j = 0; j < lineCount; j++) {
                                        lines[j] = packet.getDataInput().readUTF();
                                    }
                                    String title = packet.getDataInput().readUTF();
                                    packet.getDataInput().readInt();
                                    // The page is placed above the user's sprite. The scene's held
                                    // keys are cleared after it opens, so a key held down does not
                                    // keep moving the player under the page.
                                    GuidePage dialog = new GuidePage(guideId, title, lines, GameController.playerSprite.y - AnimationState.totalHeight);
                                    dialog.show(false);
                                    if (GameController.scene != null) {
                                        GameController.scene.clearKeys();
                                    }
                                }
                                return;
                            }
                        default:
                            return;
                    }
                }
                // Ids not listed above go to the handler installed for the active game area, if
                // any. Without one the packet is dropped.
                default:
                    if (this.fallbackHandler != null) {
                        this.fallbackHandler.handle(packet);
                    }
                    return;
            }
            // Reached only by the ids that break out of the switch (96 and 21). The image section
            // starts where those branches stopped reading.
            handleImage(packet);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Stat updates wrapped in packet 42 sub-type 22. Sub-type 0 is the user's progress. Sub-type
     * 10 goes to the PacketHandler5 model when protocolMode is 10.
     */
    private void handleUpdate(DataPacket packet) throws IOException {
        int subType = packet.getDataInput().readInt();
        switch (subType) {
            case 0:
                // Updates for another player's id are ignored, and their remaining fields are left
                // unread.
                if (Dialogs.player.id == packet.getDataInput().readInt()) {
                    // The old values are captured before the setters run, so the floating numbers
                    // can show the change.
                    int oldScore = Dialogs.player.score;
                    int oldProgress = Dialogs.player.experience;
                    long oldRank = Dialogs.player.rank;
                    long oldWinVal = Dialogs.player.winValue;
                    long oldChips = Dialogs.player.chips;
                    Dialogs.player.setScore(packet.getDataInput().readInt());
                    Dialogs.player.setExperience(packet.getDataInput().readInt(), packet.getDataInput().readInt(), packet.getDataInput().readInt());
                    Dialogs.player.setStatus(packet.getDataInput().readByte(), packet.getDataInput().readByte());
                    Dialogs.player.titleId = packet.getDataInput().readInt();
                    Dialogs.player.setRank(packet.getDataInput().readLong());
                    Dialogs.player.setWinValue(packet.getDataInput().readLong());
                    Dialogs.player.setChips(packet.getDataInput().readLong());
                    FloatingNumbers levelUpEffect = new FloatingNumbers();
                    int px = Display2.centerX;
                    int py = Display2.centerY;
                    if (GameController.playerSprite != null && GameController.scene != null) {
                        px = GameController.playerSprite.x - GameController.scene.cameraX.position;
                        py = GameController.playerSprite.y - GameController.scene.cameraY.position - AnimationState.totalHeight - 2;
                    }
                    // Chips change follows the same rule as packet 50: an old value of -1 is shown
                    // as no change.
                    long chipsDiff = oldChips == -1L ? 0L : Dialogs.player.chips - oldChips;
                    // Experience progress is shown only when the level (score) is unchanged. For
                    // example, score 5 with experience 80 then 95 shows +15, but a move to score 6
                    // shows 0, and the new-level tip below appears instead.
                    levelUpEffect.show(px, py, oldScore == Dialogs.player.score ? Dialogs.player.experience - oldProgress : 0, Dialogs.player.rank - oldRank, chipsDiff, Dialogs.player.winValue - oldWinVal);
                    BaseScreen screen = Display2.getCurrent();
                    screen.effects.addElement(levelUpEffect);
                    // An OverviewScreen showing the stats is dismissed. Otherwise only the
                    // progress dialog closes.
                    if (screen instanceof OverviewScreen) {
                        screen.dismiss();
                    } else {
                        Dialogs.closeDialog();
                    }
                    // A changed score counts as a level-up. It shows the "newLevel" text followed
                    // by the new score and adds a sparkle to the scene.
                    if (oldScore != Dialogs.player.score) {
                        BaseScreen.showTip(new StringBuffer().append(TextResources.lookup("newLevel")).append(Dialogs.player.score).toString());
                        SparkleEffect rainbowEffect = new SparkleEffect();
                        rainbowEffect.activate();
                        GameController.scene.effects.addElement(rainbowEffect);
                    }
                }
                return;
            // Room, table and seat identify the place. A trailing long is skipped. A short packet
            // here only ends this branch, through the local catch.
            case 10:
                if (protocolMode == 10) {
                    PacketHandler5 ph = (PacketHandler5) this.fallbackHandler;
                    try {
                        int roomId = packet.getDataInput().readInt();
                        int tableId = packet.getDataInput().readInt();
                        int seatId = packet.getDataInput().readInt();
                        int score = packet.getDataInput().readInt();
                        int level = packet.getDataInput().readInt();
                        long chips = packet.getDataInput().readLong();
                        long diamonds = packet.getDataInput().readLong();
                        packet.getDataInput().readLong();
                        ph.model.applyFarmStats(roomId, tableId, seatId, score, level, chips, diamonds);
                    } catch (IOException e) {
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Reads a category byte and a sub-type byte, then the image for that category. Categories 12
     * and 16 then go on to a shared step that stores an icon when the sub-type is 1. Read failures
     * end the method silently.
     */
    private void handleImage(DataPacket packet) {
        try {
            byte category = packet.getDataInput().readByte();
            byte subType = packet.getDataInput().readByte();
            switch (category) {
                // Named image. A length of 0 stores nothing. Any other length is checked against
                // the remaining bytes before the image is decoded and stored under the name with
                // the sub-type.
                case 0: {
                    String imgName = packet.getDataInput().readUTF();
                    int imgLen = packet.getDataInput().readInt();
                    if (imgLen != 0) {
                        byte[] imgData = new byte[checkLength(packet, imgLen)];
                        packet.getDataInput().read(imgData);
                        Image img = Image.createImage(imgData, 0, imgData.length);
                        Assets.putImage(imgName, img, subType);
                    }
                    return;
                }
                // Category 10 is passed to the active game area's handler only when protocolMode
                // is 10.
                case 10:
                    if (protocolMode == 10) {
                        PacketHandler5 ph = (PacketHandler5) this.fallbackHandler;
                        ph.handlePicture(packet, subType);
                        return;
                    }
                    return;
                // Category 12 holds tile images. Sub-type 4 replaces the image of an existing tile
                // id, and sub-type 7 defines a whole tile. Any other sub-type, 1 included, goes on
                // to the icon step after this switch.
                case 12:
                    try {
                        switch (subType) {
                            case 4: {
                                int tileId = packet.getDataInput().readInt();
                                byte[] imgData = readByteArray(packet);
                                if (imgData != null) {
                                    Image img = Image.createImage(imgData, 0, imgData.length);
                                    Assets.putTileImage(tileId, img);
                                }
                                break;
                            }
                            case 7: {
                                Tile tile = new Tile();
                                tile.id = packet.getDataInput().readInt();
                                tile.type = packet.getDataInput().readByte();
                                tile.offsetX = packet.getDataInput().readInt();
                                tile.offsetY = packet.getDataInput().readInt();
                                tile.depth = packet.getDataInput().readInt();
                                byte[] imgData = readByteArray(packet);
                                Image img = Image.createImage(imgData, 0, imgData.length);
                                // reject images whose height does not fit the frame layout
                                if (!tile.isVehicle()) {
                                    // For non-vehicle tiles other than type 23, the height must
                                    // split evenly into frames: 2 frames for two-frame tiles and
                                    // 10 otherwise. For example, a 95-pixel image fails 95 % 10
                                    // and the tile is not added.
                                    if (tile.type != 23 && (tile.hasTwoFrames() ? img.getHeight() % 2 != 0 : img.getHeight() % 10 != 0)) {
                                        break;
                                    }
                                }
                                // Vehicle images smaller than 58 pixels wide or 93 high are
                                // rejected, and the tile is not added.
                                if (tile.isVehicle() && (img.getWidth() < 58 || img.getHeight() < 93)) {
                                    break;
                                }
                                // The tile keeps a freshly decoded image and is registered in
                                // Assets by id, so that actors can reference it by id.
                                tile.setImage(Image.createImage(imgData, 0, imgData.length));
                                Assets.addTile(tile);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    } catch (IOException e) {
                        break;
                    }
                // Category 16 has no payload of its own and goes straight to the icon step.
                case 16:
                    break;
                default:
                    return;
            }
            // Shared icon step for categories 12 and 16. Sub-type 1 carries an image id and bytes.
            // An empty array stores nothing.
            try {
                if (subType == 1) {
                    int imageId = packet.getDataInput().readInt();
                    byte[] imgData = readByteArray(packet);
                    if (imgData != null) {
                        Image img = Image.createImage(imgData, 0, imgData.length);
                        Assets.putIcon(imageId, img);
                        return;
                    }
                }
                return;
            } catch (IOException e) { }
        } catch (IOException e) { }
    }

    /**
     * Reads an int length and then that many bytes. A length of 0 or less returns null and reads
     * nothing more, so callers must check for null. A length larger than the remaining data throws
     * IOException.
     */
    private static byte[] readByteArray(DataPacket packet) throws IOException {
        int len = packet.getDataInput().readInt();
        if (len <= 0) {
            return null;
        }
        byte[] data = new byte[checkLength(packet, len)];
        packet.getDataInput().read(data);
        return data;
    }

    /**
     * Rejects a length or count larger than the bytes left in the packet, before an array of that
     * size is allocated. The bound is in bytes, so for int or string lists it rejects only counts
     * that could not fit even at one byte each, and a shorter payload then fails on a later read.
     * A negative value passes through unchanged.
     */
    private static int checkLength(DataPacket packet, int len) throws IOException {
        if (len > packet.getDataInput().available()) {
            throw new IOException();
        }
        return len;
    }

    /**
     * Reads won, lost, draw and give-up counts and shows them as four lines, each a looked-up
     * label followed directly by its number, in that order.
     */
    public static void showBattleRecord(DataPacket packet) throws IOException {
        int wonCount = packet.getDataInput().readInt();
        int loseCount = packet.getDataInput().readInt();
        int drawCount = packet.getDataInput().readInt();
        int giveUpCount = packet.getDataInput().readInt();
        String won = new StringBuffer().append(TextResources.lookup("won")).append(String.valueOf(wonCount)).toString();
        String lose = new StringBuffer().append(TextResources.lookup("lose")).append(String.valueOf(loseCount)).toString();
        String draw = new StringBuffer().append(TextResources.lookup("draw")).append(String.valueOf(drawCount)).toString();
        String giveup = new StringBuffer().append(TextResources.lookup("giveup")).append(String.valueOf(giveUpCount)).toString();
        Dialogs.showStats(new String[]{won, lose, draw, giveup});
    }

}
