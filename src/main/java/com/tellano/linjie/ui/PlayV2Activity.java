/*
 * Plays a panoramic movie full-screen inside a Cardboard view using the im360 Player, with an
 * overlay of playback controls. onCreate picks the movie from the intent and registers this
 * activity as renderer, click listener and touch listener. The first onDrawEye, on the render
 * thread, creates the Player; its onPlayerInitialized callback takes the BasicScene, subscribes
 * onEvent to it and loads the media. Scene time and tap events are posted to the UI thread to
 * update the clock, progress bar and control visibility. The eye button changes _viewMode, which
 * onDrawEye applies on the next frame, and releaseMovie tears down scene and Player before the
 * activity finishes.
 */
package com.tellano.linjie.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.ScreenParams;
import com.google.vrtoolkit.cardboard.Viewport;
import com.im360.event.Event;
import com.im360.event.EventListener;
import com.im360.event.IEventResponder;
import com.im360.event.TapEvent;
import com.im360.event.TimeChangeEvent;
import com.im360.player.IPlayerDelegate;
import com.im360.player.Player;
import com.im360.player.PlayerConfig;
import com.im360.player.PlayerConfig.RenderConfigType;
import com.im360.scene.BasicScene;
import com.im360.scene.Node;
import com.im360.scene.Scene;
import com.im360.util.LibraryUtil;
import com.umeng.analytics.MobclickAgent;
import com.tellano.linjie.R;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.util.PathUtil;
import com.tellano.linjie.util.ToastMaker;
import com.tellano.linjie.util.UriUtils;
import com.tellano.linjie.view.CardboardOverlayView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;

