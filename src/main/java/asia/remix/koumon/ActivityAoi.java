/*
 * Plays a raw audio clip full-screen while two animations run, then moves to ActivityEndroll and
 * finishes itself, either when the clip completes or on the first touch-down. onCreate builds the
 * player, the views, both animations and one shared intent. onResume starts playback and the
 * animations, and onPause pauses playback that is still running. onDestroy releases the player.
 * The completion listener and onTouchEvent both use the intent built in onCreate, so they depend
 * on onCreate having run.
 */
package asia.remix.koumon;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * 葵メインアクティビティ
 */
public class ActivityAoi extends Activity {
    /* スタティック */
    static final String TAG = "Aoi";

    /* 雑 */
    private int countDown = 30;

    /* リスナー */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        /**
         * メディアが終了した
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.d(TAG, "★onCompletion");
            // Runs only when playback reaches the end of the clip; finish() removes this screen so
            // Back does not lead back to a finished clip.
            startActivity(intent);
            finish();
        }
    };

    /* メンバー */
    private MediaPlayer mediaPlayer;
    private View viewLayout;
    private ImageView imageView;
    private Animation animationAoi;
    private Animation animationLayout;
    private Intent intent;

    /**
     * アクティビティが生成された時
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content, which the
        // platform requires for requestWindowFeature.
        super.onCreate(savedInstanceState);

        // ウィンドウのスタイルを変更する
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ビューを設定する
        setContentView(R.layout.aoi);

        Log.d(TAG, "★onCreate()");

        // メディアプレイヤーを生成する
        mediaPlayer = MediaPlayer.create(this, R.raw.mito);
        // MediaPlayer.create hands back an already prepared player, so onResume can call start()
        // without a prepare step.
        mediaPlayer.setOnCompletionListener(onCompletionListener);

        /* 初期処理 */
        viewLayout = findViewById(R.id.aoi);
        imageView = findViewById(R.id.imageView);
        animationAoi = AnimationUtils.loadAnimation(this, R.anim.aoi);
        animationLayout = AnimationUtils.loadAnimation(this, R.anim.layout);
        intent = new Intent(this, ActivityEndroll.class);
    }

    /**
     * アクティビティが再開された時
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "★onResume()");

        // メディア再生
        mediaPlayer.start();

        /* 初期処理 */
        imageView.startAnimation(animationAoi);
        // Both animations restart from their beginning on every resume, not only the first.
        viewLayout.startAnimation(animationLayout);
    }

    /**
     * アクティビティから別の画面に遷移する時
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "★onPause()");

        // Leaving the screen pauses the clip, so it neither sounds nor completes in the background;
        // onResume's start() picks it up again. A stopped or finished clip is left as it is.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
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

        // 入力の無効化
        viewLayout.setEnabled(false);
    }

    /**
     * アクティビティが削除される時
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "★onDestroy()");

        // After release the player can no longer be used, so the reference is dropped with the
        // other view and animation references.
        mediaPlayer.release();
        mediaPlayer = null;
        viewLayout = null;
        animationAoi = null;
        animationLayout = null;
    }

    /**
     * アクティビティ開始
     */
    public void performNext() {
        // Builds a fresh intent instead of reusing the field and, unlike the other two paths,
        // leaves this activity running.
        startActivity(new Intent(this, ActivityEndroll.class));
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
                // Stopping first keeps the clip from sounding into the next screen; only
                // ACTION_DOWN acts, and every other action falls through.
                mediaPlayer.stop();
                startActivity(intent);
                finish();
                break;
        }

        // Returning true consumes every touch event, including those the switch ignores.
        return true;
    }
}
