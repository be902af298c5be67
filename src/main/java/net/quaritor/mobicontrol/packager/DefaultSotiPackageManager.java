/*
 * Keeps a stored descriptor for each package and moves packages from download to install or
 * uninstall. processPackage acts on the descriptor's state: a Downloaded one takes the stored id
 * and gets an install schedule, a PendingInstall one is saved or updated, and a PendingUninstall
 * one is marked and sent off to uninstall. install either starts installation now or schedules it.
 * Both installs and uninstalls run by sending an intent with the descriptor and a path to
 * PackageInstallerService. As a message listener it also makes a received package file Downloaded
 * and, on the agent wipe message, uninstalls every installed package directly.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;
import java.util.Date;
import java.util.List;

import net.quaritor.comm.asyncfile.AsyncFileStorage;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptorStorage;
import net.quaritor.mobicontrol.packager.pcg.PackageState;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.util.Environment;

import org.jetbrains.annotations.NotNull;

/**
 * SOTI Package Manager
 */
@SubscribeTo(destinations = { "net.quaritor.mobicontrol.agentWipe", AsyncFileStorage.FILE_RECEIVED })
public class DefaultSotiPackageManager implements SotiPackageManager, MessageListener {
    // PackageInstallerService treats ACTION_INSTALL as an install and any other action as an
    // uninstall.
    public static final String ACTION_INSTALL = "net.quaritor.mobicontrol.android.INSTALL";
    public static final String ACTION_UNINSTALL = "net.quaritor.mobicontrol.android.UNINSTALL";
    // PackageInstallerService reads the descriptor extra as a Parcelable and the location extra as
    // a string; the name extra is set on every request this class sends.
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_PACKAGE_DESCRIPTOR = "package_descriptor";
    public static final String EXTRA_PACKAGE_LOCATION = "package_path";

    private final Context context;
    // This is a Provider, so a PackageInstaller is obtained only when a deferred install has to
    // report status.
    private final Provider<PackageInstaller> baseInstaller;
    private final PackageDescriptorStorage packageDescriptorStorage;
    private final Logger logger;
    private final Environment environment;
    private final Scheduler scheduler;
    // This uninstall action is called directly, without the service, during the wipe handling in
    // receive.
    private final Provider<InstallationAction> uninstaller;

