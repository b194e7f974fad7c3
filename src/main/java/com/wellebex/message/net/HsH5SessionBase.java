/*
 * Base of a client session that sends protocol requests over a NetworkConnection and routes
 * replies to per-request callbacks or to a push listener. Outgoing messages are wrapped in an
 * HsSdkMessage with a header, recorded in mQueue when the session state allows it, and written to
 * the connection; the shorter sendMessage overloads first hop onto the thread pool. Incoming
 * messages reach mRecvCallback, pass through the dispatcher thread, are matched against mQueue,
 * and end in dispatchMessage. A shared session timer calls onTimer to check queued timeouts and
 * send heartbeats. mStatus, mConnection and mQueue are read and written from the pool, both
 * message threads, the timer and the connectivity receiver.
 */
package com.wellebex.message.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5SessionSettings;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.INetworkServerPush;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.template.TemplateParser;
import com.wellebex.message.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

abstract class HsH5SessionBase extends HSMessageFoctory implements IH5Session, HsSessionTimer.ITimerCallback  {
	/**
	 * The default maximum number of sends that the async sendMessage overloads give each request.
	 */
	protected static final int RESEND_TIMES = 3;
	protected int functionId;
	public static final int H5SDK_MSG_PACKAGE_REQUEST = 0;
	public static final int H5SDK_MSG_PACKAGE_ANSWER = 1;
	public static final int H5SDK_MSG_PACKAGE_PUSH = 4;
	public static final int H5SDK_MSG_LOGIN = 1001;
	public static final int H5SDK_MSG_LOGOUT = 1002;
	public static final int H5SDK_MSG_HEARTBEAT = 1003;
	public static final int H5SDK_MSG_CHANGE_USER_INFO = 1007;
	public static final int H5SDK_MSG_USER_KICK_OFF = 1008;
	protected static final String TEMPLATE_VERSION = "template_version_";
	protected static final String TEMPLATE_CRC = "template_crc_";
	public static final String H5_PROTOCOL_TEMPLATE = "h5_protocol_template";
	
	/**
	 * Field initializers have already run here, so mNetworkChangedReceiver and mQueue exist.
	 * Registration succeeds only if H5Application already holds a context.
	 */
	protected HsH5SessionBase() {
		H5Application.getInstance().registerNetworkReceiver(mNetworkChangedReceiver);
		mSendMessageCallback = new HsMessageThread.Callback() {
			@Override
			public boolean handleMessage(HsSdkMessage msg) {
				// Returns false only for null. Otherwise the message counts as handled even when
				// nothing was sent because the link was down.
				if (msg == null) {
					return false;
				}

				HsSdkMessage sdkMsg = (HsSdkMessage) msg;
				NetworkConnection connection = mConnection;
				if (null != connection && connection.isConnected()) {
					send(sdkMsg);
				}

				return true;
			}
		};

		mDispatchMessageCallback = new HsMessageThread.Callback() {
			@Override
			public boolean handleMessage(HsSdkMessage msg) {
				if (msg == null) {
					return false;
				}
				HsSdkMessage sdkMessage = (HsSdkMessage) msg;

				//从待发消息列表中删除
				HsSdkMessage sendedmsg = removeSdkMessageFromQueue(sdkMessage);

				//普通消息处理流程
				if (sdkMessage.isMessage()) {
					if (sendedmsg != null) {
						dispatchMessage(sdkMessage, sendedmsg);
					}

				}
				//同步消息处理流程
				else if (sdkMessage.isSyn()) {
					processSync(sdkMessage);
				}

				return true;
			}
		};

		// Both callbacks must be assigned before startThreads, because the threads capture them at
		// creation and the fields are final.
		HsSessionTimer.regester(this);
		startThreads();
	}
	
	public String getNowTimer(){
		String msg="";		
		Date dt = new Date();
		// Month/day and time to the millisecond, separated by a non-breaking space, with a
		// trailing space added for log prefixes.
		SimpleDateFormat sdf= new SimpleDateFormat("MM/dd\u00a0HH:mm:ss.SSS");    
		msg+=sdf.format(dt)+" ";	
		return msg;
	}
	
	public void init() {
		// The path comes from getTemplateFilePath, so each server address has its own template
		// file.
		TemplateParser tpl = new TemplateParser(getTemplateFilePath());
		mBizs = tpl.getBizs();
	}
	
