/*
 * Defines every pending action kind with four attributes: a default priority, a blocking flag, how
 * it is displayed immediately, and whether it restricts the device. PendingActionStorage sorts
 * rows by priority, and PendingActionManager reads isImmediate, isImmediateItem and isRestrictive
 * to choose popups and restrictive checks.
 */
package net.quaritor.mobicontrol.pendingaction;

import static net.quaritor.mobicontrol.pendingaction.ImmediatePendingActionType.DISPLAY_ITEM;
import static net.quaritor.mobicontrol.pendingaction.ImmediatePendingActionType.DISPLAY_PANEL;
import static net.quaritor.mobicontrol.pendingaction.ImmediatePendingActionType.NOT_IMMEDIATE;

/**
 * List of all possible pending actions.
 * Initially actions SORT ORDER - is non-declined actions should be shown in specific order!
 * <lu>
 *     <li>DS_AUTH</li>
 *     <li>TC_TYPE</li>
 *     <li>DEVICE_ADMIN</li>
 *     <li>PASSWORD_POLICY</li>
 *     <li>PASSWORD_EXPIRED</li>
 *     <li>PASSWORD_EXPIRING</li>
 *     <li>ENCRYPTION</li>
 *     <li>CREDENTIAL_STORAGE_UNLOCK</li>
 * </lu>
 * Then all {@link PendingActionType#isImmediate()} = FALSE items
 */
public enum PendingActionType {
    //                       PRIO BLOCKING UI ITEM        RESTRICTIVE
    DS_AUTH                 (0 , true, DISPLAY_ITEM, true),
    TC_TYPE                 (3 , true, DISPLAY_ITEM, true),
    DEVICE_ADMIN            (5 , true, DISPLAY_ITEM, true),
    PASSWORD_POLICY         (10, true , DISPLAY_PANEL, true),
    PASSWORD_EXPIRED        (12, true , DISPLAY_PANEL, false),
    PASSWORD_EXPIRING       (13, false, NOT_IMMEDIATE, false),
    ENCRYPTION              (15, true , DISPLAY_PANEL, true),
    CREDENTIAL_STORAGE_UNLOCK (17, true , DISPLAY_PANEL, true),
    //equal priority, not ordered among themselves
    EMAIL                   (20, false, NOT_IMMEDIATE, false),
    /**
     * These priority-20 types tie, and storage orders only by priority, so their relative order is
     * whatever SQLite returns.
     */
    EAS                     (20, false, NOT_IMMEDIATE, false),
    VPN                     (20, false, NOT_IMMEDIATE, false),
    /**
     * Not blocking, yet it still counts as immediate through its display kind.
     */
    INSTALL_CERTIFICATE     (20, false, DISPLAY_PANEL, false),
    MALWARE_QUARANTINE      (20, false, NOT_IMMEDIATE, false),
    APPLICATION_UNINSTALL   (20, true, DISPLAY_PANEL, true),
    MALWARE_RESTORE(20, false, NOT_IMMEDIATE, false);

    /**
     * Default priority; a stored row whose priority differs is restored with modifyPriority
     * instead.
     */
    private final int priority;
    private final boolean blockingFlag;
    private final ImmediatePendingActionType immediateFlag;
    private final boolean restrictiveFlag;

    PendingActionType(final int priority, final boolean blockingFlag, final ImmediatePendingActionType immediateFlag, final boolean restrictiveFlag) {
        this.priority = priority;
        this.blockingFlag = blockingFlag;
        this.immediateFlag = immediateFlag;
        this.restrictiveFlag = restrictiveFlag;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isBlocking() {
        return blockingFlag;
    }

    /**
     * Delegates to the display kind; PendingActionManager.add uses this to decide whether to send
     * the first immediate action's own message or a plain PENDING_ACTION_ADDED broadcast.
     */
    public boolean isImmediate() {
        return immediateFlag.isImmediate();
    }

    public boolean isImmediateItem() {
        return immediateFlag.shouldDisplayItem();
    }

    /**
     * Drives hasAnyRestrictiveActions; PASSWORD_EXPIRED is immediate but not restrictive.
     */
    public boolean isRestrictive() {
        return restrictiveFlag;
    }
}
