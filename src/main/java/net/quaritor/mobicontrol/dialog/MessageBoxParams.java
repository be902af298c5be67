package net.quaritor.mobicontrol.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * This class holds settings for message box. Can be used directly with Android intent mechanism
 */
public class MessageBoxParams implements Parcelable {
    private static final String MESSAGE_BOX_ACTION = ".DISPLAY_MESSAGE_BOX";

    public static final Creator<MessageBoxParams> CREATOR = new Creator<MessageBoxParams>() {
        @Override
        public MessageBoxParams createFromParcel(final Parcel source) {
            // Fields must be read in exactly the order writeToParcel writes them.
            final String message = source.readString();
            final String title = source.readString();
            final int timeOut = source.readInt();
            // valueOf throws if the stored name is not a MessageBoxIcon constant.
            final MessageBoxIcon iconType = MessageBoxIcon.valueOf(source.readString());
            // The type falls back to 0 when nothing is left to read. writeToParcel always writes
            // it.
            final int type = (source.dataAvail() > 0) ? source.readInt() : 0;

            final int defaultResultCode = source.readInt();
            final int timeoutResultCode = source.readInt();
            // withIconType must follow withMessage, because withMessage resets the icon to
            // INFORMATION.
            return new MessageBoxParams().withTitle(title).withMessage(message).withTimeOut(timeOut).withIconType(iconType).withType(type).setDefaultResultCode(defaultResultCode)
                    .setTimeoutResultCode(timeoutResultCode);
        }

        @Override
        public MessageBoxParams[] newArray(final int size) {
            return new MessageBoxParams[size];
        }
    };

    /**
     * No getter exposes the default result code; it only travels through the parcel.
     */
    public static final int UNDEFINED_RESULT_CODE = -2;
    public static final int TIMEOUT_DEFAULT_RETURN_CODE = 0; // Result code that returned when timeout is expired

    private String message = "";
    private String title = "";
    private int timeOut;
    private MessageBoxIcon iconType = MessageBoxIcon.INFORMATION;
    private int messageBoxType;
    private int defaultResultCode = UNDEFINED_RESULT_CODE;
    private int timeoutResultCode = TIMEOUT_DEFAULT_RETURN_CODE;

    /**
     * Creates Intent that retrieves settings for this message box.
     * @param context context providing the package name
     * @return created Intent instance with necessary parameters
     */
    public Intent createIntent(final Context context) {
        // Action is the package name plus the suffix, for example "a.b" gives
        // "a.b.DISPLAY_MESSAGE_BOX".
        final Intent intent = new Intent(context.getPackageName() + MESSAGE_BOX_ACTION);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("params", this);
        // setFlags replaces any earlier flags. NEW_TASK lets the intent be started from a
        // non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Sets message text for message box
     * @param message text to show
     * @return this
     */
    public MessageBoxParams withMessage(@NotNull final String message) {
        this.message = message;
        // Setting a message resets the icon, so an icon must be set after the message to take
        // effect.
        iconType = MessageBoxIcon.INFORMATION;
        return this;
    }

    /**
     * Sets title for message box
     * @param title text to show
     * @return this
     */
    public MessageBoxParams withTitle(@NotNull final String title) {
        this.title = title;
        return this;
    }

    /**
     * Sets timeout for message box auto close. When this time is expired, message box will be closed
     * and timeout result code ({@link #setTimeoutResultCode(int)}) will be applied
     * @param timeOut auto close timeout
     * @return this
     */
    public MessageBoxParams withTimeOut(final int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public MessageBoxParams withIconType(final MessageBoxIcon iconType) {
        this.iconType = iconType;
        return this;
    }

    public MessageBoxParams setDefaultResultCode(final int resultCode) {
        this.defaultResultCode = resultCode;
        return this;
    }

    public MessageBoxParams setTimeoutResultCode(final int resultCode) {
        this.timeoutResultCode = resultCode;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getAutocloseTimeout() {
        return timeOut;
    }

    public MessageBoxIcon getIconType() {
        return iconType;
    }

    public int getType() {
        return messageBoxType;
    }

    public int getTimeoutResultCode() {
        return timeoutResultCode;
    }

    public MessageBoxParams withType(final int type) {
        this.messageBoxType = type;
        return this;
    }

    @Override
    public String toString() {
        // The type prints as eight hex digits, for example 1 gives "00000001".
        return String.format("MessageBoxParams [Title=%s, Message=%s, Timeout=%d, Type=%08x, Icon=%s, TimeOutRC=%s]", title, message, timeOut, messageBoxType, iconType, timeoutResultCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(message);
        dest.writeString(title);
        dest.writeInt(timeOut);
        dest.writeString(iconType.name());
        dest.writeInt(messageBoxType);
        dest.writeInt(defaultResultCode);
        dest.writeInt(timeoutResultCode);
    }
}
