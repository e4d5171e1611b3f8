/*
 * Builds two custom AlertDialogs from inflated layouts and offers small helpers that start other
 * apps through intents. Each dialog is created, shown, and only then given its content view and a
 * centered, fixed-width window. The notice dialog can expose a link that dials the shared contact
 * number. The exit dialog shows a title and message, offers cancel or finishing the host Activity,
 * and shows a random local banner that opens a web page with the shared ad URL. The package check
 * and the QQ chat intent are independent helpers.
 */
package com.cysano.adadapter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cysano.adadapter.BaseWebViewActivity;
import com.cysano.adadapter.Constans;
import com.cysano.adadapter.R;

import java.util.List;
import java.util.Random;

/**
 * Package name compared against installed packages in installQQ.
 */
public class ActionDialog {
    //判断app是否安装
    private static final String QQ_PACKAGENAME = "com.tencent.mobileqq";

    /**
     * 提示弹窗
     * */
    public static void toShowActionDialog(final Context context, boolean isToQQ) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.actiondialog_view, null);
        TextView tv_know = (TextView) dialogView.findViewById(R.id.tv_know);
        TextView tv_link = (TextView) dialogView.findViewById(R.id.tv_link);
        // Only the link row depends on the flag; it dials the shared number rather than opening
        // QQ.
        if(isToQQ) {
            tv_link.setVisibility(View.VISIBLE);
        }else{
            tv_link.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.actionDialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // show() runs before setContentView below because showing builds the AlertDialog's own
        // layout, which would otherwise replace the inflated view.
        alertDialog.show();
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static number at click time, so a later change to Constans.AdLinkNum
                // is picked up.
                callPhone(context, Constans.AdLinkNum);
            }
        });
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Width is 260 converted from dp to pixels; height follows the content.
        params.width = SizeUtils.dp2px(260, context);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setContentView(dialogView);
    }


    /**
     * 退出app时弹窗
     * */

    public static void toShowFinishDialog(final Activity context, String title, String message, boolean isShowAd) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.finishdialog_view, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_message);
        final FrameLayout fl_ad = (FrameLayout) dialogView.findViewById(R.id.fl_ad);
        final ImageView iv_ad = (ImageView) dialogView.findViewById(R.id.iv_ad);
        final ImageView iv_adclose = (ImageView) dialogView.findViewById(R.id.iv_adclose);
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) dialogView.findViewById(R.id.tv_sure);

        tv_title.setText(title);
        tv_message.setText(message);

        if(isShowAd){
            fl_ad.setVisibility(View.GONE);
        }else{
            fl_ad.setVisibility(View.VISIBLE);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.actionDialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the Activity is why this method takes an Activity instead of a
                // Context.
                context.finish();
            }
        });

        /**
         * 加载图片
         * */
        Random random = new Random();
        // nextInt(4) yields 0 to 3, one per banner; for example 2 selects banner3. The banner1
        // default only gives the variable a definite value before the switch.
        int randomnum = random.nextInt(4);
        int bannerRes = R.drawable.banner1;
        switch (randomnum){
            case 0:
                bannerRes = R.drawable.banner1;
                break;
            case 1:
                bannerRes = R.drawable.banner2;
                break;
            case 2:
                bannerRes = R.drawable.banner3;
                break;
            case 3:
                bannerRes = R.drawable.banner4;
                break;
        }

        // The listener decides visibility once loading ends: a successful load makes the frame and
        // close button visible whatever was set above, and a failure hides both.
        Glide.with(context).load(bannerRes).listener(new RequestListener<Integer, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                fl_ad.setVisibility(View.GONE);
                iv_adclose.setVisibility(View.GONE);
                // Returning false lets Glide continue its normal handling, here putting the error
                // drawable into the view.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                fl_ad.setVisibility(View.VISIBLE);
                iv_adclose.setVisibility(View.VISIBLE);
                return false;
            }
        }).error(bannerRes).into(iv_ad);

        iv_adclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides only the ad frame; the dialog stays open.
                fl_ad.setVisibility(View.GONE);
            }
        });

        iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BaseWebViewActivity.class);
                intent.putExtra("webUrl", Constans.AdLinkUrl);
                intent.putExtra("title", "领取福利");
                // Extras are read by BaseWebViewActivity under these keys; sign is passed as an
                // int.
                intent.putExtra("sign", 2);
                context.startActivity(intent);

            }
        });

        // Same sizing as the notice dialog, but 240dp wide.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = SizeUtils.dp2px(240, context);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setContentView(dialogView);
    }


    /**
     * 判断是否安装QQ
     */
    public static boolean installQQ(Context context) {
        PackageManager pm = context.getPackageManager();
        // Flag 0 requests basic info only; a null list is treated as not installed.
        List<PackageInfo> infos = pm.getInstalledPackages(0);
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                // Linear scan that returns on the first exact package-name match.
                if (infos.get(i).packageName.equals(QQ_PACKAGENAME)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 跳转到qq
     */
    public static void jumpQQ(Context context, String QQnum) {
        // The number is appended without checking; an empty or null value still yields a URI.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + QQnum;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Throws ActivityNotFoundException when no installed app handles this scheme, so callers
        // may want installQQ first.
        context.startActivity(intent);
    }


    /**
     * 打电话
     */
    public static void callPhone(Context context, String num) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + num);
        intent.setData(data);
        context.startActivity(intent);
    }
}
