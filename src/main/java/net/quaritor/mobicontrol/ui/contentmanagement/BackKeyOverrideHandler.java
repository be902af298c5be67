package net.quaritor.mobicontrol.ui.contentmanagement;

public interface BackKeyOverrideHandler {
    boolean handleBackKey();
}
