package club.daltelio.routerannotaions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Route paths that open the annotated class
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Router {
    /**
     * Each entry is one route path, so a class can answer several paths.
     */
    String[] value();
}
