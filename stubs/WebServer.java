import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP side of the mGO stand-in server (started by GameServer): plain HTTP/1.0, one request
 * per connection, answered with Content-Length and Connection: close.
 *   GET /servers?<anything>  text/plain, ASCII, one line per server: name|host|port
 *   GET /intro               text/plain, UTF-8 welcome text
 *   anything else            404
 */
class WebServer implements Runnable {

    static final String INTRO = "Chào mừng bạn đến với mGO!\n"
            + "Đây là máy chủ thử nghiệm trên máy này: hãy đăng ký một tài khoản, tạo nhân vật "
            + "và dạo chơi trong Thành phố mGO.";

    private final ServerSocket server;

    WebServer(ServerSocket server) {
        this.server = server;
    }

    public void run() {
        while (true) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                answer(s);
            } catch (IOException e) {
                // a failed request: go on with the next one
            }
        }
    }

    private void answer(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            // headers are not needed
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        String path = parts.length > 1 ? parts[1] : "";
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);

        OutputStream out = s.getOutputStream();
        if (parts.length > 1 && parts[0].equals("GET") && path.equals("/servers")) {
            String body = GameServer.SERVER_NAME_ASCII + "|" + GameServer.HOST + "|" + GameServer.gamePort + "\n";
            reply(out, "200 OK", "text/plain", body.getBytes(StandardCharsets.US_ASCII));
        } else if (parts.length > 1 && parts[0].equals("GET") && path.equals("/intro")) {
            reply(out, "200 OK", "text/plain; charset=utf-8", INTRO.getBytes(StandardCharsets.UTF_8));
        } else {
            reply(out, "404 Not Found", "text/plain", "Not found\n".getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static void reply(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
