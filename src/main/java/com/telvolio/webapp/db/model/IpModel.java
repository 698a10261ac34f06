/*
 * Plain entity for one filtered-IP row in table IP_MODEL. IpModelDao maps its four fields, in
 * declaration order, to the table's columns and builds instances through the full constructor.
 */
package com.telvolio.webapp.db.model;

/**
 * 过滤的ip, 表 IP_MODEL
 */
public class IpModel {
    /**
     * Stays null until the row is inserted; IpModelDao.updateKeyAfterInsert then writes the
     * generated row id back here.
     */
    private Long id;
    private String hots;
    /**
     * Primitive, so it is never null; the matching column is declared NOT NULL.
     */
    private int operator;
    private String match;

    public IpModel() {
    }

    public IpModel(Long id, String hots, int operator, String match) {
        this.id = id;
        this.hots = hots;
        this.operator = operator;
        this.match = match;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHots() {
        return hots;
    }

    public void setHots(String hots) {
        this.hots = hots;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    @Override
    public String toString() {
        return "IpModel{id=" + id + ", hots='" + hots + "', operator=" + operator + ", match='" + match + "'}";
    }
}
