package app.anim;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for an OpenGL surface view
 */
public class SurfaceRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Called when the surface is first created
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}
	
	
	/**
	 * Called when the surface's size changes
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	}
	
	
	/**
	 * Called when a frame is drawn
	 */
	public void onDrawFrame(GL10 gl)
	{
	}
}
