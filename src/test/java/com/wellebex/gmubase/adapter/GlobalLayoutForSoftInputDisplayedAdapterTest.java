package com.wellebex.gmubase.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.wellebex.gmubase.Interface.IKeyBoardHeightChanged;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.TemplateItem;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.template.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A page with an input at its bottom, in a window that resizes for the soft keyboard (as KlineSetFragment asks). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GlobalLayoutForSoftInputDisplayedAdapterTest {
    private static final int SCREEN_HEIGHT = 1280;

    public static class InputPage extends PageBaseFragment {
        EditText input;

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            input = new EditText(inflater.getContext());
            root.addView(input, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return root;
        }

        @Override
        protected void onInitPage() {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Shows the soft keyboard (height 0 hides it): Robolectric measures a window's visible frame as the display's
     * app area, so the keyboard takes its height off that area's bottom; then the window lays out again.
     */
    private static void keyboard(Activity page, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(SCREEN_HEIGHT - height);
        page.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int bottomOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1] + view.getHeight();
    }

    @Test
    public void focusedInputMovesAboveTheKeyboardAndTheListenerGetsItsHeight() throws Exception {
        Map<String, TemplateItem> templates = ReflectionHelpers.getField(HybridCore.getInstance().getTemplateParser(), "mTemplates");
        templates.put("inputpage", new TemplateItem(InputPage.class.getName(), new Bundle()));
        Activity home = StartApp.launch();
        GmuManager.getInstance().openGmu(home, "gmu://inputpage");
        PageBaseActivity page = (PageBaseActivity) StartApp.startNext(home);
        final List<Integer> heights = new ArrayList<Integer>();
        page.getSoftInputAdapter().setKeyBoardStateListener(new IKeyBoardHeightChanged() {
            @Override
            public void onChanged(int height) {
                heights.add(height);
            }
        });
        EditText input = ((InputPage) HybridCore.getInstance().getPageManager().getCurrentPage()).input;
        // The user taps the input at the bottom of the screen; the keyboard comes up over it.
        input.requestFocus();
        shadowOf(page).setCurrentFocus(input);
        keyboard(page, 0);
        assertEquals(SCREEN_HEIGHT, bottomOnScreen(input));
        keyboard(page, 500);
        assertEquals(SCREEN_HEIGHT - 500, bottomOnScreen(input));
        keyboard(page, 0);
        assertEquals(SCREEN_HEIGHT, bottomOnScreen(input));
        assertEquals("[500, 0]", heights.toString());
    }
}
