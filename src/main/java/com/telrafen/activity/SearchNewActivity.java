/*
 * Search entry screen: a text box that asks the server for keyword suggestions once it holds two
 * or more characters, a list of past queries, and search actions that open SouSuoActivity with the
 * query and the flag "药品". Past queries are kept in the "historylist" preferences under "list" as
 * a JSON array, mirrored in jsonArray, and shown through historylist newest first, at most ten,
 * followed by a clear-history row. initView ends by calling initData, which loads the stored
 * history and sets jsonArray; savehistorylist needs that to have run, since it appends to
 * jsonArray even when nothing is stored yet. Each search saves its query to history before
 * starting SouSuoActivity.
 */
package com.telrafen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.adapter.SearchAdapter;
import com.telrafen.adapter.SearchHistoryAdapter;
import com.telrafen.bean.SortModel;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNewActivity extends BaseActivity {
	private Button find;
	private LinearLayout tiaojian;
	private ImageView back;
	private ListView sousuo;
	private ListView lsss;
	public List<SortModel> suggest;
	private Drawable delete;
	private SearchAdapter sAdapter;
	private EditText search_et;
	/**
	 * Last focus state of the search box, kept so the text watcher shows the delete icon only
	 * while the box is focused.
	 */
	private boolean hasFocus;
	private SharedPreferences.Editor editor;
	/**
	 * Current history, oldest first; savehistorylist appends to it, so it must be non-null before
	 * any search.
	 */
	private JSONArray jsonArray;
	/**
	 * Rows of the history list: up to ten stored queries, newest first, then one clear-history
	 * entry at the end.
	 */
	private ArrayList<String> historylist = new ArrayList<String>();
	private SearchHistoryAdapter historyAdapter;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_new);
		suggest = new ArrayList<SortModel>();
		editor = getSharedPreferences("historylist", Context.MODE_PRIVATE)
				.edit();
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		find = (Button) findViewById(R.id.find);
		find.setOnClickListener(this);
		lsss = (ListView) findViewById(R.id.lsss);// 历史记录
		tiaojian = (LinearLayout) findViewById(R.id.tiaojian);
		sousuo = (ListView) findViewById(R.id.sousuo); // 用于显示检索结果
		search_et = (EditText) findViewById(R.id.search);
		delete = getResources().getDrawable(R.drawable.ico_delete_asset);
		delete.setBounds(0, 0, delete.getMinimumWidth(),
				delete.getMinimumHeight());
		// The keyboard's search key searches the current text; returning true marks the action
		// handled.
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(search_et.getText().toString(), "药品");
					return true;
				}
				return false;
			}
		});

		// 输入框设置“删除”按钮
		search_et.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (delete != null && event.getAction() == MotionEvent.ACTION_UP) {
					// A tap counts as a delete-icon tap when its x lies between the start of the
					// right padding area and the inner padding edge; e.g. width 400, total right
					// padding 60 and right padding 10 give the range 340 to 390.
					boolean isClean = (event.getX() > (search_et.getWidth()
							- search_et.getTotalPaddingRight()))
							&& (event.getX() < ((search_et.getWidth() - search_et
									.getPaddingRight())));
					if (isClean && search_et.getText().length() > 0) {
						search_et.setText("");
						search_et.setCompoundDrawables(null, null, null, null);
					}
				}
				// Returning false lets the EditText handle the touch normally as well.
				return false;
			}
		});

		// 输入框获取、失去焦点时，是否显示“删除”按钮
		search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				SearchNewActivity.this.hasFocus = hasFocus;
				if (!hasFocus) {
					sousuo.setVisibility(View.GONE);
				}
				boolean hasText = search_et.getText().length() > 0 ? true
						: false;
				if (hasText && SearchNewActivity.this.hasFocus) {
					search_et.setCompoundDrawables(null, null, delete, null);
					search_et.setCompoundDrawablePadding(10);
				} else {
					search_et.setCompoundDrawables(null, null, null, null);
				}
			}
		});

		search_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Two or more characters swap the condition panel for the suggestion list and ask
				// the server; one or none brings the panel back.
				if (s.length() > 1) {
					sousuo.setVisibility(View.VISIBLE);
					tiaojian.setVisibility(View.GONE);
					String sg = s.toString();
					getKeywordsData(sg);
				} else {
					sousuo.setVisibility(View.GONE);
					tiaojian.setVisibility(View.VISIBLE);
				}
				boolean hasText = s.length() > 0 ? true : false;
				if (hasText && hasFocus) {
					search_et.setCompoundDrawables(null, null, delete, null);
					search_et.setCompoundDrawablePadding(10);
				} else {
					search_et.setCompoundDrawables(null, null, null, null);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// 点击检索栏弹出的关键词,执行查询动作
		sousuo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes suggest, which backs the adapter set in setKeywordsData.
				if (suggest != null) {
					String query = suggest.get(position).getName();
					search_et.setText(query);
					sousuo.setVisibility(View.GONE);
					search(query, "药品");
				}
			}
		});
		lsss.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last row is always the clear-history entry appended after the stored
				// queries.
				if (position == historylist.size() - 1) {
					clear();
				} else {
					String query = historylist.get(position);
					search_et.setText(query);
					sousuo.setVisibility(View.GONE);
					search(query, "药品");
				}

			}
		});

		initData();
	}
 
	/**
	 * Wipes every key in the "historylist" preferences and resets jsonArray, so the next saved
	 * query starts a new history.
	 */
	private void clear() {
		editor.clear().commit();
		jsonArray = new JSONArray();
		historylist.clear();
		historyAdapter.notifyDataSetChanged();
		lsss.setAdapter(historyAdapter);
	}

	// 根据用户每次在输入框输入的文字,向服务器请求关键词
	private void getKeywordsData(String sg) {
		try {
			params = new AjaxParams();
			params.put("fkeyword", sg);
			fh.configCharset("utf-8");
			System.out.println("s = " + sg);
			fh.post("http://www.medinfo.example:8080/med/android/keywordslist.jsp", params,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(String t) {
							System.out.println("返回结果" + t);
							// Old suggestions are cleared and the shown list notified before parsing,
							// so on an error or a non-"true" info it shows nothing.
							suggest.clear();
							if (sAdapter != null) sAdapter.notifyDataSetChanged();
							try {
								// The answer is a JSON object; with "info" equal to "true",
								// "words" is an array of strings, one per suggestion.
								JSONObject object = new JSONObject(t);
								String info = object.getString("info");
								if (info.equals("true")) {
									JSONArray array = object
											.getJSONArray("words");

									for (int i = 0; i < array.length(); i++) {
										// Each word fills name, code and sort letters alike in its
										// SortModel.
										String m = array.getString(i);
										SortModel mm = new SortModel();
										mm.setName(m);
										mm.setCode(m);
										mm.setSortLetters(m);
										suggest.add(mm);
									}
									if (suggest.size() > 0) {
										setKeywordsData();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes a new adapter over suggest on each call and attaches it to the suggestion list.
	 */
	private void setKeywordsData() {
		sAdapter = new SearchAdapter(this, suggest);
		sAdapter.notifyDataSetChanged();
		sousuo.setAdapter(sAdapter);
	}

	@Override
	protected void initData() {
		// Loads stored history and sets jsonArray.
		gethistorylist();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.find:
			search();
			break;
		}
	}

	/**
	 * Empty queries only show a toast; any other query goes into history first, then
	 * SouSuoActivity starts with "query" and "flag".
	 */
	private void search(String query, String target) {
		if (query.equals("")) {
			Toast.makeText(this, "请输入要查询的内容", Toast.LENGTH_SHORT).show();
		} else {
			savehistorylist(query);
			Intent i = new Intent(SearchNewActivity.this,
					SouSuoActivity.class);
			i.putExtra("query", query);
			i.putExtra("flag", target);
			startActivity(i);
		}
	}

	/**
	 * Same as search(query, target) with the text box contents and the drug target.
	 */
	private void search() {
		String query = search_et.getText().toString();
		String target = "药品";
		if (query.equals("")) {
			Toast.makeText(this, "请输入要查询的内容", Toast.LENGTH_SHORT).show();
		} else {
			savehistorylist(query);
			Intent i = new Intent(SearchNewActivity.this,
					SouSuoActivity.class);
			i.putExtra("query", query);
			i.putExtra("flag", target);
			startActivity(i);
		}
	}

	/**
	 * Stored copies of the query are removed and the query is appended as newest; e.g. stored
	 * ["a","b","c"] and query "b" give ["a","c","b"], shown as b, c, a and the clear row.
	 */
	private void savehistorylist(String querykeyword) {
		SharedPreferences sp = getSharedPreferences("historylist",
				Context.MODE_PRIVATE);
		String historyJson = sp.getString("list", null);
		editor = sp.edit();
		ArrayList<String> list = new ArrayList<String>();
		if (historyJson != null) {
			try {
				jsonArray = new JSONArray(historyJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					if (!querykeyword.equals(jsonArray.getString(i))) {
						list.add(jsonArray.getString(i));
					}
				}
				jsonArray = new JSONArray(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// When nothing is stored, this appends to the jsonArray that gethistorylist or clear has
		// set.
		jsonArray.put(querykeyword);
		editor.putString("list", jsonArray.toString());
		editor.commit();
		try {
			historylist.clear();
			// Walks from the last index down and stops after ten entries, so only the ten newest
			// are shown, newest first; empty strings are skipped.
			for (int i = jsonArray.length() - 1; i >= 0
					&& i >= jsonArray.length() - 10; i--) {
				String hs = jsonArray.getString(i);
				if (hs != null && !"".equals(hs)) {
					historylist.add(hs);
				}
			}
			historylist.add("清除搜索历史记录");
			historyAdapter = new SearchHistoryAdapter(SearchNewActivity.this,
					historylist);
			historyAdapter.notifyDataSetChanged();
			lsss.setAdapter(historyAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the shown history from storage the same way savehistorylist does; without stored
	 * history it leaves the list untouched and only starts an empty jsonArray.
	 */
	private void gethistorylist() {
		String historyJson = getSharedPreferences("historylist",
				Context.MODE_PRIVATE).getString("list", null);
		if (historyJson != null) {
			try {
				historylist.clear();
				jsonArray = new JSONArray(historyJson);
				for (int i = jsonArray.length() - 1; i >= 0
						&& i >= jsonArray.length() - 10; i--) {
					String hs = jsonArray.getString(i);
					if (hs != null && !"".equals(hs)) {
						historylist.add(hs);
					}
				}
				historylist.add("清除搜索历史记录");
				historyAdapter = new SearchHistoryAdapter(SearchNewActivity.this,
						historylist);
				historyAdapter.notifyDataSetChanged();
				lsss.setAdapter(historyAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			jsonArray = new JSONArray();
		}
	}
}
