/*
 * Edits the numeric parameters of one chart indicator and keeps them in the "gmu"
 * SharedPreferences. The indicator, its row count and its rules are all chosen by comparing the
 * header title string. onInitPage binds up to six rows, each a text field paired with a drag
 * slider, and calls showKline to load bounds (from mGmuConfig or fixed fallbacks) and the stored
 * values. It then wires drag, focus, text and global-layout listeners that keep each field and its
 * slider in step and pull fields back inside the minValue/maxValue limits. On the "K线均线设置" and
 * "成交量设置" pages rows can be added and deleted, which updates the "kline"/"klinecount" or
 * "cjl"/"cjlcount" keys that showKline reads to decide which rows to show. The header's right
 * button writes default values and reruns showKline, and onPause calls onback, which checks the
 * fields against the limits and commits the values that pass.
 */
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The listeners are anonymous inner classes that read and write the same fields, so the limit
 * fields, focus flags, keyboardHeight and the views form one shared state. Android delivers these
 * callbacks on the main thread, so they run one at a time and need no locking. The header title is
 * the mode switch for every handler: it is set to indicatorName plus "设置" in onInitPage and
 * onVisible and then compared as a plain string, so a title that matches none of onback's branches
 * saves nothing.
 */
public class KlineSetFragment extends PageBaseFragment {
    /**
     * Suffix labels beside the rows. showKline sets the first three to "日均线" on the two pages with
     * addable rows and to "日" on every other page; the last three keep whatever text the layout
     * gives them.
     */
    private TextView text1,text2,text3,text4,text5,text6;

    /**
     * Scratch list that each delete handler clears and refills with the text of every
     * still-visible, non-empty row, in row order. Its size and order decide both the joined string
     * that is stored and which rows are shown once the handler repacks them from row 1.
     */
    private List<String> selectedValues;

    /**
     * Row containers. On the two pages with addable rows, the VISIBLE state of each row is the
     * live record of which values are active: the delete handlers read it to collect the surviving
     * values, and showKline sets it from the stored count when the page is built.
     */
    private RelativeLayout rela1,rela2,rela3,rela4,rela5,rela6;
    /**
     * Per-row delete buttons. The focus and global-layout listeners show at most one of them, in
     * place of that row's slider, while that row's field has focus and the keyboard is measured as
     * open, and they do so only on the two pages with addable rows.
     */
    private RelativeLayout relaDelete1,relaDelete2,relaDelete3,relaDelete4,relaDelete5,relaDelete6;
    /**
     * Drag sliders paired with editItem1..6. showKline sets their range with
     * setmMinValue/setmMaxValue and their start value with setmFirstValue; each drag listener
     * writes the rounded value into the paired field, and each field's text watcher writes the
     * text back to the slider, so a change on either side reaches the other.
     */
    private CanDragProgressView progress1,progress2,progress3,progress4,progress5,progress6;

    /**
     * Numeric text fields. Their text, not the slider value, is what onback parses and saves, so
     * every path that changes a value, whether a drag, an add, a delete or a restore, ends by
     * setting this text.
     */
    private EditText editItem1,editItem2,editItem3,editItem4,editItem5,editItem6;

    /**
     * The add-row control. showKline shows it while fewer than the page's maximum rows are active,
     * six for the "kline" keys and three for the "cjl" keys, and hides it on all other pages.
     * Every delete handler shows it again, because a deletion always frees a slot.
     */
    private RelativeLayout extraRowLayout;

    /**
     * Indicator name from the intent's "title" extra. The header title built from it is what the
     * branches compare against, so it must combine with "设置" into exactly one of the literals used
     * below, or the page falls through every branch.
     */
    private String indicatorName;
    /**
     * The shared "gmu" preferences file. Parameter values live under keys such as "kline_1",
     * "RSI_2" or "W%R_1", next to the per-page count keys, the joined "kline"/"cjl" values, and
     * the "isFirstLoad_*" markers that stop config defaults from being copied again.
     */
    private SharedPreferences prefs;
    /**
     * One editor, obtained once and reused for every write in this page. Each block of puts ends
     * with commit(), which writes synchronously, so a later getString in the same run sees the new
     * value.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Labels for the first three rows, filled from nameDescriptions and hidden when that extra is
     * absent.
     */
    private TextView paramLabel1, paramLabel2, paramLabel3;
    /**
     * Extra headings that showKline shows only when the title equals the literal in its first
     * check, which begins with "MACD", and hides for every other title.
     */
    private TextView macdTitleLabel1, macdTitleLabel2, macdTitleLabel3;

    private InputMethodManager inputMethodManager;
    /**
     * Last measured gap between the root view's height and the bottom of the visible window frame.
     * The global-layout listener refreshes it on each layout pass; a value above zero is taken to
     * mean the soft keyboard is open. The focus listeners do not measure; they read whatever the
     * last pass stored here.
     */
    private int keyboardHeight=0;

    private LinearLayout linearLayout;

    /**
     * Up to three description rows, filled from the parallel "KlineDestitle" and "StringKlineDes"
     * extras.
     */
    private RelativeLayout relaDes1,relaDes2,relaDes3;
    private TextView klineDesName1,klineDesName2,klineDesName3;
    private TextView klineDesText1,klineDesText2,klineDesText3;

    /**
     * Up to three more description rows, filled from the parallel "KlineUseDestitle" and
     * "StringKlineUseDes" extras.
     */
    private RelativeLayout relaDesuse1,relaDesuse2,relaDesuse3;
    private TextView klineDesuseName1,klineDesuseName2,klineDesuseName3;
    private TextView klineDesuseText1,klineDesuseText2,klineDesuseText3;

    /**
     * Row labels from the "nameDes" extra. When present, its length (1 to 3) decides how many of
     * the first three rows show; when null, showKline decides from the title and the stored counts
     * instead.
     */
    private String[] nameDescriptions;

    // lower and upper limits of the six input fields
    private int minValue,maxValue1;
    /**
     * A limit of -1 makes that field's text watcher skip clamping and slider sync. These ints
     * start at 0, and showKline sets only the pairs its branch uses (a single pair on the VR page,
     * for example), so the unused pairs keep 0 on every page except the moving-average one.
     */
    private int minValue2,maxValue2;
    private int minValue3,maxValue3;
    private int minValue4,maxValue4;
    private int minValue5,maxValue5;
    private int minValue6,maxValue6;

    /**
     * Set from the inflater in onCreateContentView. onInitPage declares a local variable of the
     * same name, taken from getActivity(), which shadows this field inside that method.
     */
    private Context context;
    /**
     * Focus flags for the six fields, set and cleared by their focus listeners. The global-layout
     * listener reads them so that, while the keyboard is open, it neither refills the field being
     * typed in nor shows that row's slider over its delete button.
     */
    private Boolean editItem1Focused=false;
    private Boolean editItem2Focused=false;
    private Boolean editItem3Focused=false;
    private Boolean editItem4Focused=false;
    private Boolean editItem5Focused=false;
    private Boolean editItem6Focused=false;

