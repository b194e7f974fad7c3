package standin;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsRecord;
import com.wellebex.message.utils.LogUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the remote quote server's quote work (行情服务): the functions of biz 4 in the protocol template
 * (src/main/assets/h5_protocol_template), each answered from {@link QuoteData} (the data file
 * stubs/standin/quote_data.txt) and the request's fields, plus Level-1 snapshot pushes to subscribed sessions.
 * Every push tick moves the data's clock one minute on and pushes each subscription its instrument's snapshot.
 * <pre>
 * QuoteService server = new QuoteService();
 * int port = server.start();        // 127.0.0.1, ephemeral port; the app's setting "quote_server" = "127.0.0.1:" + port
 * </pre>
 */
public class QuoteService extends QuoteServer {
    public static final int BIZ = 4;
    public static final int FUNC_MARKET = 2001, FUNC_SNAPSHOT = 3001, FUNC_SEARCH = 3002, FUNC_SUBSCRIBE = 4001,
            FUNC_SORT = 5001, FUNC_BLOCK_SORT = 8001, FUNC_TREND = 6001, FUNC_TREND5DAY = 6007, FUNC_KLINE = 6002,
            FUNC_TICK = 6005, FUNC_NET_VALUE = 86666, FUNC_F10 = 2007;
    // 包体字段号, as in the template
    static final int EN_PROD_CODE = 1, EN_HQ_TYPE_CODE = 2, FIELDS = 3, START_POS = 4, DATA_COUNT = 5,
            SORT_FIELD_NAME = 6, SORT_TYPE = 7, SPECIAL_MARKER = 8, DATE = 9, MIN_TIME = 10, CANDLE_PERIOD = 11,
            SEARCH_DIRECT = 12, CRC = 13, SUB_TYPE = 14, EN_FINANCE_MIC = 15, ADJUST_MODE = 16, DATA = 20;

    private final QuoteData mData;
    private final Map<Client, Set<String>> mSubscriptions = new ConcurrentHashMap<>();
    private Timer mTimer;

    /**
     * A server with the app's protocol template and the stand-in's data file.
     */
    public QuoteService() throws IOException {
        this(APP_TEMPLATE, QuoteData.APP_DATA);
    }

    public QuoteService(String templatePath, String dataPath) throws IOException {
        super(templatePath);
        mData = QuoteData.load(dataPath);
        register(FUNC_MARKET, (client, q, a) -> answer(a, mData.markets(array(q, EN_FINANCE_MIC))));
        register(FUNC_SNAPSHOT, (client, q, a) -> answer(a, mData.snapshot(list(q, EN_PROD_CODE), list(q, FIELDS))));
        register(FUNC_SEARCH, (client, q, a) -> answer(a, mData.search(string(q, EN_PROD_CODE),
                array(q, EN_FINANCE_MIC), body(q).getInt32(DATA_COUNT))));
        register(FUNC_SORT, (client, q, a) -> {
            HsRecord body = body(q);
            List<String> stocks = list(q, EN_PROD_CODE);
            boolean descending = body.getInt32(SORT_TYPE) == 1;
            return answer(a, !stocks.isEmpty()
                    ? mData.sortStocks(stocks, list(q, FIELDS), string(q, SORT_FIELD_NAME), descending)
                    : mData.sortMarkets(array(q, EN_HQ_TYPE_CODE), list(q, FIELDS), body.getInt32(START_POS),
                    body.getInt32(DATA_COUNT), string(q, SORT_FIELD_NAME), descending, body.getInt32(SPECIAL_MARKER)));
        });
        register(FUNC_BLOCK_SORT, (client, q, a) -> {
            HsRecord body = body(q);
            return answer(a, mData.sortBlock(string(q, EN_PROD_CODE), list(q, FIELDS), body.getInt32(START_POS),
                    body.getInt32(DATA_COUNT), string(q, SORT_FIELD_NAME), body.getInt32(SORT_TYPE) == 1,
                    body.getInt32(SPECIAL_MARKER)));
        });
        register(FUNC_TREND, (client, q, a) -> answer(a, mData.trend(string(q, EN_PROD_CODE), body(q).getInt32(MIN_TIME),
                body(q).getInt32(CRC))));
        register(FUNC_TREND5DAY, (client, q, a) -> answer(a, mData.trend5Day(string(q, EN_PROD_CODE))));
        register(FUNC_KLINE, (client, q, a) -> {
            HsRecord body = body(q);
            return answer(a, mData.kline(string(q, EN_PROD_CODE), body.getInt32(CANDLE_PERIOD), body.getInt32(DATE),
                    body.getInt32(MIN_TIME), body.getInt32(DATA_COUNT), body.getInt32(SEARCH_DIRECT),
                    body.getInt32(ADJUST_MODE) == 1));
        });
        register(FUNC_TICK, (client, q, a) -> answer(a, mData.ticks(string(q, EN_PROD_CODE), body(q).getInt32(START_POS),
                body(q).getInt32(DATA_COUNT))));
        register(FUNC_NET_VALUE, (client, q, a) -> answer(a, mData.netValues(string(q, EN_PROD_CODE))));
        register(FUNC_F10, (client, q, a) -> answer(a, mData.f10(string(q, EN_PROD_CODE))));
        register(FUNC_SUBSCRIBE, (client, q, a) -> {
            String key = string(q, EN_PROD_CODE);
            Set<String> keys = mSubscriptions.get(client);
            if (keys == null) {
                keys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
                mSubscriptions.put(client, keys);
            }
            if (body(q).getInt32(SUB_TYPE) == 0) {
                keys.remove(key);
                return true;
            }
            keys.add(key);
            // the answer first, then the current snapshot
            client.send(a);
            push(client, key);
            return false;
        });
    }

    private static HsRecord body(HsCommMessage request) {
        return request.getBodyRecord();
    }

    private static String string(HsCommMessage request, int field) {
        String value = request.getBodyRecord().getString(field);
        return value == null ? "" : value.trim();
    }

    private static List<String> list(HsCommMessage request, int field) {
        String value = string(request, field);
        return value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split("\\s*,\\s*"));
    }

    private static String[] array(HsCommMessage request, int field) {
        List<String> list = list(request, field);
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    private static boolean answer(HsCommMessage reply, JSONObject data) {
        reply.getBodyRecord().setString(DATA, data.toString());
        return true;
    }

    private void push(Client client, String key) throws Exception {
        HsCommMessage push = createMessage(BIZ, FUNC_SUBSCRIBE, PACKAGE_PUSH);
        push.getBodyRecord().setString(EN_PROD_CODE, key);
        answer(push, mData.snapshot(Collections.singletonList(key), new ArrayList<String>()));
        client.send(push);
    }

    public QuoteData getData() {
        return mData;
    }

    /**
     * Listens (see QuoteServer) and starts the push ticks at the data file's interval.
     */
    @Override
    public synchronized int start() throws IOException {
        int port = super.start();
        mTimer = new Timer("QuoteService-push", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mData.advance();
                for (Map.Entry<Client, Set<String>> entry : mSubscriptions.entrySet()) {
                    if (!getClients().contains(entry.getKey())) {
                        mSubscriptions.remove(entry.getKey());
                        continue;
                    }
                    for (String key : entry.getValue()) {
                        try {
                            push(entry.getKey(), key);
                        } catch (Exception e) {
                            System.out.println(LogUtils.getInstance().getNowTimer() + " QuoteService push " + key + ": " + e);
                        }
                    }
                }
            }
        }, mData.getTick(), mData.getTick());
        return port;
    }

    @Override
    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.stop();
    }
}
