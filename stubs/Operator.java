/*
 * Part of the mGO stand-in server (see GameServer.java): its operator's console. Each line read on the standard
 * input goes to the players:
 *   notice TEXT          4 to the players online: an announcement
 *   message TEXT         into every player's inbox from the admin (20, type 0), at the next login for those offline
 *   update URL TEXT      48 to the players online: a new version, downloaded from the address
 *   download URL TEXT    45/2 to the players online: something to download from the address
 *   link N URL           72 to the players online: the address, opened (1, 2, 9) or offered (3, 10)
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

class Operator {

    static void console() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.trim().split(" ", 2);
                String[] rest = words.length > 1 ? words[1].split(" ", 2) : new String[0];
                synchronized (GameServer.LOCK) {
                    try {
                        run(words[0], words.length > 1 ? words[1] : null, rest.length > 1 ? rest : null);
                    } catch (NumberFormatException e) {
                        run("", null, null);
                    }
                }
            }
        } catch (IOException e) {
            // no console
        }
    }

    /** The command with its text, or with its two arguments (an address or a number, then the rest). */
    static void run(String command, String text, String[] args) throws IOException {
        GameServer.Packet p;
        if (command.equals("message") && text != null) {
            for (GameServer.Account a : GameServer.accounts) {
                if (a.name != null) GameServer.deliver(a, 0, "Admin", text, 0);
            }
            return;
        } else if (command.equals("notice") && text != null) {
            p = new GameServer.Packet(4);
            p.out.writeUTF(text);
        } else if ((command.equals("update") || command.equals("download")) && args != null) {
            p = new GameServer.Packet(command.equals("update") ? 48 : 45);
            if (p.id == 45) p.out.writeByte(2);
            p.out.writeUTF(args[1]);
            p.out.writeUTF(args[0]);
        } else if (command.equals("link") && args != null) {
            p = new GameServer.Packet(72);
            p.out.writeByte(Integer.parseInt(args[0]));
            p.out.writeUTF(args[1]);
        } else {
            System.out.println("notice TEXT | message TEXT | update URL TEXT | download URL TEXT | link N URL");
            return;
        }
        for (GameServer.Client c : GameServer.clients) {
            if (c.account != null && c.account.name != null) c.send(p);
        }
    }
}