    @Inject
    public DefaultSotiPackageManager(@NotNull Context context,
                                     @NotNull PackageDescriptorStorage packageDescriptorStorage,
                                     @NotNull Logger logger,
                                     @NotNull Environment environment,
                                     @NotNull Scheduler scheduler,
                                     @NotNull Provider<PackageInstaller> packageInstaller,
                                     @NotNull @Uninstaller Provider<InstallationAction> uninstaller) {
        baseInstaller = packageInstaller;
        this.uninstaller = uninstaller;
        this.context = context;
        this.packageDescriptorStorage = packageDescriptorStorage;
        this.logger = logger;
        this.environment = environment;
        this.scheduler = scheduler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int processPackage(PackageDescriptor packageDescription) throws MobiControlException {

        String packageName = packageDescription.getName();

        PackageDescriptor existingPck;
        // The incoming state picks the branch. For PendingUninstall the stored descriptor is
        // changed and written; the other branches write the descriptor that was passed in.
        switch (packageDescription.getState()) {
            case Downloaded:
                // If no descriptor is stored under this name, a Downloaded descriptor is dropped:
                // nothing is saved or scheduled.
                existingPck = packageDescriptorStorage.findByName(packageName);
                if (existingPck != null) {
                    // file has been downloaded, so update package descriptor
                    packageDescription.setId(existingPck.getId());
                    packageDescriptorStorage.update(packageDescription);
                    // schedulePackage also marks the descriptor Downloaded, sets the deferred
                    // status code and writes it again.
                    schedulePackage(packageDescription.getInstallSchedule(), packageDescription);
                }
                break;
            case PendingInstall:
                existingPck = packageDescriptorStorage.findByName(packageName);
                if (existingPck != null) {
                    // Copying the stored id makes the update target the record already kept for
                    // this name.
                    packageDescription.setId(existingPck.getId());
                    packageDescriptorStorage.update(packageDescription);
                } else {
                    // no stored descriptor yet, save it to be installed later
                    packageDescriptorStorage.save(packageDescription);
                }
                break;
            case PendingUninstall:
                existingPck = packageDescriptorStorage.findByName(packageName);

                // Uninstalling needs a stored descriptor; without one the caller gets a
                // MobiControlException.
                if (existingPck == null) {
                    throw new MobiControlException("No package descriptor found for package " + packageName);
                }
                // A Downloaded package still has a registered install schedule, so that schedule
                // is removed before the uninstall starts; otherwise it would stay with the
                // scheduler.
                if (existingPck.getState() == PackageState.Downloaded) {
                    scheduler.remove(existingPck.getInstallSchedule().getId());
                }
                // immediately mark package to be uninstalled and save
                existingPck.markToBeUninstalled();
                packageDescriptorStorage.update(existingPck);

                // And then start uninstalling.
                startUninstalling(existingPck);
                break;
            default:
                // Any other state throws an unchecked IllegalStateException, not a
                // MobiControlException.
                throw new IllegalStateException("Invalid package descriptor state: " + packageDescription.getState());
        }
        // The method returns 0 whenever it returns; failures show up only as exceptions.
        return 0;
    }

    // Any schedule with the same id is removed before the new one is added, so a package has at
    // most one install listener. The descriptor is then written as Downloaded with the deferred
    // status code.
    private void schedulePackage(PackageInstallSchedule schedule, PackageDescriptor packageDescriptor) {
        if (scheduler.exists(schedule.getId())) {
            logger.debug("[DefaultSotiPackageManager][install] Package [%s] installation was previously scheduled. remove ", packageDescriptor.getName());
            scheduler.remove(schedule.getId());
        }

        logger.debug("[DefaultSotiPackageManager][install] package [%s] is going to be installed on [%s]",
                packageDescriptor.getName(),
                new Date(schedule.getNextTime(System.currentTimeMillis())));

        scheduler.add(schedule, new PackageInstallScheduleListener(packageDescriptor.getName(), this));
        packageDescriptor.markAsDownloaded();
        packageDescriptor.setDsStatus(InstallationStatus.DEFFERED.getProtocolErrorCode());
        packageDescriptorStorage.update(packageDescriptor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int install(String packageName, boolean isImmediate) {

        // packageName may be a full path. Only its last element is used, both to find the
        // descriptor and to build the location in the package folder: for example "/x/app.apk"
        // looks up "app.apk" and installs from the package folder plus "app.apk".
        File file = new File(packageName);

        PackageDescriptor pck = packageDescriptorStorage.findByName(file.getName());
        // An unknown package is only logged, and the method still returns 0.
        if (pck == null) {
            logger.error("[DefaultSotiPackageManager][install] Package [%s] doesn't exists", packageName);
        } else {
            PackageState state = pck.getState();
            // Only PendingInstall and Downloaded packages are acted on; in any other state the
            // call does nothing.
            if (state == PackageState.PendingInstall || state == PackageState.Downloaded) {
                PackageInstallSchedule schedule = pck.getInstallSchedule();

                logger.debug("[DefaultSotiPackageManager][install] package [%s], device local time[%s] windows time[%s] time send as utc[%s]installImmediatelly[%s]",
                        pck.getName(),
                        new Date(schedule.getNextTime(System.currentTimeMillis())),
                        pck.getInstallDate(),
                        Boolean.valueOf(pck.getUseUTC() != 0).toString(),
                        Boolean.valueOf(isImmediate).toString());

                // The package installs now if isImmediate is set or the schedule says its time has
                // come. Otherwise it is scheduled again, and the installer is asked to report
                // package status once everything is done.
                if (isImmediate || schedule.isTimeToInstall(System.currentTimeMillis())) {
                    logger.debug("[DefaultSotiPackageManager][install] start installation of package %s ", pck.getName());
                    // The folder and file name are joined without adding a separator, so the
                    // folder string must already end with one.
                    startInstallation(pck, environment.getAppDataPkgFolder() + file.getName());
                } else {
                    schedulePackage(schedule, pck);
                    baseInstaller.get().reportPackagesStatusToDsWhenAllDone();
                }
            }
        }

        return 0;
    }

    private void startInstallation(PackageDescriptor packageDescriptor, String pathToPackage) {
        // Starting the service returns at once. Installation runs later on the service's worker
        // thread, so this method does not wait for the result.
        Intent installer = new Intent(context, PackageInstallerService.class);
        installer.setAction(ACTION_INSTALL);
        installer.putExtra(EXTRA_PACKAGE_NAME, packageDescriptor.getName());
        installer.putExtra(EXTRA_PACKAGE_DESCRIPTOR, packageDescriptor);
        installer.putExtra(EXTRA_PACKAGE_LOCATION, pathToPackage);

        context.startService(installer);
    }

    private void startUninstalling(PackageDescriptor packageDescription) {
        Intent unInstaller = new Intent(context, PackageInstallerService.class);
        unInstaller.setAction(ACTION_UNINSTALL);
        unInstaller.putExtra(EXTRA_PACKAGE_NAME, packageDescription.getName());
        // The location is the literal prefix "%tmp%" followed by the package name, and the
        // uninstall action receives it unchanged.
        unInstaller.putExtra(EXTRA_PACKAGE_LOCATION, "%tmp%" + packageDescription.getName());
        unInstaller.putExtra(EXTRA_PACKAGE_DESCRIPTOR, packageDescription);

        context.startService(unInstaller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int uninstallPackage(String packageName) {
        // Returns -1 when no descriptor matches the name and 0 once the uninstall request is sent;
        // the result says nothing about whether the uninstall itself succeeds.
        PackageDescriptor desc = packageDescriptorStorage.findByName(packageName);

        int result;
        if (desc == null) {
            logger.info("Cannot find package descriptor for " + packageName);
            result = -1;
        } else {
            // The schedule id is "PACKAGE_INSTALL_SCHEDULE_" plus the descriptor id, so id 42
            // gives "PACKAGE_INSTALL_SCHEDULE_42". Any pending install for the package is
            // cancelled before uninstalling.
            String scheduleId = "PACKAGE_INSTALL_SCHEDULE_" + Long.toString(desc.getId());
            if (scheduler.exists(scheduleId)) {
                scheduler.remove(scheduleId);
            }
            startUninstalling(desc);
            result = 0;
        }

        return result;
    }

 /**
     * {@inheritDoc}
     */
    @Override
    public void forceReinstallPackages() {
        // Only installed packages whose file is still in the package folder are reinstalled. Each
        // is marked and saved before install is called, because install reloads the descriptor
        // from storage and checks its state. Passing true makes it install at once instead of
        // scheduling.
        List<PackageDescriptor> pcgList = packageDescriptorStorage.findInstalled();

        for (PackageDescriptor pcg : pcgList) {
            if (new File(environment.getAppDataPkgFolder() + pcg.getName()).exists()) {
                pcg.markToBeInstalled();
                packageDescriptorStorage.update(pcg);
                install(pcg.getName(), true);
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearPackageRecords() {
        packageDescriptorStorage.clearAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void receive(Message message) throws MessageListenerException {
        // A FILE_RECEIVED message counts as a package file arriving. The only other destination
        // subscribed to is the agent wipe, which runs the rollback below.
        if (message.isSameDestination(AsyncFileStorage.FILE_RECEIVED)) {
            packageFileReceived(message.getExtraData().getString("file"));
            return;
        }
        logger.debug("[DefaultSotiPackageManager][onRollback] - begin");
        // Each installed package is uninstalled on the calling thread through the provider's
        // action, not through the service.
        List<PackageDescriptor> packageDescriptorList = packageDescriptorStorage.findInstalled();
        logger.debug("[DefaultSotiPackageManager][onRollback] - installed packages: %s", packageDescriptorList);
        for (PackageDescriptor packageDescriptor : packageDescriptorList) {
            // Uninstalled here, before the wipe empties the package table and deletes the package folder.
            uninstaller.get().execute(packageDescriptor, environment.getAppDataPkgFolder() + packageDescriptor.getName());
            logger.debug("[DefaultSotiPackageManager][onRollback] - package: [%s] uninstalled.", packageDescriptor.getName());
        }
        logger.debug("[DefaultSotiPackageManager][onRollback] - end");
    }

    /**
     * A package file that has arrived in the package folder makes its pending package Downloaded,
     * so it installs at its install time.
     */
    private void packageFileReceived(String path) throws MessageListenerException {
        File file = new File(path);
        PackageDescriptor pck = packageDescriptorStorage.findByName(file.getName());
        // The package must be PendingInstall and the file must sit exactly at the package folder
        // plus its name; other cases are ignored. For example, with folder "/pkg/", "/pkg/app.apk"
        // matches and "/other/app.apk" does not.
        if (pck != null && pck.getState() == PackageState.PendingInstall
                && path.equals(environment.getAppDataPkgFolder() + file.getName())) {
            // The package is marked Downloaded first so that processPackage takes the Downloaded
            // branch, which updates the record and schedules the install.
            pck.markAsDownloaded();
            try {
                processPackage(pck);
            } catch (MobiControlException e) {
                // The checked MobiControlException is wrapped because receive may only throw
                // MessageListenerException.
                throw new MessageListenerException("Package " + pck.getName() + " failed", e);
            }
        }
    }

}
