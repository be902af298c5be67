package net.quaritor.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quaritor.comm.asyncfile.AsyncFileStorage;
import net.quaritor.comm.communication.net.WireMessageDecoder;
import net.quaritor.comm.communication.processing.MCMessageQueue;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.provider.UniversalCommMsgProvider;
import net.quaritor.mobicontrol.TestInjector;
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
        injector = TestInjector.create().createChildInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(OutgoingConnection.class).to(MCMessageQueue.class);
                final MapBinder<Integer, UniversalCommMsgProvider> providers =
                        MapBinder.newMapBinder(binder(), Integer.class, UniversalCommMsgProvider.class);
                providers.addBinding(CommDevInfoMsg.TYPE).toInstance(UniversalCommMsgProvider.forClass(CommDevInfoMsg.class));
                providers.addBinding(CommFileBlockMsg.TYPE).toInstance(UniversalCommMsgProvider.forClass(CommFileBlockMsg.class));
                providers.addBinding(CommBinaryDataMsg.TYPE).toInstance(UniversalCommMsgProvider.forClass(CommBinaryDataMsg.class));
                final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> strategies =
                        new EnumMap<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>>(CommBinaryDataSubType.class);
                strategies.put(CommBinaryDataSubType.BT_STATS_REQUEST, RecordingStrategy.class);
                bind(new TypeLiteral<Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>>>() { })
                        .toInstance(strategies);
            }
        });
        connection = injector.getInstance(OutgoingConnection.class);
        connection.activate();
        decoder = injector.getInstance(WireMessageDecoder.class);
        RecordingStrategy.received = null;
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
            decoder.process(sendAndTake(new CommErrorMsg(ServerCode.SYNC_RESULT_OK.getError())));
            fail("type 6 has no provider here");
        } catch (CommException e) {
            assertEquals("unknown message type 6", e.getMessage());
        }
    }

    @Test
    public void aDecodedBinaryMessageReachesTheStrategyOfItsSubtype() throws Exception {
        final SotiDataBuffer request = new SotiDataBuffer();
        request.writeString("battery");
        final BinaryDataMsgHandlerFactory factory = injector.getInstance(BinaryDataMsgHandlerFactory.class);

        final CommBinaryDataMsg decoded = (CommBinaryDataMsg) decoder.process(
                sendAndTake(new CommBinaryDataMsg(CommBinaryDataSubType.BT_STATS_REQUEST, request)));
        factory.create(decoded).processMessage(decoded);
        assertSame(decoded, RecordingStrategy.received);
        assertEquals("battery", decoded.getData().readString());

        assertEquals(null, factory.create((CommBinaryDataMsg) decoder.process(
                sendAndTake(new CommBinaryDataMsg(CommBinaryDataSubType.BT_CERT_PFX, new SotiDataBuffer())))));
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

    static class RecordingStrategy implements BinaryDataMsgStrategy {
        static CommBinaryDataMsg received;

        @Override
        public void processMessage(final CommBinaryDataMsg message) {
            received = message;
        }
    }
}
