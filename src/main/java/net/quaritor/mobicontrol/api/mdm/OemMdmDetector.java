/*
 * Base for vendor-specific detectors. It holds the name that the configuration manager compares,
 * ignoring case, with the package suffix, defaults the device model to NONE, and leaves MDM,
 * supported-set and vendor detection to subclasses.
 */
package net.quaritor.mobicontrol.api.mdm;

import java.util.Set;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;

public abstract class OemMdmDetector {
    private final String vendorName;

    protected OemMdmDetector(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorName() {
        return vendorName;
    }

    public Model getModel() {
        return Model.NONE;
    }

    public abstract Mdm getMdm() throws MdmNotFoundException;

    public abstract Set<Mdm> getSupportedMdms();

    public abstract Vendor getVendor(boolean systemSignatureMatched) throws MdmNotFoundException;
}
