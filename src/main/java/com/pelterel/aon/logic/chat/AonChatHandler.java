/*
 * Coordinates chat storage, media files and the Hessian messaging calls behind one process-wide
 * instance. Outgoing messages are first written to the local chat database, with media copied into
 * per-room storage under a fresh timestamp name, and then sent through HessianHandler as SMS or
 * MMS. A failed send marks the stored rows as not sent and rethrows. Login registers this instance
 * as the AonChatReceiver listener, gets a session id through notifyLogin for each eligible number
 * and stores it in SharedPreferences, where the regular send and logout methods read it back.
 * Incoming SMS and MMS callbacks find or create the chat room, save each message and media file,
 * and pass events to registered AonChatListener objects through dispatchEvent.
 */
package com.pelterel.aon.logic.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.common.AonException;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.logic.messaging.HessianHandler;
import com.pelterel.aon.logic.storage.AonChatDbHandler;
import com.pelterel.aon.logic.storage.AonFileHandler;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.priretec.aon.messaging.entity.MMSMessageWithMediaAttachments;
import com.priretec.aon.messaging.entity.Media;
import com.priretec.aon.messaging.entity.SMSMessageSentDateImpl;
import com.priretec.vakalibrary.FileManager;
import com.priretec.vakalibrary.LogManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements AonChatReceiverListener so that the receiver started at login calls back into this
 * instance for incoming messages and session or logout events.
 */
public class AonChatHandler implements AonChatReceiverListener {
    private static final String TAG = "AonChatHandler";

    /**
     * Created lazily by getInstance and cleared by destroyInstance. The login and logout methods
     * also hand this reference to AonChatReceiver as its listener.
     */
    private static AonChatHandler sInstance = null;

    private AonChatDbHandler mDbHandler = null;
    private AonFileHandler mFileHandler = null;
    /**
     * Guarded by synchronizing on the list itself. ArrayList.add does not check for duplicates, so
     * a listener registered twice receives each event twice until it is removed twice.
     */
    private ArrayList<AonChatListener> mListeners = null;
    private HessianHandler mHessianHandler = null;

    private Context mContext = null;

    /**
     * Private event codes that dispatchEvent maps one-to-one onto AonChatListener callbacks.
     */
    private static final int EVENT_CHAT_RECEIVED = 1;
    private static final int EVENT_LOGOUT_COMPLETE = 2;
    private static final int EVENT_LOGOUT_IN_PROGRESS = 3;
    private static final int EVENT_INVALID_SESSION = 4;
    private static final int EVENT_USER_NOT_FOUND = 5;
    private static final int EVENT_NOT_AUTH = 6;

    /**
     * SharedPreferences file name and key that hold the session id from the most recent login.
     */
    private static final String sPreferenceFile = "SessionPref";
    private static final String sSessionIdKey = "SessionIdKey";

    /**
     * Builds the database and file handlers from the given context and keeps the context for
     * preferences, profile lookups and the other singleton handlers used later.
     */
    private AonChatHandler(Context context) throws Exception {
        mDbHandler = new AonChatDbHandler(context);
        mFileHandler = new AonFileHandler(context);
        mListeners = new ArrayList<AonChatListener>();

        mContext = context;

        mHessianHandler = HessianHandler.getInstance(context);
    }

    /**
     * Only the first call's context is used; later calls return the same object and ignore their
     * argument. If the constructor throws, sInstance stays null, so the next call tries again.
     */
    public static AonChatHandler getInstance(Context context) throws Exception {
        if (sInstance == null) {
            sInstance = new AonChatHandler(context);
        }
        return sInstance;
    }

    /**
     * After this call the next getInstance builds a fresh instance with new database and file
     * handlers.
     */
    public static void destroyInstance() {
        sInstance = null;
    }

    /**
     * Reads the user profile again on every call, so a changed profile is picked up by the next
     * send or login.
     */
    private String getPrimaryNumber() {
        return UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn();
    }

    /**
     *
     * @param chatRoomId
     * @param withMediaContent - true to load media content into memory
     * @throws java.io.FileNotFoundException, IOException
     */
    public ArrayList<AonChat> getChat(String chatRoomId, boolean withMediaContent)
            throws FileNotFoundException, IOException {
        // chatRoomId must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException otherwise. AonChat.FIELD_CREATE_TIME is handed to the query along
        // with the room id.
        ArrayList<AonChat> aonChatList = mDbHandler.queryByChatRoom(Integer
                .parseInt(chatRoomId), AonChat.FIELD_CREATE_TIME);

        // Media bytes are loaded only on request and only for chats that have a filename. An
        // IOException from any file stops the loop and propagates, so the caller gets no list at
        // all.
        if (withMediaContent) {
            Iterator<AonChat> it = aonChatList.iterator();
            while (it.hasNext()) {
                AonChat aonChat = it.next();
                if (aonChat.getMediaFilename() != null) {
                    aonChat.setMediaContent(mFileHandler.loadMedia(aonChat, mContext));
                }
            }
        }

        return aonChatList;
    }

    /**
     * Same as the two-argument version, but passes an offset through to the database query. Media
     * loading follows the same filename rule.
     */
    public ArrayList<AonChat> getChat(String chatRoomId, long offset, boolean withMediaContent)
            throws FileNotFoundException, IOException {
        // Query from DB
        ArrayList<AonChat> aonChatList = mDbHandler.queryByChatRoom(Integer
                .parseInt(chatRoomId), offset, AonChat.FIELD_CREATE_TIME);

        if (withMediaContent) {
            Iterator<AonChat> it = aonChatList.iterator();
            while (it.hasNext()) {
                AonChat aonChat = it.next();
                if (aonChat.getMediaFilename() != null) {
                    aonChat.setMediaContent(mFileHandler.loadMedia(aonChat, mContext));
                }
            }
        }

        return aonChatList;
    }

