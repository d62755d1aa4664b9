/*
 * Feeds an expandable list in which each group is a DrugListBean and each child is a string map
 * from that bean's getDrugs list. Group rows show the common name, the number of children followed
 * by "种分类", and an arrow drawable that changes with the expanded state. Child rows show the map's
 * "name" and load the image at "imageurl" from the server. Group and child row views are reused
 * when the list passes them back, and their views are found through ViewHolder.get.
 */
package com.telrafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrafen.bean.DrugListBean;

import java.util.ArrayList;
import java.util.HashMap;

import me.iwf.photopicker.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 类描述:临床用药的适配器
 */
public class MedListNewAdapter  extends BaseExpandableListAdapter{

    private ArrayList<DrugListBean> drugListBeans;
    private Context context;
    private FinalBitmap bitmap;
    private String target = "";
    /**
     * Created once from the context in the constructor and shared by both row types.
     */
    private final LayoutInflater inflater;


    public MedListNewAdapter(Context context, ArrayList<DrugListBean> drugListBeans) {
        this.context  = context;
        this.drugListBeans = drugListBeans;
        this.bitmap = FinalBitmap.create(context);
        // The launcher icon appears while a child image loads and also when it fails; it comes
        // from the photopicker library's R class, not from the app's.
        bitmap.configLoadfailImage(R.drawable.ic_launcher);
        bitmap.configLoadingImage(R.drawable.ic_launcher);
        inflater = LayoutInflater.from(context);

    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public int getGroupCount() {
        // Throws if the list is null.
        return drugListBeans.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's child count is the size of its drug list, so a group whose getDrugs returns
        // null throws here.
        return drugListBeans.get(groupPosition).getDrugs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return drugListBeans.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return drugListBeans.get(groupPosition).getDrugs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (the first child of each group is 0), and hasStableIds
        // returns false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(com.caldador.medicine.R.layout.tongshiyingz_group_item, null);
        }
        DrugListBean drugListBean = (DrugListBean) getGroup(groupPosition);
        TextView tv1 = ViewHolder.get(convertView, com.caldador.medicine.R.id.yaopin_fenlei_group_tv1);
        TextView tv2 = ViewHolder.get(convertView, com.caldador.medicine.R.id.yaopin_fenlei_group_tv2);
        ImageView iv = ViewHolder.get(convertView, com.caldador.medicine.R.id.yaopin_fenlei_group_right_iv);

        tv1.setText(drugListBean.getCommonname());
        // Example: a group holding 3 drugs shows "3种分类".
        tv2.setText(drugListBean.getDrugs().size() + "种分类");
        // im_browser1 marks an expanded group and im_browser a collapsed one; the drawable is set
        // on each bind, so reused views pick up the current state.
        if(isExpanded){
       iv .setBackgroundResource(com.caldador.medicine.R.drawable.im_browser1);


        }else {
            iv .setBackgroundResource(com.caldador.medicine.R.drawable.im_browser);

        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(com.caldador.medicine.R.layout.yaopin_child_itemfordisease, null);
        }
        // Unchecked cast: each entry returned by getDrugs must be a HashMap of strings, or this
        // throws ClassCastException.
        HashMap<String, String> hashMap = (HashMap<String, String>) getChild(groupPosition, childPosition);

        // The icon id comes from the photopicker library's R class, while the text view id comes
        // from the app's R class.
        ImageView iv = ViewHolder.get(convertView, R.id.icon);
        TextView tv = ViewHolder.get(convertView, com.caldador.medicine.R.id.yaopin_fenlei_child_tv);

        bitmap.display(iv, "http://www.medicine-server.example:8080" + hashMap.get("imageurl"));
        tv.setText(hashMap.get("name"));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
