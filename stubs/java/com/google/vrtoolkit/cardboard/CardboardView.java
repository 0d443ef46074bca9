/*
 * Stand-in for the Cardboard SDK's CardboardView (a VR headset view, a device): a GLSurfaceView
 * whose GL frame calls the StereoRenderer's onNewFrame, onDrawEye once per eye (left and right in
 * VR mode, one monocular eye otherwise) and onFinishFrame.
 */
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own GLSurfaceView renderer and hands each surface and frame callback to the
 * StereoRenderer given to setRenderer.
 */
public class CardboardView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);
        void onDrawEye(Eye eye);
        void onFinishFrame(Viewport viewport);
        void onSurfaceChanged(int width, int height);
        void onSurfaceCreated(EGLConfig config);
        void onRendererShutdown();
    }

    private StereoRenderer mRenderer;
    private boolean mVRMode = true;
    private ScreenParams mScreenParams;
    private final HeadTransform mHeadTransform = new HeadTransform();
    private final Viewport mViewport = new Viewport();

    public CardboardView(Context context) {
        super(context);
    }

    public CardboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(StereoRenderer renderer) {
        mRenderer = renderer;
        setEGLContextClientVersion(2);
        super.setRenderer(this);
    }

    /**
     * Does nothing in this stub, unlike the Cardboard SDK, where it shows or hides the settings
     * button.
     */
    public void setSettingsButtonEnabled(boolean enabled) {
    }

    public void updateScreenParams(ScreenParams screenParams) {
        mScreenParams = screenParams;
    }

    public void setVRModeEnabled(boolean enabled) {
        mVRMode = enabled;
    }

    public boolean getVRMode() {
        return mVRMode;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mRenderer.onSurfaceCreated(config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewport.width = width;
        mViewport.height = height;
        mRenderer.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mRenderer.onNewFrame(mHeadTransform);
        if (mVRMode) {
            mRenderer.onDrawEye(new Eye(Eye.Type.LEFT));
            mRenderer.onDrawEye(new Eye(Eye.Type.RIGHT));
        } else {
            mRenderer.onDrawEye(new Eye(Eye.Type.MONOCULAR));
        }
        mRenderer.onFinishFrame(mViewport);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRenderer != null) mRenderer.onRendererShutdown();
        super.onDetachedFromWindow();
    }
}
