/*
 * Static access to the "Category" preference file, opened by init; every other method reads sp, so
 * init must run first. It stores the drawer's checked item, three dot flags, the ungrouped count
 * and a list of category labels. Each label sits under "category" plus its index, the label count
 * under "categoryNums", and each label's image count under the label itself.
 */
package com.eltavik.dailyscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SPUtil {
    private static final String TAG = "SPUtil";

    private static SharedPreferences sp;

    private static final String SP_NAME = "Category";
    private static final String SP_DRAWER_CHECKED = "checked";
    private static final String SP_FACEBACK = "SP_FACEBACK";
    private static final String SP_QQ_CONTACT = "SP_QQ_CONTACT";
    private static final String SP_SURVEY = "SP_SURVEY";
    private static final String SP_CATEGORY_PREFIX = "category";
    private static final String SP_CATEGORY_NUMS = "categoryNums";

    public static final String SP_CATEGORY_UNGROUP = "ungroup";

    /**
     * Double-checked under the class lock; once sp is set, later calls and their contexts are
     * ignored.
     */
    public static void init(Context context) {
        if (sp == null) {
            synchronized (SPUtil.class) {
                if (sp == null) {
                    sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                }
            }
        }
    }

    /**
     * 获得不分组的图片张数
     */
    public static int getUngroupNums() {
        return sp.getInt(SP_CATEGORY_UNGROUP, 0);
    }

    /**
     * 存入未分组的图片张数
     */
    public static void putUngroupNums(int nums) {
        sp.edit().putInt(SP_CATEGORY_UNGROUP, nums).apply();
    }


    /**
     * 获得侧拉面板激活的条目
     */
    public static int getChecked() {
        // -2 comes back when no item has been stored.
        return sp.getInt(SP_DRAWER_CHECKED, -2);
    }

    /**
     * 存入新的侧拉面板选中条目
     */
    public static void putChecked(int checked) {
        sp.edit().putInt(SP_DRAWER_CHECKED, checked).apply();
    }

    /**
     * 获得反馈菜单小红点
     */
    public static boolean getFacebackDot() {
        return sp.getBoolean(SP_FACEBACK, false);
    }

    /**
     * 保留反馈小红点
     */
    public static void putFacebackDot(boolean isChecked) {
        sp.edit().putBoolean(SP_FACEBACK, isChecked).apply();
    }

    /**
     * 获得qq好友菜单小红点
     */
    public static boolean getQqContactDot() {
        return sp.getBoolean(SP_QQ_CONTACT, false);
    }

    /**
     * 保存qq好友小红点
     */
    public static void putQqContactDot(boolean isChecked) {
        sp.edit().putBoolean(SP_QQ_CONTACT, isChecked).apply();
    }


    /**
     * 保存问卷小红点
     */
    public static void putSurveyDot(boolean isChecked) {
        sp.edit().putBoolean(SP_SURVEY, isChecked).apply();
    }

    public static boolean getSurveyDot() {
        return sp.getBoolean(SP_SURVEY, false);
    }

    /**
     * 存入分类标签
     */
    public static void putAllCategory(List<String> list) {
        // Writes indexes 0 to n-1 and count n. Storing 3 labels after 5 leaves keys category3 and
        // category4 in place, but reads stop at the new count of 3.
        SharedPreferences.Editor editor = sp.edit();

        int i = 0;
        for (String s : list) {
            Log.d(TAG, "putAllString: s " + s);
            editor.putString(SP_CATEGORY_PREFIX + i, s);
            i++;
        }

        editor.putInt(SP_CATEGORY_NUMS, list.size());
        Log.d(TAG, "putAllString: i " + i);

        editor.apply();
    }

    /**
     * 存入一个标签
     */
    public static void putCategory(String c) {
        SharedPreferences.Editor editor = sp.edit();

        // Appends at index equal to the stored count: count 3 writes category3 and raises the
        // count to 4.
        int curSize = sp.getInt(SP_CATEGORY_NUMS, 0);
        editor.putString(SP_CATEGORY_PREFIX + curSize, c);
        editor.putInt(SP_CATEGORY_NUMS, ++curSize);

        editor.apply();
    }

    /**
     * 存入标签和图片数量的对应逻辑关系
     */
    public static void putAllCategoryNums(List<String> category, List<Integer> numsList) {
        // Each label is itself a key, so the label "ungroup" shares its value with getUngroupNums.
        // numsList must be at least as long as category.
        SharedPreferences.Editor editor = sp.edit();

        for (int i = 0; i < category.size(); i++) {
            editor.putInt(category.get(i), numsList.get(i));
        }

        editor.apply();
    }

    /**
     * 获取各标签对应的图片数量
     */
    public static List<Integer> getAllCategoryNums(List<String> category) {
        List<Integer> list = new ArrayList<>();

        for (int i = 0; i < category.size(); i++) {
            // A label with no stored count gives 0.
            int num = sp.getInt(category.get(i), 0);
            list.add(num);
        }

        return list;
    }

    /**
     * 获得所有分类标签
     */
    public static List<String> getAllCategory() {
        int size = sp.getInt(SP_CATEGORY_NUMS, 0);

        List<String> list = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            String s = sp.getString(SP_CATEGORY_PREFIX + i, "");
            // Reading stops at the first empty or missing label, so a stored "" at index 2 yields
            // only indexes 0 and 1.
            if ("".equals(s)) {

                break;
            }
            list.add(s);
            Log.d(TAG, "getAllString: index " + i);
        }

        return list;
    }
}
