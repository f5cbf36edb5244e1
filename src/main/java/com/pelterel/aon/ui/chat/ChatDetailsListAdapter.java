/*
 * Feeds a chat conversation list, turning each list position into either a date header row or a
 * message bubble. getItemViewType picks one of five row kinds: a position registered through
 * addDatePosition is a date row, and otherwise the AonChat's sender and whether it has media
 * choose a left or right, text or attachment layout. getView inflates or reuses a row, fills in
 * the text, time, bubble background and click handlers, and marks the chat read. For media rows it
 * takes a thumbnail from the shared LruCache or starts a BitmapWorkerTask that decodes one off the
 * UI thread and stores it there. Date positions must be registered before the list asks for those
 * rows, because the item at such a position is read as a Long timestamp.
 */
package com.pelterel.aon.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.UriForFile;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.chat.attach.RecordingCoordinator;
import com.pelterel.aon.ui.chat.attach.ViewImageActivity;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.FileManager;
import com.priretec.vakalibrary.ImageManager;
import com.priretec.vakalibrary.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Items are mixed: a Long timestamp at each date position and an AonChat everywhere else, so the
 * element type is Object and each use casts according to the row type.
 */
public class ChatDetailsListAdapter extends ArrayAdapter<Object> {
	private static final String TAG = "ChatDetailsListAdapter";
	/**
	 * Supplies the suffix that selects the outgoing bubble drawable by name in getView.
	 */
	private AonTheme mTheme;
	/**
	 * Keys are adapter positions that render as date headers. getItemViewType checks this map
	 * before anything else, but getView reads the date from the item at that position, not from
	 * the stored value.
	 */
	private HashMap<Integer, Long> mDateMap;
	/**
	 * Shared with the caller and filled by BitmapWorkerTask; keys are built in getView from the
	 * chat's create time plus its numeric id.
	 */
	private LruCache<Long, Bitmap> mMemoryCache;
	private LogManager mLogManager;
	private ImageManager mImageManager;
	private AonApplication mApplication;

	/**
	 * Resolves a chat's media file path and marks chats as read while rows are bound.
	 */
	private ChatDetailsCoordinator mChatCoor;
	private RecordingCoordinator mRecordingCoor;
	private Activity mActivity;
	/**
	 * Used only to build file URIs in openAudio and openVideo; the first constructor sets it to
	 * the activity, the second to the separate context argument.
	 */
	private Context mContext;
	private MessageOnClickListener mMessageOnClickListener;

	/**
	 * Set just before the image viewer is launched and read back through getLastViewImageChat; it
	 * stays null until an image is opened.
	 */
	private AonChat mLastViewImageChat = null;

	/**
	 * Each constant's ordinal is the view type id that getItemViewType returns, and
	 * getViewTypeCount returns the number of constants. The list recycles a row only into a
	 * position with the same ordinal, which keeps each convertView's tag the right holder class.
	 */
	public enum RowType {
		Left, Right, LeftAttachment, RightAttachment, Date
	}

	/**
	 * Empty base type, so getView can read any row's tag once and cast it to the concrete holder
	 * that matches the row type.
	 */
	class ViewHolder {
	}

	protected class DateViewHolder extends ViewHolder {
		protected TextView dateTextView;
	}

	/**
	 * The exclamation and timeLayout views are looked up only for Right rows; in Left rows they
	 * stay null and the Left branch never touches them.
	 */
	protected class MsgViewHolder extends ViewHolder {
		protected TextView msgTextView;
		protected FlexibleTextView timeTextView;
		protected View timeLayout;
		protected LinearLayout msgContentLayout;
		protected TextView exclamation;
	}

	/**
	 * The exclamation view is looked up only for RightAttachment rows. pendingTask keeps the
	 * decode started for this row so that a later bind of the same recycled row can cancel it.
	 */
	protected class MMSViewHolder extends ViewHolder {
		protected FlexibleTextView timeTextView;
		protected LinearLayout downloadLayout;
		protected ImageView imgView;
		protected RelativeLayout msgContentLayout;
		protected LinearLayout functionLayout;
		protected TextView chatButtonLeft;
		protected TextView chatButtonRight;
		protected TextView chatButtonSingle;
		protected View playImageLayout;
		protected View progressBar;
		protected TextView exclamation;
		protected View timeLayout;
		protected BitmapWorkerTask pendingTask;
	}

	protected class AttachmentMessageView extends ViewHolder {
		protected TextView fileDescTextView;
	}

