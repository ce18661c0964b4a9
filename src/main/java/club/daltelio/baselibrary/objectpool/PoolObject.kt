/*
 * Declares an empty generic class with only its default constructor.
 */
package club.daltelio.baselibrary.objectpool

public class PoolObject<T>
