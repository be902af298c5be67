package net.quaritor.comm.asyncfile;

import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Writes received file blocks to their files on its own thread, in the order they arrive, so the
 * connection does not wait for the disk. Block 0 starts the file anew; later blocks are appended.
 * Once a write to a file has failed, further blocks for it are refused until {@link #clear()}.
 * For content library files each stored block is reported on the bus; any other file is reported
 * once its last block (status 200) is stored.
 */
@Singleton
public class AsyncFileStorage {
    private static final String BLOCK_TRANSFERED = "net.quaritor.mobicontrol.block_transfered";
    public static final String FILE_RECEIVED = "net.quaritor.mobicontrol.file_received";

    private final MessageBus messageBus;
    private final Logger logger;
    private final ThreadPoolExecutor writer = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final Set<String> failedFiles = Collections.synchronizedSet(new HashSet<String>());

    @Inject
    public AsyncFileStorage(final MessageBus messageBus, final Logger logger) {
        this.messageBus = messageBus;
        this.logger = logger;
    }

    public void add(final CommFileBlockMsg msg) throws AsyncFileStorageException {
        final String fileName = msg.getRealFileName();
        if (fileName == null) {
            throw new AsyncFileStorageException("file block without a file name");
        }
        if (failedFiles.contains(fileName)) {
            throw new AsyncFileStorageException(String.format("writing %s failed before", fileName));
        }
        final byte[] data = Arrays.copyOf(msg.getBuffer().getArray(), msg.getBuffer().getLength());
        final int block = msg.getOffset();
        final int blockCount = msg.getBlockCount();
        final boolean content = msg.isContentBlockMessage();
        final int fileId = msg.getFileId();
        final int fileVersion = msg.getFileVersion();
        final boolean last = msg.getStatus() == 200;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                if (failedFiles.contains(fileName)) {
                    return;
                }
                try {
                    write(fileName, block, data);
                } catch (final IOException e) {
                    logger.error(String.format("[AsyncFileStorage] writing block %d of %s failed", block, fileName), e);
                    failedFiles.add(fileName);
                    return;
                }
                if (content) {
                    postProgress(fileId, fileVersion, block, blockCount);
                } else if (last) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("file", fileName);
                    messageBus.sendMessageSilently(new Message(FILE_RECEIVED, "apply", bundle));
                }
            }
        });
    }

    /**
     * Drops the blocks not written yet and forgets failed files.
     */
    public void clear() {
        writer.getQueue().clear();
        failedFiles.clear();
    }

    private static void write(final String fileName, final int block, final byte[] data) throws IOException {
        final FileOutputStream out = new FileOutputStream(fileName, block != 0);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private void postProgress(final int fileId, final int fileVersion, final long block, final long blockCount) {
        final Bundle bundle = new Bundle();
        bundle.putInt("fileId", fileId);
        bundle.putInt("fileVersion", fileVersion);
        bundle.putLong("current_block", block);
        bundle.putLong("total_blocks", blockCount);
        messageBus.sendMessageSilently(new Message(BLOCK_TRANSFERED, "apply", bundle));
    }
}