    /**
     * Inflates the page layout with a null parent, so the view comes back unattached and the base
     * class places it. The inflater's context is also kept in the context field.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=inflater.getContext();
        View v = View.inflate(getActivity(), R.layout.hlqg_kline_set_fragment, null);
        return v;
    }

    /**
     * Every pause runs onback, not only the header back action. Values typed on the page are
     * therefore saved whenever the page leaves the foreground, for example when another activity
     * covers it or the app goes to the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        onback();
    }

    /**
     * Sets up the page in order: read the intent extras, bind the views, call showKline to load
     * bounds, values and row visibility, fill the description rows, then attach the drag, add,
     * layout, focus, delete and text listeners. Because showKline runs before the focus and text
     * listeners exist, its first setText calls do not go through the clamping watchers. Later
     * showKline calls, from the restore button, do go through them.
     */
    @Override
    protected void onInitPage() {
        Context context=getActivity();
        // Shared by all six delete handlers; it is created here, before any click can arrive.
        selectedValues=new ArrayList<String>();

        inputMethodManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Mode 0 is Context.MODE_PRIVATE. The same file name is used for every read and write on
        // this page, so all indicators share one preferences file and differ only by key prefix.
        prefs = getActivity().getSharedPreferences("gmu", 0);
        prefsEditor = prefs.edit();

        // Precondition: the hosting activity's intent carries an extras bundle. The string arrays
        // inside it may be absent; the description blocks below check the title arrays for null
        // before use, and showKline checks nameDescriptions.
        Bundle bundle = getActivity().getIntent().getExtras();
        String[] klineDestitle=bundle.getStringArray("KlineDestitle");
        String[] stringKlineDes=bundle.getStringArray("StringKlineDes");
        String[] klineUseDestitle=bundle.getStringArray("KlineUseDestitle");
        String[] stringKlineUseDes=bundle.getStringArray("StringKlineUseDes");
        nameDescriptions=bundle.getStringArray("nameDes");
        // The header title set here is what the branches below read back through
        // getHeader().getTitle(). It has to be set before showKline runs and before any listener
        // can fire.
        indicatorName = bundle.getString("title");
        this.setTitle(indicatorName + "设置");

        // All views are bound before showKline, which reads and writes the sliders, fields, rows
        // and labels and would fail on an unbound one.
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
        paramLabel1 = (TextView) findViewById(R.id.text_change_1);
        paramLabel2 = (TextView) findViewById(R.id.text_change_2);
        paramLabel3 = (TextView) findViewById(R.id.text_change_3);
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
        // The add-row control; its click handler follows showKline.
        extraRowLayout = (RelativeLayout) findViewById(R.id.rela_add);
        macdTitleLabel1 = (TextView) findViewById(R.id.textvisib_1);
        macdTitleLabel2 = (TextView) findViewById(R.id.textvisib_2);
        macdTitleLabel3 = (TextView) findViewById(R.id.textvisib_3);
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        // Loads bounds, stored values and row visibility for the current title. The add handler
        // and the focus rules below parse the fields, so they assume showKline has already put
        // numbers there.
        showKline();

        // Reveals the next hidden row. The stored count, not the rows on screen, picks the branch.
        // "none" (every row deleted) restarts at row 1; otherwise a count of N shows row N+1 with
        // a value one above the largest active value and stores N+1 as the new count.
        extraRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the "K线均线设置" title takes the six-row branch. Any other title takes the
                // three-row branch that uses the "cjl" keys, though showKline hides the add
                // control on every page but these two.
                if (getHeader().getTitle().toString().equals("K线均线设置")){
                    // The "none" check comes first because the count key is left unchanged when
                    // the last row is deleted. Row 1 restarts at 1, and "kline" is changed from
                    // "none" to "5" so that the next click reaches the count branches instead of
                    // restarting again.
                    if (prefs.getString("kline","").equals("none")){
                        rela1.setVisibility(View.VISIBLE);
                        progress1.setmFirstValue(1f);
                        editItem1.setText("1");
                        prefsEditor.putString("klinecount","1");
                        prefsEditor.putString("kline","5");
                        prefsEditor.commit();
                    }else if(prefs.getString("klinecount","3").equals("1")){
                        rela2.setVisibility(View.VISIBLE);
                        progress2.setmFirstValue(Integer.parseInt(editItem1.getText().toString()) + 1f);
                        editItem2.setText((Integer.parseInt(editItem1.getText().toString()) + 1) + "");
                        prefsEditor.putString("klinecount","2");
                        prefsEditor.commit();
                    }else if(prefs.getString("klinecount","3").equals("2")){
                        rela3.setVisibility(View.VISIBLE);
                        // Largest of the active values, so a new row never starts below an
                        // existing one: with 5 and 10 in rows 1 and 2, row 3 starts at 11. Each
                        // field is parsed as typed, so this relies on the layout and focus
                        // listeners having refilled any empty field with its minimum.
                        int maxMAValue=Integer.parseInt(editItem1.getText().toString());
                        int [] maxMAValueString={Integer.parseInt(editItem1.getText().toString()), Integer.parseInt(editItem2.getText().toString())};
                        for(int i = 0;i < maxMAValueString.length;i ++) {
                            if(maxMAValueString[i]>maxMAValue){
                                maxMAValue=maxMAValueString[i];
                            }
                        }
                        // With the default 1..250 range, a largest value of 250 gives 251 here.
                        // The text watcher then replaces the field with maxValue3 and moves the
                        // slider to it, so the new row shows 250.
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
                        extraRowLayout.setVisibility(View.GONE);
                        prefsEditor.putString("klinecount","6");
                        prefsEditor.commit();
                    }
                }else{
                    // Same add rules for the three-row page, on the "cjl"/"cjlcount" keys. After
                    // "none", only "cjl" is reset, to "5", so the next click falls through to the
                    // count branches.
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
                        extraRowLayout.setVisibility(View.GONE);
                        prefsEditor.commit();
                    }
                }
            }
        });

        // Each description block is filled only when its title array has 1, 2 or 3 entries; other
        // lengths leave the rows as the layout had them. The text array is read at the same
        // positions, so it must be at least as long as the title array.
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
        // Same rule for the "KlineDestitle" block, with "StringKlineDes" as its parallel text
        // array.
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

        // Slider 1 drives field 1 and, on three pages, pushes later fields up so the parameters
        // keep increasing. "%1.0f" rounds half up, so a drag value of 12.5 shows as 13.
        progress1.setmDragListener(new CanDragProgressView.DragListener() {
            @Override
            public void onDrag(CanDragProgressView progressView, float value) {
                editItem1.setText(String.format("%1.0f", value));
                // On the "DMA设置" and "MACD设置" pages field 2 must stay above field 1. When field 2
                // is not above the new value it becomes value + 1: dragging slider 1 to 30 with
                // field 2 at 26 gives 31. At 100 or more, field 2 is set equal to the value
                // instead.
                if (getHeader().getTitle().toString().equals("DMA设置")||(getHeader().getTitle().toString().equals("MACD设置"))){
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
                // RSI keeps three increasing values. If field 2 is at or below the new value, both
                // later fields are rewritten to value + 1 and value + 2, even when field 3 was
                // already higher: RSI 6/12/24 with slider 1 dragged to 15 becomes 15/16/17.
                if (getHeader().getTitle().toString().equals("RSI设置")) {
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
                    // Runs after the block above, so it sees field 3 as possibly just rewritten.
                    // It acts only when field 3 is still at or below the value: field 3 becomes
                    // value + 2, or "100" once the value is 99 or more.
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

        // On the DMA, MACD and RSI pages, slider 2 may not rest at or below field 1; it snaps to
        // field 1 + 1. With field 1 at 12, a drag to 10 gives 13. The check reads the slider's own
        // value through getmFirstValue rather than the callback's value.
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
                        // On RSI, an allowed drag of slider 2 also pushes field 3 to value + 1
                        // when field 3 is not above the value; at 100 or more, field 3 is set
                        // equal to the value. Field 2 itself is written last.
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

        // RSI only: slider 3 snaps to field 2 + 1 when dragged to or below field 2. On other pages
        // the value is mirrored into field 3 as is.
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

        // showKline shows rows 4 to 6 only on the moving-average page. They have no ordering rule,
        // so their sliders are mirrored straight into the fields.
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


        // Keeps the keyboard hidden when the page opens and lets the window resize when the
        // keyboard appears. The resize is what makes the visible frame measured below shrink by
        // the keyboard's height.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Runs on every layout pass of the window's view tree; the observer belongs to the whole
        // tree, so hanging it on editItem1 is just a way to reach it. Each pass measures the
        // keyboard, then refills fields that are empty or below their minimum unless they are
        // being typed in. On the two pages with addable rows, it also swaps the focused row's
        // slider for its delete button.
        editItem1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                // The listener can still fire after the fragment is detached, when getActivity()
                // returns null; the whole pass is skipped then.
                if (getActivity()!=null){
                    // rect receives the part of the window that is still visible
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                    // a positive difference means the soft keyboard is showing
                    final int heightDiff = getActivity().getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
                    keyboardHeight=heightDiff;

                    // A field is refilled when it is not focused or the keyboard has closed, and
                    // its text is empty or below the minimum. With minValue 5, typing 3 and
                    // closing the keyboard turns the field into 5. The refill goes through the
                    // text watcher, which also moves the slider.
                    if ((!editItem1Focused||keyboardHeight<=0)&&(editItem1.getText().toString().equals("")||Integer.parseInt(editItem1.getText().toString())<minValue)) {
                        editItem1.setText(minValue+"");
                    }

                    // Field 2 is left alone on the DMA, MACD and RSI pages, where its focus
                    // listener raises it relative to field 1 instead of to a fixed minimum.
                    if ((!editItem2Focused||keyboardHeight<=0)&&(!getHeader().getTitle().toString().equals("DMA设置"))&&(!getHeader().getTitle().toString().equals("MACD设置"))&&(!getHeader().getTitle().toString().equals("RSI设置"))&&(editItem2.getText().toString().equals("")||Integer.parseInt(editItem2.getText().toString())<minValue2)) {
                        editItem2.setText(minValue2+"");
                    }

                    // On the RSI page, field 3 is likewise left to its focus listener, which keeps
                    // it above field 2.
                    if ((!editItem3Focused||keyboardHeight<=0)&&(!getHeader().getTitle().toString().equals("RSI设置"))&&(editItem3.getText().toString().equals("")||Integer.parseInt(editItem3.getText().toString())<minValue3)) {
                        editItem3.setText(minValue3+"");
                    }

                    // Rows 4 to 6 use their own minimums. Only the moving-average branch of
                    // showKline sets those, so on other pages they stay 0.
                    if ((!editItem4Focused||keyboardHeight<=0)&&(editItem4.getText().toString().equals("")||Integer.parseInt(editItem4.getText().toString())<minValue4)) {
                        editItem4.setText(minValue4+"");
                    }

                    if ((!editItem5Focused||keyboardHeight<=0)&&(editItem5.getText().toString().equals("")||Integer.parseInt(editItem5.getText().toString())<minValue5)) {
                        editItem5.setText(minValue5+"");
                    }

                    if ((!editItem6Focused||keyboardHeight<=0)&&(editItem6.getText().toString().equals("")||Integer.parseInt(editItem6.getText().toString())<minValue6)) {
                        editItem6.setText(minValue6+"");
                    }


                    // Only the two pages with addable rows swap controls. Fields are checked in
                    // row order; with no focused field, or with the keyboard closed, every delete
                    // button is hidden and every slider is shown again.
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

            // Focus gained: the flag is recorded, and if the keyboard was already measured as
            // open, row 1's slider is swapped for its delete button right away; if the keyboard
            // opens later, the next layout pass makes the same swap. Focus lost: the value is
            // reset if needed, then the flag is cleared.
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
                    // Empty text, or a value not above minValue, is rewritten to minValue. A value
                    // equal to the minimum is therefore rewritten to the same text, which still
                    // runs the text watcher once more.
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
                    // Same focus-gained swap as for field 1, applied to row 2.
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
                    // On the DMA, MACD and RSI pages, field 2 must end above field 1. If it is
                    // empty or not greater, it becomes field 1 + 1, raised to minValue2 when that
                    // is higher. With field 1 at 30 and field 2 at 20 the result is 31; with field
                    // 1 at 3 and minValue2 at 10 it is 10. Field 1 is parsed as is, so it must
                    // hold a number.
                    if ((getHeader().getTitle().toString().equals("DMA设置"))||(getHeader().getTitle().toString().equals("MACD设置"))||getHeader().getTitle().toString().equals("RSI设置")){
                        if (!editItem2.getText().toString().equals("")&&Integer.parseInt(editItem2.getText().toString())>Integer.parseInt(editItem1.getText().toString())) {

                        }else {
                            if (Integer.parseInt(editItem1.getText().toString()) + 1<=minValue2){
                                editItem2.setText("" + minValue2);
                            }else{
                                editItem2.setText("" + (Integer.parseInt(editItem1.getText().toString()) + 1));
                            }
                        }
                    }else {
                        // Other pages enforce only the fixed minimum, as for field 1.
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
                    // Same focus-gained swap, applied to row 3.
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
                    // On RSI, field 3 must end above field 2, else it becomes field 2 + 1 with no
                    // cap at this point. The text watcher then caps it: field 2 at 100 with
                    // maxValue3 100 gives 101 here, and the field then shows 100.
                    if (getHeader().getTitle().toString().equals("RSI设置")){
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

        // Rows 4 to 6 follow the plain rule. Gaining focus swaps in the delete button on the two
        // pages with addable rows; losing focus resets an empty value, or one not above the row's
        // minimum, to that minimum.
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

        // Same plain rule for row 5, against minValue5.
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

        // Same plain rule for row 6, against minValue6.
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

        // Deletes row 1 and repacks. The surviving visible, non-empty values are collected in row
        // order and joined with "<>" into the "kline" or "cjl" value, with the matching count;
        // they are then written back into rows 1..N so the active rows are the top N. With rows 5,
        // 10, 30 and row 1 deleted, the store gets "10<>30" and count 2, and rows 1 and 2 show 10
        // and 30.
        relaDelete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is hidden before the survivors are collected, so its own value is
                // skipped by the visibility checks that follow.
                rela1.setVisibility(View.GONE);
                // A deletion always frees a slot, so the add control comes back even if six rows
                // were active.
                extraRowLayout.setVisibility(View.VISIBLE);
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

                // The deleted row is already hidden, so at most five values can survive, and the
                // size branches below stop at five.
                if (selectedValues.size()>0){
                    // Each value is prefixed with "<>" and the first two characters are then cut,
                    // which gives "a<>b<>c"; with one value the result is just that value.
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<selectedValues.size();i++){
                        sb.append("<>"+selectedValues.get(i));
                    }
                    String param=sb.toString();
                    if (param.length()>2){
                        param=param.substring(2,param.length());
                    }
                    // Only the joined value and the count are written here. The per-row keys such
                    // as "kline_1" are written by onback when the page pauses, using this new
                    // count.
                    if (getHeader().getTitle().toString().equals("K线均线设置")){
                        prefsEditor.putString("kline",param);
                        prefsEditor.putString("klinecount",""+selectedValues.size());
                        prefsEditor.commit();
                    }else{
                        prefsEditor.putString("cjl",param);
                        prefsEditor.putString("cjlcount",""+selectedValues.size());
                        prefsEditor.commit();
                    }
                    // Rows are refilled from the list and rows past its size are hidden. Each
                    // setText also runs that field's text watcher, which clamps the value and
                    // moves the slider again after the explicit setmFirstValue.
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
                    // No values left: the series is marked "none" and the count key keeps its
                    // previous value. showKline then hides the rows, and the add handler restarts
                    // from row 1.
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
        // Same repacking for row 2: rows 1 and 3 to 6 are collected in order, so deleting the
        // middle of 5, 10, 30 stores "5<>30" with count 2.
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
        // Same repacking for row 3; deleting it from 5, 10, 30 stores "5<>10" with count 2.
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
        // Same repacking for row 4, except that the result goes to the "kline" and "klinecount"
        // keys with no title check.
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
                    // No survivors: "kline" becomes "none", and the count is left as it was.
                    prefsEditor.putString("kline","none");
                    prefsEditor.commit();
                }
            }
        });
        // Same as the row 4 handler, applied to row 5, writing the "kline" keys.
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
        // Same as the row 4 handler, applied to row 6. Afterwards at most five rows are visible
        // and the add control is back.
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
                if (start > 1 && minValue != -1&&maxValue1 != -1 && Integer.parseInt(s.toString()) > maxValue1) {
                    String str = maxValue1+"";
                }
            }

            // Clamps field 1 to maxValue1 and syncs slider 1. Text that does not parse counts as
            // 0, and a literal 0 clears the field so 0 cannot remain. Above the maximum, the text
            // is replaced by the maximum: 300 with maxValue1 250 becomes 250. That setText
            // re-enters this method with 250, which passes unchanged, so the nesting stops after
            // one level.
            @Override
            public void afterTextChanged(Editable s) {
                // Both limits must be set (not -1) before any clamping or slider sync happens.
                if(s == null || s.equals("")||minValue == -1 || maxValue1 == -1) {
                    return;
                } else {
                    int value=0;
                    try{
                        value= Integer.parseInt(s.toString());
                        if (value==0){
                            editItem1.setText("");
                        }
                    }catch(NumberFormatException nfe) {
                        value=0;
                    }
                    // check whether the parsed value is larger than the maximum value
                    if (value > maxValue1) {
                        editItem1.setText(maxValue1+"");
                    }
                    // Keeps the cursor at the end of the text, including after a clamp or clear
                    // has replaced the text.
                    editItem1.setSelection(editItem1.getText().length());
                    // Below the minimum, the slider shows the minimum while the field keeps the
                    // typed text: 3 with minValue 5 leaves "3" in the field and 5 on the slider
                    // until a focus or layout pass raises the field.
                    if (!editItem1.getText().toString().equals("")&&Integer.parseInt(editItem1.getText().toString())>=minValue){
                        progress1.setmFirstValue(Float.parseFloat(editItem1.getText().toString()));
                    }else{
                        progress1.setmFirstValue(minValue);
                    }
                }
            }
        });

        // Same clamp and slider sync for field 2, against minValue2 and maxValue2.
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

        // Same clamp and slider sync for field 3, against minValue3 and maxValue3.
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

        // Same clamp and slider sync for field 4, against minValue4 and maxValue4.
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

        // Same clamp and slider sync for field 5, against minValue5 and maxValue5.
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

        // Same clamp and slider sync for field 6, against minValue6 and maxValue6.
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

// Visible-state setup: the header title and buttons, and the "restore default" click
// that writes the default indicator values and then refreshes the chart.
	@Override
	public void onVisible() {
		// Runs each time the page becomes visible, so the title and the button's listener are set
		// again each time. setOnClickListener replaces the previous listener rather than adding a
		// second one.
		super.onVisible();
		setTitle(indicatorName + "设置");
		// The restore button is hidden on the "OBV设置" page and shown on every other page.
		if (getHeader().getTitle().toString().equals("OBV设置"))
			getHeader().getRightBtn1().setVisibility(View.GONE);
		else
			getHeader().getRightBtn1().setVisibility(View.VISIBLE);
		getHeader().getRightBtn1().setText("恢复默认");
		getHeader().getRightBtn1().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes the fixed defaults for the current title, then reruns showKline so the
				// rows, fields and sliders show them. The "isFirstLoad_*" markers are not cleared,
				// so config values from mGmuConfig are not copied again, and these fixed values
				// stay in place.
				if (getHeader().getTitle().toString().equals("K线均线设置")) {
					// Empty rather than "none", so showKline treats the series as active and shows
					// rows by the count of 3. Rows 4 to 6 get 5 ready for when they are added
					// later.
					prefsEditor.putString("kline", "");
					prefsEditor.putString("klinecount", "3");
					prefsEditor.putString("kline_1", "5");
					prefsEditor.putString("kline_2", "10");
					prefsEditor.putString("kline_3", "30");
					prefsEditor.putString("kline_4", "5");
					prefsEditor.putString("kline_5", "5");
					prefsEditor.putString("kline_6", "5");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("成交量设置")) {
					prefsEditor.putString("cjl", "");
					prefsEditor.putString("cjlcount", "3");
					prefsEditor.putString("cjl_1", "5");
					prefsEditor.putString("cjl_2", "10");
					prefsEditor.putString("cjl_3", "20");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("BOLL设置")) {
					prefsEditor.putString("BOLL_1", "20");
					prefsEditor.putString("BOLL_2", "2");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("RSI设置")) {
					prefsEditor.putString("RSI_1", "6");
					prefsEditor.putString("RSI_2", "12");
					prefsEditor.putString("RSI_3", "24");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("MACD设置")) {
					prefsEditor.putString("MACD_1", "12");
					prefsEditor.putString("MACD_2", "26");
					prefsEditor.putString("MACD_3", "9");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("KDJ设置")) {
					prefsEditor.putString("KDJ_1", "9");
					prefsEditor.putString("KDJ_2", "3");
					prefsEditor.putString("KDJ_3", "3");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("W%R设置")) {
					prefsEditor.putString("W%R_1", "14");
					prefsEditor.putString("W%R_2", "28");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("BIAS设置")) {
					prefsEditor.putString("BIAS_1", "6");
					prefsEditor.putString("BIAS_2", "12");
					prefsEditor.putString("BIAS_3", "24");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("ASI设置")) {
					prefsEditor.putString("ASI_1", "6");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("VR设置")) {
					prefsEditor.putString("VR_1", "24");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("DMA设置")) {
					prefsEditor.putString("DMA_1", "10");
					prefsEditor.putString("DMA_2", "50");
					prefsEditor.putString("DMA_3", "10");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("PSY设置")) {
					prefsEditor.putString("PSY_1", "12");
					prefsEditor.putString("PSY_2", "6");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("OBV设置")) {
					prefsEditor.putString("OBV_1", "5");
					prefsEditor.commit();
				} else if (getHeader().getTitle().toString().equals("CCI设置")) {
					prefsEditor.putString("CCI_1", "14");
					prefsEditor.commit();
				}
				// Unlike the first call in onInitPage, this one runs with the text watchers
				// attached, so each value is clamped to its field's maximum as it is shown.
				showKline();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Configures the page for the current title in three passes: the extra headings, then one
	 * branch per indicator that sets slider ranges, limit fields and shown values, then the add
	 * control, the row suffixes and row visibility. Each indicator branch except the fixed OBV one
	 * works the same way. If mGmuConfig has an entry for the indicator, it copies the entry's
	 * "KlineIndexData"/"klineData" list into the preference keys once and takes bounds from its
	 * "KlineChangeRange" pairs, using fixed bounds when the range is absent; it then shows the
	 * stored values, with built-in defaults.
	 */
	public void showKline() {
		if (getHeader().getTitle().toString()
				.equals("MACD\u8bbe\u7f6e")) {
			macdTitleLabel1.setVisibility(View.VISIBLE);
			macdTitleLabel2.setVisibility(View.VISIBLE);
			macdTitleLabel3.setVisibility(View.VISIBLE);
		} else {
			macdTitleLabel1.setVisibility(View.GONE);
			macdTitleLabel2.setVisibility(View.GONE);
			macdTitleLabel3.setVisibility(View.GONE);
		}

		// Moving-average branch: reads and writes the "kline_1".."kline_6" keys and sets bounds
		// for all six rows.
		if (getHeader().getTitle().toString()
				.equals("K\u7ebf\u5747\u7ebf\u8bbe\u7f6e")) {
			// JSON errors abort only the config part: the catch prints the trace, and the stored
			// values below are still loaded, with whatever bounds had been set before the error.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("K\u7ebf\u5747\u7ebf")) {
					// Configured default parameters are copied into the preferences only once
					if (mGmuConfig.getConfig().getJSONObject("K\u7ebf\u5747\u7ebf")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_kline", "")
									.equals("notfistload")) {
						// The copy runs only while the "isFirstLoad_kline" marker is unset, and
						// the marker is set right after it. Values the user saves later are
						// therefore not overwritten by the config on the next visit. The marker is
						// written only when "klineData" exists.
						if (mGmuConfig.getConfig()
								.getJSONObject("K\u7ebf\u5747\u7ebf")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							// Element i goes to key "kline_" + (i + 1): a list of 5, 10, 20 yields
							// kline_1 = 5, kline_2 = 10, kline_3 = 20. Entries past the sixth are
							// written to keys this page does not read.
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("K\u7ebf\u5747\u7ebf")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig.getConfig()
										.getJSONObject("K\u7ebf\u5747\u7ebf")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("kline_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_kline",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("K\u7ebf\u5747\u7ebf")
							.has("KlineChangeRange")) {
						// KlineChangeRange holds [min, max] pairs. This page applies the first
						// pair to all six rows, so [[1, 250]] gives every row 1 to 250; a missing
						// first pair throws JSONException and leaves the bounds as they were.
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("K\u7ebf\u5747\u7ebf")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress4.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress4.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress5.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress5.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress6.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress6.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						// The limit fields get the same pair as the sliders, since the text
						// watchers, focus listeners and onback clamp against these fields, not
						// against the sliders.
						minValue = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue4 = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue4 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue5 = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue5 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue6 = klineChangeArray.getJSONArray(0).getInt(0);
						maxValue6 = klineChangeArray.getJSONArray(0)
								.getInt(1);
					} else {
						// These fallback bounds apply when the config has this indicator's
						// entry but no "KlineChangeRange", and below when the config or the entry
						// is missing.
						setDefaultMovingAverageRanges();
					}

				} else {
					setDefaultMovingAverageRanges();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stored values are parsed with Integer.parseInt outside the try, so every "kline_N"
			// value, including one copied from the config, must be an integer string. The built-in
			// defaults, 5, 10, 30 and then 5 for rows 4 to 6, match the restore button's values.
			progress1.setmFirstValue(Integer.parseInt(prefs.getString("kline_1",
					"5")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString("kline_2",
					"10")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString("kline_3",
					"30")));
			editItem1.setText(prefs.getString("kline_1", "5"));
			editItem2.setText(prefs.getString("kline_2", "10"));
			editItem3.setText(prefs.getString("kline_3", "30"));
			progress4.setmFirstValue(Integer.parseInt(prefs.getString("kline_4",
					"5")));
			progress5.setmFirstValue(Integer.parseInt(prefs.getString("kline_5",
					"5")));
			progress6.setmFirstValue(Integer.parseInt(prefs.getString("kline_6",
					"5")));
			editItem4.setText(prefs.getString("kline_4", "5"));
			editItem5.setText(prefs.getString("kline_5", "5"));
			editItem6.setText(prefs.getString("kline_6", "5"));
		} else if (getHeader().getTitle().toString()
				.equals("\u6210\u4ea4\u91cf\u8bbe\u7f6e")) {
			// Branch for the "cjl_1".."cjl_3" keys: three rows sharing the first range pair.
			// Unlike the moving-average branch, a missing config or entry sets no bounds here, so
			// the limits keep their current values.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("\u6210\u4ea4\u91cf")) {
					if (mGmuConfig.getConfig().getJSONObject("\u6210\u4ea4\u91cf")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_c", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig()
								.getJSONObject("\u6210\u4ea4\u91cf")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("\u6210\u4ea4\u91cf")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("\u6210\u4ea4\u91cf")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("cjl_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_c",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("\u6210\u4ea4\u91cf")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("\u6210\u4ea4\u91cf")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(0)
								.getInt(1);
					} else {
						progress1.setmMaxValue(250);
						progress1.setmMinValue(1);
						progress2.setmMaxValue(250);
						progress2.setmMinValue(1);
						progress3.setmMaxValue(250);
						progress3.setmMinValue(1);
						minValue = 1;
						maxValue1 = 250;
						minValue2 = 1;
						maxValue2 = 250;
						minValue3 = 1;
						maxValue3 = 250;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Defaults here (5, 10, 20) match what the restore button writes for these keys.
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"cjl_1", "5")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"cjl_2", "10")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"cjl_3", "20")));
			editItem1.setText(prefs.getString("cjl_1", "5"));
			editItem2.setText(prefs.getString("cjl_2", "10"));
			editItem3.setText(prefs.getString("cjl_3", "20"));
		} else if (getHeader().getTitle().toString()
				.equals("KDJ\u8bbe\u7f6e")) {
			// KDJ branch: three rows, each with its own range pair at index 0, 1 and 2 of
			// KlineChangeRange. With fewer pairs, getJSONArray throws part-way through the slider
			// calls, and the catch leaves the limit fields unchanged, because those are assigned
			// after all the slider calls.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("KDJ")) {
					if (mGmuConfig.getConfig().getJSONObject("KDJ")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_kdj", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("KDJ")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("KDJ")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("KDJ")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("KDJ_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_kdj",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("KDJ")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("KDJ")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(2).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(2).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(2)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(2)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(1);
						progress2.setmMaxValue(40);
						progress2.setmMinValue(2);
						progress3.setmMaxValue(40);
						progress3.setmMinValue(2);
						minValue = 1;
						maxValue1 = 100;
						minValue2 = 2;
						maxValue2 = 40;
						minValue3 = 2;
						maxValue3 = 40;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"KDJ_1", "9")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"KDJ_2", "3")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"KDJ_3", "3")));
			editItem1.setText(prefs.getString("KDJ_1", "9"));
			editItem2.setText(prefs.getString("KDJ_2", "3"));
			editItem3.setText(prefs.getString("KDJ_3", "3"));
		} else if (getHeader().getTitle().toString()
				.equals("MACD\u8bbe\u7f6e")) {
			// MACD branch: the same per-row pattern, with keys "MACD_1".."MACD_3" and its own
			// "isFirstLoad_macd" marker.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("MACD")) {
					if (mGmuConfig.getConfig().getJSONObject("MACD")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_macd", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("MACD")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("MACD")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("MACD")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("MACD_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_macd",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("MACD")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("MACD")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(2).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(2).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(2)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(2)
								.getInt(1);
					} else {
						// Fallback ranges put row 2's range (10 to 100) above row 1's (5 to 40),
						// which lets the drag and focus rules that keep field 2 above field 1
						// always find room.
						progress1.setmMaxValue(40);
						progress1.setmMinValue(5);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(10);
						progress3.setmMaxValue(40);
						progress3.setmMinValue(2);
						minValue = 5;
						maxValue1 = 40;
						minValue2 = 10;
						maxValue2 = 100;
						minValue3 = 2;
						maxValue3 = 40;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"MACD_1", "12")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"MACD_2", "26")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"MACD_3", "9")));
			editItem1.setText(prefs.getString("MACD_1", "12"));
			editItem2.setText(prefs.getString("MACD_2", "26"));
			editItem3.setText(prefs.getString("MACD_3", "9"));
		} else if (getHeader().getTitle().toString()
				.equals("RSI\u8bbe\u7f6e")) {
			// RSI branch: three rows with separate range pairs and keys "RSI_1".."RSI_3"; these
			// limits are the ones onback uses to cap repaired RSI values.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("RSI")) {
					if (mGmuConfig.getConfig().getJSONObject("RSI")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_rsi", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("RSI")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("RSI")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("RSI")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("RSI_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_rsi",
									"notfistload");
							prefsEditor.commit();
						}
					}

					if (mGmuConfig.getConfig().getJSONObject("RSI")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("RSI")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(2).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(2).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(2)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(2)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(2);
						progress3.setmMaxValue(100);
						progress3.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
						minValue2 = 2;
						maxValue2 = 100;
						minValue3 = 2;
						maxValue3 = 100;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"RSI_1", "6")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"RSI_2", "12")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"RSI_3", "24")));
			editItem1.setText(prefs.getString("RSI_1", "6"));
			editItem2.setText(prefs.getString("RSI_2", "12"));
			editItem3.setText(prefs.getString("RSI_3", "24"));
		} else if (getHeader().getTitle().toString()
				.equals("PSY\u8bbe\u7f6e")) {
			// PSY branch: two rows, and only two range pairs are read.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("PSY")) {
					if (mGmuConfig.getConfig().getJSONObject("PSY")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_psy", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("PSY")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("PSY")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("PSY")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("PSY_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_psy",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("PSY")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("PSY")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
						minValue2 = 2;
						maxValue2 = 100;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"PSY_1", "12")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"PSY_2", "6")));
			editItem1.setText(prefs.getString("PSY_1", "12"));
			editItem2.setText(prefs.getString("PSY_2", "6"));
		} else if (getHeader().getTitle().toString()
				.equals("CCI\u8bbe\u7f6e")) {
			// CCI branch: a single row with a single range pair.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("CCI")) {
					if (mGmuConfig.getConfig().getJSONObject("CCI")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_cci", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("CCI")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("CCI")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("CCI")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("CCI_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_cci",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("CCI")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("CCI")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"CCI_1", "14")));
			editItem1.setText(prefs.getString("CCI_1", "14"));
		} else if (getHeader().getTitle().toString()
				.equals("BIAS\u8bbe\u7f6e")) {
			// BIAS branch: three rows with separate range pairs and keys "BIAS_1".."BIAS_3".
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("BIAS")) {
					if (mGmuConfig.getConfig().getJSONObject("BIAS")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_bias", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("BIAS")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("BIAS")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("BIAS")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("BIAS_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_bias",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("BIAS")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("BIAS")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(2).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(2).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(2)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(2)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(2);
						progress3.setmMaxValue(100);
						progress3.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
						minValue2 = 2;
						maxValue2 = 100;
						minValue3 = 2;
						maxValue3 = 100;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"BIAS_1", "6")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"BIAS_2", "12")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"BIAS_3", "24")));
			editItem1.setText(prefs.getString("BIAS_1", "6"));
			editItem2.setText(prefs.getString("BIAS_2", "12"));
			editItem3.setText(prefs.getString("BIAS_3", "24"));
		} else if (getHeader().getTitle().toString()
				.equals("ASI\u8bbe\u7f6e")) {
			// ASI branch: one row and one range pair.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("ASI")) {
					if (mGmuConfig.getConfig().getJSONObject("ASI")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_asi", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("ASI")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("ASI")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("ASI")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("ASI_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_asi",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("ASI")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("ASI")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"ASI_1", "6")));
			editItem1.setText(prefs.getString("ASI_1", "6"));
		} else if (getHeader().getTitle().toString()
				.equals("W%R\u8bbe\u7f6e")) {
			// W%R branch: reads three range pairs and loads three values, while the row pass below
			// shows only rows 1 and 2 when nameDescriptions is null.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("W%R")) {
					if (mGmuConfig.getConfig().getJSONObject("W%R")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_wr", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("W%R")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("W%R")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("W%R")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("W%R_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_wr",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("W%R")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("W%R")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						progress3.setmMaxValue(klineChangeArray
								.getJSONArray(2).getInt(1));
						progress3.setmMinValue(klineChangeArray
								.getJSONArray(2).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
						minValue3 = klineChangeArray.getJSONArray(2)
								.getInt(0);
						maxValue3 = klineChangeArray.getJSONArray(2)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(2);
						progress3.setmMaxValue(100);
						progress3.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
						minValue2 = 2;
						maxValue2 = 100;
						minValue3 = 2;
						maxValue3 = 100;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"W%R_1", "14")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"W%R_2", "28")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"W%R_3", "20")));
			editItem1.setText(prefs.getString("W%R_1", "14"));
			editItem2.setText(prefs.getString("W%R_2", "28"));
			editItem3.setText(prefs.getString("W%R_3", "20"));
		} else if (getHeader().getTitle().toString()
				.equals("BOLL\u8bbe\u7f6e")) {
			// BOLL branch: two rows; the second parameter has its own narrow range, with a
			// fallback of 1 to 10.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("BOLL")) {
					if (mGmuConfig.getConfig().getJSONObject("BOLL")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_boll", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("BOLL")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("BOLL")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("BOLL")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("BOLL_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_boll",
									"notfistload");
							prefsEditor.commit();
						}
					}
					if (mGmuConfig.getConfig().getJSONObject("BOLL")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("BOLL")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						progress2.setmMaxValue(klineChangeArray
								.getJSONArray(1).getInt(1));
						progress2.setmMinValue(klineChangeArray
								.getJSONArray(1).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
						minValue2 = klineChangeArray.getJSONArray(1)
								.getInt(0);
						maxValue2 = klineChangeArray.getJSONArray(1)
								.getInt(1);
					} else {
						progress1.setmMaxValue(300);
						progress1.setmMinValue(5);
						progress2.setmMaxValue(10);
						progress2.setmMinValue(1);
						minValue = 5;
						maxValue1 = 300;
						minValue2 = 1;
						maxValue2 = 10;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"BOLL_1", "20")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"BOLL_2", "2")));
			editItem1.setText(prefs.getString("BOLL_1", "20"));
			editItem2.setText(prefs.getString("BOLL_2", "2"));
		} else if (getHeader().getTitle().toString()
				.equals("OBV\u8bbe\u7f6e")) {
			// OBV has no config lookup: its ranges and limits are fixed here, and its values come
			// from "OBV_1".."OBV_3" with built-in defaults.
			progress1.setmMaxValue(100);
			progress1.setmMinValue(12);
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"OBV_1", "5")));
			progress2.setmMaxValue(10);
			progress2.setmMinValue(1);
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"OBV_2", "10")));
			progress3.setmMaxValue(100);
			progress3.setmMinValue(2);
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"OBV_3", "20")));
			editItem1.setText(prefs.getString("OBV_1", "5"));
			editItem2.setText(prefs.getString("OBV_2", "10"));
			editItem3.setText(prefs.getString("OBV_3", "20"));
			minValue = 12;
			maxValue1 = 100;
			minValue2 = 1;
			maxValue2 = 10;
			minValue3 = 2;
			maxValue3 = 100;
		} else if (getHeader().getTitle().toString()
				.equals("VR\u8bbe\u7f6e")) {
			// VR branch: one row and one range pair.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("VR")) {
					if (mGmuConfig.getConfig().getJSONObject("VR")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_vr", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("VR")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("VR")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("VR")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("VR_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_vr",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("VR")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("VR")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(klineChangeArray
								.getJSONArray(0).getInt(1));
						progress1.setmMinValue(klineChangeArray
								.getJSONArray(0).getInt(0));
						minValue = klineChangeArray.getJSONArray(0)
								.getInt(0);
						maxValue1 = klineChangeArray.getJSONArray(0)
								.getInt(1);
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(12);
						minValue = 12;
						maxValue1 = 100;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"VR_1", "24")));
			editItem1.setText(prefs.getString("VR_1", "24"));
		} else if (getHeader().getTitle().toString()
				.equals("DMA\u8bbe\u7f6e")) {
			// DMA branch: like the others, except that each bound is read with getString and then
			// parsed, so every pair entry must have integer text.
			try {
				if (mGmuConfig != null && mGmuConfig.getConfig() != null
						&& mGmuConfig.getConfig().has("DMA")) {
					if (mGmuConfig.getConfig().getJSONObject("DMA")
							.has("KlineIndexData")
							&& !prefs.getString("isFirstLoad_dma", "")
									.equals("notfistload")) {
						if (mGmuConfig.getConfig().getJSONObject("DMA")
								.getJSONObject("KlineIndexData")
								.has("klineData")) {
							for (int i = 0; i < mGmuConfig.getConfig()
									.getJSONObject("DMA")
									.getJSONObject("KlineIndexData")
									.getJSONArray("klineData").length(); i++) {
								JSONArray klineArray = mGmuConfig
										.getConfig()
										.getJSONObject("DMA")
										.getJSONObject("KlineIndexData")
										.getJSONArray("klineData");
								prefsEditor.putString("DMA_" + (i + 1),
										klineArray.getString(i));
							}
							prefsEditor.putString("isFirstLoad_dma",
									"notfistload");
							prefsEditor.commit();
						}

					}
					if (mGmuConfig.getConfig().getJSONObject("DMA")
							.has("KlineChangeRange")) {
						JSONArray klineChangeArray = mGmuConfig.getConfig()
								.getJSONObject("DMA")
								.getJSONArray("KlineChangeRange");
						progress1.setmMaxValue(Integer
								.parseInt(klineChangeArray.getJSONArray(0)
										.getString(1)));
						progress1.setmMinValue(Integer
								.parseInt(klineChangeArray.getJSONArray(0)
										.getString(0)));
						progress2.setmMaxValue(Integer
								.parseInt(klineChangeArray.getJSONArray(1)
										.getString(1)));
						progress2.setmMinValue(Integer
								.parseInt(klineChangeArray.getJSONArray(1)
										.getString(0)));
						progress3.setmMaxValue(Integer
								.parseInt(klineChangeArray.getJSONArray(2)
										.getString(1)));
						progress3.setmMinValue(Integer
								.parseInt(klineChangeArray.getJSONArray(2)
										.getString(0)));
						minValue = Integer.parseInt(klineChangeArray
								.getJSONArray(0).getString(0));
						maxValue1 = Integer.parseInt(klineChangeArray
								.getJSONArray(0).getString(1));
						minValue2 = Integer.parseInt(klineChangeArray
								.getJSONArray(1).getString(0));
						maxValue2 = Integer.parseInt(klineChangeArray
								.getJSONArray(1).getString(1));
						minValue3 = Integer.parseInt(klineChangeArray
								.getJSONArray(2).getString(0));
						maxValue3 = Integer.parseInt(klineChangeArray
								.getJSONArray(2).getString(1));
					} else {
						progress1.setmMaxValue(100);
						progress1.setmMinValue(2);
						progress2.setmMaxValue(100);
						progress2.setmMinValue(10);
						progress3.setmMaxValue(100);
						progress3.setmMinValue(2);
						minValue = 2;
						maxValue1 = 100;
						minValue2 = 10;
						maxValue2 = 100;
						minValue3 = 2;
						maxValue3 = 100;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progress1.setmFirstValue(Integer.parseInt(prefs.getString(
					"DMA_1", "10")));
			progress2.setmFirstValue(Integer.parseInt(prefs.getString(
					"DMA_2", "50")));
			progress3.setmFirstValue(Integer.parseInt(prefs.getString(
					"DMA_3", "10")));
			editItem1.setText(prefs.getString("DMA_1", "10"));
			editItem2.setText(prefs.getString("DMA_2", "50"));
			editItem3.setText(prefs.getString("DMA_3", "10"));
		}

		// Add control: shown until "klinecount" reaches 6, or until "cjlcount" reaches 3, and
		// hidden on every other page.
		if (getHeader().getTitle().toString()
				.equals("K\u7ebf\u5747\u7ebf\u8bbe\u7f6e")) {
			if (prefs.getString("klinecount", "3").equals("6")) {
				extraRowLayout.setVisibility(View.GONE);
			} else {
				extraRowLayout.setVisibility(View.VISIBLE);
			}

		} else if (getHeader().getTitle().toString()
				.equals("\u6210\u4ea4\u91cf\u8bbe\u7f6e")) {
			if (prefs.getString("cjlcount", "3").equals("3")) {
				extraRowLayout.setVisibility(View.GONE);
			} else {
				extraRowLayout.setVisibility(View.VISIBLE);
			}
		} else {
			extraRowLayout.setVisibility(View.GONE);
		}

		// Suffix labels for the first three rows, with "日均线" on the two pages with addable rows.
		if (getHeader().getTitle().toString()
				.equals("\u6210\u4ea4\u91cf\u8bbe\u7f6e")
				|| getHeader().getTitle().toString()
						.equals("K\u7ebf\u5747\u7ebf\u8bbe\u7f6e")) {
			text1.setText("日均线");
			text2.setText("日均线");
			text3.setText("日均线");
		} else {
			text1.setText("日");
			text2.setText("日");
			text3.setText("日");

		}

		// Row visibility: without nameDescriptions, the title and the stored counts decide; with
		// it, its length decides and the labels show its entries.
		if (nameDescriptions == null) {
			paramLabel1.setVisibility(View.GONE);
			paramLabel2.setVisibility(View.GONE);
			paramLabel3.setVisibility(View.GONE);
			if (getHeader().getTitle().toString()
					.equals("W%R\u8bbe\u7f6e")) {
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.VISIBLE);
				rela3.setVisibility(View.GONE);
			} else if (getHeader().getTitle().toString()
					.equals("\u6210\u4ea4\u91cf\u8bbe\u7f6e")) {
				// The "cjl" rows follow "cjlcount", and "none" hides all three; a count outside 1
				// to 3 leaves them as they were.
				if (prefs.getString("cjl", "").equals("none")) {
					rela1.setVisibility(View.GONE);
					rela2.setVisibility(View.GONE);
					rela3.setVisibility(View.GONE);
				} else if (prefs.getString("cjlcount", "3").equals("1")) {
					rela1.setVisibility(View.VISIBLE);
					rela2.setVisibility(View.GONE);
					rela3.setVisibility(View.GONE);
				} else if (prefs.getString("cjlcount", "3").equals("2")) {
					rela1.setVisibility(View.VISIBLE);
					rela2.setVisibility(View.VISIBLE);
					rela3.setVisibility(View.GONE);
				} else if (prefs.getString("cjlcount", "3").equals("3")) {
					rela1.setVisibility(View.VISIBLE);
					rela2.setVisibility(View.VISIBLE);
					rela3.setVisibility(View.VISIBLE);
				}
			} else if (getHeader().getTitle().toString()
					.equals("OBV\u8bbe\u7f6e")) {
				// OBV shows none of the three rows, although its branch above loaded values into
				// them.
				rela1.setVisibility(View.GONE);
				rela2.setVisibility(View.GONE);
				rela3.setVisibility(View.GONE);
			} else if (getHeader().getTitle().toString()
					.equals("CCI\u8bbe\u7f6e")
					|| getHeader().getTitle().toString()
							.equals("ASI\u8bbe\u7f6e")
					|| getHeader().getTitle().toString()
							.equals("VR\u8bbe\u7f6e")) {
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.GONE);
				rela3.setVisibility(View.GONE);
			} else {
				// Remaining pages show three rows; the moving-average page then narrows or extends
				// that from "klinecount", with "none" hiding all six.
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.VISIBLE);
				rela3.setVisibility(View.VISIBLE);

				if (getHeader().getTitle().toString()
						.equals("K\u7ebf\u5747\u7ebf\u8bbe\u7f6e")) {
					if (prefs.getString("kline", "").equals("none")) {
						rela1.setVisibility(View.GONE);
						rela2.setVisibility(View.GONE);
						rela3.setVisibility(View.GONE);
						rela4.setVisibility(View.GONE);
						rela5.setVisibility(View.GONE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("1")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.GONE);
						rela3.setVisibility(View.GONE);
						rela4.setVisibility(View.GONE);
						rela5.setVisibility(View.GONE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("2")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.VISIBLE);
						rela3.setVisibility(View.GONE);
						rela4.setVisibility(View.GONE);
						rela5.setVisibility(View.GONE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("3")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.VISIBLE);
						rela3.setVisibility(View.VISIBLE);
						rela4.setVisibility(View.GONE);
						rela5.setVisibility(View.GONE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("4")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.VISIBLE);
						rela3.setVisibility(View.VISIBLE);
						rela4.setVisibility(View.VISIBLE);
						rela5.setVisibility(View.GONE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("5")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.VISIBLE);
						rela3.setVisibility(View.VISIBLE);
						rela4.setVisibility(View.VISIBLE);
						rela5.setVisibility(View.VISIBLE);
						rela6.setVisibility(View.GONE);
					} else if (prefs.getString("klinecount", "3").equals("6")) {
						rela1.setVisibility(View.VISIBLE);
						rela2.setVisibility(View.VISIBLE);
						rela3.setVisibility(View.VISIBLE);
						rela4.setVisibility(View.VISIBLE);
						rela5.setVisibility(View.VISIBLE);
						rela6.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// With nameDescriptions present, its length picks the rows; lengths outside 1 to 3
			// change only the labels' visibility and leave the rows as they were.
			paramLabel1.setVisibility(View.VISIBLE);
			paramLabel2.setVisibility(View.VISIBLE);
			paramLabel3.setVisibility(View.VISIBLE);
			if (nameDescriptions.length == 1) {
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.GONE);
				rela3.setVisibility(View.GONE);
				paramLabel1.setText(nameDescriptions[0]);
			} else if (nameDescriptions.length == 2) {
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.VISIBLE);
				rela3.setVisibility(View.GONE);
				paramLabel1.setText(nameDescriptions[0]);
				paramLabel2.setText(nameDescriptions[1]);
			} else if (nameDescriptions.length == 3) {
				rela1.setVisibility(View.VISIBLE);
				rela2.setVisibility(View.VISIBLE);
				rela3.setVisibility(View.VISIBLE);
				paramLabel1.setText(nameDescriptions[0]);
				paramLabel2.setText(nameDescriptions[1]);
				paramLabel3.setText(nameDescriptions[2]);
			}
		}
	}

	/** The moving-average page's bounds when its config gives none: 1 to 250 on all six sliders. */
	private void setDefaultMovingAverageRanges() {
		// Sliders and limit fields are set together, because the text watchers, focus listeners
		// and onback compare against the fields, while the sliders only bound dragging.
		progress1.setmMaxValue(250);
		progress1.setmMinValue(1);
		progress2.setmMaxValue(250);
		progress2.setmMinValue(1);
		progress3.setmMaxValue(250);
		progress3.setmMinValue(1);
		progress4.setmMaxValue(250);
		progress4.setmMinValue(1);
		progress5.setmMaxValue(250);
		progress5.setmMinValue(1);
		progress6.setmMaxValue(250);
		progress6.setmMinValue(1);
		minValue = 1;
		maxValue1 = 250;
		minValue2 = 1;
		maxValue2 = 250;
		minValue3 = 1;
		maxValue3 = 250;
		minValue4 = 1;
		maxValue4 = 250;
		minValue5 = 1;
		maxValue5 = 250;
		minValue6 = 1;
		maxValue6 = 250;
	}

    /**
     * header返回作用：按标题校验输入的指标参数，合法的值写入配置
     */
    public void onback() {
        // Moving-average page: saves the first N fields, N being "klinecount", each only if
        // non-empty and at least minValue. There is no upper check because the text watchers
        // already cap the fields. All six rows on this page share one limit pair, so comparing
        // each with minValue matches its own minimum.
        if (getHeader().getTitle().toString().equals("K线均线设置")) {
            // Rows past the count are not written, so their keys keep older values. With count 2,
            // fields holding "8" and "" save kline_1 = 8 and leave kline_2 as it was.
            if (prefs.getString("klinecount", "3").equals("1")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("klinecount", "3").equals("2")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("klinecount", "3").equals("3")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem3.getText().toString().equals("")
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("klinecount", "3").equals("4")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem3.getText().toString().equals("")
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem4.getText().toString().equals("")
                        && Integer.parseInt(editItem4.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_4", editItem4.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("klinecount", "3").equals("5")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem3.getText().toString().equals("")
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem4.getText().toString().equals("")
                        && Integer.parseInt(editItem4.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_4", editItem4.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem5.getText().toString().equals("")
                        && Integer.parseInt(editItem5.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_5", editItem5.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("klinecount", "3").equals("6")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem3.getText().toString().equals("")
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem4.getText().toString().equals("")
                        && Integer.parseInt(editItem4.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_4", editItem4.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem5.getText().toString().equals("")
                        && Integer.parseInt(editItem5.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_5", editItem5.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem6.getText().toString().equals("")
                        && Integer.parseInt(editItem6.getText().toString()) >= minValue) {
                    prefsEditor.putString("kline_6", editItem6.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("成交量设置")) {
            if (prefs.getString("cjlcount", "3").equals("1")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("cjlcount", "3").equals("2")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
            } else if (prefs.getString("cjlcount", "3").equals("3")) {
                if (!editItem1.getText().toString().equals("")
                        && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
                if (!editItem3.getText().toString().equals("")
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue) {
                    prefsEditor.putString("cjl_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("BOLL设置")) {
            // BOLL saves both values or neither: both fields must be non-empty and at or above
            // their own minimums.
            if (!editItem1.getText().toString().equals("")
                    && !editItem2.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue2) {
                    prefsEditor.putString("BOLL_1", editItem1.getText()
                            .toString());
                    prefsEditor.putString("BOLL_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("RSI设置")) {
            // RSI saves nothing unless field 1 is non-empty and at least minValue. Otherwise it
            // stores three increasing values, repairing fields 2 and 3 where needed instead of
            // rejecting them.
            if (!editItem1.getText().toString().equals("")
                    && Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                if (!editItem2.getText().toString().equals("")
                        && Integer.parseInt(editItem2.getText().toString()) > Integer
                        .parseInt(editItem1.getText().toString())) {
                    // Fields that already increase are saved as typed, for example 6, 12, 24.
                    if (!editItem3.getText().toString().equals("")
                            && Integer.parseInt(editItem3.getText().toString()) > Integer
                            .parseInt(editItem2.getText().toString())) {
                        prefsEditor.putString("RSI_1", editItem1.getText()
                                .toString());
                        prefsEditor.putString("RSI_2", editItem2.getText()
                                .toString());
                        prefsEditor.putString("RSI_3", editItem3.getText()
                                .toString());
                        prefsEditor.commit();
                    } else {
                        // Field 3 not above field 2: RSI_3 becomes field 2 + 1, capped at
                        // maxValue3, so 6, 12, 10 saves 6, 12, 13. The field on screen is not
                        // changed.
                        prefsEditor.putString("RSI_1", editItem1.getText()
                                .toString());
                        prefsEditor.putString("RSI_2", editItem2.getText()
                                .toString());
                        if (Integer.parseInt(editItem2.getText().toString()) + 1 >= maxValue3) {
                            prefsEditor.putString("RSI_3", maxValue3 + "");
                        } else {
                            prefsEditor.putString("RSI_3", String.valueOf(Integer
                                    .parseInt(editItem2.getText().toString()) + 1));
                        }
                        prefsEditor.commit();
                    }
                } else {
                    // Field 2 empty or not above field 1: field 1 is saved, capped at maxValue1,
                    // and the later values are rebuilt from it.
                    if (Integer.parseInt(editItem1.getText().toString()) >= maxValue1) {
                        prefsEditor.putString("RSI_1", maxValue1 + "");
                    } else {
                        prefsEditor.putString("RSI_1", editItem1.getText()
                                .toString());
                    }

                    // rsi2 is field 1 + 1, capped at maxValue2. With fields 20, 15, 30 and all
                    // maxima at 100, rsi2 is 21 and RSI_3 is first set to 22; the check below then
                    // keeps the typed 30, because 21 + 1 is below it.
                    String rsi2 = Integer.parseInt(editItem1.getText().toString()) + 1 >= maxValue2
                            ? maxValue2 + "" : String.valueOf(Integer.parseInt(editItem1.getText().toString()) + 1);
                    prefsEditor.putString("RSI_2", rsi2);
                    if (Integer.parseInt(editItem1.getText().toString()) + 2 >= maxValue3) {
                        prefsEditor.putString("RSI_3", maxValue3 + "");
                    } else {
                        prefsEditor.putString("RSI_3", String.valueOf(Integer
                                .parseInt(editItem1.getText().toString()) + 2));
                    }
                    // SharedPreferences does not show uncommitted editor changes through
                    // getString, so the visible second field is set directly to the RSI_2 value
                    // just put.
                    editItem2.setText(rsi2);
                    // The RSI_3 written at 250 is replaced here. It now depends on that new
                    // RSI_2: it becomes maxValue3 if RSI_2 + 1 reaches the cap, or RSI_2 + 1 if
                    // the typed RSI_3 is not above that. Otherwise the typed RSI_3 is kept.
                    if (Integer.parseInt(editItem2.getText().toString()) + 1 >= maxValue3) {
                        prefsEditor.putString("RSI_3", maxValue3 + "");
                    } else if (Integer.parseInt(editItem2.getText().toString()) + 1 >= Integer
                            .parseInt(editItem3.getText().toString())) {
                        prefsEditor.putString("RSI_3", String.valueOf(Integer
                                .parseInt(editItem2.getText().toString()) + 1));
                    } else {
                        prefsEditor.putString("RSI_3", editItem3.getText().toString());
                    }
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("MACD设置")) {
            // MACD needs fields 1 and 3 non-empty and field 1 at least minValue. Field 3 is saved
            // as typed, without a check against minValue3.
            if (!editItem1.getText().toString().equals("")
                    && !editItem3.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    if (!editItem2.getText().toString().equals("")
                            && Integer.parseInt(editItem2.getText().toString()) > Integer
                            .parseInt(editItem1.getText().toString())) {
                        prefsEditor.putString("MACD_1", editItem1.getText()
                                .toString());
                        prefsEditor.putString("MACD_2", editItem2.getText()
                                .toString());
                    } else {
                        prefsEditor.putString("MACD_1", editItem1.getText()
                                .toString());
                        // Field 2 missing or not above field 1: MACD_2 becomes field 1 + 1, or
                        // minValue2 if that is not higher. Field 1 at 12 with field 2 at 10 saves
                        // 13; field 1 at 5 with minValue2 10 saves 10. The field on screen is not
                        // changed.
                        if (Integer.parseInt(editItem1.getText().toString()) + 1 <= minValue2) {
                            prefsEditor.putString("MACD_2", minValue2 + "");
                        } else {
                            prefsEditor.putString("MACD_2", String.valueOf(Integer
                                    .parseInt(editItem1.getText().toString()) + 1));
                        }
                    }
                    prefsEditor.putString("MACD_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("KDJ设置")) {
            // KDJ saves all three values only if each is non-empty and at or above its own
            // minimum.
            if (!editItem1.getText().toString().equals("")
                    && !editItem2.getText().toString().equals("")
                    && !editItem3.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue2
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue3) {
                    prefsEditor.putString("KDJ_1", editItem1.getText()
                            .toString());
                    prefsEditor.putString("KDJ_2", editItem2.getText()
                            .toString());
                    prefsEditor.putString("KDJ_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("W%R设置")) {
            // W%R checks and saves only the first two fields.
            if (!editItem1.getText().toString().equals("")
                    && !editItem2.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue2) {
                    prefsEditor.putString("W%R_1", editItem1.getText()
                            .toString());
                    prefsEditor.putString("W%R_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("BIAS设置")) {
            // BIAS saves all three fields or none, each checked against its own minimum.
            if (!editItem1.getText().toString().equals("")
                    && !editItem2.getText().toString().equals("")
                    && !editItem3.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue2
                        && Integer.parseInt(editItem3.getText().toString()) >= minValue3) {
                    prefsEditor.putString("BIAS_1", editItem1.getText()
                            .toString());
                    prefsEditor.putString("BIAS_2", editItem2.getText()
                            .toString());
                    prefsEditor.putString("BIAS_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("ASI设置")) {
            // ASI saves its single value once it reaches minValue.
            if (!editItem1.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("ASI_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("VR设置")) {
            // VR saves its single value once it reaches minValue.
            if (!editItem1.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("VR_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("DMA设置")) {
            // DMA follows the MACD shape, but the repaired DMA_2 is capped at maxValue2 rather
            // than raised to minValue2: field 1 at 100, field 2 empty and maxValue2 100 save DMA_2
            // = 100.
            if (!editItem1.getText().toString().equals("")
                    && !editItem3.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    if (!editItem2.getText().toString().equals("")
                            && Integer.parseInt(editItem2.getText().toString()) > Integer
                            .parseInt(editItem1.getText().toString())) {
                        prefsEditor.putString("DMA_1", editItem1.getText()
                                .toString());
                        prefsEditor.putString("DMA_2", editItem2.getText()
                                .toString());
                    } else {
                        prefsEditor.putString("DMA_1", editItem1.getText()
                                .toString());
                        if (Integer.parseInt(editItem1.getText().toString()) + 1 > maxValue2) {
                            prefsEditor.putString("DMA_2", maxValue2 + "");
                        } else {
                            prefsEditor.putString("DMA_2", String.valueOf(Integer
                                    .parseInt(editItem1.getText().toString()) + 1));
                        }
                    }
                    prefsEditor.putString("DMA_3", editItem3.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("PSY设置")) {
            // PSY saves both values or neither, each against its own minimum.
            if (!editItem1.getText().toString().equals("")
                    && !editItem2.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue
                        && Integer.parseInt(editItem2.getText().toString()) >= minValue2) {
                    prefsEditor.putString("PSY_1", editItem1.getText()
                            .toString());
                    prefsEditor.putString("PSY_2", editItem2.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("OBV设置")) {
            // OBV saves field 1 once it reaches minValue, which showKline fixes at 12 for this
            // page.
            if (!editItem1.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("OBV_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        } else if (getHeader().getTitle().toString().equals("CCI设置")) {
            // CCI saves its single value once it reaches minValue.
            if (!editItem1.getText().toString().equals("")) {
                if (Integer.parseInt(editItem1.getText().toString()) >= minValue) {
                    prefsEditor.putString("CCI_1", editItem1.getText()
                            .toString());
                    prefsEditor.commit();
                }
            }
        }
    }
}
