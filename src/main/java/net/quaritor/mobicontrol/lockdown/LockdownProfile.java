package net.quaritor.mobicontrol.lockdown;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;

/**
 * A kiosk profile from the server's lockdown settings: its number, its kiosk page and its menu.
 */
public class LockdownProfile {
    private final int id;
    private final String page;
    private final List<LockdownMenuItem> menuItems;

    public LockdownProfile(int id, String page, List<LockdownMenuItem> menuItems) {
        this.id = id;
        this.page = page;
        this.menuItems = Collections.unmodifiableList(menuItems);
    }

    public int getId() {
        return id;
    }

    public String getPage() {
        return page;
    }

    public Iterable<LockdownMenuItem> getMenuItemsList() {
        return menuItems;
    }
}
