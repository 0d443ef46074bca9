/*
 * A GLSurfaceView that is its own renderer and drives a Player. At construction it picks the GL ES
 * client version and creates the player. Touch events go to the player, and the GL thread renders,
 * resizes and restores resources when the surface is created. Rendering is gated by _drawAction:
 * onSurfaceCreated and resume set it to DRAW, while pause and destroy set it to DISABLED. pause,
 * resume and destroy queue their work onto the GL thread, then wait on _stopLock, which the queued
 * task notifies when it is done.
 */
package com.im360.player;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class IM360View extends GLSurfaceView implements GLSurfaceView.Renderer {
    private Context _context = null;
    private Player _player = null;

    private enum DrawAction {
        DRAW, PAUSE, RESUME, STOP, DISABLED
    }

    /**
     * Starts DISABLED, so onDrawFrame does nothing until onSurfaceCreated switches it to DRAW.
     */
    private DrawAction _drawAction = DrawAction.DISABLED;

    /**
     * Constructor
     * 
     * @param context The context
     */
    public IM360View(Context context) {
        super(context);
        constructInit(context);
    }

    /**
     * Constructor
     * 
     * @param context The context
     * @param attrs The attribute set
     */
    public IM360View(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructInit(context);
    }

    private void constructInit(Context context) {
        _context = context;
        // Use GL ES 3.0 if available, otherwise fall back to 2.0
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x30000 is ES 3.0; a
        // device reporting 0x20000 (2.0) takes the else branch.
        boolean supportsEs3 = configurationInfo.reqGlEsVersion >= 0x30000;
        if (supportsEs3) {
            setEGLContextClientVersion(3);
        } else {
            Log.d("im360", "GL ES 3.0 not available. Using 2.0");
            setEGLContextClientVersion(2);
        }

        // GLSurfaceView needs the client version to be set before setRenderer, which is why this
        // call comes after the branch above.
        setRenderer(this);

        // create player instance
        _player = new Player(context);
    }

    public Player getPlayer() {
        return _player;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (_player != null) {
            return _player.handleTouchEvent(e);
        } else {
            return super.onTouchEvent(e);
        }
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        // With no native handle, Player.render creates the native instance instead of drawing, so
        // the first DRAW frame only initializes.
        if (_drawAction == DrawAction.DRAW)        
            _player.render();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // This runs without the DRAW check, and Player.resize creates the native player if none
        // exists, including after destroy.
        _player.resize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        _drawAction = DrawAction.DRAW;
        // restoreResoures does nothing while the player has no native handle, as on the first
        // surface creation.
        _player.restoreResoures();
    }

    private Object _stopLock = new Object();

    /**
     * Pause the Player and disable rendering.
     * The work is queued on the GL thread.
     */
    public void pause() {
        synchronized (_stopLock) {
            // The lock is held while queueing, and doPause must take the same lock to notify, so
            // the notify cannot happen before wait() releases it.
            queueEvent(new Runnable() {
                public void run() {
                    doPause();
                }
            });
            try {
                // Any exception from wait, including interruption, is swallowed and the method
                // returns.
                _stopLock.wait();
            } catch (Exception ex) {}
        }
    }

    /**
     * Prefer using {@link #pause} or {@link #destroy}
     */
    public void stop() {
        pause();
    }

    private void doPause() {
        // go to disabled mode so 'render' will not be called
        _drawAction = DrawAction.DISABLED;
        // Player.pause marks the native player inactive only if a native handle exists.
        _player.pause();
        synchronized (_stopLock) {
            _stopLock.notifyAll();
        }
    }

    /**
     * Resume the Player and enable rendering.
     * The work is queued on the GL thread.
     */
    public void resume() {
        synchronized (_stopLock) {
            queueEvent(new Runnable() {
                public void run() {
                    doResume();
                }
            });
            try {
                _stopLock.wait();
            } catch (Exception ex) {}
        }
    }

    private void doResume() {
        _player.resume();
        _drawAction = DrawAction.DRAW;
        synchronized (_stopLock) {
            _stopLock.notifyAll();
        }
    }

    /**
     * Disable rendering and destroy the player on the GL thread.
     */
    public void destroy() {
        // Unlike pause, rendering is disabled on the calling thread before the task is queued.
        _drawAction = DrawAction.DISABLED;
        synchronized (_stopLock) {
            queueEvent(new Runnable() {
                public void run() {
                    doDestroy();
                }
            });
            try {
                _stopLock.wait();
            } catch (Exception ex) {}
        }
    }

    private void doDestroy() {
        // Player.destroy releases the scene and the native player and clears the shader pool; a
        // later resize or render creates a new native player.
        _player.destroy();
        synchronized (_stopLock) {
            _stopLock.notifyAll();
        }
    }
}
