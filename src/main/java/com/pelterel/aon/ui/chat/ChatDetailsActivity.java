/*
 * Hosts a single chat conversation screen, in either normal mode or a mode for composing a new
 * chat, and routes everything outside the chat fragment through this activity. It forwards results
 * from the camera, gallery, audio picker, contact pickers and the image viewer to the fragment
 * found by the ChatDetails tag. It builds the long-press and attachment context menus by view and
 * app language, and acts on the chat remembered in mSelectedAonChat. It also reconfigures the top
 * banner as the contacts list fragment is swapped in and out. Chat coordinator callbacks filter
 * incoming chats against mChatroomId, and a broadcast receiver registered between onStart and
 * onStop refreshes message status.
 */
package com.pelterel.aon.ui.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.pelterel.aon.AonNotificationUtil;
import com.pelterel.aon.R;
import com.pelterel.aon.config.Constants;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.storage.MediaHandler;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.activity.DisplayDialogActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerThemeFragment;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.DeviceContactsListFragment;
import com.pelterel.aon.ui.contacts.RawContact;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.io.File;
import java.util.ArrayList;

public class ChatDetailsActivity extends CommonActivity implements OnChatDetailsClickedListener {

    /**
     * Coordinator used for drafts, media saving, chat queries, temp media paths and as the source
     * of chat send and receive callbacks; it is created in onCreate and released in onDestroy.
     */
    private ChatDetailsCoordinator mChatDetailsCoordinator;
    private ContactsCoordinator mContactsCoordinator;
    /**
     * Id of the room on screen. It comes from the intent, saved state, onNewIntent or onChatSent,
     * and while it is null onChatReceived ignores every incoming chat.
     */
    private String mChatroomId;
    /**
     * Set once a chat is sent here, so leaving returns result code 101 instead of RESULT_OK.
     */
    private boolean mHasSentChat;
    /**
     * True while composing a new chat. It decides the banner layout in onCreate and is cleared by
     * the first successful send.
     */
    private boolean mIsAdd;
    private SecondaryNumber mSecondaryNumber;

    /**
     * Request codes for activities started for a result; onActivityResult dispatches on them.
     */
    public static final int PICK_CONTACT_REQUEST = 1;
    public static final int PICK_GALLERY_PHOTO_REQUEST = 2;
    public static final int TAKE_PICTURE_REQUEST = 3;
    public static final int CROP_PICTURE_REQUEST = 4;
    public static final int TAKE_VIDEO_REQUEST = 5;
    public static final int PICK_CUSTOM_CONTACT_REQUEST = 6;
    public static final int CUT_VIDEO_REQUEST = 7;
    public static final int PICK_AUDIO_REQUEST = 8;
    public static final int PICK_GALLERY_VIDEO_REQUEST = 9;
    public static final int PICK_GALLERY_AUDIO_REQUEST = 10;

    /**
     * VIEW_IMAGE_REQUEST is the only request handled in onActivityResult whatever its result code.
     * The *_RESULT codes that follow are custom result codes the viewer can return, and four of
     * them select an action on the viewed chat.
     */
    public static final int VIEW_IMAGE_REQUEST = 98;
    public static final int CAMERA_NOT_READY_RESULT = 999;
    public static final int DELETE_MESSAGE_RESULT = 981;
    public static final int FORWARD_MESSAGE_RESULT = 982;
    public static final int SAVE_ATTACHMENT_RESULT = 983;
    public static final int COPY_MESSAGE_RESULT = 984;

    /**
     * Chat the next context-menu or viewer action applies to. Long-pressing a list item or
     * returning from the image viewer sets it.
     */
    private AonChat mSelectedAonChat;

    /**
     * Created lazily and reused across onStart calls, so onStop always unregisters the same
     * instance.
     */
    private RecheckStatusReceiver mRecheckStatusReceiver = null;

