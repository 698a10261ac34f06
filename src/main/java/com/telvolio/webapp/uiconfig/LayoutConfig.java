/*
 * In-memory form of the layout configuration, with one block for the bottom tab bar and one for
 * the left menu. Both blocks inherit an item list and four color strings from ItemConfig and add
 * their own size and style fields. Every value is kept as a raw string or int; parsing colors or
 * sizes is left to whoever reads the config.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * layout_config.xml: 底部菜单 (bottomConfig) 与左侧菜单 (leftConfig) 的配置
 */
public class LayoutConfig {
    /**
     * Created up front and without setters, so getBottomConfig and getLeftConfig never return
     * null.
     */
    private BottomConfig bottomConfig = new BottomConfig();
    private LeftConfig leftConfig = new LeftConfig();

    public BottomConfig getBottomConfig() {
        return bottomConfig;
    }

    public LeftConfig getLeftConfig() {
        return leftConfig;
    }

    /**
     * 两种菜单共有的颜色与条目
     */
    public static class ItemConfig {
        /**
         * Starts as an empty list, so a config with no items iterates safely. setItems can replace
         * it, including with null.
         */
        private List<LayoutItem> items = new ArrayList<>();
        /**
         * Kept as unparsed strings; this class doesn't check the color format.
         */
        private String textNormalColor;
        private String textPressColor;
        private String itemNormalColor;
        private String itemPressColor;

        public List<LayoutItem> getItems() {
            return items;
        }

        public void setItems(List<LayoutItem> items) {
            this.items = items;
        }

        public String getTextNormalColor() {
            return textNormalColor;
        }

        public void setTextNormalColor(String textNormalColor) {
            this.textNormalColor = textNormalColor;
        }

        public String getTextPressColor() {
            return textPressColor;
        }

        public void setTextPressColor(String textPressColor) {
            this.textPressColor = textPressColor;
        }

        public String getItemNormalColor() {
            return itemNormalColor;
        }

        public void setItemNormalColor(String itemNormalColor) {
            this.itemNormalColor = itemNormalColor;
        }

        public String getItemPressColor() {
            return itemPressColor;
        }

        public void setItemPressColor(String itemPressColor) {
            this.itemPressColor = itemPressColor;
        }
    }

    /**
     * Bottom tab bar settings: the shared colors and items plus the default tab index, item text
     * size and bar height.
     */
    public static class BottomConfig extends ItemConfig {
        /**
         * Defaults to 0, the first item, when never set. The value isn't checked against the item
         * count here.
         */
        private int defIndex;
        /**
         * Stored as a string; converting it to a usable size happens elsewhere.
         */
        private String itemTextSize;
        /**
         * Also a raw string, kept as given.
         */
        private String viewHeight;

        public int getDefIndex() {
            return defIndex;
        }

        public void setDefIndex(int defIndex) {
            this.defIndex = defIndex;
        }

        public String getItemTextSize() {
            return itemTextSize;
        }

        public void setItemTextSize(String itemTextSize) {
            this.itemTextSize = itemTextSize;
        }

        public String getViewHeight() {
            return viewHeight;
        }

        public void setViewHeight(String viewHeight) {
            this.viewHeight = viewHeight;
        }
    }

    /**
     * Left menu settings: the shared colors and items plus divider, right icon and text size
     * strings.
     */
    public static class LeftConfig extends ItemConfig {
        /**
         * Menu-wide divider value; LayoutItem has a field of the same name that this class doesn't
         * combine with this one.
         */
        private String divider;
        private String rightIcon;
        private String textSize;

        public String getDivider() {
            return divider;
        }

        public void setDivider(String divider) {
            this.divider = divider;
        }

        public String getRightIcon() {
            return rightIcon;
        }

        public void setRightIcon(String rightIcon) {
            this.rightIcon = rightIcon;
        }

        public String getTextSize() {
            return textSize;
        }

        public void setTextSize(String textSize) {
            this.textSize = textSize;
        }
    }
}
