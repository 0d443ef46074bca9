package com.im360.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.im360.IObject;
import com.im360.input.HumanInput;
import com.im360.render.ShaderProgramPool;
import com.im360.scene.BasicScene;
import com.im360.scene.Scene;
import com.im360.util.MathUtil;
import com.im360.ws.entities.IEntity;
import com.im360.ws.entities.PackageEntity;
import com.im360.ws.entities.VideoEntity;

/**
 * Wraps the native player. The native instance is created lazily on the GL thread by the first
 * render(), renderEye() or resize(). Until then most calls do nothing or return defaults.
 */
public class Player implements IObject {

    public enum ViewMode {
        STANDARD, SIDE_BY_SIDE_3D, TOP_BOTTOM_3D, ANAGLYPH_3D, OCULUS_RIFT, COUNT
    }

    long _handle = 0;
    IPlayerDelegate _delegate;

    /**
     * Constructor
     */
    public Player(Context context) {
        this._context = context;
    }

    private void createNativeInstance() {
        _handle = jniCreate();
        jniInit(_handle);
        // The delegate is told only after jniInit, so it can already configure the player, for
        // example call setScene.
        if (_delegate != null) _delegate.onPlayerInitialized();
    }

    @Override
    protected void finalize() throws Throwable {
        if (_handle != 0) jniDestroy(_handle);
        _delegate = null;
        super.finalize();
    }

    @Override
    public long getNativeHandle() {
        return _handle;
    }

    public PlayerConfig getConfig() {
        // The returned config owns its native handle.
        return _handle == 0 ? null : new PlayerConfig(jniGetConfig(_handle), true);
    }

    public void setPlayerDelegate(IPlayerDelegate delegate) {
        _delegate = delegate;
    }

    public IPlayerDelegate getPlayerDelegate() {
        return _delegate;
    }

    public void pause() {
        if (_handle != 0) jniSetActive(_handle, false);
    }

    public void resume() {
        if (_handle != 0) jniSetActive(_handle, true);
    }

    /**
     * Order matters: the delegate is notified while the handle is still valid. Media events are
     * cleared and the scene released before the native player is destroyed. The shader pool is
     * cleared even when no native player exists.
     */
    public void destroy() {
        if (_handle != 0) {
            if (_delegate != null) _delegate.onPlayerDestroy();
            Scene s = getScene();
            if (s instanceof BasicScene) { // custom scenes may not be a BasicScene
                ((BasicScene) s).clearMediaEvents();
            }
            if (s != null) {
                s.release();
            }
            jniDestroy(_handle);
            // With the handle and the cached scene cleared, a repeated destroy() skips native work
            // and the next render() creates a fresh instance with its own scene.
            _handle = 0;
            _scene = null;
        }
        ShaderProgramPool.instance().clearAll();
    }

    public void setViewMode(ViewMode mode) {
        // The enum ordinal is the native mode number, so the constant order must match the native
        // numbering. COUNT is not a mode.
        if (_handle != 0) jniSetViewMode(_handle, mode.ordinal());
    }

    public ViewMode getViewMode() {
        if (_handle == 0) return ViewMode.STANDARD;
        // Any number outside 0..4 maps to STANDARD.
        int n = jniGetViewMode(_handle);
        return n == 0 ? ViewMode.STANDARD
                : n == 1 ? ViewMode.SIDE_BY_SIDE_3D : n == 2 ? ViewMode.TOP_BOTTOM_3D
                : n == 3 ? ViewMode.ANAGLYPH_3D : n == 4 ? ViewMode.OCULUS_RIFT
                : ViewMode.STANDARD;
    }

    Scene _scene = null;
    Context _context = null;

    /**
     * Convenience function for retrieving a Scene from the media player
     *
     * The media player maintains a reference to the scene, so don't release it
     * except for garbage collection (e.g. set to null).
     *
     * @return The Scene established by the current media, or null if there is no scene
     */
    public synchronized Scene getScene() {
        if (_handle != 0) {
            // The wrapper is cached. The first call wraps the native scene, as a BasicScene when
            // the handle qualifies.
            if (_scene != null) {
                return _scene;
            }
            long sh = jniGetScene(_handle);
            if (sh != 0) {
                if (BasicScene.isHandleValid(sh)) {
                    _scene = new BasicScene(_context, sh, true);
                } else {
                    _scene = new Scene(sh, true);
                }
                return _scene;
            }
        }
        return null;
    }

