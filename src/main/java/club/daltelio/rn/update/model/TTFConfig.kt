/*
 * Immutable font entry holding a name, URI and two MD5 strings.
 */
package club.daltelio.rn.update.model

data class TTFConfig(val md5: String, val name: String, val ttfMD5: String, val uri: String)
