/*
 * Marks a parameter whose value GQConverterFactory wraps as a {blockName ...} block.
 */
package club.daltelio.baselibrary.net.retrofit

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Query(val blockName: String)
