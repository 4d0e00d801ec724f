/*
 * Drives ConnectionManager's writer thread against an in-memory SinapsiConnection that always
 * reports itself connected and records each Tlv it is asked to send. The test queues a request
 * that is never answered, waits for its timeout, queues a second one to show it still goes out,
 * then stops the writer and checks that its thread ends. The two lists are shared between the
 * writer thread and the test thread, hence the copy-on-write lists.
 */
package it.cybenex.controldevicelibrary.sinapsi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import it.cybenex.controldevicelibrary.sinapsi.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.sinapsi.exception.RequestException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private final List<Tlv> sent = new CopyOnWriteArrayList<>();
    private final List<SinapsiRequest> timedOut = new CopyOnWriteArrayList<>();

    @Test
    public void aRequestOutOfRetriesFreesTheQueueAndAStoppedWriterEnds() {
        ConnectionManager manager = new ConnectionManager();
        // The connection field is assigned directly before startWriter, so the writer sends
        // through this object. Its send always returns true because a list add does.
        manager.connection = new SinapsiConnection() {
            public void connect(Context context, DeviceNameProvider provider, ConnectionCallback callback) {
            }

            public void disconnect() {
            }

            public void initialize(Context context) {
            }

            public boolean isConnected() {
                return true;
            }

            public boolean send(Tlv tlv) {
                return sent.add(tlv);
            }

            public void setDisconnectCallback(DisconnectCallback callback) {
            }

            public void setTlvReceiver(TlvReceiver receiver) {
            }
        };
        // The thread snapshot is taken before startWriter so the final check only looks at threads
        // started afterward.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        manager.startWriter();

        manager.addRequest(unanswered(1));
        waitFor(() -> timedOut.size() == 1);
        manager.addRequest(unanswered(2));
        // The second request is sent even though the first got no reply, which shows the queue was
        // freed after the first ran out of retries.
        waitFor(() -> sent.size() == 2);

        manager.stopWriter();
        // A thread counts as the writer when its second-lowest stack frame, just above the
        // thread's entry frame, belongs to a nested or anonymous class of ConnectionManager. The
        // wait ends once no new thread matches.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> !earlier.contains(thread.getKey())
                && thread.getValue().length > 1
                && thread.getValue()[thread.getValue().length - 2].getClassName().startsWith(ConnectionManager.class.getName() + "$")));
    }

    /**
     * Builds a request that never gets a reply. Its one data byte is the command number, so the
     * two requests differ on the wire. With zero retries and a 100 ms timeout, one timeout ends
     * it; only onTimeout records anything.
     */
    private SinapsiRequest<Boolean> unanswered(int command) {
        SinapsiRequest<Boolean> request = new SinapsiRequest<Boolean>() {
            public Boolean parse(byte[] response) throws ParseResponseException {
                return null;
            }
        };
        request.setData(new byte[]{(byte) command});
        request.maxRetries = 0;
        request.timeoutMs = 100;
        request.setResponseListener(new SinapsiRequest.ResponseListener() {
            public void onParseError(SinapsiRequest request, byte[] response, ParseResponseException exception) {
            }

            public void onRequestError(SinapsiRequest request, RequestException exception) {
            }

            public void onTimeout(SinapsiRequest request) {
                timedOut.add(request);
            }
        });
        return request;
    }

    /**
     * Polls for up to 5 seconds of real time. Each pass moves the main looper's clock forward 50
     * ms so anything scheduled there runs, then sleeps 20 ms so the writer thread can progress.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
