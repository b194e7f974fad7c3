/*
 * Builds one cell of the quote home page in one of three fixed layouts, chosen in the constructor
 * by type, and keeps its text views in an array whose order setTexts and setTextColor index into.
 * A row is a name-and-code stack plus two right-aligned values, laid out in three equal-weight
 * columns. An index cell stacks three centred lines, and any other type value yields a tile with a
 * title and an icon.
 */
package com.wellebex.quotewidget.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 行情首页的一格：
 * <ul>
 * <li>TYPE_ROW 列表行：名称（下为代码）、最新价、右列值；</li>
 * <li>TYPE_INDEX 指数格：名称、最新价、涨跌与涨跌幅，上下排列居中；</li>
 * <li>TYPE_TILE 期货、基金方块：标题与图标（getFutureTextView、getFutureImageView）。</li>
 * </ul>
 * 方块的 tag 为其市场（String 或 String[]），FUTURE_RELATED_ID 下为其关联指数。
 */
public class QiiQuoteItemWidget extends LinearLayout {
    /** 方块关联指数（JsonObject）的 tag 键 */
    public static final int FUTURE_RELATED_ID = R.id.hlqw_future_related;
    public static final int TYPE_ROW = 0;
    public static final int TYPE_INDEX = 1;
    public static final int TYPE_TILE = 2;

    private final int mType;
    private final TextView[] mTexts;
    /**
     * The image is only created for tiles; it stays null for rows and index cells, and
     * getFutureImageView returns it as is.
     */
    private ImageView mFutureImage;

    public QiiQuoteItemWidget(Context context, int type) {
        super(context);
        mType = type;
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        if (type == TYPE_ROW) {
            setOrientation(HORIZONTAL);
            LinearLayout names = new LinearLayout(context);
            names.setOrientation(VERTICAL);
            mTexts = new TextView[]{text(16, 0xFF222222), text(12, 0xFF8A8F99), text(16, 0xFF222222), text(16, 0xFF222222)};
            names.addView(mTexts[0]);
            names.addView(mTexts[1]);
            // Zero width with weight 1, here and for the two value views below, splits the row
            // into three equal columns.
            addView(names, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            for (int i = 2; i < 4; i++) {
                mTexts[i].setGravity(Gravity.RIGHT);
                addView(mTexts[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        } else if (type == TYPE_INDEX) {
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mTexts = new TextView[]{text(13, 0xFF222222), text(18, 0xFF222222), text(11, 0xFF222222)};
            for (TextView text : mTexts) {
                addView(text);
            }
        } else {
            // Any type other than TYPE_ROW and TYPE_INDEX is built as a tile.
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            setBackgroundColor(0xFFF2F4F7);
            mTexts = new TextView[]{text(15, 0xFF222222)};
            addView(mTexts[0]);
            mFutureImage = new ImageView(context);
            addView(mFutureImage);
        }
    }

    private TextView text(int sp, int color) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        // Text is kept to a single line, so long names are cut rather than wrapping and changing
        // the cell height.
        text.setSingleLine(true);
        return text;
    }

    /**
     * 依次设各行文字（列表行：名称、代码、最新价、右列值；指数格：名称、最新价、涨跌；方块：标题）
     */
    public void setTexts(CharSequence... texts) {
        // The loop stops at the shorter of the two arrays: extra texts are ignored, and views
        // without a matching text keep their old text. For a row, setTexts(name, code) leaves both
        // value columns unchanged.
        for (int i = 0; i < mTexts.length && i < texts.length; i++) {
            mTexts[i].setText(texts[i]);
        }
    }

    /**
     * 第 index 行文字的颜色
     */
    public void setTextColor(int index, int color) {
        // index follows the setTexts order and must be below the layout's view count (4, 3 or 1),
        // or the array access throws.
        mTexts[index].setTextColor(color);
    }

    /**
     * @return 方块的标题，不是方块时为 null
     */
    public TextView getFutureTextView() {
        return mType == TYPE_TILE ? mTexts[0] : null;
    }

    /**
     * @return 方块的图标，不是方块时为 null
     */
    public ImageView getFutureImageView() {
        return mFutureImage;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
