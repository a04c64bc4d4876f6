import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The link to the game server: the connection, the server's address (defaults from the JAD attributes mGO-Host,
 * mGO-Port, mGO-ServerList, mGO-Intro), the server list, and one method per request the client sends.
 * A request carries the id of the reply that answers it.
 */
public final class Network {

    public static Connection connection;
    // callback runs once the connection is up (runCallback), pendingCallback on the server's go-ahead (packet -36)
    public static Callback callback;
    public static Callback pendingCallback;
    public static String host, defaultHost;
    public static int port, defaultPort;
    public static boolean redirected;
    public static String session;
    // the servers to choose from: ItemInfo2 name, host, port
    public static Vector serverList = new Vector();
    public static String serverListUrl;
    public static String introUrl;
    // between the parts of an SMS text
    public static String separator = " ";

    /**
     * Reads the server's address from the JAD.
     */
    static void init() {
        defaultHost = host = Dialogs.midlet.getAppProperty("mGO-Host");
        // A missing mGO-Port attribute or a non-numeric one throws here, and init stops before the
        // list and intro URLs are read.
        defaultPort = port = Integer.parseInt(Dialogs.midlet.getAppProperty("mGO-Port").trim());
        serverListUrl = Dialogs.midlet.getAppProperty("mGO-ServerList");
        introUrl = Dialogs.midlet.getAppProperty("mGO-Intro");
    }

    /**
     * Connects to host:port in the background; the dispatcher hears how it went.
     */
    public static void connect() {
        // One Connection is kept and reused across connects, so the listener is set only the first
        // time.
        if (connection == null) {
            connection = new Connection();
            connection.listener = PacketDispatcher.getInstance();
        }
        // The socket work runs on its own thread, and success or failure reaches the dispatcher,
        // not the caller.
        new Thread(new PageLoadTask(connection, host, port)).start();
    }

