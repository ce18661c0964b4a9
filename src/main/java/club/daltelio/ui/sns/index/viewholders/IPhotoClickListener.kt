/*
 * Callback from a note's photo grid with the tapped view, which may be null, and its index.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.View

/**
 * Told which photo of a note's grid was tapped.
 */
interface IPhotoClickListener {
    fun onPhotoClicked(view: View?, index: Int)
}
