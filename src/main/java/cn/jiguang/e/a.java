/*
 * Reads, finds and writes fields through reflection. A lookup by class and name checks a static
 * cache first. On a miss it walks the class and its superclasses through declared fields, then
 * tries public fields on the classes d.a returns, and caches the outcome. The read and write
 * methods make the Field accessible before calling get or set. The cache is a plain HashMap shared
 * by every caller, so each access to it locks on the map.
 */
package cn.jiguang.e;

import android.text.TextUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 反射操作类
 */
public final class a {

	/**
	 * 字段缓存
	 */
	private static Map<String, Field> a;

	/**
	 * 获取指定类中的属性的值
	 * 
	 * @param fld 要获取值的字段
	 * @param obj 要获取值得对象实例
	 * @return 成功获取到指定属性的值
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static Object a(Field fld, Object obj)
			throws IllegalAccessException {
		e.a(fld != null, z[0]);
		if (!fld.isAccessible()) {
			fld.setAccessible(true);
		} else {
			b.a((AccessibleObject) fld);
		}
		// For a static field obj is ignored; for an instance field obj must be an instance of the
		// declaring class.
		return fld.get(obj);
	}

	/**
	 * 查找在给定类中的指定属性名称的字段.
	 *
	 * @param clazz 要查找属性的类
	 * @param fldName 要查找的属性名称
	 * @return 如果找到，则返回指定的属性反射对象
	 */
	public static Field a(Class<?> clazz, String fldName) {
		return a(clazz, fldName, true);
	}

    private static Field a(Class<?> clazz, String fldName,
			boolean allowSupertypes) {
		e.a(clazz != null, z[2]);
		e.a(!TextUtils.isEmpty(fldName), z[3]);

		String key = clazz.toString() + "" + fldName;
		Field fld = null;

		synchronized (a) {
			fld = a.get(key);
		}

		// A null stored in the cache reads as a miss here, so a failed lookup is searched again on
		// every call.
		if (fld != null) {
			if (!fld.isAccessible()) {
				fld.setAccessible(true);
			}
			return fld;
		}

		Class<?> curClazz = clazz;
		while (curClazz != null) {
			try {
				// getDeclaredField sees fields of any visibility but only in this one class, so
				// the declaration nearest to clazz wins and hides same-named superclass fields.
				fld = curClazz.getDeclaredField(fldName);
				if (!Modifier.isPublic(fld.getModifiers())) {
					fld.setAccessible(true);
				}
				synchronized (a) {
					a.put(key, fld);
				}
				return fld;
			} catch (NoSuchFieldException ex) {
				// Walk
			}
			curClazz = curClazz.getSuperclass();
		}

		for (Class<?> supertype : d.a(clazz)) {
			try {
				Field field = supertype.getField(fldName);
				// fld is assigned only after the first public match, so from a second match on,
				// the condition passed to e.a is false.
				e.a(fld == null, z[1],
						fldName, clazz);
				fld = field;
			} catch (NoSuchFieldException ex) {
				// Try next
			}
		}
		synchronized (a) {
			a.put(key, fld);
		}

		return fld;
	}

	/**
	 * 设置指定类的属性的值
	 * 
	 * @param fld 要进行写操作的字段
	 * @param obj 指定要进行写值得对象
	 * @param newValue 要写入的值
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static void a(Field fld, Object obj, Object newValue)
			throws IllegalAccessException {
		e.a(fld != null, z[0]);
		if (!fld.isAccessible()) {
			fld.setAccessible(true);
		} else {
			b.a((AccessibleObject) fld);
		}
		fld.set(obj, newValue);
	}

	/******************************
	 ** 静态区
	 ******************************/
	private static final String[] z;
	static {
		String[] strs = new String[] { "", "", "", "" };
		for (int n = 0; n < strs.length; n++) {
			char[] cs = strs[n].toCharArray();
			for (int temp = 0; temp < cs.length; temp++) {
				// Each char is XORed with one of five keys picked by its index mod 5; index 7
				// gives 7 % 5 = 2, which selects key 10.
				cs[temp] ^= temp % 5 == 0 ? 23 : temp % 5 == 1 ? 99 : temp % 5 == 2 ? 10 : temp % 5 == 3 ? 13 : 61;
			}
			strs[n] = new String(cs).intern();
		}
		z = strs;
	}

	static {
		a = new HashMap<String, Field>();
	}
}
