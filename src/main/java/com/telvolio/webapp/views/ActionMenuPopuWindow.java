/*
 * Lists a config's menu titles in a wrap-content popup that closes on an outside tap. Titles keep
 * the order of getNavigtionMenu, so the position handed to the listener indexes that same menu
 * list.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvolio.webapp.modes.NavMenuConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航栏右侧按钮弹出的功能菜单.
 */
public class ActionMenuPopuWindow extends PopupWindow {

    public ActionMenuPopuWindow(Context context, NavMenuConfig config, AdapterView.OnItemClickListener listener) {
        super(context);
        List<String> titles = new ArrayList<>();
        for (NavMenuConfig.NavigtionMenu menu : config.getNavigtionMenu()) {
            titles.add(menu.getTitle());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take touches and the back key; with outside-touchable on, a tap
        // outside closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));//有背景才能点外部关闭
    }
}
