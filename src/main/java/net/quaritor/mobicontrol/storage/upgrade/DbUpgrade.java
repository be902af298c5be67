/*
 * A value key naming one version step, used to look up Java upgrade handlers. Equality and hashing
 * use both versions, so a freshly built step finds the handler registered under an equal one.
 */
package net.quaritor.mobicontrol.storage.upgrade;

public final class DbUpgrade {
    private final int oldVersion;
    private final int newVersion;

    private DbUpgrade(int oldVersion, int newVersion) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    public static DbUpgrade versionStep(int oldVersion, int newVersion) {
        return new DbUpgrade(oldVersion, newVersion);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            DbUpgrade that = (DbUpgrade) o;

            if (oldVersion != that.oldVersion) {
                result = false;
            } else if (newVersion != that.newVersion) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = oldVersion;
        // Standard 31-multiplier mix; step 6→7 hashes to 31 × 6 + 7 = 193.
        result = 31 * result + newVersion;
        return result;
    }
}