    /**
     * Fetches a text over HTTP and hands it to ok, or null to error.
     */
    public static void fetchText(String url, Callback ok, Callback error) {
        // This runs on the calling thread and blocks until the whole body is read; fetchServerList
        // calls it from a background thread.
        HttpConnection http = null;
        InputStream in = null;
        try {
            http = (HttpConnection) Connector.open(url);
            in = http.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            // The loop stops at end of stream (-1), and also on a read that returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // The body is decoded only after it has all been read, so a failure partway through
            // never reaches ok.
            ok.onEvent(new String(bytes.toByteArray(), "UTF-8"));
        } catch (IOException e) {
            // Only IOException is routed to error; any other exception escapes after the finally
            // block has closed the streams.
            error.onEvent(null);
        } finally {
            // Close failures are swallowed so they cannot replace the outcome already reported.
            try {
                if (in != null) {
                    in.close();
                }
                if (http != null) {
                    http.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Fetches the server list over HTTP in the background.
     */
    public static void fetchServerList(Callback ok, Callback error) {
        new Thread(new ServerFetchTask(ok, error)).start();
    }

    /**
     * Reads the server list: one line per server, name|host|port.
     */
    public static void parseServerList(String text) {
        // The list is cleared first, so an empty or fully malformed text leaves no servers.
        serverList.removeAllElements();
        int start = 0;
        while (start < text.length()) {
            // The last line needs no trailing newline. The trim below removes a '\r' left by CRLF
            // endings.
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            int first = line.indexOf('|');
            int second = line.indexOf('|', first + 1);
            // first > 0 requires a non-empty name, and a line with fewer than two bars is skipped.
            // For example, "A|h|5000" gives name A, host h, port 5000.
            if (first > 0 && second > first) {
                // A non-numeric port throws here and leaves the servers parsed so far in the list.
                serverList.addElement(new ItemInfo2(line.substring(0, first), line.substring(first + 1, second),
                        Integer.parseInt(line.substring(second + 1).trim()), 0, 0));
            }
            // Stepping past the newline, or past the end on the last line, ends the loop.
            start = end + 1;
        }
    }

    public static boolean isOnline() {
        // Online means a connection was created and its running flag is set.
        return connection != null && connection.running;
    }

    /**
     * Runs the callback waiting for the connection.
     */
    public static void runCallback() {
        if (callback != null) {
            callback.onEvent(null);
        }
    }

    /**
     * Takes the chosen server: the next connect goes there.
     */
    public static void applyServer() {
        // Only the current link is closed; the next connect() uses whatever host and port hold at
        // that time.
        disconnect();
    }

    public static void disconnect() {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Leaves the game: closes the connection and goes back to the login screen.
     */
    public static void logout() {
        // The waiting callback is dropped first, so a later connection does not run it.
        callback = null;
        disconnect();
        PacketDispatcher.getInstance().onDisconnected();
    }

    private static void send(DataPacket packet) {
        // Sends are dropped silently until connect() has created the connection.
        if (connection != null) {
            connection.send(packet);
        }
    }

    /**
     * Sends a request made of its id and the bytes.
     */
    public static void send(int id, byte[] data) {
        // The bytes follow the id one by one, in array order, with no length prefix.
        DataPacket packet = new DataPacket(id);
        for (int i = 0; i < data.length; i++) {
            packet.writeByte(data[i]);
        }
        send(packet);
    }

    /**
     * Sends a request made of its id and the ints.
     */
    public static void send(int id, int[] values) {
        // The ints follow the id in array order, with no count written.
        DataPacket packet = new DataPacket(id);
        for (int i = 0; i < values.length; i++) {
            packet.writeInt(values[i]);
        }
        send(packet);
    }

    public static void login(String user, String password, String version) {
        // The fields go user, password, version, and the server reads them in that order.
        DataPacket packet = new DataPacket(3);
        packet.writeString(user);
        packet.writeString(password);
        packet.writeString(version);
        send(packet);
    }

    public static void register(String user, String password) {
        DataPacket packet = new DataPacket(10);
        packet.writeString(user);
        packet.writeString(password);
        send(packet);
    }

    /**
     * Asks for the password of the account named in the login screen's recovery input.
     */
    public static void requestPassword(int type) {
        DataPacket packet = new DataPacket(1);
        // The type byte comes before the account name taken from the login screen.
        packet.writeByte(type);
        packet.writeString(LoginScreen.recoverInput);
        send(packet);
    }

    public static void requestServers() {
        send(new DataPacket(64));
    }

    public static void createCharacter(int gender, String name) {
        DataPacket packet = new DataPacket(31);
        packet.writeByte(gender);
        packet.writeString(name);
        send(packet);
    }

    // answered by 9 (the line, to the others in the map)
    public static void sendChat(String text) {
        DataPacket packet = new DataPacket(9);
        packet.writeString(text);
        send(packet);
    }

    // answered by 51 (the emotion or the act, to everyone in the map); target -1 for an emotion of one's own
    public static void sendAction(int target, int type) {
        DataPacket packet = new DataPacket(51);
        packet.writeInt(target);
        packet.writeInt(type);
        send(packet);
    }

    // answered by 27 (the path, to the others in the map): actor, facing, map mode, then the x,y pairs
    public static void sendPath(int mode, int actor, byte facing, int[] points) {
        DataPacket packet = new DataPacket(27);
        packet.writeInt(actor);
        packet.writeByte(facing);
        packet.writeInt(mode);
        // The count is of ints, not points: three x,y points write 6, then six values.
        packet.writeInt(points.length);
        for (int i = 0; i < points.length; i++) {
            packet.writeInt(points[i]);
        }
        send(packet);
    }

    // the daily check-in; answered by 45/5 (the reward)
    public static void checkIn() {
        DataPacket packet = new DataPacket(45);
        packet.writeByte(5);
        send(packet);
    }

    // answered by 93/3/1 (a page of the user's diary)
    public static void requestDiary(int userId, int page) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(3);
        packet.writeByte(1);
        packet.writeInt(userId);
        packet.writeInt(page);
        send(packet);
    }

    // answered by 41/2 (the new look); the names of the items to wear, "0" for none
    public static void sendItems(Vector names) {
        DataPacket packet = new DataPacket(41);
        packet.writeByte(2);
        // The count precedes the names, so an empty vector sends just the count 0.
        packet.writeInt(names.size());
        for (int i = 0; i < names.size(); i++) {
            packet.writeString((String) names.elementAt(i));
        }
        send(packet);
    }

    // places (place true) or removes a home item; no reply
    public static void sendPlacement(int itemId, int y, int x, boolean place) {
        DataPacket packet = new DataPacket(57);
        packet.writeInt(itemId);
        // y is written before x.
        packet.writeInt(y);
        packet.writeInt(x);
        packet.writeBoolean(place);
        send(packet);
    }

    // answered by 61 (the screen of the mode: a game lobby, the farm, the cafe)
    public static void sendCommand(int mode) {
        DataPacket packet = new DataPacket(61);
        packet.writeInt(mode);
        send(packet);
    }

    // answered by 7 (the regions of the map mode)
    public static void sendLeave(int mode) {
        DataPacket packet = new DataPacket(7);
        packet.writeInt(mode);
        send(packet);
    }

    // answered by 121/1 (the friends of the owner, from the offset)
    public static void requestFriends(int ownerId, int offset) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(1);
        packet.writeInt(ownerId);
        packet.writeInt(offset);
        send(packet);
    }

    // buys the house of the tier with the currency (0 mGold, 1 rice, 2 bean); answered by 46/3
    public static void buyHouse(int tier, int currency) {
        DataPacket packet = new DataPacket(46);
        packet.writeByte(3);
        packet.writeInt(tier);
        packet.writeInt(currency);
        send(packet);
    }

    // invites the user to one's home; the user gets 121/16
    public static void inviteHome(int userId) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(16);
        packet.writeInt(userId);
        send(packet);
    }

    // answered by 29 (the map, with the actors in it)
    public static void switchTo(int mapId, int x, int y) {
        DataPacket packet = new DataPacket(29);
        packet.writeInt(mapId);
        packet.writeInt(x);
        packet.writeInt(y);
        send(packet);
    }

    // answered by 121/9 (sent or not, with a text)
    public static void sendFriendRequest(int userId, String text) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(9);
        packet.writeInt(userId);
        packet.writeString(text);
        send(packet);
    }

    // answered by 93/2/8 (the new name)
    public static void sendHomeName(String name) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(2);
        packet.writeByte(8);
        packet.writeString(name);
        send(packet);
    }

