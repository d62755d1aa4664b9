/*
 * Shows a drugstore's photos as a grid of square thumbnails, with the last slot drawn as an add
 * icon. Each thumbnail has a delete button whose tag holds its position, and this adapter's
 * onClick handles those clicks. A photo with a picid is deleted on the server through deletePhoto,
 * and is removed from the list only after the server confirms. A photo without a picid is only
 * removed from the list. The caller passes in both the FinalBitmap and the FinalHttp, so it owns
 * them.
 */
package com.telrafen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telrafen.bean.MyDrugStore;
import com.caldador.medicine.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 类描述:已有照片的适配器
 */
public class MyDrugStorePhotoAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The last entry belongs to the add slot: getView never shows its image and gives it no delete
	 * button.
	 */
	private ArrayList<MyDrugStore.FpicBean> picUrlses;
	private  FinalBitmap finalBitmap;
	private Context context;
	private FinalHttp fh;

	public  MyDrugStorePhotoAdapter(ArrayList<MyDrugStore.FpicBean> picUrlses, FinalBitmap finalBitmap, Context context, FinalHttp fh) {
		this.picUrlses = picUrlses;
		this.finalBitmap = finalBitmap;
		this.context = context;
		this.fh = fh;
	}

	@Override
	public int getCount() {
		return picUrlses.size();
	}

	@Override
	public Object getItem(int position) {
		return picUrlses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_mydrugstore_photo, null);
		}

		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		// Screen width is read again on each getView call, and it sets the thumbnail size.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		System.out.println("screenWidth = "+screenWidth);

		// 按屏幕宽度动态设置图片宽高
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
		// Each side is a quarter of the screen width less 10 px; for example, 1080 px wide gives
		// 1080/4-10 = 260 px.
		layoutParams.width = screenWidth/4-10;
		layoutParams.height = screenWidth/4-10;


		ImageView iv = (ImageView) ViewHolder.get(convertView, R.id.iv);
		iv.setLayoutParams(layoutParams);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The final position always shows the add icon, whatever bean is stored there.
		if (position == getCount()-1) {
			iv.setImageResource(R.drawable.icon_addpic_up);
			ViewHolder.get(convertView, R.id.iv_delete).setVisibility(View.GONE);
		}else {
			ViewHolder.get(convertView, R.id.iv_delete).setVisibility(View.VISIBLE);
			// onClick reads this position tag to find which photo to delete.
			ViewHolder.get(convertView, R.id.iv_delete).setTag(position);
			ViewHolder.get(convertView, R.id.iv_delete).setOnClickListener(this);
			MyDrugStore.FpicBean bean = (MyDrugStore.FpicBean) getItem(position);

			String imgurl = "";
			// A picid marks a photo stored on the server, so its path gets the server base
			// address; without one the url is used as given.
			if (bean.getPicid() != null && !"".equals(bean.getPicid())) {
				imgurl = "http://www.medicine-server.example:8080"+bean.getUrl();
			}else {
				imgurl = bean.getUrl();
			}
			System.out.println("imgurl = "+imgurl);
			finalBitmap.display(iv, imgurl);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the position set during the last bind, as an Integer.
		Integer tag = (Integer) v.getTag();
		String picid = picUrlses.get(tag).getPicid();

		// A photo with no picid exists only locally, so it is dropped at once with no request.
		if (!TextUtils.isEmpty(picid)) {
			deletePhoto(tag);
		}else {
			// The cast to int calls remove by index rather than remove(Object), which would look
			// for an Integer in the list and remove nothing.
			picUrlses.remove((int) tag);
			notifyDataSetChanged();
		}
		System.out.println("picUrlses = "+picUrlses.size());

	}

	private void deletePhoto(final int tag) {
		// The bean is captured now so the callback removes this photo and not whatever sits at the
		// index later.
		final MyDrugStore.FpicBean pic = picUrlses.get(tag);
		AjaxParams params = new AjaxParams();
		params.put("picid",pic.getPicid());
		fh.configCharset("utf-8");
		fh.post("http://www.medicine-server.example:8080/med/android/mydrugstore_deletepic.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Only a message is shown on failure, and the photo stays in the grid.
				Toast.makeText(context,"网络连接错误请稍后再试："+strMsg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				System.out.println("删除照片:" + s);
				try {
					if (new JSONObject(s).getString("info").equals("true")) {
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						// Removal waits for the server to answer info "true", so a failed call
						// leaves the photo listed; the photo itself is removed, as other deletes
						// may have shifted the positions meanwhile.
						picUrlses.remove(pic);
						notifyDataSetChanged();
					}else{
						// Any info value other than "true" shows the same network error message,
						// and the photo is kept.
						Toast.makeText(context,"网络连接错误请稍后再试",Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(context,"网络连接错误请稍后再试",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}


}
