/*
 * Empty ViewModel subclass that SlideShowFragment obtains per fragment; it holds no state.
 */
package com.tv.artcasttv.ui;

import androidx.lifecycle.ViewModel;

public class SlideShowViewModel extends ViewModel {
}
