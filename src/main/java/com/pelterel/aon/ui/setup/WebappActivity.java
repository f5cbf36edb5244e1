/*
 * Hosts a WebView that loads the app's setup and account web pages and acts as the native end of a
 * URL-command bridge: onCreate fetches EC info JSON, then loadWebview builds a page URL from the
 * "page" extra. A page signals the app by navigating to a URL on its own host; MyBrowser passes it
 * to handleUrlLoading, and the activity answers by loading javascript: URLs into the same WebView.
 * Photo selection runs through a context menu, gallery or camera intents, onActivityResult,
 * cropPhoto and displayCroppedPhoto, and mTakePhotoType decides whether the image goes to a
 * file-chooser callback or to ecIdUri/ecPhotoUri for later upload. Payment commands register with
 * the server, then either show a second card-payment WebView or hand off to MPayHandler; both
 * routes end in verifyEcr and callPciWebappCallback, which reach the request's details through the
 * pci* fields that pciPayment sets first.
 */
package com.pelterel.aon.ui.setup;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.UriForFile;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.config.Constants;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.common.AppEncryptionUtil;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.CommonCallback;
import com.pelterel.aon.logic.common.MPayHandler;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.logic.storage.MediaHandler;
import com.pelterel.aon.ui.chat.ChatDetailsCoordinator;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.contacts.AddContactFragment;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.FileManager;
import com.priretec.vakalibrary.FormatConverter;
import com.priretec.vakalibrary.ImageManager;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;
import com.priretec.vakalibrary.smc.SmcManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on CommonActivity, whose mApplication, mApiCoordinator, loading-dialog and alert helpers,
 * hasPermissions, mIsKilledApp and default onAonServiceCheckComplete are used throughout.
 */
public class WebappActivity extends CommonActivity {
    /**
     * Pending result callback from the single-Uri openFileChooser path. Each time it is answered,
     * with a Uri or with null, the field is set back to null so the same request is not answered
     * twice.
     */
    private ValueCallback<Uri> mUploadMessage = null;
    /**
     * Pending result callback from onShowFileChooser, which takes a Uri array. Wherever both
     * callbacks may be set, this one is checked and answered first.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL = null;
    /**
     * Set true in onContextItemSelected and reset to false each time a chooser opens;
     * onContextMenuClosed reads it to tell a dismissed menu, which cancels the pending chooser
     * callback, from one where an option was picked.
     */
    private boolean isContextMenuSelected = false;
    /**
     * Chooses the crop shape in cropPhoto: true asks for 600x600 at 1:1, false for 800x500 at 8:5.
     * The capture chooser sets it true and the gallery chooser sets it false; the id and photo
     * select commands leave whatever value it already has.
     */
    private boolean mCropPhotoAspect1 = true;
    private static final String TAG = "WebviewActivity";

    /**
     * Request code for the runtime camera permission request; onRequestPermissionsResult reacts
     * only to this code.
     */
    private static final int PERMISSIONS_REQUEST_EC_PHOTO = 3012;

    /**
     * Values for mTakePhotoType. ID and PHOTO send a finished image to ecIdUri or ecPhotoUri and a
     * page callback, MTP sends it to the WebView file-chooser callback. The number is also part of
     * the temp file names, so PHOTO_TYPE_EC_PHOTO gives "temp_ec2.jpg".
     */
    public static final int PHOTO_TYPE_EC_ID = 1;
    public static final int PHOTO_TYPE_EC_PHOTO = 2;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them. They overlap in
     * value with the photo types, but the two sets are never compared with each other.
     */
    public static final int REQUEST_PICK_PHOTO = 1;
    public static final int REQUEST_CROP_PHOTO = 3;
    public static final int REQUEST_TAKE_PHOTO = 4;
    public static final int PHOTO_TYPE_EC_MTP = 3;

    /**
     * Values of the "page" intent extra. loadWebview maps each one to a base URL and query string,
     * and PAGE_DEFAULT and PAGE_OTP build the same URL.
     */
    public static final int PAGE_DEFAULT = 0;
    public static final int PAGE_OTP = 1;
    public static final int PAGE_ADD_NUM = 2;
    public static final int PAGE_NON_SUB = 3;
    public static final int PAGE_EC_UPLOAD_DOC = 4;
    public static final int PAGE_CHOOSE_AON = 5;
    public static final int PAGE_AON_UPGRADE_DAY = 6;
    public static final int PAGE_AON_UPGRADE_DAY_FIXLINE = 7;
    public static final int PAGE_AON_TRIAL_KEEP_NUM = 8;
    public static final int PAGE_AON_TRIAL_EXPIRE = 9;
    public static final int PAGE_AON_TOPUP = 10;

    /**
     * Result codes passed as the second argument to the page's payment callback; a STATE_SUCCEED
     * result while on PAGE_AON_TOPUP also closes this activity with RESULT_OK.
     */
    public static final String STATE_SUCCEED = "S";
    public static final String STATE_FAILED = "F";
    public static final String STATE_CANCELED = "C";

    /**
     * Shared by the select and view commands, the chooser handlers, onActivityResult,
     * displayCroppedPhoto and showImagePreview. Whatever was written last decides where a pending
     * camera or gallery result is delivered.
     */
    private int mTakePhotoType = PHOTO_TYPE_EC_ID;
    /**
     * Set by cropPhoto to the Uri that is cropped in place, and replaced in displayCroppedPhoto by
     * a downscaled copy when the image is larger than 1400 pixels; this is the Uri finally handed
     * on.
     */
    private Uri croppedUri = null;

    /**
     * The page loadWebview last loaded. callPciWebappCallback reads it to decide whether a
     * successful payment finishes the activity.
     */
    private int page = PAGE_DEFAULT;
    WebView webview = null;

    /**
     * Flags read by onAonServiceCheckComplete to choose the screen that follows a profile check;
     * isGoTrialSubFixLine is passed on as the "isFixedLine" extra.
     */
    private boolean isGoPaySub = false;
    private boolean isGoTrialSub = false;
    private boolean isGoTrialSubFixLine = false;

    /**
     * Document images chosen by the user, held between selection and the /image-upload command.
     * They are cleared when PAGE_EC_UPLOAD_DOC loads, by /delete-view, and by the preview's delete
     * button.
     */
    private Uri ecIdUri = null;
    private Uri ecPhotoUri = null;

    /**
     * Set by pciPayment so that verifyEcr, which runs later from a redirect URL or an MPay
     * completion, and the back-key handler can reach the same account, app id, plan id and page
     * callback.
     */
    private String pciAccountNum = null;
    private String pciAppid = null;
    private String pciPlanId = null;
    private String pciCallbackJs = null;
    private String pciFunctionName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything below is skipped when CommonActivity reports mIsKilledApp, so no layout or
        // WebView is set up in that case.
        super.onCreate(savedInstanceState);
        if (mIsKilledApp) {
            return;
        }
        setContentView(R.layout.activity_webapp);
        webview = (WebView) findViewById(R.id.webview);

        if (Debug.DEBUG_WEBVIEW_INSPECT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The context menu is tied to a placeholder view; later code opens the gallery/camera menu
        // through openContextMenu on this view, which needs this registration first.
        registerForContextMenu(findViewById(R.id.forContextMenu));

        // The clients and JavaScript setting are installed before any URL is loaded, so the first
        // page can already send commands.
        initWebview();

        // Read once and captured by the callback below, because the page is loaded only after the
        // EC info request returns.
        final int page = getIntent().getIntExtra("page", PAGE_DEFAULT);
        // The dialog stays up until MyBrowser.onPageFinished dismisses it after the page loads.
        showLoadingDialog();
        // EC info is fetched before the first page loads. Success, a parse error and a failure all
        // end in loadWebview(page), so the page opens in every case; only a parsed response
        // replaces the stored JSON that displayCroppedPhoto reads its upload size limits from.
        ApiCoordinator.getInstance(getApplicationContext()).getEcInfoJson(ApiCoordinator.TaskType.SingleTask,
                new CommonApiCallback() {
                    @Override
                    public void successCallback(Object responseObj) {
                        try {
                            // The response is taken as JSON text; anything that does not parse
                            // throws JSONException and is handled in the catch below.
                            JSONObject ecInfoJson = new JSONObject((String) responseObj);
                            mApplication.setEcInfoJson(ecInfoJson);

                            loadWebview(page);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse failure the page still loads; without stored JSON,
                            // displayCroppedPhoto falls back to a 2 MB limit.
                            loadWebview(page);
                        }
                    }

                    @Override
                    public void failCallback(ErrorType errorType, String errorCode) {
                        loadWebview(page);
                    }

                    @Override
                    public void onPreCallApi() {

                    }

                    @Override
                    public void onPostCallApi() {

                    }
                }, 0);
    }

    @Override
    protected void onResume() {
        LogManager.d("KINNNNNN", "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsKilledApp) {
        }
    }

