/*
 * Recognises Motorola Solutions devices by an exact, case-sensitive match of the manufacturer
 * name, ignoring the signature flag. It never reports an MDM: detection and the supported set give
 * only NONE, and no method here throws.
 */
package net.quaritor.mobicontrol.api.mdm;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.util.OsVersion;

public class MotorolaMdmDetector extends OemMdmDetector {
    private static final String MOTOROLA = "motorola";
    /**
     * Compared with equals, so a differently cased manufacturer string gives GENERIC; the
     * lowercase MOTOROLA name is only what the manager matches against the package suffix.
     */
    private static final String MANUFACTURE = "Motorola Solutions";
    private static final Set<Mdm> MOTOROLA_MDMS = EnumSet.copyOf(Arrays.asList(Mdm.NONE));

    public MotorolaMdmDetector() {
        super(MOTOROLA);
    }

    @Override
    public Vendor getVendor(boolean systemSignatureMatched) {
        return OsVersion.getManufacturerName().equals(MANUFACTURE)
                ? Vendor.MOTOROLA
                : Vendor.GENERIC;
    }

    @Override
    public Mdm getMdm() {
        return detectMdm();
    }

    @Override
    public Set<Mdm> getSupportedMdms() {
        return MOTOROLA_MDMS;
    }

    private static Mdm detectMdm() {
        return Mdm.NONE;
    }

    /**
     * Inside this class the simple name MdmNotFoundException refers to this nested type; no method
     * here throws it.
     */
    public static class MdmNotFoundException extends Exception {
    }
}
