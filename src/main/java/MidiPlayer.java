import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI resources played through javax.microedition.media, one player on each channel. Where the
 * phone cannot play MIDI, the channel stays empty and the game goes on silent.
 */
public final class MidiPlayer {

    private Player[] players = new Player[0];

    public void init(byte channels) {
        players = new Player[channels];
    }

    /** Reads the resource file into a new player on the channel. */
    public void load(String file, byte channel) {
        try {
            players[channel] = Manager.createPlayer(getClass().getResourceAsStream(file), "audio/midi");
            players[channel].realize();
        } catch (Exception e) {
            close(channel);
        }
    }

    /** Stops and frees what the channel played before. */
    public void reset(byte channel) {
        close(channel);
    }

    /** Makes the channel's player ready to play at once. */
    public void start(byte channel) {
        try {
            if (players[channel] != null) players[channel].prefetch();
        } catch (Exception e) {
            close(channel);
        }
    }

    /** Starts playing what start made ready. */
    public void commit(byte channel) {
        try {
            if (players[channel] != null) players[channel].start();
        } catch (Exception e) {
            close(channel);
        }
    }

    /** 1 while the channel plays, 0 when nothing plays on it. */
    public int status(byte channel) {
        Player player = players[channel];
        return (player != null && player.getState() == Player.STARTED) ? 1 : 0;
    }

    public void close(byte channel) {
        if (players[channel] != null) {
            players[channel].close();
            players[channel] = null;
        }
    }
}
