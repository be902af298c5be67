package net.quaritor.mobicontrol.notification;

import android.content.Intent;

/**
 * A notification the agent shows in the status bar: its id, title, text, the intent a tap starts
 * and whether it makes a sound.
 */
public final class NotificationMessage {
    public static final int DEFAULT_ID = 1;

    private final int id;
    private final String title;
    private final String message;
    private final Intent intent;
    private final boolean sound;
    private final boolean cancelPrevious;
    private final boolean autoCancel;

    private NotificationMessage(final Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.message = builder.message;
        this.intent = builder.intent;
        this.sound = builder.sound;
        this.cancelPrevious = builder.cancelPrevious;
        this.autoCancel = builder.autoCancel;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isCancelPrevious() {
        return cancelPrevious;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public static final class Builder {
        private int id;
        private String title;
        private String message;
        private Intent intent;
        private boolean sound;
        private boolean cancelPrevious;
        private boolean autoCancel;

        private Builder() {
        }

        public Builder withId(final int id) {
            this.id = id;
            return this;
        }

        public Builder withTitle(final String title) {
            this.title = title;
            return this;
        }

        public Builder withDefaultId() {
            this.id = DEFAULT_ID;
            return this;
        }

        public Builder withMessage(final String message) {
            this.message = message;
            return this;
        }

        public Builder shouldCancelPrevious() {
            this.cancelPrevious = true;
            return this;
        }

        public Builder shouldAutoCancel() {
            this.autoCancel = true;
            return this;
        }

        public Builder withEmptyMessage() {
            this.message = "";
            return this;
        }

        public Builder withIntent(final Intent intent) {
            this.intent = intent;
            return this;
        }

        public Builder shouldSound() {
            this.sound = true;
            return this;
        }

        public NotificationMessage build() {
            return new NotificationMessage(this);
        }
    }
}
