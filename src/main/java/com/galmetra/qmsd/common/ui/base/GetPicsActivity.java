/*
 * Base activity that keeps a list of attached GetPicturesView controls, hands each camera or
 * gallery result to the control whose request codes match, and carries every control's pictures
 * and settings across instance-state saving. saveInstanceState writes one serializable
 * PicSavedInstanceInfo per control under the key TAG plus the control's id. initGlobalAttributes
 * reads it back for the same id. Only controls already in the list when initGlobalAttributes runs
 * are restored, so subclasses must attach them before that point, each with its own id.
 */
package com.galmetra.qmsd.common.ui.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.entity.PicFile;
import com.galmetra.qmsd.common.entity.PicFileList;
import com.galmetra.qmsd.common.widget.GetPicturesView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：通过此Activity获取本地图片,使用需注意以下几点：<br>
 * 1.调用this.attachGetPicturesView(GetPicturesView view)方法与每个GetPicturesView控件关联<br>
 * 2.GetPicturesView的状态在saveInstanceState()中保存,在initGlobalAttributes()中还原<br>
 */
abstract public class GetPicsActivity extends BaseActivity{
	/** 所有添加的GetPicturesView集合 */
	private List<GetPicturesView> mGetPicturesViewList = new ArrayList<GetPicturesView>();
	/**
	 * 将一个GetPicturesView添加到Activity与之关联,在调用此方法之前请先setId(int id),且不能跟其他GetPicturesView控件的Id相同
	 * @param view 要添加的GetPicturesView
	 */
	protected void attachGetPicturesView(GetPicturesView view) {
		// contains uses the view's equals, so attaching the same instance twice keeps one entry
		// and it is not handed the same result twice.
		if(!mGetPicturesViewList.contains(view)) {
			mGetPicturesViewList.add(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped here. Each attached view whose camera or gallery
		// request code equals requestCode gets the data, so two views sharing a code would both
		// receive it.
		if(resultCode==RESULT_OK) {
			for(GetPicturesView view : mGetPicturesViewList) {
				if(requestCode==view.getRequestCodeFromCamera()||requestCode==view.getRequestCodeFromGallery()) {
					view.addPicture(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
		try {
			for(GetPicturesView view : mGetPicturesViewList) {
				// An empty picture list leaves pictures null, and the restore path skips it
				// through TextUtils.isEmpty.
				PicSavedInstanceInfo info = new PicSavedInstanceInfo();
				if(view.getPicList().size()>0) {
					//保存PicList
					JSONObject fileListObject = new JSONObject();
					// The list is written with org.json as {"picFiles":[{...}]} but read back with
					// Gson into PicFileList, so these key names must stay matched to how Gson maps
					// that class and PicFile; null or empty names and paths are written as empty
					// strings.
					JSONArray array = new JSONArray();
					for(PicFile perPicFile : view.getPicList()) {
						JSONObject perObject = new JSONObject();
						perObject.put("picName", TextUtils.isEmpty(perPicFile.getPicName())?"":perPicFile.getPicName());
						perObject.put("picLocalPath", TextUtils.isEmpty(perPicFile.getPicLocalPath())?"":perPicFile.getPicLocalPath());
						perObject.put("picCompressedPath", TextUtils.isEmpty(perPicFile.getPicCompressedPath())?"":perPicFile.getPicCompressedPath());
						perObject.put("isCompressedOver", perPicFile.isCompressedOver());
						array.put(perObject);
					}
					fileListObject.put("picFiles", array);
					info.pictures = fileListObject.toString();
				}
				if(view.getCameraImgFile()!=null) {
					info.cameraImgFilePath = view.getCameraImgFile().getAbsolutePath();
				}
				info.maxPicNum = view.getMaxPictureNum();
				info.picResourceMode = view.getPictureResourceMode();
				// The key is TAG followed by the id, e.g. id 5 gives TAG+"5". Two views with the
				// same id write the same key, and the later one overwrites the earlier.
				outState.putSerializable(TAG+view.getId(), info);
			}
		}catch (JSONException e) {
			// The try wraps the whole loop, so a JSONException on one view leaves that view and
			// every later view unsaved.
			e.printStackTrace();
		}
	}
	@Override
	protected void initGlobalAttributes(Bundle savedInstanceState) {
		if(savedInstanceState!=null) {
			for(GetPicturesView view : mGetPicturesViewList) {
				if(savedInstanceState.containsKey(TAG+view.getId())) {
					PicSavedInstanceInfo info = (PicSavedInstanceInfo) savedInstanceState.get(TAG+view.getId());
					view.setMaxPicNum(info.maxPicNum);
					// The camera file is handed back only if its path was saved and the file still
					// exists on disk.
					if(!TextUtils.isEmpty(info.cameraImgFilePath)) {
						File file= new File(info.cameraImgFilePath);
						if(file.exists()) {
							view.setCameraImgFile(file);
						}
					}
					view.setPictureResourceMode(info.picResourceMode);
					if(!TextUtils.isEmpty(info.pictures)) {
						GsonBuilder gsonBuilder = new GsonBuilder();
						Gson gson = gsonBuilder.create();
						PicFileList files = gson.fromJson(info.pictures, PicFileList.class);
						if(files!=null) {
							view.setSavedInstancePics(files.getPicFiles());
							Log.d(TAG, "initGlobalAttributes:还原后的照片数量:"+view.getPicList().size());
						}
					}
				}
			}
		}
	}

	/**
	 * Holder stored in the Bundle with putSerializable. The fixed serialVersionUID keeps saved
	 * instances readable as long as the fields stay compatible.
	 */
	static class PicSavedInstanceInfo implements Serializable{
		private static final long serialVersionUID = -6328492217720640856L;
		String pictures;//保存的序列化图片
		String cameraImgFilePath;//摄像头拍摄的图片文件(用于重新生成图片)
		int maxPicNum;//允许最大的图片个数
		int picResourceMode; //图片来源模式
	}
}
