package app.analytics.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解方式实现日志的埋点，可以对方法进行注解产生日志埋点
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EventTrack {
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