public class PlayV2Activity
        extends CardboardActivity
        implements IPlayerDelegate, IEventResponder,
        View.OnClickListener, CardboardView.StereoRenderer, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        View.OnTouchListener {
    private static final String TAG = "PlayV2Activity";

    /**
     * Created in onPlayerInitialized and added to the scene, so scene events reach onEvent; stays
     * null if the scene is not a BasicScene.
     */
    private EventListener mListener = null;
    /**
     * Mirrors the play button state: true after pause, false after play; the play button click
     * reads it to decide which way to toggle.
     */
    private Boolean isPause = false;
    private TextView mCurTimeTxt;
    /**
     * Playback time last seen while the loading spinner was hidden; onReceiveTime compares new
     * times against it to decide when to hide the spinner again.
     */
    private float waitingTime = 0.0f;
    /**
     * Insertion-ordered record of touch-up points, keyed by X formatted to eight decimals; a
     * second touch-up at the same X overwrites the earlier Y.
     */
    private HashMap<String, String> touchHash;

    ArrayList<Float> screenTypeList = null;

    private ImageButton ib_back, ib_eye, mBtnShare;
    private ImageButton ib_play;

    private RelativeLayout rl_bottom;
    private TextView tv_title;
    private ProgressBar pb_movie;
    private ProgressBar pb_loading;

    /**
     * Must be non-null once onCreate returns, because onResume, onPause and onCreate itself read
     * its name without a check.
     */
    private VRMovie mCurMovie;

    static {
        // Runs once, when the class loads, so the native libraries are in place before any Player
        // is created.
        LibraryUtil.loadLibs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 禁用底下导航切换
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // 全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_play_v2);

        //get current movie
        // 获取intent
        Intent parent_intent = getIntent();
        // A data Uri means the activity was opened on a local file. A VRMovie is built from the
        // resolved path with an empty mid, which makes onPlayerInitialized use the path as given.
        // UriUtils.getPath must not return null here, or trim() throws. Without a Uri, the
        // PLAY_MOVIE extra must be present, because mCurMovie.name is used unconditionally
        // below.
        Uri uri = parent_intent.getData();
        if (uri != null) {
            String filePath = UriUtils.getPath(PlayV2Activity.this, uri);
            File file = new File(filePath.trim());
            String fileName = file.getName();

            mCurMovie = new VRMovie();
            mCurMovie.mid = "";
            mCurMovie.name =  fileName;
            mCurMovie.local_imgName = "";
            mCurMovie.local_interaction = "";
            mCurMovie.local_fileName =  filePath;
            mCurMovie.is_local = true;
        } else {
            mCurMovie = (VRMovie) getIntent().getSerializableExtra(VideoInfoActivity.PLAY_MOVIE);
        }

        //init
        mCurTimeTxt = (TextView) findViewById(R.id.cur_time);
        ib_back = (ImageButton) findViewById(R.id.ap_back);
        ib_eye = (ImageButton) findViewById(R.id.ap_eye);
        mBtnShare = (ImageButton) findViewById(R.id.btn_share);
        tv_title = (TextView) findViewById(R.id.ap_title);
        rl_bottom = (RelativeLayout) findViewById(R.id.ap_bottom_rl);
        ib_play = (ImageButton) findViewById(R.id.ap_play_ib);
        pb_movie = (ProgressBar)findViewById(R.id.ap_progress);
        pb_loading = (ProgressBar) findViewById(R.id.ap_loading_pb);

        ib_back.setOnClickListener(this);
        ib_eye.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        ib_play.setOnClickListener(this);

        tv_title.setText(mCurMovie.name);

        CardboardView cardboardVew = (CardboardView) findViewById(R.id.ap_cardboard_view);
        cardboardVew.setRenderer(this);
        cardboardVew.setOnTouchListener(this);

        // 禁用Setting Button
        cardboardVew.setSettingsButtonEnabled(false);
        // Passes the display's current pixel size to the Cardboard view through ScreenParams, so
        // the stereo viewports are laid out for this screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ScreenParams screenParams = new ScreenParams(display);
        screenParams.setWidth(size.x);
        screenParams.setHeight(size.y);
        cardboardVew.updateScreenParams(screenParams);

        setCardboardView(cardboardVew);

        // Arms the one-shot flag so that the first onDrawEye creates the Player on the render
        // thread, where the GL context lives.
        _doLoadUnload = true;

        // Each is a 4x4 matrix in the column-major float layout used by android.opengl.Matrix.
        _camera = new float[16];
        _view = new float[16];
        _modelViewProjection = new float[16];
        _modelView = new float[16];

        _headView = new float[16];

        _vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        touchHash = new LinkedHashMap<String, String>();
    }

    /**
     * Resumes the scene before the base class resumes, and opens the analytics page under the
     * movie name; the scene is null until onPlayerInitialized has run.
     */
    public void onResume() {
        if (_scene != null) {
            _scene.setPaused(false);
        }
        super.onResume();

        MobclickAgent.onPageStart(mCurMovie.name);
        MobclickAgent.onResume(this);
    }

    /**
     * Releases the scene if releaseMovie has not already done so and cleared it.
     */
    public void onDestroy() {
        if (_scene != null) {
            _scene.setPaused(true);
            _scene.release();
        }
        super.onDestroy();
    }

    /**
     * Pauses the scene before the base class pauses, and closes the analytics page opened in
     * onResume under the same name.
     */
    public void onPause() {
        if (_scene != null) {
            _scene.setPaused(true);
        }
        super.onPause();

        MobclickAgent.onPageEnd(mCurMovie.name);
        MobclickAgent.onPause(this);
    }

    /////////////////IPlayerDelegate/////////////////////
    public void onPlayerInitialized() {
        Scene scene = _player.getScene();
        if (scene instanceof BasicScene) {
            _scene = (BasicScene) scene;
            _scene.setMotionProviderEnabled(false);
            _scene.setLoopEnabled(true);

            mListener = new EventListener();
            mListener.setEventResponder(this);
            _scene.addEventListener(mListener);

            String filePath = "";
            if (!mCurMovie.is_local) {
                filePath = mCurMovie.videomobileurl;
            } else {
                if (mCurMovie.mid != null && !mCurMovie.mid.equals("") && !mCurMovie.mid.equals("0"))
                    filePath = PathUtil.DOWNLOAD_ROOT + mCurMovie.local_fileName;
                else
                    filePath = mCurMovie.local_fileName;

            }

            boolean status = _player.loadMedia(filePath);
            if (status == false) {
                ToastMaker.showToastLong("failed to load media url");
            }
        } else {
            ToastMaker.showToastLong(getResources().getString(R.string.initialization_error));
        }
    }

    /**
     * Shows the loading spinner; onReceiveTime hides it once reported time moves on.
     */
    private void playMovie() {
        if (_scene != null) {
            isPause = false;
            _scene.setPaused(false);
            ib_play.setImageResource(R.drawable.bt_pause);
            pb_loading.setVisibility(View.VISIBLE);
        }
    }

    private void pasueMovie() {
        if (_scene != null) {
            isPause = true;
            _scene.setPaused(true);
            ib_play.setImageResource(R.drawable.bt_play);
        }
    }

    /**
     * Same effect as pasueMovie: the scene is paused, isPause is set and the play icon is shown.
     */
    private void stopMovie() {
        if (_scene != null) {
            isPause = true;
            _scene.setPaused(true);
            ib_play.setImageResource(R.drawable.bt_play);
        }
    }

    /**
     * Cancels the timer and releases the scene, then nulls it so later null checks skip scene
     * calls. The Player is destroyed on the render thread, which holds its GL context. onDestroy
     * would release the scene again only if it is still set.
     */
    private void releaseMovie()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (_scene != null) {
            _scene.setPaused(true);
            _scene.release();
            _scene = null;
        }
        getCardboardView().queueEvent(new Runnable() {
            @Override
            public void run() {
                if (_player != null) {
                    _player.destroy();
                    _player = null;
                }
            }
        });
    }

    public void onPlayerRender() {
    }

    public void onPlayerDestroy() {
    }

    ////////////////////IEventResponder////////////////////
    public void onEvent(Event event) {
        if (event instanceof TimeChangeEvent) {
            TimeChangeEvent timeChanged = (TimeChangeEvent) event;
            if (timeChanged.getEventId() == TimeChangeEvent.EventId.TIME_CHANGED.ordinal()) {
                BigDecimal bigDecimal = new BigDecimal(timeChanged.getTime());
                final float time = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                runOnUiThread(new Runnable() {
                    public void run() {
                        onReceiveTime(time);
                    }
                });
            }
        } else if (event instanceof TapEvent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    onReceiveTap(null);
                }
            });
        }
    }

    /**
     * Cancelled and cleared by releaseMovie when set.
     */
    Timer timer;

    /**
     * While the spinner is hidden, waitingTime follows each time. While it is visible, it is
     * hidden once time is more than 0.5 from waitingTime, or simply above 0.5. From a start where
     * waitingTime is 0, a time of 0.3 leaves it visible and 0.6 hides it. The clock is mm:ss with
     * no hour field: 125.4 gives "02:05", and a duration of 3725 gives "62:05". With no scene,
     * duration stays 0 and the text ends in " / ".
     */
    private void onReceiveTime(final float time) {
        String strTime = "";
        String strDura = "";
        int duration = 0;

        if (pb_loading.getVisibility() == View.INVISIBLE)
            waitingTime = time;
        else if (Math.abs(waitingTime - time) > 0.5) {
            pb_loading.setVisibility(View.INVISIBLE);
        }

        if (time > 0.5)
            pb_loading.setVisibility(View.INVISIBLE);

        try {
            strTime = (String.format("%02d", (int)time / 60) + ":" + String.format("%02d", (int)time % 60));
            if (null != _scene) {
                duration = (int) _scene.getDuration();
                strDura = (String.format("%02d", duration  / 60) + ":" + String.format("%02d", duration  % 60));
            }
        } catch (Exception ex) {
            // Falls back to the raw time if formatting fails; the progress bar is still updated
            // below.
            strTime = ("" + time);
        }
        pb_movie.setMax(duration );
        pb_movie.setProgress((int) time);
        mCurTimeTxt.setText(strTime + " / " + strDura);
    }

    /**
     * Only a null node is acted on, and onEvent always passes null. The bottom bar's visibility
     * decides the direction, and all five overlay views are switched together, so they stay in
     * step.
     */
    private void onReceiveTap(Node node) {

        if (node == null) {
            if (rl_bottom.getVisibility() == View.VISIBLE) {
                rl_bottom.setVisibility(View.GONE);
                ib_back.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                ib_eye.setVisibility(View.GONE);
                mBtnShare.setVisibility(View.GONE);
            } else {
                rl_bottom.setVisibility(View.VISIBLE);
                ib_back.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                ib_eye.setVisibility(View.VISIBLE);
                mBtnShare.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 0 is split-screen VR and 1 is a single view, both rendered per eye. 2 is the planar mode,
     * which the eye button never selects. _lastViewMode starts at -1, so the first frame with a
     * Player always applies the mode.
     */
    private int _viewMode = 1;
    private int _lastViewMode = -1;
    private Vibrator _vibrator;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ap_back:
                releaseMovie();
                finish();
                break;
            // The icon set is the one for the mode the next tap will give. From mode 0 the icon
            // becomes vr_mode and the mode becomes 1; from mode 1 it becomes phone_mode and the
            // mode wraps to 0. The renderer picks up the change on its next frame.
            case R.id.ap_eye:
                try {
                    if (_viewMode == 0) {
                        ib_eye.setImageResource(R.drawable.vr_mode);

                    } else if (_viewMode == 1) {
                        ib_eye.setImageResource(R.drawable.phone_mode);

                    } else if (_viewMode == 2) {
                    }
                } catch (Exception ex) {
                    // Even when setting the icon throws, the mode still advances and the phone
                    // vibrates, so the renderer switches anyway.
                    if (++_viewMode > 1) {
                        _viewMode = 0;
                    }
                    // Vibrates for 50 ms as feedback for the mode change.
                    _vibrator.vibrate(50);

                    return;
                }

                if (++_viewMode > 1) {
                    _viewMode = 0;
                }
                _vibrator.vibrate(50);
                break;
            // playMovie and pasueMovie repeat the flag and icon changes made just before them, and
            // also pause or resume the scene.
            case R.id.ap_play_ib:
                if (null != _scene) {
                    if (isPause) {
                        isPause = false;
                        ib_play.setImageResource(R.drawable.bt_pause);
                        playMovie();
                    } else {
                        isPause = true;
                        ib_play.setImageResource(R.drawable.bt_play);
                        pasueMovie();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does not call the base implementation: it releases scene and Player first, then finishes.
     */
    @Override
    public void onBackPressed() {
        releaseMovie();

        finish();
    }

    private float _camera[];
    private float _view[];
    private float _modelViewProjection[];
    private float _modelView[];
    private float _headView[];

    private CardboardOverlayView _overlayView;
    /**
     * Distance of the fixed camera from the origin; onNewFrame places the camera at this Z,
     * looking at the origin with Y up.
     */
    private static final float CAMERA_Z = 0.02f;

    /**
     * Created and destroyed only on the render thread, in onDrawEye or in the Runnable queued by
     * releaseMovie.
     */
    private Player _player = null;
    private BasicScene _scene = null;
    /**
     * Consumed by the next onDrawEye. With no Player it creates one; with a Player it destroys it
     * and resets _viewMode to 0 and _lastViewMode to -1.
     */
    private boolean _doLoadUnload = false;

    ///////////////////StereoRenderer/////////////////////
    public void onRendererShutdown() {

    }

    public void onSurfaceChanged(int width, int height) {

    }

    public void onSurfaceCreated(EGLConfig config) {

    }

    /**
     * Rebuilds the same camera matrix every frame and copies the current head pose into _headView.
     */
    public void onNewFrame(HeadTransform headTransform) {
        Matrix.setLookAtM(_camera, 0, 0.0f, 0.0f, CAMERA_Z, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        headTransform.getHeadView(_headView, 0);
    }

    /**
     * Called per eye on the render thread, so the load/unload step runs during whichever eye is
     * drawn first.
     */
    public void onDrawEye(Eye eye) {
        if (_doLoadUnload) {
            if (_player == null) {
                _player = new Player(getApplicationContext());
                _player.setPlayerDelegate(this);
            } else {
                _player.destroy();
                _player = null;
                _lastViewMode = -1;
                _viewMode = 0;
            }
            _doLoadUnload = false;
        }

        // Until a Player exists, each eye is cleared to a flat color, green for the left eye and
        // blue for the other, and nothing else is drawn.
        if (_player == null) {
            if (eye.getType() == Eye.Type.LEFT) {
                GLES20.glClearColor(0, 1.0f, 0, 1.0f);
            } else {
                GLES20.glClearColor(0, 0, 1.0f, 1.0f);
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }

        // The mode is applied once per change. _lastViewMode is updated only when a config exists,
        // so a missing config means another try next frame. Modes 0 and 1 both use RC_CARDBOARD
        // with the "eq" screen and differ only in VR mode. Mode 2 uses RC_DEFAULT with the "pl"
        // screen and resizes the Player to the view. The screen is rebuilt only if the scene
        // already exists on that frame.
        if (_lastViewMode != _viewMode) {
            PlayerConfig playerConfig = _player.getConfig();
            if (playerConfig != null) {
                if (_viewMode == 0) {
                    getCardboardView().setVRModeEnabled(true);
                    playerConfig.setRenderConfigType(RenderConfigType.RC_CARDBOARD);
                    if (null != _scene) {
                        _scene.buildScreenFromMeta("{\"projection\":\"eq\"}");
                    }
                } else if (_viewMode == 1) {
                    getCardboardView().setVRModeEnabled(false);
                    playerConfig.setRenderConfigType(RenderConfigType.RC_CARDBOARD);
                    if (null != _scene) {
                        _scene.buildScreenFromMeta("{\"projection\":\"eq\"}");
                    }
                } else {
                    getCardboardView().setVRModeEnabled(false);
                    playerConfig.setRenderConfigType(RenderConfigType.RC_DEFAULT);
                    // need to resize when switching module
                    _player.resize(getCardboardView().getWidth(), getCardboardView().getHeight());
                    if (null != _scene) {
                        _scene.buildScreenFromMeta("{\"projection\":\"pl\"}");
                    }
                }
                _lastViewMode = _viewMode;
            }
        }

        // _view and _modelView both point to the eye's own view array rather than to the arrays
        // allocated in onCreate.
        _view = eye.getEyeView();
        _modelView = _view;

        // Projection uses a near plane of 0.01 and a far plane of 500, combined with the fixed
        // camera. The eye view is passed to renderEye separately.
        Matrix.multiplyMM(_modelViewProjection, 0, eye.getPerspective(0.01f, 500.0f), 0, _camera, 0);

        if (_player != null) {
            // Only the planar mode skips the per-eye matrices and renders the whole frame.
            if (_viewMode != 2) {
                _player.renderEye(1, _view, _modelViewProjection);
            } else {
                _player.render();
            }
        }
    }

    public void onFinishFrame(Viewport viewport) {
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    public void onSeekComplete(MediaPlayer mp) {

    }

    public void onPrepared(MediaPlayer mp) {


    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * Touches reach the Player only once it exists. The copy keeps horizontal motion at 30% and
     * drops vertical motion, so a touch at x 1000, y 400 arrives as 300, 0. A touch-up also
     * records the unscaled point. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (_player != null) {
            // horizontal movement only, scaled down
            MotionEvent newEvent = MotionEvent.obtain(
                    event.getDownTime(),
                    event.getEventTime(),
                    event.getAction(),
                    0.3f * event.getX(),
                    0,
                    event.getPressure(),
                    event.getSize(),
                    event.getMetaState(),
                    event.getXPrecision(),
                    event.getYPrecision(),
                    event.getDeviceId(),
                    event.getEdgeFlags());
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchHash.put(String.format("%.8f", event.getX()), String.format("%.8f", event.getY())); //记录关键点
            }
            _player.handleTouchEvent(newEvent);
        }
        return false;
    }
}
