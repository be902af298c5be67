package net.quaritor.mobicontrol.ui.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.quaritor.mobicontrol.ui.AppCatalogEntry;

/**
 * The catalog as last fetched, shown one tab at a time (0 market applications, 1 enterprise
 * applications) and narrowed by the search text.
 */
public class AppCatalogCache {
    private static final int MARKET_TAB = 0;
    private static final int ENTERPRISE_TAB = 1;

    private int currentTab;
    private String searchFilter = "";
    private List<AppCatalogEntry> entries = Collections.emptyList();

    public AppCatalogCache() {
        this(MARKET_TAB);
    }

    public AppCatalogCache(final int currentTab) {
        this.currentTab = currentTab;
    }

    public synchronized void setEntries(final List<AppCatalogEntry> entries) {
        this.entries = new ArrayList<AppCatalogEntry>(entries);
    }

    public synchronized boolean isMarketTab() {
        return currentTab == MARKET_TAB;
    }

    public synchronized void switchTab() {
        currentTab = isMarketTab() ? ENTERPRISE_TAB : MARKET_TAB;
    }

    public synchronized void setSearchFilter(final String searchFilter) {
        this.searchFilter = searchFilter == null ? "" : searchFilter.trim().toLowerCase(Locale.getDefault());
    }

    /**
     * The entries of the current tab whose name holds the search text.
     */
    public synchronized List<AppCatalogEntry> getFilteredList() {
        final List<AppCatalogEntry> result = new ArrayList<AppCatalogEntry>();
        for (final AppCatalogEntry entry : entries) {
            if (entry.isMarketApp() == isMarketTab()
                    && entry.getName().toLowerCase(Locale.getDefault()).contains(searchFilter)) {
                result.add(entry);
            }
        }
        return result;
    }
}
