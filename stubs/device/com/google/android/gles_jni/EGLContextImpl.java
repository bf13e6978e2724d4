/*
 * Device stand-in: EGL10's EGL_NO_CONTEXT. It replaces android-all's class on the test class
 * path; the real one builds a GL binding that needs the device's native code.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return null;
	}
}
