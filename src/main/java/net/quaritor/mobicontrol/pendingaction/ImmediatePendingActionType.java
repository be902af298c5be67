package net.quaritor.mobicontrol.pendingaction;

/**
 * Type of an immediate pending action.
 */
public enum ImmediatePendingActionType {
    // NOT_IMMEDIATE	-	immediate activity doesn't need to be shown
    // DISPLAY_PANEL	-	immediate activity but the activity only show the global pending action panel
    // DISPLAY_ITEM		-	immediate activity but the activity show only the pending action item, not global one
    NOT_IMMEDIATE(false, false),
    DISPLAY_PANEL(true, false),
    DISPLAY_ITEM(true, true);

    private final boolean isImmediate;
    private final boolean displayItem;

    ImmediatePendingActionType(final boolean isImmediate, final boolean displayItem) {
        this.isImmediate = isImmediate;
        this.displayItem = displayItem;
    }

    public boolean isImmediate() {
        return isImmediate;
    }

    public boolean shouldDisplayItem() {
        return displayItem;
    }
}
