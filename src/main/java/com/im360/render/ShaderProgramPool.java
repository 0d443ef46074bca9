/*
 * Wraps one native shader program pool in a lazily created singleton: the private constructor
 * obtains a native handle and initializes it, setRootPath and clearAll forward to native calls on
 * that handle, and finalization destroys it when the handle is positive.
 */
package com.im360.render;

import com.im360.IObject;

public class ShaderProgramPool implements IObject
{
    private static ShaderProgramPool _instance = null;
    private long _handle;

    private ShaderProgramPool()
    {
        _handle = jniGetHandle();
        jniInit(_handle);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two pools, each with its own native
     * handle.
     */
    static public synchronized ShaderProgramPool instance()
    {
        if (_instance == null)
        {
            _instance = new ShaderProgramPool();
        }
        return _instance;
    }

    @Override
    protected void finalize() throws Throwable
    {
        if (_handle > 0)
        {
            jniDestroy(_handle);
        }
        super.finalize();
    }

    @Override
    public long getNativeHandle()
    {
        return _handle;
    }

    public void setRootPath(String rootPath)
    {
        jniSetRootPath(_handle, rootPath);
    }

    public void clearAll()
    {
        jniClearAll(_handle);
    }

    private native long jniGetHandle();

    private native void jniInit(long handle);

    private native void jniDestroy(long handle);

    private native void jniSetRootPath(long handle, String rootPath);

    private native void jniClearAll(long handle);
}
