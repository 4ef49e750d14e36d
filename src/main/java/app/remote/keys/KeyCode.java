package app.remote.keys;

/**
 * Key value handed to the engine.
 */
public class KeyCode {
    private final int value;

    public KeyCode(int value) {
        this.value = value;
    }
}
