package com.wellebex.quotationgmu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.quotewidget.widget.CanDragProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings page for one chart indicator, with up to six numeric parameter rows. Each row has a
 * slider (progressN), a text field (editItemN) and a delete button (relaDeleteN). The page title
 * picks the behaviour: "K线均线设置" and "成交量设置" let rows be added and removed, and "DMA设置", "MACD设置"
 * and "RSI设置" keep the values strictly increasing. Every title check below compares the header
 * text exactly, so changing the suffix at line 108 or the titles passed in changes which rules
 * apply.
 */
public class KlineSetFragment extends PageBaseFragment {
    private TextView text1,text2,text3,text4,text5,text6;

    /**
     * Scratch list reused by every delete handler. It is cleared at the start of each click and
     * holds the texts of the rows that stay, in row order.
     */
    private List<String> selectedValues;

    private RelativeLayout rela1,rela2,rela3,rela4,rela5,rela6;
    private RelativeLayout relaDelete1,relaDelete2,relaDelete3,relaDelete4,relaDelete5,relaDelete6;
    private CanDragProgressView progress1,progress2,progress3,progress4,progress5,progress6;

    /**
     * Text fields and sliders are kept in sync both ways. A drag writes the field, and an edit of
     * the field moves the slider.
     */
    private EditText editItem1,editItem2,editItem3,editItem4,editItem5,editItem6;

    private RelativeLayout extraRowLayout;

    private String indicatorName;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private TextView textChange1, textChange2, textChange3;
    private TextView textVisible1, textVisible2, textVisible3;

    private InputMethodManager inputMethodManager;
    /**
     * Height in pixels that the soft keyboard covers, refreshed on every global layout pass. A
     * value of zero or less is treated as "keyboard hidden". The focus listeners read this value,
     * so it holds whatever the most recent layout pass measured.
     */
    private int keyboardHeight=0;

    private LinearLayout linearLayout;

    private RelativeLayout relaDes1,relaDes2,relaDes3;
    private TextView klineDesName1,klineDesName2,klineDesName3;
    private TextView klineDesText1,klineDesText2,klineDesText3;

    private RelativeLayout relaDesuse1,relaDesuse2,relaDesuse3;
    private TextView klineDesuseName1,klineDesuseName2,klineDesuseName3;
    private TextView klineDesuseText1,klineDesuseText2,klineDesuseText3;

    private String[] nameDescriptions;

    // lower and upper limits of the six input fields
    private int minValue,maxValue1;
    private int minValue2,maxValue2;
    private int minValue3,maxValue3;
    private int minValue4,maxValue4;
    private int minValue5,maxValue5;
    private int minValue6,maxValue6;

