/*
 * Method annotation kept at runtime, so reflection can read its key, event name and properties
 * string from any annotated method.
 */
package app.analytics.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EventLog {

    /**
     * 需要记录日志的钥匙
     */
    String key() default "";

    /**
     * 日志的事件名称eventName
     */
    String eventName() default "";

    /**
     * 附加属性，默认为空 JSON 对象
     */
    String properities() default "{}";

}