    /**
     * Range variant: both offsets go straight to the database query, and media is loaded per chat
     * as in the other overloads.
     */
    public ArrayList<AonChat> getChat(String chatRoomId, long fromOffset, long toOffset,
                                      boolean withMediaContent) throws FileNotFoundException,
            IOException {
        // Query from DB
        ArrayList<AonChat> aonChatList = mDbHandler.queryByChatRoom(Integer
                .parseInt(chatRoomId), fromOffset, toOffset, AonChat.FIELD_CREATE_TIME);

        if (withMediaContent) {
            Iterator<AonChat> it = aonChatList.iterator();
            while (it.hasNext()) {
                AonChat aonChat = it.next();
                if (aonChat.getMediaFilename() != null) {
                    aonChat.setMediaContent(mFileHandler.loadMedia(aonChat, mContext));
                }
            }
        }

        return aonChatList;
    }

    /**
     * Looks up a single row by its numeric id. Media is attached only when requested and the
     * stored chat has a filename.
     */
    public AonChat getChatById(String id, boolean withMediaContent)
            throws FileNotFoundException, IOException {
        // Query from DB
        AonChat aonChat = mDbHandler.queryById(Integer.parseInt(id));

        if (withMediaContent && (aonChat.getMediaFilename() != null)) {
            aonChat.setMediaContent(mFileHandler.loadMedia(aonChat, mContext));
        }

        return aonChat;
    }

    /**
     * Updates the in-memory flag and the database row together so callers holding this object stay
     * in step with storage. The chat id must parse as an int.
     */
    public void setChatIsRead(AonChat aonChat, boolean state) {
        aonChat.setIsRead(state);
        mDbHandler.updateReadState(Integer.parseInt(aonChat.getId()), state);
    }

    /**
     * Same pattern as setChatIsRead for the sent flag. The send methods use it to mark rows unsent
     * after a failed Hessian call.
     */
    public void setChatIsSent(AonChat aonChat, boolean state) {
        aonChat.setIsSent(state);
        mDbHandler.updateSentState(Integer.parseInt(aonChat.getId()), state);
    }

