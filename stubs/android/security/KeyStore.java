/*
 * Stand-in for Android's hidden credential-storage class android.security.KeyStore, which
 * Android 15 (and so Robolectric's android-all) no longer has. It reports the state a test or a
 * run gives it; a new store is uninitialized.
 */
package android.security;

public class KeyStore {
    public enum State {
        UNLOCKED, LOCKED, UNINITIALIZED
    }

    private static final KeyStore INSTANCE = new KeyStore();
    private State state = State.UNINITIALIZED;

    private KeyStore() {
    }

    public static KeyStore getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the state this store reports.
     */
    public void setState(State state) {
        this.state = state;
    }

    public State state() {
        return state;
    }
}
