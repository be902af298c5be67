package net.quaritor.mobicontrol.lockdown;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Lockdown settings. The server's kiosk settings live in the section "kiosk" (profile 0) and
 * "kiosk&lt;n&gt;" (profile n): the kiosk page under "Page", the menu links under "MenuItem0",
 * "MenuItem1" ..., and the system UI options. What the agent keeps for itself lives in
 * "LockdownLocal".
 */
public class LockdownStorage {
    public static final String KIOSK_SECTION = "kiosk";
    static final String LOCAL_SECTION = "LockdownLocal";
    static final StorageKey ENABLED = StorageKey.forSectionAndKey(LOCAL_SECTION, "Enabled");
    static final StorageKey CURRENT_PROFILE = StorageKey.forSectionAndKey(LOCAL_SECTION, "CurrentProfile");
    static final StorageKey LAUNCHERS = StorageKey.forSectionAndKey(LOCAL_SECTION, "Launchers");
    static final StorageKey DISABLE_STATUS_BAR_EXPANSION = StorageKey.forSectionAndKey(KIOSK_SECTION, "DisableStatusBarExpansion");
    static final StorageKey HIDE_SYSTEM_BAR = StorageKey.forSectionAndKey(KIOSK_SECTION, "HideSystemBar");
    static final StorageKey DISABLE_SETTINGS_CHANGES = StorageKey.forSectionAndKey(KIOSK_SECTION, "DisableSettingsChanges");
    private static final String PAGE = "Page";
    private static final String MENU_ITEM = "MenuItem";

    private final SettingsStorage storage;

    @Inject
    public LockdownStorage(SettingsStorage storage) {
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    public boolean isKioskSectionExists() {
        SettingsStorageSection section = storage.getSection(KIOSK_SECTION);
        return section != null && !section.keySet().isEmpty();
    }

    public boolean isLockdownEnabled() {
        return storage.getValue(ENABLED).getBoolean().or(false);
    }

    public void setLockdownEnabled(boolean enabled) {
        storage.setValue(ENABLED, StorageValue.fromBoolean(enabled));
    }

    public void setCurrentProfileId(LockdownProfile profile) {
        Assert.notNull(profile, "profile parameter can't be null.");
        storage.setValue(CURRENT_PROFILE, StorageValue.fromInt(profile.getId()));
    }

    public LockdownProfile getCurrentProfile() {
        return getProfile(storage.getValue(CURRENT_PROFILE).getInteger().or(0));
    }

    public LockdownProfile getProfile(int id) {
        String section = id == 0 ? KIOSK_SECTION : KIOSK_SECTION + id;
        List<LockdownMenuItem> menuItems = new ArrayList<>();
        for (int index = 0; ; index++) {
            String link = storage.getValue(StorageKey.forSectionKeyIndex(section, MENU_ITEM, index)).getString().orNull();
            if (link == null) {
                break;
            }
            menuItems.add(new LockdownMenuItem(link));
        }
        String page = storage.getValue(StorageKey.forSectionAndKey(section, PAGE)).getString().orNull();
        return new LockdownProfile(id, page, menuItems);
    }

    public ImmutableCollection<String> getLaunchers() {
        String[] launchers = storage.getValue(LAUNCHERS).getStorageValueSerializable(String[].class).orNull();
        return launchers == null ? ImmutableList.<String>of() : ImmutableList.copyOf(launchers);
    }

    public void setLaunchers(List<String> launchers) {
        storage.setValue(LAUNCHERS, StorageValue.fromStorageValueSerializable(launchers.toArray(new String[launchers.size()])));
    }

    public boolean shouldDisableStatusBarExpansion() {
        return storage.getValue(DISABLE_STATUS_BAR_EXPANSION).getBoolean().or(true);
    }

    public boolean shouldHideSystemBar() {
        return storage.getValue(HIDE_SYSTEM_BAR).getBoolean().or(false);
    }

    public boolean shouldDisableSettingsChanges() {
        return storage.getValue(DISABLE_SETTINGS_CHANGES).getBoolean().or(false);
    }
}
