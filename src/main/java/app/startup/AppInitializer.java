/*
 * Builds components declared in a metadata bundle, running each Initializer once after its
 * dependencies and caching what create returns. discoverAndInitialize keeps bundle keys whose
 * value equals a string resource, loads those classes, and records the Initializer subclasses
 * before initializing each one. doInitialize walks dependencies depth first. A single in-progress
 * set, shared across the whole pass, detects cycles, and initializedComponents caches the finished
 * results.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppInitializer
{
	/**
	 * Volatile so the unlocked first check in getInstance never sees a half-built instance.
	 */
	public static volatile AppInitializer instance;
	public final Context appContext;
	public final HashSet<Class<?>> discoveredInitializers;
	public final HashMap initializedComponents;
	public static final Object lock = new Object();

	public AppInitializer(Context context)
	{
		appContext = context.getApplicationContext();
		discoveredInitializers = new HashSet<>();
		initializedComponents = new HashMap<>();
	}

	public static AppInitializer getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				// Rechecked under the lock because another thread may have created the instance
				// between the first check and taking the lock.
				if (instance == null)
				{
					instance = new AppInitializer(context);
				}
			}
		}
		return instance;
	}

	public final void discoverAndInitialize(Bundle bundle) {
		try {
			// string resource whose value marks initializer entries in the metadata bundle
			String string = appContext.getString(2131755040);
			// A null bundle discovers nothing and initializes nothing.
			if (bundle != null) {
				HashSet hashSet = new HashSet();
				for (String str : bundle.keySet()) {
					if (string.equals(bundle.getString(str, null))) {
						// A key whose class cannot be loaded aborts discovery with
						// ClassNotFoundException, which is rethrown below as StartupException.
						Class classCls = Class.forName(str);
						if (Initializer.class.isAssignableFrom(classCls)) {
							discoveredInitializers.add(classCls);
						}
					}
				}
				// Covers every class discovered on this instance so far; those already built are
				// served from the cache.
				Iterator it = discoveredInitializers.iterator();
				while (it.hasNext()) {
					doInitialize((Class) it.next(), hashSet);
				}
			}
		} catch (ClassNotFoundException e) {
			throw new StartupException(e);
		}
	}

	public final Object doInitialize(Class cls, HashSet hashSet) {
		boolean isTraceEnabled = androidx.tracing.Trace.isEnabled();
		try {
			if (isTraceEnabled) {
				androidx.tracing.Trace.beginSection(cls.getSimpleName());
			}
			// The set holds classes whose create has not finished, so meeting one again (A needs
			// B, B needs A) means a cycle. Nested calls run inside the outer try, so callers
			// receive this wrapped in StartupException.
			if (hashSet.contains(cls)) {
				throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
			}
			Object obj;
			if (!initializedComponents.containsKey(cls)) {
				hashSet.add(cls);
				try {
					Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
					List list = initializer.dependencies();
					if (!list.isEmpty()) {
						Iterator it = list.iterator();
						while (it.hasNext()) {
							Class clsCls = (Class) it.next();
							if (!initializedComponents.containsKey(clsCls)) {
								doInitialize(clsCls, hashSet);
							}
						}
					}
					Object objCreate = initializer.create(appContext);
					// Removed from the in-progress set only after create succeeds, then cached so
					// later requests get the same object.
					hashSet.remove(cls);
					initializedComponents.put(cls, objCreate);
					obj = objCreate;
				} catch (Throwable th2) {
					throw new StartupException(th2);
				}
			} else {
				obj = initializedComponents.get(cls);
			}
			return obj;
		} finally {
			Trace.endSection();
		}
	}
}
