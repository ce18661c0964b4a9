/*
 * Contract for registering an ActivityResultListener with a host.
 */
package club.daltelio.baselibrary.view

interface IActivityResults {
    fun addActivityResultListener(listener:ActivityResultListener)
}
