package net.quaritor.mobicontrol.admin;

import net.quaritor.mobicontrol.util.Assert;

public abstract class BaseAdminRunnable<T extends Throwable> implements AdminRunnable<T> {
    private final String description;

    protected BaseAdminRunnable(String description) {
        Assert.hasLength(description, "description parameter can't be null or empty.");
        this.description = description;
    }

    @Override
    public String describe() {
        return description;
    }
}
