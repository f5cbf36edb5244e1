/*
 * Keeps the on-disk folder layout for chat media and user-exported media, and moves bytes in and
 * out of it through the FileManager library. The constructor creates the app folder and the chat
 * room root. The path getters compute each root once and cache it in static fields shared by all
 * instances. saveMedia, saveUserMedia and loadMedia build paths of the form root + folder + "/" +
 * file from those getters. Which roots are used depends on whether the device runs Android 8.0 (O)
 * or later.
 */
package com.pelterel.aon.logic.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.logic.chat.AonChat;
import com.priretec.vakalibrary.FileManager;
import com.priretec.vakalibrary.LogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AonFileHandler {
	
	private static final String APP_FOLDER = "/AON/";
	private static final String APP_CHATROOM_MAIN_FOLDER = APP_FOLDER + "ChatRoom/";
	private static final String APP_USER_MEDIA_FOLDER = "/Add-on Numbers/";
		
	/**
	 * Static, so every instance and every later call reuses the first computed path; null means
	 * the path is not computed yet.
	 */
	private static String sAppFolderPath;
	private static String sAppChatRoomMainFolderPath;
	private static String sUserMediaFolderPath;
	private FileManager mFileManager = null;
	
	/**
	 * A failure to create the folders surfaces as a plain Exception, so no handler is built when
	 * folder creation throws.
	 */
	public AonFileHandler(Context context) throws Exception {
		
		mFileManager = new FileManager();
		
		try {

            // On O and later both folders go under the app's internal files directory; before O
            // the chat room root goes under the external storage root instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mFileManager.createDirOld(context, AonApplication.instance.getFilesDir().toString(), APP_FOLDER);
                mFileManager.createDirOld(context, AonApplication.instance.getFilesDir().toString(), APP_CHATROOM_MAIN_FOLDER);

                LogManager.d("AonFileHandler", "createDir");
            } else {
                mFileManager.createDirOld(context, AonApplication.instance.getFilesDir().toString(), APP_FOLDER);

                mFileManager.createDirOld(context, Environment.getExternalStorageDirectory().toString(), APP_CHATROOM_MAIN_FOLDER);

                LogManager.d("AonFileHandler", "createDir2");
            }

		} catch(IOException e) {
			
			e.printStackTrace();
			throw new Exception("AonFileManager: Not able to create app folder");
		}
	}
	
	public String getAppFolderPath() {
		
		// Builds <filesDir>/AON/ once; it ends with a slash so callers can append names directly.
		if(sAppFolderPath == null) {
			
			sAppFolderPath = AonApplication.instance.getFilesDir().toString() + APP_FOLDER;
		}
		
		return sAppFolderPath;
	}
	
	public String getAppChatRoomMainFolderPath() {
		
		if(sAppChatRoomMainFolderPath == null) {

            // On O and later the root starts from the Documents directory-name constant rather
            // than an absolute directory; isMediaExist resolves such paths through
            // FileManager.getExternalStoragePublicDirectoryFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sAppChatRoomMainFolderPath = Environment.DIRECTORY_DOCUMENTS + APP_CHATROOM_MAIN_FOLDER;
            } else {
                sAppChatRoomMainFolderPath = Environment.getExternalStorageDirectory().toString() + APP_CHATROOM_MAIN_FOLDER;
            }
		}
		LogManager.d("AonFileHandler", "sAppChatRoomMainFolderPath: " + sAppChatRoomMainFolderPath);
		return sAppChatRoomMainFolderPath;
	}
	
	private String getUserMediaFolderPath() {
		
		if(sUserMediaFolderPath == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sUserMediaFolderPath = Environment.DIRECTORY_DOCUMENTS + APP_USER_MEDIA_FOLDER;
                LogManager.d("AonFileHandler", "getUserMediaFolderPath 1");
            } else {
                sUserMediaFolderPath = Environment.getExternalStorageDirectory().toString() + File.separator + APP_USER_MEDIA_FOLDER;
                LogManager.d("AonFileHandler", "getUserMediaFolderPath 2");
            }
			LogManager.d("AonFileHandler", "getUserMediaFolderPath: " + sUserMediaFolderPath);
		}
		return sUserMediaFolderPath;
	}
	
	/**
	 * Returns -1 when the source file is absent or either name is null, and 0 after copying; copy
	 * errors propagate as IOException. Example: before O, folderName "42" and fileName "a.jpg"
	 * copy to <external>/AON/ChatRoom/42/a.jpg.
	 */
	public int saveMedia(Context context, String filePath, String folderName, String fileName) throws IOException {
		
		LogManager.d("AonFileH", "saveMedia: " + filePath);
		if (!mFileManager.isFileExist(filePath) 
				|| folderName == null
				|| fileName == null) {
			return -1;
		}
				
		LogManager.d("AonFileH", "isFolderExist: " + getAppChatRoomMainFolderPath() + folderName);
		// Creates the chat room's subfolder on first use so the copy target directory exists.
		if(!mFileManager.isFolderExist(getAppChatRoomMainFolderPath() + folderName)) {
						
			mFileManager.createDir(context, getAppChatRoomMainFolderPath(), folderName);
		}
		
		String destFilePath = getMediaFolder(folderName);

		LogManager.d("AonFileH", "get Media folder: " + destFilePath);
		mFileManager.copyFile(context, filePath, destFilePath + fileName);

		return 0;
	}
	
	public boolean isMediaExist(String folderName, String fileName) {
        // On O the stored path is resolved through the library helper, matching how
        // getAppChatRoomMainFolderPath builds it from the Documents constant there; before O the
        // path is used as an absolute file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            File f = FileManager.getExternalStoragePublicDirectoryFile(getMediaFolder(folderName) + fileName);
            return f.exists();
        } else {
            File f = new File(getMediaFolder(folderName) + fileName);
            return f.exists();
        }
	}
	
	/**
	 * Same contract as the path variant, but writes the given bytes instead of copying a file: -1
	 * on null input, 0 after writing into <chat room root><folderName>/.
	 */
	public int saveMedia(Context context, byte[] data, String folderName, String fileName) throws IOException {
		
		if(data == null || folderName == null
				|| fileName == null) {
			
			return -1;
		}
		
		LogManager.d("AonFileH", "isFolderExist: " + mFileManager.isFolderExist(getAppChatRoomMainFolderPath() + folderName));
		if(!mFileManager.isFolderExist(getAppChatRoomMainFolderPath() + folderName)) {
			LogManager.d("AonFileH", "create folder");
			
			mFileManager.createDir(context, getAppChatRoomMainFolderPath(), folderName);
		}		
		LogManager.d("AonFileH", "isFolderExist2: " + mFileManager.isFolderExist(getAppChatRoomMainFolderPath() + folderName));
		String newFileFolder = getMediaFolder(folderName);
		LogManager.d("AonFileH", "newFileFolder:" + newFileFolder);
		mFileManager.writeFile(context, newFileFolder, fileName, data);
		
		return 0;
	}
	
	/**
	 * Copies the file named by currDirectory into <user media root><folderName>/<subFolderName>/
	 * and returns the destination path, or null when folderName or fileName is null. Each folder
	 * level is checked and created outermost first, before the copy.
	 */
	public String saveUserMedia(Context context, String currDirectory, String folderName, 
			String subFolderName, String fileName) throws IOException {
		
		if(folderName == null || fileName == null ) {
			return null;
		}
		
		if(!mFileManager.isFolderExist(getUserMediaFolderPath())) {
			mFileManager.createDir(context, getUserMediaFolderPath());
		}
		
		if(!mFileManager.isFolderExist(getUserMediaFolderPath() + folderName)) {
			mFileManager.createDir(context, getUserMediaFolderPath(), folderName);
		}
		
		String subFolderPath = getUserMediaFolderPath() + folderName + "/" + subFolderName;
		LogManager.d("saveUserMedia", "subFolderPath:" + subFolderPath);
		if(!mFileManager.isFolderExist(subFolderPath)) {
			mFileManager.createDir(context, subFolderPath);
		}
		
		// The source is located through getExternalStoragePublicDirectoryFile and copied by its
		// absolute path.
		File f = FileManager.getExternalStoragePublicDirectoryFile(currDirectory);
		
		mFileManager.copyFile(context, f.getAbsolutePath(), subFolderPath + "/" + fileName);
		
		return subFolderPath + "/" + fileName;
	}
	
	/**
	 * Builds <chat room root><chatRoomId>/<mediaFilename> from the chat and reads the whole file
	 * through the path overload.
	 */
	public byte[] loadMedia(AonChat chat, Context context) throws FileNotFoundException, IOException  {
		
		String path = getMediaFullPath(
				chat.getChatRoomId(), chat.getMediaFilename());

		LogManager.d("loadMedia", "path:" + path);

		return loadMedia(path, context);
	}
	public byte[] loadMedia(String path, Context context) throws FileNotFoundException, IOException  {
		return mFileManager.readDataFile(path, context);
	}
	
	/**
	 * getMediaFolder already ends with "/", so filename is appended as is; for room "42" and file
	 * "a.jpg" the result is <chat room root>42/a.jpg.
	 */
	public String getMediaFullPath(
			String chatRoomId
			, String filename) {
		
		return getMediaFolder(chatRoomId) + filename;
	}
	
	private String getMediaFolder(String chatRoomId) {
		
		return getAppChatRoomMainFolderPath() + chatRoomId + "/";
	}
	
	private String getUserMediaFolder(String chatRoomId) {
		
		return getUserMediaFolderPath() + chatRoomId + "/";
	}
}
