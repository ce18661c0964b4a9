/*
 * Declares a promise contract: resolve takes any value, and reject takes a code and a message.
 */
package club.daltelio.rn.modules

interface CustomPromise {

    fun resolve(value: Any?)

    fun reject(code: String, message: String)
}
