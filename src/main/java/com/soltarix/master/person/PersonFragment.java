/*
 * Runs the personal-centre screen, a fragment that shows login state, nickname, avatar, push
 * setting and version status, and routes taps on its rows to other activities or to login and
 * logout dialogs. Changing the avatar is a chain of activity results: a bottom sheet leads to the
 * camera or the gallery, either result goes to the system cropper, and the cropped bitmap is
 * written as a JPEG under ALBUM_PATH. That file is then uploaded as an AVFile, and its URL is
 * stored in preferences and in the current user's "avatar" field. The camera path and the crop
 * step share tempFile, and the request codes tell onActivityResult which step has just finished.
 */
package com.soltarix.master.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarix.master.BaseFragment;
import com.soltarix.master.R;
import com.soltarix.master.imageManager.ImageDownloaderCallback;
import com.soltarix.master.imageManager.ImageManager;
import com.soltarix.master.person.model.UserInfo;
import com.soltarix.master.utils.ApplicationUtils;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.utils.PreferencesUtil;
import com.soltarix.master.utils.StringUtils;
import com.soltarix.master.view.BottomViewDialog;
import com.soltarix.master.view.SwitchButton;
import com.soltarix.master.view.TopBarView;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Every view field is filled by onCreateView, so the click, dialog and result handlers assume the
 * view has already been inflated.
 */
public class PersonFragment extends BaseFragment implements OnClickListener {

	private LayoutInflater mInflater;
	private View mView;
	private Button button_login;
	private TopBarView mTopBarView;
	private LinearLayout person_center_package;
	private LinearLayout person_center_new_play;
	private LinearLayout person_center_new_version;
	private LinearLayout person_center_message;
	private LinearLayout person_center_about;
	private LinearLayout person_center_talk;
	private ImageManager imageManager;

	private TextView text_nickname;
	private ImageView image_face;
	/**
	 * The name is computed once, when the fragment is constructed. That one path is the camera
	 * output, the crop input after a photo is taken, and the file deleted once cropping returns.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	private Uri photoUri;

	/**
	 * Request codes for startActivityForResult. Both the photo and the pick results lead to a
	 * crop, and the crop result leads to saving and uploading.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final int SELECT_PIC_BY_CUT_PHOTO = 3;

	private LinearLayout linear_person_information;
	private UserInfo info;

	public static final String KEY_PHOTO_PATH = "photo_path";


	private ApplicationUtils.AnimateFirstDisplayListener animateFirstListener = new ApplicationUtils.AnimateFirstDisplayListener();


	/**
	 * Ends with a slash so that a bare file name can be appended directly, as saveFile and
	 * saveMyBitmap do.
	 */
	private String ALBUM_PATH = Environment.getExternalStorageDirectory().getPath() + "/appgame/face/image/";
	/**
	 * Full local path of the most recently saved avatar, set just before that file is uploaded.
	 */
	private String picPath;
	private SwitchButton save_push_msg_checkbox;
	private TextView text_view_new_version_tip;
	private Intent lastIntent;

	/**
	 * Ends the analytics session opened in onResume under the same tag, so the two must keep
	 * matching names.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd("person-fragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("person-fragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mView = inflater.inflate(R.layout.person_fragment, container, false);
		initView();
		return mView;
	}

	/**
	 * The order matters: setClick registers listeners on fields that setView has just looked up.
	 */
	private void initView() {
		initTopBar();
		setView();
		setClick();
	}

