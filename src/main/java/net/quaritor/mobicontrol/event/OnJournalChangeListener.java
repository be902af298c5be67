package net.quaritor.mobicontrol.event;

/**
 * Told when an event is added to the journal; may be called on any thread.
 */
public interface OnJournalChangeListener {
    void journalChanged();
}
