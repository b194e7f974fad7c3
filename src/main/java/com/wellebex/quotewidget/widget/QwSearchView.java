/*
 * Assembles a stock search screen in code as a vertical LinearLayout and binds an in-app keyboard
 * to its input field. The EditText never opens the system input method. Clicking it calls
 * showKeyboard, and the QwMultiKeyBoardView given this field through setEditText edits the text
 * directly. A TextWatcher hides the "recent" title while there is input, and a global layout
 * listener keeps focus on the field while the keyboard shows. The getters hand out the inner views
 * so the caller can fill the list and tool grid and restyle them. The layout listener added in the
 * constructor is removed only by removeGlobalLayoutListener.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.keyboardgmu.R;

/**
 * 股票搜索视图，自上而下：搜索栏(输入框、清除按钮、语音按钮)、功能按钮行(默认隐藏)、"最近搜索" 标题、结果列表、
 * 自带键盘(QwMultiKeyBoardView)。输入框不弹系统输入法，点它时显示自带键盘；没有长按菜单。
 */
public class QwSearchView extends LinearLayout {

    /**
     * 语音按钮按下开始识别，松开结束
     */
    public interface VoiceEventListener {
        /**
         * Called on ACTION_DOWN on the voice button.
         */
        void startVoiceRecognition();

        /**
         * Called on ACTION_UP or ACTION_CANCEL, so a cancelled gesture also ends recognition.
         */
        void stopVoiceRecognition();
    }

    private final LinearLayout mInputLL;
    private final LinearLayout mEditContent;
    private final EditText mEditText;
    private final ImageView mClearBtn;
    private final TextView mVoiceBtn;
    private final LinearLayout mSelectToolContainer;
    private final GridView mSelectTools;
    private final TextView mHistoryTitle;
    private final ListView mListView;
    private final QwMultiKeyBoardView mKeyBoard;
    /**
     * May be null; touches on the voice button are then consumed with no effect.
     */
    private VoiceEventListener mVoiceEventListener;

    // 布局后键盘显示着时让输入框保有焦点，光标可见
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The keyboard can hide itself through its own hide key without telling this view, so
            // the check reads its visibility again on every layout pass.
            if (mKeyBoard.getVisibility() == VISIBLE && !mEditText.hasFocus()) {
                mEditText.requestFocus();
            }
        }
    };

    public QwSearchView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // This 8dp value is reused for the search bar padding and the voice button's left padding;
        // the history title's left padding is twice it, 16dp.
        int padding = GmuUtils.dip2px(context, 8);

        mInputLL = new LinearLayout(context);
        mInputLL.setGravity(Gravity.CENTER_VERTICAL);
        mInputLL.setPadding(padding, padding, padding, padding);
        mInputLL.setBackgroundColor(getResources().getColor(R.color.hlkb_main_bg));
        mEditContent = new LinearLayout(context);
        mEditContent.setGravity(Gravity.CENTER_VERTICAL);
        mEditContent.setBackgroundColor(getResources().getColor(R.color.hlkb_white));
        mEditText = new EditText(context);
        mEditText.setHint("股票代码/名称首字母");
        mEditText.setSingleLine(true);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mEditText.setBackgroundColor(getResources().getColor(R.color.hlkb_white));
        // Without long click the field offers no selection or paste menu, so text changes come
        // from the in-app keyboard.
        mEditText.setLongClickable(false);
        // From API 21 the field stays a normal editable field with a cursor while the soft
        // keyboard is suppressed; older versions fall back to TYPE_NULL input.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEditText.setShowSoftInputOnFocus(false);
        } else {
            mEditText.setInputType(InputType.TYPE_NULL);
        }
        // Brings the keyboard back after its hide key has closed it.
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        mEditContent.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mClearBtn = new ImageView(context);
        mClearBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearText();
            }
        });
        int clearSize = GmuUtils.dip2px(context, 32);
        mEditContent.addView(mClearBtn, new LayoutParams(clearSize, clearSize));
        mInputLL.addView(mEditContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mVoiceBtn = new TextView(context);
        mVoiceBtn.setText("语音");
        mVoiceBtn.setPadding(padding, 0, 0, 0);
        mVoiceBtn.setTextColor(getResources().getColor(R.color.hlkb_black));
        // Hidden until addVoiceSearch is called.
        mVoiceBtn.setVisibility(GONE);
        mVoiceBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVoiceEventListener != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        mVoiceEventListener.startVoiceRecognition();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                            || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        mVoiceEventListener.stopVoiceRecognition();
                    }
                }
                // Returning true on ACTION_DOWN is what lets the button receive the later UP or
                // CANCEL event; it also means the button takes no clicks.
                return true;
            }
        });
        mInputLL.addView(mVoiceBtn);
        addView(mInputLL, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSelectToolContainer = new LinearLayout(context);
        // Hidden by default; the caller shows it and fills the grid through getSelectToolContainer
        // and getSelectTools.
        mSelectToolContainer.setVisibility(GONE);
        mSelectTools = new GridView(context);
        mSelectToolContainer.addView(mSelectTools, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mSelectToolContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mHistoryTitle = new TextView(context);
        mHistoryTitle.setText("最近搜索");
        mHistoryTitle.setTextColor(getResources().getColor(R.color.hlkb_gray));
        mHistoryTitle.setPadding(padding * 2, padding, padding, padding);
        addView(mHistoryTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        mListView.setBackgroundColor(getResources().getColor(R.color.hlkb_white));
        // Zero height with weight 1 lets the list take whatever space the other rows leave, so
        // showing the keyboard shrinks the list.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mKeyBoard = new QwMultiKeyBoardView(context);
        // Binds the keyboard to this field; without it, its typing keys would do nothing.
        mKeyBoard.setEditText(mEditText);
        addView(mKeyBoard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 有输入时列表是搜索结果，不是"最近搜索"
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including clearText's setText(""), which brings the title
                // back.
                mHistoryTitle.setVisibility(s.length() == 0 ? VISIBLE : GONE);
            }
        });
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void showKeyboard() {
        mKeyBoard.setVisibility(VISIBLE);
        // Focus makes the cursor visible, so the keyboard's inserts land at a visible position.
        mEditText.requestFocus();
    }

    public void changeKeyboard(int type) {
        // QwMultiKeyBoardView handles only SEARCH; other types leave the keyboard as it is.
        mKeyBoard.changeKeyboard(type);
    }

    public void setLeftNumKeys(String[] keys) {
        mKeyBoard.setLeftNumKeys(keys);
    }

    public void clearText() {
        // Also the action of the clear button.
        mEditText.setText("");
    }

    public void removeGlobalLayoutListener() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * 显示语音按钮
     */
    public void addVoiceSearch() {
        mVoiceBtn.setVisibility(VISIBLE);
    }

    public void setVoiceEventListener(VoiceEventListener listener) {
        mVoiceEventListener = listener;
    }

    public GridView getSelectTools() {
        return mSelectTools;
    }

    public View getSelectToolContainer() {
        return mSelectToolContainer;
    }

    public View getHistoryTitle() {
        return mHistoryTitle;
    }

    public ListView getListView() {
        return mListView;
    }

    public ImageView getClearBtn() {
        return mClearBtn;
    }

    /**
     * Returns the same EditText as getStockSearchInputEt.
     */
    public EditText getNoMenuEditText() {
        return mEditText;
    }

    public View getkeyboardVoiceButton() {
        return mVoiceBtn;
    }

    public View getStockSearchInputEtLL() {
        return mInputLL;
    }

    public View getStockSearchInputEt() {
        return mEditText;
    }

    public View getStockSearchEditContent() {
        return mEditContent;
    }
}
