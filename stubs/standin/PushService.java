package standin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.HLPushRegisterCallBack;
import com.wellebex.gmubase.Interface.ITagAliasResultListener;
import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONObject;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for the push service (a vendor push SDK and its server) behind AbstractPushManager. It keeps this
 * device's alias, tags and registration id in memory and answers each listener on the main thread, as the SDK
 * does after its server's reply (code 0, the tags after the operation). {@link #deliver} hands a push to the
 * receive callback with the Bundle keys of the service type that AbstractPushManager.getType() names.
 * The app start installs it: {@code AbstractPushManager.setInstance(new PushService(), 0)}.
 */
public class PushService extends AbstractPushManager {
    private static final String TAG = "PushService";
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final String mRegistrationId = UUID.randomUUID().toString().replace("-", "");
    private final Set<String> mTags = new TreeSet<String>();
    private String mAlias = "";
    private HLPushReceiveCallBack mReceiveCallBack;

    @Override
    public synchronized void setAlias(String alias, ITagAliasResultListener listener) {
        mAlias = alias;
        answer(listener);
    }

    @Override
    public synchronized void deleteAlias(String alias, ITagAliasResultListener listener) {
        mAlias = "";
        answer(listener);
    }

    /** @return the alias set, "" when none */
    public synchronized String getAlias() {
        return mAlias;
    }

    @Override
    public String getRegistrationID() {
        return mRegistrationId;
    }

    @Override
    public void registerPush(final HLPushRegisterCallBack callback) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mRegistrationId);
            }
        });
    }

    @Override
    public synchronized void getAllTags(ITagAliasResultListener listener) {
        answer(listener);
    }

    @Override
    public synchronized void addTags(Set<String> tags, ITagAliasResultListener listener) {
        mTags.addAll(tags);
        answer(listener);
    }

    @Override
    public synchronized void deleteTags(Set<String> tags, ITagAliasResultListener listener) {
        mTags.removeAll(tags);
        answer(listener);
    }

    @Override
    public synchronized void cleanTags(ITagAliasResultListener listener) {
        mTags.clear();
        answer(listener);
    }

    @Override
    public synchronized void setReceivePushCallBack(HLPushReceiveCallBack callback) {
        mReceiveCallBack = callback;
    }

    private void answer(final ITagAliasResultListener listener) {
        final String alias = mAlias;
        final Set<String> tags = new TreeSet<String>(mTags);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.result(0, alias, tags);
            }
        });
    }

    /**
     * Delivers a push to the receive callback on the main thread, as the SDK does when one arrives.
     *
     * @param kind   "message" (a custom message), "notification" (one shown) or "open" (the user opened one)
     * @param extras the push's custom data, may be null
     */
    public void deliver(String kind, String title, String text, int id, JSONObject extras) {
        final Bundle bundle = new Bundle();
        final String action;
        if (getType() == 0) {
            action = "message".equals(kind) ? "cn.jpush.android.intent.MESSAGE_RECEIVED"
                    : "open".equals(kind) ? "cn.jpush.android.intent.NOTIFICATION_OPENED"
                    : "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
            bundle.putString("cn.jpush.android.ALERT", text);
            bundle.putInt("cn.jpush.android.NOTIFICATION_ID", id);
            if (extras != null) {
                bundle.putString("cn.jpush.android.EXTRA", extras.toString());
            }
        } else {
            action = "message".equals(kind) ? "3" : "4";
            bundle.putString("5", title);
            bundle.putString("6", text);
            bundle.putInt("7", id);
            if (extras != null) {
                bundle.putString("8", extras.toString());
            }
        }
        final boolean open = "open".equals(kind);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                HLPushReceiveCallBack callback;
                synchronized (PushService.this) {
                    callback = mReceiveCallBack;
                }
                if (callback == null) {
                    LogUtils.w(TAG, "push dropped: no receive callback");
                } else if (open) {
                    callback.onAction(action, bundle);
                } else {
                    callback.onResult(action, bundle);
                }
            }
        });
    }
}
