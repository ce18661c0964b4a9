/*
 * Copies the given BitmapInfo list into its own list. Null or empty input leaves that list empty,
 * so getPhotos never returns null, though the list it returns can be modified by callers.
 */
package club.daltelio.events;

import club.daltelio.ui.album.model.BitmapInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotosEvent {

    private List<BitmapInfo> photos = new ArrayList<>();

    public SelectPhotosEvent(List<BitmapInfo> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        photos.clear();
        photos.addAll(data);
    }

    public List<BitmapInfo> getPhotos() {
        return photos;
    }
}
