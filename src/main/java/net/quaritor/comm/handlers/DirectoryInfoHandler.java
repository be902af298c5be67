package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.FolderInfo;
import net.quaritor.SotiFileSystem;
import net.quaritor.comm.CommDirectoryInfo;
import net.quaritor.comm.CommException;
import net.quaritor.comm.FileInfo;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;
import net.quaritor.mobicontrol.util.FileUtils;

/**
 * Handles CommDirectoryInfo.
 * 
 * 
 */
public class DirectoryInfoHandler extends MessageHandlerBase<CommDirectoryInfo> {

  private final FileSystem fileSystem;
  private final Environment environment;

  /**
   * new DirectoryInfo handler
   * 
   * @param commQueue
   * @param fileSystem
   * @param environment
   * @param logger
   */
  @Inject
  public DirectoryInfoHandler(final OutgoingConnection commQueue, final FileSystem fileSystem,
      final Environment environment, final Logger logger) {
    super(commQueue, logger);

    this.fileSystem = fileSystem;
    this.environment = environment;
  }

  @Override
  public void handle(final CommDirectoryInfo message) throws CommException {
    FolderInfo filesInFolder;
    // The name is mapped to a real path and given a trailing separator, so listings are made for a
    // folder path.
    final String fName = environment.getRealPath(message.getDirectoryName());
    final String folderPath = FileUtils.addTrailingPathSeparator(fName);
    final int type = message.getSubType();

    FolderInfo folder = message.getFolder();
    switch (type) {
    case 0:
      // all files and folders requested; answer with the full listing
      folder = SotiFileSystem.getAllFilesAndFoldersInDirectory(folderPath);
      // The reply is marked as subtype 1 and carries the full listing.
      message.setSubType(1);
      message.setFolder(folder);
      break;
    case 2:
      // We want to return all the files in the directory, but include those passed in
      // the message as well
      filesInFolder = SotiFileSystem.getAllFilesInDirectory(folderPath);
      folder = joinFileLists(filesInFolder, folder);
      message.setFolder(folder);
      break;
    // Other subtypes are still answered, with the folder exactly as received.
    default:
      getLogger().error("[DirectoryInfoHandler][handle] Branch in message" + this.toString() + " is NOT implemented");
      break;
    }

    // We always return the list back to controller
    if (message.isNotify()) {
      sendMessage(message);
    } else {
      sendResponse(message);
    }
  }

  /**
   * Local files come first. A received file is added only when equals() finds no local match. It
   * is rebuilt from its path, not copied, and duplicates among received files are not removed.
   */
  private static FolderInfo joinFileLists(final FolderInfo local, final FolderInfo received) {
    final FolderInfo newFileList = new FolderInfo(local.getFolderName());

    final List<FileInfo> localFiles = local.getFiles();
    for (final FileInfo file : localFiles) {
      newFileList.add(file);
    }

    final List<FileInfo> remoteFiles = received.getFiles();
    for (final FileInfo remoteFile : remoteFiles) {
      if (localFiles.indexOf(remoteFile) == -1) {
        // File is not present in the local list of files. Add it
        final FileInfo file = FileInfo.getFileInfo(remoteFile.getFileNameAndPath());
        newFileList.add(file);
      }
    }
    return newFileList;
  }

}
