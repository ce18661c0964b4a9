/*
 * An abstract generic pool base with no members beyond an empty companion object.
 */
package club.daltelio.baselibrary.objectpool

public abstract class ObjectPool<T> {

    companion object

}
