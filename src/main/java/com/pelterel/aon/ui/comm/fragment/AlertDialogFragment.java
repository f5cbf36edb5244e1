/*
 * Builds non-cancelable alert dialogs in one of four forms, chosen from the arguments bundle that
 * the static factories fill: an overlay-permission prompt, a message whose pattern matches all
 * link to one URL, a message with a "don't show again" tick row, or a plain title and message.
 * onCreateDialog reads those arguments and picks a builder helper. It then adds positive and
 * negative buttons, using listeners from the factories or onCreateDialog, or a default positive
 * action that can quit the app or return to the home list. The host activity captured in onAttach
 * supplies the context and is started from or finished.
 */
package com.pelterel.aon.ui.comm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.DummyActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.priretec.vakalibrary.LogManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Simple alert dialog fragment.
 * while dialog pop up, set alert dialog cancelable to false, and can't close alert dialog by BACK button. 
 * </p>
 */
public class AlertDialogFragment extends DialogFragment {
	/**
	 * Static, so all instances share it. Each newDontShowAgainInstance call replaces it, and the
	 * positive button of a don't-show-again dialog calls whichever listener was stored last.
	 */
	private static OnClickListener mDontShowAgainConfirmListener;
	/**
	 * Set in onAttach. The builders and button actions use it as the context and as the activity
	 * to finish or start from.
	 */
	private FragmentActivity mActivity;
	/**
	 * Read only by the default positive action, and only when quitApp is false.
	 */
	private boolean mGotoHome = false;
	private OnClickListener mPosBtnOnClickListener = null;
	private OnClickListener mNegBtnOnClickListener = null;
	/**
	 * Toggled by taps on the checkbox row. The don't-show-again button listeners read it to decide
	 * whether to store the choice.
	 */
	private boolean mIsChecked = false;
	/**
	 * Set by newDontShowAgainInstance. When it is null, onCreateDialog falls back to the host
	 * activity's application.
	 */
	private AonApplication mApplication = null;

