/*
 * Reports and applies a "disable multiple users" restriction through the device's
 * MultiUserManager. Reading the state asks the manager whether multiple users are allowed and
 * inverts the answer. Setting the state first checks that multi-user is supported, then changes
 * the manager's setting only when the current state differs from the requested one. Failures from
 * the manager are logged and swallowed, so neither path throws to the caller.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.multiuser;

import android.app.enterprise.multiuser.MultiUserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.feature.BooleanBaseFeature;
import net.quaritor.mobicontrol.feature.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableMultiUserFeature extends BooleanBaseFeature {

    /**
     * Serves as both the settings key passed to the base class and the name returned by getName.
     */
    private static final String DISABLE_MULTI_USER = "DisableMultiUser";

    @Inject
    public DisableMultiUserFeature(@NotNull final SettingsStorage settingsStorage,
                                   @NotNull final Logger logger) {
        super(settingsStorage, DISABLE_MULTI_USER, logger);
    }

    @Override
    public boolean getFeatureState() {
        // Stays false when any caught failure occurs, so an unsupported device reports the
        // restriction as inactive.
        boolean featureState = false;

        try {
            MultiUserManager multiUserManager = MultiUserManager.getInstance(getContext());
            // The feature is "on" when users are not allowed: multipleUsersAllowed() returning
            // false gives true.
            featureState = !multiUserManager.multipleUsersAllowed();
        } catch (final UnsupportedOperationException ex) {
            getLogger().warn("[DisableMultiUserFeature][getFeatureState] Multiuser is not supported, %s", ex.getMessage());
        } catch (final Exception ex) {
            getLogger().warn("[DisableMultiUserFeature][getFeatureState] No MultiuserManager, %s", ex.getMessage());
        } catch (final NoClassDefFoundError error) {
            getLogger().warn("[DisableMultiUserFeature][getFeatureState] Multiuser is not supported, %s", error.getMessage());
        }

        return featureState;
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws FeatureException {
        try {

            MultiUserManager multiUserManager = MultiUserManager.getInstance(getContext());
            // On devices without multi-user support the request is dropped with a warning rather
            // than raised as a FeatureException.
            if (!multiUserManager.multipleUsersSupported()) {
                getLogger().warn("[DisableMultiUserFeature][setFeatureState] Multiple users are not supported");
                return;
            }
            getLogger().debug("[DisableMultiUserFeature][setFeatureState] Current state: %s, new state: %s", getFeatureState(), expectedState);

            // Each getFeatureState call queries the manager again; the write is skipped when the
            // device already matches.
            if (getFeatureState() != expectedState) {
                getLogger().debug("[DisableMultiUserFeature][setFeatureState] Setting new state: %s", expectedState);
                // The argument is inverted: expectedState true calls allowMultipleUsers(false).
                multiUserManager.allowMultipleUsers(!expectedState);
            }

        } catch (final UnsupportedOperationException ex) {
            getLogger().warn("[DisableMultiUserFeature][setFeatureState] Multiuser is not supported, %s", ex.getMessage());
        } catch (final Exception ex) {
            getLogger().warn("[DisableMultiUserFeature][getFeatureState] No MultiuserManager, %s", ex.getMessage());
        }
    }

    @Override
    public String getName() {
        return DISABLE_MULTI_USER;
    }

}
