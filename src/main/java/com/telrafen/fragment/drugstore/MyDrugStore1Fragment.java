/*
 * Loads the signed-in member's drugstore record from the server and lets the user edit it: name,
 * address, phone, opening hours, logo, offered services and up to six photos. initView builds the
 * views and the photo grid, then initData fetches the record and fills them. The picker results
 * and the save path share the imagUris list, whose last entry is kept as an empty bean that the
 * grid shows as its "add" cell. commitData needs the record loaded first, because the store id
 * comes from it. It sends the text fields, the checked services and a base64 JPEG for each newly
 * picked photo and for a newly picked logo.
 */
package com.telrafen.fragment.drugstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telrafen.BaseActivity;
import com.telrafen.activity.MyDrugStoreActivity;
import com.telrafen.activity.MyPhotoPagerActivity;
import com.telrafen.adapter.MyDrugStorePhotoAdapter;
import com.telrafen.bean.MyDrugStore;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.layout.FlowLayout;
import com.telrafen.util.DateTimePickDialogUtil;
import com.telrafen.util.ImageUtils;
import com.telrafen.util.MySimpleDisplayer;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDrugStore1Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell a photo-grid pick apart from a logo pick.
     */
    private static final int getpic_code = 1;//药店上传图片
    private static final int logo_code = 4;

    private LinearLayout.LayoutParams logoLayoutParams;
    private LayoutInflater inflater;

    private EditText edit_name;
    private EditText edit_address;
    private EditText edit_tel;
    private TextView tv_begintime;
    private TextView tv_endtime;
    private Button bt_baocun;
    private FlowLayout services_layout;
    private ImageView image_logo;

    private MyDrugStore drugstore;
    private GridView gridView;
    private MyDrugStorePhotoAdapter arrayAdapter;
    private FinalBitmap finalBitmap;
    /**
     * Photos backing the grid. Server photos carry a picid and a server-relative url, and newly
     * picked photos carry only a local file path. The trailing empty bean is the add cell.
     */
    private ArrayList<MyDrugStore.FpicBean> imagUris = new ArrayList<MyDrugStore.FpicBean>();
    /**
     * Local paths of newly picked photos only, rebuilt by commitData before encoding.
     */
    private ArrayList<String> submitImagUris = new ArrayList<String>();
    /**
     * One checkbox per service, in server order, read back by getCheckboxValue.
     */
    private ArrayList<CheckBox>  allcheckbox;
    /**
     * Stays null until a logo is picked, so an unchanged logo is posted as null.
     */
    private String logo_base64;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView reads the inflater field, and it must run before initData because the load
        // callback writes into the views, the checkbox list and the adapter created there.
        this.inflater=inflater;
        initView();
        initData();
        return view;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        ((MyDrugStoreActivity)getActivity()).hiddenButton(1);
    }

    protected void initView() {
        view = inflater.inflate(R.layout.activity_drugstore_edit, null);
        image_logo = (ImageView) view.findViewById(R.id.image_logo);
        image_logo.setOnClickListener(this);
        bt_baocun = (Button) view.findViewById(R.id.bt_baocun);
        bt_baocun.setOnClickListener(this);
        tv_begintime = (TextView) view.findViewById(R.id.tv_begintime);
        tv_begintime.setOnClickListener(this);
        tv_endtime = (TextView) view.findViewById(R.id.tv_endtime);
        tv_endtime.setOnClickListener(this);
        edit_name = (EditText) view.findViewById(R.id.edit_name);
        edit_address = (EditText) view.findViewById(R.id.edit_address);
        edit_tel = (EditText) view.findViewById(R.id.edit_tel);
        services_layout = (FlowLayout)view.findViewById(R.id.services);
        allcheckbox = new ArrayList<CheckBox>();

        gridView = (GridView) view.findViewById(R.id.gridImag);
       // Raw pixels, not dp; used for both the loaded and the picked logo.
       logoLayoutParams = new LinearLayout.LayoutParams(180, 180);
        finalBitmap = FinalBitmap.create(getActivity());
        finalBitmap.configDisplayer(new MySimpleDisplayer());//加载渐变效果
        finalBitmap.configLoadfailImage(me.iwf.photopicker.R.drawable.ic_launcher);//设置加载失败的图片
        finalBitmap.configLoadingImage(me.iwf.photopicker.R.drawable.ic_launcher);//设置加载中的图片

        // 10-second timeout for requests on fh.
        fh.configTimeout(10 * 1000);
        progressDialog = new CustomProgressDialog(getActivity());
        setGridView();
//        添加一个对象，为了最后可以点击添加
        imagUris.clear();
        // The grid starts with just the add cell until the server photos arrive.
        MyDrugStore.FpicBean fpicBean = new MyDrugStore.FpicBean();
        imagUris.add(fpicBean);
        arrayAdapter = new MyDrugStorePhotoAdapter(imagUris,finalBitmap,getActivity(),fh);
        gridView.setAdapter(arrayAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the add cell. For example, with three photos the count is
                // 4, so tapping position 3 opens the picker and positions 0 to 2 open the preview.
                if (position == arrayAdapter.getCount() - 1) {
                    getPicures();
                } else {
                    // Builds preview URLs. Server photos (non-empty picid) get the host prefixed,
                    // local picks are used as is, and beans without a url, such as the add cell,
                    // are skipped. The tapped position is passed as the starting index.
                    temp.clear();
                    for (MyDrugStore.FpicBean bean : imagUris) {
                        if ((bean.getUrl() != null && !"".equals(bean.getUrl())  )) {
                            if (!TextUtils.isEmpty(bean.getPicid())) {
                                temp.add("http://www.medstore.example:8080" + bean.getUrl());
                            } else {
                                temp.add(bean.getUrl());
                            }
                        }
                    }

                    Intent intent = new Intent(getActivity(), MyPhotoPagerActivity.class);
                    intent.putExtra("current_item", position);
                    intent.putExtra("photos", temp);
                    startActivity(intent);
                }
            }
        });
    }

