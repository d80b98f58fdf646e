// Stand-in of the workflow host: on a field, a method or a parameter, describes a text port of a unit.
package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface StringPortParam {
	String uid();

	String name();

	boolean isInput() default false;

	boolean isOutput() default false;

	boolean isPassword() default false;

	boolean isScript() default false;

	int scriptFormat() default 0;
}
