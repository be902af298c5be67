package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.lockdown.LockdownManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.tnc.TcStorage;
import net.quaritor.mobicontrol.ui.contentmanagement.BackKeyOverrideHandler;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryFragment;
import net.quaritor.mobicontrol.ui.deviceconfiguration.DeviceConfigurationFragment;
import net.quaritor.mobicontrol.ui.views.BadgedEntryItem;
import net.quaritor.mobicontrol.ui.views.ClickableItem;
import net.quaritor.mobicontrol.ui.views.EntryItem;
import net.quaritor.mobicontrol.ui.views.MenuListViewAdapter;
import net.quaritor.mobicontrol.ui.views.MenuUtils;
import net.quaritor.mobicontrol.ui.views.SlidingMenuView;
import net.quaritor.mobicontrol.ui.widget.PopupMenu;
import net.quaritor.mobicontrol.util.Assert;

public class Main extends FragmentActivity {
    @Inject
    private FontManager fontManager;
    @Inject
    private AgentManager agentManager;
    @Inject
    @Admin
    private ComponentName deviceAdmin;
    @Inject
    private AdminModeDirector adminModeDirector;
    @Inject
    private Logger logger;
    @Inject
    private TcStorage tcStorage;
    @Inject
    private MessageBus messageBus;
    @Inject
    private AdminNotificationManager notificationManager;
    @Inject
    private ConnectionSettings connectionSettings;
    @Inject
    private LockdownManager lockdownManager;
    @Inject
    private PendingActionManager pendingActionManager;
    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;

    private static final String MENU_STATE = "MENU_STATE";
    public static final String CURRENT_FRAG = "CurrentFrag";

    private PopupMenu popupMenu;

    private EntryItem deviceDetailsEntryItem;

    private SlidingMenuView scrollView;
    private View menuView;
    private ImageView btnSlide;
    private View contentView;
    private ClickListenerForScrolling onClickListener;
    private TextView redBadge;

    private static final int DISPLAY_LIMIT = 999;
    private static final String MAX_VALUE = Integer.toString(DISPLAY_LIMIT) + "+";
    public static final String APP_STARTING = "app_starting";

    private static final int ADMIN_MODE_SPINNER_DIALOG = 1;

    private List<EntryItem> menuItems;
    private GestureDetector gestureDetector;
    private TitleBarManager titleBarManager;
    private FragmentManager fm;

    private final MessageListener messageListener = new MessageListener() {
        @Override
        public void receive(Message message) throws MessageListenerException {
            receiveInternal(message);
        }
    };

