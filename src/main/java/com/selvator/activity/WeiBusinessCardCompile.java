/*
 * Loads, edits and saves a user's business card, and handles photo and certificate uploads for it.
 * onCreate binds the views and adapters, then sends three asynchronous POSTs: card details,
 * specialty certificates and integrity certificates. Their callbacks fill the form and set fields
 * (standard_name, fz_city, service_city) that the spinner listener reads later to preselect
 * dependent spinners. All image flows send a picker or camera result through startPhotoZoom, which
 * crops into the shared cropPicPath file. onActivityResult then routes each request code to an
 * upload, a path label or an adapter. The save button checks the form in inputReg and posts every
 * field through saveBasicsInfo.
 */
package com.selvator.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.R;
import com.selvator.adapter.SpinnerAdapter;
import com.selvator.adapter.WeiBusinessCardCompileAdapter;
import com.selvator.model.AreaData;
import com.selvator.model.KeyValueEntity;
import com.selvator.model.SpecialtyAuth;
import com.selvator.model.SpecialtyEntity;
import com.selvator.utils.ExpandableListView_Utils;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.RoundImageView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑名片页
 */
public class WeiBusinessCardCompile extends Activity implements View.OnClickListener{

	Context mContext = this;
	private TextView wc_name;
	private TextView wc_phlone_compile;
	private ImageView wc_back;	
	private Button wc_tx_btn;
	private Button bt_save;
	private Button bt_upload;
	
	private RoundImageView  wc_tx_compile ;
	private Spinner spinner_organizationType;
	private Spinner spinner_organization;
	private RadioButton nan,nv;
	private Spinner wc_embranchment01;
	private Spinner wc_embranchment02;
	private EditText wc_addressDet;
	private EditText wc_e_mail;
	private EditText et_special_plane1;
	private EditText et_office_location;
	private EditText et_introduction;
	private EditText et_honor;
	CheckBox speciality_cb1,speciality_cb2,speciality_cb3,speciality_cb4,speciality_cb5,
			speciality_cb6,speciality_cb7,speciality_cb8;
	private Spinner province_spinner;
	private Spinner city_spinner;	
	private Spinner spinner_term;
	ExpandableListView el_specialty;
	ExpandableListView el_honest;
	EditText et_No1;
	TextView tv_path;
	Button bt_uploadCcie;
	Button bt_add;
	EditText et_No2;
	TextView tv_path1;
	Button bt_uploadCcie1;
	Button bt_add1;
	private Spinner spinner_type;
	private Spinner spinner_type1;
	WeiBusinessCardCompileAdapter specialtyAdapter;
	WeiBusinessCardCompileAdapter honestAdapter;
	
	/**
	 * Organization name from the loaded card; getstandardName compares each fetched name with it
	 * to choose the organization spinner's initial selection.
	 */
	private String standard_name="";   // 组织机构名称
	/**
	 * Filled from the loaded card before the matching province is selected, so that when
	 * spinnerSelect rebuilds a city list it can select these cities; an empty or unknown value
	 * leaves the first city selected.
	 */
	private String fz_city="", service_city="";   // 名片保存的城市，省份选中后在城市列表里选中
	/**
	 * Count of currently expanded groups in each certificate list; each expand adds one and each
	 * collapse subtracts one, and the count is passed to
	 * ExpandableListView_Utils.setExpandedHeight to resize the list.
	 */
	private int specialtyExpandedCount=0;
	private int honestExpandedCount=0;

	/**
	 * Labels of the checked specialty boxes in the order they were checked; onCheck maintains it
	 * and inputReg requires 1 to 3 entries.
	 */
	ArrayList<String> specialityList = new ArrayList<String>();
	/**
	 * Certificate rows for the two expandable lists, rebuilt from the server response by
	 * specialtyList and honestList.
	 */
	ArrayList<SpecialtyEntity> specialtyCertList = new ArrayList<SpecialtyEntity>();
	ArrayList<SpecialtyEntity> honestCertList = new ArrayList<SpecialtyEntity>();
	// 拍照和相册的临时文件
	private File tempFile ;
	// 图片剪切之后的地址
	private String cropPicPath ;
	/**
	 * The index in this array is the organization type code: the loaded card's "type" selects this
	 * index, and spinnerSelect sends the selected position as organizationType, so "信托" at index 2
	 * sends "2".
	 */
	String[] organizationTypeList = {
			"请选择" , "银行" , "信托" , "保险" , "证劵" , "期货" , "第三方理财" };
	/**
	 * Starts with a single placeholder entry of id 0 added in initViewAndData and is refilled by
	 * getstandardName.
	 */
	ArrayList<KeyValueEntity> organizationList = new ArrayList<KeyValueEntity>();
	SpinnerAdapter organization_adapter  ;
	
