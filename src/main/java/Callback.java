/**
 * Receives commands and notices: a command arrives as {MenuItem, source}, a change notice as {null, widget},
 * network callbacks get their data.
 */
public interface Callback {
    void onEvent(Object arg);
}
