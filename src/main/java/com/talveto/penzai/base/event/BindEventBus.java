/*
 * Marker annotation with no elements, kept at runtime on types so reflection can detect whether a
 * class carries it.
 */
package com.talveto.penzai.base.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindEventBus {
}
