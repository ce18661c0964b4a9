/*
 * Extends BaseMultiTypeAdapter with five view-holder creators for its different row kinds. It adds
 * two lookups over the mixed data list that consider only SnsNote items and skip every other row
 * type.
 */
package club.daltelio.ui.sns.index.adapter

import club.daltelio.baselibrary.widget.recyclerview.BaseMultiTypeAdapter
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.NoteAdsViewHolderCreator
import club.daltelio.ui.sns.index.viewholders.PopularTopAdsViewHolderCreator
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolderCreator
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolderCreator
import club.daltelio.ui.sns.index.viewholders.TipLayoutViewHolderCreator

class SnsListAdapter : BaseMultiTypeAdapter() {
    init {
        var manager = this.creatorManager
        manager.addCreator(NoteAdsViewHolderCreator())
        manager.addCreator(PopularTopAdsViewHolderCreator())
        manager.addCreator(TipLayoutViewHolderCreator())
        manager.addCreator(SnsPhotosViewHolderCreator())
        manager.addCreator(SnsVideoViewHolderCreator())
    }

    fun removeNote(snsNote: SnsNote) {
        // Notes are matched by noteId rather than by identity, and only the first match is
        // removed.
        for ((index, item) in data.withIndex()) {
            if (item is SnsNote && item.noteId == snsNote.noteId) {
                remove(index)
                return
            }
        }
    }

    fun getFirstNote(): SnsNote? {
        // Returns the first SnsNote in list order, or null if the list holds none.
        for ((_, item) in data.withIndex()) {
            if (item is SnsNote) {
                return item
            }
        }
        return null
    }
}
