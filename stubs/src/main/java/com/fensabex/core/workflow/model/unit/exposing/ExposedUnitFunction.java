// Stand-in of the workflow host: marks a method of a unit that other units call through a caller unit.
package com.fensabex.core.workflow.model.unit.exposing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExposedUnitFunction {
	String name();

	String uid();
}
