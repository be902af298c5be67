/*
 * Holds one module's compatibility rules: allowed vendors, MDMs and models, signature flags, and a
 * platform range. isCompatibleWith accepts an ApiConfiguration only if every rule passes. In those
 * rules an empty set or a zero bound means no restriction. compareTo orders candidate modules so
 * that more specific ones sort first. The Builder assembles instances directly from rule values,
 * while the reader in this package derives them from annotations.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;

public class ModuleConfiguration implements Comparable<ModuleConfiguration> {
    private final String id;
    private final Class<? extends AbstractModule> moduleClass;
    /**
     * An empty set accepts any vendor; the same holds for mdms and models below.
     */
    private final Set<Vendor> vendors;
    private final Set<Mdm> mdms;
    private final boolean signatureRequired;
    /**
     * Met when the configuration is signed or has a vendor.
     */
    private final boolean vendorOrSignatureRequired;
    /**
     * 0 means no lower SDK bound.
     */
    private final int minPlatform;
    /**
     * 0 means no upper SDK bound.
     */
    private final int maxPlatform;
    private final Set<Model> models;

    /**
     * The sets are stored as given and must not be null, since the compatibility and ordering
     * checks call isEmpty and contains on them.
     */
    public ModuleConfiguration(final String id,
                               final Class<? extends AbstractModule> moduleClass,
                               final Set<Vendor> vendors,
                               final Set<Mdm> mdms,
                               final boolean signatureRequired,
                               final boolean vendorOrSignatureRequired,
                               final int minPlatform,
                               final int maxPlatform,
                               final Set<Model> model) {
        this.id = id;
        this.moduleClass = moduleClass;
        this.vendors = vendors;
        this.mdms = mdms;
        this.signatureRequired = signatureRequired;
        this.vendorOrSignatureRequired = vendorOrSignatureRequired;
        this.minPlatform = minPlatform;
        this.maxPlatform = maxPlatform;
        this.models = model;
    }

    public String getId() {
        return id;
    }

    public Class<? extends AbstractModule> getModuleClass() {
        return moduleClass;
    }

    public Set<Vendor> getVendors() {
        return vendors;
    }

    public Set<Mdm> getMdms() {
        // Returns a read-only view; the other set getters return the stored set itself.
        return Collections.unmodifiableSet(mdms);
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public boolean isVendorOrSignatureRequired() {
        return vendorOrSignatureRequired;
    }

    public int getMinPlatform() {
        return minPlatform;
    }

    public int getMaxPlatform() {
        return maxPlatform;
    }

    public Set<Model> getModels() {
        return models;
    }

    /**
     * Here we should check if all the in-code related conditions are satisfied by the current value of ApiConfiguration.
     *
     * @param configuration in-code and detected during scan configuration.
     * @return true if the condition is compatible.
     */
    @SuppressWarnings("RedundantIfStatement")
    boolean isCompatibleWith(final ApiConfiguration configuration) {
        // The checks are joined with short-circuit AND, so the first failing rule stops
        // evaluation. Example: vendors empty, mdms empty, minPlatform 14 and SDK 10 pass the
        // vendor, MDM and signature checks, then fail on minimum platform, so the result is false.
        return isVendorCompatible(configuration)
                && isMdmCompatible(configuration)
                && isSignatureCompatible(configuration)
                && isMinPlatformCompatible(configuration)
                && isMaxPlatformCompatible(configuration)
                && isVendorOrSignatureRequired(configuration)
                && isModelCompatible(configuration);
    }

    /**
     * In the most cases if the module is more strict and fit for more specific conditions, then it probably should be used.
     *
     * @param moduleConfiguration to compare with current module
     *
     * @return -1 if the current should be preferred, 1 if the other should be, 0 if neither is
     */
    @Override
    @SuppressWarnings("RedundantIfStatement")
    public int compareTo(final ModuleConfiguration moduleConfiguration) {
        // Criteria are tried in priority order, and the first one that differs decides. When
        // nothing distinguishes the two, the result is 0. Example: A limited to
        // one vendor and B to none gives A.compareTo(B) = -1, so A sorts first.
        int result = -1;

        // Each criterion is tested in both directions, so a.compareTo(b) is always the negation of
        // b.compareTo(a). A result of 0 does not imply equals: ids and the exact set contents are
        // not compared.
        if (hasMoreSpecificVendorThan(moduleConfiguration)) {
            result = -1;
        } else if (moduleConfiguration.hasMoreSpecificVendorThan(this)) {
            result = 1;
        } else if (hasMoreStrictSignatureRequirementsThan(moduleConfiguration)) {
            result = -1;
        } else if (moduleConfiguration.hasMoreStrictSignatureRequirementsThan(this)) {
            result = 1;
        } else if (hasMoreStrictSignatureAndVendorRequirementsThan(moduleConfiguration)) {
            result = -1;
        } else if (moduleConfiguration.hasMoreStrictSignatureAndVendorRequirementsThan(this)) {
            result = 1;
        } else if (hasHigherPlatformRequirementsThan(moduleConfiguration)) {
            result = -1;
        } else if (moduleConfiguration.hasHigherPlatformRequirementsThan(this)) {
            result = 1;
        } else if (hasMoreSpecificModelThan(moduleConfiguration)) {
            result = -1;
        } else if (moduleConfiguration.hasMoreSpecificModelThan(this)) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
    @Override
    public boolean equals(final Object o) {
        // Compares every field except moduleClass.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ModuleConfiguration that = (ModuleConfiguration) o;

        if (maxPlatform != that.maxPlatform) return false;
        if (minPlatform != that.minPlatform) return false;
        if (signatureRequired != that.signatureRequired) return false;
        if (vendorOrSignatureRequired != that.vendorOrSignatureRequired) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (mdms != null ? !mdms.equals(that.mdms) : that.mdms != null) return false;
        if (vendors != null ? !vendors.equals(that.vendors) : that.vendors != null) return false;
        if (models != null ? !models.equals(that.models) : that.models != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal instances always get equal
        // hash codes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (vendors != null ? vendors.hashCode() : 0);
        result = 31 * result + (mdms != null ? mdms.hashCode() : 0);
        result = 31 * result + (signatureRequired ? 1 : 0);
        result = 31 * result + (vendorOrSignatureRequired ? 1 : 0);
        result = 31 * result + minPlatform;
        result = 31 * result + maxPlatform;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ModuleConfiguration");
        sb.append("{id='").append(id).append('\'');
        sb.append(", moduleClass=").append(moduleClass);
        sb.append(", vendor=").append(vendors);
        sb.append(", mdms=").append(mdms);
        sb.append(", signatureRequired=").append(signatureRequired);
        sb.append(", vendorOrSignatureRequired=").append(vendorOrSignatureRequired);
        sb.append(", minPlatform=").append(minPlatform);
        sb.append(", maxPlatform=").append(maxPlatform);
        sb.append('}');
        return sb.toString();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isMinPlatformCompatible(final ApiConfiguration configuration) {
        // Example: min 14 with SDK 10 fails, with SDK 14 passes; min 0 passes for any SDK.
        return minPlatform == 0 || minPlatform <= configuration.getSdkVersion();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isMaxPlatformCompatible(final ApiConfiguration configuration) {
        // Example: max 19 with SDK 21 fails; max 0 passes for any SDK.
        return maxPlatform == 0 || maxPlatform >= configuration.getSdkVersion();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isSignatureCompatible(final ApiConfiguration configuration) {
        return !signatureRequired || configuration.isSigned();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isVendorOrSignatureRequired(final ApiConfiguration configuration) {
        // Passes when the rule is off, or the configuration is signed, or a vendor is present.
        return !vendorOrSignatureRequired || configuration.isSigned() || configuration.hasVendor();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isMdmCompatible(final ApiConfiguration configuration) {
        return mdms.isEmpty() || mdms.contains(configuration.getMdm());
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isVendorCompatible(final ApiConfiguration configuration) {
        return vendors.isEmpty() || vendors.contains(configuration.getVendor());
    }

    private boolean hasMoreSpecificVendorThan(final ModuleConfiguration moduleConfiguration) {
        // Only empty against non-empty counts; two non-empty vendor sets tie here whatever their
        // sizes.
        return moduleConfiguration.getVendors().isEmpty() && !vendors.isEmpty();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean hasMoreStrictSignatureRequirementsThan(final ModuleConfiguration moduleConfiguration) {
        // True only when this module requires a signature and the other does not.
        return signatureRequired && !moduleConfiguration.isSignatureRequired();
    }

    private boolean hasMoreStrictSignatureAndVendorRequirementsThan(final ModuleConfiguration moduleConfiguration) {
        return vendorOrSignatureRequired && !moduleConfiguration.isVendorOrSignatureRequired();
    }

    /**
     * Example: both min 16, this max 19, other max 0: 19 > 0, so this module wins.
     */
    private boolean hasHigherPlatformRequirementsThan(final ModuleConfiguration moduleConfiguration) {
        // A higher min wins; with equal mins, a higher max wins. Example: min 16 against min 0 prefers this module. An
        // unbounded max of 0 counts as lower than any set max.
        return minPlatform > moduleConfiguration.getMinPlatform()
                || (minPlatform == moduleConfiguration.getMinPlatform() && maxPlatform > moduleConfiguration.getMaxPlatform());
    }

    @SuppressWarnings("RedundantIfStatement")
    private boolean isModelCompatible(final ApiConfiguration configuration) {
        // An empty model set accepts every model; otherwise the configured model must be listed.
        if (models.isEmpty() || models.contains(configuration.getModel())) {
            return true;
        }

        return false;
    }

    private boolean hasMoreSpecificModelThan(final ModuleConfiguration moduleConfiguration) {
        // As with vendors, only empty against non-empty decides; differing non-empty sets tie.
        return moduleConfiguration.getModels().isEmpty() && !models.isEmpty();
    }

    /**
     * Starts fully unrestricted: empty sets, both flags false, and both platform bounds 0. Each
     * call to a with-method replaces the earlier value rather than adding to it.
     */
    public static class Builder {
        private Set<Vendor> vendors = new HashSet<Vendor>();
        private Set<Mdm> mdms = new HashSet<Mdm>();
        private boolean signatureRequired;
        private boolean vendorOrSignatureRequired;
        private int minPlatform;
        private int maxPlatform;
        private Set<Model> models = new HashSet<Model>();

        public Builder withVendors(final Vendor... vendors) {
            // Duplicate arguments collapse into one set entry; calling with no arguments resets to
            // "any vendor".
            this.vendors = new HashSet<Vendor>(Arrays.asList(vendors));
            return this;
        }

        public Builder withMdms(final Mdm... mdms) {
            this.mdms = new HashSet<Mdm>(Arrays.asList(mdms));
            return this;
        }

        public Builder withRequiredSignature() {
            this.signatureRequired = true;
            return this;
        }

        public Builder withRequiredVendorOrSignature() {
            this.vendorOrSignatureRequired = true;
            return this;
        }

        public Builder withMinPlatform(final int minPlatform) {
            this.minPlatform = minPlatform;
            return this;
        }

        public Builder withMaxPlatform(final int maxPlatform) {
            this.maxPlatform = maxPlatform;
            return this;
        }

        public Builder withModels(final Model... models) {
            this.models = new HashSet<Model>(Arrays.asList(models));
            return this;
        }

        public ModuleConfiguration build() {
            // Every built instance gets the same id and a null module class, so built instances
            // differ only in their rules.
            return new ModuleConfiguration("test-id", null, vendors, mdms, signatureRequired, vendorOrSignatureRequired, minPlatform, maxPlatform, models);
        }
    }
}
