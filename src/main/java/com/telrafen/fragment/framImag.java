/*
 * Shows a single remote image in a zoomable, subsampling image view, and the image path comes from
 * the fragment's arguments.
 */
package com.telrafen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.telrafen.util.MySimpleDisplayer;
import com.caldador.medicine.R;

import net.tsz.afinal.FinalBitmap;

public class framImag  extends Fragment{	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		FinalBitmap	bitmap=FinalBitmap.create(getActivity());
		bitmap.configDisplayer(new MySimpleDisplayer());	
		SubsamplingScaleImageView i = (SubsamplingScaleImageView) inflater.inflate(R.layout.fra_image, container, false);
		// Sets the double-tap zoom target to a density of 15 dpi.
		i.setDoubleTapZoomDpi(15);
		// Arguments must be set with a "url" path, which is appended to the server base; the
		// displayer configured above delivers the bitmap into the view.
		bitmap.display(i, "http://www.medicine-server.example:8080"+getArguments().getString("url"));	
	
		
		return i;
	}

}
