package club.daltelio.ui.video.listener

interface ISelectVideoActivityListener {
    /**
     * hasSelection is passed with every selection change.
     */
    fun onSelectionChanged(hasSelection: Boolean)
    fun onRecordVideoClick()
}