    @Override
    public void onBackBtnClicked() {
        super.onBackBtnClicked();
        // Routes the toolbar back button through onBackPressed, so both ways out end in finish.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always closes the activity and does not step back through WebView history;
        // onKeyDown catches the back key first when the card payment view is showing.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogManager.i(TAG, "onActivityResult request:" + requestCode + ", result:" + resultCode);
        // For the ID and PHOTO types a cancelled or failed result sends nothing back to the page.
        if (resultCode != RESULT_OK) {

            // Only the MTP type has a WebView callback waiting; answering it with null ends the
            // chooser request so the page's file input can be used again.
            if (mTakePhotoType == PHOTO_TYPE_EC_MTP) {
                if (mUploadMessageAboveL != null) {
                    mUploadMessageAboveL.onReceiveValue(null);
                    mUploadMessageAboveL = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }


        } else if (requestCode == REQUEST_PICK_PHOTO) {
            // A null result intent is treated like a file manager the app cannot read from.
            if (data == null) {
                onFileManagerNotSupport();
            } else {
                // MediaHandler.getPath turns the returned content Uri into a file path; a null
                // path stops here and shows the unsupported-file-manager message.
                String filePath = MediaHandler.getPath(this, data.getData());

                LogManager.d(TAG, "filePath:" + filePath);
                if (filePath == null) {
                    onFileManagerNotSupport();
                    return;
                }
                BufferedInputStream in = null;
                BufferedOutputStream out = null;

                // The copy goes to the app's files directory under "AON", named by type and
                // overwritten on each pick; for type 2 that is ".../AON/temp2_ec2.jpg". The Uri
                // from UriForFile for this file is what the crop reads from and writes to.
                String outputPathWithFile = getFilesDir().toString() + "/AON/temp2_ec" + mTakePhotoType + ".jpg";
                Uri inputUri = UriForFile.getUriForFile(this, new File(outputPathWithFile));

                // Copies in 1024-byte chunks until read returns -1. An IOException is only logged,
                // and cropping still goes ahead with whatever was written.
                try {
                    in = new BufferedInputStream(new FileInputStream(filePath));
                    out = new BufferedOutputStream(new FileOutputStream(outputPathWithFile, false));

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed in finally, whether or not the copy succeeded.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The original path goes along as filePath because cropPhoto's fallback scaling
                // reads from that path, not from the copy's Uri.
                cropPhoto(inputUri, filePath);
            }

        } else if (requestCode == REQUEST_CROP_PHOTO) {
            //crop complete, display image and save in application variable
            displayCroppedPhoto();

        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // The camera was told to write "temp_ec<type>.jpg" in permittedTakePhoto;
            // makeTempImageFileWithName is called with the same name here so the crop works on the
            // captured picture.
            String outputPathWithFile = getFilesDir().toString() + "/AON/temp_ec" + mTakePhotoType + ".jpg";
            cropPhoto(new ChatDetailsCoordinator(getApplicationContext(), this).makeTempImageFileWithName("temp_ec" + mTakePhotoType + ".jpg"), outputPathWithFile);
        }
    }

    // for crop photo functions
    private void cropPhoto(Uri inputUri, String filePath) {
        LogManager.i(TAG, "crop photo: " + inputUri);
        if (inputUri == null || filePath == null) {
            return;
        }
        // Set before the crop starts because the crop writes its output back to inputUri, and
        // displayCroppedPhoto later reads from croppedUri.
        croppedUri = inputUri;

        // create custom intent
        int outputWidth = 800;
        int outputHeight = 500;
        int aspectX = 8;
        int aspectY = 5;
        // Default shape is 800x500 at 8:5; with mCropPhotoAspect1 both sides become 600 and the
        // ratio 1:1.
        if (mCropPhotoAspect1) {
            outputWidth = outputHeight = 600;
            aspectX = aspectY = 1;
        }
        // Input and output are the same Uri, so the crop overwrites the temp copy rather than
        // creating a new file.
        Intent it = MediaHandler.createCropImageIntent2(inputUri, inputUri, outputWidth, outputHeight, aspectX, aspectY);
        // Lets the crop activity read and write the Uri it is given.
        it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no activity handles the crop intent, the file at filePath is scaled into inputUri
        // at 600x600, trimming the extra around the centre, and displayCroppedPhoto runs at once;
        // otherwise the result comes back through REQUEST_CROP_PHOTO.
        if (it == null || it.resolveActivity(getPackageManager()) == null) {
            // photo crop function not supported on this device
            // perform custom scaling and save cropped image URI
            LogManager.i(TAG, "No cropping function supported, use custom crop.");
            new ImageManager().scaleImage(Uri.parse(filePath), inputUri, 600, 600,
                    ImageManager.ScaleOption.CUT_EXTRA_CENTER, this);

            LogManager.i(TAG, "Cropping done.");

            //crop complete, display image and save in application variable
            displayCroppedPhoto();
        } else {
            // photo crop function supported - launch it
            LogManager.i(TAG, "start to crop image.");
            startActivityForResult(it, REQUEST_CROP_PHOTO);
        }
    }

    /**
     * Loads the cropped image, shrinks it when large, checks its JPEG size against the EC upload
     * limit, and then hands the Uri to the chooser callback or to the ID or photo slot according
     * to mTakePhotoType.
     */
    private void displayCroppedPhoto() {
        ContactsCoordinator contactscoordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
        LogManager.i(TAG, "cropped image photo is null? " + (croppedUri == null));
        if (croppedUri != null) {
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), croppedUri);
                LogManager.i(TAG, "uri:" + croppedUri);
                LogManager.i(TAG, "bitmap == null?" + (bitmap == null));

                if (bitmap != null) {
                    LogManager.i(TAG, "bitmap size:" + bitmap.getWidth() + "x" + bitmap.getHeight());
                }

                // A Uri that gives no bitmap is treated like an unreadable file manager result.
                if (bitmap == null) {
                    onFileManagerNotSupport();
                    return;
                }

                // When either side is over 1400 pixels the bitmap is scaled to fit a 1400x1400 box
                // while keeping its aspect ratio. The result is written as JPEG to
                // "temp2_ecS<type>.jpg" under the files directory, and croppedUri is switched to
                // the Uri made for that same file name.
                int resizeDimension = 1400;
                if (bitmap.getWidth() > resizeDimension || bitmap.getHeight() > resizeDimension) {
                    bitmap = new ImageManager().scaleBitmap(bitmap, resizeDimension, resizeDimension, ImageManager.ScaleOption.KEEP_ASPECT);
                    if (bitmap != null) {
                        String outputFilePath = "temp2_ecS" + mTakePhotoType + ".jpg";
                        Uri outputUri = new ChatDetailsCoordinator(getApplicationContext(), this).makeTempImageFileWithName(outputFilePath);
                        String outputPathWithFile = getFilesDir().toString() + "/AON/" + outputFilePath;
                        FileManager fileManager = new FileManager();
                        LogManager.i("saveImageToTemp", outputUri + ": width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
                        fileManager.writeBitmap2Jpg(bitmap, outputPathWithFile, this);
                        croppedUri = outputUri;
                    }
                }

                // The limit is "upload.max" from the EC info JSON, in megabytes, turned into
                // bytes: 1.5 gives 1.5*1024*1024 = 1572864, and the default 2 gives 2097152.
                // "upload.display" supplies the size text for the message in the current language.
                // Any exception, such as a missing "upload" object, falls back to 2 MB.
                int size;
                String displaySize = "2MB";
                try {
                    JSONObject ecInfoJson = mApplication.getEcInfoJson();
                    if (ecInfoJson != null) {
                        // Any language other than English picks the "zh" entry.
                        String lang = mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh";
                        JSONObject uploadJson = ecInfoJson.optJSONObject("upload");
                        size = (int) (uploadJson.optDouble("max", 2) * 1024 * 1024);
                        JSONObject displayLangJson = uploadJson.optJSONObject("display");
                        if (displayLangJson != null) {
                            displaySize = displayLangJson.optString(lang, "2MB");
                        }
                    } else {
                        size = 2 * 1024 * 1024;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    size = 2 * 1024 * 1024;
                }

                // The size checked is the in-memory bitmap re-encoded as JPEG at quality 100, not
                // the size of the file on disk.
                byte[] content = FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.JPEG, 100);
                LogManager.i(TAG, "byte file size:" + content.length);

                // When over the limit, the alert text has "##1" replaced by the display size and
                // the method returns without delivering the image.
                if (content.length > size) {
                    AonApplication appjs = (AonApplication) this.getApplication();
                    String msg1 = appjs.getStringByApp(R.array.photo_ec_upload_size_limit);
                    msg1 = msg1.replace("##1", displaySize);
                    String button = appjs.getStringByApp(R.array.btn_ok);
                    showAlertDialog(msg1, button);
                    return;
                } else {
                    // MTP answers the waiting chooser callback, using the array form first. ID
                    // stores ecIdUri and calls the page's onIdSelectAppCallBack. Any other type
                    // stores ecPhotoUri and calls onPhotoSelectAppCallBack.
                    if (mTakePhotoType == PHOTO_TYPE_EC_MTP) {
                        if (mUploadMessageAboveL != null) {
                            mUploadMessageAboveL.onReceiveValue(new Uri[]{croppedUri});
                            mUploadMessageAboveL = null;
                        } else if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(croppedUri);
                            mUploadMessage = null;
                        }
                    } else if (mTakePhotoType == PHOTO_TYPE_EC_ID) {
                        ecIdUri = croppedUri;
                        webview.loadUrl("javascript:window.d1CallJsMethod('onIdSelectAppCallBack')");
                    } else {
                        LogManager.i(TAG, "[!!!!!!] run 4");
                        ecPhotoUri = croppedUri;
                        webview.loadUrl("javascript:window.d1CallJsMethod('onPhotoSelectAppCallBack')");
                    }
                }
                LogManager.i(TAG, "ecIdUri: " + ecIdUri + ", ecPhotoUri:" + ecPhotoUri);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // With no cropped Uri at all, the user sees the unsupported-file-manager message.
            onFileManagerNotSupport();
        }
    }