    private Context context;
    /**
     * Per-field focus flags, set and cleared by the focus listeners. The layout listener reads
     * them so that it never overwrites a field the user is typing in while the keyboard is up.
     */
    private Boolean editItem1Focused=false;
    private Boolean editItem2Focused=false;
    private Boolean editItem3Focused=false;
    private Boolean editItem4Focused=false;
    private Boolean editItem5Focused=false;
    private Boolean editItem6Focused=false;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=inflater.getContext();
        View v = View.inflate(getActivity(), R.layout.hlqg_kline_set_fragment, null);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        onback();
    }

    @Override
    protected void onInitPage() {
        Context context=getActivity();
        selectedValues=new ArrayList<String>();

        inputMethodManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Every row count and value list is stored in the "gmu" preferences. "kline"/"klinecount"
        // are used for the K-line page and "cjl"/"cjlcount" otherwise. Each list is saved as its
        // values joined by "<>", or as "none" when every row has been deleted. Counts are stored
        // as strings.
        prefs = getActivity().getSharedPreferences("gmu", 0);
        prefsEditor = prefs.edit();

        Bundle bundle = getActivity().getIntent().getExtras();
        // The title and description arrays are read in pairs. stringKlineDes must be at least as
        // long as klineDestitle, and stringKlineUseDes at least as long as klineUseDestitle, or
        // the index reads further down throw.
        String[] klineDestitle=bundle.getStringArray("KlineDestitle");
        String[] stringKlineDes=bundle.getStringArray("StringKlineDes");
        String[] klineUseDestitle=bundle.getStringArray("KlineUseDestitle");
        String[] stringKlineUseDes=bundle.getStringArray("StringKlineUseDes");
        nameDescriptions=bundle.getStringArray("nameDes");
        indicatorName = bundle.getString("title");
        // The suffix "设置" here forms the header text that every later title comparison matches
        // against. For example, the title "RSI" gives "RSI设置".
        this.setTitle(indicatorName + "设置");

        progress1 = (CanDragProgressView) findViewById(R.id.progress_1);
        progress2 = (CanDragProgressView) findViewById(R.id.progress_2);
        progress3 = (CanDragProgressView) findViewById(R.id.progress_3);
        progress4 = (CanDragProgressView) findViewById(R.id.progress_4);
        progress5 = (CanDragProgressView) findViewById(R.id.progress_5);
        progress6 = (CanDragProgressView) findViewById(R.id.progress_6);
        editItem1 = (EditText) findViewById(R.id.edit_item_1);
        editItem2 = (EditText) findViewById(R.id.edit_item_2);
        editItem3 = (EditText) findViewById(R.id.edit_item_3);
        editItem4 = (EditText) findViewById(R.id.edit_item_4);
        editItem5 = (EditText) findViewById(R.id.edit_item_5);
        editItem6 = (EditText) findViewById(R.id.edit_item_6);
        textChange1 = (TextView) findViewById(R.id.text_change_1);
        textChange2 = (TextView) findViewById(R.id.text_change_2);
        textChange3 = (TextView) findViewById(R.id.text_change_3);
        rela1 = (RelativeLayout) findViewById(R.id.rela_1);
        rela2 = (RelativeLayout) findViewById(R.id.rela_2);
        rela3 = (RelativeLayout) findViewById(R.id.rela_3);
        rela4 = (RelativeLayout) findViewById(R.id.rela_4);
        rela5 = (RelativeLayout) findViewById(R.id.rela_5);
        rela6 = (RelativeLayout) findViewById(R.id.rela_6);
        text1 = (TextView) findViewById(R.id.text_1);
        text2 = (TextView) findViewById(R.id.text_2);
        text3 = (TextView) findViewById(R.id.text_3);
        text4 = (TextView) findViewById(R.id.text_4);
        text5 = (TextView) findViewById(R.id.text_5);
        text6 = (TextView) findViewById(R.id.text_6);
        klineDesName1 = (TextView) findViewById(R.id.text_KlineDes_name_1);
        klineDesName2 = (TextView) findViewById(R.id.text_KlineDes_name_2);
        klineDesName3 = (TextView) findViewById(R.id.text_KlineDes_name_3);
        klineDesText1 = (TextView) findViewById(R.id.text_KlineDes_1);
        klineDesText2 = (TextView) findViewById(R.id.text_KlineDes_2);
        klineDesText3 = (TextView) findViewById(R.id.text_KlineDes_3);
        relaDes1 = (RelativeLayout) findViewById(R.id.rela_des_1);
        relaDes2 = (RelativeLayout) findViewById(R.id.rela_des_2);
        relaDes3 = (RelativeLayout) findViewById(R.id.rela_des_3);
        klineDesuseName1 = (TextView) findViewById(R.id.text_KlineDesuse_name_1);
        klineDesuseName2 = (TextView) findViewById(R.id.text_KlineDesuse_name_2);
        klineDesuseName3 = (TextView) findViewById(R.id.text_KlineDesuse_name_3);
        klineDesuseText1 = (TextView) findViewById(R.id.text_KlineDesuse_1);
        klineDesuseText2 = (TextView) findViewById(R.id.text_KlineDesuse_2);
        klineDesuseText3 = (TextView) findViewById(R.id.text_KlineDesuse_3);
        relaDesuse1 = (RelativeLayout) findViewById(R.id.rela_desuse_1);
        relaDesuse2 = (RelativeLayout) findViewById(R.id.rela_desuse_2);
        relaDesuse3 = (RelativeLayout) findViewById(R.id.rela_desuse_3);
        relaDelete1 = (RelativeLayout) findViewById(R.id.rela_delete_1);
        relaDelete2 = (RelativeLayout) findViewById(R.id.rela_delete_2);
        relaDelete3 = (RelativeLayout) findViewById(R.id.rela_delete_3);
        relaDelete4 = (RelativeLayout) findViewById(R.id.rela_delete_4);
        relaDelete5 = (RelativeLayout) findViewById(R.id.rela_delete_5);
        relaDelete6 = (RelativeLayout) findViewById(R.id.rela_delete_6);
        extraRowLayout = (RelativeLayout) findViewById(R.id.rela_add);
        textVisible1 = (TextView) findViewById(R.id.textvisib_1);
        textVisible2 = (TextView) findViewById(R.id.textvisib_2);
        textVisible3 = (TextView) findViewById(R.id.textvisib_3);
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        showKline();

        // The add button shows the next hidden row and pre-fills it with a value one larger than
        // the biggest value already shown, then stores the new count. The branch is chosen from
        // the stored count, not from which rows are visible. When "klinecount" or "cjlcount" is
        // missing, the count is read as "3", which matches none of the branches except the fourth
        // row on the K-line page.
        extraRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the K-line page, up to six rows can be added. Every other title takes the
                // volume branch, which stops at three rows.
                if (getHeader().getTitle().toString().equals("K线均线设置")){
                    // "none" means every row was deleted. Adding then restarts from a single row
                    // with value 1, and the list is reset to "5" so it is no longer "none".
                    if (prefs.getString("kline","").equals("none")){
                        rela1.setVisibility(View.VISIBLE);
                        progress1.setmFirstValue(1f);
                        editItem1.setText("1");
                        prefsEditor.putString("klinecount","1");
                        prefsEditor.putString("kline","5");
                        prefsEditor.commit();
                    }else if(prefs.getString("klinecount","3").equals("1")){
                        rela2.setVisibility(View.VISIBLE);
                        // For the second row, the new value is row 1 plus 1. Row 1 must hold a
                        // parsable integer here, or parseInt throws.
                        progress2.setmFirstValue(Integer.parseInt(editItem1.getText().toString()) + 1f);
                        editItem2.setText((Integer.parseInt(editItem1.getText().toString()) + 1) + "");
                        prefsEditor.putString("klinecount","2");
                        prefsEditor.commit();
                    }else if(prefs.getString("klinecount","3").equals("2")){
                        rela3.setVisibility(View.VISIBLE);
                        // The next value is the maximum of the existing rows plus 1. For example,
                        // rows 5 and 20 give 21, and rows 20 and 5 also give 21. All earlier
                        // fields must hold integers, because an empty field throws
                        // NumberFormatException.
                        int maxMAValue=Integer.parseInt(editItem1.getText().toString());
                        int [] maxMAValueString={Integer.parseInt(editItem1.getText().toString()), Integer.parseInt(editItem2.getText().toString())};
                        for(int i = 0;i < maxMAValueString.length;i ++) {
                            if(maxMAValueString[i]>maxMAValue){
                                maxMAValue=maxMAValueString[i];
                            }
                        }
                        progress3.setmFirstValue(maxMAValue+1f);
                        editItem3.setText((maxMAValue+1) + "");
                        prefsEditor.putString("klinecount","3");
                        prefsEditor.commit();
                    }else if(prefs.getString("klinecount","3").equals("3")){
                        rela4.setVisibility(View.VISIBLE);
                        int maxMAValue=Integer.parseInt(editItem1.getText().toString());
                        int [] maxMAValueString={Integer.parseInt(editItem1.getText().toString()), Integer.parseInt(editItem2.getText().toString()), Integer.parseInt(editItem3.getText().toString())};
                        for(int i = 0;i < maxMAValueString.length;i ++) {
                            if(maxMAValueString[i]>maxMAValue){
                                maxMAValue=maxMAValueString[i];
                            }
                        }
                        progress4.setmFirstValue(maxMAValue+1f);
                        editItem4.setText((maxMAValue+1) + "");
                        prefsEditor.putString("klinecount","4");
                        prefsEditor.commit();
                    }else if(prefs.getString("klinecount","3").equals("4")){
                        rela5.setVisibility(View.VISIBLE);
                        int maxMAValue=Integer.parseInt(editItem1.getText().toString());
                        int [] maxMAValueString={Integer.parseInt(editItem1.getText().toString()), Integer.parseInt(editItem2.getText().toString()),Integer.parseInt(editItem3.getText().toString()),Integer.parseInt(editItem4.getText().toString())};
                        for(int i = 0;i < maxMAValueString.length;i ++) {
                            if(maxMAValueString[i]>maxMAValue){
                                maxMAValue=maxMAValueString[i];
                            }
                        }
                        progress5.setmFirstValue(maxMAValue+1f);
                        editItem5.setText((maxMAValue+1) + "");
                        prefsEditor.putString("klinecount","5");
                        prefsEditor.commit();
                    }else if(prefs.getString("klinecount","3").equals("5")){
                        rela6.setVisibility(View.VISIBLE);
                        int maxMAValue=Integer.parseInt(editItem1.getText().toString());
                        int [] maxMAValueString={Integer.parseInt(editItem1.getText().toString()), Integer.parseInt(editItem2.getText().toString()),Integer.parseInt(editItem3.getText().toString()),Integer.parseInt(editItem4.getText().toString()), Integer.parseInt(editItem5.getText().toString())};
                        for(int i = 0;i < maxMAValueString.length;i ++) {
                            if(maxMAValueString[i]>maxMAValue){
                                maxMAValue=maxMAValueString[i];
                            }
                        }
                        progress6.setmFirstValue(maxMAValue+1f);
                        editItem6.setText((maxMAValue+1) + "");
                        // Six rows is the limit, so the add button is hidden once the sixth row is
                        // shown. Deleting any row shows it again.
                        extraRowLayout.setVisibility(View.GONE);
                        prefsEditor.putString("klinecount","6");
                        prefsEditor.commit();
                    }
                }else{
                    // This is the same add sequence as above, but stored under the "cjl" keys.
                    if (prefs.getString("cjl","").equals("none")){
                        rela1.setVisibility(View.VISIBLE);
                        progress1.setmFirstValue(1f);
                        editItem1.setText("1");
                        prefsEditor.putString("cjlcount","1");
                        prefsEditor.putString("cjl","5");
                        prefsEditor.commit();
                    }else if(prefs.getString("cjlcount","3").equals("1")){
                        rela2.setVisibility(View.VISIBLE);
                        progress2.setmFirstValue(Integer.parseInt(editItem1.getText().toString()) + 1f);
                        editItem2.setText((Integer.parseInt(editItem1.getText().toString()) + 1) + "");
                        progress2.setmFirstValue(5f);
                        editItem2.setText("5");
                        prefsEditor.putString("cjlcount","2");
                        prefsEditor.commit();
                    }else if(prefs.getString("cjlcount","3").equals("2")){
                        rela3.setVisibility(View.VISIBLE);
                        int maxMAValue=Integer.parseInt(editItem1.getText().toString());
                        int [] maxMAValueString={Integer.parseInt(editItem1.getText().toString()), Integer.parseInt(editItem2.getText().toString())};
                        for(int i = 0;i < maxMAValueString.length;i ++) {
                            if(maxMAValueString[i]>maxMAValue){
                                maxMAValue=maxMAValueString[i];
                            }
                        }
                        progress3.setmFirstValue(maxMAValue+1f);
                        editItem3.setText((maxMAValue+1) + "");
                        prefsEditor.putString("cjlcount","3");
                        // The volume page allows three rows at most, so the add button is hidden
                        // after the third.
                        extraRowLayout.setVisibility(View.GONE);
                        prefsEditor.commit();
                    }
                }
            }
        });

        // The usage description block shows as many rows as there are titles, from 1 to 3. For an
        // empty array or more than three titles, the layout's default visibility is left
        // unchanged.
        if (klineUseDestitle!=null){
            if (klineUseDestitle.length==1){
                relaDesuse1.setVisibility(View.VISIBLE);
                relaDesuse2.setVisibility(View.GONE);
                relaDesuse3.setVisibility(View.GONE);
                klineDesuseName1.setText(klineUseDestitle[0]);
                klineDesuseText1.setText(stringKlineUseDes[0]);
            }else if (klineUseDestitle.length==2){
                relaDesuse1.setVisibility(View.VISIBLE);
                relaDesuse2.setVisibility(View.VISIBLE);
                relaDesuse3.setVisibility(View.GONE);

                klineDesuseName1.setText(klineUseDestitle[0]);
                klineDesuseText1.setText(stringKlineUseDes[0]);
                klineDesuseName2.setText(klineUseDestitle[1]);
                klineDesuseText2.setText(stringKlineUseDes[1]);
            }else if (klineUseDestitle.length==3){
                relaDesuse1.setVisibility(View.VISIBLE);
                relaDesuse2.setVisibility(View.VISIBLE);
                relaDesuse3.setVisibility(View.VISIBLE);

                klineDesuseName1.setText(klineUseDestitle[0]);
                klineDesuseText1.setText(stringKlineUseDes[0]);
                klineDesuseName2.setText(klineUseDestitle[1]);
                klineDesuseText2.setText(stringKlineUseDes[1]);
                klineDesuseName3.setText(klineUseDestitle[2]);
                klineDesuseText3.setText(stringKlineUseDes[2]);
            }
        }
        // The description block follows the same 1-to-3 rule as the usage block above.
        if (klineDestitle!=null){
            if (klineDestitle.length==1){
                relaDes1.setVisibility(View.VISIBLE);
                relaDes2.setVisibility(View.GONE);
                relaDes3.setVisibility(View.GONE);
                klineDesName1.setText(klineDestitle[0]);
                klineDesText1.setText(stringKlineDes[0]);
            }else if (klineDestitle.length==2){
                relaDes1.setVisibility(View.VISIBLE);
                relaDes2.setVisibility(View.VISIBLE);
                relaDes3.setVisibility(View.GONE);

                klineDesName1.setText(klineDestitle[0]);
                klineDesName2.setText(klineDestitle[1]);
                klineDesText1.setText(stringKlineDes[0]);
                klineDesText2.setText(stringKlineDes[1]);
            }else if (klineDestitle.length==3){
                relaDes1.setVisibility(View.VISIBLE);
                relaDes2.setVisibility(View.VISIBLE);
                relaDes3.setVisibility(View.VISIBLE);

                klineDesName1.setText(klineDestitle[0]);
                klineDesName2.setText(klineDestitle[1]);
                klineDesName3.setText(klineDestitle[2]);
                klineDesText1.setText(stringKlineDes[0]);
                klineDesText2.setText(stringKlineDes[1]);
                klineDesText3.setText(stringKlineDes[2]);
            }
        }

        // Dragging slider 1 writes its value, rounded to a whole number, into field 1. On the DMA,
        // MACD and RSI pages it also pushes the later parameters up so they stay above parameter
        // 1.
        progress1.setmDragListener(new CanDragProgressView.DragListener() {
            @Override
            public void onDrag(CanDragProgressView progressView, float value) {
                editItem1.setText(String.format("%1.0f", value));
                if (getHeader().getTitle().toString().equals("DMA设置")||(getHeader().getTitle().toString().equals("MACD设置"))){
                    // DMA/MACD: the second parameter must stay greater than the first. If it is
                    // now at or below the dragged value, it becomes value + 1. At 100 or above, it
                    // can only equal the value. For example, dragging to 30 with field 2 at 26
                    // sets field 2 to 31.
                    if (!editItem2.getText().toString().equals("")&&Float.parseFloat(editItem2.getText().toString())<=value) {
                        if (value<100f){
                            editItem2.setText(String.format("%1.0f", value + 1));
                            progress2.setmFirstValue(value + 1);
                        }else{
                            editItem2.setText(String.format("%1.0f", value));
                            progress2.setmFirstValue(value);
                        }
                    }
                }
                if (getHeader().getTitle().toString().equals("RSI设置")) {
                    // RSI keeps three increasing parameters. When field 2 is overtaken, fields 2
                    // and 3 become value + 1 and value + 2. For example, dragging to 40 gives 41
                    // and 42.
                    if (!editItem2.getText().toString().equals("")&&Float.parseFloat(editItem2.getText().toString())<=value) {
                        if (value<100f){
                            editItem2.setText(String.format("%1.0f", value + 1));
                            progress2.setmFirstValue(value + 1);
                            editItem3.setText(String.format("%1.0f", value + 2));
                            progress3.setmFirstValue(value + 2);
                        }else{
                            editItem2.setText(String.format("%1.0f", value));
                            progress2.setmFirstValue(value);
                        }
                    }
                    // If field 3 is still at or below the value, it is raised to value + 2. At 99
                    // or above, it is fixed at 100, so the top of this chain is 100.
                    if (!editItem3.getText().toString().equals("")&&Float.parseFloat(editItem3.getText().toString())<=value) {
                        if (value<99f){
                            editItem3.setText(String.format("%1.0f", value + 2));
                            progress3.setmFirstValue(value + 2);
                        }else{
                            editItem3.setText("100");
                            progress3.setmFirstValue(100);
                        }
                    }
                }
            }
        });

        // Dragging slider 2 below or onto parameter 1 snaps it back to parameter 1 + 1. Otherwise
        // the dragged value is taken. For example, with field 1 at 12, dragging to 10 gives 13.
        progress2.setmDragListener(new CanDragProgressView.DragListener() {
            @Override
            public void onDrag(CanDragProgressView progressView, float value) {
                if (getHeader().getTitle().toString().equals("DMA设置")||(getHeader().getTitle().toString().equals("MACD设置"))){
                    if (!editItem1.getText().toString().equals("")&&progress2.getmFirstValue()<=Float.parseFloat(editItem1.getText().toString())) {
                        editItem2.setText(String.format("%1.0f", Float.parseFloat(editItem1.getText().toString()) + 1));
                        progress2.setmFirstValue(Float.parseFloat(editItem1.getText().toString()) + 1);
                    } else {
                        editItem2.setText(String.format("%1.0f", value));
                    }
                }else if (getHeader().getTitle().toString().equals("RSI设置")) {
                    if (!editItem1.getText().toString().equals("")&&progress2.getmFirstValue()<=Float.parseFloat(editItem1.getText().toString())) {
                        editItem2.setText(String.format("%1.0f", Float.parseFloat(editItem1.getText().toString()) + 1));
                        progress2.setmFirstValue(Float.parseFloat(editItem1.getText().toString()) + 1);
                    } else {
                        // RSI: a valid move of slider 2 also pushes field 3 to value + 1 when
                        // field 3 would no longer be above it, with the same cap behaviour at 100
                        // as slider 1.
                        if (!editItem3.getText().toString().equals("")&&Float.parseFloat(editItem3.getText().toString())<=value) {
                            if (value<100f){
                                editItem3.setText(String.format("%1.0f", value + 1));
                                progress3.setmFirstValue(value + 1);
                            }else{
                                editItem3.setText(String.format("%1.0f", value));
                                progress3.setmFirstValue(value);
                            }
                        }
                        editItem2.setText(String.format("%1.0f", value));
                    }
                } else {
                    editItem2.setText(String.format("%1.0f", value));
                }
            }
        });

        // RSI only: slider 3 cannot go to or below parameter 2, and snaps to parameter 2 + 1 if it
        // does.
        progress3.setmDragListener(new CanDragProgressView.DragListener() {
            @Override
            public void onDrag(CanDragProgressView progressView, float value) {
                if (getHeader().getTitle().toString().equals("RSI设置")){
                    if (!editItem2.getText().toString().equals("")&&progress3.getmFirstValue()<=Float.parseFloat(editItem2.getText().toString())) {
                        editItem3.setText(String.format("%1.0f", Float.parseFloat(editItem2.getText().toString()) + 1));
                        progress3.setmFirstValue(Float.parseFloat(editItem2.getText().toString()) + 1);
                    }else {
                        editItem3.setText(String.format("%1.0f", value));
                    }
                }else{
                    editItem3.setText(String.format("%1.0f", value));
                }
            }
        });

        // Sliders 4 to 6 have no ordering rule. They only mirror their value into their field.
        progress4.setmDragListener(new CanDragProgressView.DragListener() {
            @Override
            public void onDrag(CanDragProgressView progressView, float value) {
                editItem4.setText(String.format("%1.0f", value));
            }
        });

        progress5.setmDragListener(new CanDragProgressView.DragListener() {
            @Override
            public void onDrag(CanDragProgressView progressView, float value) {
                editItem5.setText(String.format("%1.0f", value));
            }
        });

        progress6.setmDragListener(new CanDragProgressView.DragListener() {
            @Override
            public void onDrag(CanDragProgressView progressView, float value) {
                editItem6.setText(String.format("%1.0f", value));
            }
        });


        // The keyboard starts hidden, and the window resizes when it opens. The resize is what
        // lets the layout listener below notice the keyboard through a change in the visible
        // frame.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Runs on every layout pass of the view tree, which includes every keyboard open and
        // close. It refills fields that are empty or below their minimum, and on the two list
        // pages it swaps the focused row's slider for its delete button.
        editItem1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                if (getActivity()!=null){
                    // rect receives the part of the window that is still visible
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                    // a positive difference means the soft keyboard is showing
                    final int heightDiff = getActivity().getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
                    // For example, a root height of 2000 with a visible bottom of 1200 gives 800,
                    // meaning the keyboard is up. A visible bottom of 2000 gives 0, meaning it is
                    // down.
                    keyboardHeight=heightDiff;

                    // A field is refilled only when it is not being edited with the keyboard up.
                    // This lets the user clear a field and type a new number without the minimum
                    // reappearing after each layout pass.
                    if ((!editItem1Focused||keyboardHeight<=0)&&(editItem1.getText().toString().equals("")||Integer.parseInt(editItem1.getText().toString())<minValue)) {
                        editItem1.setText(minValue+"");
                    }

                    // Field 2 is left alone on the DMA, MACD and RSI pages, because there its
                    // floor is parameter 1 + 1 rather than minValue2. The focus listener enforces
                    // that floor instead.
                    if ((!editItem2Focused||keyboardHeight<=0)&&(!getHeader().getTitle().toString().equals("DMA设置"))&&(!getHeader().getTitle().toString().equals("MACD设置"))&&(!getHeader().getTitle().toString().equals("RSI设置"))&&(editItem2.getText().toString().equals("")||Integer.parseInt(editItem2.getText().toString())<minValue2)) {
                        editItem2.setText(minValue2+"");
                    }

                    // On the RSI page, field 3's floor is parameter 2 + 1, enforced when focus is
                    // lost, so the plain minimum is skipped here.
                    if ((!editItem3Focused||keyboardHeight<=0)&&(!getHeader().getTitle().toString().equals("RSI设置"))&&(editItem3.getText().toString().equals("")||Integer.parseInt(editItem3.getText().toString())<minValue3)) {
                        editItem3.setText(minValue3+"");
                    }

                    if ((!editItem4Focused||keyboardHeight<=0)&&(editItem4.getText().toString().equals("")||Integer.parseInt(editItem4.getText().toString())<minValue4)) {
                        editItem4.setText(minValue4+"");
                    }

                    if ((!editItem5Focused||keyboardHeight<=0)&&(editItem5.getText().toString().equals("")||Integer.parseInt(editItem5.getText().toString())<minValue5)) {
                        editItem5.setText(minValue5+"");
                    }

                    if ((!editItem6Focused||keyboardHeight<=0)&&(editItem6.getText().toString().equals("")||Integer.parseInt(editItem6.getText().toString())<minValue6)) {
                        editItem6.setText(minValue6+"");
                    }


                    // On the list pages, the row being edited swaps its slider for its delete
                    // button while the keyboard is up. When no field is being edited, every slider
                    // shows and every delete button hides. The same swap is repeated in the focus
                    // listeners, because focus can arrive after the keyboard is already open.
                    if (getHeader().getTitle().toString().equals("K线均线设置") || getHeader().getTitle().toString().equals("成交量设置")) {
                        if (editItem1Focused && keyboardHeight > 0) {
                            relaDelete1.setVisibility(View.VISIBLE);
                            relaDelete2.setVisibility(View.GONE);
                            relaDelete3.setVisibility(View.GONE);
                            relaDelete4.setVisibility(View.GONE);
                            relaDelete5.setVisibility(View.GONE);
                            relaDelete6.setVisibility(View.GONE);

                            progress1.setVisibility(View.GONE);
                            progress2.setVisibility(View.VISIBLE);
                            progress3.setVisibility(View.VISIBLE);
                            progress4.setVisibility(View.VISIBLE);
                            progress5.setVisibility(View.VISIBLE);
                            progress6.setVisibility(View.VISIBLE);
                        } else if (editItem2Focused && keyboardHeight > 0) {
                            relaDelete1.setVisibility(View.GONE);
                            relaDelete2.setVisibility(View.VISIBLE);
                            relaDelete3.setVisibility(View.GONE);
                            relaDelete4.setVisibility(View.GONE);
                            relaDelete5.setVisibility(View.GONE);
                            relaDelete6.setVisibility(View.GONE);

                            progress1.setVisibility(View.VISIBLE);
                            progress2.setVisibility(View.GONE);
                            progress3.setVisibility(View.VISIBLE);
                            progress4.setVisibility(View.VISIBLE);
                            progress5.setVisibility(View.VISIBLE);
                            progress6.setVisibility(View.VISIBLE);
                        } else if (editItem3Focused && keyboardHeight > 0) {
                            relaDelete1.setVisibility(View.GONE);
                            relaDelete2.setVisibility(View.GONE);
                            relaDelete3.setVisibility(View.VISIBLE);
                            relaDelete4.setVisibility(View.GONE);
                            relaDelete5.setVisibility(View.GONE);
                            relaDelete6.setVisibility(View.GONE);

                            progress1.setVisibility(View.VISIBLE);
                            progress2.setVisibility(View.VISIBLE);
                            progress3.setVisibility(View.GONE);
                            progress4.setVisibility(View.VISIBLE);
                            progress5.setVisibility(View.VISIBLE);
                            progress6.setVisibility(View.VISIBLE);
                        } else if (editItem4Focused && keyboardHeight > 0) {
                            relaDelete1.setVisibility(View.GONE);
                            relaDelete2.setVisibility(View.GONE);
                            relaDelete3.setVisibility(View.GONE);
                            relaDelete4.setVisibility(View.VISIBLE);
                            relaDelete5.setVisibility(View.GONE);
                            relaDelete6.setVisibility(View.GONE);

                            progress1.setVisibility(View.VISIBLE);
                            progress2.setVisibility(View.VISIBLE);
                            progress3.setVisibility(View.VISIBLE);
                            progress4.setVisibility(View.GONE);
                            progress5.setVisibility(View.VISIBLE);
                            progress6.setVisibility(View.VISIBLE);
                        } else if (editItem5Focused && keyboardHeight > 0) {
                            relaDelete1.setVisibility(View.GONE);
                            relaDelete2.setVisibility(View.GONE);
                            relaDelete3.setVisibility(View.GONE);
                            relaDelete4.setVisibility(View.GONE);
                            relaDelete5.setVisibility(View.VISIBLE);
                            relaDelete6.setVisibility(View.GONE);

                            progress1.setVisibility(View.VISIBLE);
                            progress2.setVisibility(View.VISIBLE);
                            progress3.setVisibility(View.VISIBLE);
                            progress4.setVisibility(View.VISIBLE);
                            progress5.setVisibility(View.GONE);
                            progress6.setVisibility(View.VISIBLE);
                        } else if (editItem6Focused && keyboardHeight > 0) {
                            relaDelete1.setVisibility(View.GONE);
                            relaDelete2.setVisibility(View.GONE);
                            relaDelete3.setVisibility(View.GONE);
                            relaDelete4.setVisibility(View.GONE);
                            relaDelete5.setVisibility(View.GONE);
                            relaDelete6.setVisibility(View.VISIBLE);

                            progress1.setVisibility(View.VISIBLE);
                            progress2.setVisibility(View.VISIBLE);
                            progress3.setVisibility(View.VISIBLE);
                            progress4.setVisibility(View.VISIBLE);
                            progress5.setVisibility(View.VISIBLE);
                            progress6.setVisibility(View.GONE);
                        } else {
                            relaDelete1.setVisibility(View.GONE);
                            relaDelete2.setVisibility(View.GONE);
                            relaDelete3.setVisibility(View.GONE);
                            relaDelete4.setVisibility(View.GONE);
                            relaDelete5.setVisibility(View.GONE);
                            relaDelete6.setVisibility(View.GONE);

                            progress1.setVisibility(View.VISIBLE);
                            progress2.setVisibility(View.VISIBLE);
                            progress3.setVisibility(View.VISIBLE);
                            progress4.setVisibility(View.VISIBLE);
                            progress5.setVisibility(View.VISIBLE);
                            progress6.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        //set the focus listener for the field which the value is required to change
        editItem1.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){

            // When focus arrives, the field is marked as being edited. When focus leaves, a value
            // that is empty or not above minValue is replaced by minValue, so an empty or
            // too-small field never stays after editing.
            public void onFocusChange(View v,boolean hasFocus)
            {
                if (hasFocus== true){
                    editItem1Focused=true;
                    if (keyboardHeight>0&&(getHeader().getTitle().toString().equals("K线均线设置")|| getHeader().getTitle().toString().equals("成交量设置"))){
                        relaDelete1.setVisibility(View.VISIBLE);
                        relaDelete2.setVisibility(View.GONE);
                        relaDelete3.setVisibility(View.GONE);
                        relaDelete4.setVisibility(View.GONE);
                        relaDelete5.setVisibility(View.GONE);
                        relaDelete6.setVisibility(View.GONE);

                        progress1.setVisibility(View.GONE);
                        progress2.setVisibility(View.VISIBLE);
                        progress3.setVisibility(View.VISIBLE);
                        progress4.setVisibility(View.VISIBLE);
                        progress5.setVisibility(View.VISIBLE);
                        progress6.setVisibility(View.VISIBLE);
                    }
                }else {
                    // This branch is empty on purpose: a value above the minimum is kept as typed.
                    // Note that a value equal to the minimum is rewritten with the same text.
                    if (!editItem1.getText().toString().equals("")&&Integer.parseInt(editItem1.getText().toString())>minValue) {

                    }else {
                        editItem1.setText(minValue+"");
                    }
                    editItem1Focused=false;
                }
            }
        });
        editItem2.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){
            public void onFocusChange(View v,boolean hasFocus)
            {
                if (hasFocus== true){
                    editItem2Focused=true;
                    if (keyboardHeight>0&&(getHeader().getTitle().toString().equals("K线均线设置")|| getHeader().getTitle().toString().equals("成交量设置"))){
                        relaDelete1.setVisibility(View.GONE);
                        relaDelete2.setVisibility(View.VISIBLE);
                        relaDelete3.setVisibility(View.GONE);
                        relaDelete4.setVisibility(View.GONE);
                        relaDelete5.setVisibility(View.GONE);
                        relaDelete6.setVisibility(View.GONE);

                        progress1.setVisibility(View.VISIBLE);
                        progress2.setVisibility(View.GONE);
                        progress3.setVisibility(View.VISIBLE);
                        progress4.setVisibility(View.VISIBLE);
                        progress5.setVisibility(View.VISIBLE);
                        progress6.setVisibility(View.VISIBLE);
                    }
                }else {
                    if ((getHeader().getTitle().toString().equals("DMA设置"))||(getHeader().getTitle().toString().equals("MACD设置"))||getHeader().getTitle().toString().equals("RSI设置")){
                        // DMA/MACD/RSI: on leaving field 2, it must be above field 1. If it is
                        // not, it becomes field 1 + 1, but never less than minValue2. For example,
                        // field 1 at 12 with minValue2 at 5 gives 13, and field 1 at 2 with
                        // minValue2 at 5 gives 5. Field 1 must hold an integer here.
                        if (!editItem2.getText().toString().equals("")&&Integer.parseInt(editItem2.getText().toString())>Integer.parseInt(editItem1.getText().toString())) {

                        }else {
                            if (Integer.parseInt(editItem1.getText().toString()) + 1<=minValue2){
                                editItem2.setText("" + minValue2);
                            }else{
                                editItem2.setText("" + (Integer.parseInt(editItem1.getText().toString()) + 1));
                            }
                        }
                    }else {
                        if (!editItem2.getText().toString().equals("")&&Integer.parseInt(editItem2.getText().toString())>minValue2) {

                        }else {
                            editItem2.setText(minValue2+"");
                        }
                    }
                    editItem2Focused=false;
                }
            }
        });
        editItem3.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){
            public void onFocusChange(View v,boolean hasFocus)
            {
                if (hasFocus== true){
                    editItem3Focused=true;
                    if (keyboardHeight>0&&(getHeader().getTitle().toString().equals("K线均线设置")|| getHeader().getTitle().toString().equals("成交量设置"))){
                        relaDelete1.setVisibility(View.GONE);
                        relaDelete2.setVisibility(View.GONE);
                        relaDelete3.setVisibility(View.VISIBLE);
                        relaDelete4.setVisibility(View.GONE);
                        relaDelete5.setVisibility(View.GONE);
                        relaDelete6.setVisibility(View.GONE);

                        progress1.setVisibility(View.VISIBLE);
                        progress2.setVisibility(View.VISIBLE);
                        progress3.setVisibility(View.GONE);
                        progress4.setVisibility(View.VISIBLE);
                        progress5.setVisibility(View.VISIBLE);
                        progress6.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (getHeader().getTitle().toString().equals("RSI设置")){
                        // RSI: on leaving field 3, it must be above field 2, or it becomes field 2
                        // + 1. For example, field 2 at 24 gives 25.
                        if (!editItem3.getText().toString().equals("")&&Integer.parseInt(editItem3.getText().toString())>Integer.parseInt(editItem2.getText().toString())) {

                        }else {
                            editItem3.setText("" + (Integer.parseInt(editItem2.getText().toString()) + 1));
                        }
                    }else{
                        if (!editItem3.getText().toString().equals("")&&Integer.parseInt(editItem3.getText().toString())>minValue3) {

                        }else {
                            editItem3.setText(minValue3 + "");
                        }
                    }
                    editItem3Focused=false;
                }
            }
        });

        editItem4.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){
            public void onFocusChange(View v,boolean hasFocus)
            {
                if (hasFocus== true){
                    editItem4Focused=true;
                    if (keyboardHeight>0&&(getHeader().getTitle().toString().equals("K线均线设置")|| getHeader().getTitle().toString().equals("成交量设置"))){
                        relaDelete1.setVisibility(View.GONE);
                        relaDelete2.setVisibility(View.GONE);
                        relaDelete3.setVisibility(View.GONE);
                        relaDelete4.setVisibility(View.VISIBLE);
                        relaDelete5.setVisibility(View.GONE);
                        relaDelete6.setVisibility(View.GONE);

                        progress1.setVisibility(View.VISIBLE);
                        progress2.setVisibility(View.VISIBLE);
                        progress3.setVisibility(View.VISIBLE);
                        progress4.setVisibility(View.GONE);
                        progress5.setVisibility(View.VISIBLE);
                        progress6.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (!editItem4.getText().toString().equals("")&&Integer.parseInt(editItem4.getText().toString())>minValue4) {

                    }else {
                        editItem4.setText(minValue4+"");
                    }
                    editItem4Focused=false;
                }
            }
        });

        editItem5.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){
            public void onFocusChange(View v,boolean hasFocus)
            {
                if (hasFocus== true){
                    editItem5Focused=true;
                    if (keyboardHeight>0&&(getHeader().getTitle().toString().equals("K线均线设置")|| getHeader().getTitle().toString().equals("成交量设置"))){
                        relaDelete1.setVisibility(View.GONE);
                        relaDelete2.setVisibility(View.GONE);
                        relaDelete3.setVisibility(View.GONE);
                        relaDelete4.setVisibility(View.GONE);
                        relaDelete5.setVisibility(View.VISIBLE);
                        relaDelete6.setVisibility(View.GONE);

                        progress1.setVisibility(View.VISIBLE);
                        progress2.setVisibility(View.VISIBLE);
                        progress3.setVisibility(View.VISIBLE);
                        progress4.setVisibility(View.VISIBLE);
                        progress5.setVisibility(View.GONE);
                        progress6.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (!editItem5.getText().toString().equals("")&&Integer.parseInt(editItem5.getText().toString())>minValue5) {

                    }else {
                        editItem5.setText(minValue5+"");
                    }
                    editItem5Focused=false;
                }
            }
        });

        editItem6.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){
            public void onFocusChange(View v,boolean hasFocus)
            {
                if (hasFocus== true){
                    editItem6Focused=true;
                    if (keyboardHeight>0&&(getHeader().getTitle().toString().equals("K线均线设置")|| getHeader().getTitle().toString().equals("成交量设置"))){
                        relaDelete1.setVisibility(View.GONE);
                        relaDelete2.setVisibility(View.GONE);
                        relaDelete3.setVisibility(View.GONE);
                        relaDelete4.setVisibility(View.GONE);
                        relaDelete5.setVisibility(View.GONE);
                        relaDelete6.setVisibility(View.VISIBLE);

                        progress1.setVisibility(View.VISIBLE);
                        progress2.setVisibility(View.VISIBLE);
                        progress3.setVisibility(View.VISIBLE);
                        progress4.setVisibility(View.VISIBLE);
                        progress5.setVisibility(View.VISIBLE);
                        progress6.setVisibility(View.GONE);
                    }
                }else {
                    if (!editItem6.getText().toString().equals("")&&Integer.parseInt(editItem6.getText().toString())>minValue6) {

                    }else {
                        editItem6.setText(minValue6+"");
                    }
                    editItem6Focused=false;
                }
            }
        });

        // Delete row 1 hides the row, collects the remaining non-empty rows in order, and saves
        // them. It then redraws them packed from row 1 upward, so the rows on screen always match
        // the saved list. The add button reappears because there is room again.
        relaDelete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rela1.setVisibility(View.GONE);
                extraRowLayout.setVisibility(View.VISIBLE);
                // Only rows that are visible and non-empty are kept. A row being cleared at the
                // time of the click is therefore dropped from the saved list.
                selectedValues.clear();
                if (rela2.getVisibility()==View.VISIBLE&&!editItem2.getText().toString().equals("")){
                    selectedValues.add(editItem2.getText().toString());
                }
                if (rela3.getVisibility()==View.VISIBLE&&!editItem3.getText().toString().equals("")){
                    selectedValues.add(editItem3.getText().toString());
                }
                if (rela4.getVisibility()==View.VISIBLE&&!editItem4.getText().toString().equals("")){
                    selectedValues.add(editItem4.getText().toString());
                }
                if (rela5.getVisibility()==View.VISIBLE&&!editItem5.getText().toString().equals("")){
                    selectedValues.add(editItem5.getText().toString());
                }
                if (rela6.getVisibility()==View.VISIBLE&&!editItem6.getText().toString().equals("")){
                    selectedValues.add(editItem6.getText().toString());
                }

                // The values are joined with "<>" and the leading separator is removed. For
                // example, 5, 10 and 20 are stored as "5<>10<>20" with a count of "3".
                if (selectedValues.size()>0){
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<selectedValues.size();i++){
                        sb.append("<>"+selectedValues.get(i));
                    }
                    String param=sb.toString();
                    if (param.length()>2){
                        param=param.substring(2,param.length());
                    }
                    if (getHeader().getTitle().toString().equals("K线均线设置")){
                        prefsEditor.putString("kline",param);
                        prefsEditor.putString("klinecount",""+selectedValues.size());
                        prefsEditor.commit();
                    }else{
                        prefsEditor.putString("cjl",param);
                        prefsEditor.putString("cjlcount",""+selectedValues.size());
                        prefsEditor.commit();
                    }
                    // At most five values can remain, because one row was just hidden, so sizes 1
                    // to 5 cover every case. Each kept value is parsed with parseInt and must be
                    // an integer.
                    if (selectedValues.size()==1) {
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.GONE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==2){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==3){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==4){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==5){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));
                        progress5.setmFirstValue(Integer.parseInt(selectedValues.get(4)));
                        editItem5.setText(selectedValues.get(4));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.VISIBLE);
                        rela6.setVisibility(View.GONE);
                    }
                }else{
                    if (getHeader().getTitle().toString().equals("K线均线设置")){
                        prefsEditor.putString("kline","none");
                        prefsEditor.commit();
                    }else{
                        prefsEditor.putString("cjl","none");
                        prefsEditor.commit();
                    }
                }
            }
        });
        // This is the same delete sequence as for row 1, with row 2 removed.
        relaDelete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rela2.setVisibility(View.GONE);
                extraRowLayout.setVisibility(View.VISIBLE);
                selectedValues.clear();

                if (rela1.getVisibility()==View.VISIBLE&&!editItem1.getText().toString().equals("")){
                    selectedValues.add(editItem1.getText().toString());
                }
                if (rela3.getVisibility()==View.VISIBLE&&!editItem3.getText().toString().equals("")){
                    selectedValues.add(editItem3.getText().toString());
                }
                if (rela4.getVisibility()==View.VISIBLE&&!editItem4.getText().toString().equals("")){
                    selectedValues.add(editItem4.getText().toString());
                }
                if (rela5.getVisibility()==View.VISIBLE&&!editItem5.getText().toString().equals("")){
                    selectedValues.add(editItem5.getText().toString());
                }
                if (rela6.getVisibility()==View.VISIBLE&&!editItem6.getText().toString().equals("")){
                    selectedValues.add(editItem6.getText().toString());
                }

                if (selectedValues.size()>0){
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<selectedValues.size();i++){
                        sb.append("<>"+selectedValues.get(i));
                    }
                    String param=sb.toString();
                    if (param.length()>2){
                        param=param.substring(2,param.length());
                    }
                    if (getHeader().getTitle().toString().equals("K线均线设置")){
                        prefsEditor.putString("kline",param);
                        prefsEditor.putString("klinecount",""+selectedValues.size());
                        prefsEditor.commit();
                    }else{
                        prefsEditor.putString("cjl",param);
                        prefsEditor.putString("cjlcount",""+selectedValues.size());
                        prefsEditor.commit();
                    }
                    if (selectedValues.size()==1) {
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.GONE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==2){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==3){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==4){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==5){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));
                        progress5.setmFirstValue(Integer.parseInt(selectedValues.get(4)));
                        editItem5.setText(selectedValues.get(4));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.VISIBLE);
                        rela6.setVisibility(View.GONE);
                    }
                }else{
                    if (getHeader().getTitle().toString().equals("K线均线设置")){
                        prefsEditor.putString("kline","none");
                        prefsEditor.commit();
                    }else{
                        prefsEditor.putString("cjl","none");
                        prefsEditor.commit();
                    }
                }
            }
        });
        // This is the same delete sequence, with row 3 removed.
        relaDelete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rela3.setVisibility(View.GONE);
                extraRowLayout.setVisibility(View.VISIBLE);
                selectedValues.clear();

                if (rela1.getVisibility()==View.VISIBLE&&!editItem1.getText().toString().equals("")){
                    selectedValues.add(editItem1.getText().toString());
                }
                if (rela2.getVisibility()==View.VISIBLE&&!editItem2.getText().toString().equals("")){
                    selectedValues.add(editItem2.getText().toString());
                }
                if (rela4.getVisibility()==View.VISIBLE&&!editItem4.getText().toString().equals("")){
                    selectedValues.add(editItem4.getText().toString());
                }
                if (rela5.getVisibility()==View.VISIBLE&&!editItem5.getText().toString().equals("")){
                    selectedValues.add(editItem5.getText().toString());
                }
                if (rela6.getVisibility()==View.VISIBLE&&!editItem6.getText().toString().equals("")){
                    selectedValues.add(editItem6.getText().toString());
                }

                if (selectedValues.size()>0){
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<selectedValues.size();i++){
                        sb.append("<>"+selectedValues.get(i));
                    }
                    String param=sb.toString();
                    if (param.length()>2){
                        param=param.substring(2,param.length());
                    }
                    if (getHeader().getTitle().toString().equals("K线均线设置")){
                        prefsEditor.putString("kline",param);
                        prefsEditor.putString("klinecount",""+selectedValues.size());
                        prefsEditor.commit();
                    }else{
                        prefsEditor.putString("cjl",param);
                        prefsEditor.putString("cjlcount",""+selectedValues.size());
                        prefsEditor.commit();
                    }
                    if (selectedValues.size()==1) {
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.GONE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==2){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==3){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==4){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==5){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));
                        progress5.setmFirstValue(Integer.parseInt(selectedValues.get(4)));
                        editItem5.setText(selectedValues.get(4));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.VISIBLE);
                        rela6.setVisibility(View.GONE);
                    }
                }else{
                    if (getHeader().getTitle().toString().equals("K线均线设置")){
                        prefsEditor.putString("kline","none");
                        prefsEditor.commit();
                    }else{
                        prefsEditor.putString("cjl","none");
                        prefsEditor.commit();
                    }
                }
            }
        });
        // This is the same delete sequence, with row 4 removed. The list is always saved under the
        // "kline" keys, whatever the page title.
        relaDelete4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rela4.setVisibility(View.GONE);
                extraRowLayout.setVisibility(View.VISIBLE);
                selectedValues.clear();

                if (rela1.getVisibility()==View.VISIBLE&&!editItem1.getText().toString().equals("")){
                    selectedValues.add(editItem1.getText().toString());
                }
                if (rela2.getVisibility()==View.VISIBLE&&!editItem2.getText().toString().equals("")){
                    selectedValues.add(editItem2.getText().toString());
                }
                if (rela3.getVisibility()==View.VISIBLE&&!editItem3.getText().toString().equals("")){
                    selectedValues.add(editItem3.getText().toString());
                }
                if (rela5.getVisibility()==View.VISIBLE&&!editItem5.getText().toString().equals("")){
                    selectedValues.add(editItem5.getText().toString());
                }
                if (rela6.getVisibility()==View.VISIBLE&&!editItem6.getText().toString().equals("")){
                    selectedValues.add(editItem6.getText().toString());
                }

                if (selectedValues.size()>0){
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<selectedValues.size();i++){
                        sb.append("<>"+selectedValues.get(i));
                    }
                    String param=sb.toString();
                    if (param.length()>2){
                        param=param.substring(2,param.length());
                    }
                    // Rows 4 to 6 are only added by the K-line branch of the add handler, so this
                    // saves straight to "kline".
                    prefsEditor.putString("kline",param);
                    prefsEditor.putString("klinecount",""+selectedValues.size());
                    prefsEditor.commit();
                    if (selectedValues.size()==1) {
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.GONE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==2){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==3){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==4){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==5){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));
                        progress5.setmFirstValue(Integer.parseInt(selectedValues.get(4)));
                        editItem5.setText(selectedValues.get(4));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.VISIBLE);
                        rela6.setVisibility(View.GONE);
                    }
                }else{
                    prefsEditor.putString("kline","none");
                    prefsEditor.commit();
                }
            }
        });
        // This is the same delete sequence, with row 5 removed and the list saved under the
        // "kline" keys.
        relaDelete5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rela5.setVisibility(View.GONE);
                extraRowLayout.setVisibility(View.VISIBLE);
                selectedValues.clear();

                if (rela1.getVisibility()==View.VISIBLE&&!editItem1.getText().toString().equals("")){
                    selectedValues.add(editItem1.getText().toString());
                }
                if (rela2.getVisibility()==View.VISIBLE&&!editItem2.getText().toString().equals("")){
                    selectedValues.add(editItem2.getText().toString());
                }
                if (rela3.getVisibility()==View.VISIBLE&&!editItem3.getText().toString().equals("")){
                    selectedValues.add(editItem3.getText().toString());
                }
                if (rela4.getVisibility()==View.VISIBLE&&!editItem4.getText().toString().equals("")){
                    selectedValues.add(editItem4.getText().toString());
                }
                if (rela6.getVisibility()==View.VISIBLE&&!editItem6.getText().toString().equals("")){
                    selectedValues.add(editItem6.getText().toString());
                }

                if (selectedValues.size()>0){
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<selectedValues.size();i++){
                        sb.append("<>"+selectedValues.get(i));
                    }
                    String param=sb.toString();
                    if (param.length()>2){
                        param=param.substring(2,param.length());
                    }
                    prefsEditor.putString("kline",param);
                    prefsEditor.putString("klinecount",""+selectedValues.size());
                    prefsEditor.commit();
                    if (selectedValues.size()==1) {
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.GONE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==2){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==3){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==4){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==5){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));
                        progress5.setmFirstValue(Integer.parseInt(selectedValues.get(4)));
                        editItem5.setText(selectedValues.get(4));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.VISIBLE);
                        rela6.setVisibility(View.GONE);
                    }
                }else{
                    prefsEditor.putString("kline","none");
                    prefsEditor.commit();
                }
            }
        });
        // This is the same delete sequence, with row 6 removed and the list saved under the
        // "kline" keys.
        relaDelete6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rela6.setVisibility(View.GONE);
                extraRowLayout.setVisibility(View.VISIBLE);
                selectedValues.clear();

                if (rela1.getVisibility()==View.VISIBLE&&!editItem1.getText().toString().equals("")){
                    selectedValues.add(editItem1.getText().toString());
                }
                if (rela2.getVisibility()==View.VISIBLE&&!editItem2.getText().toString().equals("")){
                    selectedValues.add(editItem2.getText().toString());
                }
                if (rela3.getVisibility()==View.VISIBLE&&!editItem3.getText().toString().equals("")){
                    selectedValues.add(editItem3.getText().toString());
                }
                if (rela4.getVisibility()==View.VISIBLE&&!editItem4.getText().toString().equals("")){
                    selectedValues.add(editItem4.getText().toString());
                }
                if (rela5.getVisibility()==View.VISIBLE&&!editItem5.getText().toString().equals("")){
                    selectedValues.add(editItem5.getText().toString());
                }

                if (selectedValues.size()>0){
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<selectedValues.size();i++){
                        sb.append("<>"+selectedValues.get(i));
                    }
                    String param=sb.toString();
                    if (param.length()>2){
                        param=param.substring(2,param.length());
                    }
                    prefsEditor.putString("kline",param);
                    prefsEditor.putString("klinecount",""+selectedValues.size());
                    prefsEditor.commit();
                    if (selectedValues.size()==1) {
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.GONE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==2){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.GONE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==3){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.GONE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==4){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.GONE);
                        rela6.setVisibility(View.GONE);
                    }else if (selectedValues.size()==5){
                        progress1.setmFirstValue(Integer.parseInt(selectedValues.get(0)));
                        editItem1.setText(selectedValues.get(0));
                        progress2.setmFirstValue(Integer.parseInt(selectedValues.get(1)));
                        editItem2.setText(selectedValues.get(1));
                        progress3.setmFirstValue(Integer.parseInt(selectedValues.get(2)));
                        editItem3.setText(selectedValues.get(2));
                        progress4.setmFirstValue(Integer.parseInt(selectedValues.get(3)));
                        editItem4.setText(selectedValues.get(3));
                        progress5.setmFirstValue(Integer.parseInt(selectedValues.get(4)));
                        editItem5.setText(selectedValues.get(4));

                        rela1.setVisibility(View.VISIBLE);
                        rela2.setVisibility(View.VISIBLE);
                        rela3.setVisibility(View.VISIBLE);
                        rela4.setVisibility(View.VISIBLE);
                        rela5.setVisibility(View.VISIBLE);
                        rela6.setVisibility(View.GONE);
                    }
                }else{
                    prefsEditor.putString("kline","none");
                    prefsEditor.commit();
                }
            }
        });


        // Clamp typed values to the field's maximum and keep the sliders in sync with the text.
        editItem1.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The string built in this block is never used, so this check has no effect on the
                // field. Because of the parseInt call, though, text that is not a number and is
                // longer than two characters throws here.
                if (start > 1 && minValue != -1&&maxValue1 != -1 && Integer.parseInt(s.toString()) > maxValue1) {
                    String str = maxValue1+"";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A limit of -1 switches off clamping and slider sync for the field.
                if(s == null || s.equals("")||minValue == -1 || maxValue1 == -1) {
                    return;
                } else {
                    int value=0;
                    try{
                        value= Integer.parseInt(s.toString());
                        // A typed 0 is cleared to an empty field rather than kept. Calling setText
                        // here starts this watcher again on the new text before the rest of this
                        // pass runs.
                        if (value==0){
                            editItem1.setText("");
                        }
                    }catch(NumberFormatException nfe) {
                        // Text that is not a number is treated as 0, so it is never clamped to the
                        // maximum.
                        value=0;
                    }
                    // check whether the parsed value is larger than the maximum value
                    if (value > maxValue1) {
                        // Values above the maximum are replaced by the maximum. For example,
                        // typing 250 with a maximum of 120 leaves 120. The nested pass that
                        // setText starts sees 120 and makes no further change.
                        editItem1.setText(maxValue1+"");
                    }
                    // Keeps the cursor at the end after any rewrite above, so typing continues
                    // after the last digit.
                    editItem1.setSelection(editItem1.getText().length());
                    // The slider follows the field only from the minimum upward. An empty field or
                    // a value below the minimum parks the slider at the minimum while the text
                    // stays as typed, so the user can finish entering a number that passes through
                    // smaller values.
                    if (!editItem1.getText().toString().equals("")&&Integer.parseInt(editItem1.getText().toString())>=minValue){
                        progress1.setmFirstValue(Float.parseFloat(editItem1.getText().toString()));
                    }else{
                        progress1.setmFirstValue(minValue);
                    }
                }
            }
        });

        // Field 2 uses the same clamping and slider sync as field 1, with minValue2 and maxValue2.
        editItem2.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (start > 1 && minValue2 != -1&&maxValue2 != -1 && Integer.parseInt(s.toString()) > maxValue2) {
                    String str = maxValue2+"";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s == null || s.equals("") ||minValue2 == -1 || maxValue2 == -1) {
                    return;
                } else {
                    int value=0;
                    try{
                        value=Integer.parseInt(s.toString());
                        if (value==0){
                            editItem2.setText("");
                        }
                    }catch(NumberFormatException nfe) {
                        value=0;
                    }
                    // check whether the parsed value is larger than the maximum value
                    if (value> maxValue2) {
                        editItem2.setText(maxValue2+"");
                    }
                    editItem2.setSelection(editItem2.getText().length());
                    if (!editItem2.getText().toString().equals("")&&Integer.parseInt(editItem2.getText().toString())>=minValue2){
                        progress2.setmFirstValue(Float.parseFloat(editItem2.getText().toString()));
                    }else{
                        progress2.setmFirstValue(minValue2);
                    }
                }
            }
        });

        // Field 3 uses the same clamping and slider sync, with minValue3 and maxValue3.
        editItem3.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (start > 1 && minValue3 != -1&&maxValue3 != -1 && Integer.parseInt(s.toString()) > maxValue3) {
                    String str = maxValue3+"";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s == null || s.equals("")||minValue3 == -1 || maxValue3 == -1) {
                    return;
                } else {
                    int value=0;
                    try{
                        value=Integer.parseInt(s.toString());
                        if (value==0){
                            editItem3.setText("");
                        }
                    }catch(NumberFormatException nfe) {
                        value=0;
                    }
                    // check whether the parsed value is larger than the maximum value
                    if (value>maxValue3) {
                        editItem3.setText(maxValue3+"");
                    }
                    editItem3.setSelection(editItem3.getText().length());
                    if (!editItem3.getText().toString().equals("")&&Integer.parseInt(editItem3.getText().toString())>=minValue3){
                        progress3.setmFirstValue(Float.parseFloat(editItem3.getText().toString()));
                    }else{
                        progress3.setmFirstValue(minValue3);
                    }
                }
            }
        });

        // Field 4 uses the same clamping and slider sync, with minValue4 and maxValue4.
        editItem4.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (start > 1 && minValue4 != -1&&maxValue4 != -1 && Integer.parseInt(s.toString()) > maxValue4) {
                    String str = maxValue4+"";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s == null || s.equals("")||minValue4 == -1 || maxValue4 == -1) {
                    return;
                } else {
                    int value=0;
                    try{
                        value=Integer.parseInt(s.toString());
                        if (value==0){
                            editItem4.setText("");
                        }
                    }catch(NumberFormatException nfe) {
                        value=0;
                    }
                    // check whether the parsed value is larger than the maximum value
                    if ( value> maxValue4) {
                        editItem4.setText(maxValue4+"");
                    }
                    editItem4.setSelection(editItem4.getText().length());
                    if (!editItem4.getText().toString().equals("")&&Integer.parseInt(editItem4.getText().toString())>=minValue4){
                        progress4.setmFirstValue(Float.parseFloat(editItem4.getText().toString()));
                    }else{
                        progress4.setmFirstValue(minValue4);
                    }
                }
            }
        });

        // Field 5 uses the same clamping and slider sync, with minValue5 and maxValue5.
        editItem5.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (start > 1 && minValue5 != -1&&maxValue5 != -1 && Integer.parseInt(s.toString()) > maxValue5) {
                    String str = maxValue5+"";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s == null || s.equals("")||minValue5 == -1 || maxValue5 == -1) {
                    return;
                } else {
                    int value=0;
                    try{
                        value=Integer.parseInt(s.toString());
                        if (value==0){
                            editItem5.setText("");
                        }
                    }catch(NumberFormatException nfe) {
                        value=0;
                    }
                    // check whether the parsed value is larger than the maximum value
                    if ( value> maxValue5) {
                        editItem5.setText(maxValue5+"");
                    }
                    editItem5.setSelection(editItem5.getText().length());
                    if (!editItem5.getText().toString().equals("")&&Integer.parseInt(editItem5.getText().toString())>=minValue5){
                        progress5.setmFirstValue(Float.parseFloat(editItem5.getText().toString()));
                    }else{
                        progress5.setmFirstValue(minValue5);
                    }
                }
            }
        });

        // Field 6 uses the same clamping and slider sync, with minValue6 and maxValue6.
        editItem6.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (start > 1 && minValue6 != -1&&maxValue6 != -1 && Integer.parseInt(s.toString()) > maxValue6) {
                    String str = maxValue6+"";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s == null || s.equals("")||minValue6 == -1 || maxValue6 == -1) {
                    return;
                } else {
                    int value=0;
                    try{
                        value=Integer.parseInt(s.toString());
                        if (value==0){
                            editItem6.setText("");
                        }
                    }catch(NumberFormatException nfe) {
                        value=0;
                    }
                    // check whether the parsed value is larger than the maximum value
                    if (value > maxValue6) {
                        editItem6.setText(maxValue6+"");
                    }
                    editItem6.setSelection(editItem6.getText().length());

                    if (!editItem6.getText().toString().equals("")&&Integer.parseInt(editItem6.getText().toString())>=minValue6){
                        progress6.setmFirstValue(Float.parseFloat(editItem6.getText().toString()));
                    }else{
                        progress6.setmFirstValue(minValue6);
                    }
                }
            }
        });


    }
}
