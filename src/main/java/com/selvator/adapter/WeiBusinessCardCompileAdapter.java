/*
 * Backs an expandable list where each certificate entity is one group with exactly one child row
 * holding a number field, an image-path label, an upload button and a submit button. Three
 * parallel lists, indexed by group position, keep the typed number, the chosen image path and the
 * focus state, because rows are recycled. addAll has to run before any child row binds, since
 * getChildView reads those lists by index. Tapping upload records the row's label and group in
 * shared fields and starts an image picker for the activity's result, and the host later hands the
 * path back through setCciePic. Submit checks both stored values and posts an asynchronous
 * request, then shows a toast based on the JSON status.
 */
package com.selvator.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.R;
import com.selvator.model.SpecialtyEntity;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiBusinessCardCompileAdapter extends BaseExpandableListAdapter {

	Context mContext;
	List<SpecialtyEntity> mList;
	Activity activity;
	/**
	 * Group whose upload button was tapped last; MyOnClickListener sets it and setCciePic writes
	 * into that slot.
	 */
	int index;
	/**
	 * Sent as the "type" parameter by specialty; ID takes its type from the caller instead.
	 */
	String type;

	/**
	 * Last path given to setCciePic, shared by all rows; specialty converts this value with
	 * MyUtils.bitmapToString for the upload.
	 */
	String cciePic = null;
	/**
	 * Passed to startActivityForResult so the host activity can match the picker's result.
	 */
	int requestCode = 0;
	/**
	 * Label of the row that last started a pick; stays null until the first tap, which setCciePic
	 * checks.
	 */
	TextView tv_path = null;
	/**
	 * One slot per group in each of these three lists, filled by addAll with "", "" and false.
	 */
	ArrayList<String> et_list = new ArrayList<String>();
	ArrayList<String> tv_list = new ArrayList<String>();
	ArrayList<Boolean> bl_list = new ArrayList<Boolean>();
	public WeiBusinessCardCompileAdapter(List<SpecialtyEntity> list,String type, int requestCode, Context context, Activity activity) {
		mList = list;
		mContext = context;
		this.requestCode = requestCode;
		this.activity = activity;
		this.type = type;
	}

	/**
	 * For example, after the upload button of group 2 is tapped, index is 2, so the path goes into
	 * tv_list slot 2 and that row's label.
	 */
	public void setCciePic(String pic){
		cciePic = pic;
		if(tv_path!=null)
			tv_path.setText(cciePic);
		tv_list.set(index, cciePic);
	}
	/**
	 * Takes the given list reference as the data and resets all three side lists to one default
	 * slot per entity, so three entities give three empty strings in each string list and three
	 * false flags.
	 */
	public void addAll(List<SpecialtyEntity> list){
		mList = list;
		et_list.clear();
		tv_list.clear();
		bl_list.clear();
		for(int i = 0;i<mList.size();i++){
			et_list.add("");
			tv_list.add("");
			bl_list.add(false);
		}
		notifyDataSetChanged();
	}
	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the editing row, and getChild returns the group's own
		// entity.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves, as returned by getGroupId and getChildId.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		// A fresh view is inflated only when none is offered for reuse; otherwise the holder
		// stored in its tag supplies the looked-up children.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_card_templates_group, parent, false);
			vh.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
			vh.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_title.setGravity(Gravity.CENTER_VERTICAL);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SpecialtyEntity entity = mList.get(groupPosition);
		vh.tv_title.setText(entity.getCertTitle());
		
		// Status "0" or "1" gets one drawable and any other value, null included, gets the other.
		if("0".equals(entity.getStatus())||"1".equals(entity.getStatus())){
			vh.iv_left.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chengse));
		}else{
			vh.iv_left.setImageDrawable(mContext.getResources().getDrawable(R.drawable.lvsebanxian));
		}
		
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder2 vh = null;
		if (convertView == null) {
			vh = new ViewHolder2();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_card_templates_child, parent, false);
			vh.et_No = (EditText) convertView.findViewById(R.id.et_No);
			vh.tv_path = (TextView) convertView.findViewById(R.id.tv_path);
			vh.bt_uploadCcie = (Button) convertView.findViewById(R.id.bt_uploadCcie);
			vh.bt_edit = (Button) convertView.findViewById(R.id.bt_edit);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder2) convertView.getTag();
		}
		
		// Child views are recycled, so stored text is written back on every bind. The watcher of
		// the group this view showed before goes first, so that setText can't write into it.
		vh.et_No.removeTextChangedListener(vh.watcher);
		vh.tv_path.setText(tv_list.get(groupPosition));
		vh.et_No.setText(et_list.get(groupPosition));
		final SpecialtyEntity entity = mList.get(groupPosition);
		// A new listener is made on every bind so it captures this bind's label view and group,
		// not those of the view's earlier group.
		vh.bt_uploadCcie.setOnClickListener(new MyOnClickListener(vh.tv_path, groupPosition));
		vh.bt_edit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The number is checked before the image path, and both come from the stored lists
				// rather than the widgets.
				if(TextUtils.isEmpty(et_list.get(groupPosition))){
					Toast.makeText(mContext, "请输入证书编号", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(tv_list.get(groupPosition))){
					Toast.makeText(mContext, "请选择证书图片", Toast.LENGTH_SHORT).show();
				}else{
					// The two fixed titles go to ID with type "1" and "2"; every other title goes
					// to specialty with the adapter's type.
					if("身份证".equals(entity.getCertTitle())){
						ID(et_list.get(groupPosition),"1");
					}else if("工作认证".equals(entity.getCertTitle())){
						ID(et_list.get(groupPosition),"2");
					}else{
						specialty(entity.getCertTitle(), type, et_list.get(groupPosition));
					}
				}
			}
			
		});
		vh.et_No.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This flag gates the watcher below, so only text typed while focused reaches
				// et_list.
				bl_list.set(groupPosition, hasFocus);
			}
		});
		// The new watcher is kept in the holder so the next bind of this view can detach it first.
		vh.et_No.addTextChangedListener(vh.watcher = new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// only store text typed while this field has focus, not text set during view recycling
				if (bl_list.get(groupPosition))
		            et_list.set(groupPosition, s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder {
		ImageView iv_left, iv_right;
		TextView tv_title;
	}

	private class ViewHolder2 {
		Button bt_uploadCcie,bt_edit;
		EditText et_No;
		TextView tv_path;
		/**
		 * Watcher attached at the last bind of this view.
		 */
		TextWatcher watcher;
	}

	/**
	 * Carries one row's label and group until a tap, then copies them into the adapter's shared
	 * fields so setCciePic, called later from outside, knows where to write.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		TextView path;
		int groupPosition;

		public MyOnClickListener(TextView tv_path,int groupPosition) {
			this.path = tv_path;
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			tv_path = path;
			index = groupPosition;
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			activity.startActivityForResult(intent, requestCode);
		}

	}
	
	/**
	 * Opens the loading dialog, and each callback closes it. Status "1" shows a success toast, and
	 * any other status or unparsable JSON shows a failure toast. A network error only prints the
	 * stack trace. The broker id sent is the current user's, passed through MyUtils.DesString.
	 */
	private void specialty(String certTitle,String type,String certNumber) {
		LoadingDialog.openDialog(mContext);
		String pic = MyUtils.bitmapToString(cciePic);
		OkHttpClientManager.postAsyn("https://service.planner-api.example/app/visting/specialtyAuth",new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LoadingDialog.closeDialog();
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) {
				LoadingDialog.closeDialog();
				try {
					String status = new JSONObject(response).getString("status");
					if("1".equals(status)){
						Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, 
		new OkHttpClientManager.Param("imgFile",pic),
		new OkHttpClientManager.Param("certTitle",certTitle),
		new OkHttpClientManager.Param("type",type),
		new OkHttpClientManager.Param("brokerId",MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId())),
		new OkHttpClientManager.Param("cardNumber",certNumber));
	}
	/**
	 * Follows the same dialog and toast flow as specialty, but sends an empty imgFile and the
	 * caller's type "1" or "2" along with the number and broker id.
	 */
	private void ID(String cardNumber,String type){

		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("https://service.planner-api.example/app/visting/basicAuth",new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LoadingDialog.closeDialog();
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) {
				LoadingDialog.closeDialog();
				try {
					String status = new JSONObject(response).getString("status");
					if("1".equals(status)){
						Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, 
		new OkHttpClientManager.Param("brokerId",MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId())),
		new OkHttpClientManager.Param("imgFile",""),
		new OkHttpClientManager.Param("cardNumber",cardNumber),
		new OkHttpClientManager.Param("type",type));
		
	
	}
}
