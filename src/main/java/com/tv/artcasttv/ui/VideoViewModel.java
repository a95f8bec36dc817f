/*
 * Empty ViewModel subclass; it declares no fields or methods.
 */
package com.tv.artcasttv.ui;

import androidx.lifecycle.ViewModel;

public class VideoViewModel extends ViewModel {
}
