/*
 * Shows one chat conversation for the selected secondary number and composes text, image, audio
 * and video messages to it, or, in Add mode, to recipients entered as chips before any room
 * exists. onCreateView restores mode, room and members from arguments or saved state and wires the
 * views, onActivityCreated loads the history through GetChatDetailsListTask, onStart reloads the
 * saved draft and onDestroyView saves it again. mMemberMsisdnList is the shared recipient state:
 * the chips are rebuilt from it, getTargetMsisdnList derives the send targets from it and drafts
 * persist it. SendMessageTask and ReSendMessageTask update the adapter on the UI thread and send
 * through ChatDetailsCoordinator in the background.
 */
package com.pelterel.aon.ui.chat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonAppChecker.AppCheckerCase;
import com.pelterel.aon.AppCheckerListener;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.CommonApiCallback.ErrorType;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumber.Status;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.chat.ChatDetailsCoordinator.DraftType;
import com.pelterel.aon.ui.chat.attach.RecordingCallback;
import com.pelterel.aon.ui.chat.attach.RecordingCoordinator;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.ApiCoordinator.TaskType;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.AonToast;
import com.pelterel.aon.ui.custom.ClickEffectDrawable;
import com.pelterel.aon.ui.custom.FlexibleEditText;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.AppLanguageInterface.AppLanguage;
import com.priretec.vakalibrary.FileManager;
import com.priretec.vakalibrary.ImageManager;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkStatus;
import com.priretec.vakalibrary.network.NetworkStatusChangeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailsFragment extends CommonFragment implements AppCheckerListener,
    ChatDetailsListAdapter.MessageOnClickListener {

  private static final String LOG_TAG = "ChatDetailsFragment";

  /**
   * These three resource ids serve only as keys for View.setTag(int, Object) on the recipient chip
   * views: a Boolean selection flag, the view kind ("to", "number" or "comma") and the raw number
   * string behind a number chip.
   */
  private static final int TEXTVIEW_TAG_SELECTED = R.id.action_bar_activity_content;

  private static final int TEXTVIEW_TAG_TYPE = R.id.action_bar_container;

  private static final int TEXTVIEW_TAG_NUMBER = R.id.action_bar;

  /**
   * The secondaryNumber parameter is not stored in the arguments; onCreateView reads the selected
   * secondary number from the application instead. The mode is stored by its enum name and read
   * back with Mode.valueOf, so renaming a constant breaks restoring older arguments.
   */
  public static ChatDetailsFragment newInstance(SecondaryNumber secondaryNumber, String chatroomId, String number,
      Mode mode) {
    ChatDetailsFragment fragment = new ChatDetailsFragment();
    Bundle args = new Bundle();
    args.putString("chatroomId", chatroomId);
    args.putString("targetNumber", number);
    args.putString("modeName", mode.name());
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * mOnLeftBtnClick walks these states as Normal to Recording to Stopped, then Stopped to Playing
   * and Playing to Paused and back; playback completion returns to Stopped, and Hidden only hides
   * the panel.
   */
  public static enum AudioPanelState {
    Normal, Recording, Stopped, Playing, Paused, Hidden
  }

  /**
   * saveDraft maps only Image, Video and Audio to draft types and skips any other value, such as
   * None.
   */
  public static enum AttachmentType {
    None, Image, Audio, Video
  }

  /**
   * Normal shows an existing room; Add composes to new recipients and is switched to Normal by
   * SendMessageTask.onPreExecute once the first message creates the room.
   */
  public enum Mode {
    Normal, Add
  }

  /**
   * Pending attachments as (file path, type), kept in the same order as the thumbnail containers
   * in the attachment layout; removeLastAttachment pops both ends together and relies on that
   * alignment. Every change is mirrored to the application through setTempAttachmentPairList.
   */
  private ArrayList<Pair<String, AttachmentType>> mAttachmentPairList;

  /**
   * Latest decoded image, reused as the thumbnail drawable of an image attachment.
   */
  private Bitmap mAttachmentBitmap;

  private RecordingCoordinator mAudioRecordingCoordinator;

  /**
   * Host activity, cast in onAttach; receives add-from-contact, chat-sent and send-failure events.
   */
  private OnChatDetailsClickedListener mListener;

  /**
   * All members of the room including the user's own number; getTargetMsisdnList skips the own
   * number when deriving targets, and onSaveInstanceState persists this list.
   */
  private ArrayList<String> mMemberMsisdnList;

  private Mode mMode = Mode.Normal;

  private SecondaryNumber mSecondaryNumber;

  /**
   * Null in Add mode until the first send assigns the room created for it.
   */
  private AonChatRoom mChatRoom;

  private String mNumber;

  private String mChatroomId;

  /**
   * Fixed path from the coordinator where each recording is written; attachRecord renames the file
   * away so the next recording cannot overwrite an attached one.
   */
  private String mTempAudioPath = "";

  private ImageButton mAttachmentButton;

  private Button mAudioLeftButton;

  private Button mAudioRightButton;

  private Button mAudioSendButton;

  private ProgressBar mAudioProgressBar;

  private TextView mAudioLeftTimeText;

  private TextView mAudioRightTimeText;

  private RelativeLayout mBottomBarLayout;

  private LinearLayout mEcNotesLayout;

  private TextView mEcNotesLabel;

  /**
   * When true, the send button checks every recipient with PhoneNumUtil.isAllowedEcSmsDa before
   * sending; handleEcNum sets it to true before fetching and showEcNumArea then reads it from the
   * fetched JSON with true as default.
   */
  private boolean mIsLimitEcReceiver;

  private ChatDetailsCoordinator mChatCoordinator;

  private ChatRoomListCoordinator mChatRoomCoordinator;

  private ContactsCoordinator mContactsCoordinator;

  private ChatDetailsListAdapter mListAdapter;

  private ListView mListView;

  private FlexibleEditText mMessageEdit;

  private FlexibleTextView mSendButton;

  private RelativeLayout mTargetInfoAddLayout;

  private RelativeLayout mTargetInfoSpecificLayout;

  private EditText mTargetMsisdnEdit;

  /**
   * Rebuilt on every getTargetMsisdnList call; isAllTargetIsEmail reads whatever the last rebuild
   * left here.
   */
  private ArrayList<String> mTargetMsisdnList;

  /**
   * Numbers to add as chips once the layout has been measured; mGlobalLayoutListener adds them all
   * and then clears the list.
   */
  private ArrayList<String> mPendingMsisdnList;

  private AonTheme mTheme;

  private AonAppChecker mChecker;

  private View mView;

  /**
   * Shared image cache created in onAttach and handed to every list adapter; stays null if
   * creation threw.
   */
  private ImageCache mMemoryCache;
  
  /**
   * Last state passed to changeAudioPanelState; mOnLeftBtnClick reads it to decide what the next
   * tap does.
   */
  private AudioPanelState mCurrentAudioPanelState;
  
  private RelativeLayout mAudioPanelLayout;

  /**
   * Created only when the panel enters the Normal state; the recording callbacks post to it, so
   * recording and playback assume Normal was entered first.
   */
  private Handler mProgressHandler;

  private View aonRecepientViewDivider;

  private View aonRecepientEcViewDivider;

  /**
   * The global layout listener removes itself on its first call, so chip building that needs
   * measured row widths runs exactly once after the first layout pass.
   */
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mView = view;

    view.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
  }
  
  @Override
  public void onAttach(Activity activity) {
    try {
      // A host activity that does not implement the listener fails here, at attach time, rather
      // than at the first click.
      mListener = (OnChatDetailsClickedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnChatDetailsClickedListener");
    }

    ActivityManager am = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
    // Memory class is in megabytes, so it is scaled to bytes and an eighth goes to the image
    // cache; for a memory class of 64 this is 64 * 1024 * 1024 = 67108864 bytes, and 67108864 / 8
    // = 8388608 bytes of cache.
    int mem = am.getMemoryClass() * 1024 * 1024;
    int cacheSize = mem / 8;
    try {
      // A failure is only printed, leaving mMemoryCache null for the adapters.
      mMemoryCache = ImageCache.getInstance(cacheSize);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onAttach(activity);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = (View) inflater.inflate(R.layout.fragment_chat_details, container, false);
    // When isAppKilled reports true the bare inflated view is returned without any wiring;
    // onStart, onPause and onDestroyView make the same check before touching fields set below.
    if (isAppKilled()) return view;
    
    mChatCoordinator = new ChatDetailsCoordinator(mContext, mActivity);
    mChatRoomCoordinator = new ChatRoomListCoordinator(mContext, mActivity);
    mContactsCoordinator = new ContactsCoordinator(mContext, mApplication);
    mAudioRecordingCoordinator = new RecordingCoordinator(mRecordingCallback);
    mTempAudioPath = mChatCoordinator.getTempAudioPath();
    // Fields of the same fragment instance survive when its view is recreated, so an existing
    // member list is kept and only logged.
    if (mMemberMsisdnList == null) {
      mMemberMsisdnList = new ArrayList<String>();
    } else {
      LogManager.i(LOG_TAG,
          "mMemberMsisdnList != null:" + mMemberMsisdnList.toString());
    }
    

    mAttachmentPairList = new ArrayList<Pair<String, AttachmentType> >();
    // A fresh start reads the values passed to newInstance; a restore reads the same keys from the
    // bundle written by onSaveInstanceState, including the member list.
    if (savedInstanceState == null) {
      LogManager.i(LOG_TAG, "onCreateView savedInstanceState == null");
      mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
      mTheme = mSecondaryNumber.getTheme();
      mMode = Mode.valueOf(getArguments().getString("modeName"));
      mNumber = getArguments().getString("targetNumber");
      mChatroomId = getArguments().getString("chatroomId");
      LogManager.i(LOG_TAG, "mChatroomId:" + mChatroomId);
      if (mChatroomId != null) {
        mChatRoom = mChatRoomCoordinator.getChatRoomById(mChatroomId);
      }
      
      // Members are filled only when empty: Normal copies the room's members, while Add starts
      // with just the own number, so getTargetMsisdnList begins empty.
      if (mMemberMsisdnList.size() == 0) {
        if (mMode == Mode.Normal) {
          if (mChatRoom != null) {
            LogManager.i(LOG_TAG, "onCreateView, mChatRoom.getMembers:" + mChatRoom.getMembers());
            for (String member : mChatRoom.getMembers()) {
              mMemberMsisdnList.add(member);
            }
          } else {
            LogManager.i(LOG_TAG, "onCreateView, mChatRoom == null");
          }
          
          LogManager.i(LOG_TAG, "mMemberMsisdnList:" + mMemberMsisdnList.toString());
        } else {
          mMemberMsisdnList.add(mSecondaryNumber.getMsisdn());
        }
      }
    } else {
      LogManager.i(LOG_TAG, "onCreateView savedInstanceState != null");
      mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
      mTheme = mSecondaryNumber.getTheme();
      mMode = Mode.valueOf(savedInstanceState.getString("modeName"));
      mNumber = savedInstanceState.getString("targetNumber");
      mChatroomId = savedInstanceState.getString("chatroomId");
      if (mChatroomId != null) {
        mChatRoom = mChatRoomCoordinator.getChatRoomById(mChatroomId);
      }
      // The restored list replaces whatever the field held, including a list kept from an earlier
      // view.
      mMemberMsisdnList = savedInstanceState.getStringArrayList("memberList");
    }

    if ((mAttachmentPairList != null) && (mAttachmentPairList.size() > 0)) {
      LogManager.i(LOG_TAG, "onCreateView 1 mAttachmentPairList is not empty");
    } else {
      LogManager.i(LOG_TAG, "onCreateView 1 mAttachmentPairList is empty");
    }

    if (mSecondaryNumber == null) {
      mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
    }

    // setView needs mTheme and mSecondaryNumber, which both branches above assign; the send button
    // is then synchronised with the current network status.
    setView(view);
    updateSendButton(mApplication.getNetworkStatus());
    
    return view;
  }

  /**
   * Creates the network checker whose listener keeps the send button in step with connectivity;
   * onDestroy unregisters the listener through it.
   */
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mChecker = new AonAppChecker(mContext);
    mChecker.listenNetworkStatus(mNetworkStatusChangeListener);
    // A target number passed to newInstance is queued as pending, because chips can only be built
    // after layout, in mGlobalLayoutListener.
    if (mNumber != null) {
      if (mPendingMsisdnList == null) {
        mPendingMsisdnList = new ArrayList<String>();
      }
      mPendingMsisdnList.add(mNumber);
    }

    // Only Normal mode has history to load. If the adapter constructor throws, the task gets a
    // null adapter and builds its own in doInBackground.
    if (mMode == Mode.Normal) {
      try {
        mListAdapter = new ChatDetailsListAdapter(mActivity, mMemoryCache, mChatRoom,
            mSecondaryNumber, this);
      } catch (Exception e) {
        e.printStackTrace();
      }
      GetChatDetailsListTask task = new GetChatDetailsListTask(mListAdapter);
      // THREAD_POOL_EXECUTOR lets the load run alongside other tasks instead of queueing behind
      // them on the serial default executor.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (isAppKilled()) return;

    // Runs on every start, so a draft saved when the view was destroyed is restored when it
    // returns.
    loadDraft();
  }

    /**
     * Returns early when the number is not an EC number, no EC info is cached, or the info lacks
     * "smsRemarks"; in the last case mIsLimitEcReceiver has already been updated. English picks
     * the "en" text and any other language the "zh" text.
     */
    private void showEcNumArea() {
      if (!mSecondaryNumber.isEcNumber()) {
        return;
      }
        JSONObject ecInfoJson = mApplication.getEcInfoJson();
        if (ecInfoJson == null) {
          return;
        }
        String languageCode;
        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
          languageCode = "en";
        } else {
          languageCode = "zh";
        }
        mIsLimitEcReceiver = ecInfoJson.optBoolean("limitEcReceiver", true);
        JSONObject smsJobj = ecInfoJson.optJSONObject("smsRemarks");
        if (smsJobj == null) {
          return;
        }
        String remarks = smsJobj.optString(languageCode);
        mEcNotesLabel.setText(remarks);
        mEcNotesLayout.setVisibility(View.VISIBLE);

        LogManager.d(LOG_TAG, "showEcNumArea");
      }

  /**
   * Toggles between the plain and the EC divider, then for EC numbers fetches the EC info, caches
   * it on the application and shows the notes. mIsLimitEcReceiver is forced true first, so a send
   * made while the fetch runs is still checked, and it stays true if the fetch fails.
   */
  private void handleEcNum() {

    if (mSecondaryNumber == null || getActivity() == null) {
      return;
    }
    
    if (!mSecondaryNumber.isEcNumber()) {
      aonRecepientViewDivider.setVisibility(View.VISIBLE);
      aonRecepientEcViewDivider.setVisibility(View.GONE);
      return;
    }
    
    aonRecepientViewDivider.setVisibility(View.GONE);
    aonRecepientEcViewDivider.setVisibility(View.VISIBLE);

    mIsLimitEcReceiver = true;

    // The response is parsed as a JSON string; a parse failure is printed and nothing is shown.
    ApiCoordinator.getInstance(getActivity().getApplicationContext()).getEcInfoJson(TaskType.SingleTask, new CommonApiCallback() {

      @Override
      public void successCallback(Object response) {
        try {
          JSONObject data = new JSONObject((String) response);
          mApplication.setEcInfoJson(data);
          showEcNumArea();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void failCallback(ErrorType errorType, String message) {}

      @Override
      public void onPreCallApi() {}

      @Override
      public void onPostCallApi() {}
    }, 0);
  }
  
  public void onResume() {
    super.onResume();

    // handleEcNum runs after a short delay on the main thread and checks getActivity itself, so a
    // fragment detached in the meantime does nothing; each resume starts a new fetch.
    new Handler().postDelayed(new Runnable(){
      public void run() {
        handleEcNum();
      }
    }, 500);
  }
  
  /**
   * These keys must match those read by the restore branch of onCreateView.
   */
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("modeName", mMode.name());
    outState.putString("targetNumber", mNumber);
    outState.putString("chatroomId", mChatroomId);
    outState.putStringArrayList("memberList", mMemberMsisdnList);
  }
  
  public void onDestroy() {
    super.onDestroy();

    // Stops listening for network changes, releases the recorder and player, and removes a pending
    // progress tick so the runnable no longer touches the audio views.
    mChecker.cancelListenNetworkStatus(mNetworkStatusChangeListener);

    if (mAudioRecordingCoordinator != null) {
      releaseAudio();
    }
    if (mProgressHandler != null) {
      mProgressHandler.removeCallbacks(mUpdateProgressRunnable);
    }
  }
  
  public void onDestroyView() {
    super.onDestroyView();
    if (isAppKilled()) return;
    // The draft is saved before the attachments are removed, because saveDraft reads
    // mAttachmentPairList. Each loop call drops one attachment without recycling its bitmap and
    // stops when removeLastAttachment returns false, that is when the list is empty or there is no
    // view.
    saveDraft();

    while (removeLastAttachment(false))
      ;
  }
  
  @Override
  public void onPause() {
    super.onPause();
    if (isAppKilled()) return;
    if (mMode == Mode.Normal) {
      // Leaving the screen marks every chat of the room as read; in Add mode there is no room yet.
      mChatCoordinator.setAllChatRead(getChatList());
    }

    forceCloseKeyboard(mTargetMsisdnEdit);
  }
  
  /**
   * Builds the read-only recipient header used in Normal mode. It returns if the header already
   * has children, so repeated setView calls, such as the one after the first send, do not
   * duplicate names. Every name after the first gets a leading ", ": targets A and B give "A" then
   * ", B".
   */
  private void setTargetInfoView (View view) {
    if (view == null) return;
    LogManager.d(LOG_TAG, "setTargetInfoView:" + getTargetMsisdnList().toString());
    ViewGroup viewGroup = (ViewGroup)view.findViewById(R.id.chat_details_normal_target_msisdn_layout);
    if (viewGroup.getChildCount() != 0) return;
    FlexibleTextView textView;
    for (String target : getTargetMsisdnList()) {
      textView = new FlexibleTextView(mContext);
      textView.setTextColor(getResources().getColor(R.color.black));
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_details_target_info_fontsize));
      textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.chat_details_target_info_paddingTop),
          getResources().getDimensionPixelSize(R.dimen.chat_details_target_info_paddingRight),
          getResources().getDimensionPixelSize(R.dimen.chat_details_target_info_paddingBottom));
      LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      textView.setIncludeFontPadding(false);
      textView.setLayoutParams(textParam);
      String targetText = "";
      targetText = getContactName(target, mSecondaryNumber.getPrefix());
      if (viewGroup.getChildCount() >= 1) {
        targetText = ", " + targetText;
      }
      textView.setText(targetText);
      
      if (viewGroup.getChildCount() < 1) {
        viewGroup.addView(textView, 0);  
      } else {
        viewGroup.addView(textView, viewGroup.getChildCount());
      }
    }

    ImageView dividerImageView = (ImageView)view.findViewById(R.id.chat_details_target_info_specific_divider);
    dividerImageView.setImageDrawable(new ColorDrawable(Color.parseColor(mTheme.getColorCode())));
  }
  
  /**
   * Binds the views, applies the theme colour, configures the recipient area for the current mode,
   * wires send, attachment, key and focus handling, registers context menus and starts the audio
   * panel hidden. SendMessageTask calls it again after the first send switches the mode to Normal,
   * so the listeners are simply set again.
   */
  private void setView(View view) {
    LogManager.i(LOG_TAG, "setView mMode:" + mMode.name());
    if (view == null) return;
      mEcNotesLayout = (LinearLayout) view.findViewById(R.id.chat_details_ec_notes_layout);
      mEcNotesLabel = (TextView) view.findViewById(R.id.chat_details_ec_notes_lbl);
      mBottomBarLayout = (RelativeLayout) view.findViewById(R.id.chat_details_bottom_layout);
      mTargetInfoAddLayout = (RelativeLayout) view.findViewById(R.id.chat_details_target_info_add_layout);
      mTargetInfoSpecificLayout = (RelativeLayout) view.findViewById(R.id.chat_details_target_info_specific_layout);
      mTargetMsisdnEdit = (EditText) view.findViewById(R.id.chat_details_target_info_msisdn_edit);
      mMessageEdit = (FlexibleEditText) view.findViewById(R.id.chat_details_enter_message);
      mSendButton = (FlexibleTextView) view.findViewById(R.id.chat_details_send_button);
      mAttachmentButton = (ImageButton) view.findViewById(R.id.chat_details_attachment_btn);
      aonRecepientViewDivider = view.findViewById(R.id.chat_details_target_info_add_divider);
      aonRecepientEcViewDivider = view.findViewById(R.id.chat_details_target_info_areacode_divider);

      mListView = (ListView) view.findViewById(R.id.chat_details_listview);

      // The list is anchored to the bottom, and with TRANSCRIPT_MODE_NORMAL it scrolls to new
      // items only when the last item is already visible.
      mListView.setStackFromBottom(true);
      mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
      ImageView dividerImageView = (ImageView)view.findViewById(R.id.chat_details_bottom_divider);
      dividerImageView.setBackgroundColor(Color.parseColor(mTheme.getColorCode()));
      mMessageEdit.setHint(mApplication.getStringByApp(R.array.label_chat_messageHint));
      mSendButton.setText(mApplication.getStringByApp(R.array.btn_send));
      mSendButton.setFontType(AonFontType.Light);
      View addChatLayout = view.findViewById(R.id.chat_details_target_info_add_vertical_layout);
    
    if (mMode == Mode.Normal) {
      mTargetInfoAddLayout.setVisibility(View.GONE);
      mTargetInfoSpecificLayout.setVisibility(View.VISIBLE);
      setTargetInfoView(view);

    } else if (mMode == Mode.Add) {
      mTargetInfoSpecificLayout.setVisibility(View.GONE);
      mTargetInfoAddLayout.setVisibility(View.VISIBLE);
      ((TextView) view.findViewById(R.id.chat_details_target_info_to_label))
          .setText(mApplication.getStringByApp(R.array.label_target_info_to));
      ((FlexibleTextView) view.findViewById(R.id.chat_details_target_info_to_label))
          .setFontType(AonFontType.Light);
      view.findViewById(R.id.chat_details_target_info_to_label).setTag(
          TEXTVIEW_TAG_TYPE, "to");

      ImageButton addButton = (ImageButton) view.findViewById(R.id.chat_details_target_info_add);
      ClickEffectDrawable ced = new ClickEffectDrawable(mContext, "btn_chat_add02", mTheme.getSuffix());
      addButton.setImageDrawable(ced);
      addButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The current targets are stored on the application before the host opens the contact
          // picker, so the picker can see who is already chosen.
          mApplication.setChatDetailsTempTargetList(getTargetMsisdnList());
          mListener.onAddFromContactClicked();

        }
      });
     
      view.findViewById(R.id.chat_details_target_info_add_divider).setBackgroundColor(
          mContext.getResources().getColor(R.color.chat_details_target_info_divider));
      
      // A tap anywhere in the chip area moves focus to the recipient field and opens the keyboard.
      addChatLayout.setOnClickListener (new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          mTargetMsisdnEdit.requestFocus();
          forceShowKeyboard(mTargetMsisdnEdit);
        }
      });
    }
    // EC numbers show a label asking for the area code with each recipient.
    if (mSecondaryNumber.isEcNumber()) {
      ((TextView) view.findViewById(R.id.chat_details_target_info_areacode_label)).setVisibility(View.VISIBLE);
      ((TextView) view.findViewById(R.id.chat_details_target_info_areacode_label))
          .setText(mApplication.getStringByApp(R.array.recipient_include_area_code));
    } else {
      ((TextView) view.findViewById(R.id.chat_details_target_info_areacode_label)).setVisibility(View.GONE);
    }

    
  
    ClickEffectDrawable aced = new ClickEffectDrawable(mContext, "btn_chat_camera", mTheme.getSuffix());
    mAttachmentButton.setImageDrawable(aced);
    mAttachmentButton.setOnFocusChangeListener(mOnFocusChangeListener);
    mSendButton.setOnFocusChangeListener(mOnFocusChangeListener);
    // For EC numbers every recipient, members plus a valid typed number but not the own number,
    // must pass isAllowedEcSmsDa while the limit is on; one failure shows an alert and stops. The
    // "smsPrompt" text then asks for confirmation, with a don't-show-again option stored under a
    // preference key, and confirming sends. Without EC info or that prompt object the click does
    // nothing. Other numbers send at once.
    mSendButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mSecondaryNumber.isEcNumber()) {
          // A copy, so adding the typed number for the check does not add it to the members.
          ArrayList<String> checkList = new ArrayList<String>(mMemberMsisdnList);
          if ((mTargetMsisdnEdit.getText().length() > 0) && isTargetMsisdnValid()) {
            checkList.add(mTargetMsisdnEdit.getText().toString());
          }
          for (String number : checkList) {
            if (number.equals(mSecondaryNumber.getMsisdn())) {
              continue;
            }
            if (mIsLimitEcReceiver && !PhoneNumUtil.isAllowedEcSmsDa(number)) {
              if (mActivity != null) {
                ((CommonActivity) mActivity).showAlertDialog(mApplication.getStringByApp(R.array.ec_sms_not_allowed_da), mApplication.getStringByApp(R.array.btn_ok));
              }
              return;
            }            
          }
          
          JSONObject ecInfoJson = mApplication.getEcInfoJson();
          if (ecInfoJson == null) {
            return;
          }
          String languageCode;
          if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
            languageCode = "en";
          } else {
            languageCode = "zh";
          }
          JSONObject smsJobj = ecInfoJson.optJSONObject("smsPrompt");
          if (smsJobj == null) {
            return;
          }
          String remarks = smsJobj.optString(languageCode);
          ((CommonActivity) getActivity()).showDontShowAgainAlertDialog("", remarks, mApplication.getStringByApp(R.array.btn_confirm),
                mApplication.getStringByApp(R.array.btn_cancel), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                            permittedSendSms();
                  }
                }, mApplication.getStringByApp(R.array.calllog_post_prompt_dont_show_again), "",
                "DONTSHOW_EC_SMS_DIALOG_PREF_KEY");
        } else {
          permittedSendSms();
        }
      }
    });

    // Clearing focus first stops the recipient field from keeping it; the attachment choices come
    // from the context menu registered for this button in setView.
    mAttachmentButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        mTargetMsisdnEdit.clearFocus();
        mActivity.openContextMenu(v);
      }
    });

    // Enter or DPAD centre turns the typed text into a chip or shows an invalid-receiver toast,
    // and the key is consumed either way. Delete on an empty field works in two presses: the first
    // highlights the last chip and selectLastMsisdnTextView returns false, the second finds it
    // selected, removes it and rebuilds the chip rows.
    mTargetMsisdnEdit.setOnKeyListener(new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

          LogManager.d("ChatDeteailsFragment", "keyCode:" + keyCode);

          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
              // Validation must come first: for a contact name isTargetMsisdnValid replaces the
              // field text with the contact's number, which the next line then reads.
              if (isTargetMsisdnValid()) {
                String number = mTargetMsisdnEdit.getText().toString();
                mTargetMsisdnEdit.setText("");
                LogManager.i(LOG_TAG, "mTargetMsisdnEdit onKey going to addMember: " + number);
                addMemberMsisdn(number, false);
              } else {
                AonToast.makeText(mContext,
                    mApplication.getStringByApp(R.array.msg_chat_invalid_receiver),
                    Toast.LENGTH_LONG).show();
              }
              return true;
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
              if ((mTargetMsisdnEdit.getText() != null) && (mTargetMsisdnEdit.getText().length() > 0)) {
                return false;
              }
              if (selectLastMsisdnTextView()) {
                // removeMemberMsisdn removes only number chips, so when the highlighted view is
                // not one, this falls through to returning false.
                if (removeMemberMsisdn()) {
                  rearrangeMsisdnView();
                  return true;
                }

              } else {
                return false;
              }
            }
          }

          return false;
        }
      });

      // Typing recipients pans the window, while the shared focus listener used by the message
      // field switches to resize.
      mTargetMsisdnEdit.setOnFocusChangeListener (new OnFocusChangeListener() {
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          LogManager.i(LOG_TAG, "TargetMsisdnEdit onFocusChange hasFocus:" + hasFocus);
          if (hasFocus) {
            if (mActivity != null) {
              mActivity.getWindow().setSoftInputMode(
                  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
          }
        }
      });
      
      // Delete on an empty message removes the newest attachment, so backspacing past the text
      // deletes thumbnails one at a time.
      mMessageEdit.setOnKeyListener(new View.OnKeyListener() {
        
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          LogManager.d("ChatDeteailsFragment", "keyCode:" + keyCode);
          
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
              if (mMessageEdit.getText().length() == 0) {
                removeLastAttachment(false);
                return true;
              } else {
                return false;
              }
            }
          }
          
          return false;
        }
      });
      mMessageEdit.setOnFocusChangeListener(mOnFocusChangeListener);
      mMessageEdit.setFontType(AonFontType.Regular);
      // The items for these three context menus are built and handled by the host activity.
      registerForContextMenu(mAttachmentButton);
      registerForContextMenu(mListView);
      registerForContextMenu(mMessageEdit);
        
      mBottomBarLayout.setBackgroundColor(getResources().getColor(R.color.chat_send_bar_bg));


      // Attachments are offered only when MMS is enabled for the secondary number;
      // setAttachmentThumbnail checks the same flag.
      if (!mApplication.isMMSEnabled(mSecondaryNumber)) {
        mAttachmentButton.setVisibility(View.GONE);
      } else {
        mAttachmentButton.setVisibility(View.VISIBLE);
      }

      initAudioPanel(view);
      // Hidden does not create mProgressHandler; only the Normal state does.
      changeAudioPanelState (AudioPanelState.Hidden);
      
      refreshStatus(); 
  }

    /**
     * First commits a typed recipient straight into the members, without a chip: a valid entry of
     * at most 8 characters goes through PhoneNumUtil.add852, so "91234567" is converted and an
     * 11-digit number is kept; invalid text shows a toast and stops. Add mode then needs a target
     * and a valid message, and mixed email and phone targets are refused; it creates the room and
     * sends. Normal mode only needs a valid message. Exceptions are printed.
     */
    private void permittedSendSms() {
      if ((mTargetMsisdnEdit != null) && (mTargetMsisdnEdit.getText().length() > 0)) {
        if (isTargetMsisdnValid()) {
          String number = mTargetMsisdnEdit.getText().toString();
          if (number.length() <= 8) {
            number = PhoneNumUtil.add852(number);
          }
          if (!mMemberMsisdnList.contains(number)) {
            mMemberMsisdnList.add(number);
          }
          mTargetMsisdnEdit.setText("");
        } else {
          if (mTargetMsisdnEdit.getText().length() > 0) {
            AonToast.makeText(mContext,
                mApplication.getStringByApp(R.array.msg_chat_invalid_receiver),
                Toast.LENGTH_LONG).show();
            return;
          }
        }

      }
      try {
        boolean isEmail = isTargetListContainsEmail();
        LogManager.i("onSendClicked", "mTargetMsisdnList size:" + getTargetMsisdnList().size());
        LogManager.i("onSendClicked", "mAttachmentPairList size:"
            + mAttachmentPairList.size());
        LogManager.i("onSendClicked", "isEmail:" + isEmail);
        if (mMode == Mode.Add) {
          // In Add mode an empty message also shows the no-receiver toast.
          if (getTargetMsisdnList().size() < 1 || !this.isMessageValid()) {
            AonToast.makeText(mContext,
                mApplication.getStringByApp(R.array.msg_chat_no_receiver),
                Toast.LENGTH_LONG).show();
            return;
          }
          if (isEmail) {
            if (!isAllTargetIsEmail()) {
              AonToast.makeText(mContext,
                  mApplication.getStringByApp(R.array.msg_chat_invalid_receiver),
                  Toast.LENGTH_LONG).show();
              return;
            }
          }
          // got new chatRoom here

          String message = mMessageEdit.getText().toString();
          LogManager.i("onSendButtonClicked", "member:" + mMemberMsisdnList.toString());
          // The room is created from the full member list, own number included, before the send
          // task is built.
          AonChatRoom room = mChatRoomCoordinator.createChatRoom(mMemberMsisdnList, "");

          // Plain messages without email targets use the SMS constructor; anything with
          // attachments or an email target goes through the multi-attachment constructor.
          if ((mAttachmentPairList.size() == 0) && (!isEmail)) {
                SendMessageTask task = new SendMessageTask(room, message, true,
                    getTargetMsisdnList());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
              } else {
                SendMessageTask task = new SendMessageTask(room, getTargetMsisdnList(), message,
                    mAttachmentPairList, true, isEmail);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
              }
          // The new-conversation draft is dropped as soon as the send starts.
          mChatCoordinator.removeDraft("new");
        } else {
          if (!this.isMessageValid()) {
            AonToast.makeText(mContext,
                mApplication.getStringByApp(R.array.msg_chat_msg_invalid),
                Toast.LENGTH_LONG).show();
            return;
          }
          
          String message = mMessageEdit.getText().toString();
          if ((mAttachmentPairList.size() == 0) && (!isEmail)) {
                SendMessageTask task = new SendMessageTask(mChatRoom, message, false,
                    getTargetMsisdnList());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
              } else {
                SendMessageTask task = new SendMessageTask(mChatRoom, getTargetMsisdnList(), message,
                    mAttachmentPairList, false, isEmail);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
              }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  /**
   * Returns true only when some chip is already highlighted; otherwise it highlights the view
   * before the recipient field and returns false. When the field starts its row, the last view of
   * the previous row is used if it is a number chip; if that row ends in a trailing comma, the
   * view before that comma is highlighted instead. Highlighting uses the theme colour with white
   * text and opens the keyboard.
   */
  private boolean selectLastMsisdnTextView() {
    ViewGroup rowLayout = (ViewGroup)mTargetMsisdnEdit.getParent();
    int editTextIndex = rowLayout.indexOfChild(mTargetMsisdnEdit);
    ViewGroup vViewGroup = (ViewGroup)rowLayout.getParent();
    for (int i = 0; i < vViewGroup.getChildCount(); i++) {
      ViewGroup hViewGroup = (ViewGroup)vViewGroup.getChildAt(i);

      for (int j = 0; j < hViewGroup.getChildCount(); j++) {
        //we dont make sure its textview
        Boolean selected = (Boolean)hViewGroup.getChildAt(j).getTag(TEXTVIEW_TAG_SELECTED);
        if (selected == null) {
          selected = false;
        }
        if (selected) {
          return true;
        }

      }
    }

    if (editTextIndex - 1 >= 0) {
      View msisdnView = (View)rowLayout.getChildAt(editTextIndex - 1);

      // I believe its a textview
      if ((msisdnView.getTag(TEXTVIEW_TAG_TYPE) != null) && msisdnView.getTag(TEXTVIEW_TAG_TYPE).equals("number")) {
        Boolean selected = false;
        if (msisdnView.getTag(TEXTVIEW_TAG_SELECTED) != null) {
          selected = (Boolean)msisdnView.getTag(TEXTVIEW_TAG_SELECTED);
        }
        if (!selected) {
          msisdnView.setTag(TEXTVIEW_TAG_SELECTED, true);
          msisdnView.setBackgroundColor(Color.parseColor(mSecondaryNumber.getTheme().getColorCode()));
          ((TextView) msisdnView).setTextColor(Color.WHITE);

          msisdnView.requestFocus();
          forceShowKeyboard(msisdnView);
        }
      }
    } else {
      ViewGroup previousRowLayout = (ViewGroup)vViewGroup.getChildAt(vViewGroup.indexOfChild(rowLayout) - 1);

      if (previousRowLayout.getChildCount() - 1 >= 0) {
        View msisdnView = (View)previousRowLayout.getChildAt(previousRowLayout.getChildCount() - 1);
        
        if (msisdnView.getTag(TEXTVIEW_TAG_TYPE) != null) {
          LogManager.i("selectLastMsisdnTextView", "tag:" + msisdnView.getTag(TEXTVIEW_TAG_TYPE));
          // I believe its a textview
          if (msisdnView.getTag(TEXTVIEW_TAG_TYPE).equals("number")) {
            Boolean selected = false;
            if (msisdnView.getTag(TEXTVIEW_TAG_SELECTED) != null) {
              selected = (Boolean)msisdnView.getTag(TEXTVIEW_TAG_SELECTED);
            }
            if (!selected) {
              msisdnView.setTag(TEXTVIEW_TAG_SELECTED, true);
              msisdnView.setBackgroundColor(Color.parseColor(mSecondaryNumber.getTheme().getColorCode()));
              // set text color
              ((TextView) msisdnView).setTextColor(Color.WHITE);

              msisdnView.requestFocus();
              forceShowKeyboard(msisdnView);
            }
          } else {
            View commaView = (View)previousRowLayout.getChildAt(previousRowLayout.getChildCount() - 2);
            // I believe its a comma
            if (commaView.getTag(TEXTVIEW_TAG_TYPE) != null) {
              Boolean selected = false;
              if (commaView.getTag(TEXTVIEW_TAG_SELECTED) != null) {
                selected = (Boolean)commaView.getTag(TEXTVIEW_TAG_SELECTED);
              }
              if (!selected) {
                commaView.setTag(TEXTVIEW_TAG_SELECTED, true);
                commaView.setBackgroundColor(Color.parseColor(mSecondaryNumber.getTheme().getColorCode()));
                // set text color
                ((TextView)commaView).setTextColor(Color.WHITE);

                commaView.requestFocus();
                forceShowKeyboard(commaView);
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Re-reads the selected secondary number; the send button is disabled unless its status is
   * Active, and mTheme is filled in here if it was still unset.
   */
  public void refreshStatus() {
    mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
    if (mSecondaryNumber != null) {

      if (mSecondaryNumber.getStatus() != SecondaryNumber.Status.Active) {
        mSendButton.setTextColor(mContext.getResources().getColor(R.color.text_off));
        mSendButton.setEnabled(false);
        mSendButton.setClickable(false);
      } else {
        
        if (mTheme == null) {
          mTheme = mSecondaryNumber.getTheme();
        }
        
        mSendButton.setTextColor(getTextColorStateList(mTheme));
        mSendButton.setEnabled(true);
        mSendButton.setClickable(true);
      }
    }
  }

  /**
   * True as soon as any target matches the email pattern; calling getTargetMsisdnList here also
   * refreshes mTargetMsisdnList for isAllTargetIsEmail.
   */
  private boolean isTargetListContainsEmail() {
    if (getTargetMsisdnList() == null) {
      return false;
    }
    String email_expression = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
    for (String number : getTargetMsisdnList()) {
      
      if (number.matches(email_expression)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Reads the list left by the last getTargetMsisdnList call instead of rebuilding it.
   */
  private boolean isAllTargetIsEmail() {
    for (String number : mTargetMsisdnList) {
      if (!isEmail(number)) {
        return false;
      }
    }

    return true;
  }

  private boolean isEmail(String str) {
    String email_expression = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

    return str.matches(email_expression);
  }

  private void initAudioPanel(View view) {
    mAudioPanelLayout = (RelativeLayout) view.findViewById(R.id.chat_room_audio_layout);
    mAudioLeftButton = (Button) view.findViewById(R.id.chat_audio_record_btn);
    mAudioRightButton = (Button) view.findViewById(R.id.chat_audio_cancel_btn);
    mAudioSendButton = (Button) view.findViewById(R.id.chat_audio_send_btn);
    mAudioLeftTimeText = (TextView) view.findViewById(R.id.chat_room_time_left);
    mAudioRightTimeText = (TextView) view.findViewById(R.id.chat_room_time_right);
    mAudioProgressBar = (ProgressBar) view.findViewById(R.id.chat_room_time_bar);
  }
  
  private ArrayList<String> getTargetMsisdnList() { // get msisdn list except
                                            // current secondary number
    mTargetMsisdnList = new ArrayList<String>();
    boolean passedCurrentNumber = false;
    for (String item : mMemberMsisdnList) {
      
      if ((!passedCurrentNumber) && item.equals(mSecondaryNumber.getMsisdn())) {
        passedCurrentNumber = true;
        continue;
      }
      if (!isEmail(item)) {
        mTargetMsisdnList.add(PhoneNumUtil.getPhoneForMessage(item));
      } else {
        mTargetMsisdnList.add(item);
      }
    }

    return mTargetMsisdnList;
  }
  
  /**
   * Accepts an email, a string of digits optionally led by '+' signs ("+85291234567" yes, "9123
   * 4567" no, since matches needs the whole text), or a contact name. A contact name with at least
   * one raw contact counts as valid and, as a side effect, replaces the field text with that first
   * raw contact's number.
   */
  private boolean isTargetMsisdnValid() {
    if (mTargetMsisdnEdit.getText().length() == 0) {
      return false;
    }
    boolean email = false;
    boolean mobileNumber = false;
    boolean friendlyName = false;

    if (mTargetMsisdnEdit.getText()
        .toString().matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")) {
      // it is email
      email = true;
      
      LogManager.i("isTargetMsisdnValid", "email");
    } else if (mTargetMsisdnEdit.getText().toString().matches("(\\+*\\d+)")) {
      mobileNumber = true;
      LogManager.i("isTargetMsisdnValid", "number only");
    } else {
      LogManager.i("isTargetMsisdnValid", "others");
      Contact contact = mContactsCoordinator.getContactDetailsByName(mTargetMsisdnEdit.getText().toString());

      if (contact != null) {
        if ((contact.getRawContactList() != null)
            && (contact.getRawContactList().size() > 0)) {
          mTargetMsisdnEdit.setText(((RawContact) contact.getRawContactList().get(0)).getNumber());
          friendlyName = true;
        }
      }
    }

    return (email || mobileNumber || friendlyName);
  }

  /**
   * Valid when there is any attachment or the text is non-blank; "   " with no attachments is
   * invalid.
   */
  public boolean isMessageValid() {
    boolean isMessageValid = ((mAttachmentPairList.size() > 0)
        || (mMessageEdit.getText().toString() != null && (mMessageEdit.getText().toString()
            .trim().length() > 0)));
    LogManager.i("isMessageValid", "valid?" + isMessageValid + " mode?" + mMode.name());

    return isMessageValid;
  }
  
  /**
   * Without a room there is nothing to query, so an empty list is returned; otherwise every chat
   * from time 0 until now is read for the selected number.
   */
  private ArrayList<AonChat> getChatList() {
    if (mChatRoom == null) {
      return new ArrayList<AonChat>();
    }

    ArrayList<AonChat> chatList = mChatCoordinator.queryChat(
        String.valueOf(mChatRoom.getId()), 0, System
            .currentTimeMillis(), false, mApplication.getSelectedSecondaryNumber().getMsisdn());

    return chatList;
  }

  /**
   * Assumes mChatRoom is set; the task calls this only with two or more targets.
   */
  private ArrayList<AonChat> getChatListForTarget(String target) {
    ArrayList<AonChat> chatList = mChatCoordinator.queryChatForTarget(
        String.valueOf(mChatRoom.getId()), target, 0, System.currentTimeMillis(),
        false);

    return chatList;
  }

  public void setTargetMsisdnEditText(String text) {
    mTargetMsisdnEdit.setText(text);
  }
  
  /**
   * Scans every chip row for a number chip whose stored number equals msisdn exactly, so
   * differently formatted forms of one number count as different.
   */
  private boolean isMsisdnTextExist(String msisdn, View listener) {
    ViewGroup vViewGroup = (ViewGroup)listener.findViewById(R.id.chat_details_target_info_add_vertical_layout);
    for (int i = 0; i < vViewGroup.getChildCount(); i++) {
      ViewGroup hViewGroup = (ViewGroup)vViewGroup.getChildAt(i);
      for (int j = 0; j < hViewGroup.getChildCount(); j++) {
        View msisdnView = hViewGroup.getChildAt(j);
        
        if ((msisdnView.getTag(TEXTVIEW_TAG_TYPE) != null) && msisdnView.getTag(TEXTVIEW_TAG_TYPE).equals("number")) {
          if ((msisdnView.getTag(TEXTVIEW_TAG_NUMBER) != null) && msisdnView.getTag(TEXTVIEW_TAG_NUMBER).equals(msisdn)) {
            return true;
          }
        }
      }
    }
    
    return false;
  }
  
  /**
   * Resets every number chip to unselected with a transparent background and the theme colour as
   * text colour.
   */
  private void unselectAllMsisdn() {
    View listener = getView();
    if (listener == null) return;
    ViewGroup vViewGroup = (ViewGroup)listener.findViewById(R.id.chat_details_target_info_add_vertical_layout);
    ViewGroup hViewGroup;
    ViewGroup hViewGroup2 = (ViewGroup)listener.findViewById(R.id.chat_details_target_info_add_horizontal_layout);
    for (int i = 0; i < vViewGroup.getChildCount(); i++) {
      hViewGroup = (ViewGroup)vViewGroup.getChildAt(i);
      for (int j = 0; j < hViewGroup.getChildCount(); j++) {
        View msisdnView = hViewGroup.getChildAt(j);
        
        if ((msisdnView.getTag(TEXTVIEW_TAG_TYPE) != null)
            && msisdnView.getTag(TEXTVIEW_TAG_TYPE).equals("number")) {
          
          msisdnView.setTag(TEXTVIEW_TAG_SELECTED, false);
          msisdnView.setBackgroundColor(Color.TRANSPARENT);
          AonTheme theme = mSecondaryNumber.getTheme();
          ((TextView) msisdnView).setTextColor(Color.parseColor(theme.getColorCode()));
        }
      }
    }
  }

  /**
   * The chip shows the contact name, or the number formatted with the secondary number's prefix
   * when there is no contact or the name is itself numeric. Its maximum width is the first row's
   * width so one long name cannot widen the layout. A tap toggles selection, clearing other chips
   * first; Delete on a chip removes the selected ones and rebuilds the rows.
   */
  private FlexibleTextView makeMsisdnText(String number) {
    AonTheme theme = mSecondaryNumber.getTheme();

    String text = mContactsCoordinator.getContactNameIfExist(number);
    if (text == null) {
      text = PhoneNumUtil.displayPhoneNumAddSpaceOnly(mSecondaryNumber.getPrefix(),
          PhoneNumUtil.remove852(number));
    } else if (mApplication.isNumberString(text)) {
      text = PhoneNumUtil.displayPhoneNumAddSpaceOnly(mSecondaryNumber.getPrefix(),
          PhoneNumUtil.remove852(number));
    }
    LogManager.i("makeMsisdnText", "contact_name:" + text);
    final FlexibleTextView textView = new FlexibleTextView(mContext);
    textView.setText(text);
    textView.setTextColor(getTextColorStateList(theme));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_details_target_info_add_fontsize));
    textView.setPadding(getResources().getDimensionPixelSize(R.dimen.chat_details_target_info_paddingLeft),
        getResources().getDimensionPixelSize(R.dimen.chat_details_target_info_paddingTop),
        getResources().getDimensionPixelSize(R.dimen.chat_details_target_info_paddingRight),
        getResources().getDimensionPixelSize(R.dimen.chat_details_target_info_paddingBottom));
    LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    textView.setLayoutParams(textParam);
    textView.setMaxLines(1);
    // Needs a non-null view; addMsisdnView returns early without one before calling this.
    textView.setMaxWidth(getView().findViewById(R.id.chat_details_target_info_add_horizontal_layout).getWidth());
    textView.setTag(TEXTVIEW_TAG_NUMBER, number);
    textView.setTag(TEXTVIEW_TAG_TYPE, "number");
    textView.setFontType(AonFontType.Light);
    textView.setOnClickListener (new View.OnClickListener() {
        
      @Override
      public void onClick(View v) {
        if ((v.getTag(TEXTVIEW_TAG_SELECTED) != null) && (Boolean)v.getTag(TEXTVIEW_TAG_SELECTED)) {
          v.setTag(TEXTVIEW_TAG_SELECTED, false);
          v.setBackgroundColor(Color.TRANSPARENT);
          ((TextView) v).setTextColor(getTextColorStateList(theme));

          mTargetMsisdnEdit.requestFocus();
        } else {
          unselectAllMsisdn();

          v.setTag(TEXTVIEW_TAG_SELECTED, true);
          v.setBackgroundColor(Color.parseColor(theme.getColorCode()));
          ((TextView) v).setTextColor(Color.WHITE);

          v.requestFocus();
          forceShowKeyboard(v);
        }
      }
    });
    textView.setOnKeyListener(new View.OnKeyListener() {
      
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogManager.d("ChatDeteailsFragment", "textview keyCode:" + keyCode);
        
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_DEL) {
            removeMemberMsisdn();
            rearrangeMsisdnView();
            return true;
          }
        }
        return false;
      }
    });

    return textView;
  }

  /**
   * Separator view tagged "comma"; it gets no listeners, so it cannot be selected by a tap.
   */
  private FlexibleTextView makeCommaText() {
    final FlexibleTextView commaText = new FlexibleTextView(mContext);

    commaText.setText(", ");
    commaText.setTextColor(getResources().getColor(R.color.black));
    commaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_details_target_info_add_fontsize));
    LayoutParams lay = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    commaText.setLayoutParams(lay);
    commaText.setTag(TEXTVIEW_TAG_TYPE, "comma");

    return commaText;
  }

  /**
   * Measures the glyph bounds of the text only, without padding, so the row-fitting sums below
   * slightly underestimate real widths.
   */
  public int getTextWidth(TextView tView) {
    Rect bounds = new Rect();
    Paint textPaint = tView.getPaint();
    textPaint.getTextBounds(tView.getText().toString(), 0, tView.length(), bounds);

    return bounds.width();
  }

  /**
   * Puts the recipient field back after a rebuild left no chips; rearrangeMsisdnView has detached
   * it, since it has no kind tag, so adding it here cannot fail on an existing parent. The last
   * row's child widths are summed and the field stays in that row when the row is wider than the
   * sum plus the field's width: a 600 px row holding an 80 px label takes a 200 px field because
   * 600 > 280.
   */
  public void addEditTextView() {
    View listener = getView();
    if (listener == null) return;
    ViewGroup vViewGroup = (ViewGroup)listener.findViewById(R.id.chat_details_target_info_add_vertical_layout);
    ViewGroup hViewGroup = (ViewGroup)listener.findViewById(R.id.chat_details_target_info_add_horizontal_layout);
    
    float editWidth = (float)(getResources().getDimension(R.dimen.chat_details_target_info_msisdn_edit_width));
    float editMaxWidth = (float)(getResources().getDimension(R.dimen.chat_details_target_info_msisdn_edit_max_width));
    int editTextWidth = mTargetMsisdnEdit.getWidth();
    int hLayoutWidth = hViewGroup.getWidth();
    
    if (vViewGroup.getChildCount() == 1) {
      int r1Width = 0;
      for (int i = 0; i < hViewGroup.getChildCount(); i++) {
        int width = 0;
        if (hViewGroup.getChildAt(i) instanceof EditText) {
          LogManager.i("addEditTextView", "counting child width edittext:" + mTargetMsisdnEdit.getWidth());
          width = mTargetMsisdnEdit.getWidth();
        } else {
          LogManager.i("addEditTextView", "counting child width textview:" + getTextWidth((TextView) hViewGroup.getChildAt(i)));
          width = (getTextWidth((TextView) hViewGroup.getChildAt(i)));
        }
        
        r1Width += width;

        LogManager.i("addEditTextView", "row 1 child:" + (String) hViewGroup.getChildAt(i).getTag(TEXTVIEW_TAG_TYPE));
      }

      
      if (hLayoutWidth > (r1Width + editTextWidth)) {
     
        hViewGroup.addView(mTargetMsisdnEdit);
      } else {
        LinearLayout newHViewGroup = new LinearLayout(mContext);
        newHViewGroup.setOrientation(LinearLayout.HORIZONTAL);
        newHViewGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        newHViewGroup.addView(mTargetMsisdnEdit);
        vViewGroup.addView(newHViewGroup);
      }
    } else {  
      ViewGroup lastHViewGroup = (ViewGroup)vViewGroup.getChildAt((vViewGroup.getChildCount() - 1));

      int rnWidth = 0;
      for (int i = 0; i < lastHViewGroup.getChildCount(); i++) {
        int width = 0;
        if (lastHViewGroup.getChildAt(i) instanceof EditText) {
          LogManager.i("addEditTextView", "counting child width edittext:" + mTargetMsisdnEdit.getWidth());
          width = mTargetMsisdnEdit.getWidth();
        } else {
          LogManager.i("addEditTextView", "counting child width textview:" + getTextWidth((TextView) lastHViewGroup.getChildAt(i)));
          width = (getTextWidth((TextView) lastHViewGroup.getChildAt(i)));
        }
        
        rnWidth += width;

        LogManager.i("addEditTextView", "row 2 child:" + (String) lastHViewGroup.getChildAt(i).getTag(TEXTVIEW_TAG_TYPE));
      }

      if (hLayoutWidth > (rnWidth + editTextWidth)) {

        lastHViewGroup.addView(mTargetMsisdnEdit);
      } else {
        LinearLayout newHViewGroup = new LinearLayout(mContext);
        newHViewGroup.setOrientation(LinearLayout.HORIZONTAL);
        newHViewGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        newHViewGroup.addView(mTargetMsisdnEdit);
        vViewGroup.addView(newHViewGroup);
      }
    }
    mTargetMsisdnEdit.requestFocus();

  }

    /**
     * Chips a number unless it is already shown. The new content is measured as the number text
     * plus two comma widths and tried against the last row: it fits with the field, fits once the
     * field moves to a new row, or starts a new row with the field. With a 600 px first row, an 80
     * px label, the number measured at 150 px for the field and 10 px commas, 600 > 230 + 170
     * keeps everything on the row.
     */
    private void addMsisdnView(String number, View listener) {
      LogManager.d("addMsisdnView", "number:" + number);
      if (listener == null) return;
      if (isMsisdnTextExist(number, listener)) {
        LogManager.d("addMsisdnView", "number exists:" + number);
        return;
      }
      ViewGroup vViewGroup = (ViewGroup)listener.findViewById(R.id.chat_details_target_info_add_vertical_layout);
      ViewGroup hViewGroup = (ViewGroup)listener.findViewById(R.id.chat_details_target_info_add_horizontal_layout);

      FlexibleEditText editText = (FlexibleEditText)mTargetMsisdnEdit;
      ViewGroup myParent = (ViewGroup) editText.getParent();

      FlexibleTextView numberText = makeMsisdnText(number);

      FlexibleTextView commaText = makeCommaText();
      FlexibleTextView commaText2 = makeCommaText();

      Paint textPaint = new Paint();

      int currentTextLengthForAdd = (getTextWidth(numberText) + getTextWidth(commaText) + getTextWidth(commaText));
      
      int editWidth = editText.getWidth();
      int hLayoutWidth = hViewGroup.getWidth();
      
      // In the first row the field is counted by the width of the number's text rather than the
      // field's own width; later rows count the field's width.
      if (vViewGroup.getChildCount() == 1) {
        int r1Width = 0;
        for (int i = 0; i < hViewGroup.getChildCount(); i++) {
          int width = 0;
          if (hViewGroup.getChildAt(i) instanceof EditText) {
            Rect bounds = new Rect();

              mTargetMsisdnEdit.getPaint().getTextBounds
              (number, 0, number.length(), bounds);
             width = bounds.width();
            LogManager
                .i("addMsisdnView", "[mTargetMsisdnEdit width:" + mTargetMsisdnEdit.getWidth() + "] [text width:"
                    + width + "]");
          } else {
            width = (getTextWidth((TextView) hViewGroup.getChildAt(i)));
          }
          
          r1Width += width;
        }
        LogManager.i("addMsisdnView", "[hViewGroupWidth:" + hLayoutWidth + "] [hViewGroupChildrenWidth:" + r1Width
            + "]");
        LogManager.i("addMsisdnView", "[editWidth:" + editWidth + "] [addingWidth:"
            + currentTextLengthForAdd + "]");
        
        
        if (hLayoutWidth > (r1Width + currentTextLengthForAdd)) {
          LogManager.i("addMsisdnView", "case 11");
          if (myParent != null) {
            myParent.removeViewAt((myParent.indexOfChild(editText)));
          }

          // The row's last view is read after the field was removed, so a comma goes in only when
          // that last view is a number chip and not the "to" label.
          View currentLastView = (View)hViewGroup.getChildAt(hViewGroup.getChildCount() - 1);
          if ((currentLastView.getTag(TEXTVIEW_TAG_TYPE) != null) && currentLastView.getTag(TEXTVIEW_TAG_TYPE).equals("number")) {
            LogManager.i("addMsisdnView", "add comma before number");
            hViewGroup.addView(commaText);
          }
          hViewGroup.addView(numberText);
          hViewGroup.addView(editText);
        } else if (hLayoutWidth > ((r1Width - editWidth) + currentTextLengthForAdd)) {
          LogManager.i("addMsisdnView", "case 12");
          if (hViewGroup.getChildCount() >= 3) {
            hViewGroup.addView(commaText);
          }
          hViewGroup.addView(numberText);
          hViewGroup.addView(commaText2);

          LinearLayout newHViewGroup = new LinearLayout(mContext);
          newHViewGroup.setOrientation(LinearLayout.HORIZONTAL);
          newHViewGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

          if (myParent != null) {
            myParent.removeView(editText);
          }
          newHViewGroup.addView(editText);
          vViewGroup.addView(newHViewGroup);

        
        } else if (hLayoutWidth > ((r1Width - editWidth) - currentTextLengthForAdd)) {
          LogManager.i("addMsisdnView", "case 13");
          if (hViewGroup.getChildCount() >= 3) {
            hViewGroup.addView(commaText);
          }
          LinearLayout newHViewGroup = new LinearLayout(mContext);
          newHViewGroup.setOrientation(LinearLayout.HORIZONTAL);
          newHViewGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
          newHViewGroup.addView(numberText);

          if (myParent != null) {
            myParent.removeView(editText);
          }
          newHViewGroup.addView(editText);

          vViewGroup.addView(newHViewGroup);
        } else {
          // Nothing is added in this case, but the field is still cleared below.
          LogManager.i("addMsisdnView", "case 14");
        }
      } else {      
        ViewGroup lastHViewGroup = (ViewGroup)vViewGroup.getChildAt((vViewGroup.getChildCount() - 1));
        hViewGroup = lastHViewGroup;

        int rnWidth = 0;
        for (int i = 0; i < lastHViewGroup.getChildCount(); i++) {
          int width = 0;
          if (lastHViewGroup.getChildAt(i) instanceof EditText) {
              width = mTargetMsisdnEdit.getWidth();
          } else {
              width = (getTextWidth((TextView) lastHViewGroup
                  .getChildAt(i)));
          }
          
          rnWidth += width;
        }
        if (hLayoutWidth > (rnWidth + currentTextLengthForAdd)) {
          if (lastHViewGroup.getChildCount() >= 2) {
            lastHViewGroup.addView(commaText);
          }
          lastHViewGroup.addView(numberText);

          if (myParent != null) {
            myParent.removeView(editText);
          }
          lastHViewGroup.addView(editText);
        } else if (hLayoutWidth > ((rnWidth - editWidth) + currentTextLengthForAdd)) {
          if (lastHViewGroup.getChildCount() >= 2) {
            lastHViewGroup.addView(commaText);
          }
          lastHViewGroup.addView(numberText);
          LinearLayout newHViewGroup = new LinearLayout(mContext);
          newHViewGroup.setOrientation(LinearLayout.HORIZONTAL);
          newHViewGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

          if (myParent != null) {
            myParent.removeView(editText);
          }
          newHViewGroup.addView(editText);
          vViewGroup.addView(newHViewGroup);

        } else if (hLayoutWidth > ((rnWidth - editWidth) - currentTextLengthForAdd)) {
          lastHViewGroup.addView(commaText);
          LinearLayout newHViewGroup = new LinearLayout(mContext);
          newHViewGroup.setOrientation(LinearLayout.HORIZONTAL);
          newHViewGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
          newHViewGroup.addView(numberText);

          if (myParent != null) {
            myParent.removeView(editText);
          }
          newHViewGroup.addView(editText);

          vViewGroup.addView(newHViewGroup);
        }
      }
      
      
      String debugMsg = "";
      for (int i = 0; i < hViewGroup.getChildCount(); i++) {
        debugMsg += "[" + hViewGroup.getChildAt(i).getTag(TEXTVIEW_TAG_TYPE) + "]";
      }
      LogManager.i("addMsisdnView", "hViewGroup:" + debugMsg);

    // Clearing and refocusing happen whatever the case, so the typed text is always consumed.
    editText.setText("");
    editText.requestFocus();
  }
  
  /**
   * Rebuilds the chip rows from mMemberMsisdnList: every child except the "to" label is stripped
   * from each row, back to front, emptied rows after the first are dropped, and a chip is re-added
   * for every member other than the own number. The recipient field is stripped too and comes back
   * through addMsisdnView, or through addEditTextView when the own number is the only member.
   */
  public void rearrangeMsisdnView() {
    LogManager.i("rearrangeMsisdnView", "");
    View listener = getView();
    if (listener == null) return;
    ViewGroup vViewGroup = (ViewGroup)listener.findViewById(R.id.chat_details_target_info_add_vertical_layout);
  
    
    int rowCount = vViewGroup.getChildCount();
    ViewGroup hViewGroup;
    for (int i = vViewGroup.getChildCount() - 1; i >= 0; i--) {
      hViewGroup = (ViewGroup)vViewGroup.getChildAt(i);
      // j only advances past kept views, removal shifts the next child into place
      for (int j = 0; j < hViewGroup.getChildCount();) {
        //we dont make sure its textview
        View msisdnView = hViewGroup.getChildAt(j);
        LogManager.i("rearrangeMsisdnView", "row:" + i + ", j:" + j + ", type:" + msisdnView.getTag(TEXTVIEW_TAG_TYPE));
        
        if ((msisdnView.getTag(TEXTVIEW_TAG_TYPE) != null) && msisdnView.getTag(TEXTVIEW_TAG_TYPE).equals("to")) {
          j++;
          continue;
        }
        
        if (msisdnView.getTag(TEXTVIEW_TAG_TYPE) != null) {
          hViewGroup.removeView(msisdnView);
          LogManager.i("rearrangeMsisdnView", "row:" + i + ", j:" + j + ", removed type:" + msisdnView.getTag(TEXTVIEW_TAG_TYPE));
        } else if (msisdnView.getTag(TEXTVIEW_TAG_TYPE) == null) {
          hViewGroup.removeView(msisdnView);
          LogManager.i("rearrangeMsisdnView", "row:" + i + ", j:" + j + ", removed type null");
        }
      }

      if ((i != 0) && (hViewGroup.getChildCount() == 0)) {
        vViewGroup.removeView(hViewGroup);
      }
    }
    for (String number : mMemberMsisdnList) {
      // Unlike getTargetMsisdnList, every occurrence of the own number is skipped here.
      if (number.equals(mSecondaryNumber.getMsisdn())) {
        continue;
      } else {
        addMsisdnView(number, listener);
      }
    }

    if ((mMemberMsisdnList.size() == 1) && mMemberMsisdnList.get(0).equals(mSecondaryNumber.getMsisdn())) {
      addEditTextView();
    }
  }
  
  /**
   * Shared by the message field and the send and attachment buttons. Gaining focus switches the
   * window to resize and commits any typed recipient as a chip, or toasts if it is invalid; focus
   * is requested again because adding the chip moves focus to the recipient field.
   */
  private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      LogManager.i(LOG_TAG, "mOnFocusChangeListener hasFocus:" + hasFocus);
      if (hasFocus) {
        if (mActivity != null) {
          mActivity.getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

          if ((mTargetMsisdnEdit != null) && (mTargetMsisdnEdit.getText().length() > 0)) {
            if (isTargetMsisdnValid()) {
              String number = mTargetMsisdnEdit.getText().toString();
              LogManager.i(LOG_TAG, "mOnFocusChangeListener going to addMember");
              addMemberMsisdn(number, false);
              mTargetMsisdnEdit.setText("");

              v.requestFocus();
            } else {
              if (mTargetMsisdnEdit.getText().length() > 0) {
                AonToast.makeText(mContext,
                    mApplication.getStringByApp(R.array.msg_chat_invalid_receiver),
                    Toast.LENGTH_LONG).show();
              }

            }
          }
        }
      }
    }
  };
  
  /**
   * Refuses when the chat member limit of 99 is reached or when the number is already a target,
   * the latter unless it comes from the pending list. A contact name is resolved to its first raw
   * contact's number with the prefix removed; an unknown name or a contact without numbers is
   * dropped silently. The chip is built before the member is added, and reaching the limit hides
   * the recipient field and the add button.
   */
  public void addMemberMsisdn(String number, boolean isFromPendingList) {
    View listener = getView();
    if (listener == null) return;
    
    if (mMemberMsisdnList.size() >= 99) {
      LogManager.i("addMemberMsisdn", "mMemberMsisdnList.size()>=Constants.CHATROOM_MEMBER_LIMIT");
      return;
    }
    
    // Pending numbers skip this check, so a number already in a restored member list still gets
    // its chip without being added twice.
    if (getTargetMsisdnList().contains(number) && (!isFromPendingList)) {
      LogManager.i("addMemberMsisdn", "getTargetMsisdnList().contains(number) already");
      return;
    }

    if ((mApplication.isNumberString(number)) || this.isEmail(number)) {
    
    } else { // its a friendly name
      Contact contact = mContactsCoordinator.getContactDetailsByName(number);
      if (contact != null) {
        if ((contact.getRawContactList() != null)
            && (contact.getRawContactList().size() > 0)) {
          RawContact rawContact = (RawContact) contact.getRawContactList().get(0);

          if (rawContact != null) {
            number = PhoneNumUtil.removePrefix(rawContact.getNumber());
          }
        } else {
          return;
        }

      } else {
        return;
      }
    }

    addMsisdnView(number, listener);
    if (!mMemberMsisdnList.contains(number)) {
      mMemberMsisdnList.add(number);
    }
    LogManager.i("addMemberMsisdn", "mTargetMsisdnList after added:" + getTargetMsisdnList());

    if (mMemberMsisdnList.size() >= 99) {
      mTargetMsisdnEdit.setVisibility(View.GONE);
      View addBtn = listener.findViewById(R.id.chat_details_target_info_add);
      addBtn.setVisibility(View.GONE);
    }
  }
    
    /**
     * Removes the number of every selected number chip from the members, taking out the first
     * matching entry each time; the chip views themselves stay until rearrangeMsisdnView rebuilds
     * the rows. Rows left with no children are removed. Returns whether any number was removed.
     */
    public boolean removeMemberMsisdn() {
      View listener = getView();
      if (listener == null) return false;
      boolean msisdnWasRemoved = false;
      ViewGroup vViewGroup = (ViewGroup)listener.findViewById(R.id.chat_details_target_info_add_vertical_layout);
      ViewGroup hViewGroup;
      String msisdn;
      for (int i = 0; i < vViewGroup.getChildCount(); i++) {
        hViewGroup = (ViewGroup)vViewGroup.getChildAt(i);

        for (int j = 0; j < hViewGroup.getChildCount(); j++) {
          // we dont make sure its
          // textview
          View msisdnView = hViewGroup.getChildAt(j);

          if ((msisdnView.getTag(TEXTVIEW_TAG_TYPE) != null)
              && msisdnView.getTag(TEXTVIEW_TAG_TYPE).equals("number")) {
            Boolean selected = false;
            if (msisdnView.getTag(TEXTVIEW_TAG_SELECTED) != null) {
              selected = (Boolean)msisdnView.getTag(TEXTVIEW_TAG_SELECTED);
            }
            if (selected) {
              msisdn = (String)msisdnView.getTag(TEXTVIEW_TAG_NUMBER);
              mMemberMsisdnList.remove(msisdn);

              msisdnWasRemoved = true;
            }

          }
        }

        if (hViewGroup.getChildCount() == 0) {
          vViewGroup.removeView(hViewGroup);
        }
      }
      return msisdnWasRemoved;
  }
  
  /* remove all attachment and recycle bitmap as well */
  private void clearAttachmentBitmap(boolean isCorrupted) {
    // Empties the list and its application mirror, then removes every thumbnail container. Bitmaps
    // are recycled only when isCorrupted is true; SendMessageTask passes false, so its thumbnails
    // are not recycled.
    View listener = getView();
    if (listener == null) return;
    LogManager.i("clearAttachmentBitmap", "");
    mAttachmentPairList.clear();
    mApplication.setTempAttachmentPairList(mAttachmentPairList);
    
    ViewGroup subListener = (ViewGroup) listener.findViewById(
        R.id.chat_details_enter_message_attachment_layout);
    
    for (int i = 0; i < subListener.getChildCount(); i++) {
      ViewGroup rLayout = (ViewGroup) subListener.getChildAt(i);
      for (int j = 0; j < rLayout.getChildCount(); j++) {
      
        if (!(rLayout.getChildAt(j) instanceof ImageView)) continue;
        ImageView vImageView = (ImageView) rLayout.getChildAt(j);

        if (vImageView == null) continue;
        
        Drawable mDrawable = vImageView.getDrawable();
        if (isCorrupted) {
          if (mDrawable instanceof BitmapDrawable) {
            BitmapDrawable mBitmapDrawable = (BitmapDrawable) mDrawable;
            Bitmap mBitmap = mBitmapDrawable.getBitmap();
            if (mBitmap != null) {
              if (!mBitmap.isRecycled()) {
                mBitmap.recycle();        
              }
            }
          }
        }
      }
    }

    subListener.removeAllViews();
   
  }
  
  /* bitmap size in bytes, measured the best way the API level allows */
  public static int byteSizeOf(Bitmap bitmap) {
      // For example a 512 x 384 ARGB_8888 bitmap has 2048 row bytes, so the oldest branch gives
      // 2048 * 384 = 786432 bytes.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          return bitmap.getAllocationByteCount();
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
          return bitmap.getByteCount();
      } else {
          return bitmap.getRowBytes() * bitmap.getHeight();
      }
  }
  
  /**
   * Images are decoded at a reduced size, written to a temporary JPEG in the app folder, given the
   * original EXIF orientation and rotated to match, and the temporary copy is what gets attached;
   * if the write fails the original path is attached with the decoded bitmap. Audio and video use
   * fixed drawables. Each attachment appears as a container with the thumbnail and an "X" badge,
   * and tapping the container removes it.
   */
  public void setAttachmentThumbnail(String filePath, AttachmentType attachmentType) {
    View listener = getView();
    if (listener == null) return;
    if (!mApplication.isMMSEnabled(mSecondaryNumber)) {
      return;
    }
    if (mAttachmentBitmap != null) {
      mAttachmentBitmap.isRecycled();
    }

    Drawable mDrawable = null;

    LogManager.i("setAttachmentThumbnail", "mimeType:" + getMimeType(filePath) + ", file path:"
        + filePath);

    int thumbImageWidthHeight = getResources().getDimensionPixelSize(
        R.dimen.chat_details_attachment_thumbnail_widthHeight);
    if (attachmentType == AttachmentType.Image) {
      try {
        String newFilePath;
        // The temporary file is named after the current time plus the attachment count, so an
        // earlier copy is not overwritten.
        long tempFileName = System.currentTimeMillis();
        if(mAttachmentPairList != null) {
          tempFileName += mAttachmentPairList.size();
        }
        
        ExifInterface oldexif = new ExifInterface(filePath);
        String oldOrientation = oldexif.getAttribute(ExifInterface.TAG_ORIENTATION);
        
        mAttachmentBitmap = new ImageManager().decodeFileForMms(new File(filePath), 512, mContext);
        LogManager.w("setAttachmentThumbnail", "bitmap size:" + byteSizeOf(mAttachmentBitmap) + ": 911360. " + mAttachmentBitmap.getWidth() + "x" + mAttachmentBitmap.getHeight());
        boolean writeSuccess = new FileManager().writeBitmap2Jpg(mAttachmentBitmap, mChatCoordinator.getAppFolderPath(), "attach_image_temp_" + tempFileName + ".jpg", mContext);
        if (!writeSuccess) {
          LogManager.w("setAttachmentThumbnail", "!write success");
        } else {
          newFilePath = mChatCoordinator.getAppFolderPath() + "attach_image_temp_" + tempFileName + ".jpg";

          /*the resized temp copy is attached instead of the original file*/
          filePath = newFilePath;

          ExifInterface newexif = new ExifInterface(newFilePath);
          if(oldOrientation != null)
            newexif.setAttribute(ExifInterface.TAG_ORIENTATION, oldOrientation);
          newexif.saveAttributes();
          
          /*handle photo orientation for jpg*/
          int orientation = newexif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
          Bitmap bmp = new FileManager().readBitmap(newFilePath, mContext);
          
          LogManager.d("ChatDetailsActivity", "setAttachmentThumbnail orientation " + orientation);
          // Rotation is applied to the pixels and written back to the same file; other orientation
          // values, such as flips, leave the image as it is.
          switch (orientation) {
          case ExifInterface.ORIENTATION_ROTATE_90:
            LogManager.d("ChatDetailsActivity", "rotate 90");
            bmp =  new ImageManager().rotateBitmap(bmp, 90);
            new FileManager().writeBitmap2Jpg(bmp, newFilePath, mContext);
            break;
          case ExifInterface.ORIENTATION_ROTATE_180:
            LogManager.d("ChatDetailsActivity", "rotate 180");
            bmp =  new ImageManager().rotateBitmap(bmp, 180);
            new FileManager().writeBitmap2Jpg(bmp, newFilePath, mContext);
            break;  
          case ExifInterface.ORIENTATION_ROTATE_270:
            LogManager.d("ChatDetailsActivity", "rotate 270");
            bmp =  new ImageManager().rotateBitmap(bmp, 270);
            new FileManager().writeBitmap2Jpg(bmp, newFilePath, mContext);
            break;
          }
          // A failed read keeps the decoded bitmap as the thumbnail.
          if(bmp != null)
            mAttachmentBitmap = bmp;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      
      mDrawable = new BitmapDrawable(getResources(), mAttachmentBitmap);
      mDrawable.setBounds(0, 0, thumbImageWidthHeight, thumbImageWidthHeight);
    } else if (attachmentType == AttachmentType.Audio) {
      mDrawable = getResources().getDrawable(R.drawable.img_audio_attachment);
      mDrawable.setBounds(0, 0, thumbImageWidthHeight, thumbImageWidthHeight);
    }  else if (attachmentType == AttachmentType.Video) {
      LogManager.i("setAttachmentThumbnail", "video type");
      mDrawable = getResources().getDrawable(R.drawable.img_video_attachment);
      mDrawable.setBounds(0, 0, thumbImageWidthHeight, thumbImageWidthHeight);
    }

    ViewGroup subListener = (ViewGroup) listener.findViewById(
        R.id.chat_details_enter_message_attachment_layout);
    // For images the size check uses the temporary copy when it was written, not the original
    // file.
    if (checkTotalAttachmentSize(filePath, attachmentType)) {
          
        ImageView vImageView = new ImageView(mContext);
        vImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        vImageView.setImageDrawable(mDrawable);
        
        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
            thumbImageWidthHeight, thumbImageWidthHeight);
        imageParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        vImageView.setLayoutParams(imageParam);
        vImageView.setVisibility(View.VISIBLE);
        // removeAttachmentByPath finds the thumbnail through this tag.
        vImageView.setTag("image");

        RelativeLayout rLayout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams rLayoutParam = new LinearLayout.LayoutParams(
            getResources().getDimensionPixelSize(R.dimen.chat_details_attachment_container_widthHeight),
            getResources().getDimensionPixelSize(R.dimen.chat_details_attachment_container_widthHeight));
        // Only containers after the first get a left margin.
        if(subListener.getChildCount() > 0){
          rLayoutParam.setMargins(getResources().getDimensionPixelOffset(R.dimen.chat_details_attachment_container_marginLeft), 0, 0, 0);
        }
        rLayout.setLayoutParams(rLayoutParam);

        TextView mXText = new TextView(mContext);
        RelativeLayout.LayoutParams xTextParam = new RelativeLayout.LayoutParams(
            getResources().getDimensionPixelSize(R.dimen.chat_details_attachment_x_widthHeight),
            getResources().getDimensionPixelSize(R.dimen.chat_details_attachment_x_widthHeight));

        xTextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        xTextParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mXText.setLayoutParams(xTextParam);
        mXText.setBackgroundResource(R.drawable.shape_circle_exclamation_bg);
        mXText.setText("X");
        mXText.setGravity(Gravity.CENTER);
        mXText.setTextColor(Color.WHITE);
        rLayout.addView(vImageView);
        rLayout.addView(mXText);

        // The container is tagged with its path because removeAttachmentByPath finds the list
        // entry by comparing paths with this tag.
        rLayout.setTag(filePath);
        rLayout.setOnClickListener(new AttachmentOnClickListener(filePath));
  
        subListener.addView(rLayout);
  
        Pair<String, AttachmentType> attachmentType2FilePath = new Pair<String, AttachmentType>(filePath, attachmentType);
        mAttachmentPairList.add(attachmentType2FilePath);
    } else {
      AonToast.makeText(mContext,
          mApplication.getStringByApp(R.array.msg_chat_exceed_attachment_limit),
          Toast.LENGTH_LONG).show();
    }
    
    // The application mirror is updated whether or not the attachment was accepted.
    mApplication.setTempAttachmentPairList(mAttachmentPairList);
    LogManager.d("setAttachmentThumbnail", "mAttachmentPairList:" + mAttachmentPairList.size() + ", layout size:" + subListener.getChildCount());
  }

  /**
   * Pops the last list entry and the last container together, relying on both being in the same
   * order. The container's bitmap is recycled only when isCorrupted is true and the attachment is
   * not audio. Returns false without a view or when nothing is attached.
   */
  private boolean removeLastAttachment(boolean isCorrupted) {
    View listener = getView();
    if (listener == null) return false;
    if ((mAttachmentPairList == null) || (mAttachmentPairList.size() == 0)) {
      return false;
    }
    LogManager.i("removeLastAttachment", "");
    AttachmentType type = this.mAttachmentPairList.get(mAttachmentPairList.size() - 1).second;
    mAttachmentPairList.remove(mAttachmentPairList.size() - 1);
    ViewGroup subListener = (ViewGroup)listener.findViewById(
            R.id.chat_details_enter_message_attachment_layout);
    
    ViewGroup rLayout = (ViewGroup)subListener.getChildAt(subListener.getChildCount() - 1);
    ImageView vImageView = null;
    for (int j = 0; j < rLayout.getChildCount(); j++) {       
      if (!(rLayout.getChildAt(j) instanceof ImageView)) continue;
      vImageView = (ImageView) rLayout.getChildAt(j);    
    }
    if(vImageView != null) {
      Drawable mDrawable = vImageView.getDrawable();
      vImageView.setImageDrawable(null);
      
      if(isCorrupted) {
        if (mDrawable instanceof BitmapDrawable) {
          BitmapDrawable mBitmapDrawable = (BitmapDrawable) mDrawable;
          Bitmap mBitmap = mBitmapDrawable.getBitmap();
          if (mBitmap != null) {
            if (!mBitmap.isRecycled() && type != AttachmentType.Audio) {
              mBitmap.recycle();
            }
          }
        }
      }
    }    

    subListener.removeViewAt(subListener.getChildCount() - 1);
    
    return true;
  }

  /**
   * The list entry is found by comparing stored paths with the tapped container's tag; the
   * filePath argument is only logged. The bitmap is recycled under the same rule as
   * removeLastAttachment.
   */
  private boolean removeAttachmentByPath(String filePath, View mView, boolean isCorrupted) {
    LogManager.i("removeAttachmentAt", "filePath: " + filePath);
    View listener = getView();
    if (listener == null) return false;
    if(mView == null) return false;
    if ((mAttachmentPairList == null) || (mAttachmentPairList.size() == 0)) {
      return false;
    }
    // Get attachment type
    AttachmentType type = null;
    int index = -1;
    for(int i=0; i < mAttachmentPairList.size(); i++){
      Pair<String, AttachmentType> item = mAttachmentPairList.get(i);
      if(item.first.equals(mView.getTag())){
        type = item.second;
        index = i;
        break;
      }
    }
    // Remove the attachment
    mAttachmentPairList.remove(index);
    
    ViewGroup subListener = (ViewGroup)listener.findViewById(
            R.id.chat_details_enter_message_attachment_layout);
    
    ViewGroup rLayout = (ViewGroup) mView;
    ImageView vImageView = (ImageView) rLayout.findViewWithTag("image");    
    if(vImageView != null) {
      Drawable mDrawable = vImageView.getDrawable();
      vImageView.setImageDrawable(null);
      
      if(isCorrupted) {
        if (mDrawable instanceof BitmapDrawable) {
          BitmapDrawable mBitmapDrawable = (BitmapDrawable) mDrawable;
          Bitmap mBitmap = mBitmapDrawable.getBitmap();
          if (mBitmap != null) {
            if (!mBitmap.isRecycled() && type != AttachmentType.Audio) {
              mBitmap.recycle();
            }
          }
        }
      }
    }    
    subListener.removeView(mView);
    
    return true;
  }
  
  /**
   * Taps remove with isCorrupted true, so an image thumbnail's bitmap is recycled.
   */
  private class AttachmentOnClickListener implements View.OnClickListener {
    
    String filePath;
    
    public AttachmentOnClickListener(String filePath) {
      this.filePath = filePath;
    }

    @Override
    public void onClick(View v) {
      removeAttachmentByPath(filePath, v, true);
    }
  }

  /**
   * Sums the on-disk sizes of all attached files plus the new one; a missing file adds 0 because
   * File.length returns 0 for it. The total must stay within 946176 bytes, and within 261120 bytes
   * if any attachment, old or new, is a video: 200000 + 100000 = 300000 bytes passes alone but
   * fails once a video is involved.
   */
  private boolean checkTotalAttachmentSize(String filePath, AttachmentType attachmentType) {
    long fileLength = 0;
        
    boolean hasVideo = attachmentType.equals(AttachmentType.Video);
    for (Pair<String, AttachmentType> attachmentItem: mAttachmentPairList) {
      File attachmentFile = new File(attachmentItem.first);
      fileLength += attachmentFile.length(); // get bytes
      if(attachmentItem.second.equals(AttachmentType.Video))
        hasVideo = true;
    }
    File currentfile = new File(filePath);
    fileLength += currentfile.length();
    LogManager.i("checkTotalAttachmentSize", "attached_size:" + fileLength/1024 + "KB");
    
    if(fileLength > 946176L){
      return false;
    }
    else if(hasVideo && fileLength > 261120L){
      return false;
    }
    return true;
  }

  @Override
  public void changeLanguage(AppLanguage mAppLanguage) {
   // Redrawing the rows lets the adapter render its labels in the new language.
   mListAdapter.notifyDataSetChanged();
  }  
  
  public ChatDetailsListAdapter getListAdapter() {
    return mListAdapter;
  }

  /**
   * Null clears the pending list. The first non-null list is adopted by reference, so the caller's
   * list is emptied later when mGlobalLayoutListener clears it; later lists are appended.
   */
  public void setPendingMsisdnList(ArrayList<String> targetList) {
    if (targetList == null) {
      mPendingMsisdnList = null;
    } else {
      if (mPendingMsisdnList == null) {
        mPendingMsisdnList = targetList;
      } else {
        mPendingMsisdnList.addAll(targetList);
      }
    }
  }

  /**
   * Adds a date header first when the adapter has none for the chat's day yet, recording its
   * position, then the chat. With onlyAddOnce, a media chat with non-empty text is followed by a
   * text-only copy that references the original, so the caption shows as its own row. Auto replies
   * are marked read first.
   */
  public void addAonChatToAdapter(AonChat chat, boolean isAutoReply, boolean onlyAddOnce) {
    LogManager.i("addAonChatToAdapter", chat.getMessage());
    if (isAutoReply) {
      mChatCoordinator.setChatRead(chat);
    }
    // The day key is the start of the chat's day in the default time zone; a chat at 15:30 maps to
    // 00:00 of the same day.
    long millis = new DateTime(chat.getCreateTime()).withMillisOfDay(0).getMillis();

    if (!(this.mListAdapter.getDateMap().containsValue(millis))) {

      mListAdapter.add(millis);
      mListAdapter.addDatePosition(mListAdapter.getCount() - 1, millis);
    }

    mListAdapter.add(chat);

    if ((onlyAddOnce) && chat.hasMedia() && (chat.getMessage() != null)
        && !chat.getMessage().equals("")) {
      AonChat newChat = new AonChat(chat);
      newChat.setMediaContent(null);
      newChat.setMediaFilename("");
      newChat.setMediaType(null);
      newChat.setIsSent(chat.isSent());
      newChat.setReferenceChat(chat);
      mListAdapter.add(newChat);
    }

    mListAdapter.notifyDataSetChanged();
    LogManager.i("addAonChatToAdapter", "after added, list size:" + mListAdapter.getCount());
  }
  
  /**
   * nextInt(9999999 - 1000000 + 1) is nextInt(9000000), giving 0 to 8999999, so the result lies
   * from 1000000 to 9999999 and always has seven digits; SendMessageTask uses it as the media
   * filename stem.
   */
  private int randInt() {
    Random rand = new Random();

    // nextInt is normally exclusive of the top value, so add 1 to make it inclusive
    int randomNum = rand.nextInt((9999999 - 1000000) + 1) + 1000000;

    return randomNum;
  }

  /**
   * Prints minutes with at least one digit and seconds with two, zeros included: 75 gives "1:15"
   * and 0 gives "0:00".
   */
  private String secondToString(int second) {
    Duration duration = new Duration(second * 1000);
    PeriodFormatter formatter = new PeriodFormatterBuilder().printZeroAlways()
        .minimumPrintedDigits(1)
        .appendMinutes().appendSuffix(":").printZeroAlways().minimumPrintedDigits(2).appendSeconds()
        .toFormatter();

    return formatter.print(duration.toPeriod());

  }

  /**
   * Each state sets only the widgets it changes. Normal resets the panel, creating the progress
   * handler and a 0 to 120 bar that advances one step per second; Stopped reveals the send button;
   * Playing rescales the bar to the playback length; Hidden only hides the panel. The new state is
   * always stored last.
   */
  public void changeAudioPanelState(AudioPanelState state) {
    switch (state) {
      case Normal:
          mProgressHandler = new Handler();
        mAudioPanelLayout.setVisibility(View.VISIBLE);

        mAudioLeftButton.setBackgroundResource(R.drawable.chat_btn_audiorec);
        mAudioLeftButton.setText(this.getStringByApp(R.array.btn_record));

        mAudioRightButton.setBackgroundResource(R.drawable.chat_btn_audiorecancel);
        mAudioRightButton.setText(this.getStringByApp(R.array.btn_cancel));

        mAudioSendButton.setVisibility(View.GONE);
        mAudioRightButton.setOnClickListener(mOnRightBtnClick);
        mAudioLeftButton.setOnClickListener(mOnLeftBtnClick);
        // After 45 one-second ticks the labels read "0:45" elapsed and "1:15" remaining, the
        // remainder being max minus progress.
        mAudioProgressBar.setMax(120);
        mAudioProgressBar.setProgress(0);

        mAudioLeftTimeText.setText(secondToString(mAudioProgressBar.getProgress()));
        mAudioRightTimeText.setText(secondToString(mAudioProgressBar.getMax()
            - mAudioProgressBar.getProgress()));

        break;
      case Recording:
        mAudioLeftButton.setBackgroundResource(R.drawable.chat_btn_recording);
        mAudioLeftButton.setText(this.getStringByApp(R.array.btn_stop));
        
        break;
      case Stopped:
        mAudioLeftButton.setBackgroundResource(R.drawable.chat_btn_audioplay);
        mAudioLeftButton.setText(this.getStringByApp(R.array.btn_play));
        
        mAudioSendButton.setVisibility(View.VISIBLE);
        mAudioSendButton.setOnClickListener(mOnAudioSendBtnClick);
        mAudioSendButton.setText(this.getStringByApp(R.array.btn_send));
        break;
      case Playing:
        // The player's duration is in milliseconds and truncated to whole seconds, so 7800 ms
        // gives a 7-step bar; progress is reset to 0 by the onPlaying callback.
        mAudioProgressBar.setMax(mAudioRecordingCoordinator.getPlayer().getDuration() / 1000);

        mAudioLeftTimeText.setText(secondToString(mAudioProgressBar.getProgress()));
        mAudioRightTimeText.setText(secondToString(mAudioProgressBar.getMax()
            - mAudioProgressBar.getProgress()));
        mAudioLeftButton.setText(this.getStringByApp(R.array.btn_pause));
        break;
      case Paused:
        mAudioLeftButton.setText(this.getStringByApp(R.array.btn_play));
        break;
      case Hidden:
        mAudioPanelLayout.setVisibility(View.GONE);
        break;
    }

    mCurrentAudioPanelState = state;
  }

  /**
   * Cancel releases the recorder and player and hides the panel; the recorded file stays at the
   * temporary path.
   */
  private OnClickListener mOnRightBtnClick = new View.OnClickListener() {
  
    @Override
    public void onClick(View v) {
      releaseAudio();
      changeAudioPanelState(AudioPanelState.Hidden);

    }
  };

  /** Stops any recording or playing and releases the recorder and the player. */
  private void releaseAudio() {
    // Recording is stopped only if a recorder exists and playback paused only if a player exists,
    // before both are cleared.
    if (mAudioRecordingCoordinator.getRecorder() != null) {
      mAudioRecordingCoordinator.stopRecording();
    }
    if (mAudioRecordingCoordinator.getPlayer() != null) {
      mAudioRecordingCoordinator.pausePlayingRecord();
    }
    mAudioRecordingCoordinator.clearPlayer();
    mAudioRecordingCoordinator.clearRecorder();
  }
  /**
   * When the recorder reports its maximum duration or file size, recording stops and the panel
   * moves to Stopped, so the clip can still be played or sent.
   */
  private OnInfoListener mOnInfoListener = new OnInfoListener() {
    
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
      LogManager.w("MediaRecorder.OnInfoListener", "onInfo what:" + what);
      if ((what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) || (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED )) {
        mAudioRecordingCoordinator.stopRecording();
        changeAudioPanelState(AudioPanelState.Stopped);
      }
    }
  };
  
  /**
   * Ties recorder and player events to the one-second progress tick. Starting recording or
   * playback schedules the first tick one second out, stopping or pausing removes it, and playback
   * also resets the bar to 0.
   */
  private RecordingCallback mRecordingCallback = new RecordingCallback() {
    
    
    @Override
    public void onStopRecording() {
      mProgressHandler.removeCallbacks(mUpdateProgressRunnable);
    }
    
    @Override
    public void onStopRecordingForMaxFilesize() {
    }
    
    @Override
    public void onStartRecording() {
      mProgressHandler.postDelayed(mUpdateProgressRunnable, 1000);
    }
    
    @Override
    public void onPlaying() {
      mAudioProgressBar.setProgress(0);
      mProgressHandler.postDelayed(mUpdateProgressRunnable, 1000);
    }
    
    @Override
    public void onResumePlaying(MediaPlayer player) {
      // Resuming waits only for the rest of the current second, keeping ticks on whole seconds of
      // playback: paused at 3400 ms, the next tick comes after 1000 - 400 = 600 ms.
      mProgressHandler.postDelayed(mUpdateProgressRunnable, 1000 - (player.getCurrentPosition() % 1000));
    }
    
    @Override
    public void onPausePlaying() {
      mProgressHandler.removeCallbacks(mUpdateProgressRunnable);
    }
  };
  /**
   * Attaches the recording as an audio attachment and hides the panel.
   */
  private OnClickListener mOnAudioSendBtnClick = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
      attachRecord();
      changeAudioPanelState(AudioPanelState.Hidden);
    }
  };
  /**
   * Recording and Playing are entered only when the coordinator actually produced a recorder or
   * player, so a failed start leaves the state unchanged and the next tap tries again.
   */
  private OnClickListener mOnLeftBtnClick = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if (mCurrentAudioPanelState == AudioPanelState.Recording) {
        mAudioRecordingCoordinator.stopRecording();
        changeAudioPanelState(AudioPanelState.Stopped);

      } else if (mCurrentAudioPanelState == AudioPanelState.Normal) {
        mAudioRecordingCoordinator.startRecording (mTempAudioPath, mOnInfoListener);
        if (mAudioRecordingCoordinator.getRecorder() != null) {
          changeAudioPanelState(AudioPanelState.Recording);
        }

      } else if (mCurrentAudioPanelState == AudioPanelState.Stopped) {
        mAudioRecordingCoordinator.playRecord(mTempAudioPath, mOnCompletionListener);
        if (mAudioRecordingCoordinator.getPlayer() != null) {
          changeAudioPanelState(AudioPanelState.Playing);
        }

      } else if (mCurrentAudioPanelState == AudioPanelState.Playing) {
        mAudioRecordingCoordinator.pausePlayingRecord();
        changeAudioPanelState(AudioPanelState.Paused);

      } else if (mCurrentAudioPanelState == AudioPanelState.Paused) {
        mAudioRecordingCoordinator.resumePlayingRecord();
        changeAudioPanelState(AudioPanelState.Playing);

      }

    }
  };
  /**
   * Completion returns to Stopped, drops the player and stops ticking, so the next left tap plays
   * the clip from the start.
   */
  private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
    
    @Override
    public void onCompletion(MediaPlayer mp) {
      changeAudioPanelState(AudioPanelState.Stopped);
      mAudioRecordingCoordinator.clearPlayer();
      mProgressHandler.removeCallbacks(mUpdateProgressRunnable);
    }
  };
  
  /**
   * Advances the bar by one and updates both time labels, then reschedules itself every second
   * until a callback removes it. ProgressBar keeps progress within its maximum, so past the end
   * the labels stay put.
   */
  private Runnable mUpdateProgressRunnable = new Runnable() {
    
    @Override
    public void run() {

      mAudioProgressBar.incrementProgressBy(1);

      mAudioLeftTimeText.setText(secondToString(mAudioProgressBar.getProgress()));
      mAudioRightTimeText.setText(secondToString(mAudioProgressBar.getMax()
          - mAudioProgressBar.getProgress()));
      
      mProgressHandler.postDelayed(mUpdateProgressRunnable, 1000);
    }
  };

  /**
   * The recording is renamed to "<millis>_<name>" in the same folder, so a later recording to the
   * temporary path cannot overwrite it; if the rename fails the temporary path itself is attached.
   */
  private void attachRecord() {
    LogManager.i("attach record", mTempAudioPath);
    File recorded = new File(mTempAudioPath);
    File attached = new File(recorded.getParentFile(), System.currentTimeMillis() + "_" + recorded.getName());
    String attachPath = recorded.renameTo(attached) ? attached.getAbsolutePath() : mTempAudioPath;
    setAttachmentThumbnail(attachPath, AttachmentType.Audio);
  }

  /**
   * Rewrites the draft for this room, or for "new" in Add mode. In Normal mode nothing is saved
   * without a chat room.
   */
  private void saveDraft() {

    // The stored draft is deleted first and then rewritten entry by entry: the message, each
    // attachment, and in Add mode the target list as a JSONArray. The last argument to saveDraft
    // is true only for the first entry written.
    if (mChatRoom == null && mMode == Mode.Normal) {
      return;
    }
    String chatroomId;
    
    if (mMode == Mode.Normal) {
      chatroomId = String.valueOf(mChatRoom.getId());
    } else {
      chatroomId = "new";
    }
    mChatCoordinator.removeDraft(chatroomId);

    boolean firstDraft = true;

    if ((mMessageEdit != null) && (mMessageEdit.getText().length() > 0)) {
      mChatCoordinator.saveDraft(DraftType.Message, chatroomId,
          mMessageEdit.getText().toString(), mSecondaryNumber.getMsisdn(), true);
      firstDraft = false;
    }

    DraftType draftType;
    LogManager.i("saveDraft", "mAttachmentPairList.size():" + mAttachmentPairList.size());
    if ((mAttachmentPairList != null) && (mAttachmentPairList.size() > 0)) {
        for (Pair<String, AttachmentType> attachmentItem: mAttachmentPairList) {
        switch (attachmentItem.second) {
        case Image:
          draftType = DraftType.Image;
          break;
        case Video:
          draftType = DraftType.Video;
          break;
        case Audio:
          draftType = DraftType.Audio;
          break;
        default:
          continue;
        }
        mChatCoordinator.saveDraft(draftType, chatroomId, attachmentItem.first,
            mSecondaryNumber.getMsisdn(), firstDraft);
        firstDraft = false;
      }
    }
    if (chatroomId.equals("new")) {
      JSONArray array = new JSONArray();
      for (String msisdn : getTargetMsisdnList()) {
        array.put(msisdn);
      }
      mChatCoordinator.saveDraft(DraftType.TargetMsisdn, chatroomId, array,
          mSecondaryNumber.getMsisdn(), firstDraft);
    }
  }
    
    /**
     * The media type prefix selects the attachment type and any other prefix skips the attachment;
     * the file is located in public external storage through the coordinator's media path. Text is
     * appended to whatever the message field already holds. Assumes getMediaType is non-null
     * whenever hasMedia is true.
     */
    public void pasteAonChat(AonChat chat) {
      if (chat.hasMedia()) {
        AttachmentType type = null;
        if (chat.getMediaType().startsWith("image")) {
          type = AttachmentType.Image;
        } else if (chat.getMediaType().startsWith("audio")) {
          type = AttachmentType.Audio;
        } else if (chat.getMediaType().startsWith("video")) {
          type = AttachmentType.Video;
        }

      String fileFullPath = FileManager.getExternalStoragePublicDirectoryFile(mChatCoordinator.getMediaFullPath(chat)).getAbsolutePath();
      if (type != null) {
        setAttachmentThumbnail(fileFullPath, type);
      }
    }

  if (chat.getMessage() != null) {
    mMessageEdit.append(chat.getMessage());
  }
  
  }
    
    /*
     * Puts the forwarded message into the compose area, where it can be edited and sent.
     */
    public void forwardMessage(AonChat chat) {
      pasteAonChat(chat);
  }

    /**
     * A non-null chat means a resend of that stored chat; null sends the composed message. The
     * typed recipient is committed first, exactly as in permittedSendSms. New sends follow the
     * same checks and task choice as there, while a resend skips message validation, reuses the
     * stored chat's text and goes through ReSendMessageTask on mChatRoom with isEmail as its email
     * flag, also in Add mode.
     */
    private void sendMessage(AonChat chat) {
      boolean isResend = (chat != null);

      if ((mTargetMsisdnEdit != null) && (mTargetMsisdnEdit.getText().length() > 0)) {
        if (isTargetMsisdnValid()) {
          String number = mTargetMsisdnEdit.getText().toString();
          if (number.length() <= 8) {
            number = PhoneNumUtil.add852(number);
          }
          if (!mMemberMsisdnList.contains(number)) {
            mMemberMsisdnList.add(number);
          }
          mTargetMsisdnEdit.setText("");
        } else {
          if (mTargetMsisdnEdit.getText().length() > 0) {
            AonToast.makeText(mContext,
                mApplication.getStringByApp(R.array.msg_chat_invalid_receiver),
                Toast.LENGTH_LONG).show();
            return;
          }
        }
      }
      
      try {
        
        boolean isEmail = isTargetListContainsEmail();
        LogManager.i("sendMessage", "mTargetMsisdnList size:" + getTargetMsisdnList().size());
        LogManager.i("sendMessage", "mAttachmentPairList size:"
            + mAttachmentPairList.size());
        LogManager.i("sendMessage", "isEmail:" + isEmail);
        
        if (mMode == Mode.Add && !isResend) {
          if ((getTargetMsisdnList().size() < 1) || !this.isMessageValid()) {
            AonToast.makeText(mContext,
                mApplication.getStringByApp(R.array.msg_chat_no_receiver),
                Toast.LENGTH_LONG).show();
            return;
          }

          if (isEmail) {
            if (!isAllTargetIsEmail()) {
              AonToast.makeText(mContext,
                  mApplication.getStringByApp(R.array.msg_chat_invalid_receiver),
                  Toast.LENGTH_LONG).show();
              return;
            }
          }

          // got new chatRoom here

          String message = mMessageEdit.getText().toString();
          LogManager.i("onSendButtonClicked", "member:" + mMemberMsisdnList.toString());
          AonChatRoom room = mChatRoomCoordinator.createChatRoom(mMemberMsisdnList, "");
          
          if ((mAttachmentPairList.size() == 0) && (!isEmail)) {
                SendMessageTask task = new SendMessageTask(room, message, true,
                    getTargetMsisdnList());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
              } else {
                SendMessageTask task = new SendMessageTask(room, getTargetMsisdnList(), message,
                    mAttachmentPairList, true, isEmail);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
              }
        } else {
        if ((!isResend) && !this.isMessageValid()) {
            AonToast.makeText(mContext,
                mApplication.getStringByApp(R.array.msg_chat_msg_invalid),
                Toast.LENGTH_LONG).show();
    
            return;
          }

          String message;
          if (isResend) {
            message = chat.getMessage();
          } else {
            message = mMessageEdit.getText().toString();
          }

          if (!isResend) {
          if ((mAttachmentPairList.size() == 0) && (!isEmail)) {
                SendMessageTask task =
                    new SendMessageTask(mChatRoom, message, false, getTargetMsisdnList());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
              } else {
                SendMessageTask task = new SendMessageTask(mChatRoom, getTargetMsisdnList(), message,
                    mAttachmentPairList, false, isEmail);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
              }
          } else {
            if (!isEmail) {
            ReSendMessageTask task =
                new ReSendMessageTask(mChatRoom, chat, getTargetMsisdnList(), false);
              task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
            ReSendMessageTask task =
                new ReSendMessageTask(mChatRoom, chat, getTargetMsisdnList(), isEmail);
              task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }

          }
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  /**
   * Normal mode reads the room's draft and assumes mChatRoom is set; Add mode reads "new". The
   * message goes in only if the field is empty, so a restarted fragment does not duplicate it.
   * Draft attachments load only if none are pending or this draft's earlier ones just loaded: for
   * [Message, Image, Audio] with nothing attached both load, but one existing attachment skips
   * them all.
   */
  private void loadDraft() {
    JSONArray draftJA;
    if (mMode == Mode.Normal) {
      draftJA =
          mChatCoordinator.loadDraft(String.valueOf(mChatRoom.getId()), mSecondaryNumber.getMsisdn());
    } else {
      draftJA = mChatCoordinator.loadDraft("new", mSecondaryNumber.getMsisdn());
    }
    if (draftJA != null) {
      LogManager.d(LOG_TAG, "loadDraft draftJA :" + draftJA.toString());
      try {
        boolean hadLoad = false;
        for (int i = 0; i < draftJA.length(); i++) {
          JSONObject item = (JSONObject) draftJA.get(i);
          String type = item.getString("type");
          if (!type.equals(DraftType.TargetMsisdn.name())) {
            String content = item.getString("content");

            if (type.equals(DraftType.Message.name())) {
              if ((mMessageEdit != null) && (mMessageEdit.getText().length() == 0)) {
                mMessageEdit.append(content);
              }
              continue;
            }

            // attachments are only loaded when none exist yet, or when continuing this draft's own
            if (!((mAttachmentPairList != null)
                && ((mAttachmentPairList.size() == 0) || hadLoad))) {
              continue;
            }
            if (type.equals(DraftType.Image.name())) {
              setAttachmentThumbnail(content, AttachmentType.Image);
            } else if (type.equals(DraftType.Video.name())) {
              setAttachmentThumbnail(content, AttachmentType.Video);
            } else if (type.equals(DraftType.Audio.name())) {
              setAttachmentThumbnail(content, AttachmentType.Audio);
            }
            hadLoad = true;
          } else {
            // Stored targets that are not already targets are queued as pending with
            // PhoneNumUtil.remove852 applied, and become chips after layout.
            JSONArray msisdnJA = item.getJSONArray("content");
            if (msisdnJA != null) {
              for (int j = 0; j < msisdnJA.length(); j++) {
                if (mPendingMsisdnList == null) {
                  mPendingMsisdnList = new ArrayList<String>();
                }

                if (!getTargetMsisdnList().contains(msisdnJA.getString(j))) {
                  mPendingMsisdnList.add(PhoneNumUtil.remove852(msisdnJA.getString(j)));
                }
              }
            }
          }
        }

        // Only the "new" draft is deleted after reading, so a new-conversation draft is consumed
        // once; room drafts stay until saveDraft rewrites them or a send removes them.
        mChatCoordinator.removeDraft("new");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      LogManager.d(LOG_TAG, "loadDraft draftJA is null");
    }
  }
  
  public ArrayList<String> getPendingMsisdnList() {
    return mPendingMsisdnList;
  }
  
  /**
   * The chat is read again by id before deletion, and the list is then reloaded by a task without
   * an adapter, which builds and installs a fresh one.
   */
  public void deleteAonChat(AonChat aonChat) {
    String id = aonChat.getId();
    AonChat chat = mChatCoordinator.queryChat(id);
    mChatCoordinator.deleteChat(chat);
    GetChatDetailsListTask task = new GetChatDetailsListTask();
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

  }
  
  public SecondaryNumber getSecondaryNumber() {
    return mSecondaryNumber;
  }
  
  private void setSecondaryNumber(SecondaryNumber secondaryNumber) {
    mSecondaryNumber = secondaryNumber;
  }
  
  public AonChatRoom getChatRoom() {
    return mChatRoom;
  }

  public void setChatRoom(AonChatRoom chatRoom) {
    mChatRoom = chatRoom;
  }
  
  public String getNumber() {
    return mNumber;
  }
  
  public void setNumber(String number) {
    mNumber = number;
  }
  
  public ChatDetailsFragment.Mode getMode() {
    return mMode;
  }
  
  public void setMode(ChatDetailsFragment.Mode mode) {
    mMode = mode;
  }

  /**
   * Shows the loading layout, loads chats in the background and installs the adapter in
   * onPostExecute on the UI thread. With fewer than two targets the whole room is queried;
   * otherwise the first target, stripped of the secondary number's prefix and passed through
   * add852 when at most 8 characters long, selects a target-specific query. Abnormal chats and
   * chats from other members flagged isSendByMe are skipped.
   */
  class GetChatDetailsListTask extends AsyncTask<String, Void, Boolean> {
    
    private ChatDetailsListAdapter mAdapter;
    
    public GetChatDetailsListTask() {
      super();
    }

    public GetChatDetailsListTask(ChatDetailsListAdapter adapter) {
      super();
      mAdapter = adapter;
    }
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (getView() != null)
      getView().findViewById(R.id.chat_details_loading_layout).setVisibility(View.VISIBLE);
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
      try {


        ArrayList<AonChat> chatList;
        LogManager.d("GetChatDetailsListTask", "targetMsisdnList: "
            + String.valueOf(getTargetMsisdnList()));
        if (getTargetMsisdnList().size() < 2) {
          chatList = getChatList();
        } else {
          String targetMsisdn = getTargetMsisdnList().get(0);
          if (targetMsisdn.indexOf(mSecondaryNumber.getPrefix()) == 0) {
            targetMsisdn = new String(targetMsisdn.substring(mSecondaryNumber.getPrefix().length()));
          }

          targetMsisdn = targetMsisdn.length() <= 8 ? PhoneNumUtil.add852(targetMsisdn)
              : targetMsisdn;
          chatList = getChatListForTarget(targetMsisdn);
        }
        LogManager.d("GetChatDetailsListTask", "chatList:" + chatList.size());

        int m = 0;
        // Without a given adapter a new one replaces mListAdapter; the list view keeps showing the
        // old one until onPostExecute.
        if (mAdapter == null) {
          mListAdapter = new ChatDetailsListAdapter(mActivity, mMemoryCache, mChatRoom,
              mSecondaryNumber, ChatDetailsFragment.this);
          mAdapter = mListAdapter;
        }

        for (int n = 0; n < chatList.size(); n++) {
          AonChat chat = chatList.get(n);
          LogManager.d("GetChatDetailsListTask", "chat:msg:" + chat.getMessage());
          if (mChatCoordinator.isChatAbnormal(chat, mSecondaryNumber)) {
            LogManager.d("GetChatDetailsListTask", "chat:msg:" + chat.getMessage()
                + " is abnormal, skipped to add adapter");
            continue;
          }

          if (chat.getFromMember().equals(mSecondaryNumber.getMsisdn())) {

          } else {
            if (chat.isSendByMe()) {
              continue;
            }
          }

          DateTime dateTime = new DateTime(chat.getCreateTime()).withMillisOfDay(0);
          // A date header and its recorded position come before the first chat of each day, as in
          // addAonChatToAdapter.
          if (!mAdapter.getDateMap().containsValue(dateTime.getMillis())) {

            mAdapter.add(dateTime.getMillis());
            mAdapter.addDatePosition(mAdapter.getCount() - 1, dateTime.getMillis());
            mAdapter.add(chat);
          } else {

            mListAdapter.add(chat);
          }
          
          // Every media chat with text gets a text-only copy referencing it, so the caption shows
          // as its own row.
          if (chat.hasMedia() && (chat.getMessage() != null) && !"".equals(chat.getMessage())) {
            AonChat newChat = new AonChat(chat);
            newChat.setMediaContent(null);
            newChat.setMediaFilename("");
            newChat.setMediaType(null);
            newChat.setReferenceChat(chat);
            newChat.setIsSent(chat.isSent());
            mListAdapter.add(newChat);
          }
        }

        // This loop only logs the adapter contents.
        while (m < mAdapter.getCount()) {
          LogManager.i("GetChatDetailsListTask",
              "chatListAdapter position:" + m + ", " + (mAdapter.getItem(m)));

          m++;
        }

      } catch (Exception e) {
        e.printStackTrace();
      }

      return true;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
      mListView.setAdapter(mAdapter);
      if (getView() != null)
        getView().findViewById(R.id.chat_details_loading_layout).setVisibility(View.GONE);
    }
  }

  /**
   * Resends a stored chat with its creation time set to now, treating it as MMS when it carries a
   * media filename. The multi constructor wraps the chat with an empty path for
   * sendMultiAttachmentChat. Email resends use sendChat; each send passes true as the final
   * argument, where SendMessageTask passes false. Afterwards the chat is marked read, the list is
   * reloaded, and results -2 and -1 go to the listener.
   */
  class ReSendMessageTask extends AsyncTask<String, Void, Boolean> {

  AonChatRoom mTaskChatRoom;

    AonChat mTaskChat;
    
    boolean mIsEmailMessage = false;
    
    boolean mIsMMS = false;
    
    String mFilePath = null;
    
    private ArrayList<String> mDaList;
    
    private int mSendResult = 0;

    private ArrayList<Pair<AonChat, String>> mChatMediaPathList = null;

    public ReSendMessageTask() {
      super();
    }
    
    public ReSendMessageTask(AonChatRoom chatRoom, AonChat chat, ArrayList<String> daList,
        String filePath) { // sms
      // constructor
      LogManager.i("ReSendMessageTask", "sms constructor");
      mTaskChatRoom = chatRoom;
      ArrayList<String> formattedDaList = formatTargetNumberList(daList);
      mTaskChat = chat;
      mTaskChat.setCreateTime(System.currentTimeMillis());
      mFilePath = filePath;
      mDaList = formattedDaList;
      if ((mTaskChat.getMediaFilename() != null) && !mTaskChat.getMediaFilename().equals("")) {
        mIsMMS = true;
      }
    }
    
    public ReSendMessageTask(AonChatRoom chatRoom, AonChat chat, ArrayList<String> daList, boolean isEmailMessage) {
      LogManager.i("ReSendMessageTask", "multi attachment constructor, mAttachmentPairList size:"
          + mAttachmentPairList.size());
      ArrayList<String> formattedDaList = formatTargetNumberList(daList);
      if ((chat.getMediaFilename() != null) && !chat.getMediaFilename().equals("")) {
        mIsMMS = true;
      }
      
      mTaskChat = chat;
      mTaskChatRoom = chatRoom;
      mIsEmailMessage = isEmailMessage;
        mChatMediaPathList = new ArrayList<Pair<AonChat, String>>();
        mTaskChat.setCreateTime(System.currentTimeMillis());
        mChatMediaPathList.add(new Pair<AonChat, String>(mTaskChat, ""));
        mTaskChat.setIsRead(false);
      mDaList = formattedDaList;
    }
    
    /**
     * Rewrites the given list in place and returns it: a leading secondary-number prefix is
     * stripped, entries of at most 8 characters go through add852, and remove001orPlus is applied
     * last. Callers pass the fresh list from getTargetMsisdnList.
     */
    private ArrayList<String> formatTargetNumberList(ArrayList<String> daList) {
      for (int i = 0; i < daList.size(); i++) {
        String number = daList.get(i);

        
        
        if (number.indexOf(mSecondaryNumber.getPrefix()) == 0) {
          number = new String(number.substring(mSecondaryNumber.getPrefix().length()));

        }

        number = number.length() <= 8 ? PhoneNumUtil.add852(number) : number;

        String formattedNumber = PhoneNumUtil.remove001orPlus(number);
        LogManager.i("addMemberMsisdn", "number formatted:" + formattedNumber);
        daList.set(i, formattedNumber);
      }

      LogManager.i("formatTargetNumberList", "after:" + daList.toString());

      return daList;
    }
    
    @Override
    protected void onPreExecute() {
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
      mSendResult = 0;
      if (mIsEmailMessage || mIsMMS) {
        if (mIsEmailMessage) {
          mSendResult = mChatCoordinator.sendChat(mTaskChat, "", mIsEmailMessage, mDaList, true);
        } else {
          mSendResult = mChatCoordinator.sendMultiAttachmentChat(mChatMediaPathList, mIsEmailMessage, mDaList, true);
        }
        LogManager.i("ReSendMessageTask", "do in bg, sent mms Chat to:" + mDaList);

      } else {
        mSendResult = mChatCoordinator.sendChat(mTaskChat, "", mIsEmailMessage, mDaList, true);
        LogManager.i("ReSendMessageTask", "do in bg, sent Chat to:" + mDaList);
      }

      return true;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
      if (mChatMediaPathList != null) {
        for (Pair<AonChat, String> item : mChatMediaPathList) {
          mChatCoordinator.setChatRead(item.first);
        }
      } else {
        mChatCoordinator.setChatRead(mTaskChat);
      }

      GetChatDetailsListTask task = new GetChatDetailsListTask();
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
      
      if (mSendResult == -2 && mListener != null) {
        mListener.onChatSendFail(mSendResult);
      } else if (mSendResult == -1) {
        mListener.onChatSendFail(mSendResult);
      }

    }
  }

  /**
   * The SMS constructor builds one chat to the first formatted target; the multi constructor
   * builds one chat per attachment, all carrying the same text, or a single chat when there are no
   * attachments. onPreExecute shows the chats at once; in the first send of Add mode it switches
   * to Normal, adopts the new room and rebuilds the view and adapter. doInBackground sends through
   * the coordinator, and onPostExecute marks the chats read, removes the draft and reports
   * failures.
   */
  class SendMessageTask extends AsyncTask<String, Void, Boolean> {

  AonChat mTaskChat = null;

  AonChatRoom mTaskChatRoom = null;
    
    boolean mIsEmailMessage = false;
    
    boolean mIsMMS = false;
    
    boolean mIsFirstMessage;
    
    String mFilePath = null;
    
    private ArrayList<String> mDaList = null;

    private int mSendResult = 0;

    private ArrayList<Pair<AonChat, String>> mChatMediaPathList = null;

    public SendMessageTask() {
      super();
    }
    
    public SendMessageTask(AonChatRoom chatRoom, ArrayList<String> daList, String message,
        String subject, String mediaContent, String filePath, boolean isFirstMessage) { // sms constructor
      mTaskChatRoom = chatRoom;
      ArrayList<String> formattedDaList = formatTargetNumberList(daList);
      mTaskChat =
          new AonChat(String.valueOf(chatRoom.getId()), "", mSecondaryNumber.getMsisdn(),
              removePlusSign(formattedDaList.get(0)), System.currentTimeMillis(), message, subject,
              mediaContent, true);
      mIsFirstMessage = isFirstMessage;
      mFilePath = filePath;
      mDaList = formattedDaList;
    }

    public SendMessageTask(AonChatRoom chatRoom, ArrayList<String> daList, String message,
        ArrayList<Pair<String, AttachmentType> > mAttachmentPairList, boolean isFirstMessage, boolean isEmailMessage) {
      LogManager.i("SendMessageTask", "multi attachment constructor, mAttachmentPairList size:"
          + ChatDetailsFragment.this.mAttachmentPairList.size());
      ArrayList<String> formattedDaList = formatTargetNumberList(daList);
      mIsMMS = true;
      mTaskChatRoom = chatRoom;
      mChatMediaPathList = new ArrayList<Pair<AonChat, String>>();
      for (Pair<String, AttachmentType> attachmentItem: mAttachmentPairList) {
        String filePath = attachmentItem.first;
        String mimeType = getMimeType(filePath);
        // MimeTypeMap yields the extension without its dot, so "/x/photo.jpg" gives ".jpg" and a
        // media name such as "4821937.jpg".
        String tempMediaFilename = "." + MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mediaFilename;
        if (tempMediaFilename.equals("")) {
          mediaFilename = null;
        } else {
          mediaFilename = randInt() + tempMediaFilename;
        }
        LogManager.i("SendMessageTask", "mediaName:" + mediaFilename);
        
        AonChat newChat = new AonChat(String.valueOf(chatRoom.getId()), "", mSecondaryNumber.getMsisdn(),
            removePlusSign(formattedDaList.get(0)), System.currentTimeMillis(),
            message, mediaFilename, mimeType, true);

        newChat.setIsSent(true);
        newChat.setIsRead(false);
        mChatMediaPathList.add(new Pair(newChat, filePath));
        LogManager.i("SendMessageTask", "added pair:" + filePath);

      }

      // A message with email targets but no attachments becomes one chat with no media name.
      if (mAttachmentPairList.size() == 0) {
        mTaskChat =
              new AonChat(String.valueOf(chatRoom.getId()), "", mSecondaryNumber.getMsisdn(),
                  formattedDaList.get(0), System.currentTimeMillis(), message,
                  null, "", true);

        mTaskChat.setIsSent(true);
        mTaskChat.setIsRead(false);
      }

      mDaList = formattedDaList;
      mIsFirstMessage = isFirstMessage;
      mIsEmailMessage = isEmailMessage;
    }
    
    public SendMessageTask(AonChatRoom chatRoom, String message, boolean isFirstMessage,
        ArrayList<String> daList) {
      this(chatRoom, daList, message, null, null, null, isFirstMessage);
    }
    
    private String removePlusSign(String number) {
      return PhoneNumUtil.remove001orPlus(number);
    }

    private ArrayList<String> formatTargetNumberList(ArrayList<String> daList) {
      for (int i = 0; i < daList.size(); i++) {
        String number = daList.get(i);


        if (number.indexOf(mSecondaryNumber.getPrefix()) == 0) {
          number = new String(number.substring(mSecondaryNumber.getPrefix().length()));

        }

        // Here PhoneNumUtil.isHongKongNum decides whether add852 applies, where ReSendMessageTask
        // uses the length test.
        number = PhoneNumUtil.isHongKongNum(number) ? PhoneNumUtil.add852(number) : number;

        String formattedNumber = PhoneNumUtil.remove001orPlus(number);
        LogManager.i("addMemberMsisdn", "number formatted:" + formattedNumber);
        daList.set(i, formattedNumber);
      }

      LogManager.i("formatTargetNumberList", "after:" + daList.toString());

      return daList;
    }
    
    @Override
    protected void onPreExecute() {
      // Runs on the UI thread before the send, so the field clears and the chats appear
      // immediately.
      mMessageEdit.setText("");
      if (mIsFirstMessage) {
        mMode = Mode.Normal;
        mChatRoom = mTaskChatRoom;
        setView(getView());

        try {
          mListAdapter = new ChatDetailsListAdapter(mActivity, mMemoryCache, mChatRoom,
              mSecondaryNumber, ChatDetailsFragment.this);
          long timeLong;
          if (mTaskChat != null) {
            timeLong = new DateTime(mTaskChat.getCreateTime()).withMillisOfDay(0).getMillis();
          } else {
            timeLong = new DateTime(mChatMediaPathList.get(0).first.getCreateTime()).withMillisOfDay(0).getMillis();
          }

          mListAdapter.add(timeLong);
          mListAdapter.addDatePosition(0, timeLong);
          if (mIsMMS && (mChatMediaPathList.size() > 0)) {
            for (int i = 0; i < mChatMediaPathList.size(); i++) {
              Pair<AonChat, String> attachmentItem = mChatMediaPathList.get(i);

              mListAdapter.add(attachmentItem.first);
              // Only the last attachment gets the text-only copy, so the text shows once after all
              // the media.
              if ((i == (mChatMediaPathList.size() - 1)) && attachmentItem.first.hasMedia()
                  && !attachmentItem.first.getMessage().equals("")) {
                AonChat newChat = new AonChat(attachmentItem.first);
                newChat.setMediaContent(null);
                newChat.setMediaFilename("");
                newChat.setMediaType(null);

                newChat.setReferenceChat(attachmentItem.first);
                newChat.setIsSent(attachmentItem.first.isSent());
                mListAdapter.add(newChat);
              }

            }
          } else {
            mListAdapter.add(mTaskChat);
            if (mTaskChat.hasMedia() && !mTaskChat.getMessage().equals("")) {
                AonChat newChat = new AonChat(mTaskChat);
                newChat.setMediaContent(null);
                newChat.setMediaFilename("");
                newChat.setMediaType(null);
                
              newChat.setReferenceChat(mTaskChat);
              newChat.setIsSent(mTaskChat.isSent());
              mListAdapter.add(newChat);
            }
          }

          mListView.setAdapter(mListAdapter);
          mListView.setStackFromBottom(true);
        } catch (Exception e) {
          e.printStackTrace();
        }

      } else {
        if (getTargetMsisdnList().size() > 1) {
          if (mIsMMS && (mChatMediaPathList.size() > 0)) {
            for (int i = 0; i < mChatMediaPathList.size(); i++) {
              Pair<AonChat, String> attachmentItem = mChatMediaPathList.get(i);
              attachmentItem.first.setIsSent(true);
              if (i == (mChatMediaPathList.size() - 1)) {
                addAonChatToAdapter(attachmentItem.first, false, true);
              } else {
                addAonChatToAdapter(attachmentItem.first, false, false);
              }

            }
          } else {
            addAonChatToAdapter(mTaskChat, false, false);
          }
        } else {
          if (mIsMMS && (mChatMediaPathList.size() > 0)) {
            for (int i = 0; i < mChatMediaPathList.size(); i++) {
              Pair<AonChat, String> attachmentItem = mChatMediaPathList.get(i);
              if (i == (mChatMediaPathList.size() - 1)) {
                addAonChatToAdapter(attachmentItem.first, false, true);
              } else {
                addAonChatToAdapter(attachmentItem.first, false, false);
              }

            }
          } else {
            addAonChatToAdapter(mTaskChat, false, false);
          }
        }
      }
      // The attachments can be cleared here because the constructor has already turned them into
      // chat and path pairs.
      clearAttachmentBitmap(false);
      mListener.onChatSent(String.valueOf(mChatRoom.getId()));
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
      mSendResult = 0;
      // The multi constructor always sets mIsMMS; with no attachment pairs the single chat goes
      // through sendChat, while the SMS path passes mFilePath, which the three-argument
      // constructor leaves null.
      if (mIsMMS) {
        if (mChatMediaPathList.size() == 0) {
          mSendResult = mChatCoordinator.sendChat(mTaskChat, "", mIsEmailMessage, mDaList, false);
        } else {
          mSendResult = mChatCoordinator.sendMultiAttachmentChat(mChatMediaPathList, mIsEmailMessage, mDaList, false);
        }
        LogManager.i("SendMessageTask", "do in bg, sent mms Chat to:" + mDaList);

      } else {
        mSendResult = mChatCoordinator.sendChat(mTaskChat, mFilePath, mIsEmailMessage, mDaList, false);
        LogManager.i("SendMessageTask", "do in bg, sent Chat to:" + mDaList);

      }

      return true;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
      if (mChatMediaPathList != null) {
        for (Pair<AonChat, String> item : mChatMediaPathList) {
          mChatCoordinator.setChatRead(item.first);
        }
      } else {
        mChatCoordinator.setChatRead(mTaskChat);
      }

      mListAdapter.notifyDataSetChanged();

      // A first send was already switched to Normal in onPreExecute, so this removes the new
      // room's draft; the "new" draft was removed when the send started.
      if (mMode == Mode.Add) {
        mChatCoordinator.removeDraft("new");
      } else {
        mChatCoordinator.removeDraft(String.valueOf(mChatRoom.getId()));
      }

      // Only results -2 and -1 are reported; any other value is treated as success.
      if (mSendResult == -2 && mListener != null) {
        mListener.onChatSendFail(mSendResult);
      } else if (mSendResult == -1) {
        mListener.onChatSendFail(mSendResult);
        mListAdapter.notifyDataSetChanged();


      }

    }
  }
  
  /**
   * Maps the extension through MimeTypeMap, so "a/b/clip.mp4" gives "video/mp4"; an unknown or
   * missing extension yields null.
   */
  public static String getMimeType(String url) {
    String type = null;
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    if (extension != null) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
    }
    return type;
  }
  
  @Override
  public void onNetworkCheckComplete(NetworkStatus status) {
      LogManager.i("onNetworkCheckComplete", status.toString());
  }
  
  public void updateSendButton(NetworkStatus status) {
      // A null status or a suspended number leaves the button as it is; otherwise the button
      // follows connectivity, using the theme's colour states when enabled.
      if (status == null || mSecondaryNumber.getStatus() == Status.Suspend) {
          return;
      }
      
      if (!status.isNetworkOn()) {
          mSendButton.setTextColor(mContext.getResources().getColor(R.color.text_off));
          mSendButton.setEnabled(false);
          mSendButton.setClickable(false);
          
      } else {
        mSendButton.setTextColor(getTextColorStateList(mTheme));
        mSendButton.setEnabled(true);
        mSendButton.setClickable(true);
      }
  }
  
  /**
   * Every network change goes straight to updateSendButton.
   */
  private NetworkStatusChangeListener mNetworkStatusChangeListener = new NetworkStatusChangeListener() {
      
      @Override
      public void onNetworkStatusChanged(NetworkStatus status) {
          updateSendButton(status);
      }
  };

  @Override
  public void onAonServiceCheckComplete(AppCheckerCase case1, String resultDetails, boolean blockApp) {
      
  }
  
  /**
   * Asks for confirmation before resending a failed chat. The chat is read again by id, shadowing
   * the parameter, so the stored version is what sendMessage resends.
   */
  @Override
  public void onExclamationClicked(final AonChat chat) {
    if (mActivity != null) {
      ((CommonActivity) mActivity).showAlertDialog("",
          mApplication.getStringByApp(R.array.msg_chat_ReSendMessage_desc),
          mApplication.getStringByApp(R.array.label_chat_resend),
          mApplication.getStringByApp(R.array.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              String id = chat.getId();
              AonChat chat = mChatCoordinator.queryChat(id);

              sendMessage(chat);
              dialog.dismiss();
            }
          }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });

    }
  }
  
  /**
   * Removes itself on its first call, using the API-appropriate method, so it runs once, after
   * layout, when row widths are measured as addMsisdnView's fitting needs. In Add mode it chips
   * the current targets, then adds every pending number as a member, with the duplicate check
   * bypassed, and clears the pending list.
   */
  private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      {
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      } else {
        mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
  
      if (mMode == Mode.Add) {
        for (String number : getTargetMsisdnList()) {
          LogManager.d("ChatDetailsFragment", "add for TargetMsisdnList :" + number);
          addMsisdnView(number, getView());
        }
      }
      
      if (mPendingMsisdnList != null && mPendingMsisdnList.size() > 0) {
        LogManager.d(LOG_TAG, "mGlobalLayoutListener: Pending size:" + mPendingMsisdnList.size());
        for (String number : mPendingMsisdnList) {
          LogManager.d(LOG_TAG, "mGlobalLayoutListener: addingMemberMsisdn:" + number);
          addMemberMsisdn(number, true);
        }
        mPendingMsisdnList.clear();
      }
    }
  };

}
