package net.quaritor.mobicontrol.ui.contentmanagement;

public interface NewItemCounter {
    int getNewItemCount();
}
