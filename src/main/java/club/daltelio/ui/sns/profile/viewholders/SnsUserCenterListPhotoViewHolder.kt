/*
 * Renders one row holding up to two note covers side by side from a List of SnsNote: the first
 * item goes into slot one, the second into slot two, and any further items are ignored. Each bind
 * first resets both slots to hidden with no video badge, then shows only the slots that have data.
 * Picture notes show their first related image, and video notes show their screenshot plus the
 * badge. Taps go to the item click listener, which must implement
 * IBaseSnsUserCenterRecyclerViewInterface. From Lollipop on, both cards get clipped with rounded
 * corners.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.annotation.TargetApi
import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView

import androidx.cardview.widget.CardView

import club.daltelio.R
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.view.IBaseSnsUserCenterRecyclerViewInterface
import club.daltelio.utils.ImageUtils

class SnsUserCenterListPhotoViewHolder(val parent: ViewGroup) :
    BaseViewHolder<List<SnsNote>>(parent, R.layout.sns_user_center_list_photo) {

    /**
     * Makes the photo square by setting its height to its width. Before layout, the width is 0, so
     * the height falls back to half of the screen width minus 30dp. For example, on a 1080px
     * screen at density 3: (1080 - 90) / 2 = 495.
     */
    private fun adjustPhotoSize(view: FrescoImageView) {
        val params = view.layoutParams
        val width = view.width
        params.height =
            if (width == 0) (ScreenUtils.getScreenWidth() - DensityUtils.dipToPx(
                itemView.context,
                30f
            )) / 2 else width
    }

    /**
     * The cast throws if the listener is null or does not implement
     * IBaseSnsUserCenterRecyclerViewInterface, so the adapter must set such a listener before any
     * tap.
     */
    private fun openNote(snsNote: SnsNote) {
        (mRecyclerItemViewClickListener as IBaseSnsUserCenterRecyclerViewInterface).onNoteClick(
            snsNote
        )
    }

    private fun loadImage(view: FrescoImageView, url: String, blur: Boolean, defaultImg: Int) {
        ImageUtils.loadImage(view, url, blur, defaultImg)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setOutlineProvider(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The radius is computed once for each call, and selfRect is reused by every
            // getOutline call, so outlines are built without new allocations.
            val radius = ScreenUtils.dp2px(parent.context, 2f)
            val selfRect = Rect()

            view.clipToOutline = true
            view.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    // If the view has no background, selfRect keeps its previous bounds, which are
                    // empty before any copy has happened.
                    view?.background?.copyBounds(selfRect)
                    outline?.setRoundRect(
                        0,
                        0,
                        selfRect.width(),
                        selfRect.height(),
                        radius.toFloat()
                    )
                }
            }
        }
    }

    /**
     * Any noteType other than 1 or 2 leaves the badge as bindData set it (GONE) and passes an
     * empty URL.
     */
    private fun bindNoteCover(photo: FrescoImageView, video: View, snsNote: SnsNote) {
        var url: String? = ""

        // 1 = picture note, 2 = video note
        when (snsNote.noteType) {
            1 -> {
                video.visibility = View.GONE
                // A picture note with no images, or a null list, keeps the empty URL.
                if (snsNote.relateImgs != null && snsNote.relateImgs!!.isNotEmpty()) {
                    url = snsNote.relateImgs!![0]
                }
            }
            2 -> {
                video.visibility = View.VISIBLE
                // A video note must carry relateVideo, or the !! here throws.
                url = snsNote.relateVideo!!.screenshotUrl
            }
        }

        // A null screenshot URL is turned into an empty string, and lazy_load is passed as the
        // default image.
        loadImage(photo, url ?: "", false, R.drawable.lazy_load)
    }

    override fun bindData(data: List<SnsNote>) {
        super.bindData(data)
        adjustPhotoSize(containerView.findViewById<FrescoImageView>(R.id.sns_user_center_photo_one))
        adjustPhotoSize(containerView.findViewById<FrescoImageView>(R.id.sns_user_center_photo_two))
        // Holders are recycled, so both slots are reset on each bind; otherwise a shorter list
        // would keep showing the previous row's covers or badges.
        containerView.findViewById<FrescoImageView>(R.id.sns_user_center_photo_one).visibility =
            View.INVISIBLE
        containerView.findViewById<FrescoImageView>(R.id.sns_user_center_photo_two).visibility =
            View.INVISIBLE
        containerView.findViewById<ImageView>(R.id.sns_user_center_photo_one_video).visibility =
            View.GONE
        containerView.findViewById<ImageView>(R.id.sns_user_center_photo_two_video).visibility =
            View.GONE

        // An empty list collapses slot one to GONE rather than INVISIBLE.
        if (!data.isEmpty()) {
            containerView.findViewById<FrescoImageView>(R.id.sns_user_center_photo_one).visibility =
                View.VISIBLE
            bindNoteCover(
                containerView.findViewById<FrescoImageView>(R.id.sns_user_center_photo_one),
                containerView.findViewById<ImageView>(R.id.sns_user_center_photo_one_video),
                data[0]
            )
        } else {
            containerView.findViewById<FrescoImageView>(R.id.sns_user_center_photo_one).visibility =
                View.GONE
        }

        // A single-item list collapses slot two, so that slot is only shown when a second note
        // exists.
        if (data.size > 1) {
            containerView.findViewById<FrescoImageView>(R.id.sns_user_center_photo_two).visibility =
                View.VISIBLE
            bindNoteCover(
                containerView.findViewById<FrescoImageView>(R.id.sns_user_center_photo_two),
                containerView.findViewById<ImageView>(R.id.sns_user_center_photo_two_video),
                data[1]
            )
        } else {
            containerView.findViewById<FrescoImageView>(R.id.sns_user_center_photo_two).visibility =
                View.GONE
        }

        // The listener captures this bind's list, and the size check repeats the visibility rule
        // so a tap on an empty slot does nothing.
        containerView.findViewById<CardView>(R.id.sns_user_center_photo_one_layout)
            .setOnClickListener {
                if (!data.isEmpty()) {
                    openNote(data[0])
                }
            }

        containerView.findViewById<CardView>(R.id.sns_user_center_photo_two_layout)
            .setOnClickListener {
                if (data.size > 1) {
                    openNote(data[1])
                }
            }

        // The outline providers are reinstalled on every bind, and each call replaces the previous
        // provider.
        setOutlineProvider(containerView.findViewById<CardView>(R.id.sns_user_center_photo_one_layout))
        setOutlineProvider(containerView.findViewById<CardView>(R.id.sns_user_center_photo_two_layout))
    }
}
