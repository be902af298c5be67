package net.quaritor.mobicontrol.auth;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Binds the password qualities the device supports, in the order PasswordQualityManager looks
 * them up. Alphanumeric takes the system value the subclass detects for the device.
 */
public abstract class BasePasswordQualityModule extends AbstractModule {

    @Override
    protected void configure() {
    }

    @Provides
    @Singleton
    @PasswordQualities
    Set<PasswordQuality> provideSupportedPasswordQualities() {
        final Set<PasswordQuality> qualities = new LinkedHashSet<>();
        qualities.add(DefaultPasswordQuality.UNSPECIFIED);
        qualities.add(DefaultPasswordQuality.PATTERN);
        qualities.add(DefaultPasswordQuality.NUMERIC);
        qualities.add(DefaultPasswordQuality.ALPHABETIC);
        qualities.add(new AlphanumericPasswordQuality(detectAlphanumericSystemQuality()));
        return Collections.unmodifiableSet(qualities);
    }

    protected abstract int detectAlphanumericSystemQuality();
}
