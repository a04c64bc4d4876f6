import java.io.File;
import java.net.Socket;

/**
 * Starts the stand-in game server of stubs/ once for the tests, on ports of their own.
 */
public class StandIn {
    // other ports for a second checkout's tests on the same machine: -Dmgo.testPort=N (game N, HTTP N + 1)
    static final int GAME_PORT = Integer.getInteger("mgo.testPort", 18484);
    static final int HTTP_PORT = GAME_PORT + 1;
    private static Process server;

    static synchronized void start() throws Exception {
        // A later test class reuses a live server. A dead one is compiled and started again.
        if (server != null && server.isAlive()) {
            return;
        }
        // Without a stubs directory, listFiles gives null and the next line throws.
        File[] sources = new File("stubs").listFiles((dir, name) -> name.endsWith(".java"));
        String[] javac = new String[sources.length + 3];
        javac[0] = "javac";
        javac[1] = "-d";
        javac[2] = "target/stubs";
        for (int i = 0; i < sources.length; i++) {
            javac[i + 3] = sources[i].getPath();
        }
        if (new ProcessBuilder(javac).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("the stand-in server does not compile");
        }
        server = new ProcessBuilder("java", "-cp", "target/stubs", "GameServer", "" + GAME_PORT, "" + HTTP_PORT)
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
        // Ends the server when the test JVM exits without stop().
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Up to 100 tries 100 ms apart gives the game port about 10 seconds to accept.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", GAME_PORT)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    /** A line typed on the stand-in's operator console (stubs/Operator.java). */
    static synchronized void operator(String line) throws Exception {
        server.getOutputStream().write((line + "\n").getBytes("UTF-8"));
        server.getOutputStream().flush();
    }

    static synchronized void stop() throws Exception {
        if (server != null) {
            server.destroy();
            // Waits for the exit, so a following start() finds both ports free.
            server.waitFor();
            server = null;
        }
    }
}
