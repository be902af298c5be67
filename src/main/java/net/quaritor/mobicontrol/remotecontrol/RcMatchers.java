package net.quaritor.mobicontrol.remotecontrol;

import android.os.Build;

import net.quaritor.mobicontrol.api.RcApi;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

/**
 * The matchers that pick the remote-control module for the active remote-control API.
 */
public final class RcMatchers {
    private static final int JELLY_BEAN = 16;

    private RcMatchers() {
    }

    public static Predicate<RcApi> noRc() {
        return is(RcApi.NONE);
    }

    public static Predicate<RcApi> samsung() {
        return is(RcApi.SAMSUNG_RC_V1);
    }

    /**
     * RC+ on Android 4.1 and later.
     */
    public static Predicate<RcApi> plus41() {
        return new Predicate<RcApi>() {
            @Override
            public Boolean f(final RcApi api) {
                return api == RcApi.ANDROID_RC_PLUS && Build.VERSION.SDK_INT >= JELLY_BEAN;
            }
        };
    }

    public static Predicate<RcApi> plus() {
        return is(RcApi.ANDROID_RC_PLUS);
    }

    private static Predicate<RcApi> is(final RcApi expected) {
        return new Predicate<RcApi>() {
            @Override
            public Boolean f(final RcApi api) {
                return api == expected;
            }
        };
    }
}
