/*
 * Each name matches a @Bindable property of the binding classes, such as conferenceViewModel for
 * mConferenceViewModel. After _all, the ids run from 1 in alphabetical order of the names. The ids
 * must stay unique, because a change notice carries only the id.
 */
package com.pelterel.sipsdk;

/**
 * Ids of the bindable variables of the SIP module's layouts, as the binding classes read them. 0 (_all)
 * stands for a change of the whole observed value.
 */
public class BR {
  public static final int _all = 0;
  public static final int backgroundColor = 1;
  public static final int borderVisibility = 2;
  public static final int conferenceViewModel = 3;
  public static final int controlsFadingViewModel = 4;
  public static final int controlsViewModel = 5;
  public static final int data = 6;
  public static final int generatedAvatarVisibility = 7;
  public static final int groupChatAvatarVisibility = 8;
  public static final int imagePath = 9;
  public static final int initials = 10;
  public static final int localSyncAccountClickListener = 11;
  public static final int previewTouchListener = 12;
  public static final int securityBadgeVisibility = 13;
  public static final int securityContentDescription = 14;
  public static final int securityIcon = 15;
  public static final int showLimeCapability = 16;
  public static final int thumbnailPath = 17;
  /**
   * Shared by every layout whose variable is named viewModel, such as CallPausedBinding.
   */
  public static final int viewModel = 18;
}
