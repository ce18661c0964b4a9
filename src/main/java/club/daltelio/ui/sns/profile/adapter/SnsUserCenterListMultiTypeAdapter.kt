/*
 * Builds the user center list adapter by registering three view holder creators, for photos, video
 * and list photo items, with the creator manager inherited from BaseMultiTypeAdapter.
 */
package club.daltelio.ui.sns.profile.adapter

import club.daltelio.baselibrary.widget.recyclerview.BaseMultiTypeAdapter
import club.daltelio.ui.sns.profile.viewholders.SnsUserCenterListPhotoViewHolderCreator
import club.daltelio.ui.sns.profile.viewholders.SnsUserCenterPhotosViewHolderCreator
import club.daltelio.ui.sns.profile.viewholders.SnsUserCenterVideoViewHolderCreator

class SnsUserCenterListMultiTypeAdapter : BaseMultiTypeAdapter() {
    init {
        // Done in init so all three creators are registered before the adapter is attached to a
        // list.
        creatorManager.apply {
            addCreator(SnsUserCenterPhotosViewHolderCreator())
            addCreator(SnsUserCenterVideoViewHolderCreator())
            addCreator(SnsUserCenterListPhotoViewHolderCreator())
        }
    }
}
