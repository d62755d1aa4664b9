/*
 * A profile-style tab that shows the user's login state and avatar and turns taps on its rows and
 * buttons into launches of other screens. One onClick serves every view that initView registers,
 * and most of its branches first check whether BaseActivity.USER_ID is empty; if it is, they show
 * a toast and open loginActivity instead. The statics USER_ID, USER_NAME and pic_url in
 * BaseActivity are the shared state: logout clears them and resets the view, and onResume reads
 * them to show the logged-in layout and load the avatar. onCreateView must run first, because it
 * builds view, states and pic, which the later callbacks use.
 */
package com.telrafen.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.activity.AddressMaintenance;
import com.telrafen.activity.FuYaoTiXingActivity;
import com.telrafen.activity.MedicinePayActivity;
import com.telrafen.activity.MyDrugStoreActivity;
import com.telrafen.activity.MyJiFenActivity;
import com.telrafen.activity.MyOrdersActivity;
import com.telrafen.activity.MyPingJiaListActivity;
import com.telrafen.activity.RegisterActivity;
import com.telrafen.activity.SettingActivity;
import com.telrafen.activity.ShouCangActivity;
import com.telrafen.activity.YiXiaZaiActivity;
import com.telrafen.activity.YongHuActivity;
import com.telrafen.activity.ZiXunActivity;
import com.telrafen.activity.loginActivity;
import com.telrafen.content.ContentActivity;
import com.telrafen.util.MySimpleDisplayer;
import com.telrafen.view.CustomProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.iwf.photopicker.R;

import net.tsz.afinal.FinalBitmap;

/**
 * Implementing View.OnClickListener lets the single onClick below handle every view wired in
 * initView by switching on its id.
 */