    /**
     * Registration is synchronized on the list so it cannot interleave with the snapshot copy in
     * dispatchEvent.
     */
    public void setChatListener(AonChatListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener; a listener that was never added is simply not found.
     */
    public void removeChatListener(AonChatListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Loads media unconditionally, unlike the getChat overloads, which check for a filename first.
     */
    public void loadMediaContent(AonChat aonChat) throws FileNotFoundException, IOException {
        aonChat.setMediaContent(mFileHandler.loadMedia(aonChat, mContext));
    }

    /**
     * The path is derived from the chat room id and the stored media filename, the same pair used
     * when the media was saved.
     */
    public String getMediaFullPath(AonChat aonChat) {
        return mFileHandler.getMediaFullPath(aonChat.getChatRoomId(),
                aonChat.getMediaFilename());
    }

    private void dispatchEvent(int eventCode, Object param, Bundle bundle) {
        if (mListeners != null) {
            // This iterates a copy taken under the lock. Unknown event codes are ignored.
            ArrayList<AonChatListener> listeners;
            // Copying under the lock and calling listeners outside it lets a listener add or
            // remove itself from inside a callback without a ConcurrentModificationException.
            synchronized (mListeners) {
                listeners = new ArrayList<AonChatListener>(mListeners);
            }
            for (AonChatListener eventListener : listeners) {
                switch (eventCode) {
                    case EVENT_CHAT_RECEIVED:
                        // Only the chat-received event uses param, cast to AonChat, and the
                        // bundle; the other events ignore both.
                        eventListener.onChatReceived((AonChat) param, bundle);
                        break;
                    case EVENT_LOGOUT_COMPLETE:
                        eventListener.onLogoutComplete();
                        break;
                    case EVENT_LOGOUT_IN_PROGRESS:
                        eventListener.onLogoutInProgress();
                        break;
                    case EVENT_INVALID_SESSION:
                        eventListener.onInvalidSession();
                        break;
                    case EVENT_USER_NOT_FOUND:
                        eventListener.onUserNotFound();
                        break;
                    case EVENT_NOT_AUTH:
                        eventListener.onNotAuth();
                        break;
                }
            }
        }
    }

    /**
     * clear() wipes every other key in this preferences file before the new id is written, so the
     * file only ever holds the latest session id. commit() writes synchronously.
     */
    private void saveSessionId(String sessionId) {
        SharedPreferences sessionPrefs = mContext.getSharedPreferences(
                sPreferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sessionPrefs.edit();
        prefEditor.clear();
        prefEditor.putString(sSessionIdKey, sessionId);
        prefEditor.commit();
    }

    /**
     * Returns null if no login has saved a session id yet, and that null is passed on to sendSms,
     * sendMms and notifyLogout.
     */
    private String getSessionId() {
        SharedPreferences sessionPrefs = mContext.getSharedPreferences(
                sPreferenceFile, Context.MODE_PRIVATE);
        return sessionPrefs.getString(sSessionIdKey, null);
    }

    /**
     * Each pair holds a chat and the source path of its media. Every chat is stored as its own
     * row, and all attachments go out in one sendMms call built from the last chat's sender, text
     * and object. The list must not be empty, because the last chat is used after the loop.
     * Returns 0 on success; an AonException is rethrown after the rows are marked unsent.
     */
    public int sendMultipleMediaChat(ArrayList<Pair<AonChat, String>> aonChatMediaList, String smcToken,
                                     boolean strictCharge, ArrayList<String> toMembers)
            throws AonException, InterruptedException, IOException {

        String mediaContentPath;
        String mediaFilename;
        long chatId;

        List<Media> attachments = new ArrayList<Media>();
        AonChat aonChat = null;

        for (int i = 0; i < aonChatMediaList.size(); i++) {
            Pair<AonChat, String> chatMedia = aonChatMediaList.get(i);
            aonChat = chatMedia.first;
            mediaContentPath = chatMedia.second;

            // Every chat in the batch is stored as outgoing.
            aonChat.setIsSendByMe(true);

            LogManager.v(TAG, "MediaFilename: " + aonChat.getMediaFilename() + ", mediaContentPath:" + mediaContentPath);


            mediaFilename = null;

            // generate a file name, check file existency
            if ((aonChat.getMediaFilename() != null) && (mediaContentPath != null)) {
                // Builds a unique name from the current milliseconds plus the original extension.
                // For example, with the clock at 5000 and the name photo.jpg, the new name is
                // 5000.jpg. The original name must contain a dot, or substring(-1) throws. The
                // loop retries while that name already exists in the room.
                do {
                    // The 10 ms pause moves the clock forward, so a retry after a name clash
                    // produces a different timestamp.
                    Thread.sleep(10);
                    // use timestamp as media filename
                    mediaFilename = System.currentTimeMillis()
                            + aonChat.getMediaFilename().substring(aonChat.getMediaFilename().lastIndexOf("."));
                    LogManager.v(TAG, "FileName: " + mediaFilename);

                } while (mFileHandler.isMediaExist("" + aonChat.getChatRoomId(), mediaFilename));

                // set media filename (file name will be re-used for saving in /data)
                aonChat.setMediaFilename(mediaFilename);

                // save to internal data storage
                mFileHandler.saveMedia(mContext, mediaContentPath, aonChat
                        .getChatRoomId(), mediaFilename);

            }

            // getMediaType() must not be null. An empty string means no attachment; otherwise the
            // bytes are read back from the copy saved above.
            if(!aonChat.getMediaType().equals("")){
                Media m=new Media(mediaFilename, aonChat.getMediaType(),mFileHandler.loadMedia(aonChat, mContext));
                LogManager.v(TAG, "Send file length: " + m.getContents().length);
                attachments.add(m);
            }

            // Only the final chat keeps its text, because sendMms sends a single message body. For
            // three items, chats 0 and 1 are stored with a null message and chat 2 keeps the text.
            if(i==aonChatMediaList.size()-1){
                //do nothing
            }else{
                //main message set null , only the last one set it
                aonChat.setMessage(null);
            }

            // save to DB
            chatId = mDbHandler.insert(aonChat);
            // The database id is stored back as a string on the chat; the failure path and later
            // updates parse it with Integer.parseInt.
            aonChat.setId("" + chatId);
        }
        LogManager.v(TAG, "list:"+attachments.size());

        String primaryNumber = getPrimaryNumber();

        // send via Hessian
        try {
            // aonChat now refers to the last element, so its sender, message and object represent
            // the whole batch.
            mHessianHandler.sendMms(primaryNumber, aonChat.getFromMember(), smcToken,
                    getSessionId(), toMembers, aonChat.getMessage(),
                    attachments, aonChat);

        } catch (AonException aonEx) {
            LogManager.w(TAG, "sendMms ex:" + aonEx.getMessage());
            aonEx.printStackTrace();
            // failed to send, update DB
            if (!aonChat.isSent()) {
                Iterator<Pair<AonChat, String>> it = aonChatMediaList.iterator();
                while (it.hasNext()) {
                    AonChat failedChat = it.next().first;
                    try {
                        // Goes through the singleton, which is this same object unless
                        // destroyInstance has run in between. A failure for one row is printed and
                        // the loop continues with the next.
                        getInstance(mContext).setChatIsSent(failedChat, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The original exception reaches the caller after the database update, so the stored
            // state already reflects the failure.
            throw aonEx;
        }

        // The room's last update time is changed only after a successful send here, whereas
        // sendChat changes it before sending.
        AonChatRoomHandler.getInstance(mContext).updateLastUpdateTime(
                aonChat.getChatRoomId());

        return 0;
    }

    /**
     * Sends an already stored chat again. It reuses the saved media filename instead of copying a
     * new file, rewrites the existing row by its id, and returns that id as an int on success.
     */
    public int reSendMediaChat(AonChat aonChat,String smcToken ,
                               ArrayList<String> toMembers)
            throws AonException, InterruptedException, IOException {

        String mediaFileName = null;


        LogManager.d("reSendMediaChat", "resending chat:" + aonChat.toString());

        List<Media> attachments = new ArrayList<Media>();

        aonChat.setIsSendByMe(true);

        mediaFileName = aonChat.getMediaFilename();

        // getMediaType() must be non-null. Media is read from the file saved by the first send.
        if(!aonChat.getMediaType().equals("")){
            Media m=new Media(mediaFileName, aonChat.getMediaType(),mFileHandler.loadMedia(aonChat, mContext));
            attachments.add(m);
        }


        // save to DB
        mDbHandler.update(aonChat,Integer
                .parseInt(aonChat.getId()));

        String primaryNumber = getPrimaryNumber();

        // send via Hessian
        try {
            mHessianHandler.sendMms(primaryNumber, aonChat.getFromMember(), smcToken,
                    getSessionId(), toMembers, aonChat.getMessage(),
                    attachments, aonChat);

        } catch (AonException aonEx) {

            // failed to send, update DB
                try {
                    // On failure the existing row is flagged unsent before the exception is
                    // rethrown.
                    getInstance(mContext).setChatIsSent(aonChat, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            throw aonEx;
        }

        AonChatRoomHandler.getInstance(mContext).updateLastUpdateTime(
                aonChat.getChatRoomId());

        // Unlike the other send methods, which return 0, this returns the chat's database id.
        return Integer
                .parseInt(aonChat.getId());
    }


    /**
     * Deletes only the database row by its parsed id; this method removes no media file.
     */
    public boolean deleteChat(AonChat chat) {
        return mDbHandler.delete(Integer.parseInt(chat.getId()));
    }

    /**
     * Takes the MMS path when both a media source path and a media filename are present, or
     * whenever strictCharge is true; otherwise it sends an SMS. In both paths the row is inserted
     * and the room time updated before the network call, so a failed send still leaves a stored
     * chat marked unsent. Returns 0 on success.
     */
    public int sendChat(AonChat aonChat, String mediaContentPath, String smcToken,
                        boolean strictCharge, ArrayList<String> toMembers)
            throws AonException, InterruptedException, IOException {

        String mediaFileName = null;
        long chatId;

        aonChat.setIsSendByMe(true);

        // With strictCharge true and no media, the MMS branch still runs: mediaFileName stays null
        // and no file is copied.
        if (((mediaContentPath != null) && (aonChat.getMediaFilename() != null))
                || strictCharge == true) {

            LogManager.v(TAG, "sendChat mediaContentPath: " + mediaContentPath);


            // generate a file name, check file existency
            if ((aonChat.getMediaFilename() != null) && (mediaContentPath != null)) {
                do {
                    Thread.sleep(10);
                    // use timestamp as media filename
                    mediaFileName = System.currentTimeMillis()
                            + aonChat.getMediaFilename().substring(aonChat.getMediaFilename().lastIndexOf("."));
                    LogManager.v(TAG, "FileName: " + mediaFileName);

                } while (mFileHandler.isMediaExist("" + aonChat.getChatRoomId(), mediaFileName));

                // set media filename (file name will be re-used for saving in /data)
                aonChat.setMediaFilename(mediaFileName);

                // save to internal data storage
                mFileHandler.saveMedia(mContext, mediaContentPath, aonChat
                        .getChatRoomId(), mediaFileName);
            }

            // The attachment list can end up empty, for example for a strictCharge text-only chat
            // with an empty media type, and is still passed to sendMms.
            List<Media> attachments = new ArrayList<Media>();
            if(!aonChat.getMediaType().equals("")){
                Media m=new Media(mediaFileName, aonChat.getMediaType(),mFileHandler.loadMedia(aonChat, mContext));
                LogManager.v(TAG, "Send file length: " + m.getContents().length);
                attachments.add(m);
            }


            // save to DB
            chatId = mDbHandler.insert(aonChat);
            aonChat.setId("" + chatId);

            // Bumping the room time before sending means the room reflects the new chat even if
            // the send then fails.
            AonChatRoomHandler.getInstance(mContext).updateLastUpdateTime(
                    aonChat.getChatRoomId());

            LogManager.d(TAG, "record saved, going to call sendMms..."
                    + aonChat.getFromMember() + " to " + toMembers);

            String primaryNumber = getPrimaryNumber();

            // send via Hessian
            try {
                // The primary number comes from the profile and the session id from preferences.
                // Both are read fresh for each send.
                mHessianHandler.sendMms(primaryNumber, aonChat.getFromMember(), smcToken,
                        getSessionId(), toMembers, aonChat.getMessage(),
                        attachments, aonChat);

            } catch (AonException aonEx) {
                // failed to send, update DB
                try {
                    // Marks the just-inserted row unsent, then rethrows the original AonException.
                    getInstance(mContext).setChatIsSent(aonChat, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                throw aonEx;
            }

        } else {
            // save to DB
            chatId = mDbHandler.insert(aonChat);
            aonChat.setId("" + chatId);
            // SMS path: the row is stored with its text only, and the room time is updated before
            // sendSms is called.
            AonChatRoomHandler.getInstance(mContext).updateLastUpdateTime(
                    aonChat.getChatRoomId());

            LogManager.d(TAG, "record saved, going to call sendSms...:"
                    + smcToken + " to " + toMembers);

            String primaryNumber = getPrimaryNumber();

            // send via Hessian
            try {
                // sendSms receives the chat object along with the text and recipients, so the same
                // object whose sent flag is checked or updated on failure travels with the
                // request.
                mHessianHandler.sendSms(primaryNumber, aonChat.getFromMember(), smcToken,
                        getSessionId(), toMembers, aonChat.getMessage(),
                        aonChat);

            } catch (AonException aonEx) {
                // failed to send, update DB
                try {
                    getInstance(mContext).setChatIsSent(aonChat, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                throw aonEx;
            }
        }

        // The return value is always 0; failures surface only as exceptions.
        return 0;
    }

    /**
     * With hasMediaContent set, the whole resend is handed to reSendMediaChat and its return value
     * is dropped. Otherwise the stored row is updated, the room time bumped and the text resent by
     * SMS. Returns 0 on success.
     */
    public int reSendChat(AonChat aonChat,String smcToken,
                          boolean hasMediaContent, ArrayList<String> toMembers)
            throws AonException, InterruptedException, IOException {

        LogManager.d("reSendChat", "resending chat:" + aonChat.toString());

        aonChat.setIsSendByMe(true);

        if (hasMediaContent) {
            reSendMediaChat(aonChat,smcToken, toMembers);

        } else {
            // save to DB
            boolean isUpdated = mDbHandler.update(aonChat, Integer
                    .parseInt(aonChat.getId()));
            // The update result is only logged; the send goes ahead even if no row was updated.
            AonChatRoomHandler.getInstance(mContext).updateLastUpdateTime(
                    aonChat.getChatRoomId());

            LogManager.d("reSendChat", "going to send sms, isUpdated chat?"
                    + isUpdated);

            String primaryNumber = getPrimaryNumber();

            // send via Hessian
            try {
                // Session id and primary number are read the same way as in sendChat.
                mHessianHandler.sendSms(primaryNumber, aonChat.getFromMember(), smcToken,
                        getSessionId(), toMembers, aonChat.getMessage(),
                        aonChat);

            } catch (AonException aonEx) {
                // failed to send, update DB
                try {
                    getInstance(mContext).setChatIsSent(aonChat, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                throw aonEx;
            }
        }

        return 0;
    }

    /**
     * Mirrors sendChat, except that the caller supplies the primary number and session id instead
     * of them being read from the profile and preferences. Attachment bytes are also read straight
     * from the source path rather than from the saved copy.
     */
    public int sendChatForLoadTest(AonChat aonChat, String mediaContentPath, String smcToken,
                        boolean strictCharge, ArrayList<String> toMembers, String primaryNumber, String sessionId)
            throws AonException, InterruptedException, IOException {

        String mediaFileName = null;
        long chatId;

        aonChat.setIsSendByMe(true);

        if (((mediaContentPath != null) && (aonChat.getMediaFilename() != null))
                || strictCharge == true) {

            // generate a file name, check file existency
            if ((aonChat.getMediaFilename() != null) && (mediaContentPath != null)) {
                do {
                    Thread.sleep(10);
                    // use timestamp as media filename
                    mediaFileName = System.currentTimeMillis()
                            + aonChat.getMediaFilename().substring(aonChat.getMediaFilename().lastIndexOf("."));
                    LogManager.v(TAG, "FileName: " + mediaFileName);

                } while (mFileHandler.isMediaExist("" + aonChat.getChatRoomId(), mediaFileName));

                // set media filename (file name will be re-used for saving in /data)
                aonChat.setMediaFilename(mediaFileName);

                // save to internal data storage
                mFileHandler.saveMedia(mContext, mediaContentPath, aonChat
                        .getChatRoomId(), mediaFileName);
            }

            List<Media> attachments = new ArrayList<Media>();
            if(!aonChat.getMediaType().equals("")){
                // Reads the bytes through FileManager.readDataFile from mediaContentPath, not
                // through mFileHandler, so the attachment does not depend on the copy saved above.
                Media m=new Media(mediaFileName, aonChat.getMediaType(),new FileManager().readDataFile(mediaContentPath, mContext));
                LogManager.v(TAG, "Send file length: " + m.getContents().length);
                attachments.add(m);
            }


            // save to DB
            chatId = mDbHandler.insert(aonChat);
            aonChat.setId("" + chatId);

            AonChatRoomHandler.getInstance(mContext).updateLastUpdateTime(
                    aonChat.getChatRoomId());

            LogManager.d(TAG, "record saved, going to call sendMms..."
                    + aonChat.getFromMember() + " to " + toMembers);

            // send via Hessian
            try {
                // The session id and primary number passed in by the caller are used as is.
                mHessianHandler.sendMms(primaryNumber, aonChat.getFromMember(), smcToken,
                        sessionId, toMembers, aonChat.getMessage(),
                        attachments, aonChat);

            } catch (AonException aonEx) {
                // failed to send, update DB
                try {
                    getInstance(mContext).setChatIsSent(aonChat, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                throw aonEx;
            }

        } else {
            // save to DB
            chatId = mDbHandler.insert(aonChat);
            aonChat.setId("" + chatId);
            AonChatRoomHandler.getInstance(mContext).updateLastUpdateTime(
                    aonChat.getChatRoomId());

            LogManager.d(TAG, "record saved, going to call sendSms...:"
                    + smcToken + " to " + toMembers);

            // send via Hessian
            try {
                // Same as the SMS branch of sendChat, apart from the caller-supplied identifiers.
                mHessianHandler.sendSms(primaryNumber, aonChat.getFromMember(), smcToken,
                        sessionId, toMembers, aonChat.getMessage(),
                        aonChat);

            } catch (AonException aonEx) {
                // failed to send, update DB
                try {
                    getInstance(mContext).setChatIsSent(aonChat, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                throw aonEx;
            }
        }

        return 0;
    }

    /**
     * Delegates to the AonChatReceiver singleton, which holds the receiving state.
     */
    public boolean isStartedReceiveMessage() {
        return AonChatReceiver.getInstance(mContext).isStartedReceiveMessage();
    }

    /**
     * The returned numbers are the ones logoutAndStopReceive matches against the secondary
     * numbers.
     */
    public ArrayList<String> getNumbersStartedReceiveMessage() {
        return AonChatReceiver.getInstance(mContext).getNumbersStartedReceiveMessage();
    }

    /**
     * Logs in every eligible secondary number and starts receiving. It registers this instance as
     * the receiver listener, chains notifyLogin across the numbers, saves the final session id and
     * then starts the receiver with the same list. It throws if the receiver is already running,
     * and does nothing when Debug.DEBUG_SKIP_HESSIAN is set.
     */
    public void loginAndStartReceive(AonApplication  app, String pushToken, String smcToken, String deviceId) throws AonException {
        if (Debug.DEBUG_SKIP_HESSIAN) {
            return ;
        }

        // Prevents a second login from starting another receiver on top of a running one.
        if (AonChatReceiver.getInstance(mContext).isStartedReceiveMessage()) {
            throw new AonException("already receiving message!", "FAIL", "1");
        }

        // set chat receiver listener
        AonChatReceiver.getInstance(mContext).setChatReceiverListener(sInstance);

        String primaryNumber = getPrimaryNumber();
        // Loads the secondary numbers of the current primary number, passing
        // SecondaryNumber.FIELD_ID and true to the lookup.
        ArrayList<SecondaryNumber> secNumList = SecondaryNumberHandler.getInstance(mContext)
                .getSecondaryNumber(primaryNumber, SecondaryNumber.FIELD_ID, true);
        ArrayList<String> fromList = new ArrayList<String>();
        // A number marked by isEcNumber is included only when the device value for
        // PREF_EC_ENABLED_KEY equals "Y", ignoring case, whatever its status. Any other number is
        // included only when its status is Active.
        for (SecondaryNumber secNum : secNumList) {
            if (secNum.isEcNumber()) {
                if ("Y".equalsIgnoreCase(app.getDataFromDevice("PREF_EC_ENABLED_KEY"))) {
                    fromList.add(secNum.getMsisdn());
                }
            }
            else if (secNum.getStatus() == SecondaryNumber.Status.Active) {
                fromList.add(secNum.getMsisdn());
            }
        }

        // login silently by hessian
        String sessionId = "";

        // Each notifyLogin call receives the session id returned by the previous one, starting
        // from an empty string, and only the last result is kept. With no eligible numbers, an
        // empty session id is saved and the receiver starts with an empty list.
        for (String from : fromList) {
            sessionId = mHessianHandler.notifyLogin(primaryNumber, from, smcToken, pushToken, sessionId, deviceId);
            LogManager.v(TAG, "sessionId received");
        }

        // save session
        saveSessionId(sessionId);

        // start receiver
        AonChatReceiver.getInstance(mContext).startRecieveMessage(mContext,
                primaryNumber, fromList, smcToken, sessionId);

    }


    /**
     * Load-test variant: logs in a single caller-given number under a caller-given primary number,
     * then saves the session id and starts the receiver exactly as loginAndStartReceive does.
     */
    public void loginAndStartReceiveForLoadTest(String pushToken, String smcToken, String deviceId,String fromMember,String primaryNumber) throws AonException {
        if (Debug.DEBUG_SKIP_HESSIAN) {
            return ;
        }

        if (AonChatReceiver.getInstance(mContext).isStartedReceiveMessage()) {
            throw new AonException("already receiving message!", "FAIL", "1");
        }

        // set chat receiver listener
        AonChatReceiver.getInstance(mContext).setChatReceiverListener(sInstance);

        ArrayList<String> fromList = new ArrayList<String>();

        fromList.add(fromMember);

        String sessionId = "";

        for (String from : fromList) {
            sessionId = mHessianHandler.notifyLogin(primaryNumber, from, smcToken, pushToken, sessionId, deviceId);
            LogManager.v(TAG, "sessionId received");
        }

        // save session
        saveSessionId(sessionId);

        // start receiver
        AonChatReceiver.getInstance(mContext).startRecieveMessage(mContext,
                primaryNumber, fromList, smcToken, sessionId);

    }



    /**
     *
     * @param secNum
     * @param smcToken
     * @throws AonException
     */
    public void logout(SecondaryNumber secNum, String smcToken) throws AonException {
        // Logs out one secondary number. It throws if the receiver is not running, and acts only
        // when the number's status is Active: the receiver for that number is removed first, then
        // the server is notified with the stored session id. Skipped entirely under
        // DEBUG_SKIP_HESSIAN.
        if (Debug.DEBUG_SKIP_HESSIAN) {
            return ;
        }

        if (! AonChatReceiver.getInstance(mContext).isStartedReceiveMessage()) {
            throw new AonException("logout: already stopped receiving message!", "FAIL", "1");
        }

        if (secNum.getStatus() == SecondaryNumber.Status.Active) {
            AonChatReceiver.getInstance(mContext).setChatReceiverListener(sInstance);
            ArrayList<String>fromNumber = new ArrayList<String>();
            fromNumber.add(secNum.getMsisdn());

            // The receiver for this one number is removed before notifyLogout, so no further
            // messages are taken for it while the logout call is in flight.
            AonChatReceiver.getInstance(mContext).removeReceiver(mContext, fromNumber);
            mHessianHandler.notifyLogout(secNum.getPrimaryMsisdn(), secNum.getMsisdn(), smcToken, getSessionId());
        }
    }

    /**
     *
     * @param smcToken
     * @throws Exception
     */
    public void logoutAndStopReceive(String smcToken) throws Exception {
        // Stops the receiver and logs out each receiving number that is both a known secondary
        // number and Active. It throws if the receiver is already stopped. Individual logout
        // failures do not stop the loop.
        if (Debug.DEBUG_SKIP_HESSIAN) {
            return ;
        }

        if (! AonChatReceiver.getInstance(mContext).isStartedReceiveMessage()) {
            throw new AonException("logoutAndStopReceive: already stopped receiving message!", "FAIL", "1");
        }

        // Holds the most recent logout failure. Earlier failures are only logged and are
        // overwritten.
        Exception ex= null;
        // set chat receiver listener
        AonChatReceiver.getInstance(mContext).setChatReceiverListener(sInstance);

        ArrayList<SecondaryNumber> secNumList = SecondaryNumberHandler.getInstance(mContext)
                .getSecondaryNumber(getPrimaryNumber(), SecondaryNumber.FIELD_ID, true);

        // The receiving list is taken before stopReceiveMessage runs, because that call ends
        // reception for these numbers.
        ArrayList<String> receivingNumberList = AonChatReceiver.getInstance(mContext).getNumbersStartedReceiveMessage();

        ArrayList<SecondaryNumber> activeNumList = new ArrayList<SecondaryNumber>();
        // Keeps only the receiving numbers that also appear among the secondary numbers, in
        // receiving-list order. A receiving number with no matching SecondaryNumber is not logged
        // out.
        for (String receiverNumber : receivingNumberList) {
            for (SecondaryNumber secNum : secNumList) {
                if (receiverNumber.equals(secNum.getMsisdn())) {
                    activeNumList.add(secNum);
                    break;
                }
            }
        }

        // Reception stops once for all numbers before any notifyLogout call is made.
        AonChatReceiver.getInstance(mContext).stopReceiveMessage();

        for (SecondaryNumber secActiveNum : activeNumList) {
            if (secActiveNum.getStatus() == SecondaryNumber.Status.Active) {
                try {
                    LogManager.d(TAG, "logout number: " + secActiveNum.getMsisdn());
                    mHessianHandler.notifyLogout(secActiveNum.getPrimaryMsisdn(), secActiveNum.getMsisdn(), smcToken, getSessionId());
                } catch (Exception e) {
                    ex = e;
                    LogManager.e(TAG, "logout error", ex);
                    // get the last error
                }
            }
        }

        // After every number has been tried, the last failure is thrown to the caller.
        if (ex != null) {
            throw ex;
        }
    }

    /**
     * Handles one incoming SMS. It uses the originating address and the first destination address
     * as the room members, finds or creates the room, stores the chat, notifies the room handler
     * and sends EVENT_CHAT_RECEIVED with a bundle describing the message.
     */
    @Override
    public void onSmsChatReceived(SMSMessageSentDateImpl sms) throws Exception {
        ArrayList<String> members = new ArrayList<String>();
        //we only have one receiver here
        members.add(sms.getOa());
        // getDa() must contain at least one entry; only index 0 is used, and it is cast to String.
        members.add((String) sms.getDa().get(0));

        AonChat aonChat = null;

        // check if has chat room
        AonChatRoom chatRoom = createChatRoomIfNeed(members);

        long chatRoomId = chatRoom.getId();
        LogManager.w(TAG, "chat room id :" + chatRoomId);

        // The received chat has no media filename or type and is stored as not sent by this user.
        aonChat = new AonChat("1",
                "0",                    // type sms
                sms.getOa(),        // from
                (String) sms.getDa().get(0),          // to
                sms.getSentDate().getTime(),     // timestamp
                new String(sms.getText()),       // message
                null,                   // mediaFilename
                null,                   // mediaType
                false);                 // isSentByMe

        // The room id is set after construction and before insert, so the row is filed under the
        // room found or created above.
        aonChat.setChatRoomId("" + chatRoomId);
        // save to DB
        long chatId = mDbHandler.insert(aonChat);

        LogManager.w(TAG, "chat id :" + chatId + ", senderName:" + sms.getSenderName() + " sentDate:" + sms.getSentDate());

        aonChat.setId("" + chatId);
        // onChatAdded runs only after the chat has its database id.
        AonChatRoomHandler.getInstance(mContext).onChatAdded(aonChat, chatRoom);

        String senderName = sms.getSenderName();

        // When the server gives no sender name, the originating address passed through
        // PhoneNumUtil.remove852 is used instead.
        if (senderName == null) {
            // fall back to the sender number
            senderName = PhoneNumUtil.remove852(sms.getOa());
        }

        // Listeners read these bundle keys: message, oa, da, senderName, sentDateLong, which holds
        // the sent date in milliseconds, and sentDate, which holds its toString form.
        Bundle bundle = new Bundle();
        bundle.putString("message", new String(sms.getText()));
        bundle.putString("oa", sms.getOa());
        bundle.putString("da", (String) sms.getDa().get(0));
        bundle.putString("senderName", senderName);
        bundle.putLong("sentDateLong", sms.getSentDate().getTime());
        bundle.putString("sentDate", sms.getSentDate().toString());


        // dispatch chat event
        dispatchEvent(EVENT_CHAT_RECEIVED, aonChat, bundle);

    }

    /**
     * Looks up rooms through getChatRoomWithMember with the given members and
     * AonChatRoom.FIELD_ID. If there are matches, the first one is used; if the result is null or
     * empty, a new room is created with these members and an empty string as the second argument.
     */
    private AonChatRoom createChatRoomIfNeed(ArrayList<String> members) {
        AonChatRoom chatRoom = null;
        ArrayList<AonChatRoom> chatRoomList =
                AonChatRoomHandler.getInstance(mContext).getChatRoomWithMember(members, true,
                        AonChatRoom.FIELD_ID, true);

        if ((chatRoomList == null) || (chatRoomList.size() == 0)) {
            // create room
            LogManager.w(TAG, "no ChatRoom found, create a new one");
            chatRoom = AonChatRoomHandler.getInstance(mContext).createChatRoom(
                    members, "");
        } else {
            chatRoom = chatRoomList.get(0);
        }

        return chatRoom;
    }

    /**
     * Handles one incoming MMS. Each non-SMIL attachment with content is saved as its own media
     * file and chat row, and each one fires its own EVENT_CHAT_RECEIVED. Only the first saved
     * attachment's chat carries the message text. If nothing is saved, a single text-only chat is
     * stored and dispatched instead.
     */
    @Override
    public void onMmsChatReceived(MMSMessageWithMediaAttachments mediaPartial) throws Exception {

        ArrayList<String> members = new ArrayList<String>();
        //we only have one receiver here
        members.add(mediaPartial.getOa());
        members.add((String) mediaPartial.getDa().get(0));

        AonChat aonChat = null;

        // check if has chat room
        AonChatRoom chatRoom = createChatRoomIfNeed(members);

        long chatRoomId = chatRoom.getId();
        LogManager.w(TAG, "chat room id :" + chatRoomId);

        String senderName = mediaPartial.getSenderName();
        if (senderName == null) {
            // fall back to the sender number
            senderName = PhoneNumUtil.remove852(mediaPartial.getOa());
        }

        // One bundle is built up front and shared by every event this message dispatches, so all
        // events for one MMS carry the same text, sender and dates.
        Bundle bundle = new Bundle();
        bundle.putString("message", new String(mediaPartial.getText()));
        bundle.putString("oa", mediaPartial.getOa());
        bundle.putString("da", (String) mediaPartial.getDa().get(0));
        bundle.putString("senderName", senderName);
        bundle.putLong("sentDateLong", mediaPartial.getSentDate().getTime());
        bundle.putString("sentDate", mediaPartial.getSentDate().toString());

        int index = 0;
        String mediaFileName = null;
        String extName = "";
        // true once a media chat has been saved; only the first one carries the text
        boolean hasMedia = false;
        // A null attachment list skips the loop and leads to the text-only chat below.
        for (index = 0; mediaPartial.getAttachments() != null && index < mediaPartial.getAttachments().size(); index++) {
            Media att = (Media) mediaPartial.getAttachments().get(index);
            // Attachments with type application/smil are skipped and produce no chat.
            if ("application/smil".equals(att.getType())) {
                //skip smil file
                continue;
            }
            LogManager.v(TAG, "att["+index+"] FileName: " + att.getFilename() +", "+att.getType());
            LogManager.v(TAG, "File length: " + (att.getContents() == null ? 0 : att.getContents().length));

            byte[] fileContent = att.getContents();

            mediaFileName = null;
            extName = "";
            // Attachments with null or zero-length contents are skipped as well, and they do not
            // set hasMedia.
            if ((fileContent != null) && (fileContent.length > 0)) {
                // save to internal data storage
                if (att.getFilename() != null) {
                    // The extension comes from the attachment filename, starting at the last dot.
                    // For example, clip.mp4 gives .mp4, and a name without a dot gives no
                    // extension.
                    int extNameIndex = att.getFilename().lastIndexOf(".");
                    if (extNameIndex != -1) {
                        extName = att.getFilename().substring(extNameIndex);
                    }
                } else {
                    // Without a filename, the extension is built from the MIME subtype. For
                    // example, image/jpeg gives .jpeg, and a type without a slash gives an empty
                    // extension.
                    int extNameIndex = att.getType().lastIndexOf("/");
                    if (extNameIndex != -1) {
                        extName = "."+att.getType().substring(extNameIndex+1);
                    }
                }

                // Same timestamp-naming loop as the send path, checked against this chat room's
                // media directory.
                do {
                    Thread.sleep(10);
                    // use timestamp as media filename
                    mediaFileName = System.currentTimeMillis() + extName;
                    LogManager.v(TAG, "FileName: " + mediaFileName);

                } while (mFileHandler.isMediaExist("" + chatRoomId, mediaFileName));
                mFileHandler.saveMedia(mContext, fileContent, "" + chatRoomId,
                        mediaFileName);

                // Unlike the SMS path, the room id is passed as the first constructor argument
                // here, and the row carries this attachment's saved filename and type.
                aonChat = new AonChat("" + chatRoomId,
                        "0",                    // type sms
                        mediaPartial.getOa(),        // from
                        (String) mediaPartial.getDa().get(0),          // to
                        mediaPartial.getSentDate().getTime(),     // timestamp
                        !hasMedia ? new String(mediaPartial.getText()) : null,       // message
                        mediaFileName,                   // mediaFilename
                        att == null ? null : att.getType(),    // mediaType
                        false);                 // isSentByMe

                // save to DB
                long chatId = mDbHandler.insert(aonChat);

                LogManager.w(TAG, "chat id :" + chatId);

                aonChat.setId("" + chatId);
                AonChatRoomHandler.getInstance(mContext).onChatAdded(aonChat, chatRoom);

                // dispatch chat event
                dispatchEvent(EVENT_CHAT_RECEIVED, aonChat, bundle);

                // Once set, later attachments are stored with a null message, and the text-only
                // fallback below is skipped.
                hasMedia = true;
            }
        }

        // Reached when nothing was saved: no attachments, only SMIL parts, or only empty contents.
        // The text is then stored as one chat without media.
        if (!hasMedia) {
            //message only...
            aonChat = new AonChat("" + chatRoomId,
                    "0",                    // type sms
                    mediaPartial.getOa(),        // from
                    (String) mediaPartial.getDa().get(0),          // to
                    mediaPartial.getSentDate().getTime(),     // timestamp
                    new String(mediaPartial.getText()),       // message
                    null,                   // mediaFilename
                    null,    // mediaType
                    false);                 // isSentByMe

            // save to DB
            long chatId = mDbHandler.insert(aonChat);

            LogManager.w(TAG, "chat id :" + chatId);

            aonChat.setId("" + chatId);
            AonChatRoomHandler.getInstance(mContext).onChatAdded(aonChat, chatRoom);

            // dispatch chat event
            dispatchEvent(EVENT_CHAT_RECEIVED, aonChat, bundle);
        }
    }

    /**
     * Receiver shutdown completion is reported to listeners as EVENT_LOGOUT_COMPLETE.
     */
    @Override
    public void onMessageReceiverTerminated() {
        LogManager.w(TAG, "onMessageReceiverTerminated.");
        dispatchEvent(EVENT_LOGOUT_COMPLETE, null, null);

    }

    /**
     * Receiver shutdown in progress is reported to listeners as EVENT_LOGOUT_IN_PROGRESS.
     */
    @Override
    public void onMessageReceiverTerminating() {
        LogManager.w(TAG, "onMessageReceiverTerminating.");
        dispatchEvent(EVENT_LOGOUT_IN_PROGRESS, null, null);
    }

    /**
     * Forwarded without arguments; listeners get no bundle or chat object for this event.
     */
    @Override
    public void onInvalidSession() {
        dispatchEvent(EVENT_INVALID_SESSION, null, null);
    }

    /**
     * Forwarded as EVENT_USER_NOT_FOUND with no chat object or bundle.
     */
    @Override
    public void onUserNotFound() {
        dispatchEvent(EVENT_USER_NOT_FOUND, null, null);
    }

    /**
     * Forwarded as EVENT_NOT_AUTH with no chat object or bundle.
     */
    @Override
    public void onNotAuth() {
        dispatchEvent(EVENT_NOT_AUTH, null, null);
    }

}
