/*
 * getInstance creates one shared instance lazily. loadMidi builds its player from MIDI bytes and
 * realizes it, while play and stop do nothing without a player and ignore media errors. release
 * closes the player and drops the instance, so the next getInstance starts empty.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays the background music the server sends, a MIDI file, over and over.
 */
public final class MidiPlayer {

    private static MidiPlayer instance;
    private Player player;

    public static MidiPlayer getInstance() {
        if (instance == null) {
            instance = new MidiPlayer();
        }
        return instance;
    }

    public final void loadMidi(byte[] data) {
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            // A loop count of -1 repeats the music until it is stopped.
            player.setLoopCount(-1);
            player.realize();
        } catch (Exception e) {
            // Any failure to create or realize leaves no player, so play and stop then do nothing.
            player = null;
        }
    }

    public final void play() {
        if (player != null) {
            try {
                player.start();
            } catch (MediaException e) {
            }
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }
    }

    /**
     * Stops the music and frees the player.
     */
    public static void release() {
        if (instance != null) {
            if (instance.player != null) {
                instance.player.close();
            }
            instance = null;
        }
    }
}
