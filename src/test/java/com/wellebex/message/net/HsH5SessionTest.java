/*
 * Runs real sessions made by HsSessionManager.createSession against a QuoteServer on loopback. The
 * server loads the app's shipped protocol template with one extra function, echo 9001, appended.
 * @Before starts the server and registers the echo handler; each test connects with its own
 * timeout and heartbeat, and @After destroys any session still held and stops the server. The
 * handler upper-cases the text and returns its length, records the session id from the request
 * header, and throws for "bad" so that an error answer is sent. For "late" it holds the client and
 * reply in held and sends nothing, so a test can answer later. Session events accumulate in
 * events, which connect expects to hold exactly connected then login, so a second connect needs
 * the list cleared first.
 */
package com.wellebex.message.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.interfaces.IH5Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.QuoteServer;

/** Sessions made by HsSessionManager from settings, against the quote-server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HsH5SessionTest {
    /**
     * Function id of the echo; it must match the "9001" line appended to the template.
     */
    private static final int ECHO = 9001;
    // the shipped template plus a test function: text in, text upper-cased and its length out
    private static final String ECHO_TEMPLATE = "\nfunc 9 9001 echo\n1 text bytevector\n2 length int32\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<SessionEvents> events = new CopyOnWriteArrayList<>();
    /**
     * Replies the handler withheld, each with its client, for tests that answer late or never.
     */
    private final BlockingQueue<Object[]> held = new LinkedBlockingQueue<>();
    /**
     * Written on the server's thread and read by the test thread, hence volatile.
     */
    private volatile String echoSessionId;
    private QuoteServer server;
    private IH5Session session;

    @Before
    public void startServer() throws Exception {
        File template = folder.newFile("server_template");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("h5_protocol_template")) {
            // available() is taken as the whole asset's length, and the assertion fails if one
            // read doesn't fill the buffer.
            byte[] shipped = new byte[in.available()];
            assertEquals(shipped.length, in.read(shipped));
            Files.write(template.toPath(), (new String(shipped, "UTF-8") + ECHO_TEMPLATE).getBytes("UTF-8"));
        }
        server = new QuoteServer(template.getPath());
        // The handler's return decides the reply: true sends it, false withholds it, as "late"
        // does.
        server.register(ECHO, (client, request, reply) -> {
            String text = request.getBodyRecord().getString(1);
            if ("late".equals(text)) {
                held.add(new Object[] {client, reply});
                return false;
            }
            if ("bad".equals(text)) {
                // The exception's message reaches the client as the reply's error info, with
                // MSG_PARSE_FAIL as the error.
                throw new IllegalArgumentException("no such text");
            }
            echoSessionId = new String(request.getHeaderRecord().getFieldValue(HsCommMessage.FIELD_SESSION_ID), "UTF-8");
            reply.getBodyRecord().setString(1, text.toUpperCase());
            reply.getBodyRecord().setInt32(2, text.length());
            return true;
        });
        server.start();
    }

    @After
    public void stop() {
        if (session != null) {
            session.destroy();
        }
        server.stop();
    }

    /** A session from settings (the server's address, short timeout/heartbeat), connected and logged in. */
    private void connect(int timeoutSeconds, int heartbeatMs, boolean echoTemplate) throws Exception {
        SessionSettings settings = new SessionSettings();
        settings.setNetworkAddr(new NetworkAddr(server.getHost(), server.getPort()));
        // The timeout is in seconds and the heartbeat in milliseconds, as the callers' values 1 or
        // 5 and 1000 or 30000 show.
        settings.setTimeout(timeoutSeconds);
        settings.setHeartbeatTime(heartbeatMs);
        if (echoTemplate) {
            // the session reads <template path>h5_protocol_template<ip><port>, else the shipped template
            settings.setTemplatePath(folder.getRoot() + "/");
            Files.copy(new File(folder.getRoot(), "server_template").toPath(), new File(folder.getRoot(),
                    "h5_protocol_template" + server.getHost() + server.getPort()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        session = HsSessionManager.createSession(settings);
        session.initiate((event, data, s) -> events.add(event));
        // Checked right after initiate, so both connect and login must be reported by the time it
        // returns.
        assertEquals(Arrays.asList(SessionEvents.CONNECTED_SUCCESS, SessionEvents.LOGIN_SUCCESS), events);
        assertEquals(SessionStatus.INITIATED, session.getStatus());
    }

    private HsCommMessage echo(String text) {
        // The 9 matches the first number of the echo's template line; requests go out as package
        // type 0, and the reply comes back as type 1.
        HsCommMessage msg = session.createMessage(9, ECHO, 0);
        msg.getBodyRecord().setString(1, text);
        return msg;
    }

    /**
     * Polls every 20 ms for up to 5 s without running the looper, for conditions that network
     * threads set.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void requestsGetTheirRepliesAsyncAndSync() throws Exception {
        connect(5, 30000, true);

        BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        HsCommMessage request = echo("abc");
        session.sendMessage(request, (errors, message) -> replies.add(new Object[] {errors, message}), "userinfo");
        Object[] reply = replies.poll(5, TimeUnit.SECONDS);
        assertEquals(MessageErrors.MSG_SUCCESS, reply[0]);
        HsCommMessage answer = (HsCommMessage) reply[1];
        // The reply is matched to its request by sequence number.
        assertEquals(request.getSequenceNo(), answer.getSequenceNo());
        assertEquals(ECHO, answer.getFuncId());
        assertEquals(1, answer.getPackageType());
        assertEquals("ABC", answer.getBodyRecord().getString(1));
        assertEquals(3, answer.getBodyRecord().getInt32(2));
        // the request carried the session id the server gave at login
        assertEquals(server.getClients().get(0).getSessionId(), echoSessionId);

        // an answer with an error number
        session.sendMessage(echo("bad"), (errors, message) -> replies.add(new Object[] {errors, message}));
        reply = replies.poll(5, TimeUnit.SECONDS);
        assertEquals(MessageErrors.MSG_PARSE_FAIL, reply[0]);
        assertEquals("no such text", ((HsCommMessage) reply[1]).getErrorInfo());

        // sync: returns as soon as the answer is there
        long start = System.currentTimeMillis();
        // The sync call must return within two seconds of sending, well short of the 5 passed to
        // it.
        HsSyncMessage sync = session.sendMessagesync(echo("xyz"), null, 5, 1);
        assertEquals(MessageErrors.MSG_SUCCESS, sync.getErrors());
        assertEquals("XYZ", sync.getMessage().getBodyRecord().getString(1));
        assertTrue(System.currentTimeMillis() - start < 2000);

        session.destroy();
        assertEquals(SessionStatus.DESTROY, session.getStatus());
        // Nulling the field stops @After from destroying the session a second time.
        session = null;
    }

    @Test
    public void heartbeatsAreAnsweredWhileIdle() throws Exception {
        AtomicInteger beats = new AtomicInteger();
        // Function 1003 counts the beats; the incremented value is always above 0, so each beat is
        // answered.
        server.register(1003, (client, request, reply) -> beats.incrementAndGet() > 0);
        long start = System.currentTimeMillis();
        connect(5, 1000, false);
        // 3.7 s of idling with a 1 s heartbeat must bring at least two beats, and the last send
        // time must fall more than 1 s after the start.
        Thread.sleep(3700);
        assertTrue("heartbeats: " + beats.get(), beats.get() >= 2);
        assertTrue(((HsH5Session) session).mLastHeartbeatSendedTime > start + 1000);
    }

    @Test
    public void serverPushAndKickOffReachTheSession() throws Exception {
        connect(5, 30000, true);
        BlockingQueue<HsCommMessage> pushes = new LinkedBlockingQueue<>();
        // Only successful pushes to this session are queued.
        session.setPushCallback((errors, message, s) -> {
            if (errors == MessageErrors.MSG_SUCCESS && s == session) {
                pushes.add(message);
            }
        });
        QuoteServer.Client client = server.getClients().get(0);
        // A push is a server-created message of type PACKAGE_PUSH on the echo function, sent
        // without any request.
        HsCommMessage push = server.createMessage(9, ECHO, QuoteServer.PACKAGE_PUSH);
        push.getBodyRecord().setString(1, "tick");
        client.send(push);
        assertEquals("tick", pushes.poll(5, TimeUnit.SECONDS).getBodyRecord().getString(1));

        // Function 1008 pushed under template 3 must lead to USER_KICK_OFF; the event arrives on
        // another thread, hence the polling.
        client.send(server.createMessage(3, 1008, QuoteServer.PACKAGE_PUSH));
        await("kick-off", () -> events.contains(SessionEvents.USER_KICK_OFF));
    }

    @Test
    public void silentServerGivesTimeoutOnceAndLateReplyIsDropped() throws Exception {
        connect(1, 30000, true);
        List<MessageErrors> results = new CopyOnWriteArrayList<>();
        // The server holds "late", so only the 1 s timeout can answer this callback.
        session.sendMessage(echo("late"), (errors, message) -> results.add(errors));
        await("timeout", () -> !results.isEmpty());
        assertEquals(MessageErrors.MSG_TIMEOUT, results.get(0));

        HsCommMessage request = echo("late");
        HsSyncMessage sync = session.sendMessagesync(request, null, 1, 1);
        assertEquals(MessageErrors.MSG_TIMEOUT, sync.getErrors());
        // A timed-out sync call hands back the very request object as its message.
        assertSame(request, sync.getMessage());

        // the first request's answer comes late; a later request's answer comes after it on the same socket
        Object[] late = held.poll(1, TimeUnit.SECONDS);
        ((QuoteServer.Client) late[0]).send((HsCommMessage) late[1]);
        assertEquals(MessageErrors.MSG_SUCCESS, session.sendMessagesync(echo("next"), null, 5, 1).getErrors());
        assertEquals(Arrays.asList(MessageErrors.MSG_TIMEOUT), results);

        // a timeout callback that ends its session leaves the timer ticking for the next session
        IH5Session first = session;
        // This timeout callback destroys its own session from inside the timeout handling.
        first.sendMessage(echo("late"), (errors, message) -> first.destroy());
        await("destroyed", () -> first.getStatus() == SessionStatus.DESTROY);
        events.clear();
        results.clear();
        // events and results are cleared because connect expects exactly two events, and the new
        // session's timeout must still fire.
        connect(1, 30000, true);
        session.sendMessage(echo("late"), (errors, message) -> results.add(errors));
        await("timeout of the next session", () -> !results.isEmpty());
    }

    private void closeAndAwaitNotice() throws Exception {
        // Closing the server's side of the connection must put the session back to NEW.
        server.getClients().get(0).close();
        await("close noticed", () -> session.getStatus() == SessionStatus.NEW);
    }

    @Test
    public void closedSocketIsNoticedAndTheSessionReconnects() throws Exception {
        connect(5, 30000, true);
        closeAndAwaitNotice();
        // the network receiver (registered through H5Application's context) reconnects
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SessionStatus.INITIATED, session.getStatus());

        // so does the next request
        closeAndAwaitNotice();
        // A request sent while the connection is closed reconnects before it gets its answer.
        HsSyncMessage sync = session.sendMessagesync(echo("again"), null, 5, 1);
        assertEquals(MessageErrors.MSG_SUCCESS, sync.getErrors());
        assertEquals("AGAIN", sync.getMessage().getBodyRecord().getString(1));
        // Six events in all after the three connections.
        assertEquals(6, events.size());

        // a destroyed session stops listening to the network
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Receivers for the connectivity action are counted before destroy, which must remove
        // exactly one.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
        session.destroy();
        assertEquals(listening - 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
    }
}
