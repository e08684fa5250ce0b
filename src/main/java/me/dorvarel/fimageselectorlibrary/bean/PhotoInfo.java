/*
 * Wraps one gallery picture's path; equality and hash go by that path, so MPhoto's list finds and
 * removes a picture through any instance with the same path.
 */
package me.dorvarel.fimageselectorlibrary.bean;

/**
 * One picture of the device's gallery.
 */
public class PhotoInfo {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * A null path never equals anything, not even the same instance, so such a picture can't be
     * found again in a list.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoInfo && photoPath != null && photoPath.equals(((PhotoInfo) o).photoPath);
    }

    @Override
    public int hashCode() {
        return photoPath == null ? 0 : photoPath.hashCode();
    }
}
