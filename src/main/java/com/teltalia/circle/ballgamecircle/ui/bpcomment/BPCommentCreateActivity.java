/*
 * Collects the details for a new ball park or merchant entry (the mode comes from the
 * "businessType" extra) and submits them to the server. Name and phone come from text fields, the
 * site and coordinates from WatchLocationActivity, the area from AreaChooseFragment, and a single
 * category from BallTypeAdapter. Photos come from the camera or a local chooser; they are
 * compressed, uploaded, and their returned URLs are collected in the comma-separated img field.
 * Submitting first fetches today's count, then validates every field and sends the create request.
 * On success it returns RESULT_OK to the caller and finishes.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentResult;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.module.BPCommentActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.AreaChooseFragment;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.NoScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Receives its own view clicks through onClick and the chosen area through onAreaChosen.
 */
public class BPCommentCreateActivity extends FragmentActivity implements OnClickListener, AreaChooseFragment.OnFragmentInteractionListener{
	private Context context;
	/**
	 * A value of 1 or 2 picks the labels in initData and the success toast text, and is sent to
	 * the server as a string.
	 */
	private int businessType;

	private EditText et_ball_park_name,et_ball_park_phone_number;
	private TextView tv_location_detail;

	private RelativeLayout rl_site;
	private Button btn_create_ball_park_comment;
	private NoScrollView gv_ball_type;

	/**
	 * The adapter position indexes this array, and the submitted category is 10 plus that index.
	 */
	private final int[] balls = new int[] {R.drawable.qiuchang_golf_icon,
			R.drawable.qiuchang_bowling_icon,
			R.drawable.qiuchang_tennis_icon,
			R.drawable.qiuchang_billiards_icon,
			R.drawable.qiuchang_basketball_icon,
			R.drawable.qiuchang_football_icon,
			R.drawable.qiuchang_shuttlecock_icon,
			R.drawable.qiuchang_pinbang_icon,
			R.drawable.qiuchang_rugby_icon,
			R.drawable.qiuchang_baseball_icon,
			R.drawable.qiuchang_other_icon };
	private BallTypeAdapter mAdapter;

	private LinearLayout ll_gallery;
	private ImageView iv_add_pic;
	/**
	 * Request codes that onActivityResult uses to tell the camera, local gallery and site-picker
	 * results apart.
	 */
	private static final int SELECT_DETAIL_CAMERA_IMGS = 120;
	private static final int SELECT_DETAIL_LOCAL_IMGS = 130;
	private static final int SELECT_SITE = 140;
	/**
	 * Set only from a SELECT_SITE result; submission is refused while either of these is empty.
	 */
	private String location;
	private String latLng;
	/**
	 * Reused for each camera shot: it is cleared and given the single new photo path before
	 * upload.
	 */
	private ArrayList<String> pic = new ArrayList<String>();
	private TextView title_view, name, phone;
	// 区域选择
	private TextView location_view;
	private RelativeLayout setting_location_view;
	private ArrayList<String> imgs = new ArrayList<String>();
	/**
	 * Today's count returned by checkNumber; zero selects the first-post toast.
	 */
	int count = 0;
	/**
	 * Read once, when the activity object is built, and checked by the camera action instead of
	 * the current storage state.
	 */
	final String start = Environment.getExternalStorageState();
	private static final String PHOTOPATH = "/photo/";
	private String fileName;
	/**
	 * Full path the camera was told to write to; it is kept across recreation so the result
	 * handler can still find the photo.
	 */
	String buffer = null,tempphontname;
	PopupWindow optionsWindow;

