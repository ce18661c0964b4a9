/*
 * Wraps a single ConfigItem bundle entry as a read-only payload.
 */
package club.daltelio.rn.update.event

import club.daltelio.rn.update.model.ConfigItem

class UpdateBundleEvent(val bundle: ConfigItem)
