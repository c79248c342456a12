/*
 * Lets the user edit a gallery's name and summary, attach JPG images, and then submit both.
 * onCreate asks the server for the current gallery info, and the reply fills the two text fields.
 * The grid shows one tile per chosen file plus a trailing add tile, which opens an album-or-camera
 * chooser whose results arrive in onActivityResult. The upload button sends the text change and
 * then one POST per file. All replies come through the singleton JsonParseService, whose one
 * handler is swapped between mHandler and uploadHandler, so the last setHandler call decides which
 * handler receives a reply.
 */
package com.zalbera.meiyuguan.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.MyGalleryInfoVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.FileUtils;
import com.zalbera.meiyuguan.utiles.ImageUtils;
import com.zalbera.meiyuguan.utiles.PermissionManager;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.GridViewForScrollView;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action1;

public class UploadGalleryFragment extends BaseFragment{
	@ViewInject(R.id.editGalleryName)
	EditText editGalleryName;
	@ViewInject(R.id.editGalleryContent)
	EditText editGalleryContent;
	@ViewInject(R.id.gridUploadDetailResourceView)
	GridViewForScrollView gridUploadDetailResourceView;
	@ViewInject(R.id.btnUpload)
	Button btnUpload;
	AlertDialog dialog;
	Bitmap bitmap;

