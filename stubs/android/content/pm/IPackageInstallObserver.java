/*
 * Stand-in for Android's hidden package-install callback interface, which SDK 35 no longer has
 * (it kept only IPackageInstallObserver2). The package manager calls packageInstalled with the
 * installed package and its result code.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
