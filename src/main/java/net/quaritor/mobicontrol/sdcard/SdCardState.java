package net.quaritor.mobicontrol.sdcard;

public enum SdCardState {
    SD_CARD_REMOVED,
    SD_CARD_UNMOUNTED,
    SD_CARD_MOUNTED,
    SD_CARD_USB_SHARED,
    SD_CARD_UNKNOWN
}
