/*
 * Hosts the app's five main screens in a ViewPager kept in step with a bottom RadioGroup and a
 * shared title bar. Tab taps, page swipes and title-button clicks all end up in chengContent,
 * which takes either a page index 0–4 or a view id, restyles the title, records CurrentFragment
 * and syncs both the radio button and the pager. The "type" intent extra picks the opening page in
 * initView, and initFragment must fill the page list before the adapter reads it. A receiver for
 * map SDK error broadcasts is registered in initData and released in finish.
 */
package com.telrafen.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.activity.SearchListActivity;
import com.telrafen.activity.ZhiNanYaoPinActivity;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.fragment.FujinFragment;
import com.telrafen.fragment.HomeFragment;
import com.telrafen.fragment.WoFragment;
import com.telrafen.fragment.YaopinFragment;
import com.telrafen.fragment.ZhinanFragment;
import com.telrafen.service.FloatImageService;
import com.caldador.medicine.R;

import java.util.ArrayList;

/**
 * 底部 为导航的 显示页面
 */
public class ContentActivity extends BaseActivity {

	private ImageView titleImage;// 标题  搜索
	private TextView titleName;// 标题
	private ImageView titleBg;// 背景
	private EditText titleSearch;

	private ViewPager viewPager;

	/**
	 * Decides what the title search button does in chengContent; each tab case sets it to the
	 * pager's own instance for that page.
	 */
	private Fragment CurrentFragment;


	private SDKReceiver mReceiver;

	/**
	 * Which icon the nearby tab's title button shows: true gives title_ditu_li, false gives
	 * title_ditu. Only switchover flips it, and tab 3 reads it again each time it is shown, so the
	 * choice survives tab changes.
	 */
	private boolean isMapView = true;// 百度地图

	/**
	 * Pager pages in index order; the adapter hands out these same instances, so positions in this
	 * list are the 0–4 indexes chengContent switches on.
	 */
	private ArrayList<BaseFragment> baseFragments = new ArrayList<BaseFragment>();

