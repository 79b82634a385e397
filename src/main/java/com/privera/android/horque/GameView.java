/*
 * Renders the engine on a GLES 2.0 surface and calls it from the GL thread. The first surface
 * starts the engine and runs its entry script, later surfaces make it invalidate its GL state, and
 * size changes and frames are forwarded. Every engine call sits between HorqueActivity.lockNative
 * and unlockNative, and nothing reaches the engine before HorqueActivity reports initialization.
 */
package com.privera.android.horque;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// the engine's GL surface: its renderer drives the engine through NativeBindings
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    // the engine is started once per process; every later context replaces a lost one
    private static boolean engineStarted = false;
    /**
     * Written by pause and resume, read by onDrawFrame on the GL thread.
     */
    private volatile boolean paused = false;

    public GameView(Context context)
    {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    private static boolean engineReady()
    {
        return engineStarted && HorqueActivity.isInitialized();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Before initialization the engine is neither started nor told of the surface, so a later
        // surface creation is what starts it.
        if(!HorqueActivity.isInitialized())
        {
            return;
        }
        HorqueActivity.lockNative();
        if(!engineStarted)
        {
            NativeBindings.Init();
            NativeBindings.RunEntryScript();
            engineStarted = true;
        }
        else
        {
            NativeBindings.InvalidateGLState();
        }
        NativeBindings.ContextAcquired();
        HorqueActivity.unlockNative();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        if(engineReady())
        {
            HorqueActivity.lockNative();
            NativeBindings.SurfaceChanged(width, height);
            HorqueActivity.unlockNative();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        if(engineReady())
        {
            HorqueActivity.lockNative();
            NativeBindings.Tick(paused);
            HorqueActivity.unlockNative();
        }
    }

    public void pause()
    {
        // paused is set before onPause stops the GL thread and cleared only after onResume
        // restarts it, so frames around either switch pass true to Tick.
        paused = true;
        if(engineReady())
        {
            HorqueActivity.lockNative();
            NativeBindings.Pause();
            HorqueActivity.unlockNative();
        }
        onPause();
    }

    public void resume()
    {
        onResume();
        paused = false;
        if(engineReady())
        {
            HorqueActivity.lockNative();
            NativeBindings.Resume();
            HorqueActivity.unlockNative();
        }
    }
}
