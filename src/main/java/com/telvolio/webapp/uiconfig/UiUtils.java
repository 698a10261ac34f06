/*
 * Parses the layout_config XML resource into a LayoutConfig in a single forward pass of a pull
 * parser. pullXML tracks which section (bottomConfig or leftConfig) and which item it is inside
 * using boolean flags that are set on start tags and cleared on end tags. It also remembers the
 * latest start-tag name and hands each text event to setBottomValue or setLeftValue. Those route
 * the text either to section-level setters or, while an item is open, to pullBottomItem or
 * pullLeftItem, which write to the last item in the section's list: the one appended at that
 * item's start tag.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.telvolio.kncdxra.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UiUtils {

    /**
     * 获取界面配置数据
     */
    public static LayoutConfig pullXML(Context ctx) {
        // Returns null when the parser reports an XmlPullParserException or IOException, so
        // callers must check for null. A NumberFormatException from an item's style is not caught
        // here; it leaves the method after the finally block closes the parser.
        LayoutConfig lc = null;
        XmlResourceParser xpp = null;
        try {
            lc = new LayoutConfig();
            //Android中获得资源文件获取XmlResourceParser对象
            xpp = ctx.getResources().getXml(
                    R.xml.layout_config);
            //保存标签名字
            String name = null;
            //获取指向节点的开始点
            boolean isBottomItemStart = false;
            boolean isBottomConfigStart = false;
            boolean isLeftItemStart = false;
            boolean isLeftConfigStart = false;
            //输出字符
            String text = null;
            // The loop starts from the current event and advances with next() at the bottom, so
            // each START_TAG, TEXT and END_TAG is visited once in document order.
            int eventCode = xpp.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT://1.文件开始
                        break;
                    case XmlPullParser.START_TAG://2.快到要读取的标签名
                        //获取当前节点的名字
                        name = xpp.getName();
                        if ("bottomConfig".equals(name)) {
                            isBottomConfigStart = true;
                        }
                        // An item is only created while its bottomConfig is open. The new
                        // LayoutItem becomes the target of later item fields because the item
                        // setters always address the last list entry.
                        if ("bottomItem".equals(name) && isBottomConfigStart) {
                            isBottomItemStart = true;
                            lc.getBottomConfig().getItems()
                                    .add(new LayoutItem());
                        }
                        if ("leftConfig".equals(name)) {
                            isLeftConfigStart = true;
                        }
                        // Unlike bottomItem, a leftItem adds an item even outside leftConfig. Its
                        // text is then not applied, because TEXT events reach setLeftValue only
                        // while isLeftConfigStart is true.
                        if ("leftItem".equals(name)) {
                            isLeftItemStart = true;
                            lc.getLeftConfig().getItems().add(new LayoutItem());
                        }
                        break;
                    case XmlPullParser.TEXT://3.获取要读取的内容
                        // name is not cleared at end tags, so text is attributed to the most
                        // recent start tag. Example:
                        // <bottomConfig><defIndex>2</defIndex><bottomItem><name>Home</name> sets
                        // defIndex 2 on the bottom config. The bottomItem start then appends an
                        // item, and "Home" goes through setBottomValue to pullBottomItem as that
                        // item's name.
                        text = xpp.getText();
                        if (isBottomConfigStart) {
                            setBottomValue(lc, isBottomItemStart,
                                    isBottomConfigStart, name, text);
                        }
                        // Both branches run for the same text only if both section flags are true
                        // at once.
                        if (isLeftConfigStart) {
                            setLeftValue(lc
                                    , isLeftItemStart
                                    , isLeftConfigStart
                                    , name
                                    , text);
                        }
                        break;
                    case XmlPullParser.END_TAG://4.当前读取到该标签的结尾
                        String endTag = xpp.getName();
                        if ("bottomConfig".equals(endTag)) {
                            isBottomConfigStart = false;
                        }
                        // Clearing the item flag sends later text in the section back to the
                        // section-level setters until the next item start.
                        if ("bottomItem".equals(endTag)) {
                            isBottomItemStart = false;
                        }
                        if ("leftConfig".equals(endTag)) {
                            isLeftConfigStart = false;
                        }
                        if ("leftItem".equals(endTag)) {
                            isLeftItemStart = false;
                        }
                        break;
                }
                //6.不停的下一个节点跳
                eventCode = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Discards the partially filled config, so a failed parse yields null rather than
            // incomplete data.
            lc = null;
            e.printStackTrace();
        } catch (IOException e) {
            lc = null;
            e.printStackTrace();
        } finally {
            // xpp is still null if the exception came before getXml returned, hence the guard
            // before close.
            if (xpp != null) {
                xpp.close();
            }
        }
        return lc;
    }

    /***
     * 设置左侧内容
     */
    private static void setLeftValue(LayoutConfig lc
            , boolean isLeftItemStart
            , boolean isLeftConfigStart
            , String name
            , String text) {
        // divider, rightIcon and textSize inside a leftItem set only the item value.
        if (!TextUtils.isEmpty(text) && isLeftConfigStart) {
            // These four colors are set on the whole left config even when they appear inside a
            // leftItem, so a later occurrence replaces an earlier one.
            if ("textNormalColor".equals(name)) {//正常渲染色
                lc.getLeftConfig().setTextNormalColor(text);
            } else if ("textPressColor".equals(name)) {//点击渲染色
                lc.getLeftConfig().setTextPressColor(text);
            } else if ("itemNormalColor".equals(name)) {//背景渲染色
                lc.getLeftConfig().setItemNormalColor(text);
            } else if ("itemPressColor".equals(name)) {//背景渲染色
                lc.getLeftConfig().setItemPressColor(text);
            } else if ("divider".equals(name) && !isLeftItemStart) {//分割线颜色
                lc.getLeftConfig().setDivider(text);
            } else if ("rightIcon".equals(name) && !isLeftItemStart) {//右侧图标
                lc.getLeftConfig().setRightIcon(text);
            } else if ("textSize".equals(name) && !isLeftItemStart) {//字体大小
                lc.getLeftConfig().setTextSize(text);
            } else if ("textLocation".equals(name)) {//字体位置
                // textLocation goes to the most recently added left item, so it must follow at
                // least one leftItem start tag; with an empty list the index would be -1.
                lc.getLeftConfig().getItems().get(lc.getLeftConfig().getItems().size() - 1).setTextLocation(text);
            }
        }
        //获取左侧菜单列表
        if (isLeftItemStart) {
            // Runs regardless of whether text is empty, unlike the section-level branch above.
            pullLeftItem(name, text, lc.getLeftConfig().getItems().get(lc.getLeftConfig().getItems().size() - 1));
        }
    }

    /***
     * 设置底部导航内容
     */
    private static void setBottomValue(LayoutConfig lc, boolean isBottomItemStart, boolean isBottomConfigStart, String name, String text) {

        // Bottom section fields are set only outside any bottomItem, so names inside an item reach
        // pullBottomItem alone.
        if (!TextUtils.isEmpty(text) && isBottomConfigStart && !isBottomItemStart) {
            if ("textNormalColor".equals(name)) {//正常渲染色
                lc.getBottomConfig().setTextNormalColor(text);
            } else if ("textPressColor".equals(name)) {//点击渲染色
                lc.getBottomConfig().setTextPressColor(text);
            } else if ("itemNormalColor".equals(name)) {//正常背景色
                lc.getBottomConfig().setItemNormalColor(text);
            } else if ("itemPressColor".equals(name)) {//点击背景色
                lc.getBottomConfig().setItemPressColor(text);
            } else if ("itemTextSize".equals(name)) {//字体大小
                lc.getBottomConfig().setItemTextSize(text);
            } else if ("viewHeight".equals(name)) {//模块高度
                lc.getBottomConfig().setViewHeight(text);
            } else if ("defIndex".equals(name)) {//默认选中索引
                int index = 0;
                // A non-numeric defIndex is printed and ignored, because setDefIndex is then never
                // reached and the config keeps its previous index.
                try {
                    index = Integer.parseInt(text);
                    lc.getBottomConfig().setDefIndex(index);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isBottomItemStart) {
            pullBottomItem(name, text
                    , lc.getBottomConfig().getItems().get(lc.getBottomConfig().getItems().size() - 1));
        }
    }

    /***
     * 设置底部导航配置
     */
    private static void pullBottomItem(String name, String text, LayoutItem layoutItem) {
        // Integer.parseInt throws NumberFormatException for text such as "2a" or blank text. It is
        // caught neither here nor in pullXML. Names not matched below leave the item unchanged.
        if ("style".equals(name)) {//风格
            int style = Integer.parseInt(text);
            layoutItem.setStyle(style);
        } else if ("name".equals(name)) {//item名字
            layoutItem.setName(text);
        } else if ("iconNormal".equals(name)) {//正常图标
            layoutItem.setIconNormal(text);
        } else if ("iconPress".equals(name)) {//点击图标
            layoutItem.setIconPress(text);
        } else if ("url".equals(name)) {//访问地址
            layoutItem.setUrl(text);
        } else if ("title".equals(name)) {//标题
            layoutItem.setTitle(text);
        } else if ("btnFunction".equals(name)) {//按钮功能
            layoutItem.setBtnFunction(text);
        }
    }

    /***
     * 设置侧滑菜单配置
     */
    private static void pullLeftItem(String name, String text, LayoutItem layoutItem) {
        // Takes the same fields as a bottom item, except that btnFunction is replaced by
        // functionFlag, divider, rightIcon and textSize. Style parsing fails the same way on
        // non-numeric text.
        if ("style".equals(name)) {//风格
            int style = Integer.parseInt(text);
            layoutItem.setStyle(style);
        } else if ("name".equals(name)) {//item名字
            layoutItem.setName(text);
        } else if ("iconNormal".equals(name)) {//正常图标
            layoutItem.setIconNormal(text);
        } else if ("iconPress".equals(name)) {//点击图标
            layoutItem.setIconPress(text);
        } else if ("url".equals(name)) {//访问地址
            layoutItem.setUrl(text);
        } else if ("title".equals(name)) {//标题
            layoutItem.setTitle(text);
        } else if ("functionFlag".equals(name)) {//动作标识
            layoutItem.setFunctionFlag(text);
        } else if ("divider".equals(name)) {//分割线颜色
            layoutItem.setDivider(text);
        } else if ("rightIcon".equals(name)) {//右侧图标
            layoutItem.setRightIcon(text);
        } else if ("textSize".equals(name)) {//文字大小
            layoutItem.setTextSize(text);
        }
    }
}
