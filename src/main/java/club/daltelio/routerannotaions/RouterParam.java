package club.daltelio.routerannotaions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//路由跳转，需要将上一个页面的数据从bundle当中取出来的，加上这个注解，其他的就不会了
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface RouterParam {

}
