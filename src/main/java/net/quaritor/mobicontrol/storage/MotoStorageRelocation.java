/*
 * Moves the agent's database folder and app folders into a persistent target directory and
 * replaces the sandbox copies with symbolic links created by the shell command "ln -s". The
 * constructor fills the folder lists, classifies the install by running "ls -l" on the app data
 * directory, and records whether the target path starts with "/enterprise", which alone answers
 * isRelocationRequired. relocateStorage then uses that class, 0 to 3: it copies the sandbox data
 * out first for class 1, relinks an existing target for class 0 or 1, moves mass content folders
 * back into the sandbox for class 3, or creates a fresh target and links when none exists. At the
 * end it gives the whole target tree to the app uid with fixed permissions.
 */
package net.quaritor.mobicontrol.storage;

import android.content.Context;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileOps;
import net.quaritor.mobicontrol.util.FileRight;
import net.quaritor.mobicontrol.util.FileSystem;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

public class MotoStorageRelocation {
	private static final String SHARED_PREFERENCE_FOLDER_NAME = "shared_prefs";

	private static final String DATABASE_DIRECTOR_NAME = "databases";
	private static final String MOTOROLA_ENTERPRISE_FOLDER = "/enterprise";


	/**
	 * In "ls -l" output, a line for a symbolic link starts with the type character "l".
	 */
	private final static String SYMBOL_LINK_PREFIX_LSL = "l";
	private final static String SHELL_CMD_LN = "ln -s ";
	private final static String OWNER_GROUP_SEPARATOR = ".";
	private static final String BLANK_CHAR = " ";
	private static final String SHELL_CMD_LS = "ls -l ";
	private static final String BACKUP_FOLDER = "/mobicontrol.bak";
	/**
	 * Status codes returned by checkAgentStatus; code 3 overrides the others and ends the scan.
	 */
	private static final int DEVICE_RESET_FLAG = 0;
	private static final int AGENT_RELOCATION_REQUIRED_FLAG = 1;
	private static final int AGENT_RELOCATED_FLAG = 2;
	private static final int HAS_MASS_FOLDERS_LINKS = 3;
	/**
	 * Folders that are moved into the target and replaced by links; the mass content folders in
	 * the next list are the ones kept in the sandbox.
	 */
	private final List<String> appFolders = new ArrayList<>();
	private final List<String> massContentFolders = new ArrayList<>();
	private final Context context;
	private final String databaseName;
	private final FileSystem fileSystem;
	private final String targetLocation;
	private final Environment environment;
	private final Logger logger;
    private final int agentStatus;
	private final boolean isPersistentFolderExist;
	/**
	 * Set only by copyDefaultToTarget, and makes relocateStorage stop before any linking or
	 * ownership change.
	 */
	private boolean defaultCopyFailed;

	@Inject
	public MotoStorageRelocation(Context context
			, @StorageName String databaseName
			, @StoragePath String targetLocation
			, final Environment environment
			, FileSystem fileSystem
			, Logger logger) {
		this.context = context;
		this.databaseName = databaseName;
		this.fileSystem = fileSystem;
		this.targetLocation = targetLocation;
		this.environment = environment;
		this.logger = logger;
		// Has to run before checkAgentStatus, because the status scan matches listing lines
		// against massContentFolders.
		initAppFolders();
		agentStatus = checkAgentStatus();
		isPersistentFolderExist = getTargetLocation().startsWith(MOTOROLA_ENTERPRISE_FOLDER);
	}

	private void initAppFolders() {
		String filesFolder = context.getFilesDir().getPath();
		// shared_prefs is taken as a sibling of the files folder; for example a files folder at
		// /data/app/files gives /data/app/shared_prefs.
		String sharedPrefsFolder = context.getFilesDir().getParent() + File.separatorChar + SHARED_PREFERENCE_FOLDER_NAME;
		appFolders.add(filesFolder);
		appFolders.add(sharedPrefsFolder);
		appFolders.add(environment.getAppDataFolder());
		appFolders.add(environment.getAppDataKioskFolder());
		appFolders.add(environment.getAppDataSharedFolder());
		appFolders.add(environment.getScriptFolder());

		massContentFolders.add(environment.getAppContentFolder());
		massContentFolders.add(environment.getAppDataPkgFolder());
		massContentFolders.add(environment.getAppDataTmpFolder());
	}

