// Stand-in of the workflow host: names a plug-in unit and its input, output and fail triggers.
package com.fensabex.core.workflow.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UnitPluginImpl {
	long uid();

	String name();

	String version() default "1.0";

	String defaultInputTriggerUid() default "trgi";

	String defaultInputTriggerName() default "Trigger";

	String defaultOutputTriggerUid() default "trgo";

	String defaultOutputTriggerName() default "Done";

	String defaultFailTriggerUid() default "trgf";

	String defaultFailTriggerName() default "Failed";
}
