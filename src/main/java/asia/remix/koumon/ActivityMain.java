/*
 * Title screen with a banner ad and a tap-to-start image. The first touch-down starts a one-second
 * countdown shown in textView, and once it passes zero the screen opens ActivityAoi and finishes.
 * A touch during the countdown cancels it and restores the image. onResume reloads the ad, resets
 * countDown and builds the intent. The timer thread posts ticks through the handler, so countDown
 * is read and changed only on the UI thread, by both the tick and onTouchEvent.
 */
package asia.remix.koumon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * メインアクティビティ
 */
public class ActivityMain extends AppCompatActivity {
    /* スタティック */
    static final String TAG = "Main";
    /**
     * Starting value; a tap starts the countdown only while countDown is back at this value.
     */
    private static final int iCountDown = 3; // カウントダウン

    /* 共通 */
    private AdView adView;
    private AdRequest adRequest;

    /* メンバー */
    private TextView textView;
    private ImageView imageView;
    private Intent intent;

    /* 雑 */
    private int countDown;
    private Toast toast;

    /**
     * カウントタイマータスク
     */
    MyTimerTask timerTask = null;
    Timer timer = null;
    /**
     * Bound to the main looper, so timer ticks posted here can update views.
     */
    Handler handler = new Handler();

    /**
     * アクティビティが生成された時
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.d(TAG, "★onCreate()");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon);
        setSupportActionBar(toolbar);

        // ビュー
        textView = findViewById(R.id.textView);
        imageView = findViewById(R.id.imageView);

        /* 初期処理 */

        // ＡＤＭＯＢ
        adView = findViewById(R.id.adView);
        // Built once and loaded again on every resume.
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

        /* 初期処理 */

        // ＡＤＭＯＢ
        adView.loadAd(adRequest);

        // click me
        imageView.setImageResource(R.drawable.kachinko);
        imageView.setVisibility(View.VISIBLE);

        // Resetting on resume means a countdown cut short by leaving the screen starts over;
        // onStop has already cancelled its timer.
        countDown = iCountDown;
        // トースト
        toast = Toast.makeText(getApplicationContext(), R.string.message, Toast.LENGTH_LONG);
        toast.show();

        // インテント
        intent = new Intent(this, ActivityAoi.class);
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

        // Without this, a tick could still open ActivityAoi while the screen is hidden.
        stopTimer();

        // 入力の無効化
        textView.setEnabled(false);
        imageView.setEnabled(false);
        adView.setEnabled(false);
    }

    /**
     * アクティビティが削除される時
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "★onDestroy()");

        textView = null;
        imageView = null;
        adView = null;
    }

    /**
     * オプションメニュー用
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    /**
     * オプションメニュー用
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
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
                // Worked cases: countDown is 3 before any tick, so the tap starts the timer; once
                // the first tick drops it to 2, a tap takes the else branch and resets it; after
                // the last tick it is -1, so the inner check ignores the tap.
                if (iCountDown <= countDown) {
                    startTimer();
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    // カウントダウン中のタッチで中断してやり直す
                    if (0 <= countDown) {
                        // Cancels the running countdown and shows the image again so the next tap
                        // can start afresh.
                        stopTimer();
                        imageView.setVisibility(View.VISIBLE);
                        Log.d(TAG, "★" + countDown);
                        countDown = iCountDown;
                    }
                }
                break;
        }

        return true;
    }

    /**
     * カウントタイマータスク
     */
    protected void startTimer() {
        // A running timer is cancelled before a new one replaces it, so a tap that lands before
        // the first tick has run does not leave two timers going.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // TimerTaskのインスタンス生成
        timerTask = new MyTimerTask();
        // Timerのインスタンス生成
        timer = new Timer(true);
        // TimerにTimerTaskを0ミリ秒後から1000ミリ秒インターバルで登録
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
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
            // The decision and the view updates run on the UI thread, not the timer thread.
            handler.post(new Runnable() {
                public void run() {
                    Log.d(TAG, "★MyTimerTask.post()" + countDown);
                    // Trace from 3: ticks at 0, 1000 and 2000 ms show 3, 2 and 1; the tick at 3000
                    // ms finds 0 and launches ActivityAoi.
                    if (0 < countDown) {
                        textView.setText(String.valueOf(countDown));
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                        // アクティビティ開始
                        startActivity(intent);
                        stopTimer();
                        finish();
                    }
                    // The decrement runs on both branches, so after launching, countDown is -1,
                    // which onTouchEvent treats as finished.
                    countDown--;
                }
            });
        }
    }
}
