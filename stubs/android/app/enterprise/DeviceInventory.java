/*
 * Stand-in for Samsung's enterprise SDK device inventory, which Samsung firmware provides and
 * AOSP and Robolectric lack. It answers with the serial number of the device it was made for.
 */
package android.app.enterprise;

public class DeviceInventory {
    private final String serialNumber;

    public DeviceInventory(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
