package net.quaritor.mobicontrol.version;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionParserTest {
    @Test
    public void malformedPartsAreDroppedAndLaterNumbersMoveForward() {
        assertEquals(Version.of(1, 2), VersionParser.parse("1.beta.2", "\\."));
        assertEquals(Version.of(4, 1), VersionParser.parse("ENTERPRISE_SDK_VERSION_4_1", "_"));
        assertEquals(Version.of(5, 1, 2, 3), VersionParser.parse("99999999999.5.1.2.3.4", "\\."));
        assertEquals(Version.of(), VersionParser.parse("", "\\."));
    }
}
