/*
 * Shared base for the pager fragments: gives each one an HTTP client, an order status table, a
 * check that stops the floating image service when the app leaves the foreground, and a lazy-load
 * hook. setUserVisibleHint records visibility in isVisible and calls onVisible or onInvisible.
 * onVisible calls lazyLoad only once the fragment has an activity, so subclasses override lazyLoad
 * to load data when their page is shown. The static MyLL is one value shared by every fragment.
 */
package com.telrafen.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.telrafen.GlobalVariable;
import com.telrafen.service.FloatImageService;
import com.telrafen.view.CustomProgressDialog;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class BaseFragment extends Fragment {
    protected FinalHttp fh;

    protected AjaxParams params;

    protected View view;

    protected FinalBitmap mFinalBitmap;


    protected static LatLng MyLL;//我的地址

    protected CustomProgressDialog progressDialog;

    static {
        // Runs once, when the class is first loaded, filling the shared table that maps the code
        // strings "0" to "11" to their labels.
        GlobalVariable.ORDERSTATUS.put("0", "已保存");
        GlobalVariable.ORDERSTATUS.put("1", "已提交");
        GlobalVariable.ORDERSTATUS.put("2", "已付款");
        GlobalVariable.ORDERSTATUS.put("3", "已发货");
        GlobalVariable.ORDERSTATUS.put("4", "已收货");
        GlobalVariable.ORDERSTATUS.put("5", "已评价");
        GlobalVariable.ORDERSTATUS.put("6", "已取消订单");
        GlobalVariable.ORDERSTATUS.put("7", "已拒绝收货");
        GlobalVariable.ORDERSTATUS.put("8", "已退货");
        GlobalVariable.ORDERSTATUS.put("9", "已退款");
        GlobalVariable.ORDERSTATUS.put("10", "退货申请");
        GlobalVariable.ORDERSTATUS.put("11", "已完成");
    }

    public BaseFragment() {
        super();
        // Each instance gets its own client, ready before any lifecycle callback runs.
        fh = new FinalHttp();
    }

    private void stopService() {
        Intent intent = new Intent(getActivity(), FloatImageService.class);
        getActivity().stopService(intent);
    }


    @Override
    public void onStop() {
        super.onStop();

        // Stops the floating image service only when the whole app has left the foreground, not
        // merely because this fragment stopped.
        if (isBackground(getActivity())) {
            stopService();
        }

    }


    /**
     * Finds this app's process by package name and reports background when its importance is
     * anything other than foreground; if no process matches, it returns false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            //返回属于这个程序的信息
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    //判断是否在后台 true 在后台的
                    Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }


    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        // The pager can set the hint before the fragment is attached, so lazyLoad waits until
        // there is an activity; this class does not repeat a call skipped that way.
        if (getActivity() != null) lazyLoad();
    }

    protected void lazyLoad() {

    }

    protected void onInvisible() {

    }
}
