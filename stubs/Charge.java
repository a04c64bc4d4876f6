/*
 * Part of the stand-in game server (GameServer): the top-up by SMS and the SMS requests. It answers
 *   44 the ways to charge     44: the SMS offers (kind 0, title, the text before the player's nick, the number)
 *   1 password recovery       73: type 1, the number and the text of the SMS that asks for a new password;
 *                             45/0 when no account has that name
 * The SMS themselves go from the phone to the billing stand-in (stubs/sms/SmsService.java), never here: nothing
 * is paid, no balance and no password changes.
 */
import java.io.IOException;

class Charge {
    // the SMS offers: title, the text before the nick, the number
    static final String[][] OFFERS = {
            {"Nạp 5.000 mGold", "MGO NAP5 ", "8577"},
            {"Nạp 15.000 mGold", "MGO NAP15 ", "8777"}};
    static final String PASSWORD_NUMBER = "8077";

    static void offers(GameServer.Client client) {
        GameServer.Packet p = new GameServer.Packet(44);
        try {
            for (String[] offer : OFFERS) {
                p.out.writeByte(0);
                p.out.writeUTF(offer[0]);
                p.out.writeUTF(offer[1]);
                p.out.writeUTF(offer[2]);
            }
        } catch (IOException e) {
            // building packets in memory does not fail
        }
        client.send(p);
    }

    static void recoverPassword(GameServer.Client client, byte type, String user) throws IOException {
        GameServer.Account a = GameServer.findUser(user);
        if (a == null) {
            GameServer.Packet p = new GameServer.Packet(45);
            p.out.writeByte(0);
            p.out.writeUTF("Không tìm thấy tài khoản " + user);
            client.send(p);
            return;
        }
        GameServer.Packet p = new GameServer.Packet(73);
        p.out.writeByte(type);
        p.out.writeUTF(PASSWORD_NUMBER);
        p.out.writeUTF("MGO MK " + a.user);
        client.send(p);
    }
}