	public IH5SessionSettings getSessionSettings() {
		return mSettings;
	}
	
	static class TempCls {
		public HsCommMessage message;
	}
	
	/**
	 * In this class it only stores the listener. Reconnect paths elsewhere call it with the
	 * current listener.
	 */
	public void initiate(IOnSessionEvent resp) {
		mSessionReadyListener = resp;
	}
	
	private void startThreads() {
		mHsThreadPool = new HsThreadPool();
		mSenderHandler = new HsMessageThread("sender", mSendMessageCallback);
		mSenderHandler.start();

		mDispatchHandler = new HsMessageThread("Dispatcher", mDispatchMessageCallback);
		mDispatchHandler.start();
	}
	
	/**
	 * Fields are nulled so later async sendMessage calls and received messages are dropped rather
	 * than handed to stopped workers.
	 */
	protected synchronized void stopThreads() {
		if (mHsThreadPool != null) {
			mHsThreadPool.shutdownNow();
			mHsThreadPool = null;
		}

		if (mSenderHandler != null) {
			mSenderHandler.stop();
			mSenderHandler = null;
		}

		if (mDispatchHandler != null) {
			mDispatchHandler.stop();
			mDispatchHandler = null;
		}

	}
	
	public SessionErrors pause() {
		return SessionErrors.SUCCESS;
	}
	
	public SessionErrors resume() {
		// Resetting to NEW means new requests are sent but not queued until the state advances.
		// Only the pool is recreated here, not the sender or dispatcher threads.
		mStatus = SessionStatus.NEW;
		if (mHsThreadPool == null) {
			mHsThreadPool = new HsThreadPool();
		}
		
	    try {
			initiate(mSessionReadyListener);
		} catch (Exception e) {
			e.printStackTrace();
			return SessionErrors.CONNECT_FAILED;
		}
		
		return SessionErrors.SUCCESS;
	}
	
	public SessionErrors destroy() {
		// Status is set first so that the close event raised by shutdown below is ignored by
		// handleConnectClosed.
		mStatus = SessionStatus.DESTROY;
		stopThreads();

		if (mConnection != null) {
			mConnection.shutdown();
			mConnection = null;
		}

		HsSessionTimer.remove(this);
		HsSessionManager.removeSession(mSessionId);
		H5Application.getInstance().unregisterNetworkReceiver(mNetworkChangedReceiver);
		
		return SessionErrors.SUCCESS;
	}
	
	protected HsProtoHeader createHeader(byte flag, int funcId, byte[] data) {
		HsProtoHeader header = new HsProtoHeader();
		header.setProtoFlag(flag);
		// data must be the already-serialized body. A null array throws here.
		header.setmBodyLength(data.length);
		header.setMessageAttr((short) 1);
		header.setMessageId(funcId);
		
		return header;
	}
	
	protected HsSdkMessage createSdkMessage(byte[] data, HsProtoHeader header) {
		HsSdkMessage sdkMessgage = new HsSdkMessage(this);
		sdkMessgage.setHeader(header);
		sdkMessgage.setMessage(data);
		
		return sdkMessgage;
	}
	
	private HsSdkMessage createSdkMessage(HsCommMessage msg) {
		HsSdkMessage sdkMessgage = new HsSdkMessage(this);
		// The message is serialized only to size the header, and the object itself is attached
		// afterwards.
		HsProtoHeader header = createHeader(HsSdkMessage.SDK_MSG, msg.getFuncId(), msg.serialize());
		sdkMessgage.setHeader(header);
		sdkMessgage.setMessage(msg);
		
		return sdkMessgage;
	}
	
	protected void processSync(HsSdkMessage sdkMessage) {
		return;
	}
	
