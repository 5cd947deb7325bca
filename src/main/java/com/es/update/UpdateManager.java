package com.es.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.es.ESSetting;

import org.json.JSONObject;

public class UpdateManager {
    public static boolean forceUpdate = false;
    public static boolean isURL = false;
    public static String newPackage = "";
    public static String message = "Đã có phiên bản update mới, xin vui lòng cập nhật!";

    public static String message_en = "Please update the lastest version!";


    public static void init(JSONObject data) {
        try {
            if (!data.isNull("forceUpdate")) forceUpdate = data.getBoolean("forceUpdate");
            if (!data.isNull("newPackage")) newPackage = data.getString("newPackage");

            if(!newPackage.equals("") && newPackage.contains("http")) isURL = true;

            if (!data.isNull("message")) message = data.getString("message");
            if (!data.isNull("message_en")) message_en = data.getString("message_en");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void openUri(Activity activity) {
        try {
            if (isURL)
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newPackage)));
            else
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + newPackage)));
        }catch (ActivityNotFoundException anfe) {
            // A package falls back to the store's web page; a URL that nothing opens is left.
            try {
                if (!isURL)
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + newPackage)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static Activity mainActivity;

    public static void startForceUpdate(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String _message = ESSetting.currentLanguage.equals("vi") ? message : message_en;
        builder.setMessage(_message);
        String title_yes = ESSetting.currentLanguage.equals("vi") ? "Cài Ngay" : "Install Now";
        builder.setPositiveButton(title_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openUri(activity);
            }
        });

        if (!forceUpdate) {
            builder.setCancelable(true);
            String title_no = ESSetting.currentLanguage.equals("vi") ? "Không" : "No";
            builder.setNegativeButton(title_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
                }
            });
        }
        else
            builder.setCancelable(false);

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }
}
