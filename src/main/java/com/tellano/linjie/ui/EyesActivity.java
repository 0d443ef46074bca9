/*
 * Fullscreen Cardboard activity that plays one 360 video through an im360 Player drawn in stereo.
 * The video URL comes from the intent extra TAG_VIDEO_URL. onCreate makes this activity the
 * CardboardView's renderer and sets _doLoadUnload, so the first onDrawEye on the render thread
 * creates the Player. When the player reports itself ready through onPlayerInitialized, that
 * method takes its BasicScene, hooks the media listeners and loads the URL. Each frame, onNewFrame
 * sets the camera matrix and onDrawEye combines it with the eye's perspective for the player. The
 * back button and the back key both rewind, pause and release the scene, queue the player's
 * destruction on the render thread and finish.
 */
package com.tellano.linjie.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.ScreenParams;
import com.google.vrtoolkit.cardboard.Viewport;
import com.im360.player.IPlayerDelegate;
import com.im360.player.Player;
import com.im360.player.PlayerConfig;
import com.im360.scene.BasicScene;
import com.im360.scene.Scene;
import com.im360.util.LibraryUtil;
import com.tellano.linjie.R;
import com.tellano.linjie.view.CardboardOverlayView;

import javax.microedition.khronos.egl.EGLConfig;