    /**
     * Sets the current scene
     *
     * This method is intended for use with an IPlayerDelegate for the media play, but can
     * also be used external to the delegate.
     *
     * @param scene The scene
     */
    public void setScene(Scene scene) {
        // The scene is stored even without a native player, but it is handed to native code only
        // when a handle exists.
        _scene = scene;
        if (_handle != 0) jniSetScene(_handle, scene.getNativeHandle());
    }


    /**
     * Load a MediaURL - either a scheme based URL (http, etc.) or a local file.
     *
     * @param inputUrl The input URL
     * @return True if the media was found, false otherwise or before the player is created.
     */
    public boolean loadMedia(String inputUrl) {
        return _handle != 0 && jniLoadMedia(_handle, inputUrl);
    }

    /**
     * Convenience function for generically retrieving media based on an IEntity.
     *
     * This method will inspect the dynamic type of the IEntity and call the appropriate media
     * load function.
     * If the entity is neither a PackageEntity nor a VideoEntity, this method returns false.
     *
     * Note that if an entity is both a PackageEntity and a VideoEntity, the PackageEntity will take
     * priority.
     *
     * @param entity The entity (e.g. VideoEntity or PackageEntity)
     * @return True if the media was found, false otherwise.
     */
    public boolean loadMedia(IEntity entity) {
        if (entity instanceof PackageEntity) return loadPackage((PackageEntity) entity);
        else if (entity instanceof VideoEntity) return loadVideo((VideoEntity) entity);
        return false;
    }

    /**
     * Load a package entity.
     *
     * @param packageEntity The package entity
     * @return True if the package was found, false otherwise or before the player is created.
     */
    public boolean loadPackage(PackageEntity packageEntity) {
        return _handle != 0 && jniLoadPackage(_handle, packageEntity.getNativeHandle());
    }

    /**
     * Load a video entity.
     *
     * Returns false if the entity is null or the player has not been created yet.
     *
     * @param videoEntity The video entity
     * @return True if the video was found, false otherwise.
     */
    public boolean loadVideo(VideoEntity videoEntity) {
        return videoEntity != null && _handle != 0 ? jniLoadVideo(_handle,
                videoEntity.getNativeHandle()) : false;
    }

    /**
     * Load scene source with give ID previously loaded from JSON
     *
     * @param sourceId ID of Source.
     * @return True if source exists, false otherwise.
     */
    public boolean loadSourceById(Long sourceId) {
        return _handle == 0 ? false : jniLoadSourceById(_handle, sourceId);
    }

