package standin;

/**
 * Stand-in for the Level-2 entitlement service (the broker's account server that says whether a user has paid for
 * Level-2 quotes, and where to buy or renew them). Its user is the app's logged-in user (UserManager's uid). It knows
 * no paying user: every check answers "not entitled", so Level-2 stays paid data here. QuoteUtils.checkLevelLogin and
 * QuoteUtils.level2UserAuth ask it.
 */
public final class Level2Entitlement {
    /** The buy and renew pages; the app opens them with GmuManager.openGmu. */
    public static final String BUY_URL = "gmu://web#level2_buy";
    public static final String RENEW_URL = "gmu://web#level2_renew";

    private Level2Entitlement() {
    }

    /** A user is logged in to the service when the app has one. */
    public static boolean isLoggedIn(String uid) {
        return uid != null && !uid.isEmpty();
    }

    /** Whether the user may see Level-2 quotes of the stock ("code.codeType"): never. */
    public static boolean isEntitled(String uid, String stockKey) {
        return false;
    }
}