	/**
	 * 0 - no database folder listed - first deployment or device reset.
	 * 1 - database folder is not a symbolic link - upgrade from 9.0.3.
	 * 2 - database folder is a symbolic link - agent has been relocated before.
	 * 3 - agent has been relocated before && has massive content folder links.
	 *
	 */
	private int checkAgentStatus() {
		int result = DEVICE_RESET_FLAG;
		try {
			// Lists the parent of the databases folder, so each output line describes one
			// top-level entry of the app data directory.
			Process lsProcess = Runtime.getRuntime().exec(SHELL_CMD_LS + new File(getDefaultDatabaseLocation()).getParent());
			final BufferedReader reader = new BufferedReader(new InputStreamReader(lsProcess.getInputStream()));
			try {
				String lsStr;
				while ((lsStr = reader.readLine()) != null) {
					// Any line mentioning "databases" gives code 1, raised to 2 when that line is
					// a link; a later matching line can set it back to 1.
					if(lsStr.contains(DATABASE_DIRECTOR_NAME)) {
						result = AGENT_RELOCATION_REQUIRED_FLAG;
						if(isSymbolLinkFile(lsStr)) {
							result = AGENT_RELOCATED_FLAG;
						}
					}
					final String finalLsStr = lsStr;
					// Matching uses substrings of the folder names, and a linked mass content
					// folder gives code 3 and ends the loop at once.
					if(FIterable.of(massContentFolders).any(new F<Boolean, String>() {
						@Override
						public Boolean f(String massFolder) {
							return finalLsStr.contains(new File(massFolder).getName());
						}
					}) && isSymbolLinkFile(lsStr)) {
						result = HAS_MASS_FOLDERS_LINKS;
						break;
					}
				}
			} finally {
				reader.close();
				lsProcess.destroy();
			}
		} catch (Exception e) {
			// The local result is still returned, so an error before any match leaves code 0 and a
			// later error keeps the last code set.
			logger.error("[%s][isDeviceReset] - failed with err = %s", getClass(), e);
		}
		return result;
	}

	protected String getTargetDatabaseLocation() {
		// For example a target of /enterprise/app gives /enterprise/app/databases.
		return targetLocation + File.separatorChar + DATABASE_DIRECTOR_NAME;
	}


	public void relocateStorage() {
		// Code 1: the sandbox data is copied into the target first; if that copy fails, nothing
		// else runs, including the ownership step.
		if(isUpgradeFrom903()) {
			logger.error("[%s][restoreAgentData] it is an upgrade", getClass());
			copyDefaultToTarget();
			if(defaultCopyFailed) {
				return;
			}
		}	

		// True only when the target databases folder exists and is a directory.
		if(isTargetExists()) {
			// Inside this branch isDeviceReset reduces to code 0, so only codes 0 and 1 relink;
			// code 2 keeps the links already in place.
			if(isDeviceReset() || isUpgradeFrom903()) {
				// The grantOwnership call behind this test changes the owner of the target
				// database folder, and its return value decides whether the data is rewritten.
				if(isAgentUidChanged()) {
					restoreAgentData();
				}
				linkDatabaseStorage();
				createAndLinkAppFolders();

				// clean unnecessary from persistent folder
				cleanUpPersistentStorage();



			}
			// Only code 3 reaches this, because the status scan stops there.
			if(hasMassFoldersInPersistentStorage()) {
				moveMassFoldersToSandbox();
			}
		} else {
			// No target databases folder yet, so the full first-time setup runs.
			doCleanStorageRelocation();
		}

		// Reached on every path except the early return after a failed copy.
		applyStorageOwnershipAndPermission(new File(getTargetLocation()));
	}

