/*
 * Thin static wrappers over the commons-lang3 ClassUtils and ArrayUtils helpers, adding no checks
 * or logic of their own.
 */
package cn.jiguang.e;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;

import java.util.List;

/**
 * 类与数组工具
 */
final class d {

	/**
	 * 类及其父类实现的全部接口，按出现顺序去重；null 返回 null
	 */
	static List<Class<?>> a(Class<?> cls) {
		return ClassUtils.getAllInterfaces(cls);
	}

	/**
	 * 各参数的类型，null 参数对应 null
	 */
	static Class<?>[] a(Object... array) {
		// A Class<?>[] argument picks the overload below instead, since Java prefers the more
		// specific non-varargs parameter type.
		return ClassUtils.toClass(array);
	}

	/**
	 * null 转为空数组
	 */
	static Class<?>[] a(Class<?>[] array) {
		return ArrayUtils.nullToEmpty(array);
	}

	/**
	 * null 转为空数组
	 */
	static Object[] b(Object[] array) {
		return ArrayUtils.nullToEmpty(array);
	}
}
