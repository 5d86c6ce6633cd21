/*
 * Calls a static method by name through reflection. The public entry turns the arguments into
 * parameter types, resolves a Method through c and invokes it with no receiver. c checks a static
 * cache keyed by class, name and parameter types. On a miss it tries an exact public match, then
 * scans the public methods for compatible ones. A candidate declared on a non-public class is
 * moved to a public interface (b) or a public superclass (a), and the best-ranked candidate is
 * kept. Every cache access locks on the map.
 */
package cn.jiguang.e;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 方法调用类
 */
public final class c {
	/**
	 * 方法缓存
	 */
	private static Map<String, Method> a;

	/******************************
	 ** 公共方法区
	 ******************************/
	/**
	 * 反射调用指定类的指定静态方法
	 * 
	 * @param clazz 要调用的类
	 * @return 指定方法的返回值
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Object a(Class clazz, String name,
			Object... params) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		params = d.b(params);
		Class<?>[] classes = d.a(d.a(params));
		params = d.b(params);
		Method method = c(clazz, name, classes);
		if (method == null) {
			throw new NoSuchMethodException(z[1] + name
					+ z[0] + clazz.getName());
		}
		// The receiver is null, so if the resolved method is an instance method, invoke throws
		// NullPointerException.
		return method.invoke(null, params);
	}

	private static Method a(Class<?> cls,
			String name, Class<?>... paramTypes) {
		Class<?> sup = cls;
		// Starts above cls and stops at the first public superclass, returning its getMethod
		// result (inherited public methods included) or null without looking further up.
		while ((sup = sup.getSuperclass()) != null) {
			// Looking for only an exact implementation
			if (Modifier.isPublic(sup.getModifiers())) {
				try {
					return sup.getMethod(name, paramTypes);
				} catch (NoSuchMethodException nsme) {
					return null;
				}
			}
		}
		return null;
	}
	// search for an interface supporting the method

    private static Method b(Class<?> cls,
			String name, Class<?>... paramTypes) {
		while (cls != null) {
			// Search through the superinterfaces for an implementation.
			Class<?>[] intfaces = cls.getInterfaces();
			for (int i = 0; i < intfaces.length; i++) {
				// Non-public interfaces are skipped along with their superinterfaces. On a miss in
				// a public one, the recursive call searches its superinterfaces, because an
				// interface's getSuperclass is null and that ends the inner loop.
				if (Modifier.isPublic(intfaces[i].getModifiers())) {
					try {
						return intfaces[i].getDeclaredMethod(
								name, paramTypes);
					} catch (NoSuchMethodException nsme) {
						// try the superinterface
						Method m = b(
								intfaces[i], name, paramTypes);
						if (m != null) {
							return m;
						}
					}
				}
			}
			cls = cls.getSuperclass();
		}
		return null;
	}

    private static Method c(Class<?> clazz, String metName,
			Class<?>... params) {
		// Build the cache key
		StringBuilder sb = new StringBuilder();
		sb.append(clazz.toString());
		sb.append("");
		sb.append(metName);

		if (params != null && params.length > 0) {
			for (Class<?> cls : params) {
				sb.append(cls.toString());
				sb.append("");
			}
		} else {
			// With no parameter types, the key ends in Void's class name instead of a list of
			// types.
			sb.append(Void.class.toString());
		}
		String key = sb.toString();
		Method method = null;
		synchronized (a) {
			method = a.get(key);
		}
		if (method != null) {
			if (!method.isAccessible()) {
				method.setAccessible(true);
			}
			return method;
		}
		try {
			method = clazz.getMethod(metName, params);
			b.a((AccessibleObject) method);
			synchronized (a) {
				a.put(key, method);
			}
			return method;
		} catch (NoSuchMethodException netFound) {
			// Fall back to the most specific compatible public method
			Method[] methods = clazz.getMethods();
			Method bestMatch = null;
			for (Method method1 : methods) {
				if (method1.getName().equals(metName)
						&& b
								.a(
										params,
										method1.getParameterTypes(),
										true)) {
					Method meth = method1;
					if (!b.a((Member) meth)) {
						meth = null;
					} else {
						Class<?> declarer = meth
								.getDeclaringClass();
						// If the method comes from a public class we'll just call it
						// otherwise we have to walk up the hierarchy to
						// find a public type that supports it
						if (!Modifier.isPublic(declarer
								.getModifiers())) {
							String name = meth.getName();
							Class<?>[] parameterTypes = meth
									.getParameterTypes();
							meth = b(
									declarer, name,
									parameterTypes);
							if (meth == null) {
								meth = a(
										declarer,
										name,
										parameterTypes);
							}
						}
					}
					// A later candidate replaces bestMatch only when b.a, comparing both type
					// lists against params, returns a negative value; otherwise the candidate seen
					// first stays.
					if (meth != null
							&& (bestMatch == null || b
									.a(
											meth.getParameterTypes(),
											bestMatch.getParameterTypes(),
											params) < 0)) {
						bestMatch = meth;
					}
				}
			}
			if (bestMatch != null) {
				b.a((AccessibleObject) bestMatch);
			}
			synchronized (a) {
				// bestMatch may be null here; a stored null reads as a miss at the cache check, so
				// the search runs again on the next call.
				a.put(key, bestMatch);
			}
			return bestMatch;
		}
	}

	/******************************
	 ** 静态区
	 ******************************/
	/**
	 * 字符串
	 */
	private static final String[] z;
	static {
		String[] strs = new String[] { "", "" };
		for (int n = 0; n < strs.length; n++) {
			char[] cs = strs[n].toCharArray();
			for (int temp = 0; temp < cs.length; temp++) {
				// Uses the same scheme as the other string table but with five different keys;
				// index 3 uses key 34.
				cs[temp] ^= temp % 5 == 0 ? 102 : temp % 5 == 1 ? 88 : temp % 5 == 2 ? 109 : temp % 5 == 3 ? 34 : 39;
			}
			strs[n] = new String(cs).intern();
		}
		z = strs;
	}

	static {
		a = new HashMap<String, Method>();
	}
}
