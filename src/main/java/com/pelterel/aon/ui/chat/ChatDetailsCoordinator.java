/*
 * Coordinates a chat screen's work with the chat, profile and file handlers. It sends, re-sends
 * and queries chat messages and marks them read. It logs the message connection in and out and
 * creates temporary media files. It also keeps per-key drafts as JSON files in the app cache
 * directory. The constructor has to run first, because it loads the handlers and copies the token
 * and device id from the stored user profile; most other methods delegate to the chat handler
 * using that state. Failures are mostly caught here and turned into log output, a null result or a
 * negative return code.
 */
package com.pelterel.aon.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.UriForFile;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatHandler;
import com.pelterel.aon.logic.chat.AonChatListener;
import com.pelterel.aon.logic.common.AonException;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.logic.storage.AonFileHandler;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.listener.OnHessianFailListener;
import com.priretec.vakalibrary.FileManager;
import com.priretec.vakalibrary.LogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChatDetailsCoordinator定義: <br>
 * 聊天message的管理者
 * 
 */
public class ChatDetailsCoordinator {
	/**
	 * If the try block in the constructor throws before the profile lookups finish, this keeps its
	 * initial value and mDeviceId stays empty. Both are then passed as they are to the send, login
	 * and logout calls.
	 */
	private String mSmcToken = "abc";
	private String mDeviceId = "";
	/**
	 * Set by casting the activity, outside the try block, so an activity that does not implement
	 * OnHessianFailListener makes the constructor throw ClassCastException.
	 */
	private OnHessianFailListener mHessianFailListener;
	private Context mContext;
	private AonApplication mApplication;
	private AonChatHandler mChatHandler;
	private AonFileHandler mFileHandler;
	private UserProfileHandler mProfileHandler;
	private UserProfile mProfile;

	/**
	 * Stored in draft files through name(), and removeDraftJO matches on that string, so renaming
	 * a constant stops existing draft entries of that type from matching.
	 */
	public static enum DraftType { Message, Image, Video, Audio, TargetMsisdn }

