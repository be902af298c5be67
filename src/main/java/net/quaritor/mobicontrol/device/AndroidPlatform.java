package net.quaritor.mobicontrol.device;

/**
 * Android platform releases by SDK level.
 */
public enum AndroidPlatform {
    UNKNOWN(0),
    BASE(1),
    BASE_1_1(2),
    CUPCAKE(3),
    DONUT(4),
    ECLAIR(5),
    ECLAIR_0_1(6),
    ECLAIR_MR1(7),
    FROYO(8),
    GINGERBREAD(9),
    GINGERBREAD_MR1(10),
    HONEYCOMB(11),
    HONEYCOMB_MR1(12),
    HONEYCOMB_MR2(13),
    ICE_CREAM_SANDWICH(14),
    ICE_CREAM_SANDWICH_MR1(15),
    JELLY_BEAN(16),
    JELLY_BEAN_MR1(17),
    JELLY_BEAN_MR2(18),
    KITKAT(19),
    KITKAT_WATCH(20),
    LOLLIPOP(21),
    LOLLIPOP_MR1(22),
    M(23),
    N(24),
    N_MR1(25),
    O(26),
    O_MR1(27),
    P(28),
    Q(29),
    R(30),
    S(31),
    S_V2(32),
    TIRAMISU(33),
    UPSIDE_DOWN_CAKE(34),
    VANILLA_ICE_CREAM(35);

    private final int sdkVersion;

    AndroidPlatform(final int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    /**
     * The release this device runs.
     */
    public static AndroidPlatform getPlatform() {
        return fromSdkVerion(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * The release of the given SDK level; a level newer than any listed gives the newest one.
     */
    public static AndroidPlatform fromSdkVerion(final int sdkVersion) {
        AndroidPlatform result = UNKNOWN;
        for (final AndroidPlatform platform : values()) {
            if (platform.sdkVersion <= sdkVersion) {
                result = platform;
            }
        }
        return result;
    }
}
