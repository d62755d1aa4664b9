/*
 * Lets a logged-in user write a comment of up to 500 characters and give three RatingBar scores
 * for the item whose id arrives in the "id" extra. A TextWatcher keeps inputCount and a live
 * counter in step with the text and turns the counter red once the limit is passed. Submitting
 * checks login, non-empty text and the length limit, in that order, then posts the id, member id,
 * ratings and trimmed text. A reply whose first array element has info "true" sets RESULT_OK and
 * closes the screen.
 */
package com.telrafen.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingjiaNewActivity extends BaseActivity {

    private EditText content;
    private TextView tv;
    /**
     * Untrimmed character count of the input; it is updated after each edit and read by onClick to
     * enforce the limit.
     */
    int inputCount = 0;
    private Button tj_btn;
    private RatingBar rb1,rb2,rb3;
    private String id = "";
    /**
     * Declared as ProgressDialog and holding the CustomProgressDialog built in initView.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void initView() {
        // Read from the "id" extra and sent as the target of the comment.
        id = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_pingjia_new);
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.tj_btn).setOnClickListener(this);
        
        content = (EditText) findViewById(R.id.content);
        tv = (TextView) findViewById(R.id.tv);
        rb1 = (RatingBar) findViewById(R.id.rb1);
        rb2 = (RatingBar) findViewById(R.id.rb2);
        rb3 = (RatingBar) findViewById(R.id.rb3);
        tj_btn = (Button) findViewById(R.id.tj_btn);
        
        progressDialog = new CustomProgressDialog(this);

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Counts every character, including leading and trailing spaces, so 500 letters
                // plus one space reads 501/500 and turns red.
                inputCount = s.length();
                tv.setText(inputCount+"/500");
                // Exactly 500 stays grey; only 501 and above shows in the red colour.
                if(inputCount>500)
                tv.setTextColor(Color.parseColor("#C7262E"));
                else tv.setTextColor(Color.parseColor("#999999"));
            }
        });
    }

    @Override
    protected void initData() {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_back:
            finish();
            break;
        case R.id.tj_btn:
            if (USER_ID.equals("")) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                intent = new Intent(this, loginActivity.class);
                startActivity(intent);
                return;
            }
            // Whitespace-only text is rejected as empty before the length check runs.
            String trim = content.getText().toString().trim();
            if (trim.equals("")) {
                Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // The limit is checked against inputCount, the untrimmed length, while the text that
            // is sent is trimmed.
            if (inputCount > 500) {
                Toast.makeText(this, "评价内容不能超过500字", Toast.LENGTH_SHORT).show();
                return;
            }
            commitData(content.getText().toString().trim());
            break;
        default:
            break;
        }
    }

    private void commitData(String str) {
        progressDialog.show();
        params = new AjaxParams();
        params.put("id", id);
        params.put("memberid", USER_ID);
        // getRating returns a float, so scores are sent as text such as "3.0" or "4.5" rather than
        // whole numbers.
        params.put("point1", String.valueOf(rb1.getRating()));
        params.put("point2", String.valueOf(rb2.getRating()));
        params.put("point3", String.valueOf(rb3.getRating()));
        params.put("content", str);
        fh.post("http://www.medshop.example:8080/med/android/commentadd.jsp", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progressDialog.dismiss();
                Toast.makeText(PingjiaNewActivity.this, "服务器繁忙，稍后再试",
                        Toast.LENGTH_SHORT).show();
            };

            public void onSuccess(String str) {
                progressDialog.dismiss();
                JSONArray array = null;
                try {
                    System.out.println(str);
                    // A non-array reply or an empty array throws JSONException, which shows the
                    // parse-failure toast and keeps the screen open.
                    array = new JSONArray(str);
                    JSONObject object = array.getJSONObject(0);
                    if (object.getString("info").equals("true")) {
                        Toast.makeText(PingjiaNewActivity.this, "评价成功",
                                Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the starting activity that the comment was saved; on
                        // failure the screen stays open for another try.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(PingjiaNewActivity.this, "评价失败",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(PingjiaNewActivity.this, "数据解析失败",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            };
        });

    }
}
