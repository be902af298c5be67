package net.quaritor.mobicontrol.shield.activation;

/**
 * Activates the licence a shield feature runs under.
 */
public interface LicenseActivator {

    /**
     * @return whether the feature is configured so that its licence is to be activated
     */
    boolean canBeActivated();

    void activateLicenseIfNeeded() throws LicenseActivationException;
}
