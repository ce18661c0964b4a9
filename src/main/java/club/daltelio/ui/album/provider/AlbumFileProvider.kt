/*
 * Subclasses FileProvider with no changes, giving the album its own provider class to declare.
 */
package club.daltelio.ui.album.provider

import androidx.core.content.FileProvider

class AlbumFileProvider : FileProvider()
