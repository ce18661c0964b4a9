/*
 * Response code that bridge methods return when a required parameter is missing.
 */
package club.daltelio.rn.modules

val ERROR_PARAMETER = 1
