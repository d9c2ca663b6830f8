package com.selnenia.bankofbeirut.checkinandwin;

import android.content.Context;
import android.content.res.Resources;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host emulation: appcompat's TintResources is built through the old Resources constructor, which
 * takes the system class loader. On a device that loader holds the framework; under Robolectric
 * it holds the uninstrumented android-all, so framework drawables with classes of their own (the
 * ProgressBar's) fail. This keeps the wrapped Resources' class loader instead.
 */
@Implements(className = "android.support.v7.widget.TintResources", isInAndroidSdk = false)
public class ShadowTintResources extends org.robolectric.shadows.ShadowResources {
	@RealObject
	private Resources tintResources;

	@Implementation
	protected void __constructor__(Context context, Resources resources) {
		ReflectionHelpers.setField(tintResources, "mContextRef", new WeakReference<Context>(context));
		ReflectionHelpers.setField(Resources.class, tintResources, "mClassLoader",
				ReflectionHelpers.getField(resources, "mClassLoader"));
	}
}