    /**
     * Builds the page URL from the page number, stores it in the page field and loads it. Every
     * URL carries app=android and a lang of "en" or "zh", and most also carry the user's primary
     * number as msisdn.
     */
    private void loadWebview(int page) {
        LogManager.d(TAG, "loadWebview: " + page);
        this.page = page;
        StringBuffer url = new StringBuffer();
        // For example, an English user on PAGE_OTP gets URL_WEBAPP_OTP + "?app=android&lang=en".
        if (this.page == PAGE_DEFAULT || this.page == PAGE_OTP) {
            url.append(AonApi.URL_WEBAPP_OTP);
            url.append("?app=android");
            url.append("&lang=");
            url.append(mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh");

        } else if (this.page == PAGE_NON_SUB) {
            url.append(AonApi.URL_WEBAPP_NONSUB);
            url.append("?app=android");
            url.append("&lang=");
            url.append(mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh");
            url.append("&msisdn=");
            // These pages read the primary number from the stored user profile; with no profile
            // the call chain here would throw.
            url.append(UserProfileHandler.getInstance(this).getUserProfile().getPrimaryMsisdn());
            url.append("&action=nonsub");

        } else if (this.page == PAGE_ADD_NUM) {
            url.append(AonApi.URL_WEBAPP_ADDNUM);
            url.append("?app=android");
            url.append("&lang=");
            url.append(mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh");
            url.append("&msisdn=");
            url.append(UserProfileHandler.getInstance(this).getUserProfile().getPrimaryMsisdn());
            url.append("&action=addnum");
        } else if (this.page == PAGE_EC_UPLOAD_DOC) {
            // Opening the upload page drops any images chosen earlier, so each upload session
            // starts empty.
            ecIdUri = null;
            ecPhotoUri = null;
            url.append(AonApi.URL_WEBAPP_EC_UPLOAD_DOC);
            url.append("?app=android");
            url.append("&lang=");
            url.append(mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh");
            url.append("&msisdn=");
            url.append(UserProfileHandler.getInstance(this).getUserProfile().getPrimaryMsisdn());
        } else if (this.page == PAGE_CHOOSE_AON) {
            url.append(AonApi.URL_WEBAPP_CHOOSE_AON);
            url.append("?app=android");
            url.append("&lang=");
            url.append(mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh");
            url.append("&msisdn=");
            url.append(UserProfileHandler.getInstance(this).getUserProfile().getPrimaryMsisdn());
        } else if (this.page == PAGE_AON_UPGRADE_DAY) {
            // The upgrade pages add the selected secondary number's msisdn and aonId, the account
            // number and the raw service type; isTrial=N marks a paid upgrade.
            SecondaryNumber aon = mApplication.getSelectedSecondaryNumber();
            String lang = mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh";
            url.append(AonApi.URL_WEBAPP_AON_UPGRADE_DAY);
            url.append("?app=android&isTrial=N");
            url.append("&msisdn=");
            url.append(UserProfileHandler.getInstance(this).getUserProfile().getPrimaryMsisdn());
            url.append("&aonMsisdn=");
            url.append(aon.getMsisdn());
            url.append("&aonId=");
            url.append(aon.getAonId());
            url.append("&actNumber=");
            url.append(mApplication.getAccNumber());
            url.append("&type=");
            url.append(AonAppChecker.getRawServiceType(mApplication.getServiceType()));
            url.append("&lang=");
            url.append(lang);
        } else if (this.page == PAGE_AON_UPGRADE_DAY_FIXLINE) {
            // Same parameters as PAGE_AON_UPGRADE_DAY; only the base URL differs.
            SecondaryNumber aon = mApplication.getSelectedSecondaryNumber();
            String lang = mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh";
            url.append(AonApi.URL_WEBAPP_AON_UPGRADE_DAY_FIXLINE);
            url.append("?app=android&isTrial=N");
            url.append("&msisdn=");
            url.append(UserProfileHandler.getInstance(this).getUserProfile().getPrimaryMsisdn());
            url.append("&aonMsisdn=");
            url.append(aon.getMsisdn());
            url.append("&aonId=");
            url.append(aon.getAonId());
            url.append("&actNumber=");
            url.append(mApplication.getAccNumber());
            url.append("&type=");
            url.append(AonAppChecker.getRawServiceType(mApplication.getServiceType()));
            url.append("&lang=");
            url.append(lang);
        } else if (this.page == PAGE_AON_TRIAL_KEEP_NUM) {
            // Uses the same base URL as PAGE_AON_UPGRADE_DAY but sends isTrial=Y.
            SecondaryNumber aon = mApplication.getSelectedSecondaryNumber();
            String lang = mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh";
            url.append(AonApi.URL_WEBAPP_AON_UPGRADE_DAY);
            url.append("?app=android&isTrial=Y");
            url.append("&msisdn=");
            url.append(UserProfileHandler.getInstance(this).getUserProfile().getPrimaryMsisdn());
            url.append("&aonMsisdn=");
            url.append(aon.getMsisdn());
            url.append("&aonId=");
            url.append(aon.getAonId());
            url.append("&actNumber=");
            url.append(mApplication.getAccNumber());
            url.append("&type=");
            url.append(AonAppChecker.getRawServiceType(mApplication.getServiceType()));
            url.append("&lang=");
            url.append(lang);
        } else if (this.page == PAGE_AON_TRIAL_EXPIRE) {
            // Reuses the add-number base URL, without the action parameter that PAGE_ADD_NUM
            // sends.
            SecondaryNumber aon = mApplication.getSelectedSecondaryNumber();
            String lang = mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh";
            url.append(AonApi.URL_WEBAPP_ADDNUM);
            url.append("?app=android");
            url.append("&msisdn=");
            url.append(UserProfileHandler.getInstance(this).getUserProfile().getPrimaryMsisdn());
            url.append("&lang=");
            url.append(lang);
        } else if (this.page == PAGE_AON_TOPUP) {
            // The top-up page takes planCode from the intent extra, default 1; the page later
            // sends a plan code back in the /topup-payment command.
            String lang = mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh";
            url.append(AonApi.URL_WEBAPP_AON_TOPUP_CHOOSE_PAYMENT);
            url.append("?app=android");
            url.append("&lang=");
            url.append(lang);

            int planCode = getIntent().getIntExtra("planCode", 1);
            url.append("&planCode=");
            url.append(planCode);
        }

        LogManager.d(TAG, "   [LOAD] " + url);
        // Dismissed again in MyBrowser.onPageFinished once the page has loaded.
        showLoadingDialog();
        webview.loadUrl(url.toString());
    }

    private void initWebview() {
        // MyBrowser turns same-host navigations into commands and closes the loading dialog when a
        // page finishes.
        webview.setWebViewClient(new MyBrowser());

        webview.getSettings().setLoadsImagesAutomatically(true);
        // Needed because the app talks back to the page by loading javascript: URLs into this
        // WebView.
        webview.getSettings().setJavaScriptEnabled(true);
        // Pins text zoom at 100 percent, so page text size does not follow the system font scale.
        webview.getSettings().setTextZoom(100);

        // setup webchrome client for file chooser
        webview.setWebChromeClient(new WebChromeClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Resource requests, for example for the camera, are granted in full only when
                // their origin has the webapp's scheme and host, and denied otherwise.
                LogManager.d(TAG, "onPermissionRequest");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if (request.getOrigin() != null && isWebappUrl(request.getOrigin().toString())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

            // Single-Uri chooser entry. Any earlier pending callback is answered with null before
            // the new one is stored, then the MTP type and the 8:5 crop are set and the
            // gallery/camera menu is shown.
            private void openFileChooser(ValueCallback<Uri> valueCallback) {
                LogManager.e(TAG, " openFileChooser-1");

                isContextMenuSelected = false;
                //setup alert options
                //let user decide to choose from gallery or take photo
                //crop photo and save in onActivityResult
                if (mUploadMessage != null) {
                    // Callback received, clear it and show the alert again.
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = valueCallback;

                mTakePhotoType = PHOTO_TYPE_EC_MTP;
                mCropPhotoAspect1 = false;
                openContextMenu(findViewById(R.id.forContextMenu));
            }

            // The accept type is only logged; this overload and the three-argument one both lead
            // to the single-argument version.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                LogManager.e(TAG, " openFileChooser-2 (acceptType: " + acceptType + ")");
                isContextMenuSelected = false;
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // The accept type and capture hint are only logged and do not change the flow.
                LogManager.e(TAG, " openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
                isContextMenuSelected = false;
                openFileChooser(valueCallback);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogManager.e(TAG, " onShowFileChooser");

                isContextMenuSelected = false;
                if (mUploadMessageAboveL != null) {
                    mUploadMessageAboveL.onReceiveValue(null);
                }
                mUploadMessageAboveL = filePathCallback;

                if (fileChooserParams.isCaptureEnabled()) {
                    mCropPhotoAspect1 = true;
                    mTakePhotoType = PHOTO_TYPE_EC_MTP;

                    boolean hasRearCameraFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
                    LogManager.d(TAG, " > menu_contact_take_photo. hasRearCam?  " + hasRearCameraFeature);

                    // Clears any single-Uri callback so the captured image is delivered only to
                    // the array callback stored above.
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }

                    // accept camera for taking photo
                    if (!hasRearCameraFeature) {
                        // device do not have camera
                        new AlertDialog.Builder(WebappActivity.this).setMessage("No Camera! Camera is required")
                                .setCancelable(true).create().show();
                        return true;
                    }

                    // Missing permissions are requested first; onRequestPermissionsResult calls
                    // permittedTakePhoto only when every permission is granted.
                    if (!hasPermissions(WebappActivity.this, Constants.PERMISSION_LIST_EC_PHOTO_UPLOAD)) {
                        LogManager.d(TAG, " > request permission. PERMISSION_LIST_EC_PHOTO_UPLOAD  ");
                        ActivityCompat.requestPermissions(WebappActivity.this, Constants.PERMISSION_LIST_EC_PHOTO_UPLOAD, PERMISSIONS_REQUEST_EC_PHOTO);
                        return true;
                    }

                    // take photo
                    permittedTakePhoto();
                    return true;

                } else {
                    // take from gallery
                    mCropPhotoAspect1 = false;
                    mTakePhotoType = PHOTO_TYPE_EC_MTP;

                    // If the menu is closed without a choice, onContextMenuClosed answers the
                    // pending callback with null.
                    openContextMenu(findViewById(R.id.forContextMenu));
                    return true;
                }
            }

        });
    }

    // check that a url is on the server the webapp pages are loaded from (AonApi sets every
    // URL_WEBAPP_* from the same server)
    private boolean isWebappUrl(String url) {
        // A null URL never counts as a webapp URL.
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(AonApi.URL_WEBAPP_OTP);
        return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme());
    }

    // handle all url callback command here
    private boolean handleUrlLoading(String view, Uri uri) {
        // Runs one command and returns true, which stops the WebView from navigating; false lets
        // the URL load as usual. The view argument is the full URL from the older client callback
        // or only the path from the newer one. Commands are matched with contains, in the order
        // listed, and the first branch that matches wins, so in the full-URL case text in the
        // query can match too.
        if (view == null) {
            return false;
        }
        // URLs not on the webapp's scheme and host are never treated as commands and load
        // normally.
        if (!isWebappUrl(uri.toString())) {
            return false;
        }

        if (view.contains("/get-app-version")) {
            // Replies through window.vcCallJsMethod with the app's version code as a quoted
            // string.
            LogManager.d(TAG, "command: [get-app-version]");
            int appVersion = mApplication.getAppVersionCode();
            String jsMethod = "javascript:window.vcCallJsMethod('onGetAppVersionCallback', '" + appVersion + "')";
            webview.loadUrl(jsMethod);
            dismissLoadingDialog();

        } else if (view.contains("/on-otp-done")) {
            // Reads the number parts and tokens from the query and starts device registration in
            // onOtpDone; a missing parameter comes through as null.
            LogManager.d(TAG, "command: [on-otp-done]");
            String pn = uri.getQueryParameter("pn");
            String areaCode = uri.getQueryParameter("areaCode");
            String smcToken = uri.getQueryParameter("smcToken");
            String accessToken = uri.getQueryParameter("accessToken");
            String refreshToken = uri.getQueryParameter("refreshToken");
            onOtpDone(pn, areaCode, smcToken, accessToken, refreshToken);

        } else if (view.contains("/change-lang")) {
            LogManager.d(TAG, "command: [change-lang]");
            // Only "zh" selects Chinese; any other value, or none, selects English. The page is
            // not reloaded here.
            String lang = uri.getQueryParameter("lang");
            AppLanguageInterface.AppLanguage mDesiredLanguage = (lang != null && lang.equals("zh")) ? AppLanguageInterface.AppLanguage.Chinese : AppLanguageInterface.AppLanguage.English;
            mApplication.setAppLanguage(mDesiredLanguage);

        } else if (view.contains("/go-trial-sub")) {
            // The flags are set before the profile check so that onAonServiceCheckComplete sends
            // the user to TrialEntryActivity as a non-fixed-line trial.
            LogManager.d(TAG, "command: [go-trial-sub]");
            try {
                isGoTrialSub = true;
                isGoTrialSubFixLine = false;
                AonAppChecker checkAonService = new AonAppChecker(this);
                checkAonService.addListener(this);
                checkAonService.checkAonProfile(UserProfileHandler.getInstance(getApplicationContext()).getUserProfile(), false);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.contains("/go-trial-fixline-sub")) {
            // Same as /go-trial-sub, except that isGoTrialSubFixLine is true and is passed on as
            // "isFixedLine". The branch is checked after /go-trial-sub, and that path is not
            // contained in this one.
            LogManager.d(TAG, "command: [go-trial-sub]");
            try {
                isGoTrialSub = true;
                isGoTrialSubFixLine = true;
                AonAppChecker checkAonService = new AonAppChecker(this);
                checkAonService.addListener(this);
                checkAonService.checkAonProfile(UserProfileHandler.getInstance(getApplicationContext()).getUserProfile(), false);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.contains("/go-pay-sub")) {
            // Loads the add-number page in this same WebView and does not start a profile check.
            LogManager.d(TAG, "command: [go-pay-sub]");
            loadWebview(PAGE_ADD_NUM);

        } else if (view.contains("/on-subscriber")) {
            LogManager.d(TAG, "command: [on-subscriber]");
            // The action "trialComplete", in any letter case, stores "true" under the trial-end
            // prompt key before the profile check runs.
            try {
                String action = uri.getQueryParameter("action");
                if (action != null && action.equalsIgnoreCase("trialComplete")) {
                    mApplication.storeDataToDevice("TRIAL_END_DATETIME_PROMPT_PREF_KEY", "true");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This check sets no flag, so onAonServiceCheckComplete hands the result to
            // CommonActivity unless a flag is still set from an earlier command.
            try {
                AonAppChecker checkAonService = new AonAppChecker(this);
                checkAonService.addListener(this);
                checkAonService.checkAonProfile(UserProfileHandler.getInstance(getApplicationContext()).getUserProfile(), true);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.contains("/pop-browser")) {
            LogManager.d(TAG, "command: [pop-browser]");
            // Opens the "url" parameter in another app with ACTION_VIEW; a missing URL or an
            // intent nobody handles throws, and the exception is only logged.
            try {
                String popUrl = uri.getQueryParameter("url");
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(popUrl));
                startActivity(myIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.contains("/debug-log")) {
            LogManager.d(TAG, "command: [debug-log]");
            String msg = uri.getQueryParameter("msg");
            LogManager.d(TAG, "[DEBUG-LOG] " + msg);

        } else if (view.contains("/quit-app")) {
            // Both /quit-app and /app-back just close this activity.
            LogManager.d(TAG, "command: [quit-app]");
            finish();

        } else if (view.contains("/app-back")) {
            LogManager.d(TAG, "command: [app-back]");
            finish();

        } else if (view.contains("/id-select")) {
            // Marks the next image as the ID document and shows the gallery/camera menu; the
            // result reaches ecIdUri through onActivityResult and displayCroppedPhoto.
            LogManager.d(TAG, "command: /id-select");
            mTakePhotoType = PHOTO_TYPE_EC_ID;
            openContextMenu(findViewById(R.id.forContextMenu));

        } else if (view.contains("/photo-select")) {
            LogManager.d(TAG, "command: /photo-select");
            mTakePhotoType = PHOTO_TYPE_EC_PHOTO;
            openContextMenu(findViewById(R.id.forContextMenu));

        } else if (view.contains("/delete-view")) {
            LogManager.d(TAG, "command: /delete-view");
            // Clears both stored images without notifying the page.
            ecIdUri = null;
            ecPhotoUri = null;

        } else if (view.contains("/id-view")) {
            LogManager.d(TAG, "command: /id-view");
            // The type chosen here also tells the preview's delete button which slot to clear.
            mTakePhotoType = PHOTO_TYPE_EC_ID;
            showImagePreview();

        } else if (view.contains("/photo-view")) {
            LogManager.d(TAG, "command: /photo-view");
            mTakePhotoType = PHOTO_TYPE_EC_PHOTO;
            showImagePreview();

        } else if (view.contains("/image-upload")) {
            LogManager.d(TAG, "command: /image-upload");
            // Starts the upload chain; the page learns the outcome through onImageUploadCallback.
            uploadEcDoc();

        } else if (view.contains("/topup-payment")) {
            // The method string maps to an MPayHandler.PaymentMethod, and an unknown or missing
            // value stays null, which means card payment. If the device cannot use the chosen
            // method, the user is redirected and the page gets 'C' at once. Top-up sends an empty
            // pn and the app's own account number.
            try {
                String paymentMethodStr = uri.getQueryParameter("paymentMethod");
                String planCode = uri.getQueryParameter("planCode");
                String callbackJs = uri.getQueryParameter("callbackJs");
                String functionName = uri.getQueryParameter("functionName");

                MPayHandler.PaymentMethod paymentMethod = null;
                if ("alipay_hk".equals(paymentMethodStr)) {
                    paymentMethod = MPayHandler.PaymentMethod.AlipayHK;
                } else if ("alipay_cn".equals(paymentMethodStr)) {
                    paymentMethod = MPayHandler.PaymentMethod.AlipayCN;
                } else if ("wechat_pay".equals(paymentMethodStr)) {
                    paymentMethod = MPayHandler.PaymentMethod.WechatPay;
                }

                if (paymentMethod != null && !MPayHandler.canPay(this, paymentMethod)) {
                    MPayHandler.redirect(this, paymentMethod);
                    callPciWebappCallback(STATE_CANCELED, null, callbackJs, functionName, null);
                    return true;
                }

                if (paymentMethod != null) {
                    pciPayment(planCode, "", mApplication.getAccNumber(), callbackJs, functionName, paymentMethod);
                } else {
                    pciPayment(planCode, "", mApplication.getAccNumber(), callbackJs, functionName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.contains("/ott-payment")) {
            // Same flow as /topup-payment, except that pn and the account number come from the
            // query parameters "pn" and "actNumber".
            try {
                String paymentMethodStr = uri.getQueryParameter("paymentMethod");
                String planCode = uri.getQueryParameter("planCode");
                String pn = uri.getQueryParameter("pn");
                String accNum = uri.getQueryParameter("actNumber");
                String callbackJs = uri.getQueryParameter("callbackJs");
                String functionName = uri.getQueryParameter("functionName");

                MPayHandler.PaymentMethod paymentMethod = null;
                if ("alipay_hk".equals(paymentMethodStr)) {
                    paymentMethod = MPayHandler.PaymentMethod.AlipayHK;
                } else if ("alipay_cn".equals(paymentMethodStr)) {
                    paymentMethod = MPayHandler.PaymentMethod.AlipayCN;
                } else if ("wechat_pay".equals(paymentMethodStr)) {
                    paymentMethod = MPayHandler.PaymentMethod.WechatPay;
                }

                if (paymentMethod != null && !MPayHandler.canPay(this, paymentMethod)) {
                    MPayHandler.redirect(this, paymentMethod);
                    callPciWebappCallback(STATE_CANCELED, null, callbackJs, functionName, null);
                    return true;
                }

                if (paymentMethod != null) {
                    pciPayment(planCode, pn, accNum, callbackJs, functionName, paymentMethod);
                } else {
                    pciPayment(planCode, pn, accNum, callbackJs, functionName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Any other path on the webapp host is not a command and loads as a normal page.
            return false;
        }

        return true;
    }

    /**
     * Both overloads feed handleUrlLoading, but the string one passes the whole URL while the
     * request one passes only the path, so commands are matched against different text depending
     * on which one the WebView calls.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogManager.d(TAG, "  shouldOverrideUrlLoading 1... ");
            LogManager.d(TAG, "  url: " + url);
            return handleUrlLoading(url, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            LogManager.d(TAG, "  shouldOverrideUrlLoading 2... ");
            Uri uri = request.getUrl();
            // Without a Uri there is nothing to check, so the WebView is left to load.
            if (uri == null) {
                return false;
            }
            String domain = uri.getHost();
            String protocol = uri.getScheme();

            String path = uri.getPath();
            String query = uri.getQuery();

            LogManager.d(TAG, "  domain: " + protocol + "://" + domain);
            LogManager.d(TAG, "  path: " + path);
            LogManager.d(TAG, "  query: " + query);

            // Only the path is matched here, so query text cannot trigger a command through this
            // overload.
            return handleUrlLoading(path, uri);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Pairs with the showLoadingDialog calls in onCreate and loadWebview.
            dismissLoadingDialog();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PCI payment
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    // tell webapp to cancel its loading state
    private void callPciWebappCancelLoading(final String callbackJs, final String functionName) {
        // Loads "javascript:window.<callbackJs>('<functionName>', 'C')"; it is posted to the UI
        // thread because WebView calls must run there.
        LogManager.i("callPciWebappCancelLoading", "Cancel Loading");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("javascript:window." + callbackJs + "('" + functionName + "', 'C')");
                LogManager.i("callPciWebappCallback", "javascript:window." + callbackJs + "('" + functionName + "', 'C')");
            }
        });
    }

    // finish pci webview and call back to webapp
    private void callPciWebappCallback(final String isSuccessStr, final String finalEcr, final String callbackJs, final String functionName, final String errCode) {
        // Reports a payment result to the page, closes the card view and, for a successful top-up,
        // ends the activity. It posts to the UI thread itself, so callers on any thread can use
        // it.
        LogManager.i("callPciWebappCallback", isSuccessStr + ", " + errCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With callbackJs "cb", functionName "fn", state "F", no ecr and errCode "E1", the
                // loaded URL is "javascript:window.cb('fn', 'F', '' , 'E1')"; with a null or empty
                // errCode the last argument is left out.
                String ecr = (finalEcr != null) ? finalEcr : "";
                String err = (errCode != null && errCode.length() > 0) ? ", '" + errCode + "'" : "";
                webview.loadUrl("javascript:window." + callbackJs + "('" + functionName + "', '" + isSuccessStr + "', '" + ecr + "' " + err + ")");
                LogManager.i("callPciWebappCallback", "javascript:window." + callbackJs + "('" + functionName + "', '" + isSuccessStr + "', '" + ecr + "' " + err + ")");

                // Runs on every result, so the main WebView becomes visible again whichever
                // payment route was taken.
                closePciWebview();

                // Only a successful payment on the top-up page returns RESULT_OK and finishes;
                // other pages stay open.
                if (page == PAGE_AON_TOPUP && STATE_SUCCEED.equals(isSuccessStr)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     pn is optional (can be empty)
     */
    private void pciPayment(String planCode, final String pn, final String accountNum, final String callbackJs, final String functionName) {
        // Without a payment method, the six-argument version below takes the card route through
        // the payment WebView.
        pciPayment(planCode, pn, accountNum, callbackJs, functionName, null);
    }

    /**
     * Registers a payment for a plan and then starts either card payment in the second WebView or
     * a wallet payment through MPayHandler. The account and page callback details are saved first
     * for verifyEcr. Plan codes "2" and "3" pick their own appid/planId pair, and any other code
     * keeps the pair used for "1"; a null planCode throws, and the command handler's catch only
     * logs it.
     */
    private void pciPayment(String planCode, final String pn, final String accountNum, final String callbackJs, final String functionName, final MPayHandler.PaymentMethod paymentMethod) {
        pciAccountNum = accountNum;
        pciCallbackJs = callbackJs;
        pciFunctionName = functionName;

        String appid = "12987";
        String planId = "12987";
        if (planCode.equals("1")) {
            appid = "12987";
            planId = "12987";
        } else if (planCode.equals("2")) {
            appid = "12989";
            planId = "12989";
        } else if (planCode.equals("3")) {
            appid = "13029";
            planId = "13029";
        }
        pciAppid = appid;
        pciPlanId = planId;

        // The return_url is URL-encoded; PciWebViewClient watches for this redirect address to
        // learn that the card page is done.
        ArrayList<String[]> params = new ArrayList<>();
        params.add(new String[]{"uid", accountNum});
        params.add(new String[]{"appid", appid});
        params.add(new String[]{"planid", planId});
        try {
            params.add(new String[]{"return_url", URLEncoder.encode(AonApi.SMC_CREDIT_CARD_REDIRECT, "UTF-8")});
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mApiCoordinator.callApi(AonApi.AON_PCI_PAYMENT_REGISTER, AonErrorCode.KeyApi.payment_pci_register, params,
                ApiCoordinator.TaskType.SingleTask, new CommonActivityApiCallback() {
                    @Override
                    public void successCallback(Object responseObj) {
                        String responseString = (String) responseObj;
                        // A null or empty registration response is reported to the page as 'F'.
                        if (responseString == null || responseString.isEmpty()) {
                            callPciWebappCallback(STATE_FAILED, null, callbackJs, functionName, null);
                            return;
                        }

                        String resultstring = CommonActivity.readJSONObjectByName(responseString, "status");
                        // Goes on when status is "OK" or the debug force-success flag is set; ecr
                        // identifies the payment in every later step.
                        if ("OK".equals(resultstring) || Debug.DEBUG_PAYMENT_FORCE_SUCCESS) {
                            String ecr = CommonActivity.readJSONObjectByName(responseString, "ecr");
                            String vnum = CommonActivity.readJSONObjectByName(responseString, "vnum");
                            String lang = mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh";

                            if (paymentMethod == null) {
                                // The card page gets ecr, vnum and lang plus fixed OS and region
                                // parameters.
                                String payUrl = AonApi.SMC_CREDIT_CARD_PAYMENT + "?ecr=" + ecr + "&vnum=" + vnum + "&lang=" + lang + "&osVersion=4&osType=android&globalRegion=HK";

                                WebView pciWebview = (WebView) findViewById(R.id.pci_webview);
                                // The second WebView is cleared of cache, content and history
                                // before each payment so nothing from an earlier attempt shows.
                                pciWebview.clearCache(true);
                                pciWebview.loadUrl("about:blank");
                                pciWebview.clearHistory();
                                pciWebview.getSettings().setJavaScriptEnabled(true);
                                // Adds a client marker to the user agent the payment page sees.
                                pciWebview.getSettings().setUserAgentString(pciWebview.getSettings().getUserAgentString() + "/AonAndroidClient");
                                pciWebview.getSettings().setDomStorageEnabled(true);
                                pciWebview.getSettings().setUseWideViewPort(true);
                                pciWebview.getSettings().setLoadWithOverviewMode(true);
                                pciWebview.getSettings().setBuiltInZoomControls(true);
                                pciWebview.getSettings().setDisplayZoomControls(false);
                                pciWebview.setWebViewClient(new PciWebViewClient());

                                LogManager.d("WebappActivity", payUrl);
                                pciWebview.loadUrl(payUrl);
                                // The card view is shown and the main WebView hidden;
                                // closePciWebview reverses this, and the back key reports 'F'
                                // while the card view is visible.
                                pciWebview.setVisibility(View.VISIBLE);

                                webview.setVisibility(View.INVISIBLE);

                            } else {
                                // The wallet route needs an explicit price, so plan codes "1", "2"
                                // and "3" give 48, 98 and 368. Unlike the appid mapping above, any
                                // other code fails with 'F' here instead of using a default; for
                                // example "2" gives 98.
                                double price;
                                switch (planCode) {
                                    case "1":
                                        price = 48;
                                        break;
                                    case "2":
                                        price = 98;
                                        break;
                                    case "3":
                                        price = 368;
                                        break;
                                    default:
                                        callPciWebappCallback(STATE_FAILED, null, callbackJs, functionName, null);
                                        return;
                                }
                                // A completed wallet payment is checked through verifyEcr with
                                // isMpay true, which uses the MPay check endpoint. A failure is
                                // reported as 'F' from the UI thread and a cancel as 'C'.
                                MPayHandler.pay(WebappActivity.this, paymentMethod, ecr, price, new MPayHandler.OnMPayCompletedListener() {
                                    @Override
                                    public void onPaymentSucceed() {
                                        showLoadingDialog(true);
                                        verifyEcr(ecr, true);
                                    }

                                    @Override
                                    public void onPaymentFailed() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callPciWebappCallback(STATE_FAILED, null, callbackJs, functionName, null);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onPaymentCancelled() {
                                        callPciWebappCallback(STATE_CANCELED, null, callbackJs, functionName, null);
                                    }
                                });
                            }
                        } else {
                            callPciWebappCallback(STATE_FAILED, null, callbackJs, functionName, null);
                        }
                    }

                    @Override
                    public void onPreCallApi() {
                    }

                    @Override
                    public void onPostCallApi() {
                    }
                });
    }

    /**
     * Uploads the ID image first and then passes its returned URL to uploadEcPhotoDoc, so a single
     * page callback reports both. If the ID upload fails, uploadEcIdDoc already tells the page,
     * and the photo is not uploaded.
     */
    private void uploadEcDoc() {
        if (ecIdUri != null) {
            uploadEcIdDoc(new CommonCallback() {
                @Override
                public void successCallback(Object responseObj) {
                    String idUrl = (String) responseObj;
                    uploadEcPhotoDoc(idUrl);
                }

                @Override
                public void failCallback(String errorCode) {

                }
            });
        } else {
            // With no ID image, only the photo is uploaded and the ID URL in the callback is null.
            uploadEcPhotoDoc(null);
        }
    }

    /**
     * Client for the card-payment WebView: it catches the return redirect to start verification
     * and shows the loading dialog while card data is submitted.
     */
    private class PciWebViewClient extends WebViewClient {
        String TAG = "PciWebViewClient";
        /**
         * onPageFinished closes the loading dialog only while this stays false.
         */
        boolean isPaymentDone = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogManager.d(TAG, "open url:" + url);
            // The URL is lowercased with the English locale before the check, so the redirect
            // constant only matches if it is itself lowercase. On a match, ecr is read from the
            // query, history is cleared and the non-MPay check starts; returning true keeps the
            // WebView from loading the return page.
            if (url.toLowerCase(Locale.ENGLISH)
                    .contains(AonApi.SMC_CREDIT_CARD_REDIRECT)) {
                LogManager.e(TAG, "url match:" + url);
                Uri uri = Uri.parse(url);
                final String ecr = uri.getQueryParameter("ecr");
                view.clearHistory();
                verifyEcr(ecr, false);

                return true;
            }
            return false;
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogManager.d(TAG, "onPageStarted:" + url);
            // A URL containing "card=" shows the loading dialog, which onPageFinished closes.
            if (url.contains("card=")) {
                showLoadingDialog();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogManager.d(TAG, "onPageFinished:" + url);
            if (!isPaymentDone) {
                dismissLoadingDialog();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors are only logged; the card view stays on screen.
            LogManager.w(TAG, "onReceivedError:" + errorCode + ", " + description);
        }
    }

    /**
     * Hides and empties the card WebView and shows the main one again; it is called from
     * callPciWebappCallback on every result.
     */
    private void closePciWebview() {
        WebView pciWebview = (WebView) findViewById(R.id.pci_webview);
        pciWebview.setVisibility(View.GONE);
        pciWebview.clearHistory();
        pciWebview.loadUrl("about:blank");

        webview.setVisibility(View.VISIBLE);
    }

    /**
     * Checks a payment's ecr with the server and, once it is confirmed, tops up the wallet and
     * reports to the page. The uid, appid and page callback come from the pci* fields, so
     * pciPayment must have run first; isMpay picks the MPay check endpoint over the card one.
     */
    private void verifyEcr(final String ecr, final boolean isMpay) {
        // verify ecr with api
        // call webapp callback
        ArrayList<String[]> params = new ArrayList<>();
        params.add(new String[]{"uid", pciAccountNum});
        params.add(new String[]{"appid", pciAppid});
        params.add(new String[]{"ecr", ecr});
        mApiCoordinator.callApi(isMpay ? AonApi.SMC_CREDIT_CARD_VERIFY_MPAY_ECR : AonApi.SMC_CREDIT_CARD_VERIFY_ECR, AonErrorCode.KeyApi.payment_pci_register, params,
                ApiCoordinator.TaskType.SingleTask, new CommonActivityApiCallback() {
                    @Override
                    public void successCallback(Object responseObj) {
                        dismissLoadingDialog(false);

                        String responseString = (String) responseObj;
                        // An empty or null check response is reported as 'F' with the ecr.
                        if (responseString == null || responseString.isEmpty()) {
                            callPciWebappCallback(STATE_FAILED, ecr, pciCallbackJs, pciFunctionName, null);
                            return;
                        }

                        String resultstring = CommonActivity.readJSONObjectByName(responseString, "status");
                        String code = CommonActivity.readJSONObjectByName(responseString, "code");
                        // Code "WAITING" polls again every 10 seconds while less than 10 minutes
                        // (600000 ms) have passed since MPayHandler.mPaymentStartTime. A start 9
                        // minutes 55 seconds ago gets one more poll; at 10 minutes the page gets
                        // 'F' with the code.
                        if ("WAITING".equals(code)) {
                            if (System.currentTimeMillis() - MPayHandler.mPaymentStartTime < 10 * 60 * 1000) {
                                new Handler().postDelayed(new Runnable(){
                                    public void run() {
                                        verifyEcr(ecr, isMpay);
                                    }
                                }, 10 * 1000);
                            } else {
                                callPciWebappCallback(STATE_FAILED, ecr, pciCallbackJs, pciFunctionName, code);
                            }
                            return;
                        }

                        // A status other than "OK" fails with the server's code, unless the debug
                        // force-success flag is set.
                        if (!"OK".equals(resultstring) && !Debug.DEBUG_PAYMENT_FORCE_SUCCESS) {
                            callPciWebappCallback(STATE_FAILED, ecr, pciCallbackJs, pciFunctionName, code);
                            return;
                        }


                        // After the check passes, the wallet top-up sends device id, account,
                        // appid, plan id and ecr as a hidden task; its result becomes the final
                        // state reported to the page.
                        UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
                        String apiUrl = AonApi.AON_TOPUP_WALLET;
                        AonErrorCode.KeyApi errorCode = AonErrorCode.KeyApi.payment_topupOttWallet;
                        ArrayList<String[]> params = new ArrayList<>();
                        params.add(new String[]{"deviceId", profile.getDeviceId()});
                        params.add(new String[]{"actnumber", pciAccountNum});
                        params.add(new String[]{"appid", pciAppid});
                        params.add(new String[]{"planid", pciPlanId});
                        params.add(new String[]{"ecr", ecr});

                        showLoadingDialog(true);
                        ApiCoordinator.getInstance(WebappActivity.this).callApi(apiUrl, errorCode, params,
                                ApiCoordinator.TaskType.HiddenTask, new CommonApiCallback() {
                                    @Override
                                    public void successCallback(Object responseObj) {
                                        dismissLoadingDialog(false);

                                        String response = (String) responseObj;
                                        // A null top-up response is reported as 'F' without an
                                        // error code.
                                        if(response == null) {
                                            // handle error
                                            callPciWebappCallback(STATE_FAILED, ecr, pciCallbackJs, pciFunctionName, null);
                                            return;
                                        }

                                        // A response starting with "#" carries an error code after
                                        // it, so "#E12" reports "E12"; an empty response gives an
                                        // empty code, which callPciWebappCallback leaves out.
                                        if (response != null && (response.startsWith("#") || response.isEmpty())) {
                                            // handle error
                                            String errCode = (response != null && response.startsWith("#")) ? response.substring(1) : "";
                                            callPciWebappCallback(STATE_FAILED, ecr, pciCallbackJs, pciFunctionName, errCode);
                                            return;
                                        }

                                        String code = CommonActivity.readJSONObjectByName(response, "code");
                                        String status = CommonActivity.readJSONObjectByName(response, "status");
                                        // Any status other than "OK" fails with the response's
                                        // code.
                                        if (!status.equals("OK")) {
                                            callPciWebappCallback(STATE_FAILED, ecr, pciCallbackJs, pciFunctionName, code);
                                            return;
                                        }

                                        // A successful top-up reports 'S', which on the top-up
                                        // page also finishes this activity.
                                        callPciWebappCallback(STATE_SUCCEED, ecr, pciCallbackJs, pciFunctionName, null);
                                    }

                                    @Override
                                    public void failCallback(ErrorType errorType, String errorCode) {
                                        callPciWebappCallback(STATE_FAILED, ecr, pciCallbackJs, pciFunctionName, errorCode);
                                    }

                                    @Override
                                    public void onPreCallApi() {

                                    }

                                    @Override
                                    public void onPostCallApi() {

                                    }
                                }, 0);
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // end PCI payment
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void uploadEcIdDoc(final CommonCallback callback) {
        // Encrypts and uploads the stored ID image, then passes the server's response, the ID URL,
        // to callback. Every failure reports onImageUploadCallback(false, null, null) to the page
        // and does not call callback, which ends the upload chain there.
        if (ecIdUri == null) {
            return;
        }
        LogManager.d(TAG, "ecIdUri:" + ecIdUri);
        Bitmap bitmap;
        try {
            // The image is decoded again from its Uri and re-encoded as JPEG at quality 100 before
            // encryption, so the bytes uploaded are not the bytes of the file on disk.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), ecIdUri);
        } catch (IOException e) {
            e.printStackTrace();
            webview.loadUrl("javascript:window.d1CallJsMethod('onImageUploadCallback', false, null, null)");
            return;
        }

        byte[] content = FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.JPEG, 100);
        LogManager.d(TAG, "id bytes: " + content.length);

        byte[] ecryptedContent = null;
        try {
            // Encrypts the image bytes with the AES-256 helper and the EC upload key before they
            // are sent.
            ecryptedContent = AppEncryptionUtil.getFileDataFromImageByteWithAes256(content, AonApi.API_SET_EC_UPLOAD_ENCRYPT_KEY);
            LogManager.d(TAG, "encryptedBytes: " + ecryptedContent.length);
        } catch (Exception e) {
            e.printStackTrace();
            webview.loadUrl("javascript:window.d1CallJsMethod('onImageUploadCallback', false, null, null)");
            return;
        }

        LogManager.d(TAG, "ENCRYPTED!!! " + ecryptedContent);
        LogManager.d(TAG, "bytes...." + Arrays.toString(ecryptedContent));
        ApiCoordinator.getInstance(WebappActivity.this).uploadEcIdDoc(ecryptedContent, ApiCoordinator.TaskType.SingleTask,
                new CommonApiCallback() {
                    @Override
                    public void successCallback(Object responseObj) {
                        // Passes the response unchanged; uploadEcDoc reads it as the ID URL
                        // string.
                        callback.successCallback(responseObj);
                    }

                    @Override
                    public void failCallback(ErrorType errorType, String errorCode) {
                        webview.loadUrl("javascript:window.d1CallJsMethod('onImageUploadCallback', false, null, null)");
                    }

                    @Override
                    public void onPreCallApi() {

                    }

                    @Override
                    public void onPostCallApi() {

                    }
                });
    }

    private void uploadEcPhotoDoc(final String idUrl) {
        // Uploads the stored photo and reports both URLs to the page in a single
        // onImageUploadCallback.
        LogManager.d(TAG, "ecPhotoUri:" + ecPhotoUri);
        // Turns the ID URL into a JavaScript literal: "abc" becomes 'abc', and null becomes a bare
        // null.
        String idUrlStr = idUrl == null ? "null" : "'" + idUrl + "'";
        // With no photo the call reports success with only the ID URL; when uploadEcDoc had no ID
        // either, that is true, null, null.
        if (ecPhotoUri == null) {
            webview.loadUrl("javascript:window.d1CallJsMethod('onImageUploadCallback', true, " + idUrlStr + ", null)");
            return;
        }

        Bitmap bitmap;
        try {
            // Decoding and encryption errors report false, keeping any ID URL already uploaded.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), ecPhotoUri);
        } catch (IOException e) {
            e.printStackTrace();
            webview.loadUrl("javascript:window.d1CallJsMethod('onImageUploadCallback', false, " + idUrlStr + ", null)");
            return;
        }

        byte[] content = FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.JPEG, 100);
        byte[] ecryptedContent = null;
        try {
            ecryptedContent = AppEncryptionUtil.getFileDataFromImageByteWithAes256(content, AonApi.API_SET_EC_UPLOAD_ENCRYPT_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            webview.loadUrl("javascript:window.d1CallJsMethod('onImageUploadCallback', false, " + idUrlStr + ", null)");
            return;
        }

        LogManager.d(TAG, "ENCRYPTED!!! " + ecryptedContent);
        ApiCoordinator.getInstance(WebappActivity.this).uploadEcPhotoDoc(ecryptedContent, ApiCoordinator.TaskType.SingleTask,
                new CommonApiCallback() {
                    @Override
                    public void successCallback(Object responseObj) {
                        String photoUrl = (String) responseObj;
                        String photoUrlStr = photoUrl == null ? "null" : "'" + photoUrl + "'";
                        // Reports false only when both URLs are null; a null ID with photo URL "p"
                        // reports true, null, 'p'.
                        if (photoUrl == null && idUrl == null) {
                            webview.loadUrl("javascript:window.d1CallJsMethod('onImageUploadCallback', false, " + idUrlStr + ", " + photoUrlStr + ")");
                        } else {
                            webview.loadUrl("javascript:window.d1CallJsMethod('onImageUploadCallback', true, " + idUrlStr + ", " + photoUrlStr + ")");
                        }
                    }

                    @Override
                    public void failCallback(ErrorType errorType, String errorCode) {
                        webview.loadUrl("javascript:window.d1CallJsMethod('onImageUploadCallback', false, " + idUrlStr + ", null)");
                    }

                    @Override
                    public void onPreCallApi() {

                    }

                    @Override
                    public void onPostCallApi() {

                    }
                });
    }

    /**
     * Fills in the localized labels, shows the image chosen by mTakePhotoType and sets the button
     * handlers; a type other than ID or PHOTO leaves the image view with a null Uri.
     */
    private void showImagePreview() {
        ((TextView) findViewById(R.id.image_preview_view_title)).setText(mApplication.getStringByApp(R.array.photo_preview_title));
        ((TextView) findViewById(R.id.image_preview_view_delete_btn)).setText(mApplication.getStringByApp(R.array.photo_preview_remove));
        ((TextView) findViewById(R.id.image_preview_view_close_btn)).setText(mApplication.getStringByApp(R.array.btn_close));

        Uri uri = null;
        if (mTakePhotoType == PHOTO_TYPE_EC_ID) {
            uri = ecIdUri;
        } else if (mTakePhotoType == PHOTO_TYPE_EC_PHOTO) {
            uri = ecPhotoUri;
        }

        ((ImageView) findViewById(R.id.image_preview_view_image)).setImageURI(uri);

        ((Button) findViewById(R.id.image_preview_view_delete_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTakePhotoType == PHOTO_TYPE_EC_ID) {
                    ecIdUri = null;
                    webview.loadUrl("javascript:window.d1CallJsMethod('onIdDeleteAppCallBack')");
                } else if (mTakePhotoType == PHOTO_TYPE_EC_PHOTO) {
                    ecPhotoUri = null;
                    webview.loadUrl("javascript:window.d1CallJsMethod('onPhotoDeleteAppCallBack')");
                }
                findViewById(R.id.imagePreviewView).setVisibility(View.GONE);
            }
        });
        ((Button) findViewById(R.id.image_preview_view_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.imagePreviewView).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.imagePreviewView).setVisibility(View.VISIBLE);
    }

    // for file chooser and camera
    // show context menu for photo menu choice
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        LogManager.d(TAG, "onCreateContextMenu ");
        // Loads the menu that matches the app language out of three; any other language value adds
        // no items.
        MenuInflater inflater = getMenuInflater();
        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
            inflater.inflate(R.menu.menu_contact_photo_eng, menu);
        }
        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
            inflater.inflate(R.menu.menu_contact_photo_chi, menu);
        }
        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
            inflater.inflate(R.menu.menu_contact_photo_cn, menu);
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        LogManager.d(TAG, "onContextMenuClosed ");
        // When the menu closes without a choice, the pending chooser callback is answered with
        // null so the page is not left waiting; the array callback is checked first.
        super.onContextMenuClosed(menu);
        if (!isContextMenuSelected) {
            if (mUploadMessageAboveL != null) {
                mUploadMessageAboveL.onReceiveValue(null);
                mUploadMessageAboveL = null;
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Set first so that the menu closing after this choice does not cancel the pending chooser
        // callback.
        isContextMenuSelected = true;
        LogManager.d(TAG, "onContextItemSelected ");
        boolean hasRearCameraFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        switch (item.getItemId()) {
            case R.id.menu_contact_delete_photo: {
                // Acts only when the fragment in the content container is an AddContactFragment;
                // the choice is always reported as handled.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
                if (fragment instanceof AddContactFragment) {
                    ((AddContactFragment) fragment).removeImage();
                }
                return true;
            }

            case R.id.menu_contact_gallery_photo:
                LogManager.d(TAG, " > menu_contact_gallery_photo ");
                // The gallery result comes back to onActivityResult as REQUEST_PICK_PHOTO.
                startActivityForResult(MediaHandler.createPhotoGallaryIntent(), REQUEST_PICK_PHOTO);
                return true;

            case R.id.menu_contact_take_photo:
                LogManager.d(TAG, " > menu_contact_take_photo. hasRearCam?  " + hasRearCameraFeature);

                // Same order as the capture chooser: camera present, then permissions, then
                // launch; a permission request continues in onRequestPermissionsResult.
                if (!hasRearCameraFeature) {
                    // device do not have camera
                    new AlertDialog.Builder(this).setMessage("No Camera! Camera is required")
                            .setCancelable(true).create().show();
                } else if (!hasPermissions(this, Constants.PERMISSION_LIST_EC_PHOTO_UPLOAD)) {
                    LogManager.d(TAG, " > request permission. PERMISSION_LIST_EC_PHOTO_UPLOAD  ");
                    ActivityCompat.requestPermissions(this, Constants.PERMISSION_LIST_EC_PHOTO_UPLOAD, PERMISSIONS_REQUEST_EC_PHOTO);
                } else {
                    permittedTakePhoto();
                }
                return true;

            default:
                return false;
        }
    }

    private void permittedTakePhoto() {
        LogManager.d(TAG, " > permittedTakePhoto");
        // The file name depends on mTakePhotoType and must match the name onActivityResult
        // rebuilds for REQUEST_TAKE_PHOTO; if no app can handle the camera intent, nothing is
        // started.
        String imageFileName = "temp_ec" + mTakePhotoType + ".jpg";
        LogManager.d(TAG, "permittedTakePhoto: " + new ChatDetailsCoordinator(getApplicationContext(), this).makeTempImageFileWithName(imageFileName).getPath());
        Intent intent = MediaHandler.createPhotoCameraIntentWithFilename(imageFileName, this);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_EC_PHOTO: {
                // The loop clears allGranted if any entry was not granted; an empty result array
                // leaves it true.
                boolean allGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }

                if (allGranted) {
                    permittedTakePhoto();
                }
                break;
            }
        }
    }

    private void onOtpDone(String pn, String areaCode, String smcToken, String accessToken, String refreshToken) {
        // Joins area code and number into one string, so area code "1" and number "2345" give
        // "12345"; the SMC token is used as the auth token for the device id request.
        final String fullPn = areaCode + pn;
        final String authToken = smcToken;

        UserProfileHandler.getInstance(getApplicationContext()).getDeviceId(fullPn, authToken, mApplication.getIMSI(), ApiCoordinator.TaskType.SerialTaskMiddle,
                new CommonApiCallback() {
                    @Override
                    public void successCallback(Object responseObj) {
                        String deviceId = (String) responseObj;
                        // A new user profile is made from the returned device id, the
                        // sipProvisioned flag is emptied, the app is registered in the background,
                        // and then the page is told through pCallJsMethod's onOtpDoneCallback.
                        new SetupCoordinator().createUserProfile(fullPn, deviceId, authToken, mApplication.getIMSI());

                        // clear sipProvisioned flag
                        mApplication.storeDataToDevice("sipProvisioned", "");
                        mApiCoordinator.appRegister(null, mApplication.getAppVersion(), fullPn, ApiCoordinator.TaskType.HiddenTask);

                        webview.loadUrl("javascript:window.pCallJsMethod ('onOtpDoneCallback')");
                    }

                    @Override
                    public void failCallback(ErrorType errorType, String errorCode) {
                        // Failure shows the general API error text followed by a code mapped under
                        // the registerUserAon key, or that key's default code when the server sent
                        // none.
                        if (errorCode != null) {
                            String msg = WebappActivity.this.mApplication.getStringByApp(R.array.msg_api_general_error)
                                    + AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.aonServer_registerUserAon);
                            WebappActivity.this.showAlertDialog(msg, WebappActivity.this.mApplication.getStringByApp(R.array.btn_ok));
                        } else {
                            String msg = WebappActivity.this.mApplication.getStringByApp(R.array.msg_api_general_error)
                                    + AonErrorCode.getDefaultApiErrorCode(AonErrorCode.KeyApi.aonServer_registerUserAon, null);
                            WebappActivity.this.showAlertDialog(msg, WebappActivity.this.mApplication.getStringByApp(R.array.btn_ok));
                        }
                    }

                    @Override
                    public void onPreCallApi() {

                    }

                    @Override
                    public void onPostCallApi() {

                    }
                });
    }

    @Override
    public void onAonServiceCheckComplete(AonAppChecker.AppCheckerCase checkerCase, String msg, boolean isPromptIntro) {
        // An error message goes to CommonActivity's handling and returns before any flag is
        // cleared, so a trial flag set earlier is still true for the next check.
        LogManager.d(TAG, "onAonServiceCheckComplete, case:" + checkerCase.name() + ", error:" + msg);
        if (msg != null) {
            super.onAonServiceCheckComplete(checkerCase, msg, isPromptIntro);
            return;
        }

        // The trial route clears the task and opens TrialEntryActivity with the fixed-line choice.
        if (isGoTrialSub) {
            isGoTrialSub = false;
            Intent intent = new Intent(WebappActivity.this, TrialEntryActivity.class);
            intent.putExtra("goTrialSub", true);
            intent.putExtra("isFixedLine", isGoTrialSubFixLine);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } else if (isGoPaySub) {
            isGoPaySub = false;
            // For SMC postpaid users, being on or joining Wi-Fi, or failing SmcManager's SIM check
            // for slot 1, sends them to PaymentActivity as InvalidNetwork_AddAon; otherwise
            // AddAonActivity opens with isSMCPostPaid. Non-postpaid users go to PaymentActivity as
            // NonSub_NonSmcPostPaid, and mIsDeletedAon also clears the task.
            if (mApplication.isIsSmcPostpaid()) {
                NetworkManager nm = new NetworkManager(getApplicationContext());
                SmcManager smcMan = new SmcManager(getApplicationContext(), mApplication.getStringByApp(R.array.app_name));
                NetworkStatus currentStatus = nm.getStatusNow();

                if (currentStatus.isWifiOn() || currentStatus.isWifiConnecting()
                        || !smcMan.isUsingPelterelSim(getApplicationContext(), 1)) {
                    LogManager.d(TAG, "NonSubscriber_isSMCPostPaid  notSMCPostPaid");

                    Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (mIsDeletedAon) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    intent.putExtra("type", PaymentActivity.PaymentType.InvalidNetwork_AddAon.name());
                    startActivity(intent);

                } else {
                    LogManager.d(TAG, "NonSubscriber_isSMCPostPaid  isSMCPostPaid");
                    Intent intent = new Intent(getApplicationContext(), AddAonActivity.class);
                    if (mIsDeletedAon) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    intent.putExtra("isSMCPostPaid", true);

                    startActivity(intent);
                }
                finish();

            } else {
                LogManager.d(TAG, "NonSubscriber_nonSMCPostPaid");
                Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mIsDeletedAon) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                intent.putExtra("paymentStart", true);
                intent.putExtra("type", PaymentActivity.PaymentType.NonSub_NonSmcPostPaid.name());
                startActivity(intent);

                finish();
            }
        } else {
            // With no flag set, the result is handled by CommonActivity.
            super.onAonServiceCheckComplete(checkerCase, msg, isPromptIntro);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back while the card-payment view is showing reports 'F' to the page through the saved
        // pci callback and is consumed; any other key, or back at another time, follows the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView pciWebview = (WebView) findViewById(R.id.pci_webview);
            if (pciWebview.getVisibility() == View.VISIBLE) {
                callPciWebappCallback(STATE_FAILED, null, pciCallbackJs, pciFunctionName, null);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
