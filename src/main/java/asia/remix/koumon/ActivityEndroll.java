/*
 * Shows a credits roll: a text animation starts once in onCreate, and its end finishes the
 * activity, while a touch-down opens ActivityMain instead. A repeating timer, started in onResume
 * and cancelled in onStop, posts ticks to the UI thread through the handler. The first tick only
 * sets bSwitch; the next one stops the timer and loads the banner ad, so the ad appears about
 * iDelay ms after the screen shows. bSwitch is never reset, so after a later resume the first tick
 * already loads the ad.
 */
package asia.remix.koumon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * エンドルアクティビティ
 */
public class ActivityEndroll extends AppCompatActivity {
    /* スタティック */
    static final String TAG = "Endroll";
    /**
     * Tick interval in milliseconds; with the first tick at 0 ms, the second tick and the ad load
     * come 5000 ms after resume.
     */
    private static final int iDelay = 5000;

    private AdView adView;
    private AdRequest adRequest;

    /* リスナー */
    private Animation.AnimationListener animationListener_endrool = new Animation.AnimationListener() {
        /**
         * アニメーションが始まった時
         */
        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * アニメーションが繰り返された時
         */
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * アニメーションが終了した時
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "★onAnimationEnd");
            // The end of the roll closes this screen without starting another activity, unlike a
            // touch, which opens ActivityMain.
            finish();
        }
    };

    /* 雑 */
    private boolean bSwitch = false;
    MyTimerTask timerTask = null;
    /**
     * Daemon timer owned by this activity; startTimer replaces it and stopTimer cancels it and
     * sets it to null.
     */
    Timer timer = null;

    private Animation animationEndrool;
    private TextView textView;
    /**
     * Created during construction on the main thread, so it is bound to the main looper and its
     * posted runnables run on the UI thread.
     */
    Handler handler = new Handler();
    private Intent intent;

    /**
     * アクティビティが生成された時
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endroll);

        Log.d(TAG, "★onCreate()");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon);
        setSupportActionBar(toolbar);

        // アニメーション
        animationEndrool = AnimationUtils.loadAnimation(this, R.anim.endrool);
        animationEndrool.setAnimationListener(animationListener_endrool);

        // ビュー
        textView = findViewById(R.id.textView);
        // Started in onCreate, the roll runs once per activity instance, not again on each resume.
        textView.startAnimation(animationEndrool);

        // インテント
        intent = new Intent(this, ActivityMain.class);

        /* 初期処理 */

        // ＡＤＭＯＢ
        adView = findViewById(R.id.adView2);
        // Built once here and reused by the timer tick that loads the ad.
        adRequest = new AdRequest
                .Builder().setRequestAgent("android_studio:ad_template").build();
    }

    /**
     * アクティビティが再開された時
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "★onResume()");

        // Each resume restarts the tick sequence, so the ad delay counts from the latest resume.
        startTimer();
    }

    /**
     * アクティビティから別の画面に遷移する時
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "★onPause()");
    }

    /**
     * アクティビティが再始動された時
     */
    @Override
    public void onRestart() {
        super.onRestart();

        Log.d(TAG, "★onRestart()");
    }

    /**
     * アクティビティが停止される時
     */
    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "★onStop()");

        // Cancelling here stops further ticks while the screen is hidden; onResume schedules a new
        // timer.
        stopTimer();
        // 入力の無効化
        textView.setEnabled(false);
    }

    /**
     * アクティビティが削除される時
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "★onDestroy()");

        animationEndrool = null;
        textView = null;
    }

    /**
     * プレス時の処理
     *
     * @param event イベント
     * @return 常にtrue
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "★onTouchEvent() X:" + event.getX() + ",Y:" + event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN opens the main screen and finishes this one; other actions are only
                // consumed.
                startActivity(intent);
                finish();
                break;
        }

        return true;
    }

    /**
     * カウントタイマータスク
     */
    protected void startTimer() {
        // Any earlier timer is cancelled first, so two tick sequences never run side by side.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // TimerTaskのインスタンス生成
        timerTask = new MyTimerTask();
        // Timerのインスタンス生成
        timer = new Timer(true);
        // TimerにTimerTaskを0ミリ秒後からiDelayミリ秒インターバルで登録
        timer.scheduleAtFixedRate(timerTask, 0, iDelay);
    }

    protected void stopTimer() {
        // When no timer is running this does nothing, so repeated calls are harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask.run executes on the timer's background thread; posting moves the work to
            // the UI thread, where adView and bSwitch are touched.
            handler.post(new Runnable() {
                public void run() {
                    Log.d(TAG, "★MyTimerTask.post()");
                    // 2回目の実行で広告を読み込む
                    if (bSwitch) {
                        stopTimer();
                        adView.loadAd(adRequest);
                    }
                    bSwitch = true;
                }
            });
        }
    }
}
