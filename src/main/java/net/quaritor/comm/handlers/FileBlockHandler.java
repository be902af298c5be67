/*
 * Handles file-block messages in both directions. Incoming content-library blocks and plain
 * download blocks are handed to AsyncFileStorage. Upload requests read the local file in 8192-byte
 * blocks and send back at most twenty blocks per request. Response messages are dropped, and the
 * message's status bits choose between upload and download. When the storage rejects a block, the
 * server gets the same message back with an empty buffer and status 5. On disconnect the pending
 * saves are cleared after the base class drops its connected flag.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.ContentInfoItem;
import net.quaritor.comm.asyncfile.AsyncFileStorage;
import net.quaritor.comm.asyncfile.AsyncFileStorageException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileSystem;
import net.quaritor.mobicontrol.util.FileUtils;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
public class FileBlockHandler extends MessageHandlerBase<CommFileBlockMsg> {
    public static final String TOTAL_BLOCKS = "total_blocks";
    public static final String CURRENT_BLOCK = "current_block";
    public static final String STATE = "state";
    public static final String TOTAL_SIZE = "total";
    public static final String CURRENT_SIZE = "current";

    public static final String FILE_ID = "fileId";
    public static final String FILE_VERSION = "fileVersion";

    public static final String PAYLOAD_DATA_SIZE = "payload";

    /**
     * Upper bound on blocks sent for one upload request; the loop may stop sooner at end of file,
     * on a read error or after a slow send.
     */
    private static final int UPLOAD_BATCH_BLOCKS = 20;
    /**
     * Milliseconds a single send may take before the batch is cut down to one more block.
     */
    private static final int TOO_SLOW_TO_SEND = 1000; // 1 sec per file block

    /**
     * One shared buffer attached to every error reply so that it carries no data.
     */
    private static final SotiDataBuffer EMPTY_BUFFER = new SotiDataBuffer();

    private final FileSystem fileSystem;

    private final AsyncFileStorage fileSavers;

    private final ContentLibraryStorage cmStorage;



    @Inject
    public FileBlockHandler(OutgoingConnection connection,
                            Logger logger,
                            FileSystem fileSystem,
                            AsyncFileStorage fileSavers,
                            ContentLibraryStorage cmStorage) {
        super(connection, logger);
        this.fileSystem = fileSystem;
        this.fileSavers = fileSavers;
        this.cmStorage = cmStorage;
    }

    @Override
    public void handle(CommFileBlockMsg msg) throws CommException {
        try {
            // Only requests are processed; responses fall through with nothing done.
            if (!msg.isResponse()) {
                if (msg.isContentBlockMessage()) {
                    contentBlockDownload(msg);
                } else {
                    int status = msg.getStatus();
                    // A status with every bit of the 0xCA mask set is an upload request; any other
                    // non-content block is treated as a download block.
                    if ((status & 0xCA) == 0xCA) {
                        fileBlockInfoMsgUpload(msg);
                    } else {
                        fileBlockDownload(msg);
                    }
                }
            }
        } catch (IOException e) {
            // File errors are wrapped so callers only deal with CommException.
            throw new CommException(e);
        }
    }

    private void contentBlockDownload(CommFileBlockMsg msg) throws CommException, IOException {
        int fileId = msg.getFileId();
        int fileVersion = msg.getFileVersion();

        ContentInfoItem item = cmStorage.getItem(fileId, fileVersion);

        // A missing content item is only logged; no reply goes back to the server.
        if (item == null) {
            getLogger().error("[FileBlockHandler][contentBlockDownload] Could not find fileId [%d] version [%d] ",
                    fileId, fileVersion);
        } else {
            String filePath = item.getSystemPath();
            File file = new File(filePath);

            // Parent folders and an empty target file are created so the system path exists before
            // the block is queued.
            File dir = file.getParentFile();
            if (!dir.exists()){
                dir.mkdirs();
            }

            if (!file.exists()){
                file.createNewFile();
            }

            int rc = 0;
            try {
                msg.setRealFileName(filePath);
                fileSavers.add(msg);
            } catch (AsyncFileStorageException e) {
                // rc stays 0 when the saver accepts the block and then nothing is sent; 5 is the
                // status returned when it throws.
                rc = 5;
                getLogger().error("Failed to save file", e);
            }

            if (rc != 0) {
                sendFileBlockError(msg, rc);
            }
        }
    }

    private void sendFileBlockError(CommFileBlockMsg msg, final int rc) throws CommException {
        // The incoming message is reused: its data is replaced by the empty buffer and its status
        // by rc before it is sent as a response.
        msg.setBuffer(EMPTY_BUFFER);
        msg.setStatus(rc);
        sendResponse(msg);
    }

    @VisibleForTesting
    void fileBlockDownload(CommFileBlockMsg msg) throws IOException, CommException {
        int rc = 0;
        try {
            // Unlike content blocks, download blocks are queued as received, with no path
            // preparation.
            fileSavers.add(msg);
        } catch (AsyncFileStorageException e) {
            rc = 5;
            getLogger().error("Failed to save file", e);
        }
        if (rc != 0) {
            sendFileBlockError(msg, rc);
        }
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        fileSavers.clear();
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    @VisibleForTesting
    void fileBlockInfoMsgUpload(CommFileBlockMsg msg) throws CommException, IOException {
        String fileName = msg.getRealFileName();
        // With flag bit 2 set the upload reads from a copy, e.g. "a/b.txt" becomes
        // "a/b.txt.mtx.tmp".
        if ((msg.getFlags() & 2) != 0) {
            fileName += ".mtx.tmp";
        }
        getLogger().info("[MC][fileBlockInfoMsgUpload] - fileName=%s", fileName);
        File infile = new File(fileName);
        // The copy is made only for the first batch (offset 0) and replaces any earlier copy, so
        // later batches keep reading that same copy.
        if (msg.getOffset() == 0 && !msg.getRealFileName().equalsIgnoreCase(fileName)) {
				/*  copy file for send from original file with mtx.tmp extension    */
            File srcFile = new File(msg.getRealFileName());
            if (srcFile.exists() && srcFile.isFile()) {
                if (infile.exists()) {
                    infile.delete();
                }
                fileSystem.copyFile(msg.getRealFileName(), fileName);
            }
        }

        // Directories and missing files are only logged; no reply is sent.
        if (infile.isDirectory()) {
            getLogger().info("Got file upload request for directory, ignore");
        } else if (!infile.exists()) {
            getLogger().info("File %s does not exist, we cannot upload it", fileName);
        } else {
            FileInputStream file = new FileInputStream(fileName);
            SotiDataBuffer db = new SotiDataBuffer();
            boolean deleteFile = false;
            try {
                int rc = 0;
                int block = msg.getOffset();
                // The offset counts blocks, so offset 3 skips 3 × 8192 = 24576 bytes.
                file.skip(block * 8192L);
                int blocks = UPLOAD_BATCH_BLOCKS;
                byte[] buffer = new byte[8192];
                // The loop sends at most 20 blocks and stops after the first block whose rc is not
                // 0.
                while (blocks-- > 0 && rc == 0) {
                    int size;
                    try {
                        size = file.read(buffer);
                        // A read at end of file returns -1, which is sent as an empty block.
                        if (size < 0) {
                            size = 0;
                        }
                        // A short read marks the final block with rc 200 and schedules the copy
                        // for deletion; e.g. a 20000-byte file at offset 2 reads 20000 − 16384 =
                        // 3616 bytes.
                        if (size < buffer.length) {
                            rc = 200;
                            if (fileName.endsWith(".mtx.tmp")) {
                                deleteFile = true;
                            }
                        }
                    } catch (IOException e) {
                        // A failed read sends an empty block with status 5 and ends the batch.
                        rc = 5;
                        size = 0;
                    }
                    // The one buffer is reused for every block, so it is emptied before new data
                    // is written.
                    db.clear();
                    db.write(buffer, 0, size);

                    msg.setBuffer(db);
                    msg.setStatus(rc);
                    // Each block carries its own index, and block then moves on for the next pass.
                    msg.setOffset(block++);

                    long timeMs = System.currentTimeMillis();
                    // blocks was already decremented by the loop test, so it is 0 only for the
                    // last planned block, which goes out as a response; a block that ends the loop
                    // early with rc 200 or 5 is still sent as a plain message.
                    if (blocks > 0) {
                        sendMessage(msg);
                    } else {
                        sendResponse(msg);
                    }
                    // transfer diagnostics
                    if (blocks > 1 && (System.currentTimeMillis() - timeMs >= TOO_SLOW_TO_SEND)) {
                        // going too slow, end this batch with the next block
                        blocks = 1;
                    }
                }
            } finally {
                // The stream is closed on every exit, and the copy is deleted only after its final
                // block has been sent.
                file.close();

                if (deleteFile) {
                    FileUtils.deleteFileByName(fileName);
                }
            }
        }
    }
}
