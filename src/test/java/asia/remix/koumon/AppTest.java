/*
 * Robolectric tests that drive the three screens through touches, lifecycle calls and looper time,
 * then check the toasts, views, started intents and media player state each screen should show.
 * The shared helpers divide the work. resumed() builds a screen without making it visible,
 * startAoi() first registers the clip with the shadow player, and touch() dispatches a press and
 * drains the main looper. assertStarted() checks the next started intent and that the source is
 * finishing. waitFor() polls in real time, because countdown and banner timers tick on a real
 * thread.
 */
package asia.remix.koumon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The clip length given to the shadow media player, and also the looper time advanced to reach
     * the clip's end; one value serves both, so idling by it lands exactly on completion.
     */
    private static final int CLIP_MS = 60000;

    // --- ActivityMain: start, countdown, cancel, leave and return, menu ---

    @Test
    public void launcherOpensMainWithPictureToastAndBanner() {
        // The intent is resolved from the package manager, so the assertion below also checks that
        // the manifest marks ActivityMain as the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("asia.remix.koumon");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon());
        // getCreatedFromResId compares the resource id the drawable was inflated from, not its
        // pixels.
        assertEquals(R.drawable.kachinko,
                shadowOf(((ImageView) main.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(R.string.message), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertNotNull(main.findViewById(R.id.adView).getBackground());
    }

    @Test
    public void countdownShowsThreeTwoOneThenOpensAoi() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TextView text = main.findViewById(R.id.textView);
        touch(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView).getVisibility());
        // Records each distinct non-empty text in order and drops repeats seen on later polls; for
        // example, polls reading 3, 3, 2, 1, 1 give [3, 2, 1].
        List<String> shown = new ArrayList<>();
        waitFor(() -> {
            String now = text.getText().toString();
            if (!now.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now))) {
                shown.add(now);
            }
            // Polling ends when main starts finishing, or after 6 s of real time, whichever comes
            // first.
            return main.isFinishing();
        }, 6000);
        assertEquals(Arrays.asList("3", "2", "1"), shown);
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertStarted(main, ActivityAoi.class);
    }

    @Test
    public void touchDuringCountdownCancelsAndNextTouchStartsAnew() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TextView text = main.findViewById(R.id.textView);
        touch(main);
        // The second touch lands mid-countdown while "2" shows, which is the case the cancel path
        // handles.
        assertTrue(waitFor(() -> "2".contentEquals(text.getText()), 3000));
        touch(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView).getVisibility());
        // A condition that never holds just lets 1.5 s of real time pass while idling the looper;
        // "2" still showing proves the countdown timer stopped.
        waitFor(() -> false, 1500);
        assertEquals("2", text.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A third touch must restart from "3", not resume from "2".
        touch(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView).getVisibility());
        assertTrue(waitFor(() -> "3".contentEquals(text.getText()), 1000));
    }

    @Test
    public void stopHaltsCountdownAndResumeReturnsToIdle() throws Exception {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        TextView text = main.findViewById(R.id.textView);
        touch(main);
        assertTrue(waitFor(() -> "3".contentEquals(text.getText()), 1000));
        // The countdown is running when the screen leaves; no Aoi start after 1.5 s shows that
        // stop halts it.
        controller.pause().stop();
        waitFor(() -> false, 1500);
        assertEquals("3", text.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The toast and banner are cleared so the checks after resume prove both happen again on
        // resume, not left over from creation.
        ShadowToast.reset();
        main.findViewById(R.id.adView).setBackground(null);
        controller.restart().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView).getVisibility());
        assertEquals(main.getString(R.string.message), ShadowToast.getTextOfLatestToast());
        assertNotNull(main.findViewById(R.id.adView).getBackground());
        touch(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void menuIsEmptyAndSettingsIsConsumedWithNoAction() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The toolbar menu has no items, yet clicking the settings id still reports the event as
        // consumed, while an id that is not a menu item returns false.
        assertEquals(0, ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().size());
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        assertFalse(shadowOf(main).clickMenuItem(R.id.textView));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    // --- ActivityAoi: the clip and its two ways out, performNext ---
    // Once a window is visible, Robolectric runs its view animations to their end at once, so these
    // screens are resumed without visible() while the animations should still be running.

    @Test
    public void clipPlaysFullScreenAndItsEndOpensEndroll() {
        ActivityAoi aoi = startAoi().get();
        assertTrue(aoi.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((aoi.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(player(aoi).isPlaying());
        assertNotNull(aoi.findViewById(R.id.imageView).getAnimation());
        assertNotNull(aoi.findViewById(R.id.aoi).getAnimation());
        assertNull(shadowOf(aoi).getNextStartedActivity());

        // Advancing the looper by the full clip length lets the shadow player reach completion,
        // whose handler must open Endroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS));
        assertStarted(aoi, ActivityEndroll.class);
    }

    @Test
    public void leavingPausesClipUntilReturnAndDestroyReleasesIt() {
        ActivityController<ActivityAoi> controller = startAoi();
        MediaPlayer player = player(controller.get());
        // A full clip length passes while the screen is stopped, and no Endroll start follows, so
        // the clip must be paused rather than running on.
        controller.pause().stop();
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // After return, another full clip length is needed to finish, so playback counts from
        // where it paused.
        controller.restart().resume();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS));
        assertStarted(controller.get(), ActivityEndroll.class);
        controller.pause().stop().destroy();
        // State END is what the shadow player reports after release(), so destroy must release the
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void touchStopsClipAndOpensEndrollOnce() {
        ActivityAoi aoi = startAoi().get();
        MediaPlayer player = player(aoi);
        touch(aoi);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertStarted(aoi, ActivityEndroll.class);
        // getNextStartedActivity removes the intent it returns, so null after a further clip
        // length means the completion handler did not start Endroll a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS));
        assertNull(shadowOf(aoi).getNextStartedActivity());
    }

    @Test
    public void performNextOpensEndroll() {
        ActivityAoi aoi = startAoi().get();
        aoi.performNext();
        assertEquals(ActivityEndroll.class.getName(),
                shadowOf(aoi).getNextStartedActivity().getComponent().getClassName());
    }

    // --- ActivityEndroll: credits, back to start, late banner ---

    @Test
    public void creditsScrollAndTheirEndFinishes() {
        ActivityController<ActivityEndroll> controller = resumed(ActivityEndroll.class);
        ActivityEndroll endroll = controller.get();
        TextView text = endroll.findViewById(R.id.textView);
        assertNotNull(endroll.getSupportActionBar());
        assertEquals(endroll.getString(R.string.endroll), text.getText().toString());
        assertNotNull(text.getAnimation());
        assertFalse(endroll.isFinishing());

        // Making the window visible ends the credit animation at once, and its end must finish the
        // screen without opening any other.
        controller.visible();
        assertNull(text.getAnimation());
        assertTrue(endroll.isFinishing());
        assertNull(shadowOf(endroll).getNextStartedActivity());
    }

    @Test
    public void touchOnCreditsOpensMain() {
        ActivityEndroll endroll = resumed(ActivityEndroll.class).get();
        touch(endroll);
        assertStarted(endroll, ActivityMain.class);
    }

    @Test
    public void bannerLoadsOnSecondTickAndTimerStops() throws Exception {
        ActivityEndroll endroll = resumed(ActivityEndroll.class).get();
        View banner = endroll.findViewById(R.id.adView2);
        // The banner must appear no earlier than 4.5 s after resume and within 7 s, which places
        // the load on the timer's second tick rather than its first.
        long resumed = System.currentTimeMillis();
        assertTrue(waitFor(() -> banner.getBackground() != null, 7000));
        assertTrue(System.currentTimeMillis() - resumed >= 4500);
        // The timer field is read directly and must be null once the banner has loaded.
        assertNull(endroll.timer);
    }

    @Test
    public void stopCancelsPendingBannerTick() throws Exception {
        ActivityController<ActivityEndroll> controller = resumed(ActivityEndroll.class);
        // Half a second elapses so the banner timer is already pending when the screen stops.
        waitFor(() -> false, 500);
        controller.pause().stop();
        // Six seconds without a banner background means stop cancelled the pending tick.
        assertFalse(waitFor(() -> controller.get().findViewById(R.id.adView2).getBackground() != null, 6000));
    }

    private static ActivityController<ActivityAoi> startAoi() {
        // The resource URI built from the package and raw id must match what ActivityAoi passes to
        // its player, so the shadow player can report a CLIP_MS duration for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://asia.remix.koumon/" + R.raw.mito),
                new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        return resumed(ActivityAoi.class);
    }

    private static <T extends Activity> ActivityController<T> resumed(Class<T> screen) {
        // The build stops at resume and skips visible(), so view animations stay in progress for
        // the tests to observe.
        return Robolectric.buildActivity(screen).create().start().resume();
    }

    private static MediaPlayer player(ActivityAoi aoi) {
        // Reads ActivityAoi's private player by field name, so renaming that field breaks every
        // clip test.
        return ReflectionHelpers.getField(aoi, "mediaPlayer");
    }

    /** A touch below the toolbar, which would swallow it. */
    private static void touch(Activity activity) {
        // The press is at x=100, y=300; idling afterwards runs anything the touch posted before
        // the caller asserts.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opened the given screen and finished. */
    private static void assertStarted(Activity from, Class<? extends Activity> to) {
        // The shadow hands out each started intent once, so a test that calls this cannot see that
        // same start again later.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    /** Timer ticks run on a real thread: waits real time, idling the main looper, up to a bound. */
    private static boolean waitFor(BooleanSupplier condition, long boundMs) throws InterruptedException {
        long end = System.currentTimeMillis() + boundMs;
        while (true) {
            // The looper is idled before each check so ticks posted from the timer thread take
            // effect. The method returns true at the first true check and false only once the
            // bound has passed, sleeping 20 ms between polls.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