	/**
	 * Called when the exclamation mark on an outgoing row is tapped, with the chat bound to that
	 * row at its last bind.
	 */
	public interface MessageOnClickListener {
		public void onExclamationClicked(AonChat chat);
	}

	/**
	 * Starts with an empty item list, so items are added later through the ArrayAdapter methods.
	 * smartVip must be non-null because its theme is read here. The logging tag settings are
	 * static, so they apply to every LogManager user in the process.
	 */
	public ChatDetailsListAdapter(Activity activity,
			LruCache<Long, Bitmap> memoryCache, AonChatRoom chatroom,
			SecondaryNumber smartVip, MessageOnClickListener listener)
			throws Exception {
		super(activity, R.layout.list_item_chat_left);

		mMemoryCache = memoryCache;
		mActivity = activity;
		mContext = activity;
		mApplication = (AonApplication) activity.getApplication();
		mTheme = smartVip.getTheme();
		mDateMap = new HashMap<Integer, Long>();
		mLogManager = new LogManager();
		LogManager.setLogTagType(LogManager.LogTagType.TEXT);
		LogManager.setLogTag("AoN");

		mImageManager = new ImageManager();

		mChatCoor = new ChatDetailsCoordinator(activity, mActivity);
		mRecordingCoor = new RecordingCoordinator();

		mMessageOnClickListener = listener;
	}

	/**
	 * Same setup as the other constructor, but backs the adapter with the given list and keeps the
	 * separate context for building URIs.
	 */
	public ChatDetailsListAdapter(Activity activity, List<Object> objects,
			LruCache<Long, Bitmap> memoryCache, AonChatRoom chatroom,
			SecondaryNumber smartVip, MessageOnClickListener listener,
			Context context)
			throws Exception {
		super(activity, R.layout.list_item_chat_left, objects);

		mMemoryCache = memoryCache;
		mActivity = activity;
		mApplication = (AonApplication) activity.getApplication();
		mContext = context;
		mTheme = smartVip.getTheme();
		mDateMap = new HashMap<Integer, Long>();
		mLogManager = new LogManager();
		LogManager.setLogTagType(LogManager.LogTagType.TEXT);
		LogManager.setLogTag("AoN");

		mImageManager = new ImageManager();

		mChatCoor = new ChatDetailsCoordinator(activity, mActivity);
		mRecordingCoor = new RecordingCoordinator();

		mMessageOnClickListener = listener;
	}

