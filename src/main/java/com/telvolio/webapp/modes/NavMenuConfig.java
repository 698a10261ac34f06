/*
 * Holds the entries of the top-right popup menu. Each entry is an id and a title.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * 右上角弹出菜单的条目
 */
public class NavMenuConfig {
    /**
     * Mutable and never replaced, so callers such as BaseFragment.onAttach add entries directly to
     * the returned list.
     */
    private List<NavigtionMenu> navigtionMenu = new ArrayList<>();

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {
        private int id;
        private String title;

        /**
         * Ids are chosen by the caller; BaseFragment uses 100 for share and 200 for scan.
         */
        public NavigtionMenu(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