    /**
     * pass a key event to the rendering window
     *
     * @param event the event
     * @return true if handled
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return jniHandleKeyEvent(_handle, event.getDeviceId(), event.getAction(), event.getFlags(),
                event.getKeyCode(), event.getModifiers(), event.getMetaState());
    }

    float _lastX = 0, _lastY = 0;
    boolean _isPanning = false;
    float _initialDistance = 0;
    boolean _isZooming = false;
    long _timeOnDown = 0;
    int _touchCount = 0;

    /**
     * pass a pointer event to the rendering window
     *
     * @param e the event
     * @return true if handled
     */
    public boolean handleTouchEvent(MotionEvent e) {
        boolean handled = false;
        int eaction = e.getAction();
        // Counts fingers going down in this gesture; it is reset on ACTION_UP.
        if (eaction == MotionEvent.ACTION_DOWN) ++_touchCount;
        if (e.getPointerCount() == 2) {
            // getAction() is not masked, so a second finger arrives as ACTION_POINTER_2_DOWN:
            // pointer index 1 in bits 8-15 plus ACTION_POINTER_DOWN.
            if (eaction == MotionEvent.ACTION_POINTER_DOWN
                    || eaction == MotionEvent.ACTION_POINTER_2_DOWN) {
                // first pinch gesture
                float inputDistance = (float) MathUtil.getDistanceSquared(e.getX(0), e.getY(0),
                        e.getX(1), e.getY(1));

                // Squared distances are kept, so the scale is the square of the finger-spread
                // ratio. For example, 10 px growing to 20 px gives 100 and 400, so the scale is 1
                // + 300/100 = 4.
                _initialDistance = inputDistance;
                ++_touchCount;
                jniPinch(_handle, HumanInput.STARTED, 0);
                _isZooming = true;
                _isPanning = false;
                handled = true;
            } else if (eaction == MotionEvent.ACTION_MOVE && _initialDistance > 0) {

                float inputDistance = (float) MathUtil.getDistanceSquared(e.getX(0), e.getY(0),
                        e.getX(1), e.getY(1));

                // Requires the pinch start to have stored a nonzero distance, which rules out
                // dividing by zero.
                float scale = 1.0f + (inputDistance - _initialDistance) / _initialDistance;
                jniPinch(_handle, HumanInput.CHANGED, scale);
                handled = true;
            }
        } else if (e.getPointerCount() == 1) {
            // coming back from a pinch: restart panning from the remaining pointer
            if (_isZooming) {
                // Y is negated throughout panning so that up is positive.
                _isZooming = false;
                _lastX = e.getX(0);
                _lastY = -e.getY(0);
            }

            // pan gesture
            float lx = e.getX();
            float ly = -e.getY();

            if (eaction == MotionEvent.ACTION_DOWN) {
                // on down we only store current location so we'll be able
                // to calculate deltas on next move event
                _timeOnDown = System.currentTimeMillis();
                _lastX = lx;
                _lastY = ly;
                handled = true;
            } else if (eaction == MotionEvent.ACTION_MOVE
                    && (lx != _lastX || ly != _lastY)) {
                // okay, looks like we've actually moved - time to send start event to player
                // note: ACTION_MOVE events with an unchanged location are ignored
                if (!_isPanning)
                    jniPan(_handle, HumanInput.STARTED, lx, ly, _lastX, _lastY);
                // and send regular pan event
                jniPan(_handle, HumanInput.CHANGED, lx, ly, _lastX, _lastY);
                _isPanning = true;
                handled = true;
            } else if (eaction == MotionEvent.ACTION_UP) {
                // a single touch without panning is a 'tap'; after panning it still counts as a
                // tap when released less than 200 milliseconds after ACTION_DOWN
                boolean lIsTap = _touchCount == 1;

                if (_isPanning) {
                    // well user has panned, send exit panning event
                    _isPanning = false;
                    jniPan(_handle, HumanInput.ENDED, lx, ly, _lastX, _lastY);
                    // Example: one finger that pans and lifts 150 ms after touching down still
                    // counts as a tap. At 200 ms or more, or with more fingers counted, it does
                    // not.
                    lIsTap = _touchCount == 1 && System.currentTimeMillis() - _timeOnDown < 200;
                }

                if (lIsTap) {
                    // ly is negated back, so the tap is sent in screen coordinates.
                    jniTap(_handle, 1, lx, -ly);
                }

                _touchCount = 0;
                handled = true;
            }

            // Every single-pointer event updates the last position, so pan deltas are always
            // measured from the previous event.
            _lastX = lx;
            _lastY = ly;
        }

        return handled;
    }

    /**
     * Write a render to disk
     *
     * @param path     The absolute path of the output file
     */
    public boolean toFile(String path) {
        return jniToFile(_handle, path);
    }

    public void render() {
        if (_handle != 0) {
            jniRender(_handle);
            if (_delegate != null) _delegate.onPlayerRender();
        } else {
            // When the instance does not exist yet, this call creates it instead of drawing;
            // drawing starts with the next frame.
            createNativeInstance();
        }
    }

    public void renderEye(int eye, float[] viewmatrix, float[] projectionmatrix) {
        if (_handle != 0) {
            jniRenderEye(_handle, eye, viewmatrix, projectionmatrix);
        } else {
            createNativeInstance();
        }
    }

    public void resize(int width, int height) {
        // create the native player if it does not exist yet
        if (_handle == 0) createNativeInstance();
        jniResize(_handle, width, height);
    }

    protected void restoreResoures() {
        if (_handle != 0) jniRestoreResources(_handle);
    }

    private native long jniCreate();

    private native long jniInit(long handle);

    private native long jniDestroy(long handle);

    private native long jniGetConfig(long handle);

    private native void jniSetActive(long handle, boolean active);

    private native void jniSetViewMode(long handle, int mode);

    private native int jniGetViewMode(long handle);

    private native boolean jniHandleKeyEvent(long handle, int deviceId, int action, int flags,
                                             int keyCode, int modifiers, int metaState);

    private native boolean jniPinch(long handle, int state, float scale);

    private native boolean jniPan(long handle, int state, float cx, float cy, float px, float py);

    private native boolean jniTap(long handle, int state, float cx, float cy);

    private native boolean jniLoadPackage(long handle, long packageHandle);

    private native boolean jniLoadVideo(long handle, long videoHandle);

    private native boolean jniLoadMedia(long handle, String inputUrl);

    private native boolean jniLoadSourceById(long handle, long sourceId);

    private native boolean jniToFile(long handle, String path);

    private native long jniGetScene(long handle);

    private native void jniSetScene(long handle, long sceneHandle);

    private native void jniRender(long handle);

    private native void jniResize(long handle, int width, int height);

    private native void jniRestoreResources(long handle);

    private native boolean jniRenderEye(long handle, int eye, float[] viewmatrix, float[] projectionmatrix);
}
