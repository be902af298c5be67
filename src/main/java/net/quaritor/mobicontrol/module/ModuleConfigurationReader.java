/*
 * Builds a ModuleConfiguration for a module class by reading its annotations through reflection.
 * @Id is the only mandatory annotation. A missing vendor, MDM or model annotation yields an empty
 * set, and a missing platform annotation yields 0 bounds, which ModuleConfiguration treats as no
 * restriction. Both signature flags are true only when their marker annotation is present. Each
 * read call works only on its argument and keeps no state of its own.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Reads {@link ModuleConfiguration} based on annotations of the class.
 */
public class ModuleConfigurationReader {

    /**
     * Sentinel arrays used when the annotation is missing; any empty array below means no
     * restriction.
     */
    private static final Mdm[] EMPTY_MDMS = new Mdm[0];
    private static final Vendor[] EMPTY_VENDORS = new Vendor[0];
    private static final Model[] EMPTY_MODELS = new Model[0];

    /**
     * Shared, read-only results for an absent or empty annotation list.
     */
    private static final Set<Mdm> EMPTY_MDM_SET = Collections.unmodifiableSet(new HashSet<Mdm>());
    private static final Set<Vendor> EMPTY_VENDOR_SET = Collections.unmodifiableSet(new HashSet<Vendor>());
    private static final Set<Model> EMPTY_MODEL_SET = Collections.unmodifiableSet(new HashSet<Model>());

    public ModuleConfiguration read(final Class<? extends AbstractModule> moduleClass) {
        final String id = readId(moduleClass);
        final Set<Vendor> vendor = readVendor(moduleClass);
        final Set<Mdm> mdmSet = readMdmSet(moduleClass);
        final boolean signatureRequired = readSignatureRequiredFlag(moduleClass);
        final boolean vendorOrPlatformSignatureRequired = readSignatureOrVendorRequiredFlag(moduleClass);
        final int minPlatform = readMinPlatform(moduleClass);
        final int maxPlatform = readMaxPlatform(moduleClass);
        final Set<Model> models = readModel(moduleClass);
        return new ModuleConfiguration(id,
                moduleClass,
                vendor,
                mdmSet,
                signatureRequired,
                vendorOrPlatformSignatureRequired,
                minPlatform,
                maxPlatform,
                models
        );
    }

    @SuppressWarnings("BooleanVariableAlwaysNegated")
    private static boolean readSignatureRequiredFlag(final Class<? extends AbstractModule> moduleClass) {
        boolean signatureRequired = false;
        // Only the annotation's presence matters; none of its members are read.
        final PlatformSignatureRequired signatureRequiredMeta = moduleClass.getAnnotation(PlatformSignatureRequired.class);
        if (signatureRequiredMeta != null) {
            signatureRequired = true;
        }
        return signatureRequired;
    }

    @SuppressWarnings("BooleanVariableAlwaysNegated")
    private static boolean readSignatureOrVendorRequiredFlag(final Class<? extends AbstractModule> moduleClass) {
        // Presence alone sets the flag, as with the platform signature marker.
        boolean vendorOrPlatformSignatureRequired = false;
        final VendorOrPlatformSignatureRequired vendorOrPlatformSignatureRequiredMeta =
                moduleClass.getAnnotation(VendorOrPlatformSignatureRequired.class);
        if (vendorOrPlatformSignatureRequiredMeta != null) {
            vendorOrPlatformSignatureRequired = true;
        }
        return vendorOrPlatformSignatureRequired;
    }

    private static String readId(final Class<? extends AbstractModule> moduleClass) {
        final Id idMeta = moduleClass.getAnnotation(Id.class);
        // This check must pass before value() is read, because idMeta is null when the annotation
        // is absent.
        Assert.state(idMeta != null, "@Id annotation is required for module classes. Check '" + moduleClass.getName() + "' annotations configuration.");
        return idMeta.value();
    }

    private static Set<Vendor> readVendor(final Class<? extends AbstractModule> moduleClass) {
        final CompatibleVendor compatibleVendorMeta = moduleClass.getAnnotation(CompatibleVendor.class);
        final Vendor[] vendors = compatibleVendorMeta == null ? EMPTY_VENDORS : compatibleVendorMeta.value();
        // The length check is needed because EnumSet.copyOf throws on an empty plain collection,
        // having no element to learn the enum type from. Duplicate values collapse, so {A, A}
        // gives {A}.
        return vendors.length == 0 ? EMPTY_VENDOR_SET : EnumSet.copyOf(Arrays.asList(vendors));
    }

    private static Set<Mdm> readMdmSet(final Class<? extends AbstractModule> moduleClass) {
        final CompatibleMdm compatibleMdmMeta = moduleClass.getAnnotation(CompatibleMdm.class);
        final Mdm[] mdms = compatibleMdmMeta == null ? EMPTY_MDMS : compatibleMdmMeta.value();
        // Same empty-array guard as for vendors before EnumSet.copyOf.
        return mdms.length == 0 ? EMPTY_MDM_SET : EnumSet.copyOf(Arrays.asList(mdms));
    }

    private static int readMinPlatform(final Class<? extends AbstractModule> moduleClass) {
        final CompatiblePlatform compatiblePlatform = moduleClass.getAnnotation(CompatiblePlatform.class);
        if (compatiblePlatform == null) {
            return 0;
        }
        // A non-zero value() pins both bounds to one platform. Example: value 17 gives min 17 and
        // max 17; value 0 with min 14 and max 0 gives 14 up to unbounded.
        return compatiblePlatform.value() != 0 ? compatiblePlatform.value() : compatiblePlatform.min();
    }

    private static int readMaxPlatform(final Class<? extends AbstractModule> moduleClass) {
        final CompatiblePlatform compatiblePlatform = moduleClass.getAnnotation(CompatiblePlatform.class);
        if (compatiblePlatform == null) {
            return 0;
        }
        // Mirrors readMinPlatform, so value() overrides max as well.
        return compatiblePlatform.value() != 0 ? compatiblePlatform.value() : compatiblePlatform.max();
    }

    private static Set<Model> readModel(final Class<? extends AbstractModule> moduleClass) {
        final CompatibleModel compatibleModelMeta = moduleClass.getAnnotation(CompatibleModel.class);
        final Model[] models = compatibleModelMeta == null ? EMPTY_MODELS : compatibleModelMeta.value();
        // Same empty-array guard; an empty model list means any model.
        return models.length == 0 ? EMPTY_MODEL_SET : EnumSet.copyOf(Arrays.asList(models));
    }
}
