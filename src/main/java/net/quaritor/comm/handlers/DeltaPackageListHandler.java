/*
 * Reconciles the server's package list with the packages stored as pending. Each listed package is
 * parsed, dropped from the pending list if it is there, and passed to the package manager. Pending
 * packages still left after that loop are marked for uninstall and passed too. A bad entry is
 * logged and skipped; an IOException while reading the list skips the rest of both loops. A
 * request still gets its response either way.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import net.quaritor.comm.CommDeltaPackageListMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.packager.SotiPackageManager;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptor;
import net.quaritor.mobicontrol.packager.pcg.PackageDescriptorStorage;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Handles the CommDeltaPackageListMsg message. Processes the package list and sends them individually to be handled by
 * the packager subsystem.
 *
 *
 */
public class DeltaPackageListHandler extends MessageHandlerBase<CommDeltaPackageListMsg> {

	private final SotiPackageManager packageManager;
	private final PackageDescriptorStorage packageDescriptorStorage;


	/**
	 * Create new handler.
	 *
	 * @param commQueue
	 *            Client for sending the message back to controller.
	 * @param packageManager
	 *            Package manager which processes the packages.
	 * @param logger
	 *            Logger
	 * @param packageDescriptorStorage
	 *           package descriptor storage
	 */
	@Inject
	public DeltaPackageListHandler(final OutgoingConnection commQueue,
			final SotiPackageManager packageManager,
			final Logger logger,
			PackageDescriptorStorage packageDescriptorStorage) {
		super(commQueue, logger);
		Assert.notNull(packageManager, "packageManager parameter can't be null.");

		this.packageManager = packageManager;
		this.packageDescriptorStorage = packageDescriptorStorage;
	}

	@Override
	public void handle(final CommDeltaPackageListMsg msg) throws CommException {
		List<PackageDescriptor> allPendingPackages = packageDescriptorStorage.getAllPendingPackages();
		int packageCount = msg.getPackagesCount();
		// Rewinds the master list so the reads start from its first entry, whatever was read
		// before.
		msg.getMasterList().setPosition(0);
		try {
			msg.getMasterList().readString(); // skip the leading entry
			// i runs from 1 to packageCount and is passed as the package index; with a count of 3,
			// one leading entry is skipped and three packages are read.
			for (int i = 1; i <= packageCount; i++) {
				String value = msg.getMasterList().readString();
				KeyValueString pkgInfo = new KeyValueString(value,'"');
				getLogger().debug("Package: " + pkgInfo.toString());
				try {
					PackageDescriptor current = PackageDescriptor.valueOf(pkgInfo,i);
					// Removing the match here leaves the cleanup loop only with pending packages
					// the server no longer lists.
					removePackageIfExists(allPendingPackages,current);
					packageManager.processPackage(current);
				}catch (MobiControlException e) {
					// When valueOf fails, the entry was never removed from the pending list, so a
					// matching pending package is marked for uninstall below.
					getLogger().error("Invalid package desc in DELTA_PACKAGE_LIST_MSG",e);
				}
			}
			for(PackageDescriptor packageDescriptor: allPendingPackages){
				try{
					getLogger().error("remove outdated package: %s", packageDescriptor);
					// The mark is set before processPackage, so the manager receives this package
					// as an uninstall.
					packageDescriptor.markToBeUninstalled();
					packageManager.processPackage(packageDescriptor);
				}catch(MobiControlException e){
					getLogger().error("This usecase should be investigated more. DS doesn't send uninstall command for pending to install package",e);
				}
			}
		} catch (IOException e) {
			getLogger().error("Invalid DELTA_PACKAGE_LIST_MSG",e);
		}
		// Only requests get a reply, even after the list failed to read.
		if (msg.isRequest()) {
			sendResponse(msg);
		}

	}

	/**
	 * Compares names ignoring case and ids with Objects.equals, so two null ids count as equal.
	 * Only the last match found is removed; if there are duplicates, the earlier matches stay
	 * pending and get uninstalled later. The removal happens after the loop, which avoids changing
	 * the list while iterating it.
	 */
	private void removePackageIfExists( List<PackageDescriptor> allPackages ,PackageDescriptor current){

		PackageDescriptor packageToRemove = null;
		// match on both name and package id
		for(PackageDescriptor packageDescriptor : allPackages){
			if(packageDescriptor.getName().equalsIgnoreCase(current.getName())
					&&(java.util.Objects.equals(packageDescriptor.getPackageId(), current.getPackageId()))) {
				packageToRemove = packageDescriptor;
			}
		}
		if(packageToRemove != null){
			allPackages.remove(packageToRemove);
		}
	}
}
