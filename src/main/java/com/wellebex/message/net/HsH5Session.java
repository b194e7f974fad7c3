/*
 * A session that connects over TCP and logs in synchronously inside initiate, reporting connect
 * and login results to the listener. The status moves NEW, then CONNECTED, then INITIATED; pause
 * drops the connection and returns to NEW unless the session is destroyed. The login body's string
 * fields come from the settings, under the field ids below. The server's session id from the login
 * reply is kept for later use.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsRecord;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.utils.LogUtils;

import java.net.InetSocketAddress;

/**
 * 会话：按设置里的地址连接行情服务器，登录（功能号1001）后进入 INITIATED，之后收发消息、发心跳。
 * 由 HsSessionManager 创建。
 */
class HsH5Session extends HsH5SessionBase {
	// 登录包体的字段号，见协议模板 h5_protocol_template
	static final int LOGIN_APP_KEY = 1;
	static final int LOGIN_APP_VERSION = 2;
	static final int LOGIN_CLIENT_TYPE = 3;
	static final int LOGIN_OS_TYPE = 4;
	static final int LOGIN_USER_NAME = 5;
	static final int LOGIN_PASSWORD = 6;

	HsH5Session(SessionSettings settings) {
		mSettings = settings;
	}

	/**
	 * 连接并登录，在调用线程上完成；已连接时不再连接
	 */
	@Override
	public synchronized void initiate(IOnSessionEvent resp) {
		super.initiate(resp);
		NetworkConnection current = mConnection;
		// Returns early when destroyed, or when past NEW with a live connection.
		if (mStatus == SessionStatus.DESTROY
				|| (mStatus != SessionStatus.NEW && current != null && current.isConnected())) {
			return;
		}
		// Clears any stale connection and resets to NEW before a fresh attempt.
		pause();

		NetworkAddr address = mSettings.getNetworkAddr(mCurrentNetworkAddressIndex);
		TcpConnection connection = new TcpConnection(this);
		// The handler is set before connect so that connection callbacks reach the session.
		connection.setHandler(mRecvCallback);
		if (address != null) {
			connection.setAddress(new InetSocketAddress(address.getServerIP(), address.getServerPort()));
		}
		if (!connection.connect()) {
			onSessionEvent(SessionEvents.CONNECTED_FAIL);
			return;
		}
		// The connection is stored only after it succeeds, so a failed attempt leaves mConnection
		// null.
		mConnection = connection;
		mStatus = SessionStatus.CONNECTED;
		onSessionEvent(SessionEvents.CONNECTED_SUCCESS);

		HsSyncMessage result = null;
		try {
			HsCommMessage login = createMessage(3, H5SDK_MSG_LOGIN, H5SDK_MSG_PACKAGE_REQUEST);
			HsRecord body = login.getBodyRecord();
			body.setString(LOGIN_APP_KEY, mSettings.getAppKey());
			body.setString(LOGIN_APP_VERSION, mSettings.getAppVersion());
			body.setString(LOGIN_CLIENT_TYPE, mSettings.getClientType());
			body.setString(LOGIN_OS_TYPE, mSettings.getOSType());
			body.setString(LOGIN_USER_NAME, mSettings.getUserName());
			body.setString(LOGIN_PASSWORD, mSettings.getUserPassword());
			// Waits for the reply with the settings' timeout and one resend.
			result = sendMessagesync(login, null, mSettings.getTimeout(), 1);
		} catch (IllegalArgumentException e) {
			// 模板里没有登录的字段
			System.out.println(LogUtils.getInstance().getNowTimer() + " HsH5Session login: " + e.getMessage());
		}
		// The status is checked again because pause is not synchronized and may reset it while the
		// login is waiting.
		if (result != null && result.getErrors() == MessageErrors.MSG_SUCCESS && mStatus == SessionStatus.CONNECTED) {
			mServerSessionId = result.getMessage().getHeaderRecord().getFieldValue(HsCommMessage.FIELD_SESSION_ID);
			mStatus = SessionStatus.INITIATED;
			onSessionEvent(SessionEvents.LOGIN_SUCCESS);
		} else {
			pause();
			onSessionEvent(SessionEvents.LOGIN_FAILED);
		}
	}

	/**
	 * 断开连接，回到 NEW；下一个请求或 resume 重新连接
	 */
	@Override
	public SessionErrors pause() {
		NetworkConnection connection = mConnection;
		mConnection = null;
		if (connection != null) {
			// 自己关闭的连接不再回调 handleConnectClosed
			connection.setHandler(null);
			connection.shutdown();
		}
		if (mStatus != SessionStatus.DESTROY) {
			mStatus = SessionStatus.NEW;
		}
		return SessionErrors.SUCCESS;
	}

	private void onSessionEvent(SessionEvents event) {
		// A local copy keeps the listener from turning null between the check and the call.
		IOnSessionEvent listener = mSessionReadyListener;
		if (listener != null) {
			listener.onEvent(event, null, this);
		}
	}
}
