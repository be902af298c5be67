/*
 * Stand-in for the device inventory of Samsung's enterprise SDK, which Samsung firmware provides
 * and AOSP and Robolectric lack. It reports the serial number a test or a run gives it.
 */
package android.app.enterprise;

public class DeviceInventory {
    private String serialNumber;

    /**
     * Sets the serial number the device reports, or null for one that reports none.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
