package me.dorvarel.fimageselectorlibrary;

import java.util.ArrayList;
import java.util.List;

import me.dorvarel.fimageselectorlibrary.bean.PhotoInfo;

/**
 * The picker's selection, shared between the caller (which sets the limit and clears it before
 * opening PhotoSelectActivity, and reads it on RESULT_OK) and the picker.
 */
public class MPhoto {

    private static final MPhoto INSTANCE = new MPhoto();

    private final List<PhotoInfo> selectedList = new ArrayList<>();
    private int maxSelectCount = 9;

    private MPhoto() {
    }

    public static MPhoto getInstance() {
        return INSTANCE;
    }

    public synchronized void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public synchronized int getMaxSelectCount() {
        return maxSelectCount;
    }

    public synchronized void clear() {
        selectedList.clear();
    }

    /** A copy of the selection, in the order picked. */
    public synchronized List<PhotoInfo> getSelectedList() {
        // The copy lets callers iterate without holding the lock and without seeing later toggles.
        return new ArrayList<>(selectedList);
    }

    public synchronized boolean isSelected(PhotoInfo photo) {
        return selectedList.contains(photo);
    }

    /** Adds or removes the picture; false when adding would pass the limit. */
    public synchronized boolean toggle(PhotoInfo photo) {
        // Removing first lets a picture be deselected even when the selection is at the limit. A
        // match relies on PhotoInfo equality.
        if (selectedList.remove(photo)) {
            return true;
        }
        // Lowering the limit below the current size keeps the existing picks and only refuses new
        // ones.
        if (selectedList.size() >= maxSelectCount) {
            return false;
        }
        selectedList.add(photo);
        return true;
    }
}
