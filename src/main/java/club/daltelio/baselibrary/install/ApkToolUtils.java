/*
 * Declares an empty public class in the install package; it has no fields or methods.
 */
package club.daltelio.baselibrary.install;

public class ApkToolUtils {
}
