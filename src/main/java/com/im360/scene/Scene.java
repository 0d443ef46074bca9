/*
 * Wraps a native scene node, adding its camera and an event dispatcher built on the same handle.
 * init, run by the two-argument constructor and by subclasses, wraps the native scene's camera as
 * an owned Camera. The active flag and file loading go to native calls, and listener registration
 * is delegated to the dispatcher.
 */
package com.im360.scene;

import com.im360.event.EventDispatcher;
import com.im360.event.EventListener;
import com.im360.event.IEventDispatcher;

public class Scene extends Node implements IEventDispatcher {
    private EventDispatcher _eventDispatcher;

    private Camera _camera;

    protected Scene() {
        _eventDispatcher = new EventDispatcher();
    }

    /**
     * The event dispatcher borrows the scene's native handle, which the scene owns.
     */
    public Scene(long nativeHandle) {
        super(nativeHandle);
        _eventDispatcher = new EventDispatcher(nativeHandle, false);
    }

    public Scene(long nativeHandle, boolean takeOwnership) {
        super(nativeHandle, takeOwnership);
        // Here the dispatcher gets the same ownership flag as the scene.
        _eventDispatcher = new EventDispatcher(nativeHandle, takeOwnership);

        init(nativeHandle, takeOwnership);
    }

    @Override
    protected void init(long nativeHandle, boolean takeOwnership) {
        super.init(nativeHandle, takeOwnership);

        // A 0 handle leaves _camera unset, so getCamera can return null.
        if (nativeHandle != 0) {
            long h = jniGetCamera(nativeHandle);
            _camera = new Camera(h, true);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Calls Node's release directly, so subclass overrides of release are not run from here.
        super.release();
        super.finalize();
    }

    public Camera getCamera() {
        return _camera;
    }

    public void setCamera(Camera camera) {
        // The Java reference is replaced even when the handle is 0, in which case the native scene
        // is not told.
        _camera = camera;
        if (getNativeHandle() != 0) {
            jniSetCamera(getNativeHandle(), camera.getNativeHandle());
        }
    }

    public Node getRoot() {
        return null;
    }

    public void setIsActive(boolean isActive) {
        if (getNativeHandle() != 0) {
            jniSetIsActive(getNativeHandle(), isActive);
        }
    }

    public boolean getIsActive() {
        // Short-circuits to false on a 0 handle without calling native code; fromFile does the
        // same.
        return getNativeHandle() != 0 && jniGetIsActive(getNativeHandle());
    }

    public boolean fromFile(String filePath) {
        return getNativeHandle() != 0 && jniFromFile(getNativeHandle(), filePath);
    }

    // -- IEventDispatcher
    @Override
    public void addEventListener(EventListener listener) {
        _eventDispatcher.addEventListener(listener);
    }

    @Override
    public void removeEventListener(EventListener listener) {
        _eventDispatcher.removeEventListener(listener);
    }

    private native boolean jniFromFile(long sceneHandle, String filePath);

    private native void jniSetCamera(long sceneHandle, long cameraHandle);

    private native long jniGetCamera(long sceneHandle);

    private native void jniSetIsActive(long sceneHandle, boolean isActive);

    private native boolean jniGetIsActive(long sceneHandle);

    private native void jniDestroy(long sceneHandle);
}
