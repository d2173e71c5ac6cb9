// Stand-in for the crash reporting framework: no reports are sent anywhere.
package b.a.a.a.a.c;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a kit as depending on the kit classes listed in a().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface d {
    Class[] a();
}
