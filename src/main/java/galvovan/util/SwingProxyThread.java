/*
 * Marks the thread a method runs on when it is called through a SwingProxy: the event thread or another.
 */
package galvovan.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwingProxyThread {

    boolean onEDT();
}
