/*
 * Decodes chat-room packets: the first byte picks the message type and the rest is read field by
 * field in a fixed order. List messages read records until no bytes remain and only then hand the
 * whole list to Dialogs or ChatRoom. Any exception, such as a truncated record or undecodable
 * image data, is caught and swallowed, so that message is dropped with no UI change. Room entry
 * rebuilds the ChatRoom singleton, while later messages (leave, chat line, kick, image, join) act
 * on the current instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ServerMessageHandler implements MessageHandler {

    private EmptyHolder dispatcher;

    public ServerMessageHandler() {
        this.dispatcher = new EmptyHolder();
    }

    public final void handle(DataPacket packet) {
        try {
            // Message type byte; types not listed fall to default and are ignored.
            switch (packet.getDataInput().readByte()) {
                case 1:
                    Vector rooms = new Vector();

                    // Each room record is int id, UTF title, int total, int current, int image
                    // index; a cut-off last record throws and the whole list is dropped.
                    while (packet.getDataInput().available() > 0) {
                        SlotContentImpl slot = new SlotContentImpl();
                        slot.roomId = packet.getDataInput().readInt();
                        slot.title = packet.getDataInput().readUTF();
                        slot.total = packet.getDataInput().readInt();
                        slot.current = packet.getDataInput().readInt();
                        slot.imageIndex = packet.getDataInput().readInt();
                        rooms.addElement(slot);
                    }

                    Dialogs.showRoomList(rooms);
                    return;

                case 2:
                    Vector blocked = new Vector();

                    while (packet.getDataInput().available() > 0) {
                        // Each record is int id, int quantity and a password flag, shown as a
                        // board list.
                        ItemRecord item = new ItemRecord();
                        item.id = packet.getDataInput().readInt();
                        item.quantity = packet.getDataInput().readInt();
                        item.hasPassword = packet.getDataInput().readBoolean();
                        blocked.addElement(item);
                    }

                    Dialogs.showBoardList(blocked);
                    return;

                case 3:
                    // Room entry: header fields first, then player records until the packet ends.
                    int roomId = packet.getDataInput().readInt();
                    int hostId = packet.getDataInput().readInt();
                    byte currentGame = packet.getDataInput().readByte();
                    int playerCount = packet.getDataInput().readInt();
                    Vector players = new Vector();

                    while (packet.getDataInput().available() > 0) {
                        PlayerItem player = new PlayerItem();
                        player.id = packet.getDataInput().readInt();
                        // An id of -1 is an empty seat: only the id is sent, and the player gets
                        // an empty nick.
                        if (player.id == -1) {
                            player.setNick("");
                            players.addElement(player);
                            continue;
                        }
                        // Two strings follow the id: the first goes through setNick, the second is
                        // stored directly in the nick field.
                        player.setNick(packet.getDataInput().readUTF());
                        player.gold = packet.getDataInput().readInt();
                        player.status = packet.getDataInput().readByte();
                        player.nick = packet.getDataInput().readUTF();
                        players.addElement(player);
                    }

                    // Dropping the old instance and clearing the cache makes getInstance build a
                    // fresh room.
                    ChatRoom.instance = null;
                    Assets.clearCache();
                    ChatRoom room = ChatRoom.getInstance();
                    room.enterRoom(roomId, currentGame, hostId, playerCount, players);
                    room.show(-1, false);
                    return;

                case 4:
                    int leftPlayerId = packet.getDataInput().readInt();
                    int newHostId = packet.getDataInput().readInt();
                    // The new host is set before the leaving player is removed.
                    ChatRoom.getInstance().hostId = newHostId;
                    ChatRoom.getInstance().removePlayer(leftPlayerId);
                    return;

                case 5:
                    ChatEntry entry;
                    (entry = new ChatEntry()).id = packet.getDataInput().readInt();
                    entry.title = packet.getDataInput().readUTF();
                    entry.subtitle = packet.getDataInput().readUTF();
                    String extra = packet.getDataInput().readUTF();
                    ChatRoom.getInstance().addChatLine(entry.title, entry.subtitle, extra);
                    return;

                case 7:
                    // Two leading ints are read only to skip them; the third is the kicked player.
                    packet.getDataInput().readInt();
                    packet.getDataInput().readInt();
                    int kickedId = packet.getDataInput().readInt();
                    ChatRoom.getInstance().onPlayerKicked(kickedId);
                    return;

                case 11:
                    int length = packet.getDataInput().readInt();
                    // The length must fit the remaining bytes; e.g. 500 with 300 left drops the
                    // packet silently.
                    if (length < 0 || length > packet.getDataInput().available()) {
                        return;
                    }
                    byte[] data = new byte[length];
                    packet.getDataInput().read(data, 0, length);
                    // createImage throws on bad data, which the catch below swallows.
                    Image image = Image.createImage(data, 0, length);
                    ChatRoom.getInstance().showShareImage(image);
                    return;

                case 12:
                    PlayerItem newPlayer;
                    (newPlayer = new PlayerItem()).id = packet.getDataInput().readInt();
                    newPlayer.setNick(packet.getDataInput().readUTF());
                    newPlayer.gold = packet.getDataInput().readInt();
                    newPlayer.status = packet.getDataInput().readByte();
                    newPlayer.nick = packet.getDataInput().readUTF();
                    // The server's echo of the player's own join is ignored.
                    if (newPlayer.id != Dialogs.player.id)
                        ChatRoom.getInstance().addPlayer(newPlayer);
                    return;

                case 40:
                    // The type byte is already consumed when the packet goes on to
                    // showBattleRecord.
                    PacketDispatcher.getInstance();
                    PacketDispatcher.showBattleRecord(packet);
                    return;

                default:
                    return;
            }

        } catch (Exception e) {
        }
    }
}
