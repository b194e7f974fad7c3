package com.wellebex.message.net;

import com.wellebex.message.interfaces.IH5SessionSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 会话设置
 * 
 */
public class SessionSettings implements IH5SessionSettings {
	/**
	 * 客户端ID
	 */
	private String mClientId;
	
	/**
	 * 客户端Secret
	 */
	private String mClientSecret;
	
	/**
	 * 消息的超时时间，单位：毫秒
	 */
	final int TIMEOUT = 180;
	/**
	 * This default is 180, in milliseconds according to the field comment above.
	 */
	private int mTimeout=TIMEOUT;
	
	/**
	 * 模板的路径
	 */
	private String mTemplatePath;
	
	/**
	 * 用户名
	 */
	private String mUserName;
	
	/**
	 * 用户密码
	 */
	private String mUserPassword;
	
	/**
	 * 请求未收到应答时队列的大小
	 */
	private int mQueueSize;
	
	/**
	 * 网络地址的列表
	 */
	private ArrayList<NetworkAddr> mNetworkAddrList = new ArrayList<NetworkAddr>();
	
	/**
	 * 默认的网络标志
	 */
	private int mDefaultNetworkAddr = 0;
	
	/**
	 * 客户端的类型
	 */
	private String mClientType = "mobile";
	
	/**
	 * 客户端运行的操作系统名称
	 */
	private String mOSType;
	
	/**
	 * 客户端的版本号
	 */
	private String mClientVersion;
	
	/**
	 * 通讯加密的密钥
	 */
	private String mSecret;
	
	/**
	 * 几个毫秒采集一次心跳
	 */
	private int mHeartbeatTime;

	/**
	 * 会话的构造函数，初始化设置
	 */
	public SessionSettings() {
		// 获取操作系统的属性
		Properties props = System.getProperties();
		// Filled from JVM system properties, for example "Linux 5.4". setOSType can overwrite it.
		String system_info = props.getProperty("os.name") + " "
				+ props.getProperty("os.version");
		mOSType = system_info;
		// The default is 30 s. Because setHeartbeatTime only ever lowers this value, the 30 s
		// default is the upper bound.
		mHeartbeatTime = 30*1000;
	}
	
	/**
	 * 设置心跳时间，仅在小于当前值时生效
	 * @param milliseconds
	 */
	public void setHeartbeatTime(int milliseconds){
		// Values equal to or higher than the current one are ignored. Nothing here checks for zero
		// or negative values.
		if(milliseconds<getHeartbeatTime()) {
			mHeartbeatTime = milliseconds;	
		}
	}

	/**
	 * 获取心跳时间
	 * @return
	 */
	@Override
	public int getHeartbeatTime(){
		return mHeartbeatTime;
	}
	
	/**
	 * 设置消息的超时时间，单位：毫秒。设置消息超时时间要合理，超时太短，则消息失败率高；超时时间太长，则度量损失率高。
	 * 
	 * @param milliseconds
	 * 			时间，毫秒
	 */
	@Override
	public void setTimeout(int milliseconds) {
		mTimeout = milliseconds;
	}
	
	/**
	 * 获取消息的超时时间。
	 * 
	 * @return int 消息超时时间，毫秒
	 */
	@Override
	public int getTimeout() {
		return mTimeout;
	}
	
	/**
	 * 设置模板的路径
	 * 
	 * @param path
	 *            模板路径
	 */
	@Override
	public void setTemplatePath(String path) {
		mTemplatePath = path;
	}
	
	/**
	 * 获取模板的路径
	 * 
	 * @return String 模板路径
	 */
	@Override
	public String getTemplatePath() {
		return mTemplatePath;
	}
	
	/**
	 * 设置队列的大小
	 * 
	 * @param size
	 *            每个队列的大小
	 */
	@Override
	public void setQueueSize(int size) {
		mQueueSize = size;
	}
	
	/**
	 * 获取队列的大小
	 * 
	 * @return int 队列大小
	 */
	@Override
	public int getQueueSize() {
		return mQueueSize;
	}
	
	/**
	 * 设置应用程序ID
	 * 
	 * @param clientID
	 *            应用程序ID
	 */
	@Override
	public void setAppKey(String clientID) {
		mClientId = clientID;
	}
	
