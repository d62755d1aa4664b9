/*
 * Shows the staff of the member's drugstore in a list. It uses the same record request as the
 * store-details screen, but keeps only the person list from the reply. Tapping a person opens
 * DrugstorePersonActivity with that person's fields as extras. initData runs on creation and again
 * in every onResume, so the list is refetched and its adapter rebuilt when the user returns from
 * the person screen.
 */
package com.telrafen.fragment.drugstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telrafen.BaseActivity;
import com.telrafen.activity.DrugstorePersonActivity;
import com.telrafen.activity.MyDrugStoreActivity;
import com.telrafen.adapter.MyDrugStorePersonAdapter;
import com.telrafen.bean.MyDrugStore;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyDrugStore2Fragment  extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    private LayoutInflater inflater;
    private ListView listView;
    private MyDrugStorePersonAdapter adapter;
    private MyDrugStore drugstore;
    private List<MyDrugStore.FpersonBean> personlist = new ArrayList<MyDrugStore.FpersonBean>();

    /**
     * Request code for the person screen.
     */
    int editperson_code=1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The image loader, timeout and dialog are set up before initData, which shows the dialog
        // straight away.
        this.inflater=inflater;
        mFinalBitmap = FinalBitmap.create(getActivity());
        fh.configTimeout(10 * 1000);
        progressDialog = new CustomProgressDialog(getActivity());
        initView();
        initData();
        return view;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        ((MyDrugStoreActivity)getActivity()).showButton(2);
    }
    protected void initView() {
        view=inflater.inflate(R.layout.activity_drugstoreperson_edit, null);
        listView=(ListView)view.findViewById(R.id.listview_person);

    }

    public void initData() {
        AjaxParams params = new AjaxParams();
        params.put("memberid", BaseActivity.USER_ID);
        fh.configCharset("utf-8");
        progressDialog.show();
        fh.post("http://www.medstore.example:8080/med/android/mydrugstore.jsp", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                progressDialog.dismiss();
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
                    if (info.equals("true")) {
                        //员工列表
                         personlist = drugstore.getFperson();
                        setDataToListView();
                    }  else if (info.equals("error")) {
                        Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long count, long current) {
                progressDialog.setMax((int) (count / 1024));
                progressDialog.setProgress((int) (current / 1024));
            }
        });

    }

    /**
     * A fresh adapter on each load binds the list view to the latest personlist.
     */
    protected void setDataToListView() {
        adapter=new MyDrugStorePersonAdapter(personlist,inflater,mFinalBitmap);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // position maps straight to personlist because the adapter was built over that list.
      MyDrugStore.FpersonBean person = personlist.get(position);
      Intent intent = new Intent(getActivity(), DrugstorePersonActivity.class);
        intent.putExtra("fpersonid",person.getFpersonid());
        intent.putExtra("fname",person.getFname());
        intent.putExtra("ftel",person.getFptel());
        intent.putExtra("flogo",person.getFplogo());
        intent.putExtra("fpost",person.getFpost());
        intent.putExtra("fstoreid",person.getFstoreid());
        // The extras carry only fields already loaded, so the person screen gets its initial
        // values without a request.
        startActivityForResult(intent, editperson_code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK && requestCode==editperson_code) {
        }
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Refetching here shows edits made on the person screen. Combined with the call in
        // onCreateView, the first display loads twice.
        initData();
    }
}