	/**
	 * 建構子
	 * 
	 * @param context
	 * @param activity
	 */
	public ChatDetailsCoordinator(Context context, Activity activity) {
		this.mContext = context;
		mApplication = (AonApplication) activity.getApplication();
		mHessianFailListener = (OnHessianFailListener)activity;
		try {
			mChatHandler = AonChatHandler.getInstance(mContext);
			mProfileHandler = UserProfileHandler.getInstance(mContext);
			mFileHandler = new AonFileHandler(mContext);
			// Any exception from a handler lookup is only printed, which leaves the later fields
			// null and makes the methods that use them fail.
			setProfile(mProfileHandler.getUserProfile());
			mSmcToken = mProfileHandler.getUserProfile().getSmcToken();
			mDeviceId = mProfileHandler.getUserProfile().getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 有問題的chat
	 * 
	 * @param chat
	 * @param sn 當前登入的第二電話
	 * @return
	 */
	public boolean isChatAbnormal(AonChat chat, SecondaryNumber sn) {
		// A missing chat or number counts as abnormal.
		if (chat == null || sn == null)
			return true;

		// The branches are checked in order. For example, with sn's msisdn X, a chat from X to Y
		// that was not sent by this device returns true, and the same chat with isSendByMe true
		// returns false. A chat where X is neither sender nor receiver falls through to false.
		if (chat.getFromMember().equals(chat.getToMember())) {
			return false;
		} else if (chat.getFromMember().equals(sn.getMsisdn()) && chat.isSendByMe()) {
			return false;
		} else if (chat.getFromMember().equals(sn.getMsisdn()) && !chat.isSendByMe()) {
			return true;
		} else if (chat.getToMember().equals(sn.getMsisdn()) && !chat.isSendByMe()) {
			return false;
		} else if (chat.getToMember().equals(sn.getMsisdn()) && chat.isSendByMe()) {
			return true;
		}

		return false;
	}

	/**
	 * 發送chat訊息 (LoadTest用)
	 * 
	 * @param chat
	 * @param mediaContentPath
	 * @param isServerChat
	 * @param receivers
	 * @param smcToken
	 * @param deviceId
	 * @param loadtTestKey
	 * @return -1 failed<br/>
	 */
	public int sendChatForLoadTest(AonChat chat, String mediaContentPath,
			boolean isServerChat, ArrayList<String> receivers, String smcToken, String deviceId, String loadtTestKey) {
		try {
			// The chat object is marked sent and unread before the handler call, so these flags
			// stay set even when the send then fails and -1 is returned.
			chat.setIsSent(true);
			chat.setIsRead(false);
			return mChatHandler.sendChatForLoadTest(chat, mediaContentPath, smcToken, 
					isServerChat, receivers, deviceId, loadtTestKey);
		} catch (AonException ex) {
			LogManager.w("sendChatForLoadTest", mApplication.getStringByApp(R.array.msg_chat_failSendMessage)
					+ AonErrorCode.getCode(ex.getCode(), AonErrorCode.KeyApi.message_send));
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 發送chat訊息
	 * 
	 * @param chat
	 * @param mediaContentPath
	 * @param isServerChat
	 * @param receivers
	 * @param isResend
	 * @return -2 not enough quota<br/> -1 failed<br/>
	 */
	public int sendChat(AonChat chat, String mediaContentPath, boolean isServerChat,
			ArrayList<String> receivers, boolean isResend) {
		// Uses the token cached from the profile in the constructor.
		return this.sendChat(chat, mediaContentPath, isServerChat, receivers, mSmcToken, isResend);
	}
	/**
	 * Builds a new list and leaves the caller's list untouched; null gives an empty list. A
	 * receiver is rewritten only when PhoneNumUtil.isHongKongNum accepts it: a leading plus is
	 * stripped and 852 is prefixed if absent. So "+85291234567" becomes "85291234567" and
	 * "91234567" becomes "85291234567". Other entries are copied as they are.
	 */
	private ArrayList<String> formatReceiver(ArrayList<String> receivers){
		ArrayList<String> nReceivers = new ArrayList<String>();
		if(receivers == null)
			return nReceivers;
		
		for(int i =0;i<receivers.size();i++){
			String tR = new String(receivers.get(i));
			if(PhoneNumUtil.isHongKongNum(tR)){
				if(tR.startsWith("+") && tR.length() > 1)
					tR = tR.substring(1);
				if(!tR.startsWith("852"))
					tR = "852"+tR;
			}
			nReceivers.add(tR);
		}
		return nReceivers;
	}
	/**
	 * 發送chat訊息
	 * 
	 * @param chat
	 * @param mediaContentPath
	 * @param isServerChat
	 * @param receivers
	 * @param smcToken
	 * @param isResend
	 * @return -2 not enough quota<br/> -1 failed<br/>
	 */
	public int sendChat(AonChat chat, String mediaContentPath, boolean isServerChat, ArrayList<String> receivers, String smcToken,
			boolean isResend) {
		try {
			chat.setIsSent(true);
			chat.setIsRead(false);
			ArrayList<String> nReceivers = this.formatReceiver(receivers);
			
			// A resend does not pass mediaContentPath to the handler.
			if (!isResend) {
				// A successful send returns the handler's result unchanged. Only the exception
				// paths below produce -2 or -1.
				return mChatHandler.sendChat(chat, mediaContentPath, smcToken, isServerChat, nReceivers);
			} else {
				return mChatHandler.reSendChat(chat, smcToken, isServerChat, nReceivers);
			}
		} catch (AonException ex) {
			LogManager.e("sendChat", "ex:"+ex.getCode());
			// Only the exact code string NOT_ENOUGH_QUOTA maps to -2; every other AonException
			// code is logged with its mapped error code and gives -1.
			if ("NOT_ENOUGH_QUOTA".equals(ex.getCode())) {
				return -2;
			} else {
				LogManager.w("sendChat", mApplication.getStringByApp(R.array.msg_chat_failSendMessage)
						+ AonErrorCode.getCode(ex.getCode(), AonErrorCode.KeyApi.message_send));
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Same return codes as sendChat, but receivers are passed without formatReceiver and the
	 * chats' sent or read flags are not changed here.
	 */
	public int sendMultiAttachmentChat(ArrayList<Pair<AonChat, String>> attachments, boolean isServerChat,
									   ArrayList<String> receivers, boolean isResend){
		try {
			if (!isResend) {
				return mChatHandler.sendMultipleMediaChat(attachments ,mSmcToken, isServerChat, receivers);
			} else {
				// A resend uses only the chat of the first pair. An empty list throws
				// IndexOutOfBoundsException, which the generic catch turns into -1.
				return mChatHandler.reSendMediaChat(attachments.get(0).first , mSmcToken, receivers);
			}
		} catch (AonException ex) {
			LogManager.e("sendMultiAttachmentChat", "ex:"+ex.getCode());
			if ("NOT_ENOUGH_QUOTA".equals(ex.getCode())) {
				return -2;
			} else
				return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Used only for log output. Zero or negative times give an empty string; otherwise the time in
	 * milliseconds is printed in the default zone, for example as 05/03/2020 14:07.
	 */
	private String formatDate(long time){
		if(time <= 0)
			return "";
		DateTime dt = new DateTime(time);
		DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
		return fmt.print(dt);
	}
	
	/**
	 * 查詢多媒體訊息
	 * @param chatRoomId
	 * @param startTime
	 * @param endTime
	 * @param withMediaContent
	 * @param myMsisdn 當前第二號碼(已去除+852)
	 * @return
	 */
	public ArrayList<AonChat> queryChat(String chatRoomId, long startTime,
			long endTime, boolean withMediaContent, String myMsisdn) {
		LogManager.d("ChatDetailsCoordinator", "queryChat:"+chatRoomId+", since:"+startTime+", till:"+endTime);
		LogManager.d("ChatDetailsCoordinator", "queryChat2:"+chatRoomId+", since:"+formatDate(startTime)+", till:"+formatDate(endTime));
		ArrayList<AonChat> chats = null;
		try {
			// An IOException, including FileNotFoundException, from the handler makes the method
			// return null instead of a list.
			chats = mChatHandler.getChat(chatRoomId, startTime, endTime,
					withMediaContent);
			LogManager.d("ChatDetailsCoordinator", "chats:"+ chats.size());
			ArrayList<AonChat> filtered = new ArrayList<AonChat>();
			// 過濾掉由當前號碼發出但非本機發送的訊息
			for(AonChat chat : chats){
				// Drops a chat that came from myMsisdn to another number without being sent by
				// this device. A chat from myMsisdn to myMsisdn is kept, and so is one sent by
				// this device. myMsisdn must be in the same form as the stored members for the
				// match to work.
				if (chat.getFromMember().equals(myMsisdn)
						&& !chat.getToMember().equals(myMsisdn) && !chat.isSendByMe()) {
					continue;
				}else
					filtered.add(chat);
			}
			return filtered;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查詢多媒體訊息
	 * @param msgId
	 * @return
	 */
	public AonChat queryChat(String msgId) {
		AonChat chat = null;
		try {
			// Asks the handler for the chat with its media content included; IO failures give
			// null.
			chat = mChatHandler.getChatById(msgId, true);
			return chat;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查詢對象的多媒體訊息
	 * @param chatRoomId
	 * @param target
	 * @param startTime
	 * @param endTime
	 * @param withMediaContent
	 * @return
	 */
	public ArrayList<AonChat> queryChatForTarget(String chatRoomId, String target,
			long startTime, long endTime, boolean withMediaContent) {
		ArrayList<AonChat> chats = null;
		try {
			chats = mChatHandler.getChat(chatRoomId, startTime, endTime,
					withMediaContent);
			new ArrayList<AonChat>();
			return chats;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 取暫存音訊路徑
	 * @return
	 */
	public String getTempAudioPath() {
		// The app folder path is concatenated directly with the file name, so the same fixed
		// temporary file is reused on every call.
		return mFileHandler.getAppFolderPath() + "temp_audio.amr";
	}

	/**
	 * 取暫存錄影路徑
	 * @return
	 */
	public String getTempVideoPath() {
		return mFileHandler.getAppFolderPath() + "temp_video.3gp";
	}
	
	/**
	 * 取暫存照片路徑
	 * @return
	 */
	public String getTempImgaePath(){
		return mFileHandler.getAppFolderPath() + "temp.jpg";
	}
	
	/**
	 * 製作暫存照片
	 * @return
	 */
	public Uri makeTempImageFile(){
		String filepath = mFileHandler.getAppFolderPath() + "temp.jpg";
		File file = new File(filepath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			Log.e("TAG", "Could not create file.", e);
		}
		Log.i("TAG", filepath);
		// The file is shared through UriForFile, so callers such as camera intents get a URI
		// instead of a raw path.
		return UriForFile.getUriForFile(mContext, file);
	}
	
	/**
	 * Same as makeTempImageFile but with a caller-chosen name inside the app folder. The name is
	 * appended without any checks.
	 */
	public Uri makeTempImageFileWithName(String fileName){
		String filepath = mFileHandler.getAppFolderPath() + fileName;
		File file = new File(filepath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			Log.e("TAG", "Could not create file.", e);
		}
		Log.i("TAG", filepath);
		return UriForFile.getUriForFile(mContext, file);
	}
	
	/**
	 * 製作暫存影片
	 * @return
	 */
	public Uri makeTempVideoFile(){
		// Uses temp.mp4, while getTempVideoPath returns temp_video.3gp, so the two refer to
		// different files.
		String filepath = mFileHandler.getAppFolderPath() + "temp.mp4";
		File file = new File(filepath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			Log.e("TAG", "Could not create file.", e);
		}
		Log.i("TAG", filepath);
		return UriForFile.getUriForFile(mContext, file);
	}
	
	
	public String getAppFolderPath() {
		return mFileHandler.getAppFolderPath();
	}
	
	/**
	 * 設置已讀訊息
	 * @param chat
	 */
	public void setChatRead(AonChat chat) {
		// Chats with a null or empty id are skipped, and the handler is called only for chats not
		// yet read, so already-read chats cost nothing.
		if(chat.getId() == null || chat.getId().equals(""))
			return;
		if(!chat.isRead()){
			mChatHandler.setChatIsRead(chat, true);
		}
	}

	public void setAllChatRead(ArrayList<AonChat> chats){
		// A null list throws NullPointerException; each chat goes through the same id and read
		// checks.
		for(AonChat chat : chats){
			this.setChatRead(chat);
		}
	}

	/**
	 * 取得多媒體檔案位置
	 * @param chat
	 * @return
	 */
	public String getMediaFullPath(AonChat chat) {
		return mChatHandler.getMediaFullPath(chat);
	}

	//================================== Login/ Logout ===============================
	
	/**
	 * 取得已開始接收訊息的電話
	 * @return
	 */
	public ArrayList<String> getLoggedInMsisdn(){
		return mChatHandler.getNumbersStartedReceiveMessage();
	}
	
	/**
	 * 判斷是否已開啟訊息hess連接
	 * @return
	 */
	public boolean isStartedHessService(){
		return mChatHandler.isStartedReceiveMessage();
	}

	/**
	 * 登入hess訊息連接
	 * @param pushToken
	 */
	public void loginChats(String pushToken) {
		try {
			// Uses the token and device id captured by the constructor together with the caller's
			// push token.
			mChatHandler.loginAndStartReceive(mApplication, pushToken, mSmcToken, mDeviceId);
		} catch (AonException e) {
			e.printStackTrace();
			// Only AonException failures reach the activity's listener, as a localized message
			// plus the mapped error code. Other exceptions are just printed.
			if (mHessianFailListener != null)
				mHessianFailListener.onHessianFailReceived(mApplication.getStringByApp(R.array.msg_hessian_login_error)
						+ AonErrorCode.getCode(e.getCode(), AonErrorCode.KeyApi.message_general));
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 登出第二電話訊息hess連接
	 * @param sn
	 */
	public void logoutSecondaryNumber(SecondaryNumber sn) {
		try {
			// Failures are printed and swallowed, so the caller gets no signal that logout failed.
			mChatHandler.logout(sn, mSmcToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登出所有準備登出的第二電話訊息連接
	 */
	public void logoutChats() {
		try {
			mChatHandler.logoutAndStopReceive(mSmcToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刪除多媒體訊息
	 * @param chat
	 * @return
	 */
	public boolean deleteChat(AonChat chat) {
		return mChatHandler.deleteChat(chat) ;
	}

	//================================== AonChatListener ===============================
	
	/**
	 * 增加ChatListener
	 * @param chatListener
	 */
	public void addAonChatListener(AonChatListener chatListener){
		mChatHandler.setChatListener(chatListener);
	}

	/**
	 * 移除ChatListener
	 * @param listener
	 */
	public void removeAonChatListener(AonChatListener listener) {
		mChatHandler.removeChatListener(listener);
	}

	/**
	 * 取得UserProfile
	 * @return
	 */
	public UserProfile getProfile() {
		return mProfile;
	}

	/**
	 * 設置UserProfile
	 * @param profile
	 */
	public void setProfile(UserProfile profile) {
		this.mProfile = profile;
	}

	//================================== User Media ====================================
	
	/**
	 * 儲存draft
	 * @param type
	 * @param key
	 * @param content
	 * @param aon
	 * @param clear
	 */
	public void saveDraft(DraftType type, String key, Object content, String aon, boolean clear) {
		// Drafts live in the cache directory as file "df" + key. The JSON has the shape {"aon":
		// value, "draftJA": [{"type": name, "content": value}, ...]}.
		LogManager.i("saveDraft", "draftType type:" + type.name() + ", content:" + content + ", needClear:" + clear);
		FileManager fm = new FileManager();
		File cf = mContext.getCacheDir();
		File checkDraft = new File(cf.getPath() + File.separator + "df" + key);

		try {
			JSONArray draJA;
			JSONObject draftJO;
			JSONObject jo2;
			// With clear set, or when no file exists yet, the array starts empty. Otherwise the
			// saved array is read back and the new entry is appended. For example, a saved
			// [Message "hi"] plus Image "p.jpg" becomes two entries.
			if (clear || !checkDraft.exists()) {
				draJA = new JSONArray();
				draftJO = new JSONObject();
			} else {
				String oriJA = fm.readTextFile(cf.getPath(), "df" + key, mContext);
				draftJO = new JSONObject(oriJA);
				draJA = draftJO.getJSONArray("draftJA");
			}

			jo2 = new JSONObject();
			jo2.put("type", type.name());
			jo2.put("content", content);

			// The top-level object is rebuilt, so the stored aon is always the one passed to this
			// call, whatever the file held before.
			draftJO = new JSONObject();
			draftJO.put("aon", aon);

			draJA.put(jo2);
			draftJO.put("draftJA", draJA);
			LogManager.i("saveDraft", "saving Draft:" + draftJO.toString());

			fm.writeTextFile(mContext, cf.getPath(), "df" + key, draftJO.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 儲存user 多媒體訊息
	 * @param chat
	 * @param sn
	 */
	public void saveUserMedia(AonChat chat, SecondaryNumber sn) {
		String ext = "";
		// The album category comes from the MIME prefix. Any other media type leaves ext empty,
		// and it is still passed on to the file handler.
		if (chat.getMediaType().startsWith("image"))
			ext = "Photo";
		else if (chat.getMediaType().startsWith("audio"))
			ext = "Audio";
		else if (chat.getMediaType().startsWith("video"))
			ext = "Video";
		
		String albumDir = null;
		LogManager.i("saveUserMedia", "chat mediaFileName:"+chat.getMediaFilename()+", full path:"+this.getMediaFullPath(chat));
		try {
			albumDir = mFileHandler.saveUserMedia(mContext, this.getMediaFullPath(chat),
					PhoneNumUtil.remove852(sn.getMsisdn()), ext, chat.getMediaFilename());
			
			// A null album directory from the file handler means nothing was saved, so no media
			// scan is requested.
			if(albumDir == null)
				return;
			
			File albumFile = FileManager.getExternalStoragePublicDirectoryFile(albumDir);
			
			// Broadcasts a media-scanner request for the album directory so the gallery can pick
			// up the saved file.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = UriForFile.getUriForFile(mContext, albumFile);
			mediaScanIntent.setData(contentUri);
			mContext.sendBroadcast(mediaScanIntent);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 移除草稿
	 * @param key
	 */
	public void removeDraft(String key){
		File cf = mContext.getCacheDir();
		File delDraft = new File(cf.getPath()+File.separator+"df"+key);
		// The boolean result of delete is ignored; a missing file is not an error here.
		delDraft.delete();
	}
	
	/**
	 * 移除草稿
	 * @param type
	 * @param key
	 * @param content
	 */
	public void removeDraftJO(DraftType type, String key, Object content) {
		FileManager fm = new FileManager();
		File cf = mContext.getCacheDir();
		File checkDraft = new File(cf.getPath() + File.separator + "df" + key);
		JSONArray draJA;
		try {
			// When no draft file exists, nothing is written.
			if (checkDraft.exists()) {
				String oriJA = fm.readTextFile(cf.getPath(), "df" + key, mContext);
				draJA = new JSONArray();
				JSONObject draftJO = new JSONObject(oriJA);
				JSONArray jsonArray = draftJO.getJSONArray("draftJA");
				JSONObject jsonObj;
				for(int i=0;i<jsonArray.length();i++){
					jsonObj = (JSONObject) jsonArray.get(i);
					if (!jsonObj.getString("type").equals(type.name()) || !jsonObj.get("content").equals(content)){
						draJA.put(jsonObj);
					}					
				}			
				draftJO.put("draftJA", draJA);
				fm.writeTextFile(mContext, cf.getPath(), "df" + key, draftJO.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 判斷訊息可否響鈴
	 * @param chat
	 * @param sn
	 * @return
	 */
	public boolean isMessageCanRing(AonChat chat, SecondaryNumber sn){
		if(chat == null || sn == null)
			return false;
		// Any non-null chat rings unless this device sent it.
		return !chat.isSendByMe();
	}
	
	/**
	 * 讀取草稿
	 * @param key
	 * @param aon
	 * @return
	 */
	public JSONArray loadDraft(String key, String aon) {
		FileManager fm = new FileManager();
		File cf = mContext.getCacheDir();

		File checkDraft = new File(cf.getPath() + File.separator + "df" + key);

		if (checkDraft.exists()) {

			try {
				String oriJA = fm.readTextFile(cf.getPath(), "df" + key, mContext);
				LogManager.d("loadDraft", oriJA);
				JSONObject jo = new JSONObject(oriJA);
				// A draft saved under a different aon is treated as absent and gives null. A file
				// without an aon field makes get throw JSONException, which is caught and also
				// gives null.
				if (jo.get("aon") != null
						&& jo.get("aon").equals(aon)) {
					return jo.getJSONArray("draftJA");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Null covers a missing file, a read or parse failure and an aon mismatch, so callers
		// cannot tell these cases apart.
		return null;
	}
}
