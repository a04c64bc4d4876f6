/*
 * Supplies list text for hint entries. The title is set directly, while the subtitle is chosen by
 * kind, built on the first call and then cached. There is never an icon, count or description, and
 * the image depends only on screen width. The static helpers each send a packet of type 49 whose
 * first byte selects a chat-room request, followed by its arguments.
 */
import javax.microedition.lcdui.Image;

public class HintItem implements SlotContent {
    public byte type;
    public String title;
    public String nick;
    public String target;
    public byte kind;
    /**
     * Built once by getSubtitle. Later changes to nick, target or the player's nick do not change
     * it.
     */
    private String cachedText;

    public final Image getImage() {
        // Screens 128 pixels wide or narrower get no image, so the row text can use the full
        // width.
        return Display2.width <= 128 ? null : Assets.smallIcon;
    }

    public final Image getIconImage() {
        return null;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        // Kinds other than 0, 1, 2, 6, 7 and 8 leave the cache null, so getSubtitle returns null
        // and tries again on every call.
        if (this.cachedText == null) {
            StringBuffer buf;
            switch(this.kind) {
                case 0:
                    // For kind 0, a missing player falls back to the literal "nick " so the text
                    // can still be built.
                    buf = (new StringBuffer(TextResources.lookup("orSendMsg"))).append(this.nick);
                    if (Dialogs.player == null) {
                        buf.append("nick ");
                    } else {
                        buf.append(Dialogs.player.nick).append(" ");
                    }

                    // Kind 0 text is the looked-up prefix, the nick, the player's nick, the
                    // network separator, the sendTo text and the target, in that order.
                    this.cachedText = buf.append(Network.separator).append(TextResources.lookup("sendTo")).append(this.target).toString();
                    break;
                case 1:
                    this.cachedText = TextResources.lookup("idOneCard");
                    break;
                case 2:
                    this.cachedText = TextResources.lookup("idTwoCard");
                    break;
                case 6:
                    this.cachedText = TextResources.lookup("gold2bean");
                    break;
                case 7:
                    this.cachedText = TextResources.lookup("gold2rice");
                    break;
                case 8:
                    this.cachedText = TextResources.lookup("yourGold");
            }
        }

        return this.cachedText;
    }

    public final String getCountText() {
        return null;
    }

    public final String getDescription() {
        return null;
    }

    public HintItem() {
        // Both constructors start type at -1; only the second sets kind.
        this.type = -1;
    }

    public HintItem(byte kind) {
        this.type = -1;
        this.kind = kind;
    }

    /**
     * Sub-command 1 takes no arguments. The packet is closed right after sending, so it cannot be
     * reused.
     */
    public static void requestChatRooms() {
        DataPacket msg;
        (msg = new DataPacket(49)).writeByte(1);
        Network.connection.send(msg);
        msg.close();
    }

    /**
     * Sub-command 3 writes roomId, boardId and password in this order, and the server side reads
     * them in the same order.
     */
    public static void joinChatBoard(int roomId, int boardId, String password) {
        DataPacket msg;
        (msg = new DataPacket(49)).writeByte(3);
        msg.writeInt(roomId);
        msg.writeInt(boardId);
        msg.writeString(password);
        Network.connection.send(msg);
        msg.close();
    }

    /**
     * Sub-command 2 is followed by the room id alone.
     */
    public static void requestChatBoards(int roomId) {
        DataPacket msg;
        (msg = new DataPacket(49)).writeByte(2);
        msg.writeInt(roomId);
        Network.connection.send(msg);
        msg.close();
    }
}
