/*
 * Parses the data file line by line into markets, their instrument types with each session's
 * minute labels, and instruments, then links each index or block to its members and lists the
 * weekdays up to the file's date. drawBars then draws every day in date order, because each drawn
 * day starts from the previous day's close stored in bars. An index or block reuses a member's
 * path already drawn that day, otherwise redraws it, and fixes its divisor from the members'
 * opening prices on the first day. Each query redraws the last date's path from the same seed and
 * keeps only the minutes labelled at or before mNow, so answers change only when advance moves the
 * clock. Snap gathers that partial day for one instrument, and value turns it into the snapshot
 * fields that snapshot, sort and the other JSON builders put into rows.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * Stand-in for the market data behind the remote quote server (行情服务器): instruments, markets and their
 * trading sessions read from a small data file (stubs/standin/quote_data.txt), and every series drawn from the
 * seeds in it by one fixed rule (see the file's head). Each answer of {@link QuoteService} is computed here from
 * that data and the request: snapshots, trends, K-lines of each period, ticks, rankings, block members, search,
 * market info, fund net values, F10 text and HK-connect balances. Answers are JSON in the open-API vocabulary
 * (field names such as last_px, px_change_rate, business_amount); an instrument's key is "code.hq_type_code".
 * <p>
 * The clock: the data day's trades are known up to {@link #getNow()} (local time in every market), which
 * {@link #advance()} moves one minute on.
 */
public class QuoteData {
    /** The data file, relative to the project's root (where Maven runs). */
    public static final String APP_DATA = "stubs/standin/quote_data.txt";

    /** trade_status: 未开盘, 交易中, 休市, 已收盘 */
    public static final int PRE_OPEN = 0, TRADING = 1, BREAK = 2, CLOSED = 5;
    /** special_marker bit of the stocks HK connect trades */
    static final long CONNECT = 2;
    /** candle_period of a K-line request */
    public static final int MIN1 = 1, MIN5 = 2, MIN15 = 3, MIN30 = 4, MIN60 = 5, DAY = 6, WEEK = 7, MONTH = 8;
    private static final int[] MINUTES_OF_PERIOD = {0, 1, 5, 15, 30, 60};

    /** Every snapshot field the server computes, in its order. */
    public static final List<String> SNAPSHOT_FIELDS = Collections.unmodifiableList(Arrays.asList(
            "prod_code", "prod_name", "hq_type_code", "industry_code", "money_type", "data_timestamp", "trade_mins",
            "trade_status", "tradetime", "preclose_px", "open_px", "last_px", "high_px", "low_px", "close_px", "avg_px",
            "wavg_px", "popc_px", "up_px", "down_px", "prev_settlement", "settlement", "bid_grp", "offer_grp",
            "business_amount", "business_balance", "current_amount", "business_amount_in", "business_amount_out",
            "px_change", "px_change_rate", "amplitude", "vol_ratio", "entrust_rate", "entrust_diff", "turnover_ratio",
            "total_shares", "circulation_amount", "pe_rate", "dyn_pb_rate", "eps", "market_value", "circulation_value",
            "shares_per_hand", "special_marker", "iopv", "w52_low_px", "w52_high_px", "rise_count", "fall_count",
            "member_count", "rise_first_grp", "fall_first_grp", "amount", "amount_delta"));

    static final class Market {
        String mic, timezone, money, name;
        final List<Type> types = new ArrayList<>();
    }

    static final class Type {
        String code, name;
        int precision, scale, limit;
        Market market;
        int[] sessions; // open, close, open, close ... (HHmm)
        int[] labels;   // the minute of each price point (HHmm): 0931..1130, 1301..1500, as many as the sessions' minutes
    }

    static final class Instrument {
        String kind, code, name, profile, memberList;
        Type type;
        long seed, marker, quota;
        int hand, share;
        String bought;
        double first, drift, vol, volume, total, floatShares, eps, bvps, dividends, openInterest;
        List<Instrument> members;
        double divisor;
        Bar[] bars;
        double[] nav, interest;
        // ex-rights days, oldest first: {yyyyMMdd, cash a share, bonus shares a share}
        List<double[]> exRights = new ArrayList<>();

        String key() {
            return code + "." + type.code;
        }

        boolean derived() {
            return members != null;
        }
    }

    static final class Bar {
        int date, time;
        double open, high, low, close, volume, balance, settlement;
    }

    /** One day's trades: a price point a minute, three trades inside each minute. */
    static final class Path {
        double[] price, balance;
        long[] volume;
        int[] tickTime, tickFlag, tickLabel; // HHmmss, 1 buy / 2 sell / 0 neither, minute index
        double[] tickPrice;
        long[] tickVolume;
    }

    private final Map<String, Market> mMarkets = new LinkedHashMap<>();
    private final Map<String, Type> mTypes = new HashMap<>();
    private final List<Instrument> mInstruments = new ArrayList<>();
    private int[] mDates;
    private volatile int mNow;
    private int mTick = 1000;

