package com.wellebex.gmubase.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.quotationgmu.R;
import com.wellebex.template.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;

/** The K-line parameters page (klineset), whose window resizes for the soft keyboard, opened from the indicator list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GlobalLayoutForSoftInputDisplayedAdapterTest {
    private static final int SCREEN_HEIGHT = 1280;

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
    public void thePageEndsAboveTheKeyboardWhileAnInputHasTheFocus() throws Exception {
        Activity home = StartApp.launch();
        GmuManager.getInstance().openGmu(home, "gmu://editkline");
        Activity list = StartApp.startNext(home);
        ((ListView) list.findViewById(R.id.MyklineEditList)).getChildAt(1).findViewById(R.id.kline_item_set).performClick();
        PageBaseActivity page = (PageBaseActivity) StartApp.startNext(list);
        EditText input = (EditText) page.findViewById(R.id.edit_item_1);
        // The user taps the MACD page's first parameter; the keyboard comes up over the page's lower part.
        input.requestFocus();
        shadowOf(page).setCurrentFocus(input);
        keyboard(page, 0);
        assertEquals(SCREEN_HEIGHT, bottomOnScreen(page.getBaseLayout()));
        keyboard(page, 500);
        assertEquals(SCREEN_HEIGHT - 500, bottomOnScreen(page.getBaseLayout()));
        keyboard(page, 0);
        assertEquals(SCREEN_HEIGHT, bottomOnScreen(page.getBaseLayout()));
    }
}
