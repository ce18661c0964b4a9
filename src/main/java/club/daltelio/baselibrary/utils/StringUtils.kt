/*
 * Null-tolerant string tests and regex checks: null always counts as empty and blank, and it never
 * matches a pattern. The e-mail and password patterns are mutable strings compiled on every check,
 * while the host pattern is compiled once.
 */
package club.daltelio.baselibrary.utils

import java.util.regex.Pattern

/**
 * String checks used across the app. The e-mail and password patterns are the defaults until the
 * server's login config replaces them.
 */
object StringUtils {

    /**
     * Pattern.matches compiles this text on every call, so a newly assigned pattern takes effect
     * at the next check. The match must cover the whole input.
     */
    @JvmStatic
    var emailRegex: String = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"

    /**
     * Six to twenty characters, none of them whitespace.
     */
    @JvmStatic
    var pwdRegex: String = "^\\S{6,20}$"

    private val hostPattern = Pattern.compile("^(https?://)?[A-Za-z0-9.-]+(:\\d{1,5})?/?$")

    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

    @JvmStatic
    fun isNotEmpty(s: CharSequence?): Boolean = !isEmpty(s)

    /**
     * Blank also covers whitespace-only text, e.g. "  " is blank but not empty.
     */
    @JvmStatic
    fun isBlank(s: CharSequence?): Boolean = s == null || s.isBlank()

    @JvmStatic
    fun isNotBlank(s: CharSequence?): Boolean = !isBlank(s)

    /**
     * Joins with commas, e.g. [gb, us] gives "gb,us".
     */
    @JvmStatic
    fun join(list: Collection<*>?): String = list?.joinToString(",") ?: ""

    /**
     * Matches only the whole input, e.g. "a+" matches "aaa" but not "aab". A malformed regex
     * throws PatternSyntaxException.
     */
    @JvmStatic
    fun matches(regex: String, s: CharSequence?): Boolean = s != null && Pattern.matches(regex, s)

    /**
     * Removes every match of the pattern, e.g. "[^a-z]" on "a-b.c" gives "abc".
     */
    @JvmStatic
    fun removePattern(regex: String, s: String?): String? = s?.replace(Regex(regex), "")

    @JvmStatic
    fun isValidEmail(s: CharSequence?): Boolean = matches(emailRegex, s)

    @JvmStatic
    fun isValidPassword(s: CharSequence?): Boolean = matches(pwdRegex, s)

    /**
     * A host with an optional http(s) scheme and port, e.g. "127.0.0.1:8080" or
     * "https://app.store.example/".
     */
    @JvmStatic
    fun isValidHost(s: String?): Boolean = s != null && hostPattern.matcher(s).matches()
}
