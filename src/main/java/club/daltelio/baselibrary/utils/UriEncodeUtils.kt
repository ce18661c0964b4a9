/*
 * URL-decodes and URL-encodes strings as UTF-8, returning an empty string for null input and
 * logging errors rather than throwing.
 */
package club.daltelio.baselibrary.utils

import club.daltelio.baselibrary.log.ActionLog
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

fun decode(text: String?): String {
  // Empty or null input yields ""; a malformed escape such as "%zz" leaves the text undecoded.
  var result: String = text?.takeIf { it.isNotEmpty() } ?: return ""
  try {
    result = URLDecoder.decode(result, "UTF-8")
  } catch (e: UnsupportedEncodingException) {
    ActionLog.log("UriEncodeUtils", e.message)
    recordError(e)
  } catch (e: IllegalArgumentException) {
    ActionLog.log("UriEncodeUtils", e.message)
    recordError(e)
  }

  return result
}


fun encode2(text: String?): String {
  var result = text
  try {
    // Spaces, encoded as '+', become '%20', so "a b" gives "a%20b".
    result = URLEncoder.encode(result ?: "", "UTF-8")
        .replace("\\+".toRegex(), "%20")
  } catch (e: UnsupportedEncodingException) {
    ActionLog.log("UriEncodeUtils", e.message)
    recordError(e)
  } catch (e: IllegalArgumentException) {
    ActionLog.log("UriEncodeUtils", e.message)
    recordError(e)
  }

  return result ?: ""
}