public class WoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The avatar view, written in three places: logout resets it to the launcher icon, onResume
	 * loads pic_url into it through FinalBitmap, and getHttpBitmap sets a downloaded bitmap.
	 */
	private CircleImageView pic;
	/**
	 * Shared Intent that several branches reuse. Some assign a new Intent, but the login and
	 * register buttons only call setClass on whatever object is current, so any extras already put
	 * on it stay on it.
	 */
	private Intent intent;
	/**
	 * Passed when the avatar opens YongHuActivity; onActivityResult only forwards to super and
	 * never checks it.
	 */
	private static final int REQUEST_CODE = 1;
	private TextView states;
	/**
	 * -1 is the same value as Activity.RESULT_OK.
	 */
	private final static int RESULT_OK = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the loader and dialog before initView so that onResume finds mFinalBitmap ready.
		// The launcher icon serves as both the loading and the failure placeholder, so a failed
		// load looks the same as one still in progress.
		fh.configTimeout(10000);
		mFinalBitmap = FinalBitmap.create(getActivity());
		mFinalBitmap.configDisplayer(new MySimpleDisplayer());
		mFinalBitmap.configLoadfailImage(R.drawable.ic_launcher);
		mFinalBitmap.configLoadingImage(R.drawable.ic_launcher);
		// Created here so the setClass branches in onClick never act on null.
		intent = new Intent();
		progressDialog = new CustomProgressDialog(getActivity());
		// initView assigns the inherited view field, which is returned below.
		initView(inflater);
		initData();
		return view;
	}

	private void initData() {

	}

	/**
	 * Every id given this as its listener needs a matching case in onClick, or taps on it do
	 * nothing. Inflating with a null parent means the root's layout_* attributes are not applied
	 * against a container.
	 */
	private void initView(LayoutInflater inflater) {
		view = inflater.inflate(com.caldador.medicine.R.layout.wo_fragment, null);
		pic = (CircleImageView) view.findViewById(com.caldador.medicine.R.id.wo_iv_touxiang);
		// The same view is looked up again here. It is both stored in pic and given the listener.
		view.findViewById(com.caldador.medicine.R.id.wo_iv_touxiang).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_bt_zhuce).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_bt_denglu).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_bt_out_login).setOnClickListener(this);
		states = (TextView) view.findViewById(com.caldador.medicine.R.id.wo_tv_zhuangtai);
		// This row is hidden and gets no listener, so onClick has no case for it.
		view.findViewById(com.caldador.medicine.R.id.wo_rl_baocuo).setVisibility(View.GONE);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_shoucang).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_fenxiang).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_pingjia).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_zhinan_shoucang).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_zhinan_yixiazai).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_yaodian_fuyaotixing).setOnClickListener(
				this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_yaodian_shezhi).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_yaodian_tuichu).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_yaodian_wodedingdan).setOnClickListener(
				this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_yaodian_gouwuche).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_zixun).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_jibing_shoucang).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_shangcheng_dizhiweihu)
				.setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_shangcheng_jifen).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_xinwen_shoucang).setOnClickListener(this);
		view.findViewById(com.caldador.medicine.R.id.wo_rl_wodeyaodian).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Seven cases skip the login guard: logout, login, register, share, reminder, settings and
		// exit. Every other case opens loginActivity while USER_ID is empty.
		switch (v.getId()) {
		case com.caldador.medicine.R.id.wo_iv_touxiang:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), loginActivity.class);
				startActivity(intent);
			} else {
				Intent info = new Intent();
				info.setClass(getActivity(), YongHuActivity.class);
				// Opened for a result, but nothing handles it. The displayed name and avatar
				// refresh through onResume when this fragment becomes visible again.
				startActivityForResult(info, REQUEST_CODE);
			}

			break;
		case com.caldador.medicine.R.id.wo_bt_out_login:
			// Logout needs the host's edit object, so it does nothing when the host is not a
			// BaseActivity. autoLogin is stored as false and committed, then the statics are
			// cleared and the view is switched back to its logged-out form.
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).edit.putBoolean("autoLogin",
						false).commit();
				BaseActivity.USER_ID = "";
				BaseActivity.USER_NAME = "";
				view.findViewById(com.caldador.medicine.R.id.wo_bt_out_login).setVisibility(
						View.GONE);
				view.findViewById(com.caldador.medicine.R.id.wo_ll_two_bt).setVisibility(View.VISIBLE);
				states.setText("未登录");
				// Clearing pic_url stops onResume from reloading the old avatar over the launcher
				// icon set on the next line.
				BaseActivity.pic_url = "";
				pic.setImageResource(R.drawable.ic_launcher);
			}
			break;
		case com.caldador.medicine.R.id.wo_bt_denglu:
			// Uses setClass on the shared intent, so extras left by an earlier branch, such as
			// "type", are still attached.
			this.intent.setClass(getActivity(), loginActivity.class);
			startActivity(this.intent);
			break;
		case com.caldador.medicine.R.id.wo_bt_zhuce:
			this.intent.setClass(getActivity(), RegisterActivity.class);
			startActivity(this.intent);
			break;
		case com.caldador.medicine.R.id.wo_rl_shoucang:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				this.intent = new Intent(getActivity(), loginActivity.class);
				startActivity(this.intent);
			} else {
				this.intent = new Intent(getActivity(), ShouCangActivity.class);
				// ShouCangActivity serves four lists chosen by the type extra: "yp" here, "zn",
				// "xw", and "jb" in jibingShouCangList.
				this.intent.putExtra("type", "yp");
				startActivity(this.intent);
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_fenxiang:
			fenxiang();
			break;
		case com.caldador.medicine.R.id.wo_rl_pingjia:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				this.intent = new Intent(getActivity(), loginActivity.class);
				startActivity(this.intent);
			} else {
				pingjia();
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_zixun:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), loginActivity.class);
				startActivity(intent);
			} else {
				ShowZiXunList();
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_jibing_shoucang:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), loginActivity.class);
				startActivity(intent);
			} else {
				jibingShouCangList();
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_zhinan_shoucang:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				this.intent = new Intent(getActivity(), loginActivity.class);
				startActivity(this.intent);
			} else {
				this.intent = new Intent(getActivity(), ShouCangActivity.class);
				this.intent.putExtra("type", "zn");
				startActivity(this.intent);
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_zhinan_yixiazai:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				this.intent = new Intent(getActivity(), loginActivity.class);
				startActivity(this.intent);
			} else {
				this.intent = new Intent(getActivity(), YiXiaZaiActivity.class);
				startActivity(this.intent);
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_xinwen_shoucang:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), loginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), ShouCangActivity.class);
				intent.putExtra("type", "xw");
				startActivity(intent);
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_wodeyaodian:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), loginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						MyDrugStoreActivity.class);
				startActivity(intent);
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_yaodian_wodedingdan:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				this.intent = new Intent(getActivity(), loginActivity.class);
				startActivity(this.intent);
			} else {
				ShowMyOrders();
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_yaodian_gouwuche:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				this.intent = new Intent(getActivity(), loginActivity.class);
				startActivity(this.intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MedicinePayActivity.class);
				// Started through the host activity rather than the fragment. No result is
				// requested, so the behaviour is the same.
				getActivity().startActivity(intent);
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_shangcheng_dizhiweihu:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), loginActivity.class);
				startActivity(intent);
			} else {
				dizhiweihu();
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_shangcheng_jifen:
			if (BaseActivity.USER_ID.equals("")) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), loginActivity.class);
				startActivity(intent);
			} else {
				MyJifen();
			}
			break;
		case com.caldador.medicine.R.id.wo_rl_yaodian_fuyaotixing:
			this.intent = new Intent(getActivity(), FuYaoTiXingActivity.class);
			startActivity(this.intent);
			break;
		case com.caldador.medicine.R.id.wo_rl_yaodian_shezhi:
			this.intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(this.intent);
			break;
		// The com.telrafen.finish broadcast goes out before the host finishes, so any receivers
		// registered for it can close their own screens as part of the exit.
		case com.caldador.medicine.R.id.wo_rl_yaodian_tuichu:
			// Nothing happens if the host is not a ContentActivity.
			if (getActivity() instanceof ContentActivity) {
				System.out.println("发送结束广播啦");
				((ContentActivity) getActivity()).sendBroadcast(new Intent()
						.setAction("com.telrafen.finish"));
				((ContentActivity) getActivity()).finish();
			}
			break;
		}
	}

	/**
	 * Only delegates to super; no request code is examined here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void MyJifen() {
		Intent intent = new Intent(getActivity(), MyJiFenActivity.class);
		startActivity(intent);
	}

	/**
	 * isEditAddress=true is passed to AddressMaintenance on every launch from this screen.
	 */
	private void dizhiweihu() {
		Intent intent = new Intent(getActivity(), AddressMaintenance.class);
		intent.putExtra("isEditAddress", true);
		startActivity(intent);
	}

	/**
	 * Reads BaseActivity.point at the moment of the call, so the dialog shows the value as it
	 * stands then, not a live count.
	 */
	private void showMyPoint() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("积分");
		builder.setMessage("您现有的：" + BaseActivity.point + "积分");
		builder.create().show();
	}

	private void jibingShouCangList() {
		this.intent = new Intent(getActivity(), ShouCangActivity.class);
		this.intent.putExtra("type", "jb");
		startActivity(this.intent);
	}

	private void ShowZiXunList() {
		Intent intent = new Intent(getActivity(), ZiXunActivity.class);
		startActivity(intent);
	}

	private void ShowMyOrders() {
		Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
		startActivity(intent);
	}

	private void pingjia() {
		intent = new Intent(getActivity(), MyPingJiaListActivity.class);
		startActivity(intent);
	}

	/**
	 * Sends a plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app.
	 * FLAG_ACTIVITY_NEW_TASK is set on the inner intent, not on the chooser.
	 */
	private void fenxiang() {
		Intent intentItem = new Intent(Intent.ACTION_SEND);
		intentItem.setType("text/plain");
		intentItem.putExtra(Intent.EXTRA_SUBJECT, "黄药师");
		intentItem
				.putExtra(
						Intent.EXTRA_TEXT,
						"【黄药师】选药神器app，儿童降温贴免费送，天气变化，家中常备。"
								+ "黄药师：选好药，选对药。\nshare.example:8080/med/t.jsp?f=app");
		intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intentItem, "分享"));
	}

	@Override
	public void onResume() {
		// Handles only the logged-in direction. The logged-out layout comes from the layout's
		// defaults or from the logout branch, so onResume never hides the logout button.
		if (!BaseActivity.USER_ID.equals("")) {
			view.findViewById(com.caldador.medicine.R.id.wo_bt_out_login).setVisibility(View.VISIBLE);
			view.findViewById(com.caldador.medicine.R.id.wo_ll_two_bt).setVisibility(View.GONE);
			states.setText(BaseActivity.USER_NAME);
		}
		// The avatar loads only when there is a URL. Otherwise whatever image is already in pic
		// stays; a logout clears the URL and the picture.
		if (!TextUtils.isEmpty(BaseActivity.pic_url)) {
			mFinalBitmap.display(pic, BaseActivity.pic_url);
		}
		// super.onResume runs after the view updates.
		super.onResume();
	}

	/**
	 * Downloads an image off the main thread. The worker waits 3000 ms, opens the URL with a 6000
	 * ms connect timeout and caching off, decodes the stream, and posts the bitmap to the UI
	 * thread.
	 */
	private void getHttpBitmap(final String url) {
		System.out.println("图片的地址：" + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000L);
					URL myFileURL = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) myFileURL
							.openConnection();
					conn.setConnectTimeout(6000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					InputStream is = conn.getInputStream();
					// decodeStream returns null when the bytes are not a decodable image, which is
					// why the UI-thread runnable checks for null before setting pic.
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					// If the fragment has been detached, getActivity() is null, instanceof is
					// false, and the bitmap is dropped.
					if (getActivity() instanceof ContentActivity) {
						((ContentActivity) getActivity())
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (bitmap != null) {
											pic.setImageBitmap(bitmap);
										}
									}
								});
					}
					// Reached only when no exception was thrown earlier. Any failure in
					// connecting, reading or decoding is printed by the catch block below.
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
