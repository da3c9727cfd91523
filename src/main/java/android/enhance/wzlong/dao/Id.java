/*
 * Marks an entity field as the table's primary key, with an optional key name and a generation
 * mode chosen by increment().
 */
package android.enhance.wzlong.dao;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @描述: 表字段主键注解类
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Id {
    
    // Equals the default of increment(), so a bare @Id means auto-increment; NORMAL is the only
    // other named mode.
    public static final int AUTO_INCREMENT = 1;
    
    public static final int NORMAL = 2;
    
    /**
     * 主属性名称
     */
    String name() default "";
    
    /**
     * 主属性生成方式(默认为自增长)
     */
    int increment() default 1;
    
}