    private final MessageListener closeMainActivity = new MessageListener() {
        @Override
        public void receive(Message message) throws MessageListenerException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.debug("[Main.closeMainActivity][run] Restarting UI");
                    finish();
                }
            });
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String title = titleBarManager.getTitle();
        outState.putString(CURRENT_FRAG, title);
        outState.putBoolean(MENU_STATE, scrollView.isMenuShown());
        super.onSaveInstanceState(outState);
    }

    public static void replaceFragment(FragmentTransaction fragTrans, Fragment theFragment, Logger logger) {
        fragTrans.replace(R.id.contentFragment, theFragment);
        logger.debug("fragment replaced backkeyhandler " + theFragment.getClass().getName());
        fragTrans.addToBackStack(null);
        fragTrans.commitAllowingStateLoss();
    }

    public FragmentTransaction getFragmentTransaction() {
        return fm.beginTransaction();
    }

    @Override
    protected void onResume() {
        super.onResume();

        tcStorage.setMainVisible(true);
        if (agentManager.isFirstTimeEnrollment()) {
            agentManager.clearFirstTimeEnrollment();
            if (!scrollView.isMenuShown()) {
                scrollView.toggleMenu();
            }
        }

        startPendingActionsIfRequired();
    }

    @Override
    protected void onPause() {
        super.onPause();
        tcStorage.setMainVisible(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String title = savedInstanceState.getString(CURRENT_FRAG);
        if (title != null && menuItems != null) {
            for (EntryItem eachEntry : menuItems) {
                if (title.equals(eachEntry.getTitle())) {
                    setActionBarTitle(eachEntry);
                }
            }
        }
        boolean menuWasOut = savedInstanceState.getBoolean(MENU_STATE, false);
        if (menuWasOut) {
            scrollView.showMenu();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication.getInjector().injectMembers(this);

        connectionSettings.setDisableAutoReconnect(false);
        fm = getSupportFragmentManager();
        startPendingActionsIfRequired();
        setupViews();
        setupMenu();
        if (savedInstanceState == null) {
            configureInitialFragment();
        }
        setupMenuButton();
        setupMenuScroll();
        initPopupMenu();

        messageBus.registerListener("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED", messageListener);
        messageBus.registerListener("net.sotimobicontrol.ui.RESTART", closeMainActivity);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        startPendingActionsIfRequired();
    }

    private void startPendingActionsIfRequired() {
        if (pendingActionManager.hasAnyRestrictiveActions()) {
            logger.debug("[Main][startPendingActionsIfRequired] Have restrictive action(s), summoning Pending Action Activity");
            pendingActionManager.showPendingActionActivity(this);
        }
    }

    private void configureInitialFragment() {
        FragmentTransaction ft = getFragmentTransaction();
        ft.replace(R.id.contentFragment, deviceDetailsEntryItem.getFragment());
        ft.commitAllowingStateLoss();
        setActionBarTitle(deviceDetailsEntryItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageBus.unregisterListener("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED", messageListener);
        messageBus.unregisterListener("net.sotimobicontrol.ui.RESTART", closeMainActivity);
    }

    @Override
    public void onBackPressed() {
        if (scrollView.isMenuShown()) {
            scrollView.hideMenu();
        } else if (titleBarManager.handleBackKey()) {
            return;
        } else {
            Fragment frgmCurrent = fm.findFragmentById(R.id.contentFragment);
            if (!(frgmCurrent instanceof BackKeyOverrideHandler) ||
                    !((BackKeyOverrideHandler) frgmCurrent).handleBackKey()) {
                if (!adminModeDirector.isAdminMode() && lockdownManager.isLockdownEnabled()) {
                    startDefaultHomeActivity();
                }
                super.onBackPressed();
            }
        }
    }

    private void startDefaultHomeActivity() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    private void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        menuView = inflater.inflate(R.layout.menu, null);
        setContentView(menuView);

        scrollView = (SlidingMenuView) findViewById(R.id.myScrollView);
        menuView = findViewById(R.id.menuLayout);
        contentView = inflater.inflate(R.layout.content, null);
        scrollView.setViews(menuView, contentView);
        titleBarManager = new TitleBarManager(this, contentView.findViewById(R.id.action_bar));
    }

    public TitleBarManager getTitleBarManager() {
        return titleBarManager;
    }

    private void changeLayout(ClickableItem item) {
        FragmentTransaction fragTrans = getFragmentTransaction();
        Fragment currentFrag = fm.findFragmentById(R.id.contentFragment);
        Fragment selectedFragment = item.getFragment();
        if (!selectedFragment.equals(currentFrag)) {
            replaceFragment(fragTrans, selectedFragment, logger);
            setActionBarTitle(item);
        }
    }

    private void setupMenuScroll() {
        View spacer = new View(this);
        spacer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        final View[] children = new View[]{spacer, contentView};
        int scrollToViewIdx = 1;
        scrollView.initViews(children, scrollToViewIdx, new MenuUtils.SizeCallbackForMenu(btnSlide));
    }

    private void setupMenuButton() {
        btnSlide = (ImageView) contentView.findViewById(R.id.btn_slide);
        redBadge = (TextView) contentView.findViewById(R.id.slide_button_red_badge);
        updateRedBadgeInitialValue();
        onClickListener = new ClickListenerForScrolling();
        btnSlide.setOnClickListener(onClickListener);
        View actionbarView = contentView.findViewById(R.id.action_bar);
        gestureDetector = new GestureDetector(new MyGestureDetector());
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        actionbarView.setOnTouchListener(gestureListener);
    }

    private void setupMenu() {
        ListView listView = (ListView) menuView.findViewById(R.id.menu);
        listView.setCacheColorHint(0);
        menuItems = new ArrayList<EntryItem>();
        menuItems.add(new BadgedEntryItem(getString(R.string.app_catalog_title), getAppCatFrag(), R.drawable.app_cat));
        menuItems.add(new BadgedEntryItem(getString(R.string.content_management_title), new ContentLibraryFragment(), R.drawable.content_lib));
        menuItems.add(new EntryItem(getString(R.string.message_center_title), new MessageCenterFragment(),
                R.drawable.message_center));
        deviceDetailsEntryItem = new EntryItem(getString(R.string.device_details_title), new DeviceConfigurationFragment(), R.drawable.device_config);
        menuItems.add(deviceDetailsEntryItem);
        menuItems.add(new EntryItem(getString(R.string.support_title), new SupportFragment(), R.drawable.support));

        MenuListViewAdapter entryAdapter = new MenuListViewAdapter(this, menuItems, fontManager);
        listView.setAdapter(entryAdapter);
        listView.requestFocus();
        menuView.setClickable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ClickableItem currentItem = (ClickableItem) adapterView.getItemAtPosition(position);
                changeLayout(currentItem);

                setActionBarTitle(currentItem);
                onClickListener.onClick(view);
            }
        });
    }

    private void updateRedBadgeInitialValue() {
        int totalUnreadMessages = 0;
        for (EntryItem aMenuItem : menuItems) {
            if (aMenuItem instanceof BadgedEntryItem) {
                totalUnreadMessages += (((BadgedEntryItem) aMenuItem).getBadgeNumber());
            }
        }
        updateOrHideBadgeCount(redBadge, totalUnreadMessages, false);
    }


    private AppCatalogFragment getAppCatFrag() {
        AppCatalogFragment appCatFrg = new AppCatalogFragment();
        appCatFrg.setTitleBarManager(titleBarManager);// setting titlebarmanager only for catalog as of now.
        return appCatFrg;
    }

    private void setActionBarTitle(ClickableItem currentItem) {
        String title = currentItem.getTitle();
        Assert.notNull(title);
        titleBarManager.setTitle(title);
    }

    private static String getBadgeText(int badgeNumber) {
        return (badgeNumber > DISPLAY_LIMIT ? MAX_VALUE : (badgeNumber > 0 ? Integer.toString(badgeNumber) : null));
    }

    public void receiveInternal(Message message) throws MessageListenerException {
        if (message.isSameDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED")) {
            logger.debug("++++++++++++revieced UNREAD_NUMBER_CHANGED ++++++++++++");
            if (redBadge != null) {
                updateAllBadgeNumbers(true);
            }
        }
    }

    private void updateAllBadgeNumbers(boolean runOnUIThread) {
        int totalUnreadMessages = 0;
        for (EntryItem aMenuItem : menuItems) {
            if (aMenuItem instanceof BadgedEntryItem) {
                int badgeUnreadMessages = ((BadgedEntryItem) aMenuItem).getBadgeNumber();
                updateOrHideBadgeCount(((BadgedEntryItem) aMenuItem).getBadgeNumberTextView(), badgeUnreadMessages, runOnUIThread);
                totalUnreadMessages += badgeUnreadMessages;
            }
        }
        updateOrHideBadgeCount(redBadge, totalUnreadMessages, runOnUIThread);
    }

    private void updateOrHideBadgeCount(final TextView theTV, int badgeNumber, boolean executeOnUIThread) {
        if (theTV != null) {
            if (badgeNumber <= 0) {
                if (executeOnUIThread) {
                    hideBadgeViewOnUIThread(theTV);
                } else {
                    hideBadgeView(theTV);
                }
            } else {
                if (executeOnUIThread) {
                    updateBadgeNumberOnUIThread(theTV, getBadgeText(badgeNumber));
                } else {
                    setBadgeNumber(theTV, getBadgeText(badgeNumber));
                }
            }
        }
    }

    private void hideBadgeViewOnUIThread(final TextView badgeView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideBadgeView(badgeView);
                badgeView.refreshDrawableState();
            }
        });
    }

    private static void hideBadgeView(TextView badgeView) {
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }

    private void updateBadgeNumberOnUIThread(final TextView theTV, final String theBadgeText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBadgeNumber(theTV, theBadgeText);
                theTV.refreshDrawableState();
            }
        });
    }

    private static void setBadgeNumber(TextView theTV, String theBadgeText) {
        theTV.setVisibility(View.VISIBLE);
        theTV.setText(theBadgeText);
    }

    private void initPopupMenu() {
        popupMenu = new PopupMenu(this) {

            Button modeButton; //add custom item to popup menu

            @Override
            protected List<Button> onCreatePopupMenu() {
                List<Button> menuItems = super.onCreatePopupMenu();
                modeButton = new Button(getContext());
                modeButton.setId(R.id.adminmode);
                modeButton.setText(getString(R.string.menu_administrator_mode));
                menuItems.add(modeButton);
                return menuItems;
            }

            @Override
            protected void onPreparePopupMenu() {
                if (deviceAdministrationManager.isAdminActive() && adminModeDirector.isAdminModeConfigured()) {
                    setVisible(true);
                    //configure button
                    if (adminModeDirector.isAdminMode()) {
                        modeButton.setId(R.id.usermode);
                        modeButton.setText(getString(R.string.menu_user_mode));
                    } else {
                        modeButton.setId(R.id.adminmode);
                        modeButton.setText(getString(R.string.menu_administrator_mode));
                    }
                } else {
                    setVisible(false);
                }
            }

            @Override
            protected void onMenuItemSelected(View item) {
                super.onMenuItemSelected(item);
                //check modeButton for click
                if (item.getId() == R.id.adminmode) {
                    adminModeDirector.attemptAdminMode(Main.this);
                } else if (item.getId() == R.id.usermode) {
                    adminModeDirector.enterUserMode();
                }
            }

        };
    }

    /**
     * Toggles the popup menu when the menu key is released.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            popupMenu.togglePopupMenu();
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;


        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    scrollView.toggleMenu();
                }
            } catch (Exception e) {
            }
            return false;
        }

    }


    public class ClickListenerForScrolling implements View.OnClickListener {

        public void onClick(View v) {
            scrollView.toggleMenu();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ADMIN_MODE_SPINNER_DIALOG:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.entering_admin_mode));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

}
