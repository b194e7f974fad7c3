/*
 * Owns one message session to the quote server and a single sender thread that all requests pass
 * through. getInstance keeps one instance per application context and configured address, and
 * closes the old one when either changes. The first send starts the session on the sender thread;
 * each LOGIN_SUCCESS event then requests market info and runs the hook set with setOnLogin.
 * QiiDataCenter builds messages with createMessage, sends them with send and gets pushes through
 * setPushCallback. Market info lands in QWQuoteBase.sMarketItem and replaces it only when a load
 * returns at least one market.
 */
package com.wellebex.quotationbase.datacenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.INetworkServerPush;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.net.HsSessionManager;
import com.wellebex.message.net.MessageErrors;
import com.wellebex.message.net.NetworkAddr;
import com.wellebex.message.net.SessionEvents;
import com.wellebex.message.net.SessionSettings;
import com.wellebex.quotewidget.item.Market;
import com.wellebex.quotewidget.item.TradeTime;
import com.wellebex.quotewidget.utils.QWQuoteBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 与行情服务器的连接：按设置 "quote_server"（"ip:port"）建立会话（message.net），登录后加载市场信息到
 * QWQuoteBase.sMarketItem。请求依次在一个后台线程上发出，连接也在那里建立。
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    /** 行情服务器地址的设置键 */
    public static final String KEY_QUOTE_SERVER = "quote_server";
    /** 开放接口请求的授权（请求头 Authorization），取设置 "open_api_authorization" */
    public static String AC_AUTHORIZATION = AppConfig.getConfig("open_api_authorization");

    /** 行情业务号与市场信息的功能号，见协议模板 h5_protocol_template */
    static final int BIZ_QUOTE = 4;
    static final int FUNC_MARKET = 2001;
    /**
     * Body field that holds the answer's JSON text; QiiDataCenter reads the same field as DATA.
     */
    static final int FIELD_DATA = 20;
    /** 请求超时（秒） */
    static final int TIMEOUT = 30;

    private static ConnectionManager sInstance;

    private final Context mContext;
    private final String mAddress;
    private final IH5Session mSession;
    /**
     * One thread runs the queued sends one at a time in the order they were submitted, so initiate
     * always happens before the first sendMessage.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    /**
     * Only read and written inside tasks on mSender, so it needs no lock.
     */
    private boolean mInitiated;
    /**
     * QiiDataCenter sets it to resubscribe; the listener copies it to a local before the null
     * check because it can be replaced from another thread.
     */
    private Runnable mOnLogin;

    private final IOnSessionEvent mSessionEvent = new IOnSessionEvent() {
        @Override
        public void onEvent(SessionEvents event, Object data, IH5Session session) {
            LogUtils.d(TAG, "%s %s", mAddress, event);
            // Market info is requested first and the hook runs after it, so their sends are queued
            // on the sender thread in that order.
            if (event == SessionEvents.LOGIN_SUCCESS) {
                loadMarketInfo();
                Runnable onLogin = mOnLogin;
                if (onLogin != null) {
                    onLogin.run();
                }
            }
        }
    };

    /**
     * 设置的行情服务器地址不变时总是同一个连接
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        // Using the application context means every Activity of the app maps to the same instance.
        Context app = context.getApplicationContext();
        String address = AppConfig.getConfig(KEY_QUOTE_SERVER);
        // A new address in the quote_server setting gives a fresh session on the next call; the
        // old instance's executor and session are closed before the new one is made.
        if (sInstance == null || sInstance.mContext != app || !TextUtils.equals(sInstance.mAddress, address)) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new ConnectionManager(app, address);
        }
        return sInstance;
    }

    private ConnectionManager(Context context, String address) {
        mContext = context;
        mAddress = address;
        SessionSettings settings = new SessionSettings();
        // The last colon splits host from port, so "host:9999" gives host "host" and port 9999.
        // With no colon, or a colon at index 0, colon is not greater than 0 and no address is set;
        // the text after the colon must be a decimal number for parseInt.
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon > 0) {
            settings.setNetworkAddr(new NetworkAddr(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
        } else {
            LogUtils.e(TAG, "no quote server: set " + KEY_QUOTE_SERVER + " to ip:port");
        }
        // 服务器同步的模板放在这里；没有时用应用自带的 assets/h5_protocol_template
        settings.setTemplatePath(context.getFilesDir().getPath() + "/");
        settings.setTimeout(TIMEOUT);
        mSession = HsSessionManager.createSession(settings);
    }

    private void close() {
        mSender.shutdown();
        mSession.destroy();
    }

    void setPushCallback(INetworkServerPush push) {
        mSession.setPushCallback(push);
    }

    /**
     * 每次登录成功后（含重连）在发送线程上运行
     */
    void setOnLogin(Runnable onLogin) {
        mOnLogin = onLogin;
    }

    HsCommMessage createMessage(int funcId) {
        return mSession.createMessage(BIZ_QUOTE, funcId, 0);
    }

    /**
     * 在发送线程上发出请求，第一次时先连接并登录；应答在会话的线程上回调
     */
    void send(final HsCommMessage message, final INetworkResponse response) {
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                // The session is started lazily on the first send, not in the constructor, so
                // creating an instance opens no connection.
                if (!mInitiated) {
                    mInitiated = true;
                    mSession.initiate(mSessionEvent);
                }
                mSession.sendMessage(message, response, null, TIMEOUT, 1);
            }
        });
    }

    /**
     * 重新加载市场信息，等到 QWQuoteBase.sMarketItem 填好（或超时）再返回
     */
    public void reLoadMarketInfo() {
        // The latch is released by the response callback on the session's thread, whether the
        // request succeeds or fails; if await returns false after TIMEOUT seconds, nothing is
        // applied. Called from a task on the sender thread, the request would be queued behind the
        // caller and the wait would last the full timeout.
        final CountDownLatch done = new CountDownLatch(1);
        // Filled on the session's thread and read here only after the latch opens; the
        // countDown-await pair makes those writes visible to this thread.
        HashMap<String, Market> markets = new HashMap<>();
        requestMarketInfo(markets, new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            if (done.await(TIMEOUT, TimeUnit.SECONDS)) {
                // Applied on the calling thread, unlike loadMarketInfo, which applies on the main
                // thread.
                setMarketInfo(markets);
            }
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "reLoadMarketInfo", e);
        }
    }

    /**
     * 加载市场信息，在主线程上填入 sMarketItem
     */
    private void loadMarketInfo() {
        final HashMap<String, Market> markets = new HashMap<>();
        requestMarketInfo(markets, new Runnable() {
            @Override
            public void run() {
                // Posting to the main looper makes the swap of sMarketItem happen on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setMarketInfo(markets);
                    }
                });
            }
        });
    }

    private static void setMarketInfo(HashMap<String, Market> markets) {
        // An empty map, from a failed request, bad JSON or an answer with no markets, keeps the
        // previous market info instead of clearing it.
        if (!markets.isEmpty()) {
            QWQuoteBase.sMarketItem.clear();
            QWQuoteBase.sMarketItem.putAll(markets);
        }
    }

    /**
     * 请求市场信息，应答解析到 markets 后（失败时 markets 为空）运行 done
     */
    private void requestMarketInfo(final HashMap<String, Market> markets, final Runnable done) {
        send(createMessage(FUNC_MARKET), new INetworkResponse() {
            @Override
            public void handleMessage(MessageErrors errors, HsCommMessage reply) {
                if (errors == MessageErrors.MSG_SUCCESS) {
                    try {
                        parseMarkets(new JSONObject(reply.getBodyRecord().getString(FIELD_DATA)), markets);
                    } catch (JSONException e) {
                        // Parsing can stop partway; clearing drops the markets already added, so a
                        // partial list is never applied.
                        markets.clear();
                        LogUtils.e(TAG, "market info", e);
                    }
                } else {
                    LogUtils.e(TAG, "market info: " + errors);
                }
                // Runs on every path, so a waiting reLoadMarketInfo is always released.
                done.run();
            }
        });
    }

    /**
     * {"data":[{finance_mic,finance_name,timezone,trade_date,type_grp:[{hq_type_code,hq_type_name,px_precision,
     * px_scale,init_date,trade_section_grp:[{opentime,closetime}]}]}]}
     */
    private static void parseMarkets(JSONObject json, HashMap<String, Market> markets) throws JSONException {
        // Any missing key or wrong type throws and fails the whole answer. Markets are keyed by
        // finance_mic, so a repeated code keeps the last entry.
        JSONArray data = json.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            Market market = new Market();
            market.setMarketCode(item.getString("finance_mic"));
            market.setMarketName(item.getString("finance_name"));
            market.setTimezone(item.getString("timezone"));
            market.setMarketDate(item.getInt("trade_date"));
            JSONArray types = item.getJSONArray("type_grp");
            for (int j = 0; j < types.length(); j++) {
                JSONObject type = types.getJSONObject(j);
                Market.TypeItem typeItem = new Market.TypeItem();
                typeItem.setMarketTypeCode(type.getString("hq_type_code"));
                typeItem.setMarketTypeName(type.getString("hq_type_name"));
                typeItem.setPricePrecision(type.getInt("px_precision"));
                typeItem.setPriceUnit(type.getInt("px_scale"));
                typeItem.setTradeDate(type.getInt("init_date"));
                JSONArray sections = type.getJSONArray("trade_section_grp");
                for (int k = 0; k < sections.length(); k++) {
                    JSONObject section = sections.getJSONObject(k);
                    // Each trade section becomes one TradeTime from its opentime and closetime.
                    typeItem.getTradeTimes().add(new TradeTime(section.getInt("opentime"), section.getInt("closetime")));
                }
                market.getTypeItems().add(typeItem);
            }
            markets.put(market.getMarketCode(), market);
        }
    }
}
