/*
 * Answers file-info requests. For read requests it fills the message's FileInfo according to
 * server flags. These cover the state of a ".mrx.tmp" receive file, the real file's size, a
 * ".mtx.tmp" copy for sending and free disk space, plus optional folder or file creation and
 * deletion. Other requests just load the info for the named file. The same message is sent back,
 * as a plain message when it is a notify and as a response otherwise. Receive-file info is saved
 * in SettingsStorage under the temp file name so a later request can compare against it.
 */
package net.quaritor.comm.handlers;

import android.util.Log;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileInfoMsg;
import net.quaritor.comm.FileInfo;
import net.quaritor.comm.ServerFlag;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.IOUtils;

public class FileInfoHandler extends MessageHandlerBase<CommFileInfoMsg> {

    private final SettingsStorage storage;
    private final MemoryInfo memInfo;

    @Inject
    public FileInfoHandler(OutgoingConnection connection, Logger logger, SettingsStorage storage, MemoryInfo memInfo) {
        super(connection, logger);
        this.storage = storage;
        this.memInfo = memInfo;
    }

    @Override
    public void handle(CommFileInfoMsg msg) throws CommException {
        // Responses from the server get no further processing and no reply.
        if (msg.isResponse()) {
            // ignore FileInfo responses
            return;
        }

        String fileNameReal = msg.getFullFileName();
        if (msg.isForRead()) {
            try {
                getFileInfo(msg);
            } catch (IOException e) {
                throw new CommException(e);
            }
        } else {
            // Non-read requests only load the info for the real file name.
            msg.setFileInfo(fileNameReal);
        }

        // Notify messages go out without the response flag.
        if (msg.isNotify()) {
            sendMessage(msg);
        } else {
            sendResponse(msg);
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private static void createFolderIfRequested(CommFileInfoMsg msg) {
        String folders = msg.getFullFileName();
        List<ServerFlag> flags = msg.getFlags();
        // mkdirs runs on the full file name, so the whole path is created as folders.
        if (flags.contains(ServerFlag.FLAG_CREATE_FOLDER)) {
            File folder = new File(folders);
            folder.mkdirs();
        }
    }

    private void deleteFile(String fileName) {
        File file = new File(fileName);
        if (!file.delete()) {
            getLogger().warn("deleteFile failed file[%s]", fileName);
        }
    }

    public static String getReceiveTempFileName(String fileName) {
        // e.g. "a/b.bin" gives "a/b.bin.mrx.tmp".
        return fileName + ".mrx.tmp";
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private void createANewFile(String file) throws IOException {
        File empty = new File(file);
        File folder = empty.getParentFile();
        // Parent folders are created first; createNewFile returns false when the file already
        // exists, and that case is only logged.
        folder.mkdirs();
        boolean result = empty.createNewFile();
        if (!result) {
            getLogger().error("empty file [%s] was not created", file);
        }
    }

    public void getFileInfo(CommFileInfoMsg msg) throws IOException {
        List<ServerFlag> flags = msg.getFlags();
        createFolderIfRequested(msg);

        String strFileName = msg.getFullFileName();

        FileInfo fileInfo = msg.getFileInfo();

        // If the temp file is judged changed, FILE_MODIFIED is set and the temp is deleted;
        // otherwise IS_TEMP_FILE is set and the temp's length is reported as the size.
        if (flags.contains(ServerFlag.FLAGS_WFD_FOR_RECV)) {
            String strFileNameTmp = getReceiveTempFileName(strFileName);
            flags.remove(ServerFlag.FLAGS_IS_TEMP_FILE);
            if (detectFileChanged(msg, strFileNameTmp)) {
                msg.addFlag(ServerFlag.FLAGS_FILE_MODIFIED);
                deleteFile(strFileNameTmp);
            } else {
                flags.remove(ServerFlag.FLAGS_FILE_MODIFIED);
                msg.addFlag(ServerFlag.FLAGS_IS_TEMP_FILE);
                File file = new File(strFileNameTmp);
                long fileSize = file.length();
                final long blockSize = 8192L;
                // Sizes over one block that are not a multiple of 8192 only log a warning, e.g.
                // 16384 passes and 10000 warns; the size is reported either way.
                boolean isEvenBlockSize = fileSize <= blockSize || fileSize % blockSize == 0;
                if (!isEvenBlockSize) {
                    Log.w("soti", "a bug in file FileInfo message");
                }
                fileInfo.setFileSize(fileSize);
            }
        } else {
            // Without WFD_FOR_RECV the info is reset before the remaining flags are handled.
            fileInfo.clear();
        }

        if (flags.contains(ServerFlag.FLAGS_GET_WFD)) {
            // GET_WFD reloads info from the real file, replacing any temp-file size set above.
            msg.setFileInfo(strFileName);
            fileInfo = msg.getFileInfo();
            if (flags.contains(ServerFlag.FLAGS_IS_PACKAGE)) {
                long size = fileInfo.getFileSize();
                // For packages one 8192-byte block is taken off larger sizes, e.g. 20000 is
                // reported as 11808; sizes up to 8192 stay unchanged.
                if (size > 8192L){
                    size -= 8192L;
                }
                fileInfo.setFileSize(size);
            }
        }

        if (flags.contains(ServerFlag.FLAGS_COPY_FOR_SEND)) {
            String strFileNameTmp = strFileName + ".mtx.tmp";

            // Don't overwrite temp file if it exists already
            FileInfo tmpFileInfo = FileInfo.getFileInfo(strFileNameTmp);
            // An existing copy is left as it is; the compare and copy happen only when no copy
            // exists yet.
            if (!tmpFileInfo.isFileExists()) {
                // When the missing copy's info differs from the current info, FILE_MODIFIED is set
                // and the real file is copied to the temp name.
                boolean fileChanged = !(tmpFileInfo.compare(fileInfo));
                if (fileChanged) {
                    msg.addFlag(ServerFlag.FLAGS_FILE_MODIFIED);
                    InputStream source = new FileInputStream(strFileName);
                    OutputStream dest = new FileOutputStream(strFileNameTmp);
                    IOUtils.copyStream(source, dest);
                } else {
                    flags.remove(ServerFlag.FLAGS_FILE_MODIFIED);
                }
            }
        }

        if (flags.contains(ServerFlag.FLAGS_GET_FREEDISK)) {
            File file = new File(strFileName);
            // Free space is measured for the file's parent folder.
            long lFreeSpace = this.memInfo.getStorageFreeByPath(file.getParent());
            msg.setAvailableSpace(lFreeSpace);
        }

        if (flags.contains(ServerFlag.FLAG_CREATE_FILE)) {
            createANewFile(msg.getFullFileName());
        }

        // Deletion runs last, after size and free space have been read.
        if (flags.contains(ServerFlag.FLAG_DELETE_FILE)) {
            deleteFile(strFileName);
        }
    }

    /**
     * Returns true, and saves the message's info under the temp name, when no temp file exists,
     * when the saved info differs from the message's info (the temp is deleted then), or when the
     * temp is larger than the size in the message.
     */
    private boolean detectFileChanged(CommFileInfoMsg msg, String strFileName) {
        boolean changed = false;
        FileInfo fileInfo = msg.getFileInfo();
        FileInfo prevSyncFile = FileInfo.readFromSettings(storage, strFileName);
        FileInfo tmpFile = FileInfo.getFileInfo(strFileName);
        if (!tmpFile.isFileExists()) {
            changed = true;
        } else {
            if (!prevSyncFile.compare(fileInfo)) {
                deleteFile(strFileName);
                changed = true;
            } else if (fileInfo.getFileSize() < tmpFile.getFileSize()) {
                changed = true;
            }
        }

        if (changed){
            fileInfo.writeToSettings(storage, strFileName);
        }
        return changed;
    }
}
