/*
 * Wraps commons-lang3 Validate.isTrue as a single static argument check for this package.
 */
package cn.jiguang.e;

import org.apache.commons.lang3.Validate;

/**
 * 参数校验
 */
final class e {

	/**
	 * 条件不成立时抛出 IllegalArgumentException，信息为 String.format(message, values)
	 */
	static void a(boolean expression, String message, Object... values) {
		Validate.isTrue(expression, message, values);
	}
}