    // answered by 93/2/6 (the user's profile)
    public static void requestProfile(int userId) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(2);
        packet.writeByte(6);
        packet.writeInt(userId);
        send(packet);
    }

    // answered by 37/1 (the map images of that version)
    public static void requestMapData(int version) {
        DataPacket packet = new DataPacket(37);
        packet.writeByte(1);
        packet.writeInt(version);
        send(packet);
    }

    // answered by 122/5 (the NPC's choices)
    public static void requestNpcMenu(int npcId) {
        DataPacket packet = new DataPacket(122);
        packet.writeByte(5);
        packet.writeInt(npcId);
        send(packet);
    }

    // answered by 122/3 (the quest, or a message)
    public static void sendNpcMenuChoice(int npcId, int choice) {
        DataPacket packet = new DataPacket(122);
        packet.writeByte(3);
        packet.writeInt(npcId);
        packet.writeInt(choice);
        send(packet);
    }

    // answered by 44 (the ways to charge and exchange money)
    public static void requestCharge() {
        send(new DataPacket(44));
    }

    // answered by 96/12/7 (the tile)
    public static void requestTile(int tileId) {
        DataPacket packet = new DataPacket(96);
        packet.writeByte(12);
        packet.writeByte(7);
        packet.writeInt(tileId);
        send(packet);
    }

    // answered by 96/16/1 (the item's image)
    public static void requestIcon(int imageId) {
        DataPacket packet = new DataPacket(96);
        packet.writeByte(16);
        packet.writeByte(1);
        packet.writeInt(imageId);
        send(packet);
    }

    // answered by 96/0/type (the image of that name)
    public static void requestImage(String name, byte type) {
        DataPacket packet = new DataPacket(96);
        packet.writeByte(0);
        packet.writeByte(type);
        packet.writeString(name);
        send(packet);
    }

    // answered by the reply of the same id and sub-byte (98/5: a farm friend's details)
    public static void sendRequest(int id, byte sub, int value) {
        DataPacket packet = new DataPacket(id);
        packet.writeByte(sub);
        packet.writeInt(value);
        send(packet);
    }

    // answered by 41/1: the items in the bag
    public static void requestList() {
        DataPacket packet = new DataPacket(41);
        packet.writeByte(1);
        send(packet);
    }

    // answered by 41/4 [s name]: the item destroyed
    public static void sendDestroy(String name) {
        DataPacket packet = new DataPacket(41);
        packet.writeByte(4);
        packet.writeString(name);
        send(packet);
    }

    // answered by 46/1: a page of the shop of that mode
    public static void requestList(byte mode, int offset, int count) {
        DataPacket packet = new DataPacket(46);
        packet.writeByte(1);
        packet.writeByte(mode);
        packet.writeInt(offset);
        packet.writeInt(count);
        send(packet);
    }

    // answered by 46/2 [b result (0: s error)]; currency 0 gold, 1 rice, 2 bean
    public static void sendPurchase(String name, byte currency) {
        DataPacket packet = new DataPacket(46);
        packet.writeByte(2);
        packet.writeString(name);
        packet.writeByte(currency);
        send(packet);
    }

    // answered by 93/2/2 (the contact details of the user, into the profile on show)
    public static void requestContactInfo(String name) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(2);
        packet.writeByte(2);
        packet.writeString(name);
        send(packet);
    }

    // answered by 93/2/3 (a text); the old and the new password
    public static void changePassword(String oldPassword, String newPassword) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(2);
        packet.writeByte(3);
        packet.writeString(oldPassword);
        packet.writeString(newPassword);
        send(packet);
    }

    // the own contact details; no reply
    public static void saveProfile(PlayerProfile profile) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(2);
        packet.writeByte(4);
        packet.writeString(profile.fullName);
        packet.writeByte(profile.gender);
        // The birth year goes as a short, between the gender byte and the phone.
        packet.writeShort(profile.birthYear);
        packet.writeString(profile.phone);
        packet.writeString(profile.email);
        packet.writeInt(profile.provinceId);
        send(packet);
    }

    // answered by 93/4 (the provinces, id and name)
    public static void requestProvinces() {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(4);
        send(packet);
    }

    // the own avatar picture; no reply
    public static void saveAvatar(byte[] picture) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(2);
        packet.writeByte(7);
        // The length comes first, then the picture's bytes unchanged.
        packet.writeInt(picture.length);
        for (int i = 0; i < picture.length; i++) {
            packet.writeByte(picture[i]);
        }
        send(packet);
    }

    // answered by 93/3/3 (the users who like the post)
    public static void requestLikes(int postId) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(3);
        packet.writeByte(3);
        packet.writeInt(postId);
        send(packet);
    }

    // answered by 93/3/4 (a page of the post's comments)
    public static void requestComments(int postId, int page) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(3);
        packet.writeByte(4);
        packet.writeInt(postId);
        packet.writeInt(page);
        send(packet);
    }

    // answered by 93/3/5 (done or an error), then a fresh page of the diary
    public static void likeDiary(int userId, int postId) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(3);
        packet.writeByte(5);
        packet.writeInt(userId);
        packet.writeInt(postId);
        send(packet);
    }

    // answered by 93/3/6 (done or an error), then a fresh page of the diary
    public static void unlikeDiary(int userId, int postId) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(3);
        packet.writeByte(6);
        packet.writeInt(userId);
        packet.writeInt(postId);
        send(packet);
    }

    // answered by 93/3/7 (done or an error), then a fresh page of the diary
    public static void deleteDiary(int postId) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(3);
        packet.writeByte(7);
        packet.writeInt(postId);
        send(packet);
    }

    // answered by 93/3/8 (done: the screen is refreshed, or an error)
    public static void deleteComment(int userId, int postId, int commentId) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(3);
        packet.writeByte(8);
        packet.writeInt(userId);
        packet.writeInt(postId);
        packet.writeInt(commentId);
        send(packet);
    }

    // answered by 93/3/9 (done or an error), then a fresh page of the diary
    public static void postDiary(int userId, String text) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(3);
        packet.writeByte(9);
        packet.writeInt(userId);
        packet.writeString(text);
        send(packet);
    }

    // answered by 93/3/10 (done or an error), then the post's comments (93/3/4)
    public static void postComment(int userId, int postId, String text) {
        DataPacket packet = new DataPacket(93);
        packet.writeByte(3);
        packet.writeByte(10);
        packet.writeInt(userId);
        packet.writeInt(postId);
        packet.writeString(text);
        send(packet);
    }

    // answered by 121/1 (the own friends from the start)
    public static void refreshFriends() {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(1);
        // This equals requestFriends with the own id and offset 0.
        packet.writeInt(Dialogs.player.id);
        packet.writeInt(0);
        send(packet);
    }

    // answered by 121/2 (the friend requests one has sent, from the offset)
    public static void requestSentRequests(int offset) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(2);
        packet.writeInt(offset);
        send(packet);
    }

    // answered by 121/3 (the friend requests waiting for an answer, from the offset)
    public static void requestWaitingFriends(int offset) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(3);
        packet.writeInt(offset);
        send(packet);
    }

    // answered by 121/5 (deleted or not, with a text)
    public static void deleteFriend(int userId) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(5);
        packet.writeInt(userId);
        send(packet);
    }

    // answered by 121/6 (sent or not, with a text); the user by name, with a message
    public static void addFriend(String name, String text) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(6);
        packet.writeString(name);
        packet.writeString(text);
        send(packet);
    }

    // answered by 121/7 (done or not, with a text)
    public static void acceptFriend(int userId) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(7);
        packet.writeInt(userId);
        send(packet);
    }

    // answered by 121/8 (done or not, with a text)
    public static void denyFriend(int userId) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(8);
        packet.writeInt(userId);
        send(packet);
    }

    // answered by 121/14 (users one may know)
    public static void requestSuggestions() {
        // This shares sub 14 with findFriend; the two differ only in whether a name follows.
        DataPacket packet = new DataPacket(121);
        packet.writeByte(14);
        send(packet);
    }

    // answered by 121/14 (the users of that name)
    public static void findFriend(String name) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(14);
        packet.writeString(name);
        send(packet);
    }

    // the owner's answer to a visit asked by 121/16; yes lets the visitor in
    public static void answerVisit(int requesterId, boolean yes) {
        DataPacket packet = new DataPacket(121);
        packet.writeByte(16);
        packet.writeInt(requesterId);
        packet.writeBoolean(yes);
        send(packet);
    }

    // the answer to an invitation (45/4); yes joins the inviter
    public static void answerInvite(int inviterId, boolean yes) {
        DataPacket packet = new DataPacket(45);
        packet.writeByte(4);
        packet.writeInt(inviterId);
        packet.writeBoolean(yes);
        send(packet);
    }

    // a private message to the user; the user gets it in 20
    public static void sendPrivate(int userId, String text) {
        DataPacket packet = new DataPacket(20);
        packet.writeByte(1);
        packet.writeInt(userId);
        packet.writeString(text);
        send(packet);
    }

    // a private message to the user of that name; the user gets it in 20
    public static void sendMessage(String name, String text) {
        DataPacket packet = new DataPacket(20);
        packet.writeByte(2);
        packet.writeString(name);
        packet.writeString(text);
        send(packet);
    }

    // answered by 40 (49 in the chat rooms) sub 40: the user's record in the game (3 Tien Len, 1 caro, 5 chess)
    public static void requestAchievements(int userId, int game) {
        // In protocol mode 18 the request goes out as 49; the sub-byte 40 and the fields are the
        // same either way.
        DataPacket packet = new DataPacket(PacketDispatcher.protocolMode == 18 ? 49 : 40);
        packet.writeByte(40);
        packet.writeInt(userId);
        packet.writeInt(game);
        send(packet);
    }

    // answered by 52/2 (a piece of music, played at once)
    public static void requestMusic() {
        DataPacket packet = new DataPacket(52);
        packet.writeByte(2);
        send(packet);
    }

    // answered by 6 (the rooms of the game area)
    public static void requestRoomList() {
        send(new DataPacket(6));
    }

    // answered by 7 (the tables of the room)
    public static void requestBoardList(int roomId) {
        DataPacket packet = new DataPacket(7);
        packet.writeInt(roomId);
        send(packet);
    }

    // a request of a game table: [40][sub][room][table], then what the caller writes
    static DataPacket tableRequest(int sub, int roomId, int tableId) {
        // Every table request starts with room and table after the sub-byte; callers append their
        // own fields after these.
        DataPacket packet = new DataPacket(40);
        packet.writeByte(sub);
        packet.writeInt(roomId);
        packet.writeInt(tableId);
        return packet;
    }

    // answered by 40/8 (the table joined, with its seats)
    public static void joinBoard(int roomId, int tableId, String password) {
        DataPacket packet = tableRequest(8, roomId, tableId);
        packet.writeString(password);
        send(packet);
    }

    // answered by 40/8 (a table with a free seat in the room whose tables were asked for last)
    public static void autoJoin() {
        // Sub 8, like joinBoard, but with no room, table or password.
        DataPacket packet = new DataPacket(40);
        packet.writeByte(8);
        send(packet);
    }

    // the others at the table get 40/9
    public static void sendChat(int roomId, int tableId, String text) {
        DataPacket packet = tableRequest(9, roomId, tableId);
        packet.writeString(text);
        send(packet);
    }

    // answered by 40/11 (the player is put out of the table)
    public static void kickPlayer(int roomId, int tableId, int playerId) {
        DataPacket packet = tableRequest(11, roomId, tableId);
        packet.writeInt(playerId);
        send(packet);
    }

    // the others at the table get 40/14 (the player left, the new host)
    public static void leaveTable(int roomId, int tableId) {
        DataPacket packet = tableRequest(14, roomId, tableId);
        send(packet);
    }

    // answered by 40/16 (the player is ready or not)
    public static void sendReady(int roomId, int tableId, boolean ready) {
        DataPacket packet = tableRequest(16, roomId, tableId);
        packet.writeBoolean(ready);
        send(packet);
    }

    // answered by 40/19 (the table's bet)
    public static void sendBet(int roomId, int tableId, int amount) {
        DataPacket packet = tableRequest(19, roomId, tableId);
        packet.writeInt(amount);
        send(packet);
    }

    // answered by 40/20 (the game starts); Caro adds the turn time: 0 faster, 1 normal, 2 slower
    public static void sendStart(int roomId, int tableId, byte speed) {
        DataPacket packet = tableRequest(20, roomId, tableId);
        packet.writeByte(speed);
        send(packet);
    }

    // answered by 40/20 (the game starts)
    public static void sendStart(int roomId, int tableId) {
        // This is the same as the other sendStart without the speed byte, for games that take no
        // turn time.
        DataPacket packet = tableRequest(20, roomId, tableId);
        send(packet);
    }

    // the table's password (no answer: the client shows "setPassed")
    public static void sendPass(int roomId, int tableId, String password) {
        DataPacket packet = tableRequest(10, roomId, tableId);
        packet.writeString(password);
        send(packet);
    }

    // the user of that name gets 125/1 (an invitation to the inviter's table)
    public static void sendInvitation(String name) {
        DataPacket packet = new DataPacket(125);
        packet.writeByte(1);
        packet.writeString(name);
        send(packet);
    }
}
