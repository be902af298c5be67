package net.quaritor.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import com.google.inject.Injector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quaritor.comm.asyncfile.AsyncFileStorage;
import net.quaritor.comm.communication.net.WireMessageDecoder;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.snapshot.Snapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages go out through the outgoing queue as bytes and come back through the decoder that the
 * message providers drive, in the agent's injector.
 */
@RunWith(RobolectricTestRunner.class)
public class WireMessageTest {
    private Injector injector;
    private OutgoingConnection connection;
    private WireMessageDecoder decoder;

    @Before
    public void setUp() {
        injector = TestInjector.create();
        connection = injector.getInstance(OutgoingConnection.class);
        connection.activate();
        decoder = injector.getInstance(WireMessageDecoder.class);
    }

    @Test
    public void deviceInfoAndFileBlockComeBackWithTheirFields() throws Exception {
        injector.getInstance(Snapshot.class).update();
        final CommDevInfoMsg devInfo = injector.getInstance(CommDevInfoMsg.class);
        devInfo.setResponse();
        final CommDevInfoMsg decodedInfo = (CommDevInfoMsg) decoder.process(sendAndTake(devInfo));
        assertEquals(CommDevInfoMsg.TYPE, decodedInfo.getType());
        assertTrue(decodedInfo.isResponse());
        assertFalse(decodedInfo.isNotify());
        final String snapshot = decodedInfo.getSnapshotData().readString();
        assertTrue(snapshot, snapshot.contains("Model=" + Build.MODEL + "\r\n"));
        assertTrue(snapshot, snapshot.contains("OEM=" + Build.MANUFACTURER + "\r\n"));

        final byte[] data = "first block of the file".getBytes(StandardCharsets.UTF_8);
        final SotiDataBuffer payload = new SotiDataBuffer();
        payload.write(data, 0, data.length);
        final CommFileBlockMsg block = new CommFileBlockMsg();
        block.setRealFileName("/sdcard/docs/manual.pdf");
        block.setContentBlock(17, 3);
        block.setOffset(4);
        block.setBlockCount(9);
        block.setStatus(200);
        block.setBuffer(payload);
        block.setNotify();
        final CommFileBlockMsg decodedBlock = (CommFileBlockMsg) decoder.process(sendAndTake(block));
        assertTrue(decodedBlock.isNotify());
        assertEquals("/sdcard/docs/manual.pdf", decodedBlock.getRealFileName());
        assertTrue(decodedBlock.isContentBlockMessage());
        assertEquals(17, decodedBlock.getFileId());
        assertEquals(3, decodedBlock.getFileVersion());
        assertEquals(4, decodedBlock.getOffset());
        assertEquals(9, decodedBlock.getBlockCount());
        assertEquals(200, decodedBlock.getStatus());
        assertArrayEquals(data, Arrays.copyOf(decodedBlock.getBuffer().getArray(), decodedBlock.getBuffer().getLength()));
    }

    @Test
    public void decodedFileBlocksAreWrittenToTheirFile() throws Exception {
        final File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pushed.txt");
        final AsyncFileStorage storage = injector.getInstance(AsyncFileStorage.class);
        int block = 0;
        for (final String part : new String[]{"pushed ", "in two blocks"}) {
            final byte[] bytes = part.getBytes(StandardCharsets.UTF_8);
            final CommFileBlockMsg msg = new CommFileBlockMsg();
            msg.setRealFileName(target.getPath());
            msg.setOffset(block++);
            msg.getBuffer().write(bytes, 0, bytes.length);
            storage.add((CommFileBlockMsg) decoder.process(sendAndTake(msg)));
        }
        final long deadline = System.currentTimeMillis() + 5000;
        while (target.length() < 20 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("pushed in two blocks", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aTypeWithoutMessageClassIsReportedAsUnknown() throws Exception {
        try {
            decoder.process(sendAndTake(new CommNotifyMsg(injector.getInstance(Logger.class), "event", "server",
                    McEvent.CUSTOM_MESSAGE)));
            fail("type 7 goes only from the device to the server");
        } catch (CommException e) {
            assertEquals("unknown message type 7", e.getMessage());
        }
    }

    @Test
    public void aDecodedBinaryMessageReachesTheStrategyOfItsSubtype() throws Exception {
        final SotiDataBuffer request = new SotiDataBuffer();
        request.writeString("battery");
        final List<Message> requests = new ArrayList<Message>();
        injector.getInstance(MessageBus.class).registerListener(BinaryCollectionStatRequest.DESTINATION, new MessageListener() {
            @Override
            public void receive(final Message message) {
                requests.add(message);
            }
        });

        final CommBinaryDataMsg decoded = (CommBinaryDataMsg) decoder.process(
                sendAndTake(new CommBinaryDataMsg(CommBinaryDataSubType.BT_STATS_REQUEST, request)));
        injector.getInstance(BinaryDataMsgHandlerFactory.class).create(decoded).processMessage(decoded);

        assertEquals(1, requests.size());
        assertEquals("battery", decoded.getData().readString());
    }

    /**
     * Sends the message the way handlers do and takes its bytes off the queue as the writer would.
     */
    private SotiDataBuffer sendAndTake(final CommMsgBase message) throws Exception {
        final ExecutorService sender = Executors.newSingleThreadExecutor();
        try {
            final Future<Boolean> sent = sender.submit(() -> connection.sendMessage(message));
            final SotiDataBuffer buffer = connection.take();
            assertTrue(sent.get());
            return buffer;
        } finally {
            sender.shutdown();
        }
    }
}
