/*
 * Holds a response with a return code, an untyped message and one nested data record. The record
 * exposes two source strings and a rate typed as Object, so callers must check the rate's runtime
 * type before treating it as a number.
 */
package com.vivo.calculator.entry;

public class ExchangeEntry {

    private DataBean data;
    private Object message;
    private int retcode;
    private Object ver;
    private Object upgrade;
    private Object toast;
    private Object redirect;

    public DataBean getData() {
        return data;
    }

    public Object getMessage() {
        return message;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    public static class DataBean {

        private String cfrom;
        private String cfromEn;
        private Object rate;
        private long time;

        public String getCfrom() {
            return cfrom;
        }

        public String getCfromEn() {
            return cfromEn;
        }

        public Object getRate() {
            return rate;
        }
    }
}
