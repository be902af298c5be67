/*
 * Carries out the install and uninstall requests that the package manager sends as intents, one at
 * a time on the IntentService worker thread. Its two InstallationAction fields are filled from the
 * application injector in the constructor. For each intent, onHandleIntent passes the intent's
 * descriptor and path to the installer when the action is ACTION_INSTALL, and to the uninstaller
 * otherwise.
 */
package net.quaritor.mobicontrol.packager;

import android.app.IntentService;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;

public class PackageInstallerService extends IntentService {

  @Inject
  @Installer
  private InstallationAction installer;

  @Inject
  @Uninstaller
  private InstallationAction uninstaller;

  public PackageInstallerService() {
    super(PackageInstallerService.class.getSimpleName());

    // The fields are injected here because the platform creates a service through its no-argument
    // constructor, so nothing can be passed in.
    BaseApplication.getInjector().injectMembers(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    PackageDescriptor packageDescriptor = intent.getParcelableExtra(DefaultSotiPackageManager.EXTRA_PACKAGE_DESCRIPTOR);
    String path = intent.getStringExtra(DefaultSotiPackageManager.EXTRA_PACKAGE_LOCATION);

    if (DefaultSotiPackageManager.ACTION_INSTALL.equals(action)) {
      startInstallation(packageDescriptor, path);
    } else {
      startUninstallation(packageDescriptor, path);
    }
  }

  private void startInstallation(PackageDescriptor descriptor, String pathToFile) {
    installer.execute(descriptor, pathToFile);
  }

  private void startUninstallation(PackageDescriptor descriptor, String pathToFile) {
    uninstaller.execute(descriptor, pathToFile);
  }
}
