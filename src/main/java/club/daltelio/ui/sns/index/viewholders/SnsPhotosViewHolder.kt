/*
 * Shows a note with a grid of photos below the shared note content, and opens a full-screen photo
 * viewer when a photo is tapped. One adapter and one grid layout manager are created per holder
 * and reattached on each bind. The adapter calls back into onPhotoClicked, which reports a click
 * statistic and starts ViewPhotosActivity with every photo of the current note encoded into a
 * single string.
 */
package club.daltelio.ui.sns.index.viewholders

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.encode2
import club.daltelio.ui.sns.common.decorations.PhotoDecoration
import club.daltelio.ui.sns.common.listeners.IBaseSnsInterface
import club.daltelio.ui.sns.index.adapter.SnsPhotosAdapter
import club.daltelio.ui.sns.index.layoutmanager.PhotoGridLayoutManager
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.view.SnsContentLayout
import club.daltelio.ui.viewphotos.ViewPhotosActivity

import java.util.Hashtable

open class SnsPhotosViewHolder(parent: ViewGroup) :
        BaseSnsViewHolder(parent, R.layout.sns_photo), IPhotoClickListener {


    private var mPhotoAdapter: SnsPhotosAdapter = SnsPhotosAdapter(this)
    private var mGridLayoutManager: GridLayoutManager

    init {
        mGridLayoutManager = PhotoGridLayoutManager(parent.context, 6)

        // Added once here rather than in bindData, so a recycled holder does not stack
        // decorations.
        itemView.findViewById<RecyclerView>(R.id.photo_recycler_view).addItemDecoration(PhotoDecoration())
    }


    private fun addClickStat(view: View?) {
        val map = Hashtable<String, Any>()
        map["noteid"] = data!!.noteId
        val baseView = (mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView()

        StatAddEventUtil.reportEvent(view, 7, baseView, map)
    }

    /**
     * Appends each photo followed by a comma, so photos a and b become "a,b," before encode2 is
     * applied; getPhotos must not return null here.
     */
    private fun generateImagesStr(): String {
        val builder = StringBuilder()
        mPhotoAdapter.getPhotos()!!.forEach {
            builder.append(it).append(",")
        }

        return encode2(builder.toString())
    }

    private fun togglePhotoStatus(visible: Boolean) {

        if (itemView.findViewById<RecyclerView>(R.id.photo_recycler_view) != null) {
            itemView.findViewById<RecyclerView>(R.id.photo_recycler_view).visibility =
                if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Needs a bound note and a listener implementing IBaseSnsInterface, because addClickStat reads
     * both.
     */
    override fun onPhotoClicked(view: View?, index: Int) {
        addClickStat(view)
        val intent = Intent(itemView.context, ViewPhotosActivity::class.java)
        intent.putExtra("images", generateImagesStr())
        intent.putExtra("index", index)
        intent.putExtra("title", itemView.context.getString(R.string.title_sns))

        itemView.context.startActivity(intent)
    }

    override fun bindData(data: SnsNote) {
        super.bindData(data)

        setSnsViewListener(itemView.findViewById<SnsContentLayout>(R.id.content_layout))


        itemView.findViewById<RecyclerView>(R.id.photo_recycler_view).adapter = mPhotoAdapter
        itemView.findViewById<RecyclerView>(R.id.photo_recycler_view).layoutManager = mGridLayoutManager

        // With no images the grid is hidden; the adapter keeps its previous photos, but they are
        // not visible.
        if (data.relateImgs != null && !data.relateImgs!!.isEmpty()) {
            togglePhotoStatus(true)
            mPhotoAdapter.setPhotos(data.relateImgs)
            mPhotoAdapter.notifyDataSetChanged()
        } else {
            togglePhotoStatus(false)
        }
    }
}
