/*
 * Null-tolerant list helpers. getItem returns null for a null or empty list or any index outside 0
 * to size-1, such as index 3 of a three-item list, and isEmpty treats null as empty.
 */
package club.daltelio.baselibrary.utils;

import java.util.List;

/**
 * List相关工具类
 */

public class ListUtils {
    public static <T> T getItem(List<T> list,int index){
        T item = null;
        if(list!=null && !list.isEmpty() && index>=0 && index <= list.size()-1){
            item = list.get(index);
        }
        return item;
    }

    public static boolean isEmpty(List list){
        boolean isEmpty = true;
        if(list!=null && !list.isEmpty()){
            isEmpty = false;
        }
        return isEmpty;
    }

    public static boolean isNotEmpty(List list){
        return !isEmpty(list);
    }

}