//    整体预览
    private ArrayList<String> temp = new ArrayList<String>();

    /**
     * Fixes the grid at eight unstretched columns. With density 2, the grid is 1664 px wide and
     * each column is 200 px, while the 5 px spacing is not scaled.
     */
    private void setGridView() {
        final int GRID_WIDTH = 100;
        final int COLUM_SPACE = 5;
        final int COLUMNS = 8;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (832 * density);
        int itemWidth = (int) (GRID_WIDTH * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(COLUM_SPACE);
        gridView.setVerticalSpacing(COLUM_SPACE);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(COLUMNS);
    }

    /**
     * 获取图片
     */
    private void getPicures() {
        // Removing the add cell first makes size() count only real photos. For example, four
        // photos leave 6 - 4 = 2 picks.
        imagUris.remove(imagUris.size() - 1);
        int columnNum = 6 - imagUris.size();
        if (columnNum > 0) {
            PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
            intent.setPhotoCount(columnNum);
            intent.setShowCamera(true);
            // The add cell is put back when the result arrives in onActivityResult.
            startActivityForResult(intent,getpic_code);

        } else {
            // keep the trailing "add" item in the grid
            imagUris.add(new MyDrugStore.FpicBean());
            Toast.makeText(getActivity(), "最多添加6张图片，请先删除再添加", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add cell is re-appended whatever the result code, so a cancelled pick still restores
        // it.
        if (requestCode==getpic_code) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                for (String s:photos) {
                    System.out.println("s = "+s);
                    // New beans get only a url and no picid, which is how commitData tells them
                    // apart from server photos.
                    if (s != null && !"".equals(s)) {
                        MyDrugStore.FpicBean tmppicbean = new MyDrugStore.FpicBean();
                        tmppicbean.setUrl(s);
                        imagUris.add(tmppicbean);
                    }
                }

            }
            imagUris.add(new MyDrugStore.FpicBean());
            arrayAdapter.notifyDataSetChanged();
        }
          // The picker was limited to one photo, so only the first path is used. It is scaled by
          // ImageUtils.getimage, shown, and kept as base64 for the save.
          if (resultCode == getActivity().RESULT_OK && requestCode==logo_code) {
              if (data != null) {
                  ArrayList<String> photos =
                          data.getStringArrayListExtra("SELECTED_PHOTOS");
                  image_logo.setLayoutParams(logoLayoutParams);
                  image_logo.setPadding(0, 5, 0, 5);
                  image_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                  Bitmap bitmap = ImageUtils.getimage(photos.get(0),image_logo);
                  image_logo.setImageBitmap(bitmap);
                  logo_base64=ImageUtils.bitmaptoString(bitmap);
              }
          }
    }

    @Override
    public void onClick(View v) {
        // Built on every click but used only by the logo case.
        final PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
        switch (v.getId()) {
            case R.id.bt_baocun:
                commitData();
                break;
            case R.id.tv_begintime:
                // The chosen value is written into the text view, and commitData later joins both
                // texts into fopentime.
                DateTimePickDialogUtil dateTimePicKDialog1 = new DateTimePickDialogUtil(getActivity(),"");
                dateTimePicKDialog1.dateTimePicKDialog(tv_begintime);
                break;
            case R.id.tv_endtime:
                DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(getActivity(), "");
                dateTimePicKDialog2.dateTimePicKDialog(tv_endtime);
                break;
            case R.id.image_logo:
                intent.setPhotoCount(1);
                intent.setShowCamera(true);
                startActivityForResult(intent, logo_code);
                break;
        }
    }

    /**
     * Posts memberid and maps the JSON reply onto MyDrugStore with fastjson. Only an info of
     * "true" fills the screen, "error" shows a toast, and any other value does nothing.
     */
    protected void initData() {
        AjaxParams params = new AjaxParams();
        params.put("memberid", BaseActivity.USER_ID);

        fh.configCharset("utf-8");
        progressDialog.show();
        fh.post("http://www.medstore.example:8080/med/android/mydrugstore.jsp", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                progressDialog.dismiss();
                // The fragment may be detached by the time the reply arrives.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络出错："+strMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                System.out.println("药店详情:" + s);
                progressDialog.dismiss();
                try {
                    //处理返回的数据
                    drugstore = JSON.parseObject(s, MyDrugStore.class);
                    String info = drugstore.getInfo();
                    // A null info throws here and lands in the catch below, leaving the fields
                    // unchanged.
                    if (info.equals("true")) {
                        //填充数据
                        edit_name .setText(drugstore.getFname());
                        edit_address .setText(drugstore.getFaddress());
                        edit_tel .setText(drugstore.getFtel());
                        tv_begintime .setText(drugstore.getFworktime1());
                        tv_endtime .setText(drugstore.getFworktime2());

                        image_logo.setLayoutParams(logoLayoutParams);
                        image_logo.setPadding(0, 5, 0, 5);
                        image_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // flogo is a server-relative path, so the host is prefixed.
                        finalBitmap.display(image_logo,"http://www.medstore.example:8080"+drugstore.getFlogo());
                        //填充数据
                        List<MyDrugStore.AllserviceBean>  allservice = drugstore.getAllservice();
                        // Each service gets its own inflated checkbox, checked only when ismy is
                        // exactly "true", and the checkbox is added to allcheckbox in the same
                        // order.
                        for (MyDrugStore.AllserviceBean service:allservice) {
                             LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflater.inflate(R.layout.servicetag_check,services_layout,false);
                            String des = service.getDes();
                            String ismy = service.getIsmy();
                            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
                            cb.setText(" "+des);
                            if ("true".equals(ismy)) {
                                cb.setChecked(true);
                            } else {
                                cb.setChecked(false);
                            }
                            services_layout.addView(view);
                            allcheckbox.add(cb);
                        }
                        //药店图片列表
                        imagUris.clear();
                        List<MyDrugStore.FpicBean> fpicBeanList = drugstore.getFpic();
                        imagUris.addAll(fpicBeanList);
                        imagUris.add(new MyDrugStore.FpicBean());
                        arrayAdapter.notifyDataSetChanged();
                    }  else if (info.equals("error")) {
                        Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long count, long current) {
                // Byte counts are shown in KiB.
                progressDialog.setMax((int) (count / 1024));
                progressDialog.setProgress((int) (current / 1024));
            }
        });

    }

    private void commitData() {
        // drugstore is set only by a successful parse in initData, and its fuid identifies the
        // store being saved.
        if (drugstore == null) {
            Toast.makeText(getActivity(), "网络连接失败请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        submitImagUris.clear();
        for (MyDrugStore.FpicBean bean:imagUris){
            // Only beans without a picid but with a url, meaning newly picked local files, are
            // sent as photos. Server photos and the add cell are left out.
            if (TextUtils.isEmpty(bean.getPicid()) && !TextUtils.isEmpty(bean.getUrl()) ) {
                submitImagUris.add(bean.getUrl());
            }
        }
        progressDialog.show();
        params = new AjaxParams();
        params.put("fuid", drugstore.getFuid());
        params.put("fname",edit_name.getText().toString() );
        params.put("faddress", edit_address.getText().toString());
        params.put("ftel", edit_tel.getText().toString());
        // Begin and end are joined with "至", so "08:00" and "22:00" become "08:00至22:00".
        params.put("fopentime", tv_begintime.getText().toString()+"至"+tv_endtime.getText().toString());
        params.put("fservice",getCheckboxValue());
        params.put("flogo", logo_base64);
        params.put("fpic", getListImagBase64());

        fh.post("http://www.medstore.example:8080/med/android/mydrugstore_save.jsp", params, new  AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "服务器繁忙，稍后再试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String s) {
                progressDialog.dismiss();
                if (getActivity() == null) return;
                try {
                    System.out.println(s);
                    JSONObject jsonObject = new JSONObject(s);
                    String info = jsonObject.getString("info");
                    // Success closes the host activity. Any other info value, or a reply that is
                    // not valid JSON, shows the failure toast.
                    if (info.equals("true")) {
                        Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "网络连接失败请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "网络连接失败请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns a JSON array of {"image_base64": ...} objects, one per new photo, or "[]" when none
     * were picked.
     */
    private String getListImagBase64(){
        JSONArray jsonArray = new JSONArray();
        if(submitImagUris !=null && submitImagUris.size()>0) {
            for (int i = 0; i < submitImagUris.size(); i++) {
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("image_base64", getimage64(submitImagUris.get(i)));
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray.toJSONString();
    }

    /**
     * The first decode reads only the bounds. The sample size is the larger rounded ratio to
     * 480x800. For example, a 1920x2560 (w x h) image gives a width ratio of 4 and a height ratio
     * of round(3.2) = 3, so it is decoded at 1/4 size, about 480x640.
     */
    private String getimage64(final String filePath) {
        String image_base64 = "";
        final int reqWidth = 480;
        final int reqHeight = 800;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap image = BitmapFactory.decodeFile(filePath, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first loop pass re-encodes at quality 100, and each later pass lowers the quality by
        // 10 until the JPEG is at most 100 KiB.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options_compress = 100;
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options_compress, baos);
            options_compress -= 10;
        }
        // Base64.DEFAULT wraps lines, so the string contains newlines.
        image_base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        baos.reset();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image_base64;
    }

    /**
     * Joins the texts of checked boxes with commas. For example, with " A", " B" and " C" where
     * only A and B are checked, the result is " A, B,", then " A, B", and after trimming "A, B".
     * The inner spaces come from the leading space given to each label.
     */
    private String getCheckboxValue(){
        String serviceStr = "";
        int i = 0;
        for (CheckBox cb:allcheckbox){
            if (cb.isChecked()) {
                if (i < allcheckbox.size()-1) {
                    serviceStr +=  cb.getText()+",";
                }else {
                    serviceStr +=  cb.getText();
                }
            }
            i++;
        }
        // drop the separator left when the last service is unchecked
        if (serviceStr.endsWith(",")) {
            serviceStr = serviceStr.substring(0, serviceStr.length() - 1);
        }
        return serviceStr.trim();
    }




}
