/*
 * Builds an in-app stock keyboard from plain LinearLayouts and TextViews and writes each key press
 * straight into the bound EditText. The constructor stacks two pads. The number pad is a left
 * shortcut column plus the NUMBER_KEYS grid. The letter pad starts hidden, and showNumberPad keeps
 * exactly one of the two visible. Every key shares mKeyListener, which passes the key's label to
 * onKey, so a key's behaviour depends on its text alone. Until setEditText is called, only the
 * hide and pad-switch keys do anything.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.keyboardgmu.R;

/**
 * 应用自带的股票键盘(不用系统输入法)，按键直接改写绑定的输入框。
 * 搜索键盘(SEARCH)：数字盘左侧一列快捷键(如 600、000，可由 setLeftNumKeys 换掉)，"ABC" 切到字母盘(输名称首字母)，
 * "123" 切回数字盘；"删除" 删光标前一字，"清空" 清空输入框，"隐藏" 收起键盘。
 */
public class QwMultiKeyBoardView extends LinearLayout {
    public static final int SEARCH = 1;

    /**
     * Control keys are recognised in onKey by comparing label text, so these strings must match
     * the labels placed in the key tables below.
     */
    private static final String KEY_DELETE = "删除";
    private static final String KEY_CLEAR = "清空";
    private static final String KEY_HIDE = "隐藏";
    private static final String KEY_LETTER = "ABC";
    private static final String KEY_NUMBER = "123";
    private static final String[] DEFAULT_LEFT_KEYS = {"600", "601", "000", "300"};
    /**
     * Keys in a row split the row width equally, so the three keys of the last row are each a
     * third wide, while the keys of the first three rows are each a quarter wide.
     */
    private static final String[][] NUMBER_KEYS = {
            {"1", "2", "3", KEY_DELETE},
            {"4", "5", "6", KEY_CLEAR},
            {"7", "8", "9", "0"},
            {KEY_LETTER, ".", KEY_HIDE}};
    /**
     * Rows hold 10, 9, 8 and 3 keys, and each row fills the full width, so key width differs from
     * row to row.
     */
    private static final String[][] LETTER_KEYS = {
            {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
            {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
            {"Z", "X", "C", "V", "B", "N", "M", KEY_DELETE},
            {KEY_NUMBER, KEY_CLEAR, KEY_HIDE}};

    private final LinearLayout mNumberPad;
    private final LinearLayout mLeftKeys;
    private final LinearLayout mLetterPad;
    private EditText mEditText;

    /**
     * The cast holds because every key is a TextView created by key().
     */
    private final OnClickListener mKeyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onKey(((TextView) v).getText().toString());
        }
    };

    public QwMultiKeyBoardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.hlkb_main_bg));
        int padding = GmuUtils.dip2px(context, 1);
        setPadding(padding, padding, padding, padding);

        mNumberPad = new LinearLayout(context);
        mLeftKeys = new LinearLayout(context);
        mLeftKeys.setOrientation(VERTICAL);
        // Weights 1 and 4 give the shortcut column one fifth of the width and the grid four
        // fifths. The column matches the grid's height (four 48dp rows), and each shortcut key
        // gets an equal share of that height.
        mNumberPad.addView(mLeftKeys, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mNumberPad.addView(pad(NUMBER_KEYS), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 4));
        addView(mNumberPad);
        // Called only after mLeftKeys is attached, so the default shortcuts fill the column built
        // above.
        setLeftNumKeys(DEFAULT_LEFT_KEYS);

        mLetterPad = pad(LETTER_KEYS);
        mLetterPad.setVisibility(GONE);
        addView(mLetterPad);
    }

    /**
     * Each row is 48dp high; its keys have zero width and weight 1, so they share the row equally.
     */
    private LinearLayout pad(String[][] rows) {
        LinearLayout pad = new LinearLayout(getContext());
        pad.setOrientation(VERTICAL);
        for (String[] keys : rows) {
            LinearLayout row = new LinearLayout(getContext());
            for (String key : keys) {
                row.addView(key(key), keyParams(0, LayoutParams.MATCH_PARENT));
            }
            pad.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, GmuUtils.dip2px(getContext(), 48)));
        }
        return pad;
    }

    // 键间留 2dp 缝
    private LayoutParams keyParams(int width, int height) {
        LayoutParams params = new LayoutParams(width, height, 1);
        int margin = GmuUtils.dip2px(getContext(), 1);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    private TextView key(String text) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        // Labels longer than one character, such as "600" or "ABC", get 15sp so they fit; single
        // characters get 18sp.
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.length() > 1 ? 15 : 18);
        key.setTextColor(getResources().getColor(R.color.hlkb_black));
        key.setBackgroundColor(getResources().getColor(R.color.hlkb_KEYBOARD_BUTTON));
        key.setOnClickListener(mKeyListener);
        return key;
    }

    /**
     * 按键改写的输入框
     */
    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    /**
     * 数字盘左侧的快捷键，如 {"600", "000"}
     */
    public void setLeftNumKeys(String[] keys) {
        // Old keys are removed first, so repeated calls replace the column instead of appending to
        // it. An empty array leaves the column blank but still one fifth wide.
        mLeftKeys.removeAllViews();
        for (String key : keys) {
            mLeftKeys.addView(key(key), keyParams(LayoutParams.MATCH_PARENT, 0));
        }
    }

    /**
     * 换成 type 的键盘，从它的第一个盘开始
     */
    public void changeKeyboard(int type) {
        // SEARCH is the only type handled; any other value leaves the current pad showing.
        if (type == SEARCH) {
            showNumberPad(true);
        }
    }

    private void showNumberPad(boolean number) {
        mNumberPad.setVisibility(number ? VISIBLE : GONE);
        mLetterPad.setVisibility(number ? GONE : VISIBLE);
    }

    private void onKey(String key) {
        if (KEY_HIDE.equals(key)) {
            setVisibility(GONE);
        } else if (KEY_LETTER.equals(key) || KEY_NUMBER.equals(key)) {
            showNumberPad(KEY_NUMBER.equals(key));
        } else if (mEditText != null) {
            Editable text = mEditText.getText();
            // The selection can be reversed when it is anchored at its end, so min and max put
            // start before end. Without a selection both values are -1, which the check below
            // handles.
            int start = Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
            int end = Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
            if (start < 0) {
                // 没有光标时写在末尾
                start = end = text.length();
            }
            // Clear empties the whole field and ignores the selection.
            if (KEY_CLEAR.equals(key)) {
                text.clear();
            } else if (KEY_DELETE.equals(key)) {
                // A selected range is deleted as a whole; otherwise the one character before the
                // cursor goes, and at position 0 nothing happens.
                if (start != end) {
                    text.delete(start, end);
                } else if (start > 0) {
                    text.delete(start - 1, start);
                }
            } else {
                // The typed label replaces any selection, and the cursor moves past the inserted
                // text: for example, "600" typed at start 2 leaves the cursor at 5.
                text.replace(start, end, key);
                mEditText.setSelection(start + key.length());
            }
        }
    }
}
