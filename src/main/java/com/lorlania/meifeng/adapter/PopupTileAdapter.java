/*
 * Keeps PopupMaterialAdapter's rows unchanged; only the list type is narrowed to maps of strings.
 */
package com.lorlania.meifeng.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 规格弹出框的列表
 */
public class PopupTileAdapter extends PopupMaterialAdapter {

    public PopupTileAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        super(context, arrayList);
    }
}