	protected void dispatchMessage(HsSdkMessage recvMsg, HsSdkMessage sendedMsg) {
		try {
			HsCommMessage commMessage = recvMsg.getCommMessage();
			int packageType = commMessage.getPackageType();
			long errorNo = commMessage.getErrorNo();
			// Integer.MIN_VALUE is taken as "no error". Any other value reports MSG_PARSE_FAIL to
			// the same receiver that success would reach.
			if (errorNo != Integer.MIN_VALUE) {
				String infoStr = String.format(" ErrorNo: %d  , ErrorInfo: %s", errorNo, commMessage.getErrorInfo());
				System.out.println(LogUtils.getInstance().getNowTimer()+infoStr);
				
				// Type 4 is the push package type, so it goes to the session-wide listener rather
				// than to a request callback.
				if (4 == packageType) {
					if (mPushCallbackListener != null) {
						mPushCallbackListener.handleMessage(MessageErrors.MSG_PARSE_FAIL, commMessage, this);
					}
				} else {
					if (null != sendedMsg && sendedMsg.callback != null) {
						sendedMsg.callback.handleMessage(MessageErrors.MSG_PARSE_FAIL, commMessage);
					}
				}
			} else {
				if (4 == packageType) {
					if (mPushCallbackListener != null) {
						mPushCallbackListener.handleMessage(MessageErrors.MSG_SUCCESS, commMessage, this);
					}
				} else {
					if (null != sendedMsg && sendedMsg.callback != null) {
						sendedMsg.callback.handleMessage(MessageErrors.MSG_SUCCESS, commMessage);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected HsSdkMessage removeSdkMessageFromQueue(HsSdkMessage sdkMessage) {
		HsSdkMessage sendedmsg = sdkMessage;
		
		//从待发消息列表中删除
		if (sdkMessage == null) {
			sendedmsg = null;
		} else {
			// The queue is its own lock because the pool, dispatcher and timer all touch it.
			synchronized (mQueue) {
				HsSdkMessage msg = mQueue.removeMessage(sdkMessage);
				if (null != msg) {
					sendedmsg = msg;
				}
			}
		}
		
		return sendedmsg;
	}
	
	@Override
	public void sendMessage(final HsCommMessage msg, final INetworkResponse resp) {
		if (mHsThreadPool != null) {
			mHsThreadPool.getThreadPoolInstance().execute(new Runnable() {
				@Override
				public void run() {
					sendMessage(msg, resp, null, mSettings.getTimeout(), RESEND_TIMES);
					
				}
			});
		}
	}
	
	@Override
	public void sendMessage(final HsCommMessage msg, final INetworkResponse resp, final Object userinfo) {
		if (mHsThreadPool != null) {
			mHsThreadPool.getThreadPoolInstance().execute(new Runnable() {
				@Override
				public void run() {
					sendMessage(msg, resp, userinfo, mSettings.getTimeout(), RESEND_TIMES);
					
				}
			});
		}
	}
	
	@Override
	public void sendMessage(final HsCommMessage msg, final INetworkResponse handler,
								final Object userinfo, final int timeout, final int resendTimes) {
		// Header field 8 carries the server session id, so every request is tagged with the
		// current session.
		msg.getHeaderRecord().setFieldValue(8, mServerSessionId);
		HsSdkMessage sdkMsg = createSdkMessage(msg);
		sdkMsg.extra = userinfo;
		sdkMsg.maxSendTimes = resendTimes;
		// timeout is in seconds. For example, 30 becomes 30000 ms on the message.
		sdkMsg.timeout = timeout * 1000;
		sdkMsg.callback = handler;
		
		NetworkConnection connection = mConnection;
		if (null == connection || !connection.isConnected()) {
			// The call is synchronous, so it can only help if initiate connects before send runs
			// below.
			initiate(mSessionReadyListener);
		}	

		synchronized (mQueue) {
			// A message is tracked for timeout and reply matching only outside NEW and DESTROY. It
			// is still sent either way.
			if (mStatus != SessionStatus.NEW && mStatus != SessionStatus.DESTROY 
					&& mQueue != null) {
				mQueue.addSdkMessage(sdkMsg);
			}
		}
		send(sdkMsg);
	}
	
	private void send(HsSdkMessage sdkMsg) {
		NetworkConnection connection = mConnection;
		if (null != connection && connection.isConnected()) {
			// The send time and count are updated only after a real write, so an unsent message
			// keeps its old stamp and count.
			connection.send(sdkMsg.serialize());
			sdkMsg.setSendTime(System.currentTimeMillis());
			sdkMsg.sendedTimes++;
		}
		else {
			System.out.println("53行情发送------链接建立不成功");
		}
	}
	
	public HsSyncMessage sendMessagesync(HsCommMessage msg, Object userinfo, int timeout, int resendTimes) {
        final HsSyncMessage result = new HsSyncMessage();
        INetworkResponse tHandler = new INetworkResponse() {
			@Override
			public void handleMessage(MessageErrors errors, HsCommMessage msg) {
                result.setErrors(errors);
                result.setMessage(msg);
                synchronized (result) {
                    result.notify();
                }
			}
        };
        
        sendMessage(msg, tHandler, userinfo, timeout, resendTimes);

        try {
            synchronized (result) {
                // Checking for null first avoids waiting out the full timeout when the reply
                // already arrived and notified before this lock was taken. A timeout of 0 makes
                // wait block until notified.
                if (result.getErrors() == null) result.wait(timeout * 1000);
                if (result.getErrors() == null) {
                	// On timeout the result carries the original request, not a reply.
                	result.setErrors(MessageErrors.MSG_TIMEOUT);
                	result.setMessage(msg);
                }
            }
        } catch (InterruptedException e) {
        	e.printStackTrace();
        	// Restores the interrupt flag that wait cleared when it threw.
        	Thread.currentThread().interrupt();
        	synchronized (result) {
        		if (result.getErrors() == null) {
        			result.setErrors(MessageErrors.MSG_TIMEOUT);
        			result.setMessage(msg);
        		}
        	}
        }

        return result;
    }
	
	protected void reSendMessage(HsSdkMessage sdkMsg) {
        // The sender thread sends only if the connection is still up at that moment.
        if (null != mSenderHandler) {
            mSenderHandler.sendMessage(sdkMsg);
        }
    }
	
	public SessionStatus getStatus() {
		return mStatus;
	}
	
	@Override
	public boolean setPushCallback(INetworkServerPush handler) {
		mPushCallbackListener = handler;
		return true;
	}
	@Override
	public void onTimer() {
		// While the session is NEW, leftover queued entries are cleared instead of timed out.
		if (mStatus == SessionStatus.NEW && !mQueue.isEmpty()) {
			mQueue.cleanSdkMessageInfo();
		}
		
		if (mStatus == SessionStatus.INITIATED) {
			mQueue.checkMessageTimeout();
			sendHeartbeatMessage(false);
		}
		
	}
	
	void onMessageTimeout(HsSdkMessage hsSdkMessage) {
		if (hsSdkMessage == null) {
			return;
		}

		if (hsSdkMessage.callback != null) {
			// The callback gets the request's own message, since no reply exists.
			hsSdkMessage.callback.handleMessage(MessageErrors.MSG_TIMEOUT, hsSdkMessage.getCommMessage());
		}
	}
	
	void onSyncTimeout(HsSdkMessage hsSdkMessage) {
		hsSdkMessage.getSequenceNo();
	}
	
	protected String getHostAndPort() {
		String s = "";
		
		int addressCount = mSettings.getNetworkAddrList().size();
		
		// Yields an empty string when the index is past the end of the list.
		if (addressCount > mCurrentNetworkAddressIndex) {
			NetworkAddr address =  mSettings.getNetworkAddr(mCurrentNetworkAddressIndex);
			
			s = address.getServerIP() + address.getServerPort();
		}
		
		return s;
	}
	
	private String getTemplateFilePath() {
		return mSettings != null ? 
				mSettings.getTemplatePath() + HsH5SessionBase.H5_PROTOCOL_TEMPLATE  + getHostAndPort() : null;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
	}
	public void sendHeartbeatMessage(boolean forceSend) {

		NetworkConnection connection = mConnection;
		if(null == connection || !connection.isConnected()){
			return;
		}else{
			// The stamp is updated when a heartbeat reply arrives, not when a heartbeat is sent,
			// so this measures time since the last answer.
			long time=System.currentTimeMillis() - mLastHeartbeatSendedTime;
			// Example with a 15000 ms interval: a last reply 20000 ms ago triggers a send, and one
			// 70000 ms ago falls through to the timeout branch below. The value -1 means no reply
			// yet and always sends.
			if (mLastHeartbeatSendedTime == -1 || (mSettings != null
					&& (time >=mSettings.getHeartbeatTime() && time<=60000L)) || forceSend) {
				HsCommMessage heartbeatMsg = createMessage(3, H5SDK_MSG_HEARTBEAT, 0);
				sendMessage(heartbeatMsg, new INetworkResponse() {
					
					@Override
					public void handleMessage(MessageErrors result, HsCommMessage msg) {
						mLastHeartbeatSendedTime = System.currentTimeMillis();
					}
				}, null, 60, 1);
			}
			else if(mLastHeartbeatSendedTime !=-1 && time >60000L){
				System.out.println(LogUtils.getInstance().getNowTimer()+" sendHeartbeatMessage,heart beat timeout!");
				// If the last received function was a kick-off, the listener is told. Otherwise
				// the stamp resets to -1 so the next tick sends at once.
				if(functionId == H5SDK_MSG_USER_KICK_OFF){
					IOnSessionEvent item=mSessionReadyListener;  
					if(item!=null){
						mSessionReadyListener.onEvent(SessionEvents.USER_KICK_OFF,null,this);
					}	
				}
				else{
					mLastHeartbeatSendedTime =-1;
				}
			}
		}
	}
	protected NetworkConnection.IConnectResponse mRecvCallback = new NetworkConnection.IConnectResponse() {
		private int mTryCount = 0;
		
		@Override
		public void handleTimeout(HsSdkMessage msg) {
		}

		@Override
		public void handleMessage(final HsSdkMessage sdkMessage) {
			// Received messages are dropped once stopThreads has cleared the dispatcher.
			if (null != mDispatchHandler) {
				mDispatchHandler.sendMessage(sdkMessage);
				HsCommMessage ms = sdkMessage.getCommMessage();
				if(ms!=null){
					// Records the function id of the last received message, which the heartbeat
					// and close paths check for a kick-off.
					functionId = sdkMessage.getCommMessage().getFuncId();
					if(functionId == H5SDK_MSG_USER_KICK_OFF)
					{
						if(mSessionReadyListener!=null)
						mSessionReadyListener.onEvent(SessionEvents.USER_KICK_OFF,null,HsH5SessionBase.this);
					}
				}
			}
		}

		@Override
		public void handleConnectClosed() {
			//已经销毁不再处理错误
			System.out.println(LogUtils.getInstance().getNowTimer()+" HsH5Session handleConnectClosed  "+mStatus);
			if (mStatus != SessionStatus.DESTROY) {
				// The flag stays set until handleConnected clears it. In this class, pause does
				// nothing.
				isReconnect = true;
				pause();
				if (functionId == H5SDK_MSG_USER_KICK_OFF) {
					IOnSessionEvent item = mSessionReadyListener;
					if (item != null) {
						mSessionReadyListener.onEvent(SessionEvents.USER_KICK_OFF, null, HsH5SessionBase.this);
					}

				}
			}
		}

		@Override
		public void handleConnected() {
			mTryCount = 0;
			isReconnect = false;
		}
	};
	
	private BroadcastReceiver mNetworkChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// With a usable network and no live connection, the session tries to initiate again.
			if (networkInfo != null && networkInfo.isAvailable()) {
				NetworkConnection connection = mConnection;
				if (null == connection || !connection.isConnected()) {
					initiate(mSessionReadyListener);
					System.out.println("网络可用，连接服务器");
				}
			} else {
				System.out.println("当前网络不可用，断开连接");
				// The reference is dropped without calling shutdown, so send and heartbeat see no
				// connection.
				mConnection = null;
			}
		}

	};

	/**
	 * Copied into header field 8 of each outgoing request.
	 */
	protected byte[] mServerSessionId;
	/**
	 * Lifecycle gate: NEW skips queueing, INITIATED enables timeout checks and heartbeats, and
	 * DESTROY ignores closes.
	 */
	protected SessionStatus mStatus = SessionStatus.NEW;
	protected SessionSettings mSettings = new SessionSettings();
	protected HsMessageThread mDispatchHandler;
	protected HsMessageThread mSenderHandler;
	protected HsThreadPool mHsThreadPool;
	/**
	 * Index into the settings address list, used for the host-and-port key.
	 */
	protected int mCurrentNetworkAddressIndex;
	protected NetworkConnection mConnection;
	protected IOnSessionEvent mSessionReadyListener;
    /**
     * Final and never null. It also serves as the lock for queue updates.
     */
    protected final HsSdkMessageQueue mQueue = new HsSdkMessageQueue(this);

    protected INetworkServerPush mPushCallbackListener;
    protected boolean isReconnect;
 
	/**
	 * -1 means no heartbeat reply received yet.
	 */
	protected long mLastHeartbeatSendedTime = -1L;

	protected String mSessionId;

	private final HsMessageThread.Callback mSendMessageCallback;
	private final HsMessageThread.Callback mDispatchMessageCallback;
}
