// Stand-in for afinal's Displayer: FinalBitmap hands it the loaded (or load-fail) bitmap for the view.
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

public interface Displayer {
	void loadCompletedisplay(View view, Bitmap bitmap);

	void loadFailDisplay(View view, Bitmap bitmap);
}
