package com.pelterel.aon.ui.comm.fragment;

/**
 * Adds only a no-op theme hook to CommonFragment. Subclasses override it.
 */
public class AonThemeFragment extends CommonFragment {
	/**
	 * Hook for subclasses to update their theme-dependent resources.
	 */
	public void updateUITheme() {
	}
}
