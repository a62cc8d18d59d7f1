/*
 * Subclass of ControllerWindowFragmentViewModel that adds no state or behavior.
 */
package com.ixnenex.particlesandbox.viewmodels;

public class TitleWindowViewModel extends ControllerWindowFragmentViewModel
{
}
