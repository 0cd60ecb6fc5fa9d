/*
 * Holds three learning statistics as Strings (amount, today and total), each with a getter and a
 * setter. The values are text, so any arithmetic must parse them first.
 */
package com.bratetia.xjlisten.mode;

/**
 * 学习统计(stats)
 */
public class UserStats {
    private String amount;
    private String today;
    private String total;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