	/**
	 * Thumbnail size and margins in pixels, converted from dp in initData.
	 */
	float width_height, margin_top, margin_left;
	View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ball_park_comment_create);
		// Restores the pending camera path if the activity was recreated while the camera app was
		// in front.
		if (savedInstanceState != null) {
			buffer = savedInstanceState.getString("buffer");
		}
		context = this;
		// Falls back to 1 when the extra is missing.
		businessType = getIntent().getIntExtra("businessType", 1);

		initViews();
		initData();
	}

	private void initViews() {
		loadingView = findViewById(R.id.loading_view);

		findViewById(R.id.back_view).setOnClickListener(this);

		et_ball_park_name = (EditText) findViewById(R.id.et_ball_park_name);
		ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
		et_ball_park_phone_number = (EditText) findViewById(R.id.et_ball_park_phone_number);
		gv_ball_type = (NoScrollView) findViewById(R.id.gv_ball_type);
		gv_ball_type.setFocusable(false);
		gv_ball_type.setSelector(R.drawable.no_shadow_selector);
		btn_create_ball_park_comment = (Button) findViewById(R.id.btn_create_ball_park_comment);
		tv_location_detail = (TextView) findViewById(R.id.tv_location_detail);
		rl_site = (RelativeLayout) findViewById(R.id.rl_site);
		iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
		title_view = (TextView) findViewById(R.id.title_view);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		setting_location_view = (RelativeLayout) findViewById(R.id.setting_location_view);
		location_view = (TextView) findViewById(R.id.location_view);

	}

	private void initData() {
		// Any other value leaves the labels as the layout defines them.
		switch(businessType) {
		case 1:
			title_view.setText("添加球场");
			name.setText("球场名称");
			et_ball_park_name.setHint("球场的名称");
			et_ball_park_phone_number.setHint("球场的电话");
			phone.setText("球场电话");
			btn_create_ball_park_comment.setText("添加球场");
			break;
		case 2:
			title_view.setText("添加商户");
			name.setText("商户名称");
			et_ball_park_name.setHint("商户的名称");
			et_ball_park_phone_number.setHint("商户的电话");
			phone.setText("商户电话");
			btn_create_ball_park_comment.setText("添加商户");
			break;
		default:
			break;
		}
		// For example, on a screen with density 2.0, 65dp becomes 130 pixels.
		width_height = HelperUtility.dp2px(context, 65.0f);
		margin_top = HelperUtility.dp2px(context, 9.0f);
		margin_left = HelperUtility.dp2px(context, 10.0f);

		iv_add_pic.setOnClickListener(this);
		rl_site.setOnClickListener(this);
		btn_create_ball_park_comment.setOnClickListener(this);

		mAdapter = new BallTypeAdapter();
		gv_ball_type.setAdapter(mAdapter);

		setting_location_view.setOnClickListener(this);
		
	}

	@Override
	public void onAreaChosen(String area) {
		location_view.setText(area);

		// Required for submission; createBallParkComment refuses to send while it is empty.
		userArea = area;

	}

	String userArea;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.iv_add_pic:
			showAddDetailImgsDialog();
			break;
		case R.id.rl_site:
			startActivityForResult(new Intent(context,WatchLocationActivity.class), SELECT_SITE);
			break;
		case R.id.setting_location_view:
			openAreChoose();
			break;
		case R.id.btn_create_ball_park_comment:
			checkNumber();
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps the area picker into R.id.content and adds it to the back stack, so Back returns to
	 * the form; the pick arrives in onAreaChosen.
	 */
	private void openAreChoose(){
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content, AreaChooseFragment.newInstance("",""))
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Asks the server for today's count before creating anything; errors and any code other than
	 * "0" end here without a message.
	 */
	private void checkNumber() {
		RestManager.getOnlineHandler().checkNumber("getTodayNumber", "12",
				SocketChatService.getUid(), 2, SocketChatService.getToken()).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<NumberCheckBody>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(NumberCheckBody numberCheckBody) {
						// Only a "0" code continues, parsing the count string into an int and
						// passing it on to the create step.
						if ("0".equals(numberCheckBody.getCode())) {
							count = Integer.parseInt(numberCheckBody.getData().getToday_count());
							createBallParkComment(count);
						}
					}
				});
	}

	private void createBallParkComment(final int count){
		String ballParkName=et_ball_park_name.getText().toString().trim();
		String phoneNumber=et_ball_park_phone_number.getText().toString().trim();
		// Never empty, because a number is always returned: for example, a checked box at index 2
		// gives "12".
		String category = mAdapter.getConfirmState() + "";
		// All seven values must be non-empty, including at least one uploaded URL in img and a
		// chosen area; otherwise a "fill in everything" toast is shown.
		if (!TextUtils.isEmpty(ballParkName)
				&& !TextUtils.isEmpty(phoneNumber)
				&& !TextUtils.isEmpty(location)
				&& !TextUtils.isEmpty(category)
				&& !TextUtils.isEmpty(latLng)
				&& !TextUtils.isEmpty(img)
				&& !TextUtils.isEmpty(userArea)){

			showProgressView();
			// Blocks repeat submissions while the request runs; onNext and onError make the button
			// clickable again.
			btn_create_ball_park_comment.setClickable(false);
			RestManager.getIBPCommentModuleHandler().createBPCommentResult(
					"BPCommentCreate",
					ballParkName,
					location,
					phoneNumber,
					category,
					latLng,
					img,
					businessType + "",
					userArea,
					SocketChatService.getUid(), 9, SocketChatService.getToken())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<BPCommentResult>() {
						@Override
						public void onCompleted() {
							hideProgressView();
						}

						@Override
						public void onError(Throwable e) {
							hideProgressView();
							btn_create_ball_park_comment.setClickable(true);
							CustomToast.showToast(BPCommentCreateActivity.this, R.string.all_false, 1000);
						}

						@Override
						public void onNext(BPCommentResult bpCommentResult) {
							hideProgressView();
							btn_create_ball_park_comment.setClickable(true);
							if ("0".equals(bpCommentResult.getCode())) {
								if ("成功".equals(bpCommentResult.getData())) {
									// A count of zero means this is the first post today, so the
									// toast mentions the bonus points.
									if(count == 0){
										if(businessType == 1){
											Toast.makeText(context, "添加球场成功,今日首次发布+2积分。", Toast.LENGTH_SHORT).show();
										}else {
											Toast.makeText(context, "添加商户成功,今日首次发布+2积分。", Toast.LENGTH_SHORT).show();
										}
									}else {
										if(businessType == 1){
											Toast.makeText(context, "添加球场成功", Toast.LENGTH_SHORT).show();
										}else {
											Toast.makeText(context, "添加商户成功", Toast.LENGTH_SHORT).show();
										}
									}
									// Reports success to the caller with a "result" extra of true,
									// and then closes the form.
									Intent intent = new Intent(context, BPCommentActivity.class);
									intent.putExtra("result", true);
									setResult(RESULT_OK, intent);
									finish();
								}
							} else if ("00".equals(bpCommentResult.getCode())) {
								CustomToast.showToast(BPCommentCreateActivity.this, R.string.all_false, 1000);
							}
						}
					});
		}else{
			showToast();
		}
	
	}

	private void showToast() {
		Toast.makeText(context, "请您将信息填写完整", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path so onCreate can restore it.
		outState.putString("buffer", buffer);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick is ignored, so data is only read after RESULT_OK.
		if (RESULT_OK != resultCode) {
			return;
		}

		ViewGroup.MarginLayoutParams source;
		LinearLayout.LayoutParams params;

		switch (requestCode) {
			case SELECT_DETAIL_CAMERA_IMGS:
				// The photo is only used if external storage is mounted when the result arrives.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					pic.clear();
					pic.add(buffer);

					upLoadPicSelected(pic);
					final View view_camera = View.inflate(context, R.layout.image_gallery_invitation_item, null);

					source = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
					source.topMargin = (int) margin_top;
					source.leftMargin = (int) margin_left;

					params = new LinearLayout.LayoutParams(source);

					// Inserting at childCount - 1 keeps the view that is already last at the end
					// of the row.
					ll_gallery.addView(view_camera, ll_gallery.getChildCount() - 1, params);

					ImageView mImg = (ImageView) view_camera.findViewById(R.id.image_item);
					ImageView iv_delete_image = (ImageView) view_camera.findViewById(R.id.iv_delete_image);

					Glide.with(context).load(buffer).into(mImg);
					iv_delete_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The thumbnail's position in the row is used as the index into the
							// comma-split URL list, so the list order must match the row order.
							// For example, img "a,b,c" and index 1 gives "a,c".
							int index = ll_gallery.indexOfChild(view_camera);
							String[] delImgs = img.split(",");
							img = "";
							List<String> list = new ArrayList<>();
							for (String listStr : delImgs) {
								list.add(listStr);
							}
							// An index past the list end leaves img as it was, but the thumbnail
							// is still removed.
							if (index < list.size()) {
								list.remove(index);
							}
							if (list != null && list.size() > 0) {
								for (String str : list) {
									if ("".equals(img)) {
										img = str;
									} else {
										img += "," + str;
									}
								}

							}
							ll_gallery.removeView(view_camera);
							checkAddBtnState();
						}
					});

					checkAddBtnState();
				}
				break;
		case SELECT_DETAIL_LOCAL_IMGS:
			Bundle b = data.getExtras();
			ArrayList<String> imgPaths = b.getStringArrayList("paths");
			// imgs and the list passed to the upload point to the same object, so the upload's
			// in-place replacement of paths also changes imgs.
			imgs = imgPaths;

			upLoadPicSelected(imgs);

			// Adds one thumbnail per chosen path, each with its own delete handler, using the same
			// URL-removal rule as the camera case.
			for (int i = 0; i <= imgs.size() - 1; i++) {
				final View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
				ImageView mImg = (ImageView) view.findViewById(R.id.image_item);
				ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);

				Glide.with(context).load(imgs.get(i)).into(mImg);
				iv_delete_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = ll_gallery.indexOfChild(view);
						String[] delImgs = img.split(",");
						img = "";
						List<String> list = new ArrayList<>();
						for (String listStr : delImgs) {
							list.add(listStr);
						}
						if (index < list.size()) {
							list.remove(index);
						}
						if (list != null && list.size() > 0) {
							for (String str : list) {
								if ("".equals(img)) {
									img = str;
								} else {
									img += "," + str;
								}
							}

						}
						ll_gallery.removeView(view);
						checkAddBtnState();
					}
				});


				source = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
				source.topMargin = (int) margin_top;
				source.leftMargin = (int) margin_left;

				params = new LinearLayout.LayoutParams(source);

				ll_gallery.addView(view, ll_gallery.getChildCount() - 1, params);
			}

			checkAddBtnState();

			break;
		case SELECT_SITE:
			// The site picker returns a readable place name and a coordinate string; both are
			// required to submit.
			location=data.getExtras().getString("name");//详细的位置
			latLng=data.getExtras().getString("latlng");//经纬度
			tv_location_detail.setText(location);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the add button once the row holds ten or more children, counting every view in
	 * ll_gallery, and shows it again when a delete drops below that.
	 */
	private void checkAddBtnState() {
		if (ll_gallery.getChildCount() >= 10) {
			iv_add_pic.setVisibility(View.GONE);
		} else {
			iv_add_pic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compresses and rotates the files, then starts the upload. An empty list returns at once, and
	 * a compression error is only logged.
	 */
	private void upLoadPicSelected(final ArrayList<String> paths) {
		if (paths.size() == 0) {
			return;
		}

		HelperUtility.rotateWithCompressImage(paths)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<File>>() {
					@Override
					public void call(List<File> files) {
						// Replaces the caller's paths in place with the compressed files' absolute
						// paths.
						paths.clear();
						for (File file : files) {
							paths.add(file.getAbsolutePath());
						}

						goAheadUpload(paths);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {
						LogHelper.showWarning(e);
					}
				});
	}

	/**
	 * Shows the loading view for the upload and hides it on success or on error; the returned URLs
	 * go to onFileUploadDone.
	 */
	private void goAheadUpload(ArrayList<String> paths) {
		showProgressView();
		HelperUtility.uploadLocalPhotos(paths)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<List<String>>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						hideProgressView();
						LogHelper.showWarning(e);
					}

					@Override
					public void onNext(List<String> strings) {
						hideProgressView();
						onFileUploadDone(strings);
					}
				});
	}

	/**
	 * 上传文件成功
	 * **/
	private void onFileUploadDone(List<String> urls) {
		// Appends each URL to img with commas: starting from "" with [u1, u2] gives "u1,u2", and a
		// later u3 makes it "u1,u2,u3".
		if (urls != null && urls.size() > 0) {
			for (String path : urls){
				if("".equals(img)){
					img = path;
				}else {
					img += "," + path;
				}
			}
		}
	}

	/**
	 * Comma-joined uploaded URLs, kept in the same order as the thumbnails. It is sent as the
	 * image field and edited by the delete handlers.
	 */
	private String img = "";

	// 本地/相机图片处理参数
	View.OnClickListener actionsListener = new View.OnClickListener() {
		// Handles the three buttons of the photo-source popup, then always dismisses the popup and
		// clears its reference.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.local_pic:
				// Opens the local chooser with a count of 9; its paths come back under
				// SELECT_DETAIL_LOCAL_IMGS.
				Intent i = new Intent(context, LocalImageChooseActivity.class);
				i.putExtra("result_needed", false);
				i.putExtra("count", 9);
				i.putExtra("invitationNeeded", true);
				startActivityForResult(i, SELECT_DETAIL_LOCAL_IMGS);
				break;
			case R.id.camera:
					// 检查sd卡是否存在
					if (start.equals(Environment.MEDIA_MOUNTED)) {

						Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						// Creates the photo folder if needed, so the camera can write into it.
						File file = new File(Environment.getExternalStorageDirectory() + PHOTOPATH);
						if (!file.exists()) {
							file.mkdirs();

						}
						buffer = null;

						// The current time in milliseconds names the file, which gives each shot
						// its own file.
						tempphontname = System.currentTimeMillis() + ".jpg";
						buffer = Environment.getExternalStorageDirectory() + PHOTOPATH + tempphontname;
						// The camera writes the full image to buffer, so the result handler reads
						// the file from that path and not from the returned intent.
						it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(buffer)));

						startActivityForResult(it, SELECT_DETAIL_CAMERA_IMGS);
					} else {
						Toast.makeText(context, "请检查sd卡是否正确安装", Toast.LENGTH_SHORT).show();
					}
				break;
			case R.id.invitation_cancel:
				optionsWindow.dismiss();
				break;
			default:
				break;
			}
			// For the cancel button this runs after the dismiss above; the null check keeps the
			// second pass harmless.
			if (optionsWindow != null) {
				optionsWindow.dismiss();
				optionsWindow = null;
			}

		}
	};

	/*
	 * 相机与相册选择的popDialog
	 * */
	private void showAddDetailImgsDialog() {
		// Shows the camera/gallery popup at the bottom of the screen and dims the activity until
		// it closes.
		View submenu = getLayoutInflater().inflate(R.layout.publish_invitation_create_layout, null);

		// 监听
		View.OnClickListener l = actionsListener;

		submenu.findViewById(R.id.camera).setOnClickListener(l);
		submenu.findViewById(R.id.local_pic).setOnClickListener(l);
		submenu.findViewById(R.id.invitation_cancel).setOnClickListener(l);

		// 创建对象
		optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background drawable, together with setOutsideTouchable, lets a tap outside the popup
		// close it.
		optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		optionsWindow.setOutsideTouchable(true);
		optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

		// 参数设置
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity while the popup is open; the dismiss listener sets the same attributes
		// object back to full opacity.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		// 取消
		optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Fills the category grid and keeps the choice to a single box, or none, in isSelectTy.
	 */
	private class BallTypeAdapter extends BaseAdapter{
		boolean toShow = false;
		/**
		 * Maps each grid position to its checked state; after construction every position has an
		 * entry, so get() never returns null here.
		 */
		private Map<Integer, Boolean> isSelectTy = new HashMap<Integer, Boolean>();

		public BallTypeAdapter() {
			clearEditor(balls);
		}

		/**
		 * Returns 10 plus the key of a checked entry. With none checked it returns 10 plus the map
		 * size, which is 21 for the eleven icons.
		 */
		public Integer getConfirmState() {
			Iterator<Map.Entry<Integer, Boolean>> iter = isSelectTy.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				Integer key = entry.getKey();
				Boolean val = entry.getValue();
				if (val)
					return 10 + key;
			}
			return 10 + isSelectTy.size();
		}

		/**
		 * Returns the checked position as a string, or null when no box is checked.
		 */
		public String getConfirmPeople() {
			Iterator<Map.Entry<Integer, Boolean>> iter = isSelectTy.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				Integer position = entry.getKey();
				Boolean val = entry.getValue();
				if (val)
					return position + "";
			}
			return null;
		}

		/**
		 * Starts every position as unchecked, one entry per element of the given array.
		 */
		public void clearEditor(int[] balls2) {
			for (int i = 0; i < balls2.length; i++) {
				isSelectTy.put(i, false);
			}
		}

		@Override
		public int getCount() {
			return balls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ball_park_comment_ball_type, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.iv_ball_type.setImageResource(balls[position]);
			// Applies the stored state before the new listener is attached.
			if(isSelectTy.get(position)){
				viewHolder.cb_bianJi.setChecked(true);
			}else {
				viewHolder.cb_bianJi.setChecked(false);
			}

			// Tapping the icon only checks its box; the box's listener does the rest.
			viewHolder.iv_ball_type.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewHolder.cb_bianJi.setChecked(true);

				}
			});

			viewHolder.cb_bianJi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Records the change and, when a box is checked, clears all the others, so at
					// most one category is chosen; redrawing then updates the visible boxes.
					isSelectTy.put(position, isChecked);
					if(buttonView.isChecked()){
						for (int i = 0; i <balls.length; i++){
							if (i != position) {
								isSelectTy.put(i, false);
							}
						}
					}

					notifyDataSetChanged();
				}
			});
			// The box already holds this value, so this call triggers no change callback.
			viewHolder.cb_bianJi.setChecked(isSelectTy.get(position));
			return convertView;
		}

		class ViewHolder {
			View baseView;
			ImageView iv_ball_type;
			CheckBox cb_bianJi;

			ViewHolder(View view) {
				baseView = view;
				iv_ball_type = (ImageView) view.findViewById(R.id.iv_ball_type);
				cb_bianJi = (CheckBox) view.findViewById(R.id.cb_bianji);
			}
		}
	}

	/**
	 * One loading view is shared by the create request and the photo uploads, so whichever
	 * finishes first hides it.
	 */
	void showProgressView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	void hideProgressView() {
		loadingView.setVisibility(View.GONE);
	}
	
}
