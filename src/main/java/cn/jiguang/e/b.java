package cn.jiguang.e;

import org.apache.commons.lang3.ClassUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

/**
 * 成员访问与参数匹配工具
 */
final class b {
	/**
	 * A declaring class with none of these bits set is package-private.
	 */
	private static final int ACCESS_TEST = Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE;

	/** 基本类型按可放宽转换的顺序排列 */
	private static final Class<?>[] ORDERED_PRIMITIVE_TYPES = { Byte.TYPE, Short.TYPE,
			Character.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE };

	/**
	 * A public member of a package-private class cannot be called through reflection from outside
	 * its package unless it is made accessible; this does so.
	 *
	 * @return 是否设置成功
	 */
	static boolean a(AccessibleObject o) {
		if (o == null || o.isAccessible()) {
			return false;
		}
		// Every AccessibleObject passed in must also be a Member, or this cast throws.
		Member m = (Member) o;
		if (Modifier.isPublic(m.getModifiers())
				&& (m.getDeclaringClass().getModifiers() & ACCESS_TEST) == 0) {
			try {
				o.setAccessible(true);
				return true;
			} catch (SecurityException ex) {
				// 不允许时保持原样
			}
		}
		return false;
	}

	/**
	 * 成员是否为 public 且不是编译器生成的
	 */
	static boolean a(Member m) {
		return m != null && Modifier.isPublic(m.getModifiers()) && !m.isSynthetic();
	}

	/**
	 * 参数类型能否逐个赋给目标类型（可放宽、可装箱拆箱）
	 */
	static boolean a(Class<?>[] classArray, Class<?>[] toClassArray, boolean autoboxing) {
		return ClassUtils.isAssignable(classArray, toClassArray, autoboxing);
	}

	/**
	 * Compares two parameter lists by how far the actual argument types must be converted to fit
	 * them: a negative number when left fits better, positive when right does, 0 when equal.
	 */
	static int a(Class<?>[] left, Class<?>[] right, Class<?>[] actual) {
		// Example: an Integer argument costs 0.1 against int and 0.2 against long, so the int list
		// wins.
		return Float.compare(cost(actual, left), cost(actual, right));
	}

	private static float cost(Class<?>[] srcArgs, Class<?>[] destArgs) {
		float total = 0.0f;
		// destArgs must be at least as long as srcArgs.
		for (int i = 0; i < srcArgs.length; i++) {
			total += cost(srcArgs[i], destArgs[i]);
		}
		return total;
	}

	/**
	 * Steps up the class hierarchy to the target (1 each, 0.25 to an interface, 1.5 more when it is
	 * never reached); primitive targets are costed by promotion.
	 */
	private static float cost(Class<?> srcClass, Class<?> destClass) {
		if (destClass.isPrimitive()) {
			return primitiveCost(srcClass, destClass);
		}
		float cost = 0.0f;
		while (srcClass != null && !destClass.equals(srcClass)) {
			// An implemented interface costs 0.25 however far up it is declared, e.g. ArrayList to
			// List.
			if (destClass.isInterface() && ClassUtils.isAssignable(srcClass, destClass)) {
				cost += 0.25f;
				break;
			}
			cost++;
			srcClass = srcClass.getSuperclass();
		}
		// Also reached for a null argument type, which costs 1.5 against any object target.
		if (srcClass == null) {
			cost += 1.5f;
		}
		return cost;
	}

	/**
	 * 0.1 for unboxing and 0.1 for each widening step towards the target.
	 */
	private static float primitiveCost(Class<?> srcClass, Class<?> destClass) {
		float cost = 0.0f;
		Class<?> cls = srcClass;
		if (!cls.isPrimitive()) {
			cost += 0.1f;
			cls = ClassUtils.wrapperToPrimitive(cls);
		}
		// Widening follows the array order, e.g. byte to int passes short and char: 0.3.
		for (int i = 0; cls != destClass && i < ORDERED_PRIMITIVE_TYPES.length; i++) {
			if (cls == ORDERED_PRIMITIVE_TYPES[i]) {
				cost += 0.1f;
				if (i < ORDERED_PRIMITIVE_TYPES.length - 1) {
					cls = ORDERED_PRIMITIVE_TYPES[i + 1];
				}
			}
		}
		return cost;
	}
}
