/*
 * Declares an empty interface with no members and no behavior.
 */
package club.daltelio.ui.address

interface SelectAddressApi
