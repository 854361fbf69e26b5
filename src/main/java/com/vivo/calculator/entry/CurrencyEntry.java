/*
 * Holds a response made of a return code, a version string and a list of currency rows, along with
 * untyped message, toast, upgrade and redirect slots. Outside code can read only the row list, the
 * return code and the version. Every setter of the outer class is private, so nothing outside this
 * class can change an instance. Each row, the nested DataBean, carries two code strings, a display
 * name, an integer position, a URL and its own version string, all of them readable and writable
 * from anywhere.
 */
package com.vivo.calculator.entry;

import java.util.List;

public class CurrencyEntry {

    private Object message;
    private String redirect;
    private Object toast;
    private Object upgrade;
    private int retcode;
    private String ver;
    /**
     * Stays null until assigned, and getData hands back this same list, so callers must be ready
     * for null.
     */
    private List<DataBean> data;

    private Object getMessage() {
        return message;
    }

    private String getRedirect() {
        return redirect;
    }

    private Object getToast() {
        return toast;
    }

    private Object getUpgrade() {
        return upgrade;
    }

    private void setData(List<DataBean> data) {
        this.data = data;
    }

    private void setMessage(Object message) {
        this.message = message;
    }

    private void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    private void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    private void setToast(Object toast) {
        this.toast = toast;
    }

    private void setUpgrade(Object upgrade) {
        this.upgrade = upgrade;
    }

    public List<DataBean> getData() {
        return data;
    }

    public int getRetcode() {
        return retcode;
    }

    public String getVer() {
        return ver;
    }

    /**
     * One currency row; its fields start as null or zero and change only through the public
     * setters below.
     */
    public static class DataBean {

        private String curr;
        private String cy;
        private String name;
        /**
         * A plain int, so a row whose position was never set reports 0.
         */
        private int position;
        private String url;
        private String ver;


        public String getCurr() {
            return curr;
        }

        public String getCy() {
            return cy;
        }

        public String getName() {
            return name;
        }

        public int getPosition() {
            return position;
        }

        public String getUrl() {
            return url;
        }

        public String getVer() {
            return ver;
        }
        public void setCurr(String curr) {
            this.curr = curr;
        }

        public void setCy(String cy) {
            this.cy = cy;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

    }
}