	public static AlertDialogFragment newInstance (int titleId) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", titleId);
		fragment.setArguments(args);
		return fragment;
	}

	public static AlertDialogFragment newInstance (String title, String msg, String posBtn) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("posBtn", posBtn);
		fragment.setArguments(args);
		return fragment;
	}

	public static AlertDialogFragment newLinkifyInstance (String title, String msg, String posBtn, String pattern, String url) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("posBtn", posBtn);
		args.putBoolean("linkify", true);
		args.putString("pattern", pattern);
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	public static AlertDialogFragment newSipPermissionInstance (String title, String msg, String yesBtn, String noBtn) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("sippermission", true);
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("yesBtn", yesBtn);
		args.putString("noBtn", noBtn);
		fragment.setArguments(args);
		return fragment;
	}

	public static AlertDialogFragment newInstance (String title, String msg, String posBtn, boolean quitApp) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("posBtn", posBtn);
		args.putBoolean("quitApp", quitApp);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Unlike the other values, the two listeners live in fields rather than in the arguments
	 * bundle. A negative button appears only if listener2 is non-null.
	 */
	public static AlertDialogFragment newInstance(String title, String msg, String posBtn,String negBtn,OnClickListener listener1,OnClickListener listener2) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setPosBtnOnClickListener(listener1);
		fragment.setNegBtnOnClickListener(listener2);
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("posBtn", posBtn);
		args.putString("negBtn", negBtn);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A ticked checkbox stores "true" under the key prefKey followed by
	 * keySuffix. Only the positive button calls the listener.
	 */
	public static AlertDialogFragment newDontShowAgainInstance(String title, String msg, String posBtn,String negBtn,OnClickListener listener, String checkboxMsg, AonApplication application, String keySuffix, String prefKey) {
		mDontShowAgainConfirmListener = listener;
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setApplication(application);
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("posBtn", posBtn);
		args.putString("negBtn", negBtn);
		args.putString("checkboxMsg", checkboxMsg);
		// The preference key travels under "isDontShowAgain" and the suffix under "prefix".
		// onCreateDialog reads them back by these keys, and a non-empty key selects the
		// don't-show-again form.
		args.putString("isDontShowAgain", prefKey);
		args.putString("prefix", keySuffix);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a FragmentActivity, otherwise a ClassCastException is
		// thrown here.
		mActivity = (FragmentActivity) activity;
	}

	/**
	 * Read when the positive button is clicked, so it still takes effect if called after the
	 * dialog is created. It makes the default action restart SecondaryNumberListActivity as the
	 * root of a new task, unless quitApp is set.
	 */
	public void setGotoHome() {
		mGotoHome = true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String msg = getArguments().getString("msg");
		String posBtn = getArguments().getString("posBtn");
		String negBtn = getArguments().getString("negBtn");
		boolean quitApp = getArguments().getBoolean("quitApp");
		boolean linkify = getArguments().getBoolean("linkify");
		boolean sippermission = getArguments().getBoolean("sippermission");
		String prefKey = getArguments().getString("isDontShowAgain");
		String keySuffix = getArguments().getString("prefix");

		// Form precedence: the sippermission flag wins over linkify, which wins over a non-empty
		// preference key. Anything else gets a plain title and message.
		Builder builder = null;
		if(sippermission){
			builder = makeSipPermissionDialog();
		}else if(linkify){
			builder = makeLinkifyDialog();
		}else if(prefKey != null && !(prefKey.isEmpty())){
			if (mApplication == null) {
				mApplication = (AonApplication) mActivity.getApplication();
			}
			// Both listeners write "true" under prefKey plus keySuffix when the box is ticked; for
			// example, key "tip" and suffix "_42" give "tip_42". They are assigned here so that
			// the shared button code below uses them instead of its default action.
			mPosBtnOnClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(mIsChecked){
						mApplication.storeDataToDevice(prefKey + keySuffix, "true");
					}
					// Only the positive path forwards the click to the static listener. The
					// dismiss afterwards closes the dialog even if that listener does not.
					mDontShowAgainConfirmListener.onClick(dialog, which);
					dialog.dismiss();
				}
			};
			mNegBtnOnClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(mIsChecked){
						mApplication.storeDataToDevice(prefKey + keySuffix, "true");
					}
					dialog.dismiss();
				}
			};
			builder = makeDontShowAgainDialog();
		}else{
			builder = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(msg);
		}
		// Without a posBtn label there is no positive button at all, whatever listener is set.
		if (posBtn != null) {
			if(mPosBtnOnClickListener == null) {
				// The default action always dismisses first. quitApp then takes precedence over
				// mGotoHome, and with neither set the click only closes the dialog.
				builder = builder.setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (quitApp) {
							mActivity.finish();
							// DummyActivity starts in a cleared new task with quitApp=true, so the
							// current back stack is discarded and that activity receives the quit
							// request.
							Intent intent = new Intent(mActivity, DummyActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("quitApp", true);
							startActivity(intent);
						} else if (mGotoHome) {
							Intent intent = new Intent(mActivity, SecondaryNumberListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							mActivity.finish();
						}
					}
				});
			}else{
				builder = builder.setPositiveButton(posBtn, mPosBtnOnClickListener);
			}
		}

		// The negative button needs both a label and a listener. A negBtn label with no listener
		// shows no negative button.
		if (negBtn != null) {
			if(mNegBtnOnClickListener != null) {
				builder = builder.setNegativeButton(negBtn, mNegBtnOnClickListener);
			}
		}
		// Stops the BACK button and outside taps from cancelling, so the dialog closes through its
		// buttons.
		setCancelable(false);
		AlertDialog dialog = builder.create();;
		if(sippermission){
			//force grant permission, if permission not granted, terminate our app
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LogManager.i("Permission", "ACTION_MANAGE_OVERLAY_PERMISSION not granted, exit...");
					mActivity.finish();
				}
			});
		}

		return dialog;
	}

	private Builder makeSipPermissionDialog(){
		String msg = getArguments().getString("msg");
		String yesBtn = getArguments().getString("yesBtn");
		String noBtn= getArguments().getString("noBtn");
		LogManager.i("Permission", "ACTION_MANAGE_OVERLAY_PERMISSION not granted");
		AlertDialog.Builder   dialogBuilder = new android.app.AlertDialog.Builder(mActivity);
		// The message is parsed as HTML, so markup in msg is rendered as formatting.
		dialogBuilder.setMessage(Html.fromHtml(msg));
		dialogBuilder.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//open the manage overlay permission screen in system setting
				LogManager.i("Permission", "ACTION_MANAGE_OVERLAY_PERMISSION not granted, startactivity with  ACTION_MANAGE_OVERLAY_PERMISSION...");
				// The package URI opens this app's overlay settings page. The outcome comes back
				// to the host activity's onActivityResult under request code 3016.
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + mActivity.getPackageName()));
				mActivity.startActivityForResult(intent, 3016);
			}
		});
		dialogBuilder.setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LogManager.i("Permission", "ACTION_MANAGE_OVERLAY_PERMISSION not granted, exit...");
				mActivity.finish();
			}
		});
		return dialogBuilder;
	}

	private Builder makeLinkifyDialog(){
		String title = getArguments().getString("title");
		String msg = getArguments().getString("msg");
		String pattern = getArguments().getString("pattern");
		String url = getArguments().getString("url");
		TextView messageText = new TextView(mActivity);
		messageText.setText(new SpannableString(msg));
		// pattern is a Java regular expression. An invalid one throws PatternSyntaxException here
		// and no dialog is built.
		final Pattern patternRegex = Pattern.compile(pattern);
		final String simUrl = url;
		// Because the matched text is ignored, every match links to the same url; for example,
		// with pattern "here" each "here" in the message opens url.
		Linkify.TransformFilter filter = new Linkify.TransformFilter()
		{
			@Override
			public final String transformUrl(final Matcher match, String url)
			{
				return simUrl;
			}
		};
		messageText.setPadding((int)getResources().getDimensionPixelSize(R.dimen.dialog_content_paddingLeftRight),
				(int)getResources().getDimensionPixelSize(R.dimen.dialog_content_paddingTopBottom),
				(int)getResources().getDimensionPixelSize(R.dimen.dialog_content_paddingLeftRight),
				(int)getResources().getDimensionPixelSize(R.dimen.dialog_content_paddingTopBottom));
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_content_fontsize));
		messageText.setTextColor(Color.BLACK);
		// With a null scheme and a null match filter, every regex match becomes a link and the
		// transformed url is used as it stands.
		Linkify.addLinks(messageText, patternRegex, null, null, filter);
		// Without this movement method the link spans are drawn but taps on them do nothing.
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
		return new AlertDialog.Builder(mActivity).setTitle(title).setView(messageText);
	}

	private Builder makeDontShowAgainDialog(){
		String title = getArguments().getString("title");
		String msg = getArguments().getString("msg");
		String checkboxMsg = getArguments().getString("checkboxMsg");
		LinearLayout customview = new LinearLayout(mActivity);
		customview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		customview.setOrientation(LinearLayout.VERTICAL);
		customview.setPadding((int)getResources().getDimensionPixelSize(R.dimen.dialog_content_paddingLeftRight),
				(int)getResources().getDimensionPixelSize(R.dimen.dialog_content_paddingTopBottom),
				(int)getResources().getDimensionPixelSize(R.dimen.dialog_content_paddingLeftRight),
				(int)getResources().getDimensionPixelSize(R.dimen.dialog_content_paddingTopBottom));

		TextView messageText = new TextView(mActivity);
		messageText.setText(new SpannableString(msg));
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_content_fontsize));
		messageText.setTextColor(Color.BLACK);

		LinearLayout checkboxLayout = new LinearLayout(mActivity);
		checkboxLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		checkboxLayout.setPadding(0, (int)(10 * Resources.getSystem().getDisplayMetrics().density), 0, 0);
		checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
		checkboxLayout.setGravity(Gravity.CENTER_VERTICAL);
		checkboxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Child 0 is the checkbox image because it is added before the label further down;
				// reordering those addView calls would break this cast.
				final ImageView checkbox = (ImageView) ((ViewGroup)v).getChildAt(0);
				if(mIsChecked == false){
					checkbox.setImageResource(R.drawable.image_tick);
					mIsChecked = true;
				}else{
					// Clearing the drawable leaves only the box background, which is the unticked
					// look.
					checkbox.setImageDrawable(null);
					mIsChecked = false;
				}
			}
		});

		ImageView checkbox = new ImageView(mActivity);
		// Sizes use the system density. At density 2.0 the checkbox is 48px square with 6px inner
		// padding, the row has 20px top padding and the label has a 20px left margin.
		int sizeOfCheckbox = (int)(24 * Resources.getSystem().getDisplayMetrics().density);
		int padding = (int)(3 * Resources.getSystem().getDisplayMetrics().density);
		checkbox.setLayoutParams(new LinearLayout.LayoutParams(sizeOfCheckbox, sizeOfCheckbox));
		checkbox.setScaleType(ScaleType.CENTER_INSIDE);
		checkbox.setPadding(padding, padding, padding, padding);

		// The background draws the empty box, and the tick drawable set on click sits on top of
		// it.
		checkbox.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);

		TextView checkBoxText = new TextView(mActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) (10 * Resources.getSystem().getDisplayMetrics().density), 0, 0, 0);
		checkBoxText.setLayoutParams(layoutParams);
		checkBoxText.setGravity(Gravity.CENTER_VERTICAL);
		checkBoxText.setText(checkboxMsg);
		checkBoxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_content_fontsize));
		checkBoxText.setTextColor(Color.BLACK);

		checkboxLayout.addView(checkbox);
		checkboxLayout.addView(checkBoxText);
		customview.addView(messageText);
		customview.addView(checkboxLayout);

		return new AlertDialog.Builder(mActivity).setTitle(title).setView(customview);
	}

	/**
	 * Used by the two-button factory. For don't-show-again dialogs, onCreateDialog overwrites both
	 * listeners.
	 */
	public void setPosBtnOnClickListener(OnClickListener mPosBtnOnClickListener) {
		this.mPosBtnOnClickListener = mPosBtnOnClickListener;
	}

	public void setNegBtnOnClickListener(OnClickListener mNegBtnOnClickListener) {
		this.mNegBtnOnClickListener = mNegBtnOnClickListener;
	}

	public void setApplication(AonApplication mApplication) {
		this.mApplication = mApplication;
	}

}
