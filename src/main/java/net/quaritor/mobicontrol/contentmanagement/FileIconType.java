package net.quaritor.mobicontrol.contentmanagement;

import java.util.Locale;

import net.quaritor.mobicontrol.common.R;

/**
 * The icon shown for a content library file, by the extension of its name.
 */
public enum FileIconType {
    WORD(R.drawable.app_word, "doc", "docx", "rtf", "odt"),
    EXCEL(R.drawable.app_excel, "xls", "xlsx", "csv", "ods"),
    POWERPOINT(R.drawable.app_powerpoint, "ppt", "pptx", "pps", "ppsx", "odp"),
    PDF(R.drawable.app_pdf, "pdf"),
    PICTURE(R.drawable.app_picture, "jpg", "jpeg", "png", "gif", "bmp", "webp"),
    MUSIC(R.drawable.app_music, "mp3", "wav", "ogg", "m4a", "aac", "wma", "mid"),
    VIDEO(R.drawable.app_video, "mp4", "3gp", "avi", "mkv", "mov", "wmv", "webm"),
    NOTEPAD(R.drawable.app_notepad, "txt", "log", "ini", "xml", "htm", "html");

    private final int iconId;
    private final String[] extensions;

    FileIconType(final int iconId, final String... extensions) {
        this.iconId = iconId;
        this.extensions = extensions;
    }

    /**
     * The drawable for the file's extension; app_default for an unknown or missing one.
     */
    public static int getIconIdByExt(final String fileName) {
        if (fileName != null) {
            final int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                final String extension = fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
                for (final FileIconType type : values()) {
                    for (final String known : type.extensions) {
                        if (known.equals(extension)) {
                            return type.iconId;
                        }
                    }
                }
            }
        }
        return R.drawable.app_default;
    }
}
