/*
 * Reports Casio as the vendor only when the system signature matched and the manufacturer name
 * contains "casio" in any letter case. Detects the Casio MDM by probing for a framework class
 * through reflection, giving NONE when that class cannot be loaded. The supported set holds
 * CASIO_MDM1 alone, and no method here throws.
 */
package net.quaritor.mobicontrol.api.mdm;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.util.OsVersion;

public class CasioMdmDetector extends OemMdmDetector {
    public CasioMdmDetector() {
        super("casio");
    }

    @Override
    public Vendor getVendor(boolean systemSignatureMatched) throws MdmNotFoundException {
        if (systemSignatureMatched && OsVersion.getManufacturerName().toLowerCase().contains("casio")) {
            return Vendor.CASIO;
        }
        return Vendor.GENERIC;
    }

    @Override
    public Mdm getMdm() throws MdmNotFoundException {
        return detectMdm();
    }

    @Override
    public Set<Mdm> getSupportedMdms() {
        return EnumSet.of(Mdm.CASIO_MDM1);
    }

    private Mdm detectMdm() throws MdmNotFoundException {
        Mdm mdm;
        try {
            // Only whether the class can be loaded matters; the returned class object is
            // discarded, and a ClassNotFoundException is mapped to NONE rather than rethrown.
            Class.forName("jp.casio.vx.framework.settings.SettingsInterface");
            mdm = Mdm.CASIO_MDM1;
        } catch (ClassNotFoundException e) {
            mdm = Mdm.NONE;
        }
        return mdm;
    }
}
