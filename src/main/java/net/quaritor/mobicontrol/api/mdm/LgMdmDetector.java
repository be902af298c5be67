/*
 * Detects LG's device-management API by reflectively calling getInstance and then getMDMVersion on
 * the LG manager class, and maps the returned version string to an LG MDM level. Each public
 * method repeats the detection, with no caching. A missing class or method, or an empty version,
 * makes detectMdm throw MdmNotFoundException. getVendor and getMdm pass that exception on, while
 * getSupportedMdms turns it into a set holding only NONE.
 */
package net.quaritor.mobicontrol.api.mdm;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.version.Version;
import net.quaritor.mobicontrol.version.VersionParser;

public class LgMdmDetector extends OemMdmDetector {
    private static final String LG_MANAGER_CLASS = "com.lge.mdm.LGMDMManager";
    private static final String MDM_VERSION_1 = "1.";
    private static final String MDM_VERSION_2 = "2.";
    /**
     * Reported for devices detected as LG_MDM2; any other result reports a set holding only its
     * own level.
     */
    private static final Set<Mdm> LG_MDMS = EnumSet.copyOf(Arrays.asList(Mdm.LG_MDM1, Mdm.LG_MDM2));

    public LgMdmDetector() {
        super("lg");
    }

    @Override
    public Vendor getVendor(boolean systemSignatureMatched) throws MdmNotFoundException {
        Mdm mdm = detectMdm();
        // detectMdm either throws or returns a constant, so this gives LG whenever a version
        // string was found, even one that maps to NONE.
        return mdm != null
                ? Vendor.LG
                : Vendor.GENERIC;
    }

    @Override
    public Mdm getMdm() throws MdmNotFoundException {
        return detectMdm();
    }

    @Override
    public Set<Mdm> getSupportedMdms() {
        Set<Mdm> set;
        try {
            Mdm mdm = detectMdm();
            // For example, a version mapped to LG_MDM2 yields both LG levels, while one mapped to
            // LG_MDM1 yields only LG_MDM1.
            set = mdm == Mdm.LG_MDM2
                  ? LG_MDMS
                  : EnumSet.copyOf(Arrays.asList(mdm));
        } catch (MdmNotFoundException e) {
            set = EnumSet.copyOf(Arrays.asList(Mdm.NONE));
        }
        return set;
    }

    private Mdm detectMdm() throws MdmNotFoundException {
        final String versionString = getLgMdmVersion();
        if (TextUtils.isEmpty(versionString)) {
            throw new MdmNotFoundException();
        }
        // The version string is split on literal dots; the backslashes escape the dot for the
        // regular expression.
        final Version version = VersionParser.parse(versionString, "\\.");
        // Ranges are tested in order, and a version outside both falls to the lessThan check. For
        // example, "0.9" is below 3 and gives LG_MDM2, while "4.1" gives NONE.
        return version.between(Version.of(1), Version.of(2))
                ? Mdm.LG_MDM1
                : version.between(Version.of(2), Version.of(3))
                ? Mdm.LG_MDM2
                : (version.lessThan(Version.of(3)))
                ? Mdm.LG_MDM2
                : Mdm.NONE;
    }

    private String getLgMdmVersion() {
        String versionString;
        try {
            Class<?> clazz = Class.forName(LG_MANAGER_CLASS);
            // Invoked below with a null target, so getInstance is called as a static method;
            // setAccessible allows a non-public declaration to be invoked.
            Method method = clazz.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            Object obj = method.invoke(null);
            Method mdmVersion = clazz.getMethod("getMDMVersion");
            versionString = (String) mdmVersion.invoke(obj);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            versionString = null;
        }
        return versionString;
    }
}