	AreaData areaData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViewAndData runs first because the three network callbacks write into the views,
		// adapters and lists that it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wei_business_card_compile);
		initViewAndData();
		getBasics(); // 获取基础信息
		specialtyList();
		honestList();
	}
	

	public void initViewAndData() {
		wc_name = (TextView) findViewById(R.id.wc_name);
		wc_phlone_compile = (TextView) findViewById(R.id.wc_phlone_compile);
		wc_tx_compile = (RoundImageView) findViewById(R.id.wc_tx_compile);
		nan = (RadioButton) findViewById(R.id.nan);
		nv = (RadioButton) findViewById(R.id.nv);		
		wc_back = (ImageView) findViewById(R.id.wc_back);
		wc_tx_btn = (Button) findViewById(R.id.wc_tx_btn);  
		bt_save  = (Button) findViewById(R.id.bt_save);
		bt_upload  = (Button) findViewById(R.id.bt_upload);  
		wc_addressDet = (EditText) findViewById(R.id.wc_addressDet);
		wc_e_mail = (EditText) findViewById(R.id.wc_e_mail);
		et_special_plane1 = (EditText) findViewById(R.id.et_special_plane1);
		et_office_location = (EditText) findViewById(R.id.et_office_location);
		et_introduction = (EditText) findViewById(R.id.et_introduction);
		et_honor = (EditText) findViewById(R.id.et_honor);
		speciality_cb1 = (CheckBox) findViewById(R.id.speciality_cb1);
		speciality_cb2 = (CheckBox) findViewById(R.id.speciality_cb2);
		speciality_cb3 = (CheckBox) findViewById(R.id.speciality_cb3);
		speciality_cb4 = (CheckBox) findViewById(R.id.speciality_cb4);
		speciality_cb5 = (CheckBox) findViewById(R.id.speciality_cb5);
		speciality_cb6 = (CheckBox) findViewById(R.id.speciality_cb6);
		speciality_cb7 = (CheckBox) findViewById(R.id.speciality_cb7);
		speciality_cb8 = (CheckBox) findViewById(R.id.speciality_cb8);
		spinner_organizationType  = (Spinner) findViewById(R.id.spinner_organizationType);
		spinner_organization  = (Spinner) findViewById(R.id.spinner_organization);
		wc_embranchment01 = (Spinner) findViewById(R.id.wc_embranchment01);
		wc_embranchment02 = (Spinner) findViewById(R.id.wc_embranchment02);
		province_spinner = (Spinner) findViewById(R.id.province_spinner);
		city_spinner = (Spinner) findViewById(R.id.city_spinner);
		spinner_term = (Spinner) findViewById(R.id.spinner_term);
		el_specialty = (ExpandableListView) findViewById(R.id.el_specialty);
		el_honest = (ExpandableListView) findViewById(R.id.el_honest);
		et_No1 = (EditText) findViewById(R.id.et_No1);
		et_No2 = (EditText) findViewById(R.id.et_No2);
		tv_path = (TextView) findViewById(R.id.tv_path);
		tv_path1 = (TextView) findViewById(R.id.tv_path1);
		bt_uploadCcie = (Button) findViewById(R.id.bt_uploadCcie);
		bt_add = (Button) findViewById(R.id.bt_add);		
		bt_uploadCcie1 = (Button) findViewById(R.id.bt_uploadCcie1);
		bt_add1 = (Button) findViewById(R.id.bt_add1);
		spinner_type= (Spinner) findViewById(R.id.spinner_type);
		spinner_type1= (Spinner) findViewById(R.id.spinner_type1);
		
		wc_back.setOnClickListener(this);		
		wc_tx_btn.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		bt_upload.setOnClickListener(this);
		speciality_cb1.setOnCheckedChangeListener(onCheck);
		speciality_cb2.setOnCheckedChangeListener(onCheck);
		speciality_cb3.setOnCheckedChangeListener(onCheck);
		speciality_cb4.setOnCheckedChangeListener(onCheck);
		speciality_cb5.setOnCheckedChangeListener(onCheck);
		speciality_cb6.setOnCheckedChangeListener(onCheck);
		speciality_cb7.setOnCheckedChangeListener(onCheck);
		speciality_cb8.setOnCheckedChangeListener(onCheck);
		bt_uploadCcie.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		bt_uploadCcie1.setOnClickListener(this);
		bt_add1.setOnClickListener(this);
		
		
        // The numbers 8 and 9 given to the two adapters are the same as request codes 8 and 9 in
        // onActivityResult, which crop into codes 12 and 13 and pass the cropped path back to the
        // matching adapter.
        specialtyAdapter = new WeiBusinessCardCompileAdapter(specialtyCertList, "1",8, this,this);
        honestAdapter = new WeiBusinessCardCompileAdapter(honestCertList,"2", 9, this,this );

        el_specialty.setAdapter(specialtyAdapter);
        el_honest.setAdapter(honestAdapter);

        // An ExpandableListView nested in a scrolling page needs an explicit height, so each
        // expand or collapse resizes the list for the new number of open groups.
        el_specialty.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand( int groupPosition) {
                ExpandableListView_Utils.setExpandedHeight(el_specialty,++specialtyExpandedCount);
            }
        });

        el_specialty.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse( int groupPosition) {
                ExpandableListView_Utils.setExpandedHeight(el_specialty,--specialtyExpandedCount);
            }
        });
        el_honest.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand( int groupPosition) {
                ExpandableListView_Utils.setExpandedHeight(el_honest,++honestExpandedCount);
            }
        });
        el_honest.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse( int groupPosition) {
                ExpandableListView_Utils.setExpandedHeight(el_honest,--honestExpandedCount);
            }
        });
		
		// The camera writes to tempFile. Every crop, whatever its purpose, writes to the single
		// file at cropPicPath, so that file always holds the most recent crop.
		tempFile = new File(MyUtils.getPictureImgSaveDir(mContext), "headPhoto.jpg");
		cropPicPath = MyUtils.getPictureImgSaveDir(this) + "headCrop.jpg";
		
		// Placeholder organization with id 0, shown until a type is chosen and the list is
		// fetched.
		KeyValueEntity entity = new KeyValueEntity(0, "请选择");
		organizationList.add(entity);
		SpinnerAdapter type_adapter  = new SpinnerAdapter(mContext, organizationTypeList, android.R.layout.simple_spinner_item);
		spinner_organizationType.setAdapter(type_adapter);
		
		organization_adapter = new SpinnerAdapter(mContext, organizationList, android.R.layout.simple_spinner_item);
		spinner_organization.setAdapter(organization_adapter);
		
		// 省份选择框的适配
		areaData = AreaData.getInstance(getResources());
		String[] provinceData = areaData.getData();
		SpinnerAdapter province_adapter = new SpinnerAdapter(mContext, provinceData, android.R.layout.simple_spinner_item);
		wc_embranchment01.setAdapter(province_adapter);
		// 城市选择框的适配
		String[] cityList = areaData.getProvince("北京").getCityList();
		// Both city spinners start with the 北京 city list; a province selection in spinnerSelect
		// replaces it.
		SpinnerAdapter city_adapter = new SpinnerAdapter(mContext, cityList, android.R.layout.simple_spinner_item);
		wc_embranchment02.setAdapter(city_adapter);
		// 服务地区的省份spinner
		SpinnerAdapter serviceProvince_adapter = new SpinnerAdapter(mContext, provinceData, android.R.layout.simple_spinner_item);
		province_spinner.setAdapter(serviceProvince_adapter);
		// 服务地区城市spinner
		SpinnerAdapter serviceCity_adapter = new SpinnerAdapter(mContext, cityList, android.R.layout.simple_spinner_item);
		city_spinner.setAdapter(serviceCity_adapter);
		// 从业时间的spinner选择器
		String[] term = {"1年" , "2年" , "3年" , "4年" , "5年" , "6年" , "7年" , "8年" , "9年" , "10年"};
		// Position i stands for i+1 years: inputReg sends position+1, and getBasics selects
		// service_years-1.
		SpinnerAdapter termAdater = new SpinnerAdapter(mContext, term, android.R.layout.simple_spinner_item);
		spinner_term.setAdapter(termAdater);
        //特长类型
        spinner_type.setAdapter(new  ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, SpecialtyAuth.getInstance().getSpecialty()));
        //诚信类型
        spinner_type1.setAdapter(new  ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, SpecialtyAuth.getInstance().getIntegrity()));
		
		// A single listener serves all the spinners and switches on the spinner id; only the two
		// province spinners and the organization type spinner trigger any action.
		spinner_organizationType.setOnItemSelectedListener(spinnerSelect );
		spinner_organization.setOnItemSelectedListener(spinnerSelect );
		wc_embranchment01.setOnItemSelectedListener(spinnerSelect);
		wc_embranchment02.setOnItemSelectedListener(spinnerSelect);
		province_spinner.setOnItemSelectedListener(spinnerSelect);
		city_spinner.setOnItemSelectedListener(spinnerSelect);
		spinner_term.setOnItemSelectedListener(spinnerSelect );
		spinner_type.setOnItemSelectedListener(spinnerSelect );
		spinner_type1.setOnItemSelectedListener(spinnerSelect );
	}

	
	/**
	 * Picker buttons start image picks whose request codes decide what happens after cropping in
	 * onActivityResult: 4 uploads the WeChat image, and 6 and 7 fill the certificate path labels.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wc_back:
			finish();
			break;
		case R.id.wc_tx_btn:  // 上传头像按钮
			showDialog();
			break;			
				
		case R.id.bt_save: // 保存按钮
			inputReg();	
			break;
		case R.id.bt_upload:   // 选择微信图片并上传
			Intent intent_weixin = new Intent(Intent.ACTION_PICK, null);
			intent_weixin.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent_weixin, 4);
			break;
		case R.id.bt_uploadCcie:   // 特长资格认证--上传
			Intent intentUpload = new Intent(Intent.ACTION_PICK, null);
			intentUpload.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentUpload, 6);
			break;
		case R.id.bt_add:		 // 特长资格认证--提交	
			// A certificate is submitted only when a number is entered and the path label is
			// non-empty. The label is filled only after a code 10 crop succeeds, so specialty()
			// then sends the image in cropPicPath with type "1".
			String certTitle = (String)spinner_type.getSelectedItem();
			if(TextUtils.isEmpty(et_No1.getText())){
				Toast.makeText(mContext, "请输入编号", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(tv_path.getText())){
				Toast.makeText(mContext, "请选择证书图片", Toast.LENGTH_SHORT).show();
			}else {
				specialty(certTitle,"1",et_No1.getText().toString());
			}
			break;
		case R.id.bt_uploadCcie1:   // 诚信资格认证--上传
			Intent intentUploadCcie = new Intent(Intent.ACTION_PICK, null);
			intentUploadCcie.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentUploadCcie, 7);
			break;
		case R.id.bt_add1:	   // 诚信资格认证--提交
			// Integrity certificate: the same checks as the specialty case, using tv_path1 (filled
			// by code 11) and sending type "2".
			String certTitle1 = (String)spinner_type1.getSelectedItem();
			if(TextUtils.isEmpty(et_No2.getText())){
				Toast.makeText(mContext, "请输入编号", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(tv_path1.getText())){
				Toast.makeText(mContext, "请选择证书图片", Toast.LENGTH_SHORT).show();
			}else {
				specialty(certTitle1,"2",et_No2.getText().toString());
			}
			break;
		}
	}
	
 	/**
 	 * Checks run in order and the first one that fails shows its toast and stops. Each spinner
 	 * item is read as a KeyValueEntity, and a province or city value of "请选择" counts as not
 	 * chosen.
 	 */
 	private void inputReg() {
		// 校验输入后保存名片信息
		KeyValueEntity typeItem = (KeyValueEntity)spinner_organizationType.getSelectedItem();
		// Id 0 is the "请选择" entry at index 0 of the type list.
		if(typeItem.getId()==0){
			Toast.makeText(mContext, "请选择任职机构", Toast.LENGTH_SHORT).show();
		}else if("请选择".equals(((KeyValueEntity) wc_embranchment01.getSelectedItem()).getValue())){
			Toast.makeText(mContext, "请选择省份", Toast.LENGTH_SHORT).show();
		} else if("请选择".equals(((KeyValueEntity) wc_embranchment02.getSelectedItem()).getValue())){
			Toast.makeText(mContext, "请选择城市", Toast.LENGTH_SHORT).show();
		}else if("请选择".equals(((KeyValueEntity) province_spinner.getSelectedItem()).getValue())){
			Toast.makeText(mContext, "请选择省份", Toast.LENGTH_SHORT).show();
		}else if("请选择".equals(((KeyValueEntity) city_spinner.getSelectedItem()).getValue())){
			Toast.makeText(mContext, "请选择城市", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(wc_addressDet.getText())){
			Toast.makeText(mContext, "请输入分支机构名称", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(wc_e_mail.getText())){
			Toast.makeText(mContext, "请输入电子邮箱", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_special_plane1.getText())){
			Toast.makeText(mContext, "请输入座机号码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_office_location.getText())){
			Toast.makeText(mContext, "请输入办公地点", Toast.LENGTH_SHORT).show();
		}else if(specialityList.size() == 0){
			Toast.makeText(mContext, "请选择业务特长", Toast.LENGTH_SHORT).show();
		}else if(specialityList.size()>3){
			Toast.makeText(mContext, "业务特长只能选择3个", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_introduction.getText())){
			Toast.makeText(mContext, "请输入自我介绍", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_honor.getText())){
			Toast.makeText(mContext, "请输入个人荣誉", Toast.LENGTH_SHORT).show();
		}else{
			// Reached only when every field is filled and 1 to 3 specialties are checked.
			String typeId =  typeItem.getId().toString();
			// The organization id is taken as it is; the placeholder entry gives "0".
			String commpayId =((KeyValueEntity)spinner_organization.getSelectedItem()).getId().toString();
			String province = ((KeyValueEntity) wc_embranchment01.getSelectedItem()).getValue();
			String city = ((KeyValueEntity) wc_embranchment02.getSelectedItem()).getValue();
			String organization = wc_addressDet.getText().toString();
			KeyValueEntity server_province = (KeyValueEntity) province_spinner.getSelectedItem();
			KeyValueEntity server_city = (KeyValueEntity) city_spinner.getSelectedItem();
			// The two service-area values are joined with a comma, for example "广东,深圳". getBasics
			// later splits the value at that comma to restore both spinners.
			String serviceArea = server_province.getValue()+","+
					server_city.getValue();
			String email = wc_e_mail.getText().toString();
			String directLinePhone = et_special_plane1.getText().toString();
			// Position plus one, so "3年" at position 2 sends "3".
			String serviceYears = (spinner_term.getSelectedItemPosition()+1) + "";
			String workPlace = et_office_location.getText().toString();
			// The regex removes spaces and square brackets from the list's toString, so [理财规划,
			// 财富管理] becomes "理财规划,财富管理".
			String businessExpertise =  specialityList.toString().replaceAll("[ ]|[\\[]|[\\]]","") ;
			String selfIntroduction = et_introduction.getText().toString();
			String honor = et_honor.getText().toString();
			
			// The argument order must match saveBasicsInfo's parameters; typeId goes out as
			// "category".
			saveBasicsInfo(typeId ,commpayId ,province, city, email, workPlace,organization, serviceArea, directLinePhone, 
					serviceYears, businessExpertise, selfIntroduction, honor);
		}
	}

	/**
	 * Maps each of the eight specialty checkboxes to a fixed label and keeps specialityList in
	 * step with the checked state.
	 */
	private CompoundButton.OnCheckedChangeListener onCheck = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton view, boolean isCheck) {
			String arr_item = "";
			switch (view.getId()) {
			case R.id.speciality_cb1:
				arr_item = "理财规划";
				break;
			case R.id.speciality_cb2:
				arr_item = "财富管理";
				break;
			case R.id.speciality_cb3:
				arr_item = "银行信贷";
				break;
			case R.id.speciality_cb4:
				arr_item = "人寿保险";
				break;
			case R.id.speciality_cb5:
				arr_item = "家财保险";
				break;
			case R.id.speciality_cb6:
				arr_item = "投资分析";
				break;
			case R.id.speciality_cb7:
				arr_item = "医疗保险";
				break;
			case R.id.speciality_cb8:
				arr_item = "其他";
				break;

			default:
				break;
			}
			// Checking appends the label and unchecking removes it, so the list never holds a
			// label whose box is unchecked.
			if(isCheck){
				specialityList.add(arr_item);
			}else{
				specialityList.remove(arr_item);
			}
		}
	};
	
	/**
	 * Rebuilds the dependent city spinner when a province changes, and fetches the organization
	 * list when a type is chosen.
	 */
	private AdapterView.OnItemSelectedListener spinnerSelect = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view , int position, long posId) {
			switch (parent.getId()) {
			// 当省份选择框的选择项发生改变的时候，城市选择框发生改变
			case R.id.wc_embranchment01:
				// The selected province's value is used to look up its city list in AreaData, and
				// a new adapter replaces the old one.
				KeyValueEntity province = (KeyValueEntity) parent.getItemAtPosition(position);
				String[] cityList = areaData.getProvince(province.getValue()).getCityList();
				SpinnerAdapter adap = new SpinnerAdapter(mContext, cityList, android.R.layout.simple_spinner_item);
				wc_embranchment02.setAdapter(adap);
				// indexOf gives -1 when fz_city is not in the new list, for example after the user
				// picks a different province, and Math.max turns that into 0, the first city.
				wc_embranchment02.setSelection(Math.max(0, Arrays.asList(cityList).indexOf(fz_city)));
				break;
			case R.id.spinner_organizationType:
				// Item id 0 is the "请选择" entry, so no fetch is made for it; any other id is sent
				// as the type code.
				if(posId!= 0){
					getstandardName(posId+"");
				}
				break;
			case R.id.province_spinner:
				KeyValueEntity province2 =(KeyValueEntity) parent.getItemAtPosition(position);
				String[] cityList2 = areaData.getProvince(province2.getValue()).getCityList();
				SpinnerAdapter adap2 = new SpinnerAdapter(mContext, cityList2, android.R.layout.simple_spinner_item);
				city_spinner.setAdapter(adap2);
				// Same as the branch-office city above, using service_city, which getBasics sets
				// from the second half of service_area.
				city_spinner.setSelection(Math.max(0, Arrays.asList(cityList2).indexOf(service_city)));
				break;
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	
	
	/**
	 * Fetches the card and fills the form. The stored fields and the spinner selections it sets
	 * cause spinnerSelect to fill the city and organization spinners afterwards. Any missing key
	 * or parse error ends the fill through the catch block, leaving the remaining fields unset.
	 */
	private void getBasics(){
		LoadingDialog.openDialog(this);
		OkHttpClientManager.postAsyn("http://service.card.example/app/visting/myCardDetail", new OkHttpClientManager.ResultCallback<String>() {
	   		 @Override
	            public void onError(Request request, Exception e){
	   			LoadingDialog.closeDialog();
	            e.printStackTrace();
	        }
	        @Override
	        public void onResponse(String response)
	        {
	        	LoadingDialog.closeDialog();
	        	try{
	        		// All card fields are read from the "result" object of the response.
	        		JSONObject json = new JSONObject(response).getJSONObject("result");
	        		String gender = json.getString("gender");
	        		getHeadPhoto(json.getString("head_pic"));
	        		String reg_true_name = json.getString("real_name");
	        		wc_name.setText(reg_true_name);
	        		String reg_phone = json.getString("mobile_phone");
	        		wc_phlone_compile.setText(reg_phone);
	        		String linePhone = json.getString("direct_line_phone");
	        		et_special_plane1.setText(linePhone);
	        		standard_name = json.getString("standard_name");
	        		String fz_organization = json.getString("organization");
	        		wc_addressDet.setText(fz_organization);
	        		// An empty "type" or "service_years" string stays 0, which selects the
	        		// placeholder type and skips the years selection.
	        		Integer type =0; 
	        		if(!json.getString("type").isEmpty())
	        			type = json.getInt("type");
	        		String fz_province = json.getString("province");
	        		fz_city = json.getString("city");
	        		Integer service_years=0;
	        		if(!json.getString("service_years").isEmpty())
	        			service_years = json.getInt("service_years");
	        		String service_area = json.getString("service_area");
	        		// service_area is expected in the "province,city" form written by inputReg.
	        		String[] area = service_area.split(",");
	        		// An empty gender checks the male option.
	        		if(gender.equals("")||gender.equals("男")){
	        			nan.setChecked(true);
	        		}else{
	        			nv.setChecked(true);
	        		}
	        		wc_e_mail.setText(json.getString("email"));
	        		String workPlace = json.getString("workPlace");
	        		et_office_location.setText(workPlace);
	        		String self_introduction = json.getString("self_introduction");
	        		et_introduction.setText(self_introduction);
	        		String honor = json.getString("honor");
	        		et_honor.setText(honor);
	        		// Selecting a type makes spinnerSelect call getstandardName, which uses
	        		// standard_name, set above, to pick the organization.
	        		spinner_organizationType.setSelection(type);
	        		String[] province =	areaData.getData();	
	        		// The service province is matched by name against AreaData's province list,
	        		// and service_city is stored so the city spinner can select it once its list
	        		// is rebuilt.
	        		if(!service_area.isEmpty()){
	        			for (int i = 0; i < province.length; i++) {
	        				if(province[i].equals(area[0])){
	        					province_spinner.setSelection(i);
	        					break;
	        				}
	        			}
	        			service_city = area[1];
	        		}
	        		// Selecting the branch province makes spinnerSelect rebuild its city list and
	        		// select fz_city; a province name with no match leaves the spinner unchanged.
	        		for (int i = 0; i < province.length; i++) {
	    				if(province[i].equals(fz_province)){
	    					wc_embranchment01.setSelection(i);
	    					break;
	    				}
	    			}
	    			// For example, service_years 5 selects position 4, "5年".
	    			if(service_years != 0){
	    				spinner_term.setSelection(service_years-1);
	    			}
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        }
	    }, new OkHttpClientManager.Param("brokerId" , MyUtils.DesString(MyUtils.get_currentUserInfo(this).getBrokerId())));
	}
	
	/**
	 * 根据任职机构，获取机构名称列表
	 * @param typeId
	 */
	private void getstandardName(String typeId){
		// Called for each non-placeholder type selection. The callback replaces organizationList
		// with the server's "list" entries of id and standardName.
		LoadingDialog.openDialog(this);
		OkHttpClientManager.postAsyn("http://service.card.example/app/visting/getOrganization", new OkHttpClientManager.ResultCallback<String>() {
	   		 @Override
	            public void onError(Request request, Exception e){
	   			LoadingDialog.closeDialog();
	            e.printStackTrace();
	        }
	        @Override
	        public void onResponse(String response)
	        {
	        	LoadingDialog.closeDialog();
	        	try{
	        		JSONArray organizationArray = new JSONObject(response).getJSONArray("list");
	        		
	        		// Clearing removes the id 0 placeholder as well, so after a fetch the list
	        		// holds only server entries.
	        		organizationList.clear();
	        		int sel_index = 0;
	        		for (int i=0;i< organizationArray.length() ; i++) {
	        			JSONObject obj = (JSONObject) organizationArray.opt(i);
	        			KeyValueEntity kve = new KeyValueEntity(obj.getInt("id"), obj.getString("standardName"));
	        			organizationList.add(kve);
	        			// If several names match, the last match wins; with no match sel_index
	        			// stays 0.
	        			if(standard_name.equals(obj.getString("standardName"))){
	        				sel_index = i ;	
	        			}
					}
	        		// The refreshed entries are handed to the adapter created in initViewAndData,
	        		// and then the matched index is selected.
	        		organization_adapter.addAll(organizationList);
	        		spinner_organization.setSelection(sel_index);
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        }
	    }, new OkHttpClientManager.Param("organizationType" , typeId));
	}
	
	/**保存名片信息*/
	private void saveBasicsInfo(String category, String commpayId, String province, 
			String city, String email,String workPlace,String organization, String serviceArea, String directLineNumber,
			String serviceYears, String speciality, String introduction, String hornor){
		// Posts every card field together with the current gender and the broker id passed through
		// MyUtils.DesString. Status "1" to "4" each show a toast, other statuses show nothing, and
		// an unparsable response shows the generic failure toast.
		LoadingDialog.openDialog(this);
		OkHttpClientManager.Param[] param = new OkHttpClientManager.Param[] {
				new OkHttpClientManager.Param("gender" , nan.isChecked() ? "男" : "女"),
				new OkHttpClientManager.Param("category" , category),
				new OkHttpClientManager.Param("commpayId" , commpayId),
				new OkHttpClientManager.Param("province" , province),
				new OkHttpClientManager.Param("city" , city),
				new OkHttpClientManager.Param("email" , email),
				new OkHttpClientManager.Param("workPlace" , workPlace),  // 办公地点
				new OkHttpClientManager.Param("organization" , organization),  // 分支机构名称
				new OkHttpClientManager.Param("serviceArea" , serviceArea),
				new OkHttpClientManager.Param("directLinePhone" , directLineNumber),
				new OkHttpClientManager.Param("serviceYears" , serviceYears),
				new OkHttpClientManager.Param("businessExpertise" , speciality),
				new OkHttpClientManager.Param("selfIntroduction" , introduction),
				new OkHttpClientManager.Param("honor" , hornor),
				new OkHttpClientManager.Param("brokerId" , MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId()))};
		
		OkHttpClientManager.postAsyn("http://service.card.example/app/visting/upDateCardDetail", 
				new OkHttpClientManager.ResultCallback<String>(){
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
							if ("1".equals(status)) {
								Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
							}else if("2".equals(status)){
								Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
							}else if("3".equals(status)){
								Toast.makeText(mContext, "分支机构保存失败", Toast.LENGTH_SHORT).show();
							}else if("4".equals(status)){
								Toast.makeText(mContext, "机构不匹配存在", Toast.LENGTH_SHORT).show();
							}							
						} catch (JSONException e) {
							Toast.makeText(mContext, "保存数据失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, param);
	}
	
	/**
	 * Both choices end in a crop with request code 3, which uploads the head photo: the camera
	 * path runs through code 1 and the album path through code 2.
	 */
	private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle("上传头像")
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog,  int which) {
                        dialog.dismiss();
                        // 拍照
                    	Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
                    	// The camera writes its full image to tempFile, so case 1 reads the photo
                    	// from that file and not from the returned intent.
                    	takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        startActivityForResult(takePhotoIntent, 1);
                    }
                })
                .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog,  int which) {
                        dialog.dismiss();
                        // 相册
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(pickIntent, 2);
                    }
                })
                .show();
    }

    /**
     * 根据requestCode参数来判断是哪个请求的返回结果<br>
     * requestCode 1：拍照<br>
     * requestCode 2：相册选择回来进行裁剪，裁剪完成之后，返回到上面<br>
     * requestCode 3：裁剪完成之后进行上传操作<br>
     * requestCode 10：裁剪完成之后赋值<br>
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Codes 1, 2, 4 and 6 to 9 are picker or camera results that start a crop. Codes 3, 5 and
        // 10 to 13 are crop results whose image is in cropPicPath, and each is uploaded or handed
        // to a label or adapter.
        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                // Checks the result code because a successful capture is in tempFile and returns
                // no data to check.
                startPhotoZoom(Uri.fromFile(tempFile), 240, 3);
            }
            break;
        case 2:
            // For picks a null intent means nothing was chosen, so no crop starts.
            if (intent != null) {
                startPhotoZoom(intent.getData(), 240, 3);
            }
            break;
        case 3:
            if (intent != null) {
                upload(intent);
            }
            break;
        
        case 4:
        	if (intent != null) {
        		// WeChat image: the crop returns on code 5, which uploads it through uploadWeixin.
        		startPhotoZoom(intent.getData(), 240, 5);
        	}
        	break;
        case 5:
        	if (resultCode == RESULT_OK) {
        		uploadWeixin(); 
        	}
        	break;
        case 6:
        	if (intent != null) {
        		// Certificate images picked from the page's buttons: code 6 crops into 10
        		// (specialty label) and code 7 into 11 (integrity label).
        		startPhotoZoom(intent.getData(), 240, 10);
        	}
        	break;
        case 7 :
        	if (intent != null) {
        		startPhotoZoom(intent.getData(), 240, 11);
        	}
        	break;
        case 8:
        	if (intent != null) {
        		// Picks for rows inside the two certificate lists crop into codes 12 and 13.
        		startPhotoZoom(intent.getData(), 240, 12);
        	}
        	break;
        case 9:
        	if (intent != null) {
        		startPhotoZoom(intent.getData(), 240, 13);
        	}
        	break;
        case 10:   // 裁剪完成后赋值
            if (resultCode == RESULT_OK) {
                // The label is what bt_add checks before it submits, so a cancelled crop leaves
                // the previous label, or none.
                tv_path.setText(cropPicPath);
            }
            break;	
        case 11:
        	if (resultCode == RESULT_OK) {
        		tv_path1.setText(cropPicPath);
        	}
        	break;
        case 12:  // 特长的裁剪图片赋值
        	if (resultCode == RESULT_OK) {
        		// The cropped path goes to the adapter whose list row requested the image.
        		specialtyAdapter.setCciePic(cropPicPath);
        	}
        	break;
        case 13:
        	if (resultCode == RESULT_OK) {
        		honestAdapter.setCciePic(cropPicPath);
        	}
        	break;
        }
    }
    
    /**
     * 图片的裁剪操作<br>
     * 裁剪的大小是1x1
     *
     * @param uri  图片的地址
     * @param size 裁剪之后图片的大小
     * @param requestCode 请求码
     */
    private void startPhotoZoom(Uri uri, int size, int requestCode) {
        // Asks the system crop activity for a square crop scaled to size by size pixels (240 at
        // every call). The result is written to cropPicPath, and requestCode tells
        // onActivityResult where the crop came from.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // With return-data false the cropped bitmap is not put in the result intent, so every
        // later step reads it from the cropPicPath file.
        intent.putExtra("return-data", false);
        // 定义图片保存的uri地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + cropPicPath));
        startActivityForResult(intent, requestCode);
    }
    
    
    private void upload(Intent intent) {
        if (intent != null) {
            // The cropped file is turned into a string by MyUtils.bitmapToString and posted with
            // the phone number passed through MyUtils.DesString.
            String headPhotoData=MyUtils.bitmapToString(cropPicPath);
            LoadingDialog.openDialog(mContext);
            OkHttpClientManager.postAsyn("http://service.card.example/app/account/uploadPic", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                    LoadingDialog.closeDialog(); 
                }

                @Override
                public void onResponse(String response) {
                	LoadingDialog.closeDialog();
                	try {
						JSONObject root = new JSONObject(response);
		                String status = root.getString("status");
		                // For this request status "0" means success and the cropped file is shown
		                // as the new avatar, while "1" carries a server message in "result". The
		                // other requests in this class treat "1" as success.
		                if(status.equals("0")){
		                	Toast.makeText(mContext, "上传头像成功", Toast.LENGTH_SHORT).show();
		                	 wc_tx_compile.setImageBitmap(MyUtils.bitmapCompress(cropPicPath,mContext));
		                }else if(status.equals("1")){
		                	String result = root.getString("result");
		                	Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
		                }else
		                	Toast.makeText(mContext, "上传头像失败", Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						Toast.makeText(mContext, "图片上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
                    
                }
            }, new OkHttpClientManager.Param("mobilePhone", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getPhone())),
            		new OkHttpClientManager.Param("fileStream", headPhotoData));
        }
    }
    
    @SuppressLint("NewApi") 
    private void getHeadPhoto(String photoName){
        // The old image is cleared first so it does not stay while the new one loads; a null or
        // empty name shows the default photo.
        wc_tx_compile.setImageDrawable(null);
        if(photoName == null || photoName.equals("")){
        	wc_tx_compile.setImageDrawable(getResources().getDrawable(R.drawable.default_photo));
        	return;
        }
        String url = "http://image.card.example/card/"+photoName;
        OkHttpClientManager.displayImage(wc_tx_compile, url);
    }
	
    /**
     * Posts the cropped WeChat image from cropPicPath with the broker id; status "1" is success
     * and anything else shows the failure toast.
     */
    private void uploadWeixin(){
    	LoadingDialog.openDialog(mContext);
    	String weixinPicData=MyUtils.bitmapToString(cropPicPath);
    	OkHttpClientManager.postAsyn("http://service.card.example/app/visting/updateImgWeiXin", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError( Request request,  Exception e) {
            	LoadingDialog.closeDialog();
                e.printStackTrace();
            }
            @Override
            public void onResponse( String response) {
            	LoadingDialog.closeDialog();
                try {
                    String status = new JSONObject(response).getString("status");
                    if ("1".equals(status)) {
                        Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new OkHttpClientManager.Param("imgFile" , weixinPicData),
                new OkHttpClientManager.Param("brokerId" , MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId())));
    }
    
    /** 资格认证提交*/
    private void specialty(String certTitle,final String type,String certNumber){
    	// Submits one certificate of the given type ("1" specialty, "2" integrity). The image is
    	// whatever the latest crop wrote to cropPicPath.
    	LoadingDialog.openDialog(mContext);
    	String pic = MyUtils.bitmapToString(cropPicPath);
    	OkHttpClientManager.postAsyn("http://service.card.example/app/visting/specialtyAuth", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError( Request request,  Exception e) {
            	LoadingDialog.closeDialog();
                e.printStackTrace();
            }
            @Override
            public void onResponse( String response) {
            	LoadingDialog.closeDialog();
                try {
                    String status = new JSONObject(response).getString("status");
                    if ("1".equals(status)) {
                        Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                        // After a successful submit only the list for the submitted type is
                        // reloaded, so the new certificate appears there.
                        if ("1".equals(type))
                			specialtyList();
						else
							honestList();
                    } else {
                        Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new OkHttpClientManager.Param("imgFile" , pic),
        		new OkHttpClientManager.Param("certTitle" , certTitle),
                new OkHttpClientManager.Param("type" , type),
                new OkHttpClientManager.Param("brokerId" , MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId())),
                new OkHttpClientManager.Param("cardNumber" , certNumber));	
    }
	
    /** 查看专业资格认证*/
	private void specialtyList(){
		// Reloads the specialty certificates when status is "1", turning each entry's certTitle,
		// status and cartFile into a SpecialtyEntity, then remeasures the list height.
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("http://service.card.example/app/visting/specialtyList", new OkHttpClientManager.ResultCallback<String>() {
	        @Override
	        public void onError(Request request, Exception e) {
	            LoadingDialog.closeDialog();      
	            e.printStackTrace();
	        }       
	        @Override
	        public void onResponse(String response) {
	            LoadingDialog.closeDialog();
	            try {
	                JSONObject root = new JSONObject(response);
	                String status = root.getString("status");
	               if("1".equals(status)){
	            	   JSONArray arr = root.getJSONArray("specialtyList");
	            	   // The field gets a new list each time, and the rows reach the adapter only
	            	   // through addAll.
	            	   specialtyCertList = new ArrayList<SpecialtyEntity>();
	            	   for (int i = 0; i < arr.length(); i++) {
	            		   String certTitle = arr.getJSONObject(i).getString("certTitle");
	            		   String certStatus = arr.getJSONObject(i).getString("status");
	            		   String cartFile = arr.getJSONObject(i).getString("cartFile");
	            		   specialtyCertList.add(new SpecialtyEntity(certStatus,certTitle,cartFile));
					}
	            	   specialtyAdapter.addAll(specialtyCertList);
	               }else{
	            	   Toast.makeText(mContext, "获取列表失败", Toast.LENGTH_SHORT).show();
	               }
	               // Runs after both the success and the failure branch so the list height matches
	               // its current rows.
	               ExpandableListView_Utils.setMeasuredHeight(el_specialty);
	            } catch (JSONException e) {	               
	                e.printStackTrace();
	            }
	        }
	    }, new OkHttpClientManager.Param("brokerId", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId())));
	}
	
	/** 查看诚信资格认证*/
	private void honestList(){
		// Same flow as specialtyList, for the integrity list and el_honest.
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("http://service.card.example/app/visting/honestList", new OkHttpClientManager.ResultCallback<String>() {
	        @Override
	        public void onError(Request request, Exception e) {
	            LoadingDialog.closeDialog();
	            e.printStackTrace();
	        }
	        @Override
	        public void onResponse(String response) {
	        	LoadingDialog.closeDialog();
	            try {
	                JSONObject root = new JSONObject(response);
	                // The array is read before the status, so a response without "honestList" goes
	                // to the catch block, shows no toast and skips the remeasure.
	                JSONArray arr = root.getJSONArray("honestList");
	                String status = root.getString("status");
	               if("1".equals(status)){
	            	   honestCertList = new ArrayList<SpecialtyEntity>();
	            	   for (int i = 0; i < arr.length(); i++) {	            		   
	            		   String certTitle = arr.getJSONObject(i).getString("certTitle");
	            		   String certStatus = arr.getJSONObject(i).getString("status");
	            		   String cartFile = arr.getJSONObject(i).getString("cartFile");
	            		   honestCertList.add(new SpecialtyEntity(certStatus,certTitle,cartFile));
					}
	            	   honestAdapter.addAll(honestCertList);
	               }else{
	            	   Toast.makeText(mContext, "获取列表失败", Toast.LENGTH_SHORT).show();
	               }
	               ExpandableListView_Utils.setMeasuredHeight(el_honest);
	            } catch (JSONException e) {	                
	                e.printStackTrace();
	            }
	        }
	    }, new OkHttpClientManager.Param("brokerId", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId())));
	}

}