	/**
	 * Returns five, one type per RowType constant, so the list keeps a separate recycle pool for
	 * each kind of row.
	 */
	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	/**
	 * Example: a position registered in mDateMap returns Date, ordinal 4, whatever object sits
	 * there. An unregistered position holding a chat sent by this user with media returns
	 * RightAttachment, ordinal 3, and an incoming text chat returns Left, ordinal 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if (this.mDateMap.containsKey(position)) {
			return RowType.Date.ordinal();
		}
		// Every position not in mDateMap must hold an AonChat; a Long left at an unregistered
		// position makes this cast throw ClassCastException.
		AonChat chat = (AonChat) getItem(position);
		if (isChatSentBySelf(chat)) {
			if (chat.hasMedia()) {
				return RowType.RightAttachment.ordinal();
			} else {
				return RowType.Right.ordinal();
			}
		} else {
			if (chat.hasMedia()) {
				return RowType.LeftAttachment.ordinal();
			} else {
				return RowType.Left.ordinal();
			}
		}
	}

	private boolean isChatSentBySelf(AonChat chat) {
		return chat.isSendByMe();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Builds or reuses the row for a position in two stages. First it picks the holder and layout
	 * from the row type, then it binds the date or chat data. Each bind resets every view whose
	 * state depends on the chat, because convertView may still show a different chat of the same
	 * type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// A negative position returns null without creating a row.
		if (position < 0) {
			return view;
		}
		ViewHolder viewHolder = null;
		RowType rowType = RowType.values()[getItemViewType(position)];

		// With no recycled view, the layout for this row type is inflated with a null parent, so
		// the layout_* attributes on the XML root are not applied, and each child view is looked
		// up once into a new holder.
		if (convertView == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			switch (rowType) {
			case Date:
				viewHolder = new DateViewHolder();
				view = inflater.inflate(R.layout.list_item_chat_date, null);
				((DateViewHolder) viewHolder).dateTextView = (TextView) view
						.findViewById(R.id.chat_date_row_date);
				break;
			case Left:
				viewHolder = new MsgViewHolder();
				view = inflater.inflate(R.layout.list_item_chat_left, null);
				((MsgViewHolder) viewHolder).msgTextView = (TextView) view
						.findViewById(R.id.message_content);
				((MsgViewHolder) viewHolder).timeTextView = (FlexibleTextView) view
						.findViewById(R.id.message_time);

				((MsgViewHolder) viewHolder).msgContentLayout = (LinearLayout) view
						.findViewById(R.id.message_content_layout);
				break;
			case LeftAttachment:
				viewHolder = new MMSViewHolder();
				view = inflater.inflate(R.layout.list_item_chat_mms_left, null);
				((MMSViewHolder) viewHolder).imgView = (ImageView) view
						.findViewById(R.id.message_content);
				((MMSViewHolder) viewHolder).timeTextView = (FlexibleTextView) view
						.findViewById(R.id.message_time);
				((MMSViewHolder) viewHolder).msgContentLayout = (RelativeLayout) view
						.findViewById(R.id.message_content_layout);
				((MMSViewHolder) viewHolder).functionLayout = (LinearLayout) view
						.findViewById(R.id.message_function_layout);
				((MMSViewHolder) viewHolder).downloadLayout = (LinearLayout) view
						.findViewById(R.id.message_download_layout);
				((MMSViewHolder) viewHolder).chatButtonLeft = (TextView) view
						.findViewById(R.id.message_function_left_btn);
				((MMSViewHolder) viewHolder).chatButtonRight = (TextView) view
						.findViewById(R.id.message_function_right_btn);
				((MMSViewHolder) viewHolder).chatButtonSingle = (TextView) view
						.findViewById(R.id.message_function_single_btn);
				((MMSViewHolder) viewHolder).playImageLayout = view
						.findViewById(R.id.message_play_image_layout);
				((MMSViewHolder) viewHolder).progressBar = view
						.findViewById(R.id.message_progressbar_layout);
				break;
			case Right:
				viewHolder = new MsgViewHolder();
				view = inflater.inflate(R.layout.list_item_chat_right, null);
				((MsgViewHolder) viewHolder).msgTextView = (TextView) view
						.findViewById(R.id.message_content);
				((MsgViewHolder) viewHolder).timeTextView = (FlexibleTextView) view
						.findViewById(R.id.message_time);
				((MsgViewHolder) viewHolder).msgContentLayout = (LinearLayout) view
						.findViewById(R.id.message_content_layout);
				((MsgViewHolder) viewHolder).exclamation = (TextView) view
						.findViewById(R.id.message_exclamation_img);
				((MsgViewHolder) viewHolder).timeLayout = view
						.findViewById(R.id.message_time_layout);
				break;
			case RightAttachment:
				viewHolder = new MMSViewHolder();
				view = inflater.inflate(R.layout.list_item_chat_mms_right, null);
				((MMSViewHolder) viewHolder).imgView = (ImageView) view
						.findViewById(R.id.message_content);
				((MMSViewHolder) viewHolder).timeTextView = (FlexibleTextView) view
						.findViewById(R.id.message_time);
				((MMSViewHolder) viewHolder).msgContentLayout = (RelativeLayout) view
						.findViewById(R.id.message_content_layout);
				((MMSViewHolder) viewHolder).functionLayout = (LinearLayout) view
						.findViewById(R.id.message_function_layout);
				((MMSViewHolder) viewHolder).downloadLayout = (LinearLayout) view
						.findViewById(R.id.message_download_layout);
				((MMSViewHolder) viewHolder).chatButtonLeft = (TextView) view
						.findViewById(R.id.message_function_left_btn);
				((MMSViewHolder) viewHolder).chatButtonRight = (TextView) view
						.findViewById(R.id.message_function_right_btn);
				((MMSViewHolder) viewHolder).chatButtonSingle = (TextView) view
						.findViewById(R.id.message_function_single_btn);
				((MMSViewHolder) viewHolder).playImageLayout = view
						.findViewById(R.id.message_play_image_layout);
				((MMSViewHolder) viewHolder).progressBar = view
						.findViewById(R.id.message_progressbar_layout);
				((MMSViewHolder) viewHolder).exclamation = (TextView) view
						.findViewById(R.id.message_exclamation_img);
				break;
			default:
				view = convertView;
				viewHolder = null;
				break;
			}
			// Storing the holder as the tag lets later reuses of this row skip the findViewById
			// lookups.
			view.setTag(viewHolder);
		} else {
			// Reuse depends on the list only handing back a view created for the same row type, so
			// this tag always casts to the matching holder below.
			view = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A date row shows its Long timestamp. The pattern gives an abbreviated weekday, a
		// two-digit day, the full month name and a four-digit year.
		if (rowType == RowType.Date) {
			long date = (Long) getItem(position);
			DateTime dateTime = new DateTime(date);
			DateTimeFormatter dtf1 = DateTimeFormat
					.forPattern("EE, dd MMMM yyyy");
			String strDate;

			// Chinese shows numeric year, month and day with Chinese unit characters followed by a
			// comma and a space, and the weekday is appended below. English uses the English
			// locale, and any other language uses the same pattern with simplified Chinese names.
			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
				strDate = DateTimeFormat.forPattern("yyyy年M月d日, ")
						.withLocale(Locale.ENGLISH).print(dateTime);
			} else if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
				strDate = dtf1.withLocale(Locale.ENGLISH).print(dateTime);
			} else {
				strDate = dtf1.withLocale(Locale.SIMPLIFIED_CHINESE).print(
						dateTime);
			}

			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
				// Joda-Time's "e" pattern prints the ISO day-of-week number, 1 for Monday through
				// 7 for Sunday, and the chain maps it to a Chinese weekday name; any other text
				// appends nothing.
				String weekday = DateTimeFormat.forPattern("e").print(dateTime);
				strDate += weekday.equals("1") ? "星期一"
						: (weekday.equals("2") ? "星期二" : weekday.equals("3") ? "星期三"
								: (weekday.equals("4") ? "星期四" : (weekday
										.equals("5") ? "星期五" : (weekday
										.equals("6") ? "星期六"
										: (weekday.equals("7") ? "星期日" : "")))));
			}

			((DateViewHolder) viewHolder).dateTextView.setText(strDate);
		} else {
			// Every non-date row is bound from its AonChat.
			AonChat chat = (AonChat) getItem(position);

			LogManager.i(TAG, "getView Chat Id:" + chat.getId() + "; position:"
					+ position + "; Chatroom Id: " + chat.getChatRoomId()
					+ "; Chat Message:" + chat.getMessage() + "; Medai Type:"
					+ chat.getMediaType() + "; isBranchChat?"
					+ (chat.getReferenceChat() != null) + "; Path:"
					+ chat.getMediaFilename());

			// The chat is marked read each time its row is bound, including repeated binds as the
			// row scrolls back into view.
			mChatCoor.setChatRead(chat);
			// Only hours and minutes are shown, and a non-positive create time gives an empty
			// label.
			String date = formatDate(chat.getCreateTime());
			switch (rowType) {
			
			// An incoming text bubble uses the fixed incoming drawable, looked up by name through
			// getResourcesId.
			case Left:
				((MsgViewHolder) viewHolder).msgTextView.setText(chat
						.getMessage());
				((MsgViewHolder) viewHolder).msgTextView.setTextColor(mActivity
						.getResources().getColor(R.color.chat_left_text));
				((MsgViewHolder) viewHolder).timeTextView.setText(date);
				((MsgViewHolder) viewHolder).timeTextView
						.setFontType(AonFontType.Light);

				((MsgViewHolder) viewHolder).msgContentLayout
						.setBackgroundResource((getResourcesId("img_chat_in")));
				break;
				
			case Right:
				// The final copy lets the anonymous listener capture this chat. The listener is
				// set again on every bind, so a reused row reports its current chat and not the
				// one it showed before.
				final AonChat currentChat = chat;
				((MsgViewHolder) viewHolder).msgTextView.setText(chat
						.getMessage());
				((MsgViewHolder) viewHolder).timeTextView.setText(date);
				((MsgViewHolder) viewHolder).timeTextView
						.setFontType(AonFontType.Light);
				((MsgViewHolder) viewHolder).msgTextView.setTextColor(mActivity
						.getResources().getColor(R.color.chat_right_text));

				((MsgViewHolder) viewHolder).msgContentLayout
						.setBackgroundResource((getResourcesId("img_chat_out_"
								+ mTheme.getSuffix())));

				// The warning mark shows when the sent flag is false. For a chat that has a
				// reference chat, the reference chat's flag decides instead of the chat's own. The
				// time layout is visible in both cases.
				if( (chat.getReferenceChat() != null) ? !chat.getReferenceChat().isSent() : !chat.isSent()){
					((MsgViewHolder) viewHolder).exclamation.setVisibility(View.VISIBLE);
					((MsgViewHolder) viewHolder).timeLayout.setVisibility(View.VISIBLE);
				}else{
					((MsgViewHolder) viewHolder).exclamation.setVisibility(View.GONE);
					((MsgViewHolder) viewHolder).timeLayout.setVisibility(View.VISIBLE);
				}
				
				((MsgViewHolder) viewHolder).exclamation
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMessageOnClickListener
										.onExclamationClicked(currentChat);
							}
						});
				break;
				
			// Incoming attachment row: the right button only gets its forward label here, and the
			// left button and the image get handlers that depend on the media type.
			case LeftAttachment:
				final AonChat currentChat3 = chat;
				((MMSViewHolder) viewHolder).timeTextView.setText(date);
				((MMSViewHolder) viewHolder).timeTextView
						.setFontType(AonFontType.Light);
				((MMSViewHolder) viewHolder).msgContentLayout
						.setBackgroundResource((getResourcesId("img_chat_in")));
				((MMSViewHolder) viewHolder).chatButtonRight.setText(mApplication
						.getStringByApp(R.array.btn_forward));

				((MMSViewHolder) viewHolder).imgView
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {
								mActivity.openContextMenu(view);
								return true;
							}
						});
				((MMSViewHolder) viewHolder).playImageLayout
						.setVisibility(View.GONE);
				
				// The play overlay was hidden just above and only the video branch shows it again,
				// so a recycled row does not keep it. The media type is matched by prefix, so for
				// example image/png takes the image branch, and a type with none of the three
				// prefixes skips the button and size setup.
				if (chat.getMediaType().startsWith("image")) {
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setText(mApplication
									.getStringByApp(R.array.btn_view));
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The viewer receives the full media path under "image_path".
									// The chat is recorded before the launch so that when the
									// result for request code 98 returns, getLastViewImageChat
									// tells which chat was viewed.
									Intent intent = new Intent(mActivity,
											ViewImageActivity.class);
									intent.putExtra("image_path",
											mChatCoor
													.getMediaFullPath(currentChat3));
									mLastViewImageChat = currentChat3;
									mActivity.startActivityForResult(intent,
											98);
								}
							});

					((MMSViewHolder) viewHolder).imgView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mActivity,
											ViewImageActivity.class);
									intent.putExtra("image_path",
											mChatCoor
													.getMediaFullPath(currentChat3));
									mLastViewImageChat = currentChat3;
									mActivity.startActivityForResult(intent,
											98);
								}
							});
					// The bubble gets a fixed image size from dimens and is pinned to the left for
					// incoming rows. The params are set on every bind because a recycled row may
					// have been sized for audio or video.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_image_width),
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_image_height));
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

					((MMSViewHolder) viewHolder).msgContentLayout
							.setLayoutParams(params);
				} else if (chat.getMediaType().startsWith("audio")) {
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setText(mApplication
									.getStringByApp(R.array.btn_open));
					((MMSViewHolder) viewHolder).imgView.setImageDrawable(null);
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openAudio(currentChat3);
								}
							});

					((MMSViewHolder) viewHolder).imgView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openAudio(currentChat3);
								}
							});
					// Audio bubbles take their own fixed size, and the image was cleared above so
					// the previous thumbnail does not show before the audio icon loads.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_audio_width),
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_audio_height));
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					((MMSViewHolder) viewHolder).msgContentLayout
							.setLayoutParams(params);
				} else if (chat.getMediaType().startsWith("video")) {
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setText(mApplication
									.getStringByApp(R.array.btn_open));
					((MMSViewHolder) viewHolder).imgView.setImageDrawable(null);
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openVideo(currentChat3);
								}
							});

					((MMSViewHolder) viewHolder).imgView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openVideo(currentChat3);
								}
							});
					// Video rows get the video size and the play overlay; the thumbnail itself
					// comes from the background decode below.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_video_width),
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_video_height));
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					((MMSViewHolder) viewHolder).msgContentLayout
							.setLayoutParams(params);
					((MMSViewHolder) viewHolder).playImageLayout
							.setVisibility(View.VISIBLE);
				}
				break;
				
			// Outgoing attachment row: it uses the theme's outgoing bubble, a warning mark driven
			// by the sent flag, and the same per-media-type handlers as incoming rows, but is
			// pinned to the right.
			case RightAttachment:
				final AonChat currentChat2 = chat;
				((MMSViewHolder) viewHolder).timeTextView.setText(date);
				((MMSViewHolder) viewHolder).timeTextView
						.setFontType(AonFontType.Light);
				((MMSViewHolder) viewHolder).msgContentLayout
						.setBackgroundResource(getResourcesId("img_chat_out_"
								+ mTheme.getSuffix()));
				((MMSViewHolder) viewHolder).chatButtonRight.setText(mApplication
						.getStringByApp(R.array.btn_forward));
				
				// Same rule as for outgoing text rows: the reference chat's sent flag is used when
				// there is one. The time text is visible in both cases.
				if( (chat.getReferenceChat() != null) ? !chat.getReferenceChat().isSent() : !chat.isSent()){
					((MMSViewHolder) viewHolder).exclamation.setVisibility(View.VISIBLE);
					((MMSViewHolder) viewHolder).timeTextView.setVisibility(View.VISIBLE);
				}else{
					((MMSViewHolder) viewHolder).exclamation.setVisibility(View.GONE);
					((MMSViewHolder) viewHolder).timeTextView.setVisibility(View.VISIBLE);
				}
				
				((MMSViewHolder) viewHolder).exclamation
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMessageOnClickListener
										.onExclamationClicked(currentChat2);
							}
						});
				((MMSViewHolder) viewHolder).imgView
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {
								mActivity.openContextMenu(view);
								return true;
							}
						});

				((MMSViewHolder) viewHolder).playImageLayout
						.setVisibility(View.GONE);
				if (chat.getMediaType().startsWith("image")) {
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setText(mApplication
									.getStringByApp(R.array.btn_view));
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mActivity,
											ViewImageActivity.class);
									intent.putExtra("image_path",
											mChatCoor
													.getMediaFullPath(currentChat2));
									mLastViewImageChat = currentChat2;
									mActivity.startActivityForResult(intent,
											98);
								}
							});

					((MMSViewHolder) viewHolder).imgView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mActivity,
											ViewImageActivity.class);
									intent.putExtra("image_path",
											mChatCoor
													.getMediaFullPath(currentChat2));
									mLastViewImageChat = currentChat2;
									mActivity.startActivityForResult(intent,
											98);
								}
							});
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_image_width),
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_image_height));
					// Outgoing image bubbles are pinned to the right edge of the row.
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					((MMSViewHolder) viewHolder).msgContentLayout
							.setLayoutParams(params);
				} else if (chat.getMediaType().startsWith("audio")) {
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setText(mApplication
									.getStringByApp(R.array.btn_open));
					((MMSViewHolder) viewHolder).imgView.setImageDrawable(null);
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									LogManager
											.i(TAG,
													"media type audio chatButtonLeft listner ");
									openAudio(currentChat2);
								}
							});

					((MMSViewHolder) viewHolder).imgView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openAudio(currentChat2);
								}
							});
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_audio_width),
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_audio_height));
					// Outgoing audio bubbles use the audio size, pinned to the right.
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					((MMSViewHolder) viewHolder).msgContentLayout
							.setLayoutParams(params);
				} else if (chat.getMediaType().startsWith("video")) {
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setText(mApplication
									.getStringByApp(R.array.btn_open));
					((MMSViewHolder) viewHolder).imgView.setImageDrawable(null);
					((MMSViewHolder) viewHolder).chatButtonLeft
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openVideo(currentChat2);
								}
							});

					((MMSViewHolder) viewHolder).imgView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openVideo(currentChat2);
								}
							});
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_video_width),
							mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.chat_details_row_video_height));
					// Outgoing video bubbles use the video size and show the play overlay, pinned
					// to the right.
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					((MMSViewHolder) viewHolder).msgContentLayout
							.setLayoutParams(params);
					((MMSViewHolder) viewHolder).playImageLayout
							.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			// Every media row, whatever its media type, loads its picture through the cache and
			// the decode task.
			if (chat.hasMedia()) {
				String id;
				// A null or empty id counts as "0", and any other id must be a decimal number,
				// since Long.parseLong throws NumberFormatException otherwise.
				if (chat.getId() == null || chat.getId().equals("")) {
					id = "0";
				} else {
					id = chat.getId();
				}
				LogManager.i(TAG, "media file name:" + chat.getMediaFilename());

				// cache key combines the creation time and the chat id
				Bitmap bitmap = null;
				// Example: a create time of 1000 and an id of "25" give key 1025.
				long key = chat.getCreateTime() + Long.parseLong(id);
				bitmap = getBitmapFromMemCache(key);
				// A recycled row may still have a decode running for its previous chat.
				if (((MMSViewHolder) viewHolder).pendingTask != null) {
					((MMSViewHolder) viewHolder).pendingTask.cancel(false);
					((MMSViewHolder) viewHolder).pendingTask = null;
				}

				// On a cache miss a new task runs on the shared thread pool, so several rows
				// decode in parallel, and it is kept in the holder for later cancellation. On a
				// hit the cached bitmap is shown at once and the spinner is hidden.
				if (bitmap == null) {

					String filePath = mChatCoor.getMediaFullPath(chat);
					LogManager.i(TAG, "file path:" + filePath);

					BitmapWorkerTask task = new BitmapWorkerTask(
							((MMSViewHolder) viewHolder).imgView,
							chat.getMediaType(), filePath,
							((MMSViewHolder) viewHolder).progressBar);
					task.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, key);
					((MMSViewHolder) viewHolder).pendingTask = task;
				} else {
					((MMSViewHolder) viewHolder).progressBar
							.setVisibility(View.GONE);
					((MMSViewHolder) viewHolder).imgView
							.setImageBitmap(bitmap);
					((MMSViewHolder) viewHolder).imgView
							.setVisibility(View.VISIBLE);
				}
			} else {
				LogManager.i(TAG, "currentChat don't have media");
			}
		}

		return view;
	}

	/**
	 * Decodes one row's picture in the background and writes it into the shared cache. It holds
	 * the row's views only weakly, so a pending decode does not keep a scrapped row alive. A task
	 * cancelled from getView still finishes doInBackground and caches its result, but AsyncTask
	 * does not call onPostExecute, so it never writes into a row that was reused.
	 */
	class BitmapWorkerTask extends AsyncTask<Long, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private final WeakReference<View> progressBarReference;
		private String mMsgType;
		private String mFilePath;

