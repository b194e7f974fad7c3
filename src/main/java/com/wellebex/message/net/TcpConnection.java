/*
 * Carries the SDK's framed messages over TCP. connect opens a socket to the address set earlier
 * and tells the handler. send writes raw bytes and, once the socket is up, starts a daemon reader
 * if none is alive. The reader reads a fixed-size header, then a body of the length the header
 * gives, builds an HsSdkMessage and passes it to the handler. End of stream, a read error or a bad
 * message stops the reader and calls handleConnectClosed.
 */
package com.wellebex.message.net;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsMessageException;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.Utils;
import com.wellebex.message.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 
 * TCP连接通道
 * 
 */
public class TcpConnection extends NetworkConnection {
	private Socket mSocket;
	private OutputStream mOutputStream;
	private InputStream mInputStream;
	private Thread mRecvThread;
	private InetSocketAddress mAddress;
	/**
	 * Set by stopReadThread and cleared by startReadThread, it is checked only once when a reader
	 * begins.
	 */
	private boolean TOSTOP=false;
	/**
	 * Every new reader thread reuses this one Runnable instance.
	 */
	private Runnable mReadRunnable;

	public TcpConnection(HSMessageFoctory focctory) {
		super(focctory);
		
		mReadRunnable = new Runnable() {
			
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				byte[] head = new byte[mHeaderSize];
				int length;

				try {
					if (!TOSTOP) {
						// The lock is reentrant with the one in recvDataForLength. The streams
						// must already be set by connect, and send starts the reader only on a
						// connected socket.
						synchronized (mInputStream) {
							while (true) {
								// Once shutdown has cleared the socket, the reader ends.
								if (mInputStream != null && mSocket != null) {
									length = recvDataForLength(head, 0, mHeaderSize);
									if (-1 == length) {
										onConnectClosed();
										return;
									}
								} else return;

								try {
									buffer = handleSdkMessage(buffer, head);
								} catch (HsMessageException e) {
									e.printStackTrace();
									onConnectClosed();
									return;
								}
							}
						}
					}
				} catch (Exception e) {
					// The field is cleared before closing so that other paths see the connection
					// as gone.
					Socket socket = mSocket;
					mSocket = null;
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					onConnectClosed();
					e.printStackTrace();
				}
			}
		};
	}

	
	/**
	 * 连接对端服务
	 * 
	 * @return boolean 连接成功返回true，否则false
	 */
	@Override
	public boolean connect() {
		boolean isConnected = false;

		// When no address is set, this unconnected socket stays in mSocket, so isConnected()
		// reports false.
		mSocket = new Socket();
		if(mAddress == null) {
			return false;
		}
		try {
			// A connect failure or a wait longer than mTimeout milliseconds throws and ends in
			// false.
			mSocket.connect(mAddress, mTimeout);
			
			mOutputStream = mSocket.getOutputStream();
			mInputStream = mSocket.getInputStream();
			
			isConnected = mSocket.isConnected();
			if (mHandler != null && isConnected) {
				mHandler.handleConnected();
			}
		} catch (Exception e) {
			isConnected = false;
			e.printStackTrace();
		}
		return isConnected;
	}
	
	/**
	 * 关闭SOCKET
	 * 
	 * @return boolean 关闭成功返回true，否则false
	 */
	@Override
	public synchronized boolean shutdown() {
		// After a successful close this returns at once without touching the reader. The reader
		// ends when its next read fails or it finds mSocket null.
		if (mSocket != null && mSocket.isConnected() && !mSocket.isClosed()) {
			try {
				mSocket.close();
				mSocket = null;
				return true;
			} catch (IOException e) {
				System.out.println(0);
				e.printStackTrace();
			}
		}
		
		// This is reached only when the socket was already closed or null, or when close failed.
		if (mRecvThread != null && mRecvThread.isAlive()) {
			try {
				mRecvThread.interrupt();
				mRecvThread = null;
			}
			catch(Exception e){
				
			}
		}
		
		return false;
	}
	
	/**
	 * 重新连接服务
	 * 
	 * @return
	 */
	@Override
	public  boolean reConnect(){
		return this.connect();
	}
	
	/**
	 * 判断是否连接成功
	 * 
	 * @return boolean 连接成功返回true，否则返回false
	 */
	@Override
	public boolean isConnected() {
		// Socket.isConnected stays true after close, so isClosed and isInputShutdown are checked
		// as well.
		return mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isInputShutdown();
	}
	
	/**
	 * 设置连接地址
	 */
	@Override
	public void setAddress(InetSocketAddress addr) {
		mAddress = addr;
	}
	
	/**
	 * 发送数据
	 */
	@Override
	public void send(byte[] bytes) {
		if (mSocket != null && mSocket.isConnected() && !mSocket.isClosed()) {
			try {
				int nLength = bytes.length;
				byte[] lens = Utils.intToLittleEndianBytes(nLength);
				lens[3] = (byte) (lens[0]^lens[1]^lens[2]);
				if (mOutputStream != null) {
					// The bytes are written exactly as given, with no length prefix added here.
					mOutputStream.write(bytes);
					// 开始启动线程
					synchronized (this) {
						if (mRecvThread == null || !mRecvThread.isAlive()) {
							startReadThread();
						}
					}
				} else {
					if (mSocket != null) {
						try {
							mSocket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mSocket != null) {
					try {
						mSocket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}
	
	/**************************************************************************
	 * ************************************************************************
	 * 一下为一些接收消息的处理函数
	 *************************************************************************** 
	 *************************************************************************** 
	 */
	
	/**
	 * 从SOCKET接收定长的数据,多线程，同步
	 * 
	 * @param data
	 *            接收的数据
	 * @param offset
	 *            接收数据的偏移
	 * @param length
	 *            接收的长度
	 * @return int 成功：接收的长度；失败：-1
	 * @throws IOException
	 */
	int recvDataForLength(byte[] data, int offset, int length) 	throws IOException {
		int lRemain = length;
		int lLength = 0;
		
		// For length 10, a first read of 4 leaves offset 4 and lLength 4. A second read of up to 6
		// bytes that returns 6 reaches 10 and exits.
		for(lLength=0;lLength != length;lLength += lRemain) {
			// A socket cleared by shutdown or a reader failure ends the read with -1.
			if (mSocket == null) {
				lLength = -1;
				break;
			}
			
			synchronized (mInputStream){
    			try
    			{
    				// A timeout or socket error returns -1 without closing; other IOExceptions
    				// propagate to the caller.
    				lRemain = mInputStream.read(data, offset, length - offset);
    			}
    			catch(SocketTimeoutException e)
    			{
    				e.printStackTrace();
    				return -1;
    			}
    			catch(SocketException e)
    			{  
    				e.printStackTrace();
    				return -1;
    			}
			}
			
			offset += lRemain;
			
			// -1 from read means end of stream, so the socket is closed and -1 is returned.
			if (lRemain == -1) {
				mSocket.close();
				lLength = -1;
				break;
			}
		}
		
		return lLength;
	}
	
	/**
	 * 启动读取数据的线程
	 */
	public void startReadThread() {
		TOSTOP=false;
		mRecvThread = new Thread(mReadRunnable);
		mRecvThread.setName("QuoteL2RecvThread");
		mRecvThread.setDaemon(true);
		mRecvThread.start();
	}
	
	/**
	 * 停止读取数据的线程
	 */
	public void stopReadThread() {
		if (mRecvThread != null && mRecvThread.isAlive()) {
			try {
				TOSTOP = true;
				mRecvThread.interrupt();
				mRecvThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The returned array is the freshly read body, or the passed buffer when the length is out of
	 * range.
	 */
	private byte[] handleSdkMessage(byte[] buffer, byte[] head) throws HsMessageException,IOException {
		HsProtoHeader aProtoHeader = new HsProtoHeader(head);
		HsSdkMessage aSdkMessage = new HsSdkMessage(mFoctory);

		aSdkMessage.setHeader(aProtoHeader);

		// 接收包体
		int length = aProtoHeader.getBodyLength();
		// 防止，服务器异吐问题
		if (length > 0 && length < 1677216) {
			buffer = new byte[length];

			if (recvDataForLength(buffer, 0, length) == -1) {
				System.out.println(LogUtils.getInstance().getNowTimer() + " TCPConnection,recvDataForLength return -1");
				// A failed body read still delivers the message, with a null body.
				aSdkMessage.setMessage((byte[]) null);
			} else {
				aSdkMessage.setMessage(buffer);
			}
		}

		// 处理数据
		if (mHandler != null) {
			mHandler.handleMessage(aSdkMessage);
		} else {
			System.out.println(LogUtils.getInstance().getNowTimer() +" mHandler is null");
		}
		
		return buffer;
	}
	
	/**
	 * 关闭连接
	 */
	private void onConnectClosed() {
		if (mHandler != null) {
			// Running on the reader itself, this marks it stopped before the handler is told. With
			// no handler set, nothing is done.
			stopReadThread();
			mHandler.handleConnectClosed();
		}
	}
}