    /**
     * Registers for the recheck-status broadcast only while the activity is started; onStop
     * unregisters it, so status refreshes reach the fragment only while it is visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mRecheckStatusReceiver == null) {
            mRecheckStatusReceiver = new RecheckStatusReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("com.pelterel.aon.RECHECK_STATUS");

        registerReceiver(mRecheckStatusReceiver, intentFilter);
    }

    private void test() {
        ContentResolver contentResolver = getContentResolver();
        Cursor c;

        Uri contentUri = Uri.parse("content://com.pelterel.aon/external-path/1642396448068.amr");

        c = contentResolver.query(contentUri, new String[]
                {
                        MediaStore.MediaColumns.DATA
                }, null, null, null);

        if (c != null)
        {
            if (c.moveToFirst())
            {
                String filePath = c.getString(0);
                LogManager.d("TEST......","filePath: "+filePath);
                File f1 = new File(filePath);
                if (f1.exists()) {
                    LogManager.d("TEST......",  "f1: exist");
                } else {
                    LogManager.d("TEST......", "f1: not found");
                }
            }
            else
            {
                LogManager.d("TEST......", "f1: no entry");
            }
            c.close();
        }
        else
        {
            LogManager.d("TEST......",  "f1: error");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the app was killed, setup stops here; onDestroy checks the same flag because the
        // coordinator was never created.
        super.onCreate(savedInstanceState);
        if (mIsKilledApp) {
            return;
        }
        setContentView(R.layout.activity_theme);

        new ChatRoomListCoordinator(getApplicationContext(), this);
        mChatDetailsCoordinator = new ChatDetailsCoordinator(getApplicationContext(), this);
        mContactsCoordinator = new ContactsCoordinator(getApplicationContext(), mApplication);

        // On a fresh start the intent supplies the room, mode and optional number and the fragment
        // is added. On recreation the fragment manager restores the fragment itself, so only the
        // ids are read back from the bundle.
        if (savedInstanceState == null) {
            mChatroomId = getIntent().getStringExtra("chatroomId");
            ChatDetailsFragment.Mode mode;
            mIsAdd = getIntent().getBooleanExtra("isAdd", false);
            if (mIsAdd) {
                mode = ChatDetailsFragment.Mode.Add;
            } else {
                mode = ChatDetailsFragment.Mode.Normal;
            }
            LogManager.i("ChatDetailsActivity", "chatroomId:" + mChatroomId);
            // The secondary number is always taken from the application rather than the saved
            // bundle.
            mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
            if(getIntent().getStringExtra("number")!=null) {
                addFragment(R.id.content_fragment_container,
                        ChatDetailsFragment.newInstance(mSecondaryNumber, mChatroomId,
                                getIntent().getStringExtra("number"),
                                mode),
                        FragmentTags.ChatDetails.name());
            }else{
                addFragment(R.id.content_fragment_container,
                        ChatDetailsFragment.newInstance(mSecondaryNumber, mChatroomId,
                                null,
                                mode),
                        FragmentTags.ChatDetails.name());
            }
            // Listener registration happens in both branches; onDestroy removes it again.
            mChatDetailsCoordinator.addAonChatListener(this);
        } else {
            mChatroomId = savedInstanceState.getString("chatroomId");
            mIsAdd = savedInstanceState.getBoolean("isAdd");
            mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
            mChatDetailsCoordinator.addAonChatListener(this);
        }

        // Add mode shows only a Cancel button on the right; normal mode shows only Back on the
        // left. onChatSent switches from the first layout to the second.
        TopBannerThemeFragment fragment = (TopBannerThemeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.top_banner_fragment);

        if (mIsAdd) {
            fragment.displayDivider(true);
            fragment.setBannerMode(TopBannerThemeFragment.BannerMode.RightBtn);
            fragment.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Empty);
            fragment.setRightBtnMode(TopBannerThemeFragment.RightButton.Cancel);
        } else {
            fragment.setBannerMode(TopBannerThemeFragment.BannerMode.LeftBtn);
            fragment.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Back);
            fragment.setRightBtnMode(TopBannerThemeFragment.RightButton.Empty);
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        mSecondaryNumber = mApplication.getSelectedSecondaryNumber();

        String msisdn = null, chatroomId=null;
        if(intent!=null){
            msisdn = intent.getStringExtra("from");
            chatroomId = intent.getStringExtra("chatroomId");
            mChatroomId = chatroomId;
        }

        ChatDetailsFragment chatDetailsFragment = ChatDetailsFragment.newInstance(
                mSecondaryNumber, chatroomId, msisdn,
                ChatDetailsFragment.Mode.Normal);

        //Need to remove first
        removeFragment(FragmentTags.ChatDetails.name());

        addFragment(R.id.content_fragment_container, chatDetailsFragment, FragmentTags.ChatDetails.name());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener was never added when onCreate returned early, so there is nothing to
        // remove.
        if (mIsKilledApp) {
            return;
        }
        mChatDetailsCoordinator.removeAonChatListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the room id and add flag are saved; everything else is rebuilt from the application
        // and the fragment manager.
        super.onSaveInstanceState(outState);
        outState.putString("chatroomId", mChatroomId);
        outState.putBoolean("isAdd", mIsAdd);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogManager.i("ChatDetailsActivity", "onActivityResult:" + requestCode + ", result:" + resultCode + ", data is null?" + (data == null));


        if (resultCode == RESULT_OK || requestCode == VIEW_IMAGE_REQUEST) {

            // The viewer reports which chat was viewed through the list adapter's last viewed
            // image chat rather than the result intent. If none is recorded, the action is
            // dropped.
            if (requestCode == VIEW_IMAGE_REQUEST) {
                ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());
                AonChat lastViewAonChat = fragment.getListAdapter().getLastViewImageChat();
                mSelectedAonChat = lastViewAonChat;
                LogManager.i("ChatDetailsActivity", "onActivityResult requestCode: VIEW_IMAGE_REQUEST, mSelectedAonChat:" + mSelectedAonChat);
                if (mSelectedAonChat == null) {
                    return;
                }

                // Example: the viewer finishing with 981 deletes that chat, 983 saves its media,
                // 982 opens a forward composer and 984 stores it for a later paste. Any other code
                // does nothing.
                switch (resultCode) {
                    case DELETE_MESSAGE_RESULT:
                        fragment.deleteAonChat(mSelectedAonChat);
                        break;

                    case SAVE_ATTACHMENT_RESULT:
                        mChatDetailsCoordinator.saveUserMedia(mSelectedAonChat, mSecondaryNumber);
                        break;

                    case FORWARD_MESSAGE_RESULT:
                        // Forwarding clears the "new" draft, reloads the chat by id from the
                        // coordinator and pastes it into a fresh Add-mode fragment that replaces
                        // the current one.
                        mChatDetailsCoordinator.removeDraft("new");
                        ChatDetailsFragment fragmentForward = ChatDetailsFragment.newInstance(
                                mSecondaryNumber, null, null, ChatDetailsFragment.Mode.Add);

                        String id = mSelectedAonChat.getId();
                        AonChat aonChat = mChatDetailsCoordinator.queryChat(id);

                        replaceFragment(R.id.content_fragment_container, fragmentForward, FragmentTags.ChatDetails.name(),
                                true, FragmentTags.ChatDetails.name());

                        fragmentForward.pasteAonChat(aonChat);
                        break;

                    case COPY_MESSAGE_RESULT:
                        mApplication.setCopiedChat(mSelectedAonChat);
                        break;
                }
            }

            // The picked contact is read through the returned content URI. If it has a phone
            // number, the first phone row for that contact id is taken, stripped by removePrefix
            // and set as the target number.
            if (requestCode == PICK_CONTACT_REQUEST) {
                if(resultCode==RESULT_OK) {
                    ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                            .findFragmentByTag(FragmentTags.ChatDetails.name());

                    Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                            Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phoneCursor.moveToFirst();
                            String msisdn = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            msisdn = PhoneNumUtil.removePrefix(msisdn);

                            msisdn = new String("" + msisdn);

                            phoneCursor.close();
                            cursor.close();

                            fragment.setTargetMsisdnEditText(msisdn);
                        }
                    }

                }else{
                    ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                            .findFragmentByTag(FragmentTags.ChatDetails.name());
                    Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                            Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phoneCursor.moveToFirst();
                            String msisdn = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            msisdn = PhoneNumUtil.removePrefix(msisdn);

                            msisdn = new String("" + msisdn);

                            phoneCursor.close();
                            cursor.close();

                            fragment.setTargetMsisdnEditText(msisdn);
                        }
                    }

                }
            } else if (requestCode == PICK_CUSTOM_CONTACT_REQUEST) {
                ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());
                ArrayList<String> contactIdList = data.getStringArrayListExtra("contactIdList");

                for (String contactId : contactIdList) {
                    ArrayList<String> numberList = mContactsCoordinator.getContactNumberById(contactId);
                    if (numberList.size() > 0) {
                        String msisdn = numberList.get(0);
                        msisdn = PhoneNumUtil.removePrefix(msisdn);
                        msisdn = new String("" + msisdn);
                        LogManager.i("ChatDetailsActivity", "going to add selected msisdn:" + msisdn);
                        fragment.addMemberMsisdn(msisdn, false);
                    } else {
                        LogManager.i("ChatDetailsActivity", "numberList<=0");
                    }
                }
            }

            // The photo is read from a fixed path under the app files directory rather than from
            // the result intent.
            if (requestCode == TAKE_PICTURE_REQUEST) {
                String photo_path = getFilesDir().toString() + "/AON/" + "temp.jpg";
                ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());
                fragment.setAttachmentThumbnail(photo_path, ChatDetailsFragment.AttachmentType.Image);
            } else if (requestCode == PICK_GALLERY_PHOTO_REQUEST || requestCode == PICK_GALLERY_VIDEO_REQUEST) {
                if (data == null) {
                    onFileManagerNotSupport();
                    return;
                }
                LogManager.d("ChatDetailsActivity", "data.getData:" + data.getData());
                String file_path = MediaHandler.getPath(this, data.getData());
                LogManager.d("ChatDetailsActivity", "file_path:" + file_path);

                if (file_path == null) {
                    onFileManagerNotSupport();
                    return;
                }

                String mimeType = MediaHandler.getMimeType(file_path);

                LogManager.d("ChatDetailsActivity", "mimeType:" + mimeType);

                ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());

                // Image types get an image attachment thumbnail and audio types are reported as
                // unsupported; other types set no attachment here.
                if (mimeType.startsWith("image")) {
                    fragment.setAttachmentThumbnail(file_path, ChatDetailsFragment.AttachmentType.Image);
                } else if (!mimeType.startsWith("video") && mimeType.startsWith("audio")) {
                    onFileManagerNotSupport();
                }

            } else if (requestCode == PICK_GALLERY_AUDIO_REQUEST) {
                if (data == null) {
                    onFileManagerNotSupport();
                    return;
                }
                LogManager.d("ChatDetailsActivity", "data.getData:" + data.getData());
                String file_path = MediaHandler.getPath(this, data.getData());
                LogManager.d("ChatDetailsActivity", "file_path:" + file_path);

                if (file_path == null) {
                    onFileManagerNotSupport();
                    return;
                }
                ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());
                fragment.setAttachmentThumbnail(file_path, ChatDetailsFragment.AttachmentType.Audio);

            } else if (requestCode == CROP_PICTURE_REQUEST) {
                //Use temp.jpg to save cropped image
                String photo_path = getFilesDir().toString() + "/AON/" + "temp.jpg";
                ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());
                fragment.setAttachmentThumbnail(photo_path, ChatDetailsFragment.AttachmentType.Image);

            } else if (requestCode == TAKE_VIDEO_REQUEST) {
                String videoPath = mChatDetailsCoordinator.getTempVideoPath();
                ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());
                fragment.setAttachmentThumbnail(videoPath, ChatDetailsFragment.AttachmentType.Video);
            } else if (requestCode == CUT_VIDEO_REQUEST) {
                String videoPath = mChatDetailsCoordinator.getTempVideoPath();
                ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());
                fragment.setAttachmentThumbnail(videoPath, ChatDetailsFragment.AttachmentType.Video);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        if (v == findViewById(R.id.chat_details_attachment_btn)) {
            if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
                inflater.inflate(R.menu.menu_attachement_eng, menu);
            }
            if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
                inflater.inflate(R.menu.menu_attachement_chi, menu);
            }
            if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
                inflater.inflate(R.menu.menu_attachement_cn, menu);
            }
        } else if (v == findViewById(R.id.fake_context_menu_view)) {
            if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
                inflater.inflate(R.menu.menu_attachement_audio_eng, menu);
            }
            if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
                inflater.inflate(R.menu.menu_attachement_audio_chi, menu);
            }
            if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
                inflater.inflate(R.menu.menu_attachement_audio_cn, menu);
            }
        } else {
            if (v.getId() == R.id.chat_details_listview) {
                // The list position comes from the adapter context info. mSelectedAonChat changes
                // only when the item at that position is an AonChat, so other items leave any
                // earlier selection in place.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                int position = info.position;
                LogManager.i("onCreateContextMenu", "long press item position:" + position);

                AonChat menuAonChat = null;
                Object chatObj = null;
                ChatDetailsFragment chatFragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());
                if (chatFragment != null) {
                    chatObj = chatFragment.getListAdapter().getItem(position);
                }
                if (chatObj != null && chatObj instanceof AonChat) {
                    menuAonChat = (AonChat) chatObj;
                    LogManager.i("onCreateContextMenu", "long press item msg:" + menuAonChat.getMessage() + " id:" + menuAonChat.getId());
                    mSelectedAonChat = menuAonChat;
                }
                if (mSelectedAonChat == null) {
                    return;
                }

                // A non-empty media filename selects the media menus, otherwise the text menus. A
                // fixed-line secondary number gets the variants without forwarding.
                if (mSelectedAonChat.getMediaFilename() != null && !mSelectedAonChat.getMediaFilename().equals("")) {

                    if (mSecondaryNumber.isFixLineNumber()) {
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
                            inflater.inflate(R.menu.menu_chat_mms_text_no_forward_eng, menu);
                        }
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
                            inflater.inflate(R.menu.menu_chat_mms_text_no_forward_chi, menu);
                        }
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
                            inflater.inflate(R.menu.menu_chat_mms_text_no_forward_cn, menu);
                        }
                    } else {
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
                            inflater.inflate(R.menu.menu_chat_mms_text_eng, menu);
                        }
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
                            inflater.inflate(R.menu.menu_chat_mms_text_chi, menu);
                        }
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
                            inflater.inflate(R.menu.menu_chat_mms_text_cn, menu);
                        }
                    }
                } else {

                    if (mSecondaryNumber.isFixLineNumber()) {
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
                            inflater.inflate(R.menu.menu_chat_text_no_forward_eng, menu);
                        }
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
                            inflater.inflate(R.menu.menu_chat_text_no_forward_chi, menu);
                        }
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
                            inflater.inflate(R.menu.menu_chat_text_no_forward_cn, menu);
                        }
                    } else {
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
                            inflater.inflate(R.menu.menu_chat_text_eng, menu);
                        }
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
                            inflater.inflate(R.menu.menu_chat_text_chi, menu);
                        }
                        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
                            inflater.inflate(R.menu.menu_chat_text_cn, menu);
                        }
                    }
                }

            } else if (v.getId() == R.id.chat_details_enter_message) {
                // Paste is offered only after a chat has been copied into the application.
                if (mApplication.getCopiedChat() != null) {
                    if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
                        inflater.inflate(R.menu.menu_chat_paste_eng, menu);
                    }
                    if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
                        inflater.inflate(R.menu.menu_chat_paste_chi, menu);
                    }
                    if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
                        inflater.inflate(R.menu.menu_chat_paste_cn, menu);
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(FragmentTags.ChatDetails.name());
        switch (item.getItemId()) {

            case R.id.menu_att_take_photo:
                if (!hasCamera) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("Camera is required").setCancelable(true);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }

                // Without camera permission a request with code 3012 is made, and
                // onRequestPermissionsResult resumes the photo capture when everything is granted.
                if (!hasPermissions(this, Constants.PERMISSION_LIST_CAMERA)) {
                    ActivityCompat.requestPermissions(this, Constants.PERMISSION_LIST_CAMERA, 3012);
                    return true;
                }

                permittedTakePhoto();
                return true;

            case R.id.menu_att_gallery_photo:
                startActivityForResult(MediaHandler.createPhotoGallaryIntent(), PICK_GALLERY_PHOTO_REQUEST);
                return true;

            case R.id.menu_att_audio:
                // Opens the audio sub-menu through a hidden view once the current menu has closed
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The hidden view is registered only long enough to open its menu, so a
                        // normal long press on it does nothing.
                        View fakeImg = (View) findViewById(R.id.fake_context_menu_view);
                        if (fakeImg != null) {
                            registerForContextMenu(fakeImg);
                            openContextMenu(fakeImg);
                            unregisterForContextMenu(fakeImg);
                        }
                    }
                };
                handler.postDelayed(runnable, 0);
                return true;

            case R.id.menu_att_audio_record:
                // Request code 3013 pairs with onRequestPermissionsResult, which opens the audio
                // panel once all permissions are granted.
                if (!hasPermissions(this, Constants.PERMISSION_LIST_AUDIO)) {
                    ActivityCompat.requestPermissions(this, Constants.PERMISSION_LIST_AUDIO, 3013);
                    return true;
                }
                fragment.changeAudioPanelState(ChatDetailsFragment.AudioPanelState.Normal);
                return true;

            case R.id.menu_att_audio_pick:
                // Devices whose model string equals "C2305" get a content chooser for audio; all
                // others use a pick intent on external audio media. Both return through
                // PICK_GALLERY_AUDIO_REQUEST.
                if(android.os.Build.MODEL.equalsIgnoreCase("C2305")){
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, mApplication.getStringByApp(R.array.msg_pick_audio_sony_xperia_c)), PICK_GALLERY_AUDIO_REQUEST);

                }else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
                            PICK_GALLERY_AUDIO_REQUEST);
                }
                return true;

            case R.id.menu_chat_text_delete:
                fragment.deleteAonChat(mSelectedAonChat);
                return true;

            case R.id.menu_chat_text_save:
                LogManager.i("onContextItemSelected", "save media of chat:" + mSelectedAonChat.getId());
                mChatDetailsCoordinator.saveUserMedia(mSelectedAonChat, mSecondaryNumber);
                return true;

            case R.id.menu_chat_text_forward:
                //Draft message
                mChatDetailsCoordinator.removeDraft("new");

                ChatDetailsFragment fragmentForward = ChatDetailsFragment.newInstance(
                        mSecondaryNumber, null, null, ChatDetailsFragment.Mode.Add);

                String id = mSelectedAonChat.getId();
                AonChat aonChat = mChatDetailsCoordinator.queryChat(id);

                replaceFragment(R.id.content_fragment_container, fragmentForward, FragmentTags.ChatDetails.name(),
                        true, FragmentTags.ChatDetails.name());

                fragmentForward.pasteAonChat(aonChat);

                return true;

            case R.id.menu_chat_text_copy:
                // Copy keeps the whole chat in the application for the paste menu, and separately
                // puts its message text on the system clipboard.
                mApplication.setCopiedChat(mSelectedAonChat);
                MyClipboardManager myClipboardManager = new MyClipboardManager();
                myClipboardManager.copyToClipboard(getApplicationContext(), mSelectedAonChat.getMessage());
                return true;

            case R.id.menu_chat_text_paste:
                fragment.pasteAonChat(mApplication.getCopiedChat());
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Routing the hardware back key through onBackBtnClicked gives it the same leave
        // confirmation as the banner's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackBtnClicked();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Notifications for the current secondary number are cleared each time the screen comes to
        // the front.
        AonNotificationUtil aonNotificationUtil = new AonNotificationUtil(getApplicationContext(), mApplication);
        aonNotificationUtil.clearNotification(mSecondaryNumber, this);

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(mRecheckStatusReceiver);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Each request code continues its own action only when every entry in grantResults is
        // granted. A single denial, or an empty array, leaves the flag true only in the empty
        // case.
        if (requestCode == 3012) {
            boolean allPermissionGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                }
            }

            if (allPermissionGranted) {
                permittedTakePhoto();
            }
        } else if (requestCode == 3013) {
            boolean allPermissionGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                }
            }

            if (allPermissionGranted) {
                ChatDetailsFragment chatDetailsFragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());
                chatDetailsFragment.changeAudioPanelState(ChatDetailsFragment.AudioPanelState.Normal);

            }
        }

    }



    private void permittedTakePhoto() {
        // Starts the camera only if some activity can handle the capture intent; otherwise nothing
        // happens and no result arrives.
        Intent imageCapture = MediaHandler.createPhotoCameraIntent(mChatDetailsCoordinator.makeTempImageFile(), this);
        if (imageCapture.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(imageCapture, TAKE_PICTURE_REQUEST);
        }
    }




    @Override
    public void onBackBtnClicked() {
        super.onBackBtnClicked();

        // Behaviour depends on the fragment in the content container. A chat fragment whose
        // message passes isMessageValid asks for confirmation before leaving, otherwise it leaves
        // at once. The contacts list is popped and the banner is restored to the Add-mode layout.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        if (fragment != null) {
            if (fragment instanceof ChatDetailsFragment) {
                ChatDetailsFragment chatDetailsFragment = (ChatDetailsFragment) fragment;
                boolean isMessageValid = chatDetailsFragment.isMessageValid();

                if (isMessageValid) {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result sent back is 101 after any sent chat and RESULT_OK
                            // otherwise, whether leaving after confirmation or directly.
                            setResult(mHasSentChat ? 101 : RESULT_OK);
                            onBackPressed();
                        }
                    };

                    DialogInterface.OnClickListener onNoClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };

                    showAlertDialog("", mApplication.getStringByApp(R.array.msg_chat_leave_confirm),
                            mApplication.getStringByApp(R.array.btn_yes),
                            mApplication.getStringByApp(R.array.btn_no),
                            onClickListener, onNoClickListener);
                } else {
                    setResult(mHasSentChat ? 101 : RESULT_OK);
                    onBackPressed();
                }
            } else if (fragment instanceof DeviceContactsListFragment) {
                LogManager.i("ChatDetailsActivity", "DeviceContactsListFragment back");
                onBackPressed();

                // These banner settings match the ones onAddFromContactClicked replaced while the
                // contacts list was shown.
                TopBannerThemeFragment topTheme = (TopBannerThemeFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.top_banner_fragment);
                topTheme.displayDivider(true);
                topTheme.setBannerMode(TopBannerThemeFragment.BannerMode.RightBtn);
                topTheme.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Empty);
                topTheme.setRightBtnMode(TopBannerThemeFragment.RightButton.Cancel);
                topTheme.displayDivider(true);
            }
        }

    }

    @Override
    public void onDoneBtnClicked() {
        super.onDoneBtnClicked();
        DeviceContactsListFragment deviceContactsListFragment = (DeviceContactsListFragment) getSupportFragmentManager()
                .findFragmentByTag(FragmentTags.ImportDeviceContacts.name());
        if (deviceContactsListFragment != null) {
            // The selection is read before onBackPressed removes the contacts fragment. The chat
            // fragment is looked up only afterwards, once it is back.
            ArrayList<RawContact> contactList = deviceContactsListFragment.getSelectedRawContactList();
            if (contactList != null) {
                onBackPressed();

                ChatDetailsFragment chatDetailsFragment = (ChatDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag(FragmentTags.ChatDetails.name());
                LogManager.d("onDoneBtnClicked", "contactList size:" + contactList.size());

                ArrayList<String> rawContactList = new ArrayList<String>();
                LogManager.d("onDoneBtnClicked", "raw contactList size:" + rawContactList.size());

                // Example: two selected contacts give a pending list of two numbers, each passed
                // through removePrefix.
                for (RawContact rawContact : contactList) {
                    rawContactList.add(PhoneNumUtil.removePrefix(rawContact.getNumber()));
                }

                chatDetailsFragment.setPendingMsisdnList(rawContactList);

                LogManager.d("onDoneBtnClicked", "pendingMsisdn size:" + chatDetailsFragment.getPendingMsisdnList().size());
            }

        }

        // The banner is reset even when no contacts fragment was found or its selection was null.
        TopBannerThemeFragment topTheme = (TopBannerThemeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.top_banner_fragment);
        topTheme.displayDivider(true);
        topTheme.setBannerMode(TopBannerThemeFragment.BannerMode.RightBtn);
        topTheme.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Empty);
        topTheme.setRightBtnMode(TopBannerThemeFragment.RightButton.Cancel);
        topTheme.displayDivider(true);

    }

    @Override
    public void onAddFromContactClicked() {
        replaceFragment(R.id.content_fragment_container, DeviceContactsListFragment
                        .getInstance(DeviceContactsListFragment.Mode.NewChat),
                FragmentTags.ImportDeviceContacts.name(), true, FragmentTags.ImportDeviceContacts.name());

        TopBannerThemeFragment topTheme = (TopBannerThemeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.top_banner_fragment);
        topTheme.setBannerMode(TopBannerThemeFragment.BannerMode.BothBtn);
        topTheme.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Cancel);
        topTheme.setRightBtnMode(TopBannerThemeFragment.RightButton.Done);
        topTheme.displayDivider(false);
    }

    @Override
    public void onAttachmetnButtonClicked() {
    }

    @Override
    public void onChatSent(String chatroomId) {
        mHasSentChat = true;
        mChatroomId = chatroomId;
        if (mIsAdd) {
            mIsAdd = false;
            TopBannerThemeFragment topTheme = (TopBannerThemeFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.top_banner_fragment);
            topTheme.setBannerMode(TopBannerThemeFragment.BannerMode.LeftBtn);
            topTheme.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Back);
            topTheme.setRightBtnMode(TopBannerThemeFragment.RightButton.Empty);
            topTheme.displayDivider(false);
        }
    }

    @Override
    public void onChatReceived(final AonChat mChat, Bundle bundle) {
        super.onChatReceived(mChat, bundle);

        if (mChatroomId == null) {
            return;
        }
        if (mChat.getChatRoomId().equals(mChatroomId)) {
            final ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                    .findFragmentByTag(FragmentTags.ChatDetails.name());

            if (mChatDetailsCoordinator.isChatAbnormal(mChat, mSecondaryNumber)) {
                LogManager.d("onChatReceived", "abnormal chat");
                return;
            }

            // Drops a chat whose sender is this secondary number but which is neither flagged as
            // sent by this device nor addressed to this number.
            if (mChat.getFromMember().equals(mSecondaryNumber.getMsisdn()) &&
                    !mChat.isSendByMe() &&
                    !mChat.getToMember().equals(mSecondaryNumber.getMsisdn())) {
                LogManager.d("onChatReceived", "most possibly me -> other AON");
                return;
            }


            // The callback can arrive off the UI thread, so the adapter update is posted to it.
            // The fragment was looked up beforehand and may be null by then.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fragment != null) {
                        fragment.addAonChatToAdapter(mChat, true, true);
                    }
                }
            });
        } else {


            if (sActivityStatus == ActivityStatus.Active || sActivityStatus == ActivityStatus.GotoForeground) {
                AonNotificationUtil util = new AonNotificationUtil(getApplicationContext(), mApplication);
                util.setMessageNotification(bundle);
            }
        }

    }

    @Override
    public void onChatSendFail(int errorCode) {
        // Only error code -2 is handled. It opens the dialog activity with the
        // sendMessageNoBalance flag in a new task; other failures are ignored here.
        if (errorCode == -2) {
            Intent intent = new Intent(ChatDetailsActivity.this, DisplayDialogActivity.class);
            intent.putExtra("sendMessageNoBalance", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Receives the recheck-status broadcast registered in onStart and asks the chat fragment to
     * refresh message status.
     */
    private class RecheckStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogManager.d("RecheckStatusReceiver", "ChatDetails, onReceive");

            ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager()
                    .findFragmentByTag(FragmentTags.ChatDetails.name());
            fragment.refreshStatus();
        }
    }
}
