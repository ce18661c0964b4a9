package club.daltelio.ui.album.config

/**
 * 相册的的配置
 * @param columnCount 列数
 * @param maxSelectCount 最多可以选取几张
 * @param previewCount 最多可以预览几张
 * @param cameraPath 拍照的图片前缀
 */
class AlbumConfig(
    val columnCount: Int,
    val maxSelectCount: Int,
    val previewCount: Int,
    cameraPath: String
)