	/**
	 * 设置应用程序Secret
	 * 
	 * @param clientSecret
	 *            应用程序Secret
	 */
	@Override
	public void setAppSecret(String clientSecret) {
		mClientSecret = clientSecret;
	}
	
	/**
	 * 设置应用程序版本
	 * 
	 * @param clientVersion
	 */
	@Override
	public void setAppVersion(String clientVersion) {
		mClientVersion = clientVersion;
	}
	

	/**
	 * 设置网络标识地址
	 * 
	 * @param address
	 *            网络地址
	 */
	@Override
	public void setNetworkAddr(NetworkAddr address) {
		// Replaces the whole list with this single entry, which may be null.
		mNetworkAddrList.clear();
		mNetworkAddrList.add(address);
	}
	
	/**
	 * 设置网络标识地址
	 * 
	 * @param address
	 *            网络地址
	 */
	@Override
	public void setNetworkAddrList(List<NetworkAddr> address) {
		mNetworkAddrList.clear();
		// Copies the given entries into the internal list, so later changes to the argument do not
		// affect this list. A null argument throws.
		mNetworkAddrList.addAll(address);
	}
	
	/**
	 * 获取网络标识地址
	 * 
	 * @param index
	 *            列表中的位置
	 * @return NetworkAddr 网络地址，越界时返回null
	 */
	@Override
	public NetworkAddr getNetworkAddr(int index) {
		// Out-of-range indexes return null instead of throwing.
		if (index >= 0 && index < mNetworkAddrList.size()) {
			return mNetworkAddrList.get(index);
		}
		return null;
	}
	
	/**
	 * @param index
	 *            the defaultNetworkAddr to set
	 */
	@Override
	public void setDefaultNetworkAddr(int index) {
		// This value is stored as given, with no check against the list size.
		mDefaultNetworkAddr = index;
	}
	
	/**
	 * 获取网络地址的列表
	 * @return
	 */
	@Override
	public List<NetworkAddr> getNetworkAddrList(){
		// Returns the internal list itself, so changes made by the caller change these settings.
		return mNetworkAddrList;
	}
	
	/**
	 * 设置客户端的类型
	 * 
	 * @param clientType
	 *            客户端类型
	 */
	@Override
	public void setClientType(String clientType) {
		mClientType = clientType;
	}
	
	/**
	 * 获取客户端的类型
	 * 
	 * @return String 客户端类型
	 */
	@Override
	public String getClientType() {
		return mClientType;
	}
	
	/**
	 * 设置OS的类型
	 * 
	 * @param ostype
	 *            OS类型
	 */
	@Override
	public void setOSType(String ostype) {
		this.mOSType = ostype;
	}
	
	/**
	 * 获取OS的类型
	 * 
	 * @return String OS类型
	 */
	@Override
	public String getOSType() {
		return mOSType;
	}
	
	/**
	 * 获取客户端id
	 * 
	 * @return String 客户端id
	 */
	@Override
	public String getAppKey() {
		return mClientId;
	}
	
	/**
	 * 获取客户端secret
	 * 
	 * @return String 客户端secret
	 */
	@Override
	public String getAppSecret() {
		return mClientSecret;
	}
	
	/**
	 * 获取客户端版本
	 * 
	 * @return String 客户端版本
	 */
	@Override
	public String getAppVersion() {
		return mClientVersion;
	}
	
	/**
	 * 获取默认的网络地址
	 * 
	 * @return int 默认网络地址标志
	 */
	@Override
	public int getDefaultNetworkAddr() {
		return mDefaultNetworkAddr;
	}
	
	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return mUserName;
	}
	
	/**
	 * 设置用户名
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.mUserName = userName;
	}
	
	/**
	 * 用户密码
	 * 
	 * @return
	 */
	public String getUserPassword() {
		return mUserPassword;
	}
	
	/**
	 * 设置用户密码
	 * 
	 * @param userPassword
	 */
	public void setUserPassword(String userPassword) {
		this.mUserPassword = userPassword;
	}
	
	public void setCommunicationSecret(String secret) {
		this.mSecret = secret;
	}
	
	public String getSecret() {
		return mSecret;
	}
}
