/*
 * Carries one integer config version and no other state.
 */
package club.daltelio.rn.update.event

class RefreshBundleConfig(val configVersion: Int)
