/*
 * Robolectric test of the drag ball on a GMU page, on a 360x640 dp xhdpi screen. It writes the
 * shipped quoteset config, with a dragBall entry added, into the local GMU folder, then opens that
 * page and checks the ball's starting place. It then checks that a drag settles at the nearest
 * edge, that the spot is saved in shared preferences and survives a new layout, and that a tap
 * opens the ball's action. The @After step deletes the local folder, so each test starts from the
 * shipped configs.
 */
package com.wellebex.frameworkgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.template.StartApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** The drag ball of a GMU page whose config asks for one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AssistiveTouchTest {

    @After
    public void removeLocalGmuFolder() {
        GmuUtils.deleteFile(new File(AppConfig.QII_LOCAL_GMU_PATH));
    }

    private static void touch(Activity page, long downTime, int action, float x, float y) {
        // All events of one gesture share downTime, so DOWN, MOVE and UP form one gesture; each
        // event is recycled after dispatch, and a 16 ms idle gives one frame for posted work.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        page.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void ballShowsSnapsToTheNearestEdgeStaysThereAndOpensItsAction() throws Exception {
        // A config pack gives the shipped quote settings page a drag ball: its .gmu in the local GMU folder.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // An 8x8 red PNG, base64-encoded with NO_WRAP so the src string has no line breaks, gives
        // the ball an image without any file.
        icon.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject quoteset = GmuManager.getInstance().loadGmuConfig("quoteset");
        quoteset.getJSONObject("config").put("dragBall", new JSONObject().put("action", "gmu://main")
                .put("src", "base64://" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        File gmu = new File(AppConfig.QII_LOCAL_GMU_PATH, "gmu/quoteset.gmu");
        // mkdirs creates the gmu folder the first time; removeLocalGmuFolder deletes it
        // afterwards.
        gmu.getParentFile().mkdirs();
        FileWriter out = new FileWriter(gmu);
        out.write(quoteset.toString());
        out.close();

        Activity home = StartApp.launch();
        GmuManager.getInstance().openGmu(home, "gmu://quoteset");
        GMUActivity page = (GMUActivity) StartApp.startNext(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BaseLayout layout = page.getBaseLayout();
        // The ball is taken to be the layout's last child.
        ImageView ball = (ImageView) layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(ball.isShown());
        assertNotNull(ball.getDrawable());
        int margin = GmuUtils.dip2px(page, 18);
        int size = GmuUtils.dip2px(page, 60);
        // It starts at the right edge, two thirds down.
        assertEquals(layout.getWidth() - size - margin, ball.getLeft());
        assertEquals(layout.getHeight() * 2 / 3, ball.getTop());

        // Dragged up and left, nearer the left edge than the top, it settles at the left edge.
        long down = SystemClock.uptimeMillis();
        // The drag starts at the ball's centre.
        float x = ball.getLeft() + size / 2f;
        float y = ball.getTop() + size / 2f;
        touch(page, down, MotionEvent.ACTION_DOWN, x, y);
        touch(page, down, MotionEvent.ACTION_MOVE, x - 30, y - 30);
        touch(page, down, MotionEvent.ACTION_MOVE, x - 230, y - 230);
        touch(page, down, MotionEvent.ACTION_MOVE, x - 430, y - 420);
        touch(page, down, MotionEvent.ACTION_UP, x - 430, y - 420);
        // The top is recorded right after release; snapping may change only the left.
        int top = ball.getTop();
        // Sixty 16 ms frames, about one second, give the settle motion time to finish.
        for (int i = 0; i < 60; i++) {
            // Each frame's draw calls computeScroll, which BaseLayout forwards to the ball.
            layout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(margin, ball.getLeft());
        assertEquals(top, ball.getTop());
        // The place is kept: a new layout puts the ball back there.
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(margin, ball.getLeft());
        // The stored X must equal the margin; -1 is the default returned if nothing was saved, and
        // 0 is the allowed float difference.
        assertEquals(margin, page.getSharedPreferences("FloatingDraggedView", Context.MODE_PRIVATE).getFloat(AssistiveTouch.KEY_FLOATING_X, -1), 0);

        // A tap opens its action, the main GMU with its config still from the assets.
        down = SystemClock.uptimeMillis();
        // Down and up at the ball's new centre with no move in between count as a tap.
        touch(page, down, MotionEvent.ACTION_DOWN, margin + size / 2f, top + size / 2f);
        touch(page, down, MotionEvent.ACTION_UP, margin + size / 2f, top + size / 2f);
        Intent main = shadowOf(page).getNextStartedActivity();
        // The started intent must name template main and carry a config with tabs, so the action
        // opened the main GMU.
        assertEquals("main", main.getStringExtra("hl_key_template_name"));
        assertTrue(((GmuConfig) main.getParcelableExtra("bundle_key_gmu_config")).getConfig().has("tabs"));
    }
}