		public BitmapWorkerTask(ImageView imageView, String msgType,
				String filePath, View progressbar) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
			progressBarReference = new WeakReference<View>(progressbar);
			this.mMsgType = msgType;
			this.mFilePath = filePath;
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Long... params) {
			// The single argument is the cache key computed in getView for this chat.
			long imageKey = params[0];
			Bitmap bitmap = null;
			LogManager.i("BitmapWorkerTask", "file path:" + mFilePath);
			LogManager.i("BitmapWorkerTask","mMsgType:" + mMsgType);
			// For images, a missing file returns null before anything is cached, so onPostExecute
			// changes nothing and the spinner stays visible with the image hidden.
			if (mMsgType.startsWith("image")) {

				File file = FileManager.getExternalStoragePublicDirectoryFile(mFilePath);
				LogManager.i("BitmapWorkerTask", "file exist? " + file.exists());
				if (!file.exists()) {
					return null;
				}

				// The image goes through ImageManager with the value 400 rather than through a
				// full-size decode.
				bitmap = mImageManager.decodeFileWithWidthHeight(file,
						400);
			} else if (mMsgType.startsWith("audio")) {
				// Audio rows show a bundled icon, which is cached under the chat's key like any
				// other thumbnail.
				bitmap = BitmapFactory.decodeResource(mActivity
						.getResources(), R.drawable.img_audio_attachment);
			} else if (mMsgType.startsWith("video")) {
			        // A video gets a MINI_KIND frame from ThumbnailUtils, which returns null if no
			        // frame can be taken; a null result is logged below and not cached.
			        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(FileManager.getExternalStoragePublicDirectoryFile(mFilePath).getAbsolutePath(), Thumbnails.MINI_KIND);
			        bitmap = thumb;
			} 

			// This cache write runs on the worker thread; the androidx LruCache synchronizes its
			// own operations.
			if (bitmap != null) {
				addBitmapToMemoryCache(imageKey, bitmap);
			} else {
				LogManager.w("BitmapWorkerTask", "bitmap is null after decoded");
			}
			return bitmap;
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap leaves the state set in onPreExecute. Otherwise each view still
			// reachable through its weak reference is updated on the UI thread.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final View progressbar = progressBarReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				}
				if (progressbar != null) {
					progressbar.setVisibility(View.GONE);
				}

			} else {
				LogManager.i("BitmapWorkerTask", "onPost bitmap == null");
			}
		}

		@Override
		protected void onPreExecute() {
			if (imageViewReference != null) {
				final ImageView imageView = imageViewReference.get();
				final View progressbar = progressBarReference.get();
				if (imageView != null) {
					imageView.setVisibility(View.INVISIBLE);
				}
				if (progressbar != null) {
					progressbar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The lookup only changes what is logged. The put always runs and replaces any bitmap already
	 * cached under the key.
	 */
	private void addBitmapToMemoryCache(long key, Bitmap bitmap) {
		LogManager.i("addBitmapToMemoryCache", "key:" + key);
		if (getBitmapFromMemCache(key) == null) {
			LogManager.i("addBitmapToMemoryCache",
					"cache does not contain that key");
		} else {
			LogManager.i("addBitmapToMemoryCache",
					"cache contains that key, skip putting");
		}
		mMemoryCache.put(key, bitmap);
	}

	/**
	 * Returns null on a miss, which makes getView start a decode.
	 */
	private Bitmap getBitmapFromMemCache(long key) {
		return mMemoryCache.get(key);
	}

	private Bitmap decodeSampledBitmapFromUri(String imagePath, int reqWidth,
			int reqHeight) throws IOException {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileInputStream inputStream = mActivity.openFileInput(imagePath);
		BitmapFactory.decodeStream(inputStream, null, options);
		inputStream.close();

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		inputStream = mActivity.openFileInput(imagePath);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		inputStream.close();
		return bitmap;
	}

	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns the 24-hour time of day, so for example 9:05 in the evening prints "21:05". The
	 * locale follows the app language, but this pattern contains only digits.
	 */
	private String formatDate(long time) {
		if (time <= 0) {
			return "";
		}

		DateTime dt = new DateTime(time);
		DateTimeFormatter dtf1 = DateTimeFormat.forPattern("HH:mm");
		DateTimeFormatter dtf3 = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
			dtf1 = dtf1.withLocale(Locale.CHINESE);
			dtf3 = dtf3.withLocale(Locale.CHINESE);
		} else {
			dtf1 = dtf1.withLocale(Locale.ENGLISH);
			dtf3 = dtf3.withLocale(Locale.ENGLISH);
		}
		return dtf1.print(dt);
	}

	private int getAudioDuration(AonChat chat) {
		return mRecordingCoor.getAudioDuration(mChatCoor
				.getMediaFullPath(chat));
	}

	private void openAudio(AonChat chat) {
		LogManager.i(TAG, "openAudio: " + chat.getMediaFilename());
		LogManager.i(TAG, "full path: "
				+ mChatCoor.getMediaFullPath(chat));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File audioFile = FileManager.getExternalStoragePublicDirectoryFile(mChatCoor
				.getMediaFullPath(chat));
		Uri audioUri = UriForFile.getUriForExternalFile(mContext, audioFile);
		intent.setDataAndType(audioUri, "audio/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		// grant the file URI to every app that can handle the intent
		List<ResolveInfo> resInfoList =mActivity.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			mActivity.grantUriPermission(packageName, audioUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		mActivity.startActivity(intent);
	}

	private void openVideo(AonChat chat) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File videoFile = FileManager.getExternalStoragePublicDirectoryFile(mChatCoor
				.getMediaFullPath(chat));
		Uri videoUri = UriForFile.getUriForFile(mContext, videoFile);
		intent.setDataAndType(videoUri, "video/*");
		// grant the file URI to every app that can handle the intent
		List<ResolveInfo> resInfoList =mActivity.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			mActivity.grantUriPermission(packageName, videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		mActivity.startActivity(intent);
	}

	/**
	 * Resolves a drawable by name at run time, for example "img_chat_out_" plus the theme suffix.
	 * It returns 0 when no drawable has that name, and setBackgroundResource(0) removes the bubble
	 * background.
	 */
	protected int getResourcesId(String name) {
		return mActivity.getResources().getIdentifier(name, "drawable",
				mActivity.getPackageName());
	}

	/**
	 * Registers a position as a date header. This does not add an item: the caller must put the
	 * Long timestamp at the same adapter position. Entries are keyed by position, so inserting
	 * items before them leaves these keys where they were.
	 */
	public void addDatePosition(int position, long date) {
		this.mDateMap.put(position, date);
	}

	/**
	 * Returns the live map, so any change the caller makes to it changes the row types
	 * getItemViewType reports.
	 */
	public HashMap<Integer, Long> getDateMap() {
		return this.mDateMap;
	}

	/**
	 * Meant to be read when the image viewer's result arrives; it is null until a view action has
	 * run.
	 */
	public AonChat getLastViewImageChat() {
		return mLastViewImageChat;
	}
}
