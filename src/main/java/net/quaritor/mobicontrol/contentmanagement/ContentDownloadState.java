package net.quaritor.mobicontrol.contentmanagement;

/**
 * Where a content library download stands.
 */
public enum ContentDownloadState {
    Queued,
    Downloaded
}
