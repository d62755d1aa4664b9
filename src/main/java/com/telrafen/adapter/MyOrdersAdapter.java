/*
 * Binds a list of MyOrdersInfo orders to rows showing product name, model, amount, count, status
 * and a picture from the server. The caller supplies the inflater and the FinalBitmap. Rows reuse
 * recycled views through a nested holder stored in each view's tag, so the ids are looked up only
 * when a row is first inflated. The list must not be null, because getCount calls its size
 * directly.
 */
package com.telrafen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrafen.bean.MyOrdersInfo;
import com.caldador.medicine.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 类描述：我的订单适配器
 */
public class MyOrdersAdapter extends BaseAdapter {

    private List<MyOrdersInfo> infos;
    private LayoutInflater inflater;
    private FinalBitmap bitmap;

    public MyOrdersAdapter(List<MyOrdersInfo> infos, LayoutInflater inflater, FinalBitmap bitmap) {
        this.infos = infos;
        this.inflater = inflater;
        this.bitmap = bitmap;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated and its children looked up only once; after that the holder saved
        // in the tag gives direct access.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.myorders_item, null);
            holder.fproduct = (TextView) convertView.findViewById(R.id.tv_name);
            holder.fmodel = (TextView) convertView.findViewById(R.id.tv_guige);
            holder.famount = (TextView) convertView.findViewById(R.id.tv_jiage);
            holder.fcount = (TextView) convertView.findViewById(R.id.tv_shuliang);
            holder.fstatus = (TextView) convertView.findViewById(R.id.tv_fstatus);
            // The picture id comes from the photopicker library's R class, not from the app's.
            holder.fpicture = (ImageView) convertView.findViewById(me.iwf.photopicker.R.id.image);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fproduct.setText(infos.get(position).getFproduct());
        holder.fmodel.setText(infos.get(position).getModel());
        // Example: an amount of 25 shows as "￥25" and a count of 2 as "X2".
        holder.famount.setText("￥"+infos.get(position).getFamount());
        holder.fcount.setText("X"+infos.get(position).getFcount());
        holder.fstatus.setText(infos.get(position).getFstatus());
        // The picture path is joined to the server base address before loading.
        bitmap.display(holder.fpicture , "http://www.medicine-server.example:8080"+infos.get(position).getPicture());
        return convertView;
    }
    /**
     * Inside this adapter the name ViewHolder refers to this nested class, not to any ViewHolder
     * class elsewhere in the package.
     */
    static class ViewHolder {
        /**
         * 药品名称
         */
        TextView fproduct;
        /**
         * 药品规格
         */
        TextView fmodel;
        /**
         * 药品图片
         */
        ImageView fpicture;
        /**
         * 药品价格
         */
        TextView famount;
        /**
         * 药品数量
         */
        TextView fcount;
        /**
         * 药品状态
         */
        TextView fstatus;
    }

}
