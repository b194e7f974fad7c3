package standin;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsMessageException;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.utils.LogUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the remote quote server (行情服务器) that the message layer's session
 * (com.wellebex.message.net.HsH5Session) talks to. It listens on a loopback ephemeral port and speaks the project's
 * own protocol: frames are read and written with HsProtoHeader/HsSdkMessage and bodies decoded by HSMessageFoctory
 * from the same protocol template as the app.
 * <p>
 * Each request (package type 0) gets one answer (package type 1) with the request's sequence number, biz id and
 * function id. Login (1001) answers with a new session id in header field 8; every other function answers with
 * the body its {@link FunctionHandler} computes, or an empty body if none is registered (heartbeat 1003).
 * A handler that throws gives an answer with error_no -1 and the exception's text.
 * <pre>
 * QuoteServer server = new QuoteServer();          // the template the app ships (APP_TEMPLATE)
 * server.register(3001, (client, request, reply) -&gt; { reply.getBodyRecord()...; return true; });
 * int port = server.start();                       // 127.0.0.1, ephemeral port
 * client.send(server.createMessage(biz, 4001, QuoteServer.PACKAGE_PUSH));   // push to a connected session
 * server.stop();
 * </pre>
 */
public class QuoteServer {
	public static final int PACKAGE_REQUEST = 0;
	public static final int PACKAGE_ANSWER = 1;
	public static final int PACKAGE_PUSH = 4;
	public static final int FUNC_LOGIN = 1001;

	/**
	 * Computes the answer to one request of a function.
	 */
	public interface FunctionHandler {
		/**
		 * @param client the session's connection (keep it to push to it later)
		 * @param request the decoded request
		 * @param reply the answer to fill: same sequence number, biz id and function id, package type 1
		 * @return false to send no answer
		 */
		boolean handle(Client client, HsCommMessage request, HsCommMessage reply) throws Exception;
	}

	private final HSMessageFoctory mFoctory;
	private final Map<Integer, FunctionHandler> mHandlers = new ConcurrentHashMap<Integer, FunctionHandler>();
	private final List<Client> mClients = new CopyOnWriteArrayList<Client>();
	private final AtomicInteger mSessionCount = new AtomicInteger();
	private ServerSocket mServerSocket;

	/**
	 * The protocol template the app ships, relative to the project's root (where Maven runs).
	 */
	public static final String APP_TEMPLATE = "src/main/assets/h5_protocol_template";

	/**
	 * A server that reads the app's protocol template.
	 */
	public QuoteServer() {
		this(APP_TEMPLATE);
	}

	/**
	 * @param templatePath the protocol template file (format: TemplateParser)
	 */
	public QuoteServer(String templatePath) {
		mFoctory = new HSMessageFoctory(templatePath);
		register(FUNC_LOGIN, new FunctionHandler() {
			@Override
			public boolean handle(Client client, HsCommMessage request, HsCommMessage reply) {
				client.mSessionId = "standin-" + mSessionCount.incrementAndGet();
				reply.getHeaderRecord().setFieldValue(HsCommMessage.FIELD_SESSION_ID, client.mSessionId.getBytes(Charset.forName("UTF-8")));
				return true;
			}
		});
	}

	/**
	 * Sets the handler of a function id (replaces the one before).
	 */
	public void register(int funcId, FunctionHandler handler) {
		mHandlers.put(funcId, handler);
	}

	/**
	 * Listens on 127.0.0.1 and an ephemeral port.
	 *
	 * @return the port
	 */
	public synchronized int start() throws IOException {
		mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final ServerSocket serverSocket = mServerSocket;
		startThread("QuoteServer-accept", new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Client client = new Client(serverSocket.accept());
						mClients.add(client);
						startThread("QuoteServer-client", client);
					}
				} catch (IOException e) {
					// stopped
				}
			}
		});
		return getPort();
	}

	public String getHost() {
		return mServerSocket.getInetAddress().getHostAddress();
	}

	public int getPort() {
		return mServerSocket.getLocalPort();
	}

	/**
	 * The sessions connected now.
	 */
	public List<Client> getClients() {
		return mClients;
	}

	/**
	 * A new message of the protocol, e.g. a push (package type 4) or a kick-off (1008) to send to a client.
	 */
	public HsCommMessage createMessage(int bizId, int funcId, int packageType) {
		return mFoctory.createMessage(bizId, funcId, packageType);
	}

	public synchronized void stop() {
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (IOException e) {
		}
		for (Client client : mClients) {
			client.close();
		}
	}

	private static void startThread(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * One connected session.
	 */
	public class Client implements Runnable {
		private final Socket mSocket;
		private final OutputStream mOut;
		private String mSessionId;

		Client(Socket socket) throws IOException {
			mSocket = socket;
			mOut = socket.getOutputStream();
		}

		/**
		 * @return the session id given at login, null before
		 */
		public String getSessionId() {
			return mSessionId;
		}

		/**
		 * Sends one frame: the message as it is (answer, push or kick-off).
		 */
		public void send(HsCommMessage message) throws IOException {
			byte[] body = message.serialize();
			HsProtoHeader header = new HsProtoHeader();
			header.setProtoFlag(HsSdkMessage.SDK_MSG);
			header.setmBodyLength(body.length);
			header.setMessageAttr((short) 1);
			header.setMessageId(message.getFuncId());
			HsSdkMessage frame = new HsSdkMessage(mFoctory);
			frame.setHeader(header);
			frame.setMessage(body);
			synchronized (mOut) {
				mOut.write(frame.serialize());
				mOut.flush();
			}
		}

		/**
		 * Closes the connection, as a server that drops a session.
		 */
		public void close() {
			mClients.remove(this);
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				byte[] head = new byte[HsProtoHeader.HEADER_LENGTH];
				while (true) {
					in.readFully(head);
					HsSdkMessage frame = new HsSdkMessage(mFoctory);
					HsProtoHeader header = new HsProtoHeader(head);
					byte[] body = new byte[header.getBodyLength()];
					in.readFully(body);
					frame.setHeader(header);
					frame.setMessage(body);
					HsCommMessage request = frame.getCommMessage();
					if (request != null && request.getPackageType() == PACKAGE_REQUEST) {
						answer(request);
					}
				}
			} catch (IOException | HsMessageException e) {
				// closed by the session, by close() or on a bad frame
			} finally {
				close();
			}
		}

		private void answer(HsCommMessage request) throws IOException {
			HsCommMessage reply = mFoctory.createMessage(request.getBizId(), request.getFuncId(), PACKAGE_ANSWER);
			reply.setSequenceNo(request.getSequenceNo());
			FunctionHandler handler = mHandlers.get(request.getFuncId());
			try {
				if (handler != null && !handler.handle(this, request, reply)) {
					return;
				}
			} catch (Exception e) {
				System.out.println(LogUtils.getInstance().getNowTimer() + " QuoteServer " + request.getFuncId() + ": " + e);
				reply = mFoctory.createMessage(request.getBizId(), request.getFuncId(), PACKAGE_ANSWER);
				reply.setSequenceNo(request.getSequenceNo());
				reply.getHeaderRecord().setInt32(HsCommMessage.FIELD_ERROR_NO, -1);
				reply.getHeaderRecord().setString(HsCommMessage.FIELD_ERROR_INFO, String.valueOf(e.getMessage()));
			}
			send(reply);
		}
	}
}
