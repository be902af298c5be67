/*
 * Expands placeholder names such as "%browser%" into fixed lists of package names, so one rule can
 * target a family of apps. Any other string passes through unchanged as a one-element list.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationMacroResolver {

    /**
     * Both the map and each list are unmodifiable, so callers cannot change the shared
     * definitions. Keys match exactly and case-sensitively.
     */
    private static final Map<String, List<String>> APP_MACROS = Collections.unmodifiableMap(new HashMap<String, List<String>>() {{
        put("%browser%", Collections.unmodifiableList(Arrays.asList(
                "com.android.browser",
                "com.google.android.browser",
                "com.sec.webbrowserminiapp",
                "com.android.chrome",
                "com.android.minibrowser",
                "com.sec.android.app.sbrowser"
        )));
        put("%play%", Collections.unmodifiableList(Arrays.asList(
                "com.android.vending",
                "com.google.android.finsky",
                "jp.accessport.tapnowmarket.casio001"
        )));
        put("%youtube%", Collections.unmodifiableList(Arrays.asList("com.google.android.youtube")));
        put("%settings%", Collections.unmodifiableList(Arrays.asList("com.android.settings")));
    }});

    private ApplicationMacroResolver() {
    }

    /**
     * Example: "%youtube%" gives [com.google.android.youtube], and "com.foo" gives ["com.foo"]. A
     * null input is simply not a key, so it yields [null]. The fallback list from Arrays.asList is
     * fixed-size.
     */
    public static List<String> resolvePackageName(final String packageName) {
        return APP_MACROS.containsKey(packageName)
                ? APP_MACROS.get(packageName)
                : Arrays.asList(packageName);
    }
}
