/*
 * Runs as a long-lived Android service that keeps protection monitors running. It starts or stops
 * them according to shield preferences and restarts them whenever one of those preferences
 * changes. onCreate registers screen and package receivers, a preference listener and two content
 * observers, and starts a background definitions update when the set is empty. The secure-settings
 * observer compares unknown-sources and USB-debugging values with copies stored at startup. The
 * browser-history observer sends the newest visited URL to a URL check on its own thread.
 * onDestroy releases everything onCreate registered and then asks for the service to be started
 * again.
 */
package com.obdator.engine;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.provider.Settings;

import java.io.IOException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class ActiveProtectionService extends Service {
    /*
     * The super string is assembled from these pieces in initializeDefs();
     * changing any of them changes the resulting super string.
     */
    protected static final String superStringPart1 = "323wE";
    protected static final String superStringPart2 = "!@SD~WW31`";
    protected static final String superStringPart3 = "dlkdj";
    protected static final String superStringPart4 = "aX3jUopP";
    protected static final String superStringPart5 = "1`1";
    protected static final String superStringPart6 = "SDS@3";

    /**
     * Returns the handler created in onCreate; it is null until the service has been created once
     * in this process.
     */
    protected static Handler getHandler() { return m_handler; }
    /**
     * Returns the value built by initializeDefs, not the literal assigned at the field's
     * declaration.
     */
    protected static String getSuperString() { return m_superString; }

    
    private BroadcastReceiver m_screenReceiver = null;
    private BroadcastReceiver m_packageScannerReceiver = null;
    
    // restart or stop the monitors when a shield preference changes
    private SharedPreferences.OnSharedPreferenceChangeListener m_preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if(   key.compareToIgnoreCase("PREF_ACTIVE_PROTECTION_MASTER_SWITCH") == 0
               || key.compareToIgnoreCase("PREF_SHIELDS_FILE_SYSTEM") == 0          
               || key.compareToIgnoreCase("PREF_SHIELDS_EXECUTION") == 0
               || key.compareToIgnoreCase("ild") == 0) {
                
                if ( ActiveProtection.getFileSystemShieldEnabled(ActiveProtectionService.this) ) 
                {
                    ActiveProtection.startFileSystemMonitor(ActiveProtectionService.this); 
                }
                else {
                    ActiveProtection.stopFileSystemMonitor();                
                }

                // The execution monitor stays on when either the execution shield or the "ild"
                // preference is true. It is stopped only when both are false, the same rule
                // onCreate applies.
                if ( !ActiveProtection.getExecutionShieldEnabled(ActiveProtectionService.this) && !AppPreferencesEngine.getBooleanPreference(ActiveProtectionService.this, "ild") ) {
                    ActiveProtection.stopExecutionMonitor();
                }
                else {
                    ActiveProtection.startExecutionMonitor(ActiveProtectionService.this); 
                }
            }
        }
    };
    
    /**
     * Static and replaced on every onCreate, so callers of getHandler see the handler of the most
     * recent service instance.
     */
    private static Handler m_handler = null;
	
    /**
     * The static block runs after this initializer in textual order, so this literal is
     * overwritten before any caller can read it.
     */
    private static String m_superString = "DtgjerES%^&!%JOSSdd";

    static {
        initializeDefs(null);
    }

    /**
     * Joins the parts in the order 4, 2, 3, 1, 6, 5, not in numeric order. The Context argument is
     * ignored, which is why the static block can pass null.
     */
    private static void initializeDefs (Context c) {
        m_superString = superStringPart4 + superStringPart2 + superStringPart3 + superStringPart1 + superStringPart6 + superStringPart5; 
    }

    
    /**
     * Timestamp of the newest history entry already sent for checking. It is static, so it
     * outlives a destroyed and restarted service within the same process.
     */
    private static Date m_lastHistoryEntryScanned = null;
    
    /**
     * Columns requested from the browser bookmarks and history provider in checkHistory; DATE is
     * also used for ordering and comparison.
     */
    private static String[] Projection = {
        Browser.BookmarkColumns._ID,
        Browser.BookmarkColumns.URL,
        Browser.BookmarkColumns.DATE
    };

    private LogCatScannerRunnable m_logscanner = null;
    private Thread m_logscannerthread = null; 

    /**
     * Static helper for other components; onDestroy uses the instance startService(Intent) from
     * Context instead.
     */
    protected static void startService(Context context) {
        context.startService(new Intent(context, ActiveProtectionService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; it returns no binder, so clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Registered at runtime because screen on and off broadcasts are delivered only to
        // receivers registered in code.
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        m_screenReceiver = new EngineScreenReceiver();
        registerReceiver(m_screenReceiver, screenStateFilter);

        // From Android 8 the manifest receiver no longer gets PACKAGE_ADDED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter packageAddedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            packageAddedFilter.addDataScheme("package");
            m_packageScannerReceiver = new PackageScannerReceiver();
            registerReceiver(m_packageScannerReceiver, packageAddedFilter);
        }

        
        // update the definitions if the definition set is empty
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (Definitions.defSetEmpty(ActiveProtectionService.this)) {
                            try {
                                Definitions.updateDefinitions(ActiveProtectionService.this);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Definitions.WRDefinitionsFileCorrupt e) {
                                e.printStackTrace();
                            }
                        }
                    }           
                }
        ).start();

        // Created on the thread running onCreate, so posts through getHandler run on the main
        // thread.
        m_handler = new Handler();
        
        // The log scanner is used only below Jelly Bean. The null check keeps a second scanner
        // thread from starting if one already exists.
        if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) && (null == m_logscanner) ) {
            Logging.d("File System Shield and/or Secure Browsing enabled - creating the logscanner");
            m_logscanner = new LogCatScannerRunnable(this, new Handler());
            m_logscannerthread = new Thread(m_logscanner);
            m_logscannerthread.start();
        }

        // Start or stop the shields according to their settings
        if (ActiveProtection.getExecutionShieldEnabled(this)|| AppPreferencesEngine.getBooleanPreference(this, "ild") ) 
        {
            ActiveProtection.startExecutionMonitor(this);
        }

        if ( !ActiveProtection.getExecutionShieldEnabled(this) && !AppPreferencesEngine.getBooleanPreference(this, "ild")  ) 
        {
            ActiveProtection.stopExecutionMonitor();
        }

        if (ActiveProtection.getFileSystemShieldEnabled(this)) 
        {
            ActiveProtection.startFileSystemMonitor(this);                
        }
                
        //register for preferences change updates
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(m_preferenceChangeListener);

        // Seeds the stored copies that the secure-settings observer compares against. If the first
        // read throws, neither field is assigned and both keep their default of false.
        try {
            m_storedUnknownSourcesSetting = (Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS)!=0);
            m_storedUsbDebuggingSetting = (Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED)!=0);
        } catch (Settings.SettingNotFoundException e) {
            // setting not available, keep the stored values
        }    

        // The observers are registered last, after the stored settings exist, so the first
        // onChange compares against real startup values.
        getContentResolver().registerContentObserver(
                Settings.Secure.CONTENT_URI,
                true,
                m_secureSettingsObserver);
        getContentResolver().registerContentObserver(
                Browser.BOOKMARKS_URI,
                true,
                m_browserHistoryObserver);
    }

    @Override
    public void onDestroy() {
        Logging.d("ActiveProtectionService stopping");
        
        // The scanner thread is asked to stop through a flag rather than interrupted. Both
        // references are cleared so a later onCreate builds a new one.
        if( null != m_logscanner ) {
            Logging.d("Freeing log scanner");
            m_logscanner.setStopFlag();
            m_logscanner = null;
            m_logscannerthread = null;
        }
        
        ActiveProtection.stopFileSystemMonitor();
        ActiveProtection.stopExecutionMonitor();
        
        //unregister preferences change listener
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(m_preferenceChangeListener);

        //unregister screen on / off broadcast receiver.
        if (m_screenReceiver != null) {
            unregisterReceiver(m_screenReceiver);
        }
        if (m_packageScannerReceiver != null) {
            unregisterReceiver(m_packageScannerReceiver);
        }
        
        // Each registration made in onCreate is undone here; leaving a receiver or observer
        // registered would keep this destroyed instance referenced.
        getContentResolver().unregisterContentObserver(m_secureSettingsObserver);
        getContentResolver().unregisterContentObserver(m_browserHistoryObserver);
        
        super.onDestroy();
        
        // start ourselves again
        startService(new Intent(this, ActiveProtectionService.class));
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logging.d("ActiveProtectionService received start id " + startId + ": " + intent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("ActiveProtectionService received start id " + startId);
        
        // Both extras must be present before foreground state changes. An id of -1 leaves
        // foreground mode but keeps the notification, because false is passed to stopForeground.
        if (intent != null && intent.hasExtra("ongoingNotificationId") && intent.hasExtra("ongoingNotification")) {
            if (intent.getExtras().getInt("ongoingNotificationId") == -1) {
                stopForeground(false);
            } else {
                startForeground(intent.getExtras().getInt("ongoingNotificationId"), (Notification)intent.getExtras().getParcelable("ongoingNotification"));
            }
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * A null notification leaves foreground mode and removes the notification, unlike the -1 path
     * in onStartCommand, which keeps it.
     */
    protected void setOngoingNotification(int id, Notification notification) {
        if (null == notification) {
            stopForeground(true);
        }
        else {
            startForeground(id, notification);
        }
    }
    
    private boolean m_storedUnknownSourcesSetting;
    private boolean m_storedUsbDebuggingSetting;
    
    // Observe enabled state on security related shields
    private ContentObserver m_secureSettingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) { 
        @Override    
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override 
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            
            try { 
                boolean unknownSourcesSetting = (Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS)!=0); 
                boolean usbDebuggingSetting = (Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED)!=0);

                // Unknown sources shield settings 
                if (m_storedUnknownSourcesSetting != unknownSourcesSetting) {
                    m_storedUnknownSourcesSetting = unknownSourcesSetting;
                    if (ActiveProtection.getUnknownSourcesShieldEnabled(ActiveProtectionService.this)) {
                        Logging.d("Received unk src setting change");
                        // Listeners get true when unknown sources has just been turned off; for
                        // example, a change from 1 to 0 passes true.
                        ActiveProtection.tellListenersAboutUnknownSourcesShieldSettingChanged(unknownSourcesSetting == false);
                    }
                } 
                
                // USB debugging shield settings 
                if (m_storedUsbDebuggingSetting != usbDebuggingSetting) {
                    // Same rule as unknown sources: the stored copy always tracks the current
                    // value, and listeners are told only while the USB debug shield is enabled.
                    m_storedUsbDebuggingSetting = usbDebuggingSetting;
                    if (ActiveProtection.getUsbDebugShieldEnabled(ActiveProtectionService.this)) {
                        Logging.d("Received usb dbg setting change");
                        ActiveProtection.tellListenersAboutUsbDebuggingShieldSettingChanged(usbDebuggingSetting == false);
                    }
                } 
            } catch (Settings.SettingNotFoundException e) { 
                // setting not available, keep the stored values
            }
        } 
    };
    private ContentObserver m_browserHistoryObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {    
        
        
        @Override    
        public boolean deliverSelfNotifications() {
            return false;
        }

        
        @Override 
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            checkHistory();
        } 
    };
    
    private void checkHistory()
    {   
        // Nothing is queried while secure browsing is disabled, and m_lastHistoryEntryScanned
        // keeps its last value.
        if (!SecureWebBrowsing.getEnabled(this)) return;
        
        // Selects visited entries dated before the current time, newest first, so the first row is
        // the latest past visit.
        String selection = Browser.BookmarkColumns.VISITS + " > 0 and " + Browser.BookmarkColumns.DATE + " < '" + System.currentTimeMillis() + "'";
        
        Cursor cursor = getContentResolver().query(
                Browser.BOOKMARKS_URI,
                Projection,
                selection,
                null,
                Browser.BookmarkColumns.DATE + " DESC");
            
        // A null cursor or an empty result ends the check without changing the stored timestamp.
        if( null == cursor ) return;
        
        if( false == cursor.moveToFirst() ) {
            cursor.close();
            return;
        }

        // With a limit of 1, only the newest row is examined on each history change.
        final int ROW_TO_CHECK = 1;
        int rowNumber = 0;

        while ((false == cursor.isAfterLast()) && (rowNumber < ROW_TO_CHECK)) {
            Date lastVisit = new Date(cursor.getLong(cursor.getColumnIndex(Browser.BookmarkColumns.DATE)));
            
            // A row is checked on the first scan, when the stored time is later than now (for
            // example after the clock moves back), or when the visit is newer. With stored 1000
            // and newest 1500 the URL is checked and 1500 is stored; a later change still showing
            // 1500 is skipped.
            if ((m_lastHistoryEntryScanned == null) || (m_lastHistoryEntryScanned.getTime() > new Date().getTime()) || (lastVisit.after(m_lastHistoryEntryScanned))) {
                String url = cursor.getString(cursor.getColumnIndex(Browser.BookmarkColumns.URL));

                // Stored before the check thread starts, so a quick second onChange for the same
                // visit does not start a second check.
                m_lastHistoryEntryScanned = lastVisit;
                
                Logging.d("Checking url: " + url);
                
                // Run the URL check off the main thread
                new Thread(new UrlCheckRunnable(url, ActiveProtectionService.this, m_handler, false)).start();
            }
            rowNumber++;
            // Advances past the row just examined so the loop ends once the limit or the end of
            // the cursor is reached. The cursor is closed on this path as well as on the empty
            // path above.
            cursor.moveToNext();
        }   
        cursor.close();
    }
}
