package club.daltelio.ui.video.listener

interface ISelectVideoActivityListener {
    /**
     * isFull is passed with every selection change.
     */
    fun onSelectionChanged(isFull: Boolean)
    fun onSelectCancelled()
}
