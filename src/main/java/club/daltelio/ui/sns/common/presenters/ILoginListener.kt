/*
 * Lets callers register a listener that is told when login succeeds.
 */
package club.daltelio.ui.sns.common.presenters

interface ILoginListener {

    interface ILoginStatusChangeListener {
        fun onLoginSuccess()
    }

    fun addLoginStatusChangeListener(listener: ILoginStatusChangeListener)
}
