/*
 * Typeface families the Aon widgets choose from; Regular is their default.
 */
package com.pelterel.aon.ui.custom;

public enum AonFontType
{
	Regular,
	Light,
	Bold
}
