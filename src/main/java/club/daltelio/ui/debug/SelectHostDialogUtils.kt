/*
 * Deprecated holder for an empty SelectHostInterface, with no behaviour.
 */
package club.daltelio.ui.debug

@Deprecated("")
class SelectHostDialogUtils {
    interface SelectHostInterface {

    }
}
