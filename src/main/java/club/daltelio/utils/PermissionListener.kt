/*
 * Callback that receives one integer code from a permission request.
 */
package club.daltelio.utils

interface PermissionListener {
    fun onResult(result: Int)
}
