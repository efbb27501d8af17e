package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for Android Image Cropper's view (not served): only its guideline choices.
 */
public class CropImageView {
    /**
     * Only this enum is imitated; the library's CropImageView is a full Android View.
     */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
