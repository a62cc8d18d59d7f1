/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixnenex.particlesandbox.panels;

public class PanelEntityChooser
{
}
