/*
 * Drives a native scene from Android. The constructors create or wrap a native scene, then
 * register gravity and rotation-vector listeners. Their readings flow through onSensorChanged into
 * the native motion input, tagged with the screen orientation read from Config. Playback, image
 * loading, logo placement, look flags, ray casting and camera pointing are thin forwards to native
 * calls on the scene handle. Deprecated MediaPlayer callbacks from the native player object arrive
 * here and are relayed to listeners the caller sets, while setIsActive and release tie sensor
 * registration and media callbacks to the scene's lifetime.
 */
package com.im360.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.im360.Config;
import com.im360.device.ScreenOrientation;
import com.im360.math.Ray3;
import com.im360.video.AndroidNativeVideo;

public class BasicScene
        extends Scene
        implements SensorEventListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
                   MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
                   MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "BasicScene";

    private Context _context;
    private SensorManager _sensorManager;
    /**
     * Cached between initSensors calls and nulled by releaseSensors, so a later initSensors looks
     * them up again.
     */
    private Sensor _gravitySensor, _rotationSensor, _orientationSensor;
    private ScreenOrientation _screenOrientation = ScreenOrientation.PORTRAIT;
    /**
     * Latest gravity, negated from the sensor reading; each initSensors resets it to (0, -1, 0)
     * until a gravity event arrives.
     */
    private float _gx, _gy, _gz;

    /**
     * Targets for the deprecated MediaPlayer callbacks; each stays null until its setter runs, and
     * a null target makes that callback a no-op.
     */
    private MediaPlayer.OnBufferingUpdateListener _bufferingListener = null;
    private MediaPlayer.OnCompletionListener _completionListener = null;
    private MediaPlayer.OnErrorListener _errorListener = null;
    private MediaPlayer.OnInfoListener _infoListener = null;
    private MediaPlayer.OnPreparedListener _preparedListener = null;
    private MediaPlayer.OnSeekCompleteListener _seekListener = null;

    public enum LogoPosition {BOTTOM, TOP, WATERMARK, NONE}

    /**
     * Distinct single bits, so they combine with |: LM_FINGER | LM_MOTION is 5, and all four
     * together are 15.
     */
    public static int LM_FINGER = 1;
    public static int LM_GRAVITY = 2;
    public static int LM_MOTION = 4;
    public static int LM_HOLD_AND_DRAG = 8;

    /**
     * The implicit Scene() call only creates an event dispatcher with no handle arguments, so init
     * is what attaches the newly created, owned native scene and its camera before jniInit, the
     * sensors and the active flag are set.
     */
    public BasicScene(Context context) {
        _context = context;

        init(jniCreate(), true);
        jniInit(getNativeHandle());

        initSensors();
        // setIsActive(true) also runs initSensors, then tells the native scene whether user motion
        // is available.
        setIsActive(true);
        updateScreenOrientation();
    }

    /**
     * Wraps an existing native scene; init runs again here with the same ownership, after the
     * Scene constructor has already run it with takeOwnership.
     */
    public BasicScene(Context context, long nativeHandle, boolean takeOwnership) {
        super(nativeHandle, takeOwnership);
        _context = context;

        init(nativeHandle, takeOwnership);
        initSensors();
        setIsActive(true);
        updateScreenOrientation();
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "~BasicScene.finalize");
        // Runs the full release chain, so sensor listeners and player callbacks are detached even
        // if the caller never called release.
        release();
        super.finalize();
    }

    @Override
    public void release() {
        Log.d(TAG, "~release");
        releaseSensors();
        clearMediaEvents();
        super.release();
    }

    public static boolean isHandleValid(long handle) {
        return jniIsHandleValid(handle);
    }

    public boolean loadVideo(String videoId, String externalTextureSettings) {
        return jniLoadVideo(getNativeHandle(), videoId, externalTextureSettings);
    }

    public boolean loadImage(String imageUrl) {
        return jniLoadImage(getNativeHandle(), imageUrl);
    }

    public boolean getPaused() {
        return jniGetPaused(getNativeHandle());
    }

    public void setPaused(boolean paused) {
        jniSetPaused(getNativeHandle(), paused);
    }

    public void setLoopEnabled(boolean enabled) {
        jniSetLoopEnabled(getNativeHandle(), enabled);
    }

    public boolean getLoopEnabled() {
        return jniGetLoopEnabled(getNativeHandle());
    }

    public float getTime() {
        return jniGetTime(getNativeHandle());
    }

    public void setTime(float time) {
        jniSetTime(getNativeHandle(), time);
    }

    public float getDuration() {
        return jniGetDuration(getNativeHandle());
    }

    public void setLogoPosition(LogoPosition pos) {
        // Passes the enum ordinal, so BOTTOM is 0 and NONE is 3; reordering the enum changes what
        // the native side receives.
        jniSetLogoPosition(getNativeHandle(), pos.ordinal());
    }

    public LogoPosition getLogoPosition() {
        // Maps the native int back by ordinal: 2 gives WATERMARK, while any value outside 0..3,
        // such as -1 or 7, falls through to NONE.
        int pos = jniGetLogoPosition(getNativeHandle());
        for (int i = 0; i < LogoPosition.values().length; i++) {
            if (pos == i) {
                return LogoPosition.values()[i];
            }
        }
        return LogoPosition.NONE;
    }

    public void setLookFlags(int lookFlags) {
        jniSetLookFlags(getNativeHandle(), lookFlags);
    }

    public int getLookFlags() {
        return jniGetLookFlags(getNativeHandle());
    }

    @Override
    public void setIsActive(boolean isActive) {
        Log.d("libim360", "scene, setting active: " + isActive);
        // Activation registers sensors and enables native user motion only if a sensor manager was
        // obtained; deactivation unregisters them and always disables it, before the base class
        // sets the native active flag.
        if (isActive) {
            initSensors();
            jniSetUserMotionEnabled(getNativeHandle(), _sensorManager != null);
        } else {
            releaseSensors();
            jniSetUserMotionEnabled(getNativeHandle(), false);
        }
        super.setIsActive(isActive);
    }

    /**
     * Only toggles sensor registration; unlike setIsActive, it leaves the native user-motion flag
     * as it was.
     */
    public void setMotionProviderEnabled(boolean enabled) {
        if (enabled) {
            initSensors();
        } else {
            releaseSensors();
        }
    }

    /**
     * True exactly when initSensors has run since the last releaseSensors, since only those two
     * methods assign the manager.
     */
    public boolean getMotionProviderEnabled() {
        return _sensorManager != null;
    }

    private void initSensors() {
        if (_sensorManager == null) {
            _sensorManager = (SensorManager)_context.getSystemService(Context.SENSOR_SERVICE);
        }

        // Each lookup runs only while the field is null; a device without that sensor leaves it
        // null, and the sensor is then not registered.
        if (_gravitySensor == null) {
            _gravitySensor = _sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }

        if (_rotationSensor == null) {
            _rotationSensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        // With this default, rotation events that arrive before the first gravity event carry (0,
        // -1, 0).
        _gx = 0;
        _gy = -1;
        _gz = 0;

        if (_gravitySensor != null) {
            _sensorManager
                    .registerListener(this, _gravitySensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (_rotationSensor != null) {
            _sensorManager
                    .registerListener(this, _rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (_orientationSensor != null) {
            _sensorManager
                    .registerListener(this, _orientationSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void releaseSensors() {
        if (_sensorManager != null) {
            // unregisterListener(this) removes this listener from every sensor at once.
            _sensorManager.unregisterListener(this);
        }
        // Nulling all references makes the next initSensors fetch the manager and sensors again.
        _sensorManager = null;
        _gravitySensor = null;
        _rotationSensor = null;
        _orientationSensor = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events arriving while the native handle is 0 are dropped.
        if (getNativeHandle() != 0) {
            if (event.sensor == _gravitySensor) {
                // Stores the negated reading: a device lying flat that reports (0, 0, 9.81) is
                // stored as (0, 0, -9.81).
                _gx = -event.values[0];
                _gy = -event.values[1];
                _gz = -event.values[2];
            } else {
                if (event.sensor == _orientationSensor) {
                    // orientation sensor events are ignored
                } else {
                    if (event.sensor == _rotationSensor) {
                        // A 16-element array makes getRotationMatrixFromVector fill a 4x4 matrix
                        // rather than a 3x3 one; a new array is allocated for each event.
                        float[] mx = new float[16];
                        SensorManager.getRotationMatrixFromVector(mx, event.values);
                        // Only rotation events reach native code, carrying the most recent gravity
                        // and the orientation ordinal; gravity events just update the fields.
                        jniSetMotionDataMatrix(getNativeHandle(), _screenOrientation.ordinal(), mx, _gx, _gy, _gz);
                    }
                }
            }
        }
    }

    private void updateScreenOrientation() {
        // The stored value must be a valid ScreenOrientation ordinal: with no entry, PORTRAIT's
        // ordinal is the default, and an out-of-range value throws ArrayIndexOutOfBoundsException
        // on the next line.
        int o = Config.instance()
                .getInt("info.screenOrientation", ScreenOrientation.PORTRAIT.ordinal());
        _screenOrientation = ScreenOrientation.values()[o];
        Log.d(TAG, "updateScreenOrientation: " + _screenOrientation);
    }

    @Deprecated
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        _bufferingListener = l;
    }

    @Deprecated
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Each deprecated callback forwards to the matching listener only when one has been set.
        if (_bufferingListener != null) {
            _bufferingListener.onBufferingUpdate(mp, percent);
        }
    }

    @Deprecated
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        _completionListener = l;
    }

    @Deprecated
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (_completionListener != null) {
            _completionListener.onCompletion(mp);
        }
    }

    @Deprecated
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        _errorListener = l;
    }

    @Deprecated
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (_errorListener != null) {
            return _errorListener.onError(mp, what, extra);
        }
        // With no error listener, the player is told that the error was not handled.
        return false;
    }

    @Deprecated
    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        _infoListener = l;
    }

    @Deprecated
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // As in onError, the listener's return value is passed back to the player.
        return _infoListener != null ? _infoListener.onInfo(mp, what, extra) : false;
    }

    @Deprecated
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        _preparedListener = l;
    }

    @Deprecated
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (_preparedListener != null) {
            _preparedListener.onPrepared(mp);
        }
    }

    @Deprecated
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        _seekListener = l;
    }

    @Deprecated
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (_seekListener != null) {
            _seekListener.onSeekComplete(mp);
        }
    }

    public void buildScreenFromMeta(String metaData) {
        jniBuildScreenFromMeta(getNativeHandle(), metaData);
    }

    @Deprecated
    public boolean registerMediaEvents() {
        if (getNativeHandle() != 0) {
            // The native player object must be an AndroidNativeVideo or null; any other type
            // throws ClassCastException here.
            AndroidNativeVideo v = (AndroidNativeVideo) jniGetMediaPlayer(getNativeHandle());
            if (v != null) {
                // This scene becomes the callback target for all six events, which it relays to
                // the listeners set through the deprecated setters.
                v.setOnBufferingUpdateListener(this);
                v.setOnCompletionListener(this);
                v.setOnErrorListener(this);
                v.setOnInfoListener(this);
                v.setOnPreparedListener(this);
                v.setOnSeekCompleteListener(this);
                return true;
            }
        }
        // False when the handle is 0 or the native scene returns no player, in which case no
        // callbacks are attached.
        return false;
    }

    @Deprecated
    public boolean clearMediaEvents() {
        if (getNativeHandle() != 0) {
            AndroidNativeVideo v = (AndroidNativeVideo) jniGetMediaPlayer(getNativeHandle());
            if (v != null) {
                v.setOnBufferingUpdateListener(null);
                v.setOnCompletionListener(null);
                v.setOnErrorListener(null);
                v.setOnInfoListener(null);
                v.setOnPreparedListener(null);
                v.setOnSeekCompleteListener(null);
                return true;
            }
        }
        return false;
    }

    public Ray3 getRayFromScreen(float sx, float sy) {
        if (getNativeHandle() == 0) {
            return null;
        }

        // The native array holds the origin in elements 0 to 2 and the direction in 3 to 5; for
        // {0, 0, 0, 0, 0, -1}, the ray starts at the origin and points along negative Z.
        float[] r = jniGetRayFromScreen(getNativeHandle(), sx, sy);
        float[] origin = {r[0], r[1], r[2]};
        float[] dir = {r[3], r[4], r[5]};

        return new Ray3(origin, dir);
    }

    public Node hitTest(Ray3 ray) {
        // Packs the ray into the same six-float layout that getRayFromScreen unpacks: origin
        // first, then direction.
        float[] a = {ray.origin[0], ray.origin[1], ray.origin[2], ray.direction[0], ray.direction[1], ray.direction[2]};
        return jniHitTest(getNativeHandle(), a);
    }

    public void pointCameraAtScreen(float sx, float sy, float duration) {
        if (getNativeHandle() != 0) {
            jniPointCameraAtScreen(getNativeHandle(), sx, sy, duration);
        }
    }

    public float[] getLastSceneCameraMatrix() {
        // Returns null rather than calling native code when the handle is 0.
        if (getNativeHandle() == 0) {
            return null;
        }
        return jniGetLastSceneCameraMatrix(getNativeHandle());
    }

    // -- JNI functions
    private native long jniCreate();

    private static native boolean jniIsHandleValid(long sceneHandle);

    private native void jniInit(long sceneHandle);

    private native boolean jniSetMediaTexture(long sceneHandle, long textureHandle);

    private native boolean jniLoadVideo(long sceneHandle, String videoId, String externalTextureSettings);

    private native boolean jniLoadImage(long sceneHandle, String imageSettings);

    private native float jniGetTime(long sceneHandle);

    private native void jniSetTime(long sceneHandle, float time);

    private native boolean jniGetPaused(long sceneHandle);

    private native void jniSetPaused(long sceneHandle, boolean paused);

    private native void jniSetMotionData(long sceneHandle,
                                         float rotX, float rotY, float rotZ,
                                         float gravityX, float gravityY, float gravityZ);

    private native void jniSetMotionDataQuat(long sceneHandle,
                                             float rotX, float rotY, float rotZ, float rotW,
                                             float gravityX, float gravityY, float gravityZ);

    /**
     * Called from onSensorChanged with the ScreenOrientation ordinal and a 16-float rotation
     * matrix.
     */
    private native void jniSetMotionDataMatrix(long sceneHandle, int screenOrientation,
                                               float[] rotationMatrix,
                                               float gravityX, float gravityY, float gravityZ);

    private native float jniGetDuration(long sceneHandle);

    private native boolean jniGetLoopEnabled(long sceneHandle);

    private native void jniSetLoopEnabled(long sceneHandle, boolean loopEnabled);

    private native void jniSetLogoPosition(long sceneHandle, int logoPosition);

    private native int jniGetLogoPosition(long sceneHandle);

    private native void jniSetLookFlags(long sceneHandle, int lookFlags);

    private native int jniGetLookFlags(long sceneHandle);

    private native void jniSetUserMotionEnabled(long sceneHandle, boolean enabled);

    private native boolean jniGetUserMotionEnabled(long sceneHandle);

    private native void jniSetScreenTextureTransform(long sceneHandle, float[] textureTransform);

    /**
     * Returns the player as Object; registerMediaEvents and clearMediaEvents cast it to
     * AndroidNativeVideo.
     */
    @Deprecated
    private native Object jniGetMediaPlayer(long sceneHandle);

    private native void jniBuildScreenFromMeta(long sceneHandle, String meta);

    private native float[] jniGetRayFromScreen(long sceneHandle, float sx, float sy);

    private native void jniPointCameraAtScreen(long sceneHandle, float px, float py, float duration);

    private native Node jniHitTest(long sceneHandle, float[] ray);

    private native float[] jniGetLastSceneCameraMatrix(long sceneHandle);
}