    /**
     * Reads the data file and draws every instrument's bars.
     */
    public static QuoteData load(String path) throws IOException {
        QuoteData data = new QuoteData();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            int lastDate = 0, days = 0;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                switch (f[0]) {
                    case "date": lastDate = Integer.parseInt(f[1]); break;
                    case "days": days = Integer.parseInt(f[1]); break;
                    case "now": data.mNow = Integer.parseInt(f[1]); break;
                    case "tick": data.mTick = Integer.parseInt(f[1]); break;
                    case "market": data.readMarket(f); break;
                    case "type": data.readType(f); break;
                    case "profile": data.find(f[1]).profile = line.substring(line.indexOf(f[1]) + f[1].length()).trim(); break;
                    case "exright": data.find(f[1]).exRights.add(new double[]{Integer.parseInt(f[2]),
                            Double.parseDouble(f[3]), Double.parseDouble(f[4])}); break;
                    default: data.readInstrument(f);
                }
            }
            data.mDates = tradingDays(lastDate, days);
        }
        for (Instrument in : data.mInstruments) {
            if (in.memberList != null) {
                in.members = new ArrayList<>();
                for (String member : in.memberList.split(",")) {
                    in.members.add(data.find(member));
                }
            }
        }
        data.drawBars();
        return data;
    }

    private void readMarket(String[] f) {
        Market m = new Market();
        m.mic = f[1];
        m.timezone = f[2];
        m.money = f[3];
        m.name = f[4];
        mMarkets.put(m.mic, m);
    }

    private void readType(String[] f) {
        Type t = new Type();
        t.code = f[1];
        t.precision = Integer.parseInt(f[2]);
        t.scale = Integer.parseInt(f[3]);
        t.limit = Integer.parseInt(f[4]);
        t.name = f[6];
        String[] sessions = f[5].split("[,-]");
        t.sessions = new int[sessions.length];
        List<Integer> labels = new ArrayList<>();
        for (int i = 0; i < sessions.length; i++) {
            t.sessions[i] = Integer.parseInt(sessions[i]);
        }
        for (int s = 0; s < t.sessions.length; s += 2) {
            for (int m = minutes(t.sessions[s]) + 1; m <= minutes(t.sessions[s + 1]); m++) {
                labels.add(m / 60 * 100 + m % 60);
            }
        }
        t.labels = new int[labels.size()];
        for (int i = 0; i < t.labels.length; i++) {
            t.labels[i] = labels.get(i);
        }
        t.market = mMarkets.get(t.code.split("\\.")[0]);
        t.market.types.add(t);
        mTypes.put(t.code, t);
    }

    private void readInstrument(String[] f) {
        Instrument in = new Instrument();
        in.kind = f[0];
        in.code = f[1];
        in.type = mTypes.get(f[2]);
        in.name = f[f.length - 1];
        in.seed = in.kind.equals("index") || in.kind.equals("block") ? in.key().hashCode() : Long.parseLong(f[3]);
        switch (in.kind) {
            case "stock":
            case "fund":
            case "future":
                in.first = Double.parseDouble(f[4]);
                in.drift = Double.parseDouble(f[5]) / 10000;
                in.vol = Double.parseDouble(f[6]) / 10000;
                in.volume = Double.parseDouble(f[7]);
                if (in.kind.equals("future")) {
                    in.openInterest = Double.parseDouble(f[8]);
                } else {
                    in.total = Double.parseDouble(f[8]);
                    in.floatShares = Double.parseDouble(f[9]);
                }
                if (in.kind.equals("stock")) {
                    in.eps = Double.parseDouble(f[10]);
                    in.bvps = Double.parseDouble(f[11]);
                } else if (in.kind.equals("fund")) {
                    in.dividends = Double.parseDouble(f[10]);
                }
                in.hand = Integer.parseInt(f[f.length - 3]);
                in.marker = Long.parseLong(f[f.length - 2]);
                break;
            case "index":
            case "block":
                in.first = Double.parseDouble(f[3]);
                in.hand = Integer.parseInt(f[4]);
                in.marker = Long.parseLong(f[5]);
                in.memberList = f[6];
                break;
            case "connect":
                in.quota = Long.parseLong(f[3]);
                in.share = Integer.parseInt(f[4]);
                in.bought = f[5];
                break;
            default:
                throw new IllegalArgumentException("unknown item " + f[0]);
        }
        mInstruments.add(in);
    }

    private static int[] tradingDays(int last, int count) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyyMMdd");
        LocalDate day = LocalDate.parse(String.valueOf(last), format);
        int[] dates = new int[count];
        for (int i = count - 1; i >= 0; day = day.minusDays(1)) {
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                dates[i--] = Integer.parseInt(day.format(format));
            }
        }
        return dates;
    }

    private static int minutes(int hhmm) {
        return hhmm / 100 * 60 + hhmm % 100;
    }

    // ---------------------------------------------------------------- drawing the series

    private void drawBars() {
        int days = mDates.length;
        for (Instrument in : mInstruments) {
            in.bars = new Bar[days];
        }
        for (int d = 0; d < days; d++) {
            Map<Instrument, Path> paths = new HashMap<>();
            for (Instrument in : mInstruments) {
                if (in.kind.equals("connect")) {
                    continue;
                }
                Path path = in.derived() ? derive(in, d, paths) : draw(in, d);
                paths.put(in, path);
                in.bars[d] = bar(in, path, d, in.type.labels.length);
            }
        }
        for (Instrument in : mInstruments) {
            if (in.kind.equals("fund")) {
                Random r = new Random(in.seed * 13);
                in.nav = new double[days];
                for (int d = 0; d < days; d++) {
                    in.nav[d] = round(in.bars[d].close * (1 + 0.001 * r.nextGaussian()), 4);
                }
            } else if (in.kind.equals("future")) {
                Random r = new Random(in.seed * 7);
                in.interest = new double[days];
                double interest = in.openInterest;
                for (int d = 0; d < days; d++) {
                    interest = Math.round(interest * Math.exp(0.03 * r.nextGaussian()));
                    in.interest[d] = interest;
                }
            }
        }
    }

    private Path path(Instrument in, int d) {
        return in.derived() ? derive(in, d, new HashMap<Instrument, Path>()) : draw(in, d);
    }

    /** A traded instrument's day: a close from the day before's, minute prices bridging open and close. */
    private Path draw(Instrument in, int d) {
        Random r = new Random(in.seed * 1000003L + d);
        int m = in.type.labels.length;
        double prev = d == 0 ? in.first : in.bars[d - 1].close;
        double limit = in.type.limit / 100.0;
        double lo = limit > 0 ? prev * (1 - limit) : tick(in), hi = limit > 0 ? prev * (1 + limit) : Double.MAX_VALUE;
        double open = clamp(prev * (1 + in.vol * 0.25 * r.nextGaussian()), lo, hi);
        double close = clamp(prev * Math.exp(in.drift + in.vol * r.nextGaussian()), lo, hi);
        double[] walk = new double[m];
        for (int k = 1; k < m; k++) {
            walk[k] = walk[k - 1] + r.nextGaussian() * in.vol * 0.5 / Math.sqrt(m);
        }
        Path p = new Path();
        p.price = new double[m];
        p.volume = new long[m];
        double dayVolume = in.volume * Math.exp(0.3 * r.nextGaussian()), sum = 0;
        double[] weight = new double[m];
        for (int k = 0; k < m; k++) {
            double f = k / (m - 1.0);
            p.price[k] = round(clamp(open * Math.exp(Math.log(close / open) * f + walk[k] - f * walk[m - 1]), lo, hi), in.type.precision);
            weight[k] = (k == 0 ? 4 : 1 + 3 * (f - 0.5) * (f - 0.5)) * (0.5 + r.nextDouble());
            sum += weight[k];
        }
        for (int k = 0; k < m; k++) {
            p.volume[k] = Math.max(1, Math.round(dayVolume * weight[k] / sum / in.hand)) * in.hand;
        }
        trades(in, p, r, true);
        return p;
    }

    /** An index or block's day: members' float value over the divisor; volume and turnover summed. */
    private Path derive(Instrument in, int d, Map<Instrument, Path> known) {
        int m = in.type.labels.length;
        Path p = new Path();
        p.price = new double[m];
        p.volume = new long[m];
        p.balance = new double[m];
        List<Path> paths = new ArrayList<>();
        for (Instrument member : in.members) {
            Path path = known.get(member);
            paths.add(path != null ? path : path(member, d));
        }
        if (in.divisor == 0) {
            double value = 0;
            for (int i = 0; i < paths.size(); i++) {
                value += in.members.get(i).floatShares * paths.get(i).price[0];
            }
            in.divisor = in.first / value;
        }
        for (int k = 0; k < m; k++) {
            double value = 0;
            for (int i = 0; i < paths.size(); i++) {
                value += in.members.get(i).floatShares * paths.get(i).price[k];
                p.volume[k] += paths.get(i).volume[k];
                p.balance[k] += paths.get(i).balance[k];
            }
            p.price[k] = round(value * in.divisor, in.type.precision);
        }
        trades(in, p, new Random(in.seed * 1000003L + d), false);
        return p;
    }

    /** Three trades a minute between the minute's two prices; the first minute is the opening auction. */
    private void trades(Instrument in, Path p, Random r, boolean balances) {
        int m = p.price.length, n = 1 + 3 * (m - 1);
        int[] labels = in.type.labels;
        p.tickTime = new int[n];
        p.tickFlag = new int[n];
        p.tickLabel = new int[n];
        p.tickPrice = new double[n];
        p.tickVolume = new long[n];
        if (balances) {
            p.balance = new double[m];
        }
        p.tickTime[0] = labels[0] * 100;
        p.tickPrice[0] = p.price[0];
        p.tickVolume[0] = p.volume[0];
        int t = 1;
        for (int k = 1; k < m; k++) {
            int before = minutes(labels[k]) - 1;
            long units = p.volume[k] / in.hand;
            long a = (long) (units * (0.1 + 0.4 * r.nextDouble())), b = (long) (units * (0.1 + 0.4 * r.nextDouble()));
            long[] volumes = {a * in.hand, b * in.hand, Math.max(0, p.volume[k] - (a + b) * in.hand)};
            double[] prices = {p.price[k - 1] + (p.price[k] - p.price[k - 1]) * r.nextDouble(),
                    p.price[k - 1] + (p.price[k] - p.price[k - 1]) * r.nextDouble(), p.price[k]};
            int[] times = {(before / 60 * 100 + before % 60) * 100 + 20, (before / 60 * 100 + before % 60) * 100 + 40,
                    labels[k] * 100};
            for (int j = 0; j < 3; j++, t++) {
                p.tickTime[t] = times[j];
                p.tickPrice[t] = round(prices[j], in.type.precision);
                p.tickVolume[t] = volumes[j];
                p.tickLabel[t] = k;
                p.tickFlag[t] = p.tickPrice[t] > p.tickPrice[t - 1] ? 1 : p.tickPrice[t] < p.tickPrice[t - 1] ? 2 : 0;
            }
            p.volume[k] = volumes[0] + volumes[1] + volumes[2];
        }
        if (balances) {
            for (int i = 0; i < n; i++) {
                p.balance[p.tickLabel[i]] += p.tickPrice[i] * p.tickVolume[i];
            }
        }
    }

    /** The day's bar from its first {@code count} minutes. */
    private static Bar aggregate(Path p, int date, int count) {
        Bar bar = new Bar();
        bar.date = date;
        bar.open = bar.high = bar.low = p.price[0];
        for (int k = 0; k < count; k++) {
            bar.high = Math.max(bar.high, p.price[k]);
            bar.low = Math.min(bar.low, p.price[k]);
            bar.volume += p.volume[k];
            bar.balance += p.balance[k];
        }
        bar.close = p.price[count - 1];
        return bar;
    }

    private Bar bar(Instrument in, Path p, int d, int count) {
        Bar bar = aggregate(p, mDates[d], count);
        if (in.kind.equals("future")) {
            bar.settlement = round(bar.balance / bar.volume, in.type.precision);
        }
        return bar;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double tick(Instrument in) {
        return Math.pow(10, -in.type.precision);
    }

    static double round(double v, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(v * scale) / scale;
    }

    // ---------------------------------------------------------------- the clock

    public int getNow() {
        return mNow;
    }

    /** Push interval of the data file, ms. */
    public int getTick() {
        return mTick;
    }

    /** One minute on, until midnight. */
    public void advance() {
        int m = Math.min(minutes(mNow) + 1, 23 * 60 + 59);
        mNow = m / 60 * 100 + m % 60;
    }

    public int getTradeDate() {
        return mDates[mDates.length - 1];
    }

    /** Minutes of the data day traded by now. */
    private int traded(Instrument in) {
        int n = 0;
        while (n < in.type.labels.length && in.type.labels[n] <= mNow) {
            n++;
        }
        return n;
    }

    private int status(Type type) {
        int[] s = type.sessions;
        if (mNow < s[0]) {
            return PRE_OPEN;
        }
        for (int i = 0; i < s.length; i += 2) {
            if (mNow >= s[i] && mNow <= s[i + 1]) {
                return TRADING;
            }
        }
        return mNow > s[s.length - 1] ? CLOSED : BREAK;
    }

    // ---------------------------------------------------------------- finding instruments

    /**
     * @param key "code" or "code.market" or "code.hq_type_code"; the market part matches as {@link #inMarket} says
     * @return the instrument, null if none
     */
    Instrument find(String key) {
        int dot = key.indexOf('.');
        String code = dot < 0 ? key : key.substring(0, dot), type = dot < 0 ? "" : key.substring(dot + 1);
        Instrument found = null;
        for (Instrument in : mInstruments) {
            if (in.code.equalsIgnoreCase(code) && (type.isEmpty() || inMarket(in.type.code, type))) {
                if (in.type.code.equalsIgnoreCase(type)) {
                    return in;
                }
                found = found == null ? in : found;
            }
        }
        return found;
    }

    /**
     * Whether a type code is in a requested market: each dot part of the market begins the same part of the
     * type, ignoring case ("XSHG.esa" holds XSHG.ESA.M, "XSHE.es.gem" holds XSHE.ESA.GEM, "XBHS" every block).
     */
    static boolean inMarket(String type, String market) {
        String[] t = type.split("\\."), m = market.trim().split("\\.");
        if (m.length > t.length || m[0].isEmpty()) {
            return false;
        }
        for (int i = 0; i < m.length; i++) {
            if (!t[i].toUpperCase().startsWith(m[i].toUpperCase()) || (i == 0 && !t[0].equalsIgnoreCase(m[0])
                    && !t[0].toUpperCase().startsWith(m[0].toUpperCase() + "-"))) {
                return false;
            }
        }
        return true;
    }

    private static boolean inAnyMarket(Instrument in, String[] markets) {
        if (markets == null || markets.length == 0) {
            return true;
        }
        for (String market : markets) {
            if (inMarket(in.type.code, market)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- snapshots

    /** The data day as traded by now. */
    final class Snap {
        final Instrument in;
        final int d = mDates.length - 1, traded, status;
        final Path path;
        final Bar day;   // null before the first trade
        final double pre;
        final int lastTick;

        Snap(Instrument in) {
            this.in = in;
            status = status(in.type);
            traded = in.kind.equals("connect") ? 0 : traded(in);
            path = in.kind.equals("connect") ? null : path(in, d);
            day = traded > 0 ? bar(in, path, d, traded) : null;
            pre = in.kind.equals("connect") ? 0 : in.bars[d - 1].close;
            lastTick = traded == 0 ? -1 : 3 * (traded - 1);
        }

        double last() {
            return day != null ? day.close : pre;
        }

        double change() {
            return round(last() - pre, in.type.precision);
        }

        double rate() {
            return pre == 0 ? 0 : round((last() - pre) / pre * 100, 2);
        }
    }

    /** One snapshot field, computed. */
    Object value(Snap s, String field) {
        Instrument in = s.in;
        int p = in.type.precision;
        Bar day = s.day;
        switch (field) {
            case "prod_code": return in.code;
            case "prod_name": return in.name;
            case "hq_type_code": return in.type.code;
            case "industry_code":
                for (Instrument block : mInstruments) {
                    if (block.type.code.equals("XBHS.HY") && block.members.contains(in)) {
                        return block.code;
                    }
                }
                return "";
            case "money_type": return in.type.market.money;
            case "data_timestamp": return getTradeDate() * 1000000L + mNow * 100L;
            case "trade_mins": return s.traded == 0 ? 0 : minutes(in.type.labels[s.traded - 1]) - minutes(in.type.labels[0]);
            case "trade_status": return s.status;
            case "tradetime": return s.traded == 0 ? 0 : in.type.labels[s.traded - 1];
            case "preclose_px": return s.pre;
            case "open_px": return day == null ? 0.0 : day.open;
            case "last_px":
            case "close_px":
            case "popc_px": return s.last();
            case "high_px": return day == null ? 0.0 : day.high;
            case "low_px": return day == null ? 0.0 : day.low;
            case "avg_px":
            case "wavg_px": return wavg(s.path, s.traded, p);
            case "up_px": return in.type.limit == 0 || in.derived() ? 0.0 : round(s.pre * (1 + in.type.limit / 100.0), p);
            case "down_px": return in.type.limit == 0 || in.derived() ? 0.0 : round(s.pre * (1 - in.type.limit / 100.0), p);
            case "prev_settlement": return in.kind.equals("future") ? in.bars[s.d - 1].settlement : 0.0;
            case "settlement": return in.kind.equals("future") && day != null ? round(day.balance / day.volume, p) : 0.0;
            case "bid_grp": return book(s, true);
            case "offer_grp": return book(s, false);
            case "business_amount": return day == null ? 0L : (long) day.volume;
            case "business_balance": return day == null ? 0.0 : round(day.balance, 2);
            case "current_amount": return s.lastTick < 0 ? 0L : s.path.tickVolume[s.lastTick];
            case "business_amount_in": return side(s, 2);
            case "business_amount_out": return side(s, 1);
            case "px_change": return s.change();
            case "px_change_rate": return s.rate();
            case "amplitude": return day == null || s.pre == 0 ? 0.0 : round((day.high - day.low) / s.pre * 100, 2);
            case "vol_ratio": return volumeRatio(s);
            case "entrust_rate":
            case "entrust_diff": return entrust(s, field.equals("entrust_rate"));
            case "turnover_ratio": return in.floatShares == 0 || day == null ? 0.0 : round(day.volume / in.floatShares * 100, 2);
            case "total_shares": return (long) in.total;
            case "circulation_amount": return (long) in.floatShares;
            case "pe_rate": return in.eps <= 0 ? 0.0 : round(s.last() / in.eps, 2);
            case "dyn_pb_rate": return in.bvps <= 0 ? 0.0 : round(s.last() / in.bvps, 2);
            case "eps": return in.eps;
            case "market_value": return marketValue(s, false);
            case "circulation_value": return marketValue(s, true);
            case "shares_per_hand": return in.hand;
            case "special_marker": return in.marker;
            case "iopv": return in.kind.equals("fund") ? round(in.nav[s.d - 1] * s.last() / s.pre, 4) : 0.0;
            case "w52_low_px":
            case "w52_high_px": return week52(s, field.equals("w52_high_px"));
            case "rise_count":
            case "fall_count":
            case "member_count": return breadth(in, field);
            case "rise_first_grp":
            case "fall_first_grp": return leader(in, field.equals("rise_first_grp"));
            case "amount": return amount(s);
            case "amount_delta": return in.kind.equals("future") ? amount(s) - in.interest[s.d - 1] : 0.0;
            default: return null;
        }
    }

    private static double wavg(Path path, int count, int precision) {
        double value = 0, volume = 0;
        for (int k = 0; k < count; k++) {
            value += path.price[k] * path.volume[k];
            volume += path.volume[k];
        }
        return volume == 0 ? 0.0 : round(value / volume, precision);
    }

    /** Five levels "price,volume,0,..." around the last trade; the last trade hit the offer when it was a buy. */
    private String book(Snap s, boolean bid) {
        if (s.in.derived() || s.in.kind.equals("connect")) {
            return "";
        }
        double tick = tick(s.in), offer = s.lastTick >= 0 && s.path.tickFlag[s.lastTick] == 1 ? s.last() : s.last() + tick;
        Random r = new Random(s.in.seed * 31 + s.traded);
        StringBuilder grp = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            double price = round(bid ? offer - tick * (i + 1) : offer + tick * i, s.in.type.precision);
            long volume = (1 + r.nextInt(50)) * (long) s.in.hand * (s.in.volume > 1e8 ? 100 : 10);
            grp.append(i == 0 ? "" : ",").append(price).append(',').append(volume).append(",0");
        }
        return grp.toString();
    }

    private Object entrust(Snap s, boolean rate) {
        long bids = 0, offers = 0;
        String[] bid = book(s, true).split(","), offer = book(s, false).split(",");
        for (int i = 1; i < bid.length; i += 3) {
            bids += Long.parseLong(bid[i]);
            offers += Long.parseLong(offer[i]);
        }
        if (rate) {
            return bids + offers == 0 ? 0.0 : round((bids - offers) * 100.0 / (bids + offers), 2);
        }
        return bids - offers;
    }

    /** Volume of the buys (1) or the sells (2) so far; trades at an unchanged price count half to each side. */
    private static long side(Snap s, int flag) {
        long volume = 0;
        for (int t = 0; t <= s.lastTick; t++) {
            volume += s.path.tickFlag[t] == flag ? s.path.tickVolume[t] : s.path.tickFlag[t] == 0 ? s.path.tickVolume[t] / 2 : 0;
        }
        return volume;
    }

    private double volumeRatio(Snap s) {
        if (s.day == null) {
            return 0.0;
        }
        double past = 0;
        for (int d = s.d - 5; d < s.d; d++) {
            past += s.in.bars[d].volume;
        }
        return round(s.day.volume / s.traded / (past / 5 / s.in.type.labels.length), 2);
    }

    private double marketValue(Snap s, boolean circulating) {
        if (!s.in.derived()) {
            return round(s.last() * (circulating ? s.in.floatShares : s.in.total), 0);
        }
        double value = 0;
        for (Instrument member : s.in.members) {
            value += marketValue(new Snap(member), circulating);
        }
        return value;
    }

    private double week52(Snap s, boolean high) {
        if (s.in.kind.equals("connect")) {
            return 0.0;
        }
        double v = s.day != null ? (high ? s.day.high : s.day.low) : s.pre;
        for (int d = Math.max(0, s.d - 250); d < s.d; d++) {
            v = high ? Math.max(v, s.in.bars[d].high) : Math.min(v, s.in.bars[d].low);
        }
        return v;
    }

    private Object breadth(Instrument in, String field) {
        if (!in.derived()) {
            return 0;
        }
        int rise = 0, fall = 0;
        for (Instrument member : in.members) {
            double rate = new Snap(member).rate();
            rise += rate > 0 ? 1 : 0;
            fall += rate < 0 ? 1 : 0;
        }
        return field.equals("rise_count") ? rise : field.equals("fall_count") ? fall : in.members.size();
    }

    /** The member that rose (fell) most: "prod_code,hq_type_code,prod_name,px_change_rate". */
    private String leader(Instrument in, boolean rise) {
        if (!in.derived()) {
            return "";
        }
        Snap best = null;
        for (Instrument member : in.members) {
            Snap s = new Snap(member);
            if (best == null || (rise ? s.rate() > best.rate() : s.rate() < best.rate())) {
                best = s;
            }
        }
        return best.in.code + "," + best.in.type.code + "," + best.in.name + "," + best.rate();
    }

    /** Futures: open interest by now; HK connect: the quota left. */
    private double amount(Snap s) {
        Instrument in = s.in;
        if (in.kind.equals("future")) {
            return Math.round(in.interest[s.d - 1] + (in.interest[s.d] - in.interest[s.d - 1]) * s.traded / in.type.labels.length);
        }
        if (!in.kind.equals("connect")) {
            return 0.0;
        }
        double used = 0;
        for (Instrument stock : mInstruments) {
            if (stock.kind.equals("stock") && (stock.marker & CONNECT) != 0 && inMarket(stock.type.code, in.bought)) {
                Snap snap = new Snap(stock);
                used += snap.day == null ? 0 : snap.day.balance * in.share / 1000;
            }
        }
        return round(in.quota - used, 0);
    }

    /**
     * @param keys "code.hq_type_code" (or "code.market", or "code") of each instrument
     * @param fields names; empty for all
     * @return {"data":{"snapshot":{"fields":[...],"key":[values...],...}}}, each row under the key as asked;
     * unknown keys are left out
     */
    public JSONObject snapshot(List<String> keys, List<String> fields) throws JSONException {
        return table("snapshot", fields(fields), snaps(keys));
    }

    /** The known instruments of the keys, under the keys as asked. */
    private Map<String, Snap> snaps(List<String> keys) {
        Map<String, Snap> snaps = new LinkedHashMap<>();
        for (String key : keys) {
            Instrument in = find(key);
            if (in != null && !snaps.containsKey(key)) {
                snaps.put(key, new Snap(in));
            }
        }
        return snaps;
    }

    private static List<String> fields(List<String> requested) {
        List<String> fields = new ArrayList<>(Arrays.asList("prod_code", "prod_name", "hq_type_code"));
        for (String field : requested.isEmpty() ? SNAPSHOT_FIELDS : requested) {
            if (!fields.contains(field) && SNAPSHOT_FIELDS.contains(field)) {
                fields.add(field);
            }
        }
        return fields;
    }

    private JSONObject table(String name, List<String> fields, Map<String, Snap> snaps) throws JSONException {
        JSONObject table = new JSONObject();
        table.put("fields", new JSONArray(fields));
        for (Map.Entry<String, Snap> entry : snaps.entrySet()) {
            JSONArray row = new JSONArray();
            for (String field : fields) {
                row.put(value(entry.getValue(), field));
            }
            table.put(entry.getKey(), row);
        }
        return new JSONObject().put("data", new JSONObject().put(name, table));
    }

    // ---------------------------------------------------------------- rankings

    /**
     * Instruments of the markets (or the listed keys, or a block's members) sorted by a field.
     *
     * @param universe the instruments to rank, by key
     * @param sortField a snapshot field; empty keeps the data file's order
     * @param descending 1 = descending, 0 = ascending
     * @param special only instruments with one of these special_marker bits; 0 or less: all
     * @return {"data":{"sort":{"fields":[...],"code.type":[...],...}}} in ranking order, rows start..start+count
     */
    JSONObject sort(Map<String, Snap> universe, List<String> fields, int start, int count, final String sortField,
                    final boolean descending, long special) throws JSONException {
        if (!sortField.isEmpty() && !SNAPSHOT_FIELDS.contains(sortField)) {
            throw new IllegalArgumentException("cannot sort by " + sortField);
        }
        List<Map.Entry<String, Snap>> snaps = new ArrayList<>();
        for (Map.Entry<String, Snap> entry : universe.entrySet()) {
            if (special <= 0 || (entry.getValue().in.marker & special) != 0) {
                snaps.add(entry);
            }
        }
        if (!sortField.isEmpty()) {
            final Map<String, Object> values = new HashMap<>();
            for (Map.Entry<String, Snap> entry : snaps) {
                values.put(entry.getKey(), value(entry.getValue(), sortField));
            }
            Collections.sort(snaps, (a, b) -> {
                Object x = values.get(a.getKey()), y = values.get(b.getKey());
                int c = x instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : String.valueOf(x).compareTo(String.valueOf(y));
                return c != 0 ? (descending ? -c : c) : a.getKey().compareTo(b.getKey());
            });
        }
        Map<String, Snap> window = new LinkedHashMap<>();
        for (int i = Math.max(0, start); i < snaps.size() && (count <= 0 || i < start + count); i++) {
            window.put(snaps.get(i).getKey(), snaps.get(i).getValue());
        }
        return table("sort", fields(fields), window);
    }

    private Map<String, Snap> byKey(List<Instrument> list) {
        Map<String, Snap> snaps = new LinkedHashMap<>();
        for (Instrument in : list) {
            snaps.put(in.key(), new Snap(in));
        }
        return snaps;
    }

    public JSONObject sortMarkets(String[] markets, List<String> fields, int start, int count, String sortField,
                                  boolean descending, long special) throws JSONException {
        List<Instrument> universe = new ArrayList<>();
        for (Instrument in : mInstruments) {
            if (!in.kind.equals("connect") && inAnyMarket(in, markets)) {
                universe.add(in);
            }
        }
        return sort(byKey(universe), fields, start, count, sortField, descending, special);
    }

    /** The listed instruments ranked, each under its key as asked. */
    public JSONObject sortStocks(List<String> keys, List<String> fields, String sortField, boolean descending)
            throws JSONException {
        return sort(snaps(keys), fields, 0, 0, sortField, descending, 0);
    }

    /** A block's members ranked; an unknown block gives no rows. */
    public JSONObject sortBlock(String block, List<String> fields, int start, int count, String sortField,
                                boolean descending, long special) throws JSONException {
        Instrument in = find(block);
        List<Instrument> members = in != null && in.derived() ? in.members : new ArrayList<Instrument>();
        return sort(byKey(members), fields, start, count, sortField, descending, special);
    }

    // ---------------------------------------------------------------- search and markets

    /**
     * Instruments whose code or name begins with the text, codes first, within the markets (null: all).
     *
     * @return {"data":[{prod_code,prod_name,hq_type_code,special_marker},...]}
     */
    public JSONObject search(String text, String[] markets, int count) throws JSONException {
        List<Instrument> byCode = new ArrayList<>(), byName = new ArrayList<>();
        for (Instrument in : mInstruments) {
            if (in.kind.equals("connect") || text.isEmpty() || !inAnyMarket(in, markets)) {
                continue;
            }
            if (in.code.toUpperCase().startsWith(text.toUpperCase())) {
                byCode.add(in);
            } else if (in.name.toUpperCase().startsWith(text.toUpperCase())) {
                byName.add(in);
            }
        }
        byCode.addAll(byName);
        JSONArray data = new JSONArray();
        for (int i = 0; i < byCode.size() && (count <= 0 || i < count); i++) {
            Instrument in = byCode.get(i);
            data.put(new JSONObject().put("prod_code", in.code).put("prod_name", in.name)
                    .put("hq_type_code", in.type.code).put("special_marker", in.marker));
        }
        return new JSONObject().put("data", data);
    }

    /**
     * @return {"data":[{finance_mic,finance_name,timezone,trade_date,type_grp:[{hq_type_code,hq_type_name,
     * px_precision,px_scale,init_date,trade_section_grp:[{opentime,closetime}]}]}]}
     */
    public JSONObject markets(String[] mics) throws JSONException {
        JSONArray data = new JSONArray();
        for (Market m : mMarkets.values()) {
            if (mics != null && mics.length > 0 && !Arrays.asList(mics).contains(m.mic)) {
                continue;
            }
            JSONArray types = new JSONArray();
            for (Type t : m.types) {
                JSONArray sections = new JSONArray();
                for (int i = 0; i < t.sessions.length; i += 2) {
                    sections.put(new JSONObject().put("opentime", t.sessions[i]).put("closetime", t.sessions[i + 1]));
                }
                types.put(new JSONObject().put("hq_type_code", t.code).put("hq_type_name", t.name)
                        .put("px_precision", t.precision).put("px_scale", t.scale).put("init_date", getTradeDate())
                        .put("trade_section_grp", sections));
            }
            data.put(new JSONObject().put("finance_mic", m.mic).put("finance_name", m.name).put("timezone", m.timezone)
                    .put("trade_date", getTradeDate()).put("type_grp", types));
        }
        return new JSONObject().put("data", data);
    }

    // ---------------------------------------------------------------- trends, ticks, K-lines

    /** CRC of a day's trend: the same for every request of the day. */
    private static int crc(Instrument in, int date) {
        CRC32 crc = new CRC32();
        crc.update((in.key() + date).getBytes());
        return (int) crc.getValue();
    }

    private void trendRows(Instrument in, int d, int count, int from, boolean withDate, JSONArray rows) throws JSONException {
        Path path = path(in, d);
        double value = 0;
        long volume = 0;
        for (int k = 0; k < count; k++) {
            value += path.price[k] * path.volume[k];
            volume += path.volume[k];
            if (in.type.labels[k] < from) {
                continue;
            }
            JSONArray row = new JSONArray();
            if (withDate) {
                row.put(mDates[d]);
            }
            rows.put(row.put(in.type.labels[k]).put(path.price[k]).put(round(value / volume, in.type.precision)).put(volume));
        }
    }

    /**
     * The data day's price a minute up to now. With the day's crc, only the minutes from minTime on.
     *
     * @return {"data":{"trend":{"fields":[min_time,last_px,wavg_px,business_amount],"crc":n,"code.type":[[...]...]}}}
     */
    public JSONObject trend(String key, int minTime, int crc) throws JSONException {
        Instrument in = find(key);
        JSONObject trend = new JSONObject().put("fields", new JSONArray(Arrays.asList("min_time", "last_px", "wavg_px", "business_amount")));
        if (in != null && !in.kind.equals("connect")) {
            int d = mDates.length - 1, today = crc(in, mDates[d]);
            JSONArray rows = new JSONArray();
            trendRows(in, d, traded(in), crc == today ? minTime : 0, false, rows);
            trend.put("crc", today).put(key, rows);
        }
        return new JSONObject().put("data", new JSONObject().put("trend", trend));
    }

    /** @return {"data":{"trend5day":{"fields":[date,min_time,last_px,wavg_px,business_amount],"code.type":[[...]...]}}} */
    public JSONObject trend5Day(String key) throws JSONException {
        Instrument in = find(key);
        JSONObject trend = new JSONObject().put("fields", new JSONArray(Arrays.asList("date", "min_time", "last_px", "wavg_px", "business_amount")));
        if (in != null && !in.kind.equals("connect")) {
            JSONArray rows = new JSONArray();
            int last = mDates.length - 1;
            for (int d = last - 4; d <= last; d++) {
                trendRows(in, d, d == last ? traded(in) : in.type.labels.length, 0, true, rows);
            }
            trend.put(key, rows);
        }
        return new JSONObject().put("data", new JSONObject().put("trend5day", trend));
    }

    /**
     * The data day's trades up to now, newest last: the {@code count} trades before the {@code start} newest.
     *
     * @return {"data":{"tick":{"fields":[business_time,hq_px,business_amount,current_amount,business_direction],
     * "code.type":[[yyyyMMddHHmmss,...]...]}}}: business_amount is the day's volume after the trade, current_amount the trade's
     */
    public JSONObject ticks(String key, int start, int count) throws JSONException {
        Instrument in = find(key);
        JSONObject tick = new JSONObject().put("fields", new JSONArray(Arrays.asList("business_time", "hq_px", "business_amount",
                "current_amount", "business_direction")));
        if (in != null && !in.kind.equals("connect")) {
            Snap s = new Snap(in);
            int end = s.lastTick + 1 - Math.max(0, start);
            JSONArray rows = new JSONArray();
            long volume = 0;
            for (int t = 0; t < end; t++) {
                volume += s.path.tickVolume[t];
                if (t >= (count <= 0 ? 0 : end - count)) {
                    rows.put(new JSONArray().put(getTradeDate() * 1000000L + s.path.tickTime[t]).put(s.path.tickPrice[t])
                            .put(volume).put(s.path.tickVolume[t]).put(s.path.tickFlag[t]));
                }
            }
            tick.put(key, rows);
        }
        return new JSONObject().put("data", new JSONObject().put("tick", tick));
    }

    /** A day's minute bars of {@code n} minutes each, ending at each bar's last minute (the auction joins the first). */
    private List<Bar> minuteBars(Instrument in, int d, int n) {
        int count = d == mDates.length - 1 ? traded(in) : in.type.labels.length;
        List<Bar> bars = new ArrayList<>();
        if (count == 0) {
            return bars;
        }
        Path p = path(in, d);
        int[] labels = in.type.labels, sessions = in.type.sessions;
        Bar bar = null;
        int end = 0;
        for (int t = 0; t <= 3 * (count - 1); t++) {
            int k = p.tickLabel[t], minute = minutes(labels[k]), open = 0, close = 0;
            for (int s = 0; s < sessions.length; s += 2) {
                if (labels[k] >= sessions[s] && labels[k] <= sessions[s + 1]) {
                    open = minutes(sessions[s]);
                    close = minutes(sessions[s + 1]);
                }
            }
            int elapsed = minute - open, barEnd = open + Math.min(((elapsed == 0 ? 0 : elapsed - 1) / n + 1) * n, close - open);
            if (bar == null || barEnd != end) {
                end = barEnd;
                bar = new Bar();
                bar.date = mDates[d];
                bar.time = end / 60 * 100 + end % 60;
                bar.open = bar.high = bar.low = p.tickPrice[t];
                bars.add(bar);
            }
            bar.high = Math.max(bar.high, p.tickPrice[t]);
            bar.low = Math.min(bar.low, p.tickPrice[t]);
            bar.close = p.tickPrice[t];
            bar.volume += p.tickVolume[t];
            bar.balance += t % 3 == 0 ? p.balance[k] : 0; // a minute's turnover, at its last trade
        }
        if (in.kind.equals("future")) {
            for (Bar b : bars) {
                b.settlement = in.bars[d].settlement;
            }
        }
        return bars;
    }

    /** Day bars, the data day's as traded by now. */
    private List<Bar> dayBars(Instrument in) {
        int last = mDates.length - 1, traded = traded(in);
        List<Bar> bars = new ArrayList<>(Arrays.asList(in.bars).subList(0, last));
        if (traded > 0) {
            bars.add(bar(in, path(in, last), last, traded));
        }
        return bars;
    }

    /** Week (Monday to Friday) or month bars joined from the day bars, dated by their last day. */
    private List<Bar> join(List<Bar> days, boolean month) {
        List<Bar> bars = new ArrayList<>();
        Bar bar = null;
        long group = -1;
        for (Bar day : days) {
            LocalDate date = LocalDate.of(day.date / 10000, day.date / 100 % 100, day.date % 100);
            long g = month ? day.date / 100 : (date.toEpochDay() + 3) / 7;
            if (bar == null || g != group) {
                group = g;
                bar = new Bar();
                bar.open = day.open;
                bar.high = day.high;
                bar.low = day.low;
                bars.add(bar);
            }
            bar.date = day.date;
            bar.high = Math.max(bar.high, day.high);
            bar.low = Math.min(bar.low, day.low);
            bar.close = day.close;
            bar.volume += day.volume;
            bar.balance += day.balance;
            bar.settlement = day.settlement;
        }
        return bars;
    }

    /**
     * K-line bars of a period. date 0: the newest {@code count}; direction 1: the {@code count} before date/time;
     * direction 2: the {@code count} after it (the bar at date/time itself is in neither). The drawn prices are the
     * forward-adjusted ones (前复权); {@code original}: the prices before each ex-rights day as traded (不复权).
     *
     * @return {"data":{"candle":{"fields":[date,min_time,open_px,high_px,low_px,close_px,business_amount,
     * business_balance,settlement],"candle_period":p,"code.type":[[...]...]}}}
     */
    public JSONObject kline(String key, int period, int date, int time, int count, int direction, boolean original)
            throws JSONException {
        if (period < MIN1 || period > MONTH) {
            throw new IllegalArgumentException("no candle_period " + period);
        }
        count = count <= 0 ? 200 : count;
        Instrument in = find(key);
        JSONObject candle = new JSONObject().put("fields", new JSONArray(Arrays.asList("date", "min_time", "open_px",
                "high_px", "low_px", "close_px", "business_amount", "business_balance", "settlement")))
                .put("candle_period", period);
        if (in != null && !in.kind.equals("connect")) {
            List<Bar> days = original ? asTraded(in, dayBars(in)) : dayBars(in);
            List<Bar> bars = period < DAY ? pageMinutes(in, MINUTES_OF_PERIOD[period], date, time, count, direction)
                    : page(period == DAY ? days : join(days, period == MONTH), date, time, count, direction);
            bars = original && period < DAY ? asTraded(in, bars) : bars;
            JSONArray rows = new JSONArray();
            for (Bar b : bars) {
                rows.put(new JSONArray().put(b.date).put(b.time).put(b.open).put(b.high).put(b.low).put(b.close)
                        .put((long) b.volume).put(round(b.balance, 2)).put(b.settlement));
            }
            candle.put(key, rows);
        }
        return new JSONObject().put("data", new JSONObject().put("candle", candle));
    }

    /** Copies of the bars with the prices as traded: each ex-rights day after a bar undone, the newest first. */
    private static List<Bar> asTraded(Instrument in, List<Bar> bars) {
        List<Bar> traded = new ArrayList<>();
        for (Bar b : bars) {
            Bar t = new Bar();
            t.date = b.date;
            t.time = b.time;
            double[] px = {b.open, b.high, b.low, b.close};
            for (int e = in.exRights.size() - 1; e >= 0; e--) {
                double[] ex = in.exRights.get(e);
                for (int i = 0; i < px.length && b.date < ex[0]; i++) {
                    px[i] = px[i] * (1 + ex[2]) + ex[1];
                }
            }
            t.open = round(px[0], in.type.precision);
            t.high = round(px[1], in.type.precision);
            t.low = round(px[2], in.type.precision);
            t.close = round(px[3], in.type.precision);
            t.volume = b.volume;
            t.balance = b.balance;
            t.settlement = b.settlement;
            traded.add(t);
        }
        return traded;
    }

    private static long at(Bar b) {
        return b.date * 10000L + b.time;
    }

    private static List<Bar> page(List<Bar> bars, int date, int time, int count, int direction) {
        long key = date * 10000L + time;
        int from = 0, to = bars.size();
        if (date > 0 && direction == 2) {
            while (from < to && at(bars.get(from)) <= key) {
                from++;
            }
            to = Math.min(to, from + count);
        } else {
            if (date > 0) {
                while (to > 0 && at(bars.get(to - 1)) >= key) {
                    to--;
                }
            }
            from = Math.max(0, to - count);
        }
        return new ArrayList<>(bars.subList(from, to));
    }

    /** Minute bars are made day by day, only as many days as the page needs. */
    private List<Bar> pageMinutes(Instrument in, int n, int date, int time, int count, int direction) {
        long key = date * 10000L + time;
        int last = mDates.length - 1, d = date > 0 && direction == 2 ? 0 : last;
        List<Bar> bars = new ArrayList<>();
        if (date > 0 && direction == 2) {
            while (d < last && mDates[d] < date) {
                d++;
            }
            for (; d <= last && bars.size() < count; d++) {
                for (Bar b : minuteBars(in, d, n)) {
                    if (at(b) > key && bars.size() < count) {
                        bars.add(b);
                    }
                }
            }
        } else {
            while (date > 0 && d > 0 && mDates[d] > date) {
                d--;
            }
            for (; d >= 0 && bars.size() < count; d--) {
                List<Bar> day = minuteBars(in, d, n);
                for (int i = day.size() - 1; i >= 0 && bars.size() < count; i--) {
                    if (date == 0 || at(day.get(i)) < key) {
                        bars.add(0, day.get(i));
                    }
                }
            }
        }
        return bars;
    }

    // ---------------------------------------------------------------- fund, F10

    /**
     * The fund's net value of each day closed by now.
     *
     * @return {"data":{"netvalue":{"fields":[trade_date,unit_net_value,accum_net_value],"code.type":[[...]...]}}}
     */
    public JSONObject netValues(String key) throws JSONException {
        Instrument in = find(key);
        JSONObject table = new JSONObject().put("fields", new JSONArray(Arrays.asList("trade_date", "unit_net_value", "accum_net_value")));
        if (in != null && in.kind.equals("fund")) {
            JSONArray rows = new JSONArray();
            int days = status(in.type) == CLOSED ? mDates.length : mDates.length - 1;
            for (int d = 0; d < days; d++) {
                rows.put(new JSONArray().put(mDates[d]).put(in.nav[d]).put(round(in.nav[d] + in.dividends, 4)));
            }
            table.put(key, rows);
        }
        return new JSONObject().put("data", new JSONObject().put("netvalue", table));
    }

    /**
     * A stock's F10 summary: its profile and industry, with share capital and valuation at the last price.
     *
     * @return {"data":["text"]}, or {"data":[]} for what is not a stock
     */
    public JSONObject f10(String key) throws JSONException {
        Instrument in = find(key);
        JSONArray data = new JSONArray();
        if (in != null && in.kind.equals("stock")) {
            Snap s = new Snap(in);
            String industry = "";
            for (Instrument block : mInstruments) {
                if (block.type.code.equals("XBHS.HY") && block.members.contains(in)) {
                    industry = block.name;
                }
            }
            data.put("公司名称：" + in.name + "（" + in.code + "）\n"
                    + "所属市场：" + in.type.market.name + " " + in.type.name + "\n"
                    + (industry.isEmpty() ? "" : "所属行业：" + industry + "\n")
                    + (in.profile == null ? "" : "主营业务：" + in.profile + "\n")
                    + String.format("总股本：%.2f亿股　流通股本：%.2f亿股\n", in.total / 1e8, in.floatShares / 1e8)
                    + String.format("每股收益：%.2f　每股净资产：%.2f\n", in.eps, in.bvps)
                    + String.format("市盈率：%s　市净率：%.2f　总市值：%.2f亿", in.eps <= 0 ? "亏损" : String.format("%.2f", s.last() / in.eps),
                    s.last() / in.bvps, s.last() * in.total / 1e8));
        }
        return new JSONObject().put("data", data);
    }
}
