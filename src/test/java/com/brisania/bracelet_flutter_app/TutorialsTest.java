package com.brisania.bracelet_flutter_app;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvifen.R;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.TutorialsActivity;
import com.obvifen.ui.activity.TutorialsImagesActivity;
import com.obvifen.ui.activity.TutorialsVideoActivity;
import com.obvifen.ui.activity.WelcomeActivity;
import com.obvifen.ui.component.TutorialsBigImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's tutorial banner opens the long tutorial page, whose button opens the
 * server's tutorial list (also on the Mine tab); a video tutorial plays.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    private static final String PHONE = "13800138000";

    @Test
    public void bannerPageOpensTheServersTutorialsAndAVideoPlays() {
        AppDriver app = new AppDriver();
        app.backend.addAccount(PHONE, "abc123").addProperty("fullName", "Li Lei");
        String video = app.backend.url() + "/api/files?filename=wear.mp4";
        app.backend.addNews(3, "如何佩戴心电贴", video);
        app.backend.addNews(3, "如何查看报告", app.backend.url() + "/api/files?filename=report.mp4");
        MainActivity main = AppDriver.logIn(AppDriver.next(AppDriver.splash(), WelcomeActivity.class), PHONE, "abc123");

        // Home tab: the banner the splash turned on opens the tutorial page (the first, general one).
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_tutorials).getVisibility());
        main.findViewById(R.id.iv_tutorials).performClick();
        TutorialsImagesActivity images = AppDriver.next(main, TutorialsImagesActivity.class);
        TutorialsBigImageView page = images.findViewById(R.id.tbiv);
        AppDriver.idle(100);
        // Maps image pixels to view pixels: a view 540 px wide gives 0.5.
        float scale = page.getWidth() / 1080f;   // the page image is 1080 wide, its button 680-870 px above its foot
        // A tap at the top of the page is no button; the user scrolls to the foot and taps the button.
        touch(page, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, 40, 0);
        touch(page, MotionEvent.ACTION_UP, page.getWidth() / 2f, 40, 50);
        // The tap near the top leaves the image page open.
        assertFalse(images.isFinishing());
        float y = page.getHeight() - 20;
        touch(page, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, y, 0);
        // Forty 100 px steps 500 ms apart, then a final move, drag the page 4000 px toward its
        // foot.
        for (int i = 1; i <= 40; i++) {
            touch(page, MotionEvent.ACTION_MOVE, page.getWidth() / 2f, y - i * 100, i * 500);
        }
        touch(page, MotionEvent.ACTION_MOVE, page.getWidth() / 2f, y - 4000, 30000);
        // The UP comes 500 ms after the last move at 30000.
        touch(page, MotionEvent.ACTION_UP, page.getWidth() / 2f, y - 4000, 30500);
        // 775 is the middle of the button's 680 to 870 px above the foot, and 545 its x in image
        // pixels; at scale 0.5 the tap lands 387.5 px above the view's bottom.
        float buttonY = page.getHeight() - 775 * scale;
        touch(page, MotionEvent.ACTION_DOWN, 545 * scale, buttonY, 0);
        touch(page, MotionEvent.ACTION_UP, 545 * scale, buttonY, 50);
        TutorialsActivity list = AppDriver.next(images, TutorialsActivity.class);
        // The image page closes as the list opens.
        assertTrue(images.isFinishing());
        ListView rows = rows(list);
        // Rows come in the order the server added the tutorials.
        assertEquals("如何佩戴心电贴", ((TextView) rows.getChildAt(0).findViewById(R.id.tutorials_title)).getText().toString());
        assertEquals("如何查看报告", ((TextView) rows.getChildAt(1).findViewById(R.id.tutorials_title)).getText().toString());

        // A video tutorial: its page plays the tutorial's address once the player has prepared it.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        TutorialsVideoActivity player = AppDriver.next(list, TutorialsVideoActivity.class);
        VideoView view = player.findViewById(R.id.vv_tutorials);
        assertEquals(video, shadowOf(view).getVideoURIString());
        // Not playing until the player reports it is prepared.
        assertFalse(view.isPlaying());
        // Firing the prepared callback by hand is what starts playback here.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());

        // The Mine tab's tutorials row opens the same list.
        main.findViewById(R.id.navigation_mine).performClick();
        AppDriver.idle(100);
        main.findViewById(R.id.ll_tutorial).performClick();
        // The Mine tab's row shows the same two tutorials.
        assertEquals(2, rows(AppDriver.next(main, TutorialsActivity.class)).getChildCount());
    }

    /** The list, once the server's answer filled it, laid out. */
    private static ListView rows(TutorialsActivity list) {
        ListView rows = list.findViewById(R.id.tutorials_listview);
        // The adapter is set only once the server's answer arrives.
        AppDriver.until(() -> rows.getAdapter() != null);
        // An exact layout gives the list child views for getChildAt.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static void touch(View view, int action, float x, float y, long at) {
        long down = SystemClock.uptimeMillis();
        // The event time is the down time plus at, so an UP at 50 comes 50 ms after a DOWN at 0.
        MotionEvent event = MotionEvent.obtain(down, down + at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once dispatched.
        event.recycle();
    }
}
