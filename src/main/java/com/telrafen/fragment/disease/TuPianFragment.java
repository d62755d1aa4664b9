/*
 * Shows the images in the static tupianList as a cover-flow carousel. Above it, a TextSwitcher
 * shows the caption of the item the carousel settles on. tupianList must be filled before the view
 * is created, and each map needs non-null "url" and "des" entries. When the list is empty, a toast
 * is shown and the carousel is never set up. Tapping an item opens the full-screen image viewer
 * for the last settled position.
 */
package com.telrafen.fragment.disease;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.telrafen.activity.TouchImageViewActivity;
import com.telrafen.adapter.CoverFlowAdapter;
import com.telrafen.bean.GameEntity;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.view.CustomProgressDialog;
import com.telrafen.view.coverflow.containers.FeatureCoverFlow;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TuPianFragment extends BaseFragment {

	/**
	 * The list is static, so every instance reads the same data, whatever was put there before
	 * onCreateView.
	 */
	public static ArrayList<HashMap<String, String>> tupianList = new ArrayList<HashMap<String, String>>();
	
	private ArrayList<GameEntity> mData = new ArrayList<GameEntity>(0);
	private FeatureCoverFlow mCoverFlow;
	private CoverFlowAdapter mAdapter;
	private TextSwitcher mTitle;
	/**
	 * This is the index the carousel last settled on, starting at 0. The click handler uses it
	 * rather than the tapped position.
	 */
	private int position;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fh.configTimeout(10*1000);
		progressDialog=new CustomProgressDialog(getActivity());
		initView(inflater);
		initData(inflater);
		return view;
	}
	
	private void initData(LayoutInflater inflater) {
		// With no images, mCoverFlow is never looked up or given an adapter.
		if (tupianList.size() == 0) {
			Toast.makeText(getActivity(), "暂无图片", Toast.LENGTH_SHORT).show();
		} else {
			for (int i = 0; i < tupianList.size(); i++) {
				HashMap<String, String> hashMap = tupianList.get(i);
				mData.add(new GameEntity(hashMap.get("url").toString(), hashMap
						.get("des").toString()));

			}

			// This must come before setAdapter, because mCoverFlow is assigned inside it.
			initCoverFlow(inflater);

			mAdapter = new CoverFlowAdapter(getActivity());

			mAdapter.setData(mData);

			mCoverFlow.setAdapter(mAdapter);
		}
	}

	private void initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.jibing_tupian_fragment, null);
	}
	
	private void initCoverFlow(final LayoutInflater inflater) {
		mCoverFlow = (FeatureCoverFlow) view.findViewById(R.id.coverflow);
		
		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If no scroll has settled yet, index 0 is used.
				Toast.makeText(getActivity(), mData.get(TuPianFragment.this.position).getTitle(), Toast.LENGTH_SHORT).show();
			    Intent intent = new Intent(getActivity(), TouchImageViewActivity.class);
				intent.putExtra("url", mData.get(TuPianFragment.this.position).getImageUrl());
				startActivity(intent);
			}
		});
		
		mCoverFlow.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {

			@Override
			public void onScrolledToPosition(int position) {
				// The index is saved for the click handler, and the caption of the settled item is
				// shown. onScrolling blanks the caption while the carousel moves.
				TuPianFragment.this.position=position;
				mTitle.setText(mData.get(position).getTitle());
			}

			@Override
			public void onScrolling() {
				mTitle.setText("");
			}
		});
		// mTitle is assigned before initData sets the adapter, so it is ready when the first
		// scroll callback arrives.
		mTitle = (TextSwitcher) view.findViewById(R.id.title);
		mTitle.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView textView = (TextView) inflater.inflate(R.layout.item_title, null);
				return textView;
			}
		});
		// The TextSwitcher plays these animations on each setText, one for the new caption and one
		// for the old.
		Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
		Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
		mTitle.setInAnimation(in);
		mTitle.setOutAnimation(out);
	}
}
