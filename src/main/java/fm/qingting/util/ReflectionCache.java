/*
 * Looks classes up by name through reflection and memoizes two results: a constructor per class
 * and argument count, and the object a class's static getInstance() returns. Both maps share the
 * instance's monitor with clearCaches, which makes the next calls reflect again. Failures reach
 * callers as QtException with code 2 and the class name.
 */
package fm.qingting.util;

import fm.qingting.exception.QtException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Classes found by name for the versioned API and parameter packages, with their constructors and
 * singletons kept after the first look-up.
 */
public class ReflectionCache {

	private static class SingletonContainer {
		private static ReflectionCache instance = new ReflectionCache();
	}

	public static ReflectionCache getInstance() {
		return SingletonContainer.instance;
	}

	private HashMap<String, Constructor<?>> constructors = new HashMap<String, Constructor<?>>();
	private HashMap<String, Object> singletons = new HashMap<String, Object>();

	private ReflectionCache() {
	}

	public synchronized void clearCaches() {
		constructors.clear();
		singletons.clear();
	}

	/**
	 * The constructor of className taking paramCount arguments.
	 */
	public synchronized Constructor<?> getConstroctor(String className, int paramCount) throws QtException {
		// The count is part of the key, so "a.B#1" and "a.B#2" cache different constructors of one
		// class.
		String key = className + "#" + paramCount;
		Constructor<?> constructor = constructors.get(key);
		if (constructor == null) {
			try {
				// Takes the first declared constructor, private ones included, with that many
				// parameters; getDeclaredConstructors has no set order, so overloads of equal
				// count give no fixed pick.
				for (Constructor<?> c : Class.forName(className).getDeclaredConstructors()) {
					if (c.getParameterTypes().length == paramCount) {
						constructor = c;
						break;
					}
				}
			} catch (ClassNotFoundException e) {
				throw new QtException("ReflectionCache.getConstroctor", 2, e, className);
			}
			if (constructor == null) {
				throw new QtException("ReflectionCache.getConstroctor", 2, null, className);
			}
			constructor.setAccessible(true);
			constructors.put(key, constructor);
		}
		return constructor;
	}

	/**
	 * What the static getInstance() of className returns.
	 */
	public synchronized Object getSingletonInstance(String className) throws QtException {
		Object instance = singletons.get(className);
		if (instance == null) {
			try {
				Method getInstance = Class.forName(className).getMethod("getInstance");
				// getMethod finds only a public getInstance, and invoke with a null target runs it
				// as static. A null result is stored as null, so the next call reflects again.
				instance = getInstance.invoke(null);
			} catch (Exception e) {
				throw new QtException("ReflectionCache.getSingletonInstance", 2, e, className);
			}
			singletons.put(className, instance);
		}
		return instance;
	}
}
