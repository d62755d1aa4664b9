/*
 * Adapter for a grid of drugstore staff built from grid_list_item: each cell shows a FpersonBean's
 * round photo, name and phone. The caller supplies the list, the inflater and a shared
 * FinalBitmap, so images go through the caller's loader rather than one made here.
 */
package com.telrafen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrafen.bean.MyDrugStore;
import com.caldador.medicine.R;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import net.tsz.afinal.FinalBitmap;

/**
 * 类描述：我的药店店员适配器（头像、姓名、电话，同药店详情的店员卡片）
 */
public class MyDrugStorePersonAdapter extends BaseAdapter {

    private List<MyDrugStore.FpersonBean> persons;
    private LayoutInflater inflater;
    private FinalBitmap bitmap;

    /**
     * The list is kept as given with no null check, so it must be non-null, and later changes need
     * notifyDataSetChanged.
     */
    public MyDrugStorePersonAdapter(List<MyDrugStore.FpersonBean> persons, LayoutInflater inflater, FinalBitmap bitmap) {
        this.persons = persons;
        this.inflater = inflater;
        this.bitmap = bitmap;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_list_item, parent, false);
        }
        MyDrugStore.FpersonBean person = persons.get(position);
        CircleImageView civ_photo = ViewHolder.get(convertView, R.id.civ_photo);
        TextView tv_pname = ViewHolder.get(convertView, R.id.tv_pname);
        TextView tv_ptel = ViewHolder.get(convertView, R.id.tv_ptel);
        // Fplogo is a relative path joined to the server root before loading; every cell, new or
        // reused, gets all three fields set again.
        bitmap.display(civ_photo, "http://www.medstore.example:8080" + person.getFplogo());
        tv_pname.setText(person.getFname());
        tv_ptel.setText(person.getFptel());
        return convertView;
    }
}
