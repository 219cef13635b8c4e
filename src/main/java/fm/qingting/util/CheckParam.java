/*
 * Runtime-retained annotation for fields whose allowNull element, false by default, records
 * whether the marked field may hold null.
 */
package fm.qingting.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckParam {
	boolean allowNull() default false;
}
