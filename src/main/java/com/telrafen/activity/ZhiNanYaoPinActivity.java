/*
 * Hosts a drug search tab and a disease search tab in one container, and gives both the search
 * text under "drugkeyword". A filter panel serves the drug tab. onCreate puts the drug fragment in
 * place, then assignViews wires the check boxes and the tab RadioGroup. Checking the disease tab,
 * there or by the user, runs onCheckedChanged, which hides every existing fragment and then adds
 * or shows the chosen one. The filter button collects the checked boxes into three comma-joined
 * code strings and passes them to the drug fragment's initData.
 */
package com.telrafen.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.telrafen.BaseActivity;
import com.telrafen.fragment.disease.JiBingSearchListFragment;
import com.telrafen.fragment.disease.YaoPinFragment;
import com.caldador.medicine.R;

public class ZhiNanYaoPinActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Search text from the "query" extra, passed to both fragments.
     */
    private String query;
    private YaoPinFragment yaoPinFragment;
    private Bundle data;
    private JiBingSearchListFragment jiBingSearchListFragment;
    /**
     * Value of the "flag" extra. The value "疾病" makes the screen open on the disease tab.
     */
    private String tag;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_nan_yao_pin);
        query = getIntent().getStringExtra("query");
        tag = getIntent().getStringExtra("flag");
        yaoPinFragment = new YaoPinFragment();
        data = new Bundle();
        data.putString("drugkeyword", query);
        yaoPinFragment.setArguments(data);
        fragmentManager = getSupportFragmentManager();
        // The drug tab is created first, so yaoPinFragment is already set when a tab change
        // reaches onCheckedChanged.
        fragmentManager.beginTransaction().replace(R.id.ll_countent, yaoPinFragment).commit();
        findViewById(R.id.title_iv_back).setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.shaixuan_tv);
        imageView.setOnClickListener(this);
        // Must run after the fragment is added. Checking the disease tab inside assignViews fires
        // onCheckedChanged, which hides yaoPinFragment in a new transaction.
        assignViews();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Filter panel. The filter icon and the blank area toggle it, and it is hidden after a filter
     * is applied.
     */
    private LinearLayout shaixuanLl;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private CheckBox checkBox7;
    private CheckBox checkBox8;
    private CheckBox checkBox9;
    private CheckBox checkBox10;
    private CheckBox checkBox11;

    private void assignViews() {
        shaixuanLl = (LinearLayout) findViewById(R.id.shaixuan_ll);
        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
        checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
        checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
        checkBox6 = (CheckBox) findViewById(R.id.checkBox6);
        checkBox7 = (CheckBox) findViewById(R.id.checkBox7);
        checkBox8 = (CheckBox) findViewById(R.id.checkBox8);
        checkBox9 = (CheckBox) findViewById(R.id.checkBox9);
        checkBox10 = (CheckBox) findViewById(R.id.checkBox10);
        checkBox11 = (CheckBox) findViewById(R.id.checkBox11);
        findViewById(R.id.bt_shaixuan).setOnClickListener(this);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.title_rg);
        radioGroup.setOnCheckedChangeListener(this);
        // tag is compared without a null check, so the starting Intent is expected to carry
        // "flag".
        if (tag.equals("疾病")) {
            radioGroup.check(R.id.title_rb2);
        }

        findViewById(R.id.btn_blank).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shaixuan_tv:
                shaixuanTogo();
                break;
            case R.id.btn_blank:
                shaixuanTogo();
                break;
            case R.id.bt_shaixuan:
                // Reruns the drug search with the three filter strings; the disease tab receives
                // no filters.
                yaoPinFragment.initData(true, getOtc(), getInsur(), getDrugform());
                shaixuanLl.setVisibility(View.GONE);
                break;
            // Any other view that has this listener, here the back arrow, closes the screen.
            default:
                finish();
                break;
        }
    }

    private void shaixuanTogo() {
        if (shaixuanLl.getVisibility() == View.VISIBLE) {
            shaixuanLl.setVisibility(View.GONE);
        } else {
            shaixuanLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the codes of checked boxes 8 to 11 in box order, with a comma after every code but the
     * last one. Checking boxes 8 and 9 gives "1202,1322,", and checking none gives an empty
     * string.
     */
    private String getDrugform() {
        StringBuffer sb = new StringBuffer();
        String s1 = checkBox8.isChecked() ? "1202," : "";
        String s2 = checkBox9.isChecked() ? "1322," : "";
        String s3 = checkBox10.isChecked() ? "1323," : "";
        String s4 = checkBox11.isChecked() ? "1324" : "";
        sb.append(s1).append(s2).append(s3).append(s4);
        return sb.toString();
    }

    /**
     * Joins boxes 4 to 7 the same way. Box 7 alone gives "mzyby", and boxes 4 and 7 together give
     * "zffyb,mzyby".
     */
    private String getInsur() {
        StringBuffer sb = new StringBuffer();
        String s1 = checkBox4.isChecked() ? "zffyb," : "";
        String s2 = checkBox5.isChecked() ? "ybjlqg," : "";
        String s3 = checkBox6.isChecked() ? "ybylsj," : "";
        String s4 = checkBox7.isChecked() ? "mzyby" : "";
        sb.append(s1).append(s2).append(s3).append(s4);
        return sb.toString();
    }

    /**
     * Joins boxes 1 to 3 the same way; box 3 alone gives "jlfcfy".
     */
    private String getOtc() {
        StringBuffer sb = new StringBuffer();
        String s1 = checkBox1.isChecked() ? "cfy," : "";
        String s2 = checkBox2.isChecked() ? "ylfcfy," : "";
        String s3 = checkBox3.isChecked() ? "jlfcfy" : "";
        sb.append(s1).append(s2).append(s3);
        return sb.toString();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //开启一个Fragment事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //隐藏其他顶层Fragment
        hideFragment(fragmentTransaction);
        switch (checkedId) {
            case R.id.title_rb1:
                // The filter icon is shown only on the drug tab, since only the drug fragment
                // accepts filters.
                imageView.setVisibility(View.VISIBLE);
                // Each fragment is created the first time its tab is chosen and is kept
                // afterwards. Later switches only hide and show it, so each tab keeps its state.
                if (yaoPinFragment == null) {
                    yaoPinFragment = new YaoPinFragment();
                    data = new Bundle();
                    data.putString("drugkeyword", query);
                    yaoPinFragment.setArguments(data);
                    //往布局中添加Fragment
                    fragmentTransaction.add(R.id.ll_countent, yaoPinFragment);
                } else {
                    fragmentTransaction.show(yaoPinFragment);
                }

                break;
            case R.id.title_rb2:
                imageView.setVisibility(View.GONE);
                if (jiBingSearchListFragment == null) {
                    jiBingSearchListFragment = new JiBingSearchListFragment();
                    data = new Bundle();
                    data.putString("drugkeyword", query);
                    jiBingSearchListFragment.setArguments(data);
                    //往布局中添加Fragment
                    fragmentTransaction.add(R.id.ll_countent, jiBingSearchListFragment);
                } else {
                    fragmentTransaction.show(jiBingSearchListFragment);
                }
                break;

        }
        //提交事务
        fragmentTransaction.commit();
    }

    /**
     * 当点击不同布局是要隐藏不同布局对应的Fragment
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        // Hides whichever fragments exist, so only the one shown later in the same transaction
        // stays visible. The null checks cover the disease fragment before its first use.
        if (yaoPinFragment != null) {
            fragmentTransaction.hide(yaoPinFragment);
        }
        if (jiBingSearchListFragment != null) {
            fragmentTransaction.hide(jiBingSearchListFragment);
        }
    }
}
