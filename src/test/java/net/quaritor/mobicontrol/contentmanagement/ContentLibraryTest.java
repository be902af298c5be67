package net.quaritor.mobicontrol.contentmanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.google.inject.Injector;

import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;


import net.quaritor.comm.CommContentSyncMsg;
import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.ContentInfoItem;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.dsstandin.DeploymentServerStandIn;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.TestServer;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryAdapter;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryFragment;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The content library filled by a content sync from the deployment-server stand-in: the records the
 * server announces, then the files' blocks over the server link.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLibraryTest {
    private static final long TIMEOUT = 10000;
    private static final int BLOCK = ContentDownloadInfo.getBlockSize();

    private DeploymentServerStandIn server;
    private Injector injector;
    private CommunicationManager communicationManager;
    private ContentLibraryStorage storage;
    private MessageBus messageBus;

    @Before
    public void connect() throws Exception {
        server = TestServer.start(0, ServerCode.SYNC_RESULT_OK, new PrintStream(System.out, true, "UTF-8"));

        injector = TestInjector.create();
        TestServer.pointAgentAt(injector, server);

        storage = injector.getInstance(ContentLibraryStorage.class);
        messageBus = injector.getInstance(MessageBus.class);
        communicationManager = injector.getInstance(CommunicationManager.class);
        TestServer.connect(injector, server);
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(communicationManager, server);
    }

    @Test
    public void aContentSyncFillsTheLibraryAndTheFileOpensInAViewer() throws Exception {
        announce(folder(1, 0, "Manuals"));
        announce(file(2, 1, 7, 1, "Service guide", "guide.txt", false));
        final byte[] payload = payload(BLOCK + 300);

        server.send(new CommContentSyncMsg(1, 1, payload.length));
        final CommContentSyncMsg started = (CommContentSyncMsg) server.take(TIMEOUT);
        assertTrue(started.isResponse());
        assertEquals(BLOCK, started.getBlockSize());
        sendBlocks(7, 1, payload);
        server.send(new CommContentSyncMsg(2, 0, 0));
        assertTrue(server.take(TIMEOUT).isResponse());

        final ContentInfoItem item = awaitDownloaded(7, 1);
        assertArrayEquals(payload, Files.readAllBytes(item.getFile().toPath()));
        assertEquals(payload.length, item.getFileSize());
        assertEquals(Arrays.asList("Manuals"), names(storage.getChildren(0)));
        assertEquals(Arrays.asList("Service guide"), names(storage.getChildren(1)));
        assertEquals(1, storage.getNumberOfNewDocumentsInFolder(1));
        assertEquals(1, storage.getDownloadedCount());
        assertEquals(Arrays.asList("Service guide"), names(storage.searchItems("guide")));
        assertTrue(storage.searchItems("invoice").isEmpty());

        // The content library screen lists the folder, then the file in it; tapping the file opens it.
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        final ListView menu = (ListView) main.findViewById(R.id.menu);
        menu.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        final ContentLibraryFragment library = (ContentLibraryFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.contentFragment);
        final ListView list = library.getListView();
        assertEquals("Manuals", ((ContentInfoItem) list.getItemAtPosition(1)).getFriendlyName());
        library.onListItemClick(list, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Service guide", ((ContentInfoItem) list.getItemAtPosition(1)).getFriendlyName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        library.onListItemClick(list, list.getChildAt(1), 1, 2);

        final Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(item.getFile()), viewer.getData());
        assertEquals("text/plain", viewer.getType());
        assertEquals(0, storage.getNumberOfNewDocumentsInFolder(1));

        // an updated list shows its own rows
        final ContentLibraryAdapter adapter = (ContentLibraryAdapter) library.getListAdapter();
        adapter.updateAdapter(storage.getChildren(0));
        assertEquals("Manuals", adapter.getItem(0).getFriendlyName());
    }

    @Test
    public void anOnDemandFileIsAskedForAndTheAgentWipeEmptiesTheLibrary() throws Exception {
        announce(file(3, 0, 9, 2, "Price list", "prices.pdf", true));
        final ContentInfoItem item = storage.getItem(9, 2);
        assertFalse(item.hasPayload());

        fileHandler(item.getId()).initiateDownload(true);
        final ContentDownloadManager downloads = injector.getInstance(ContentDownloadManager.class);
        assertNotNull(downloads.getDownloadingItem(9, 2));
        final CommMsgBase request = server.take(TIMEOUT);
        assertTrue(request instanceof CommFileBlockMsg);
        assertTrue(((CommFileBlockMsg) request).isContentBlockMessage());
        assertEquals(9, ((CommFileBlockMsg) request).getFileId());
        assertEquals(2, ((CommFileBlockMsg) request).getFileVersion());

        final byte[] payload = payload(1000);
        sendBlocks(9, 2, payload);
        assertArrayEquals(payload, Files.readAllBytes(awaitDownloaded(9, 2).getFile().toPath()));
        assertNull(downloads.getDownloadingItem(9, 2));

        messageBus.sendMessageSilently("net.quaritor.mobicontrol.agentWipe");
        assertEquals(0, storage.getTotalCount());
        assertTrue(storage.getChildren(0).isEmpty());
        assertFalse(item.getFile().exists());
    }

    private ContentFileHandler fileHandler(final long id) {
        return new ContentFileHandler(RuntimeEnvironment.getApplication(), storage,
                injector.getInstance(ContentDownloadManager.class), injector.getInstance(OutgoingConnection.class),
                injector.getInstance(FileSystem.class), injector.getInstance(Environment.class), id);
    }

    private void announce(final Bundle record) {
        messageBus.sendMessageSilently(Message.forDestinationAndAction(ContentLibraryStatusListener.CONTENT_UPDATE_INFO,
                "apply", record));
    }

    private static Bundle folder(final long id, final long parentId, final String name) {
        final Bundle record = new Bundle();
        record.putLong(ContentLibraryStatusListener.EXTRA_ID, id);
        record.putLong(ContentLibraryStatusListener.EXTRA_PARENT_ID, parentId);
        record.putBoolean(ContentLibraryStatusListener.EXTRA_FOLDER, true);
        record.putString(ContentLibraryStatusListener.EXTRA_NAME, name);
        return record;
    }

    private static Bundle file(final long id, final long parentId, final int fileId, final int version, final String name,
                               final String sourceFile, final boolean onDemand) {
        final Bundle record = folder(id, parentId, name);
        record.putBoolean(ContentLibraryStatusListener.EXTRA_FOLDER, false);
        record.putInt(ContentLibraryStatusListener.EXTRA_FILE_ID, fileId);
        record.putInt(ContentLibraryStatusListener.EXTRA_FILE_VERSION, version);
        record.putString(ContentLibraryStatusListener.EXTRA_SOURCE_FILE, sourceFile);
        record.putString(ContentLibraryStatusListener.EXTRA_VERSION_NO, String.valueOf(version));
        record.putBoolean(ContentLibraryStatusListener.EXTRA_ON_DEMAND, onDemand);
        return record;
    }

    private void sendBlocks(final int fileId, final int version, final byte[] payload) throws Exception {
        final int blocks = (payload.length + BLOCK - 1) / BLOCK;
        for (int i = 0; i < blocks; i++) {
            final CommFileBlockMsg block = new CommFileBlockMsg();
            block.setContentBlock(fileId, version);
            block.setOffset(i);
            block.setBlockCount(blocks);
            block.setStatus(i == blocks - 1 ? 200 : 0);
            final SotiDataBuffer data = new SotiDataBuffer();
            data.write(payload, i * BLOCK, Math.min(BLOCK, payload.length - i * BLOCK));
            block.setBuffer(data);
            server.send(block);
        }
    }

    private ContentInfoItem awaitDownloaded(final int fileId, final int version) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        ContentInfoItem item = storage.getItem(fileId, version);
        while (!item.hasPayload() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            item = storage.getItem(fileId, version);
        }
        assertTrue(item.toString(), item.hasPayload());
        return item;
    }

    private static byte[] payload(final int size) {
        final byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) ('a' + i % 26);
        }
        return bytes;
    }

    private static List<String> names(final List<ContentInfoItem> items) {
        final String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getFriendlyName();
        }
        return Arrays.asList(names);
    }
}