public class EyesActivity extends CardboardActivity implements CardboardView.StereoRenderer, View.OnTouchListener, IPlayerDelegate,
        OnBufferingUpdateListener, OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener, OnSeekCompleteListener, View.OnClickListener {
    private static final String TAG = "Cardboard.Example";

    static {
        // Native im360 libraries load once, when the class is initialized, before any Player can
        // be built.
        Log.d(TAG, "im360 load core");
        LibraryUtil.loadLibs();
    }

    /**
     * The camera sits this far along z, looking at the origin. The same value is the near clip
     * plane in onDrawEye.
     */
    private static final float CAMERA_Z = 0.01f;
    /**
     * These are 4x4 matrices in the layout used by android.opengl.Matrix, allocated in onCreate.
     */
    private float[] _camera;
    private float[] _view;
    private float[] _modelViewProjection;
    private float[] _modelView;
    private float[] _headView;

    private Vibrator _vibrator;
    private CardboardOverlayView _overlayView;

    private Player _player = null;
    private BasicScene _scene = null;

    // 0: 双目VR, 1: 单目VR, 2: 普通平面
    private int _viewMode = 0;
    /**
     * The start value -1 never equals a real mode, so the first drawn frame with a player always
     * applies the mode settings.
     */
    private int _lastViewMode = -1;
    /**
     * When true, the next onDrawEye toggles the player: it creates the player if there is none and
     * destroys it otherwise. onCreate sets this flag so that the first frame creates the player.
     */
    private boolean _doLoadUnload = false;
    public static final String TAG_VIDEO_URL = "TAG_VIDEO_URL";


    private ImageButton ib_back;
    private String _videoURL = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_cardboard);
        CardboardView cardboardView = (CardboardView) findViewById(R.id.cardboard_view);
        cardboardView.setRenderer(this);
        cardboardView.setOnTouchListener(this);

        // The Cardboard screen size is replaced with the display's current usable size from
        // getSize.
        Display display = getWindowManager().getDefaultDisplay();
        Point running_size = new Point();
        display.getSize(running_size);
        ScreenParams sparams = new ScreenParams(display);
        sparams.setWidth(running_size.x);
        sparams.setHeight(running_size.y);
        cardboardView.updateScreenParams(sparams);

        setCardboardView(cardboardView);

        LibraryUtil.initData(getApplicationContext(), "im360cardboardexample");

        // This is null if the extra is absent. It is passed unchanged to loadMedia.
        _videoURL = getIntent().getStringExtra(TAG_VIDEO_URL);

        _doLoadUnload = true;

        _camera = new float[16];
        _view = new float[16];
        _modelViewProjection = new float[16];
        _modelView = new float[16];
        _headView = new float[16];

        _vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        _overlayView = (CardboardOverlayView)findViewById(R.id.overlay);

        // init the back button on this view
        ib_back = (ImageButton) findViewById(R.id.ac_back);
        ib_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rewinds, pauses and releases the scene and destroys the player before finishing;
        // onBackPressed does the same.
        if (v.getId() == ib_back.getId()) {
            // The scene stays null until onPlayerInitialized has run, e.g. if back is tapped
            // before the player is ready.
            if (this._scene != null) {
                this._scene.setTime(0);
                this._scene.setPaused(true);
                this._scene.release();
            }
            // Destruction is only queued on the render thread, and finish() below does not wait
            // for it.
            destroyPlayer();
            finish();
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "im360cardboard app onStart Called");
        super.onStart();
    }
    @Override
    protected void onResume() {
        Log.d(TAG, "im360cardboard app onResume Called");
        // Scene playback follows the activity: it resumes here and pauses in onPause.
        if (this._scene != null)
            this._scene.setPaused(false);
        super.onResume();
    }
    @Override
    protected void onPause() {
        Log.d(TAG, "im360cardboard app onPause Called");
        if (this._scene != null)
            this._scene.setPaused(true);
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only intents that carry a data URI are passed to the superclass; any other intent is
        // ignored.
        Uri uri = intent.getData();
        if(uri != null){
            Log.d(TAG,"onNewIntent: " + uri);
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onRendererShutdown() {
        Log.i(TAG, "im360cardboard onRendererShutdown");
    }
    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.i(TAG, "onSurfaceChanged");

    }

    @Override
    public void onSurfaceCreated(EGLConfig eglConfig) {
        Log.i(TAG, "cardboard onSurfaceCreated");
    }

    @Override
    public void onNewFrame(HeadTransform headTransform) {
        // The eye is placed at (0, 0, CAMERA_Z), looking at the origin with +y up. The result is
        // the same every frame.
        Matrix.setLookAtM(_camera, 0, 0.0f, 0.0f, CAMERA_Z, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        headTransform.getHeadView(_headView, 0);
    }

    @Override
    public void onDrawEye(Eye eye) {
        // Creating and destroying the player here keeps both on the GL thread, which also draws
        // with it.
        if(_doLoadUnload) {
            if(_player == null) {
                _player = new Player(getApplicationContext());
                _player.setPlayerDelegate(this);
                Log.d(TAG, "player loaded");
            }
            else {
                // A second toggle destroys the player and resets both modes, so a later load
                // starts again in stereo.
                _player.destroy();
                _player = null;
                _lastViewMode = -1;
                _viewMode = 0;
                Log.d(TAG, "player unloaded");
            }
            _doLoadUnload = false;
        }

        // With no player, each eye is only cleared to a flat colour: green for the left eye, blue
        // for the right.
        if(_player == null) {
            if (eye.getType() == Eye.Type.LEFT) {
                GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
            } else {
                GLES20.glClearColor(0.0f, 0.0f, 1.0f, 1.0f);
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        else {
            _viewMode = 0;
            // Settings are applied only when the mode changes. On the first frame -1 differs from
            // 0, so stereo is applied once and later frames skip this block.
            if (_lastViewMode != _viewMode) {
                PlayerConfig config = _player.getConfig();
                // While the config is null, _lastViewMode keeps its old value and the switch is
                // tried again on the next frame.
                if (config != null) {
                    if (_viewMode == 0) {
                        getCardboardView().setVRModeEnabled(true);
                        config.setRenderConfigType(PlayerConfig.RenderConfigType.RC_CARDBOARD);
                        // If the scene does not exist yet, only the VR flag and render type are
                        // set, and the mode is still marked as applied.
                        if(this._scene != null)
                            this._scene.buildScreenFromMeta("{\"projection\":\"eq\"}");
                    }
                    else if (_viewMode == 1) {
                        getCardboardView().setVRModeEnabled(false);
                        config.setRenderConfigType(PlayerConfig.RenderConfigType.RC_CARDBOARD);
                        if(this._scene != null)
                            this._scene.buildScreenFromMeta("{\"projection\":\"eq\"}");
                    }
                    else {
                        getCardboardView().setVRModeEnabled(false);
                        config.setRenderConfigType(PlayerConfig.RenderConfigType.RC_DEFAULT);
                        _player.resize(getCardboardView().getWidth(), getCardboardView().getHeight());
                        if(this._scene != null)
                            this._scene.buildScreenFromMeta("{\"projection\":\"pl\"}");
                    }
                    _lastViewMode = _viewMode;
                }
            }
            // The eye view serves as both the view and the model-view matrix; no model transform
            // is added.
            _view = eye.getEyeView();
            _modelView = _view;
            // The near plane is CAMERA_Z and the far plane 500. The projection times the fixed
            // camera matrix is passed to renderEye together with the eye view.
            float[] perspective = eye.getPerspective(CAMERA_Z, 500.0f);
            Matrix.multiplyMM(_modelViewProjection, 0, perspective, 0, _camera, 0);


            if (_player != null) {
                if (_viewMode != 2) {
                    // renderEye draws with the per-eye view, while render() is the flat-screen
                    // path for mode 2.
                    _player.renderEye(1, _view, _modelViewProjection);
                } else
                    _player.render();
            }
        }
    }

    @Override
    public void onFinishFrame(Viewport viewport) {
    }

    @Override
    public void onCardboardTrigger() {
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean hasProcessTouch = false;

        int eventAction = event.getAction();

        if(eventAction == MotionEvent.ACTION_DOWN) {
            int actionID = event.getActionIndex();
            // Index 0 on ACTION_DOWN is the first finger. A tap on the left half, e.g. x=300 on a
            // 1080-wide view (300 < 540), calls onCardboardTrigger.
            if(actionID == 0) { // first touch
                float down_x = event.getX();
                int view_width = view.getWidth();
                if (down_x < (view_width/2)) {
                    onCardboardTrigger();
                }
                // A first-finger down is consumed on either half, so the view keeps receiving the
                // rest of that gesture.
                hasProcessTouch = true;
            }
        }
        return hasProcessTouch;
    }

    @Override
    public void onBackPressed() {
        if (this._scene != null) {
            this._scene.setTime(0);
            this._scene.setPaused(true);
            this._scene.release();
        }
        destroyPlayer();
        finish();
    }

    /**
     * Destroys the player on the render thread, which holds its GL context.
     */
    private void destroyPlayer() {
        getCardboardView().queueEvent(new Runnable() {
            @Override
            public void run() {
                // The null check covers a player that was never created or was already destroyed
                // by the toggle in onDrawEye.
                if (_player != null) {
                    _player.destroy();
                    _player = null;
                }
            }
        });
    }

    @Override
    public void onPlayerInitialized() {
        Log.d(TAG, "onPlayerInitialized");

        // Only a BasicScene is used. Any other scene type leaves _scene null, so pause, resume and
        // back cleanup skip it.
        Scene scene = _player.getScene();
        if(scene instanceof BasicScene) {
            this._scene = (BasicScene)scene;

            _scene.setMotionProviderEnabled(false);
            _scene.setLoopEnabled(true);

            Log.d(TAG, "getTime: " + _scene.getTime());
            Log.d(TAG, "getDuration: " + _scene.getDuration());

            // register to media event to watch for example what is going on and retrieve info or do action..
            _scene.setOnBufferingUpdateListener(this);
            _scene.setOnCompletionListener(this);
            _scene.setOnErrorListener(this);
            _scene.setOnInfoListener(this);
            _scene.setOnPreparedListener(this);
            _scene.setOnSeekCompleteListener(this);

            // load video url, can be remote URL
            if(_player.loadMedia(_videoURL) == false)
                _overlayView.show3DToast("failed to load media url");

            _scene.registerMediaEvents();
        }
        else
            Log.d(TAG, "ERROR with getting scene");
    }

    @Override
    public void onPlayerRender() {

    }

    @Override
    public void onPlayerDestroy() {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, "onBufferingUpdate, percent: " + percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "onSeekComplete");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo, what: " + what + ", extra: " + extra);
        // Returning false reports the info event as not handled.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError, what: " + what + ", extra: "  + extra);
        // Returning false reports the error as not handled under the MediaPlayer listener
        // contract.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
    }
}