	@Override
	protected void initView() {
		setContentView(R.layout.content_activity);
		viewPager = (ViewPager) findViewById(R.id.content);
		// With five pages, a limit of 4 keeps every page's fragment alive, so leaving a tab does
		// not tear down its views and state.
		viewPager.setOffscreenPageLimit(4);
		type = getIntent().getStringExtra("type");

		title = (RelativeLayout) findViewById(me.iwf.photopicker.R.id.title);
		titleName = (TextView) findViewById(R.id.title_tv);
		titleSearch = (EditText) findViewById(R.id.title_et);
		titleImage = (ImageView) findViewById(R.id.title_iv_search);
		titleBg = (ImageView) findViewById(R.id.title_iv_bg);
		titleImage.setOnClickListener(this);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		foot = (RadioGroup) findViewById(R.id.foot);
		footShouYe = (RadioButton) findViewById(R.id.rb_home);
		footYaopin = (RadioButton) findViewById(R.id.rb_yaopin);
		footZhinan = (RadioButton) findViewById(R.id.rb_zhinan);
		footFujin = (RadioButton) findViewById(R.id.rb_fujin);
		footWo = (RadioButton) findViewById(R.id.rb_wo);

		// Only forwards the checked button's id; chengContent then checks that same button and
		// selects the matching page.
		foot.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				chengContent(checkedId);
			}
		});
		// Adds the pages that the adapter's getItem and getCount read, so it runs before
		// setAdapter.
		initFragment();
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return baseFragments.get(position);
			}

			@Override
			public int getCount() {
				return baseFragments.size();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Swipes arrive as a position and are handled by the index cases 0–4 of
				// chengContent.
				chengContent(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		titleImage.setOnClickListener(this);
		// Each branch checks a tab button, which fires the RadioGroup listener and so runs
		// chengContent for that tab; anything a branch assigns after setChecked overrides what
		// chengContent set.
		if (type.equals("药品分类")) {
			CurrentFragment = new YaopinFragment();
			footYaopin.setChecked(true);
			// Page indexes here must match the order of initFragment: 0 home, 1 yaopin, 2 zhinan,
			// 3 fujin, 4 wo.
			viewPager.setCurrentItem(1);

		} else if (type.equals("治疗指南")) {
			titleName.setText("黄药师");
			footZhinan.setChecked(true);
			CurrentFragment = new ZhinanFragment();
			viewPager.setCurrentItem(2);
		} else if (type.equals("附近查询")) {
			titleSearch.setVisibility(View.INVISIBLE);
			titleBg.setVisibility(View.INVISIBLE);
			titleImage.setBackgroundResource(R.drawable.title_ditu_li);
			titleName.setText("附近");
			footFujin.setChecked(true);
			// As above, this instance is not the one shown in the pager (page 3 holds its own
			// FujinFragment); it only steers the search-button branch until the next tab change.
			CurrentFragment = new FujinFragment();
			viewPager.setCurrentItem(3);
		} else if (type.equals("我的")) {
			titleImage.setSelected(false);
			titleName.setText("我");
			titleSearch.setVisibility(View.INVISIBLE);
			titleImage.setVisibility(View.INVISIBLE);
			titleBg.setVisibility(View.INVISIBLE);
			CurrentFragment = new WoFragment();
			footWo.setChecked(true);
			viewPager.setCurrentItem(4);
		} else {
			// Any other type opens page 0 with the title bar hidden, as case 0 of chengContent
			// does.
			title.setVisibility(View.GONE);

			viewPager.setCurrentItem(0);
		}

	}

	private void startService() {
		Intent intent = new Intent(ContentActivity.this, FloatImageService.class);
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * 切换页面：参数为页面序号或被点击控件的 id
	 */
	public void chengContent(int id) {
		// Shown by default so each tab case only hides it where it does not apply, as the me tab
		// does further down.
		titleImage.setVisibility(View.VISIBLE);
		// Tab button ids share cases with their page index, so a tap and a swipe run the same
		// code, and title button ids take their own cases. The cases call setChecked and
		// setCurrentItem, which call back into this method, but checking an already checked button
		// or selecting the current page fires no new event, so the callbacks stop after one round.
		switch (id) {
			case R.id.title_iv_back:
				finish();
				break;
			case R.id.rb_home:
			case 0:
				title.setVisibility(View.GONE);
				CurrentFragment = new YaopinFragment();
				CurrentFragment = baseFragments.get(0);

				footShouYe.setChecked(true);
				viewPager.setCurrentItem(0);

				break;
			case R.id.rb_yaopin:
			case 1:
				// 药品
				title.setVisibility(View.VISIBLE);

				titleName.setText("黄药师");

				titleSearch.setVisibility(View.VISIBLE);
				titleImage.setVisibility(View.VISIBLE);
				titleBg.setVisibility(View.VISIBLE);
				titleImage.setBackgroundResource(R.drawable.title_search);
				CurrentFragment = baseFragments.get(1);
				footYaopin.setChecked(true);
				viewPager.setCurrentItem(1);
				break;
			case R.id.rb_zhinan:
			case 2:
				title.setVisibility(View.VISIBLE);
				// 指南
				titleName.setText("黄药师");
				titleSearch.setVisibility(View.VISIBLE);
				titleImage.setVisibility(View.VISIBLE);
				titleBg.setVisibility(View.VISIBLE);
				titleImage.setBackgroundResource(R.drawable.title_search);
				CurrentFragment = baseFragments.get(2);
				footZhinan.setChecked(true);
				viewPager.setCurrentItem(2);
				break;
			case R.id.rb_fujin:
			case 3:
				title.setVisibility(View.VISIBLE);
				// 附近
				titleName.setText("附近");
				titleName.setGravity(Gravity.CENTER_HORIZONTAL);
				titleSearch.setVisibility(View.INVISIBLE);
				titleBg.setVisibility(View.INVISIBLE);
				// Re-applies the icon from the last switchover, so returning to this tab shows the
				// current map or list mode.
				if (isMapView) {

					titleImage.setBackgroundResource(R.drawable.title_ditu_li);
				} else {

					titleImage.setBackgroundResource(R.drawable.title_ditu);
				}
				CurrentFragment = baseFragments.get(3);
				footFujin.setChecked(true);
				viewPager.setCurrentItem(3);
				break;
			case R.id.rb_wo:
			case 4:
				title.setVisibility(View.VISIBLE);
				titleName.setText("我");
				titleSearch.setVisibility(View.INVISIBLE);
				// Comes after the reset at the top of the method, leaving the me tab with no title
				// button.
				titleImage.setVisibility(View.INVISIBLE);
				titleBg.setVisibility(View.INVISIBLE);
				CurrentFragment = baseFragments.get(4);
				footWo.setChecked(true);
				viewPager.setCurrentItem(4);
				break;
			case R.id.title_iv_search:

				// The action depends on the current page: the medicine page opens the medicine
				// list with the typed text, even when it is empty; the nearby page toggles its map
				// view; the guide page searches diseases. Home and me pages do nothing here.
				if (CurrentFragment instanceof YaopinFragment) {
					Intent i = new Intent(ContentActivity.this, ZhiNanYaoPinActivity.class);
					i.putExtra("query", titleSearch.getText().toString());
					i.putExtra("flag", "药品列表");
					startActivity(i);

				} else if (CurrentFragment instanceof FujinFragment) {
					switchover();
				} else {
					if (CurrentFragment instanceof ZhinanFragment) {
						Search(titleSearch.getText().toString(), "疾病");

					}
				}

				break;
		}
	}

	/**
	 * Appends without clearing, so it runs once per activity instance; a second call would add
	 * five more pages.
	 */
	private void initFragment() {
		baseFragments.add(new HomeFragment());
		baseFragments.add(new YaopinFragment());
		baseFragments.add(new ZhinanFragment());
		baseFragments.add(new FujinFragment());
		baseFragments.add(new WoFragment());
	}

	@Override
	protected void initData() {
		BaiDuSDKReceiver();
	}

	/**
	 * Listens for the two error actions the map SDK broadcasts; the receiver is kept in mReceiver
	 * so that finish can unregister it.
	 */
	private void BaiDuSDKReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}

	@Override
	public void onClick(View v) {
		// Both title buttons reach chengContent through their view id.
		chengContent(v.getId());
	}

	private void Search(String query, String str) {
		// An empty query only shows a toast. Otherwise SearchListActivity gets the category as
		// target and the text as query; for example, the guide page passes "疾病" with whatever was
		// typed.
		if (query.equals("")) {
			Toast.makeText(ContentActivity.this, "请输入要查询的内容", Toast.LENGTH_SHORT)
					.show();
		} else {
			intent = new Intent(ContentActivity.this, SearchListActivity.class);
			intent.putExtra("target", str);
			intent.putExtra("query", query);
			startActivity(intent);

		}
	}

	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each known action gets its own toast; any other action is ignored.
			if (action
					.equals("permission check error")) {
				Toast.makeText(context, "百度地图KEY验证失败", Toast.LENGTH_SHORT).show();
			}
			if (action
					.equals("network error")) {
				Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Tells the nearby fragment to switch views, then flips isMapView and swaps the icon to match.
	 * It is reached only from the search branch after CurrentFragment passed an instanceof
	 * FujinFragment check, which keeps the cast valid.
	 */
	public void switchover() {

		((FujinFragment) CurrentFragment).switchover();
		isMapView = !isMapView;
		if (isMapView) {
			titleImage.setBackgroundResource(R.drawable.title_ditu_li);
		} else {
			titleImage.setBackgroundResource(R.drawable.title_ditu);
		}

	}

	@Override
	public void finish() {
		// Nulling the field makes a repeated finish skip unregisterReceiver, which throws for a
		// receiver that is no longer registered.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.finish();
	}
}
