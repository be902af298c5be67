package net.quaritor.mobicontrol.admin;

/**
 * An action that needs an active device admin; {@link AdminContext} runs it only while the admin
 * is active.
 */
public interface AdminRunnable<T extends Throwable> {
    void run() throws T;

    String describe();
}
