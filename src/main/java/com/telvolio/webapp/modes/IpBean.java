/*
 * Response shape of the filtered-IP list API: a data block holding the IP entries and a vno
 * string. Each Ip entry carries hots, match and an operator saying whether to add or remove the
 * entry.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 过滤ip列表接口返回
 */
public class IpBean {
    private IpData datas;

    public IpData getDatas() {
        return datas;
    }

    public static class IpData {
        private List<Ip> list;
        /**
         * Returned next to the list; this class doesn't interpret it.
         */
        private String vno;

        /**
         * Null if the response omitted the list.
         */
        public List<Ip> getList() {
            return list;
        }

        public String getVno() {
            return vno;
        }
    }

    public static class Ip {
        private String hots;
        private int operator;//0 删除, 1 添加
        private String match;

        public String getHots() {
            return hots;
        }

        public int getOperator() {
            return operator;
        }

        public String getMatch() {
            return match;
        }
    }
}