	private void cleanUpPersistentStorage() {

		// Kept entries are target/<name of each app folder> plus target/databases; for example a
		// files folder at /data/app/files keeps target/files.
		List<String> persistentFolders = new ArrayList<>();
		for(String f : appFolders) {
			persistentFolders.add(new File(getTargetLocation(), new File(f).getName()).getPath());
		}
		persistentFolders.add(new File(getTargetLocation(), DATABASE_DIRECTOR_NAME).getPath());
		// Every other entry directly under the target is removed, folders through the file system
		// helper and files through File.delete.
		for (File f : new File(getTargetLocation()).listFiles()) {
			if(!persistentFolders.contains(f.getPath())) {
				if(f.isDirectory()) {
					fileSystem.deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
	}

	private boolean isUpgradeFrom903() {
		return agentStatus == AGENT_RELOCATION_REQUIRED_FLAG;
	}

	private boolean hasMassFoldersInPersistentStorage() {
		return agentStatus == HAS_MASS_FOLDERS_LINKS;
	}

	private void moveMassFoldersToSandbox() {
		for(String folder : massContentFolders) {
			File target = new File(folder);
			// File.delete on a symbolic link removes the link itself, which clears the sandbox
			// path before the real folder is copied back.
			target.delete();
			File sourceDir = new File(getTargetLocation() + File.separator + target.getName());
			if(sourceDir.exists()) {
				try {
					// The copy comes before the delete, so a failed copy leaves the persistent
					// folder in place; each failure is logged and the loop moves on to the next
					// folder.
					fileSystem.copyFolder(sourceDir, target);
					fileSystem.deleteFolder(sourceDir);
					applyStorageOwnershipAndPermission(target);
				} catch (IOException e) {
					logger.error("[%s] failed to move folder [%s] into sandbox ",getClass(), target.getPath());
				}
			}
		}
	}

	private boolean isAgentUidChanged() {
		int uid = context.getApplicationInfo().uid;
		return fileSystem.grantOwnership(getTargetDatabaseLocation(), uid, uid);
	}

	protected void applyStorageOwnershipAndPermission(File folder) {

		String uid = String.valueOf(context.getApplicationInfo().uid);
		// Owner and group are both the app uid; for example uid 10123 gives "10123.10123".
		String owner = uid + OWNER_GROUP_SEPARATOR + uid;
		setFolderOwnerAndPermission(folder, owner);
	}

	/**
	 * Walks the tree depth first: files get RWU_RWG, each directory gets RWXU_RWXG_XO and the
	 * owner after its children, and the root is handled last.
	 */
	private void setFolderOwnerAndPermission(File rootFolder, String owner) {
		File[] listOfFiles = rootFolder.listFiles();
		if(listOfFiles != null) {
			for (File file : listOfFiles) {
				if(file.isDirectory()) {
					setFolderOwnerAndPermission(file, owner);
				} else {
					fileSystem.grantPermissions(file, FileRight.RWU_RWG);
					fileSystem.grantOwnership(file, owner);
				}
			}
		}
		fileSystem.grantPermissions(rootFolder, FileRight.RWXU_RWXG_XO);
		fileSystem.grantOwnership(rootFolder, owner);
	}

	public String getTargetLocation() {
		return targetLocation;
	}

	private void doCleanStorageRelocation() {
		try {
			// mkdirs returns false when the folder already exists or cannot be created, and in
			// both cases no links are made.
			if(createTargetDatabaseStorage()) {
				linkDatabaseStorage();
				createAndLinkAppFolders();
			}
		} catch (Exception e) {
			logger.error("[%s][doCleanStorageRelocation] - failed with err = %s", getClass(), e);
		}
	}

	private boolean createTargetDatabaseStorage() {
		return new File(getTargetDatabaseLocation()).mkdirs();
	}

	/**
	 * The sandbox databases folder is deleted first because ln -s aimed at an existing directory
	 * creates the link inside it instead of replacing it.
	 */
	private void linkDatabaseStorage() {
		try {
			String defaultDatabaseLocation = getDefaultDatabaseLocation();
			// delete database folder
			fileSystem.deleteFolder(new File(defaultDatabaseLocation));

			// create link
			Process process =  Runtime.getRuntime().exec(SHELL_CMD_LN + getTargetDatabaseLocation() + BLANK_CHAR + defaultDatabaseLocation);
			try {
				// Waiting makes sure the link exists before the caller goes on to the app folders.
				process.waitFor();
			} finally {
				process.destroy();
			}
		} catch (Exception e) {
			logger.error("[%s][linkDatabaseStorage] - failed with err = %s", getClass(), e);
		}
	}

	/**
	 * One try block wraps the loop, so an exception on one folder skips every folder after it.
	 */
	private void createAndLinkAppFolders() {
		try {
			for(String folderName : appFolders) {
				File sourceFolder = new File(folderName);
				String targetFolder = getTargetLocation() + File.separator + new File(folderName).getName();
				File tf = new File(targetFolder);
				// The sandbox folder is deleted and replaced by a link only when the target folder
				// exists or has just been created.
				if(tf.exists() || tf.mkdirs()) {
					fileSystem.deleteFolder(sourceFolder);
					Process process =  Runtime.getRuntime().exec(SHELL_CMD_LN + targetFolder + BLANK_CHAR + sourceFolder.getPath());
					try {
						process.waitFor();
					} finally {
						process.destroy();
					}
				}
			}
		} catch (Exception e) {
			logger.error("[%s][createAndLinkAppFolders] - failed with err = %s", getClass(), e);
		}
	}

	/**
	 * True for code 0 only when the target databases folder already exists, meaning the persistent
	 * data outlived a reset of the sandbox.
	 */
	public boolean isDeviceReset() {
		return (agentStatus == DEVICE_RESET_FLAG) && isTargetExists();
	}

	/**
	 * The parent of the database file, that is, the sandbox databases folder itself.
	 */
	protected String getDefaultDatabaseLocation() {
		return context.getDatabasePath(databaseName).getParent();
	}

	private static boolean isSymbolLinkFile(String lsStr) {
		return lsStr.startsWith(SYMBOL_LINK_PREFIX_LSL);
	}

	private boolean isTargetExists() {
		FileOps tf = fileSystem.getFileOps(getTargetDatabaseLocation());
		return tf.exists() && tf.isDirectory();
	}

	/**
	 * Depends only on the "/enterprise" prefix of the configured target path checked in the
	 * constructor.
	 */
	public boolean isRelocationRequired() {
		return isPersistentFolderExist;
	}

	/**
	 * Copies the target to a sibling "mobicontrol.bak", deletes the original, sets it aside if
	 * deletion failed, then renames the copy into place, so every file under the target is a fresh
	 * copy.
	 */
	private void restoreAgentData() {
		File sourceFolder = new File(getTargetLocation());
		// new File(parent, "/mobicontrol.bak") resolves to a child of the parent; the leading
		// separator does not make it absolute.
		File targetFolder = new File(sourceFolder.getParent(), BACKUP_FOLDER);

		// delete .bak if already exists
		fileSystem.deleteFolder(targetFolder);

		// create .bak
		try {
			fileSystem.copyFolder(sourceFolder, targetFolder);
		} catch (IOException e) {
			logger.error("[%s] - copy folder: %s --> %s", getClass(), sourceFolder.getPath(), targetFolder.getPath());
			return;
		}

		// delete original mobicontrol data
		fileSystem.deleteFolder(sourceFolder);

		if(sourceFolder.exists()) {
			// deletion failed, rename it aside
			isolateFolder(sourceFolder);
		}

		// rename .bak to mobicontrol
		targetFolder.renameTo(sourceFolder);
	}

	/**
	 * Appends the current time in milliseconds directly to the path with no separator, so the
	 * folder is renamed to a sibling with a numeric suffix.
	 */
	private static void isolateFolder(File sourceFolder) {
		Calendar now = Calendar.getInstance();
		File legacyFile = new File(sourceFolder.getPath() + now.getTimeInMillis());
		sourceFolder.renameTo(legacyFile);
	}

	private void copyDefaultToTarget() {
		try {
			// Copies the whole app data directory, the parent of the databases folder, into the
			// target, not only the databases.
			fileSystem.copyFolder(new File(new File(getDefaultDatabaseLocation()).getParent()), new File(getTargetLocation()));
		} catch (IOException e) {
			logger.error("[%s] - copy folder: %s --> %s", getClass(), getDefaultDatabaseLocation(), getTargetLocation());
			defaultCopyFailed = true;
		}
	}

}
