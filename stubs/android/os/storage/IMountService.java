/*
 * Stand-in for Android's hidden mount service interface (android.os.storage.IMountService), which
 * Android replaced by IStorageManager in API 26 and which SDK 35 and Robolectric lack. Its Stub
 * plays the device's mount service: it keeps the volumes a test or a run gives it and the state of
 * each, and answers from them. A test or a run registers it under the service name "mount".
 */
package android.os.storage;

import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public interface IMountService extends IInterface {
    int mountVolume(String mountPoint) throws RemoteException;

    void unmountVolume(String mountPoint, boolean force) throws RemoteException;

    void unmountVolume(String mountPoint, boolean force, boolean removeEncryption) throws RemoteException;

    int formatVolume(String mountPoint) throws RemoteException;

    String getVolumeState(String mountPoint) throws RemoteException;

    StorageVolume[] getVolumeList() throws RemoteException;

    int[] getStorageUsers(String path) throws RemoteException;

    void setUsbMassStorageEnabled(boolean enable) throws RemoteException;

    boolean isUsbMassStorageEnabled() throws RemoteException;

    boolean isUsbMassStorageConnected() throws RemoteException;

    class Stub extends Binder implements IMountService {
        private static final String DESCRIPTOR = "android.os.storage.IMountService";
        private static final int OPERATION_SUCCEEDED = 0;
        private static final int STORAGE_MOUNTED = -6;

        private final StorageVolume[] volumes;
        private final Map<String, String> states = new HashMap<>();
        private boolean usbMassStorageEnabled;

        public Stub(StorageVolume... volumes) {
            this.volumes = volumes;
            for (StorageVolume volume : volumes) {
                states.put(volume.getPath(), volume.getState());
            }
            attachInterface(this, DESCRIPTOR);
        }

        public static IMountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMountService ? (IMountService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized int mountVolume(String mountPoint) {
            states.put(mountPoint, Environment.MEDIA_MOUNTED);
            return OPERATION_SUCCEEDED;
        }

        @Override
        public void unmountVolume(String mountPoint, boolean force) {
            unmountVolume(mountPoint, force, false);
        }

        @Override
        public synchronized void unmountVolume(String mountPoint, boolean force, boolean removeEncryption) {
            states.put(mountPoint, Environment.MEDIA_UNMOUNTED);
        }

        @Override
        public synchronized int formatVolume(String mountPoint) {
            return Environment.MEDIA_MOUNTED.equals(states.get(mountPoint)) ? STORAGE_MOUNTED : OPERATION_SUCCEEDED;
        }

        @Override
        public synchronized String getVolumeState(String mountPoint) {
            String state = states.get(mountPoint);
            return state == null ? Environment.MEDIA_REMOVED : state;
        }

        @Override
        public StorageVolume[] getVolumeList() {
            return volumes.clone();
        }

        @Override
        public int[] getStorageUsers(String path) {
            return new int[0];
        }

        @Override
        public synchronized void setUsbMassStorageEnabled(boolean enable) {
            usbMassStorageEnabled = enable;
            for (Map.Entry<String, String> entry : states.entrySet()) {
                entry.setValue(enable ? Environment.MEDIA_SHARED : Environment.MEDIA_MOUNTED);
            }
        }

        @Override
        public synchronized boolean isUsbMassStorageEnabled() {
            return usbMassStorageEnabled;
        }

        @Override
        public boolean isUsbMassStorageConnected() {
            return false;
        }
    }
}
