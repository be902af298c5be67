package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The program-control list the server sets: package names or macros such as %browser%, kept in
 * section AppControl as Package1, Package2 and so on. Reading stops at the first missing number.
 * The mode and list that the last apply set are kept in section AppControlLocal until a wipe lifts
 * them.
 */
public class ProgramControlSettings {
    static final String SECTION = "AppControl";
    static final String PACKAGE_KEY = "Package";
    static final String MODE_KEY = "Mode";
    static final StorageKey APPLIED_MODE = StorageKey.forSectionAndKey("AppControlLocal", MODE_KEY);
    static final StorageKey APPLIED_PACKAGES = StorageKey.forSectionAndKey("AppControlLocal", "Packages");

    private final SettingsStorage settingsStorage;

    @Inject
    public ProgramControlSettings(final SettingsStorage settingsStorage) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
    }

    public Collection<String> getPackageNames() {
        final List<String> packageNames = new ArrayList<>();
        int counter = 1;
        String packageName = readPackageName(counter);
        while (packageName != null) {
            packageNames.add(packageName);
            counter++;
            packageName = readPackageName(counter);
        }
        return packageNames;
    }

    /**
     * The mode the server set (ProgramControlMode values); without one the list is a blacklist.
     */
    public ProgramControlMode getMode() {
        final Integer mode = settingsStorage.getValue(new StorageKey(SECTION, MODE_KEY)).getInteger().orNull();
        return mode == null ? ProgramControlMode.Blacklist : ProgramControlMode.fromInt(mode);
    }

    public ProgramControlMode getAppliedMode() {
        return ProgramControlMode.fromInt(settingsStorage.getValue(APPLIED_MODE).getInteger().or(ProgramControlMode.None.getValue()));
    }

    public Collection<String> getAppliedPackageNames() {
        final String[] packageNames = settingsStorage.getValue(APPLIED_PACKAGES).getStorageValueSerializable(String[].class).orNull();
        return packageNames == null ? new ArrayList<String>() : Arrays.asList(packageNames);
    }

    public void setApplied(final ProgramControlMode mode, final Collection<String> packageNames) {
        settingsStorage.setValue(APPLIED_MODE, StorageValue.fromInt(mode.getValue()));
        settingsStorage.setValue(APPLIED_PACKAGES, StorageValue.fromStorageValueSerializable(packageNames.toArray(new String[0])));
    }

    private String readPackageName(final int counter) {
        return settingsStorage.getValue(new StorageKey(SECTION, PACKAGE_KEY + counter)).getString().orNull();
    }
}
