/*
 * Callbacks a quick tour page uses to tell its host to show the next page or finish the tour.
 */
package com.pelterel.aon.ui.setup.fragment;

public interface QuickTourListener {
    void onDoneQuickTour();
    void onNextQuickTour();
}