	private void setView() {
		button_login = (Button) mView.findViewById(R.id.button_login);

		person_center_talk = (LinearLayout) mView
				.findViewById(R.id.person_center_talk);
		person_center_package = (LinearLayout) mView
				.findViewById(R.id.person_center_package);
		person_center_new_play = (LinearLayout) mView
				.findViewById(R.id.person_center_new_play);
		save_push_msg_checkbox = (SwitchButton) mView
				.findViewById(R.id.save_push_msg_checkbox);
		image_face = (ImageView) mView.findViewById(R.id.image_face);
		person_center_message = (LinearLayout) mView
				.findViewById(R.id.person_center_message);
		person_center_about = (LinearLayout) mView
				.findViewById(R.id.person_center_about);
		person_center_new_version = (LinearLayout) mView
				.findViewById(R.id.person_center_new_version);

		linear_person_information = (LinearLayout) mView
				.findViewById(R.id.linear_person_information);
		text_nickname = (TextView) mView.findViewById(R.id.text_nickname);
		text_view_new_version_tip = (TextView) mView.findViewById(R.id.text_view_new_version_tip);
		// The version tip colour and text come from a stored flag; the same flag decides what the
		// version row does when tapped.
		if (PreferencesUtil.getIsOldByPreferences()) {
			text_view_new_version_tip.setTextColor(getResources().getColor(R.color.red));
			text_view_new_version_tip.setText("有新版本");
		}else {
			
			text_view_new_version_tip.setTextColor(getResources().getColor(R.color.tv_myguanzhu));
			text_view_new_version_tip.setText("已是最新版本");
		}
		setPersonInformation();
		// The stored state is applied before the listener is attached, so this initial setChecked
		// does not write the preference back.
		save_push_msg_checkbox.setChecked(PreferencesUtil
				.getIsPushedByPreferences());

		save_push_msg_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						LogUtils.e("isChecked", "isChecked" + isChecked);
						PreferencesUtil.setIsPushedToPreferences(isChecked);
					}

				});
	}

	private void setClick() {
		button_login.setOnClickListener(this);
		person_center_package.setOnClickListener(this);
		person_center_new_play.setOnClickListener(this);
		person_center_message.setOnClickListener(this);
		person_center_about.setOnClickListener(this);
		person_center_new_version.setOnClickListener(this);
		linear_person_information.setOnClickListener(this);

		person_center_talk.setOnClickListener(this);
	}

	private void initTopBar() {
		mTopBarView = getTopBarView();
		// The bar is configured but hidden, so this title is not visible on this screen.
		mTopBarView.setMode(1);
		mTopBarView.setVisibility(View.GONE);

		mTopBarView.setTitle("个人");

	}

	/**
	 * An empty or null URL leaves the current image unchanged. Otherwise a cached bitmap is shown
	 * at once, or an asynchronous download is started. A null download result also leaves the
	 * image unchanged.
	 */
	private void showPersonPic(String uri) {

		LogUtils.e("picUrl", "头像picUrl:" + uri);
		if (!StringUtils.isEmpty(uri)) {
			LogUtils.e("picUrl", "头像picUrl:" + uri);
			String dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DCIM/.thumbnails";
			File file_dir = new File(dir);
			if (imageManager == null) {
				imageManager = new ImageManager(getActivity(), file_dir, 30);
			}
			if (uri != null) {
				// use the cached avatar if present, otherwise download it
				Bitmap bitmap = imageManager.getBitmap(uri);
				if (bitmap != null) {
					image_face.setImageBitmap(createCircleImage(bitmap));
				} else {

					imageManager.loadImage(uri, 0,
							new ImageDownloaderCallback() {

								public void onImageLoaded(Bitmap resource,
										String url, int position) {
									if (resource != null) {
										image_face
												.setImageBitmap(createCircleImage(resource));
										Log.e("touxiang", "touxiang");
									} else {

										Log.e("touxiang", "touxiangkong");
									}
								}
							});

				}

			}

		}

	}

	/**
	 * Login state comes from preferences, not from AVUser. If the flag is set but there is no
	 * current user, only the button label changes. An empty nickname keeps whatever text was
	 * already showing.
	 */
	private void setPersonInformation() {
		if (PreferencesUtil.getIsLoginedByPreferences()) {
			AVUser user = AVUser.getCurrentUser();
			if (user != null) {
				String nickName = user.getString("nickname");
				if (!StringUtils.isEmpty(nickName)) {
					text_nickname.setText(nickName);
				}
				String picUri = user.getString("avatar");
				showPersonPic(picUri);
			}
			button_login.setText("注  销");

		} else {
			setLogout();
		}

	}

	/**
	 * Restores the logged-out defaults: the app name as nickname, the bundled face drawable and
	 * the login label.
	 */
	private void setLogout() {
		text_nickname.setText(getResources().getString(R.string.app_name));
		image_face.setImageResource(R.drawable.person_center_image_face);
		button_login.setText("登  录");

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_login:

			// When logged in, this button logs out through a confirmation dialog. The UI is reset
			// only when the dialog reports success.
			if (PreferencesUtil.getIsLoginedByPreferences()) {
				LoginUtil.showlogoutDialog(getActivity(),
						new LoginUtil.OnLogoutListener() {
							
							@Override
							public void onLogoutSuccess() {
								 setLogout();
								
							}
						});
			} else {
				login();
			}
			
			break;
		case R.id.linear_person_information:

			if (PreferencesUtil.getIsLoginedByPreferences()) {
				showPicDialog(getActivity());
			} else {
				// Avatar changes need a login. The shared listener refreshes the header once login
				// succeeds.
				LoginUtil.showLoginDialog(getActivity(), listener, "需要登录才能更改头像和昵称");
			}

			break;
		case R.id.person_center_talk:
			// Opens the same activity as the package row, with a "talk" flag, and unlike that row
			// does not check login first.
			Intent intent = new Intent();
			intent.putExtra("talk", true);
			intent.setClass(getActivity(), MyPackageAvtivity.class);
			startActivity(intent);

			break;

		case R.id.person_center_package:

			goMyPackage();

			break;
		case R.id.person_center_new_play:
			startActivity(new Intent(getActivity(), MySaveActivity.class));
			break;
		case R.id.person_center_about:

			startActivity(new Intent(getActivity(), AboutUsActivity.class));

			break;
		case R.id.person_center_new_version:
			// The dialog opens only when the stored flag says the app is out of date; otherwise a
			// toast is shown.
			if (PreferencesUtil.getIsOldByPreferences()) {
			NewVersionUtil.showNewVersionDialog(getActivity());
			}else {
				showToast("当前为最新版本！");
			}
			break;
		}
	}

	public void showPicDialog(final Context c) {
		// The dialog is final so that the button listener can dismiss it before opening the next
		// sheet.
		final BottomViewDialog dialog = new BottomViewDialog(c);

		OnClickListener btn1 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

				showSelectPicDialog(c);

			}
		};

		dialog.showDialog(new String[] { "更改头像" }, new OnClickListener[] { btn1 },
				null);
	}

	public void showSelectPicDialog(Context c) {
		final BottomViewDialog dialog = new BottomViewDialog(c);

		OnClickListener btn1 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

				takePhoto();

			}
		};

		OnClickListener btn2 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

				pickPhoto();

			}
		};

		// The button order matches the listener array: the first button takes a photo, the second
		// picks one from the gallery.
		dialog.showDialog(new String[] { "拍照", "从手机相册中选择" },
				new OnClickListener[] { btn1, btn2 }, null);
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full image to tempFile. That is why the photo branch
	 * of onActivityResult reads tempFile instead of the result intent.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(tempFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
	}

	/**
	 * The pattern has day resolution only, so every call on the same day returns the same name.
	 * saveMyBitmap relies on this when it calls the method twice.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd");
		return dateFormat.format(date) + ".jpg";
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all handling, but the result is still passed to super.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				if (data != null) {
					Uri uri = data.getData();
					crop(uri);
				}
			} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
				LogUtils.e("拍照", "拍照");
				if (ApplicationUtils.isExternalStorageAvailable()) {
					// The photo can be cropped only if external storage, where tempFile lives, is
					// available.
					crop(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}

			} else if (requestCode == SELECT_PIC_BY_CUT_PHOTO) {
				if (data != null) {
					// The bitmap arrives in the "data" extra because crop requested return-data.
					Bitmap bitmap = data.getParcelableExtra("data");
					if (bitmap != null) {
						saveMyBitmap(ALBUM_PATH, bitmap);
					}
				}
				try {
					// The camera temp file is removed whenever a crop result arrives, whether or
					// not a bitmap came back; after a gallery pick it may not exist.
					tempFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// asks the system cropper for a square 250x250 image returned as data
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("return-data", true);

		// The cropped result comes back through onActivityResult under the crop request code.
		startActivityForResult(intent, SELECT_PIC_BY_CUT_PHOTO);
	}

	// masks the bitmap with a circle
	private Bitmap createCircleImage(Bitmap source) {
		// The result is a square the size of the shorter side, for example 250 for a 250x300
		// source, with a circle of radius 125 centred at 125,125. SRC_IN keeps source pixels only
		// where the circle was drawn. Because the source is drawn at 0,0, its top-left square is
		// the part kept.
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		int min = Math.min(source.getWidth(), source.getHeight());
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}

	/**
	 * On a successful upload, the URL goes to preferences and the header is refreshed. The user
	 * record is then saved with the blocking save() on a new thread. If the upload fails, the
	 * callback does nothing.
	 */
	private void savePicToAvos(final String pic) {

		try {
			final AVFile file = AVFile.withAbsoluteLocalPath("mypic.png", pic);
			file.saveInBackground(new SaveCallback() {

				public void done(AVException e) {
					if (e == null) {
						LogUtils.e("file", "file" + file.getUrl());

						final String picuri = file.getUrl();
						PreferencesUtil.setPicUrlToPreferences(picuri);
						showPersonPic(picuri);
						new Thread(new Runnable() {

							public void run() {
								try {
									AVUser currentUser = AVUser.getCurrentUser();
									if (currentUser != null) {
										currentUser.put("avatar", picuri);
										currentUser.save();
										LogUtils.e("avos保存头像", "avos" + picuri);
									}
								} catch (AVException e) {
									e.printStackTrace();
									LogUtils.e("avos保存失败", "avos" + e);
								}
							}
						}).start();

					}
				}
			}, new ProgressCallback() {

				// Upload progress is printed only; nothing in the UI reflects it.
				public void done(Integer percentDone) {
					System.out.println("uploading: " + percentDone);
				}

			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the whole directory chain if needed and writes a JPEG at quality 80. The stream is
	 * closed in finally, and any IOException is passed to the caller.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	/**
	 * picPath and the file written by saveFile come from separate calls to getPhotoFileName, so
	 * they name the same file only when both calls fall on the same day. The upload starts only
	 * after the local write succeeds; a write failure shows a toast.
	 */
	public void saveMyBitmap(String dirPath, Bitmap mBitmap) {

		picPath = dirPath + getPhotoFileName();
		try {
			saveFile(mBitmap, getPhotoFileName());
			savePicToAvos(picPath);
		} catch (IOException e1) {
			e1.printStackTrace();
			showToast("头像保存失败！");
		}

	}

	/**
	 * mkdir creates only the last path segment, so this does nothing when the parent directories
	 * are missing. Exceptions are swallowed.
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Shared by login, goMyPackage and the avatar prompt. On success the refresh is posted to the
	 * UI thread because it touches views. Failure and cancel do nothing.
	 */
	LoginActivity.OnLoginListener listener = new LoginActivity.OnLoginListener() {

		@Override
		public void onLoginSuccess() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setPersonInformation();

				}
			});
		}

		@Override
		public void onLoginFalure(String error) {

		}

		@Override
		public void onLoginCancel() {

		}
	};

	public void login() {
		LoginActivity.startLoginActivity(getActivity(), listener);
	}

	private void goMyPackage() {
		// Gated on the stored login flag, like the avatar row.
		if (PreferencesUtil.getIsLoginedByPreferences()) {
			startActivity(new Intent(getActivity(), MyPackageAvtivity.class));
		} else {
			LoginUtil.showLoginDialog(getActivity(), listener,
					"需要登录才能查看我的礼包");
		}

	}

}
