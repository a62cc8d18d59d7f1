/*
 * A ViewModel subclass that adds no state or behavior of its own.
 */
package com.ixnenex.particlesandbox.viewmodels;

import androidx.lifecycle.ViewModel;

public class BootWindowFragmentViewModel extends ViewModel
{
}