	/**
	 * Chosen images in grid order; the adapter shows one tile per entry and the upload loop sends
	 * each one.
	 */
	ArrayList<File> files;
	ResourceAdapter resourceAdapter;
	/**
	 * Target of the latest camera capture or crop save, kept as a field because it is only added
	 * to files once onActivityResult reports back.
	 */
	File tempFile;
	/**
	 * Replies counted by uploadHandler for the current batch; reset to 0 on each upload click.
	 */
	int uploadImgCount = 0;
	/**
	 * Once any image reply fails this stays true for the rest of the batch, which keeps files from
	 * being cleared.
	 */
	boolean isUploadedFail = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upload_gallery, null);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		files = new ArrayList<>();
		resourceAdapter = new ResourceAdapter();

		// Registered before sending so the gallery-info reply reaches mHandler, which fills the
		// fields and dismisses the progress dialog.
		JsonParseService.getInstance().setHandler(mHandler);
		RequestParams params = new RequestParams();
		JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_GET_MY_GALLERY_INFO, Constants.USER_GET_MY_GALLERY_INFO);

		progressDialog.setMessage("获取画廊信息...");
		progressDialog.show();

	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridUploadDetailResourceView.setAdapter(resourceAdapter);
		gridUploadDetailResourceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's ids equal positions and it reports one extra item, so id ==
				// files.size() is the add tile; with 2 files only id 2 opens the chooser.
				if (id == files.size()) {// 添加图片
					showChoosePicDialog();
				}
			}
		});
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JsonParseService.getInstance().setHandler(mHandler);
				RequestParams params = new RequestParams();
				String galleryName = editGalleryName.getText().toString().trim();
				String galleryContent = editGalleryContent.getText().toString().trim();
				// The check runs after trimming, so whitespace-only input is rejected and nothing
				// is sent.
				if(TextUtils.isEmpty(galleryName) || TextUtils.isEmpty(galleryContent)){
					Util.showToast(appContext, "画廊名称或简介不能为空");
					return;
				}

				params.addQueryStringParameter("galleryName",galleryName);
				params.addQueryStringParameter("summary",galleryContent);

				JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_DO_MODIFY_GALLERY, Constants.USER_DO_MODIFY_GALLERY);

				progressDialog.setMessage("修改画廊信息...");
				progressDialog.show();

				// Reset before the loop because each uploadGalleryImage call switches the shared
				// handler to uploadHandler, which counts every image reply against files.size().
				uploadImgCount = 0;
				isUploadedFail = false;
				for(File file: files){
					uploadGalleryImage(file);
				}
			}
		});
	}
	
	@Override
	public void init() {
		
	}
	
	/**
	 * Positions 0 to files.size()-1 are image thumbnails and the last position is the add tile.
	 */
	class ResourceAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The extra item is the add tile, so an empty list still shows one tile.
			return files.size() + 1;
		}
		
		@Override
		public Object getItem(int position) {
			return files.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(parent.getContext(), R.layout.layout_upload_item, null);
			// Four tiles share the display width after subtracting Util.dip2px of 75 for the gaps;
			// e.g. a 1080 px width with 225 px of gaps gives (1080 - 225) / 4 = 213 px, as integer
			// division drops the .75.
			int tileSize = (Util.getDisplayWidth(parent.getContext()) - Util.dip2px(parent.getContext(), 25 * 3)) / 4;

			ViewGroup.LayoutParams params;
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			params = imageView.getLayoutParams();
			params.height = tileSize;
			params.width = tileSize;
			imageView.setLayoutParams(params);
			// Positions at or past files.size() get the plus image; the rest load their file's
			// path through BitmapHelp.
			if(position >= files.size()){
				imageView.setImageResource(R.drawable.plus);
			} else {
				BitmapHelp.getBitmapUtils(parent.getContext()).display(imageView, files.get(position).getPath());
			}
			return view;
		}
	}

	/**
	 * Checks transport failure first, then treats arg1 200 as success, else shows a generic
	 * failure toast; the progress dialog is dismissed in every case.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.v(">>>>> " + msg);
			if(msg.what == Constants.HTTP_FAILURE){
				Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 200){
				switch (msg.what) {
					case Constants.USER_GET_MY_GALLERY_INFO:
						MyGalleryInfoVO galleryInfo = (MyGalleryInfoVO) msg.obj;
						if(galleryInfo != null){
							editGalleryName.setText(galleryInfo.getGalleryName());
							editGalleryContent.setText(galleryInfo.getSummary());
						}
						break;
					case Constants.USER_DO_MODIFY_GALLERY:
						Util.showToast(appContext, "修改成功");
						break;
				}
			}else{
				Util.showToast(appContext, "请求失败");
			}
			progressDialog.dismiss();
		};
	};

	/**
	 * Counts image-upload replies; when the count reaches files.size() it closes the progress
	 * dialog and, only if no reply failed, empties files and refreshes the grid so the same images
	 * are not sent again.
	 */
	Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The save reply (47) also lands here once the uploads have taken the handler.
			if (msg.what == Constants.USER_DO_MODIFY_GALLERY) {
				mHandler.handleMessage(msg);
				return;
			}
			// Failures are counted as well as successes so the end of the batch is still reached
			// when some uploads fail.
			uploadImgCount++;
			LogUtils.v(">>>>> " + msg);
			if(msg.what == Constants.HTTP_FAILURE){
				Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT).show();
				isUploadedFail = true;
			}else if(msg.arg1 == 200){
				Util.showToast(appContext, "上传成功");
			}else{
				// Non-200 replies show the text of msg.obj as the error.
				Util.showToast(appContext, msg.obj.toString());
				isUploadedFail = true;
			}
			if(uploadImgCount == files.size()){
				progressDialog.dismiss();
				if(isUploadedFail){
					Util.showToast(appContext, "部分图片上传失败");
				}else{
					files.clear();
					resourceAdapter.notifyDataSetChanged();
				}
			}
		};
	};

	protected void showChoosePicDialog() {
		// The chooser dialog is built once and reused on later taps.
		if (dialog == null) {
			final String[] items = new String[]{getString(R.string.pick_img_from_album), getString(R.string.take_photo)};
			dialog = new AlertDialog.Builder(appContext)
					.setTitle(R.string.title_choose_pic)
					.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doSelectChooseMode(which);
						}
					}).create();
		}

		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
		PermissionManager.requstPermission(getActivity(), new Action1<Permission>() {
			@Override
			public void call(Permission permission) {
				// Shown only when both permissions are granted; the isShowing check keeps a
				// callback that runs again, such as once per permission, from reopening a dialog
				// already on screen.
				if (!dialog.isShowing()
						&& PermissionManager.isGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
						&& PermissionManager.isGranted(getActivity(), Manifest.permission.CAMERA)) {
					dialog.show();
				}
			}
		}, permissions);
	}

	protected void doSelectChooseMode(int which) {
		// Index 0 is the album item and any other index the camera item, matching the order of the
		// items array.
		if (which == 0) {
			pickFromGallery();
		} else {
			// The timestamp gives each capture its own file name, so earlier captures already in
			// files are not overwritten.
			tempFile = new File(AppConfig.getDir(Constants.imageDir), "temp" + System.currentTimeMillis() + ".jpg");
			openCamera(tempFile);
		}
	}
	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, Constants.REQUEST_CODE_GALLERY);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No resultCode check here, so a cancelled pick is skipped only through the null data
		// test.
		if (requestCode == Constants.REQUEST_CODE_GALLERY) {// 获取相册图片
			if (data != null) {
				Uri uri = data.getData();
				File f = new File(ImageUtils.getImageUriToFile(getActivity(), uri));
				// The match is case-sensitive, so a name ending in .JPG or .jpeg is rejected with
				// a toast.
				if (!f.getName().endsWith(".jpg")) {
					Util.showToast(appContext, "只支持JPG格式的图片");
				} else {
					files.add(f);
					resourceAdapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == Constants.REQUEST_CODE_CAPTURE && resultCode == Activity.RESULT_OK) {// 拍照
			if (AppConfig.isSDCardEnabled()) {
				files.add(tempFile);
				resourceAdapter.notifyDataSetChanged();
			} else {
				Util.showToast(appContext, R.string.tip_sdcard_error);
			}
		} else if (requestCode == Constants.REQUEST_CODE_CROP) {// 保存返回的位图
			if (data != null) {
				bitmap = (Bitmap) data.getParcelableExtra("data");
				// The returned bitmap is written to a new timestamped JPG, which is added when the
				// save callback delivers the file.
				FileUtils.saveImageFile(bitmap, AppConfig.getDir(Constants.imageDir), "temp" + System.currentTimeMillis() + ".jpg", new FileUtils.FileCallback() {

					@Override
					public void onFileCallback(File file) {
						tempFile = file;
						files.add(tempFile);
						resourceAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}


	/**
	 * Sends one multipart POST with the file and its name; a null or missing file is skipped
	 * without a request.
	 */
	private void uploadGalleryImage(File file) {
		if (file != null && file.exists()) {

			// Switching the shared handler routes this reply, and any still outstanding, to
			// uploadHandler.
			JsonParseService.getInstance().setHandler(uploadHandler);
			RequestParams params = new RequestParams();
			params.addBodyParameter("img", file);
			params.addBodyParameter("imgFileName", file.getName());
			JsonRequestService.commonHttpRequest(appContext, HttpRequest.HttpMethod.POST, params, Constants.INTERFACE_UPLOAD_GALLERY_IMG, Constants.USER_UPLOAD_GALLERY_IMG);

			progressDialog.setMessage("上传图片中...");
			progressDialog.show();
		}
	}


	private void openCamera(final File captureFile) {
		RxPermissions rxPermissions = new RxPermissions(getActivity());
		// Without camera permission it asks first and opens the camera only if granted; otherwise
		// it opens it at once.
		if (!rxPermissions.isGranted(Manifest.permission.CAMERA)) {
			rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean aBoolean) {
					if (aBoolean) {
						Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						// The camera app gets a FileProvider content URI for captureFile, so the
						// photo is written there rather than returned in the result.
						Uri uri = FileProvider.getUriForFile(getActivity(), "com.obretec.cultureplatform", captureFile);
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						UploadGalleryFragment.this.startActivityForResult(getImageByCamera, Constants.REQUEST_CODE_CAPTURE);
					}
				}
			});
		} else {
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			Uri uri = FileProvider.getUriForFile(getActivity(), "com.zalbera.meiyuguan", captureFile);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			this.startActivityForResult(getImageByCamera, Constants.REQUEST_CODE_CAPTURE);
		}
	}
}
