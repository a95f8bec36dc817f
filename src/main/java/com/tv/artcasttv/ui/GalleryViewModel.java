/*
 * Empty ViewModel with no state or behaviour of its own.
 */
package com.tv.artcasttv.ui;

import androidx.lifecycle.ViewModel;

public class GalleryViewModel extends ViewModel {
}
