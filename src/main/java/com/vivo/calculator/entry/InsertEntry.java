/*
 * Immutable record that pairs a data string with an integer id and an explicit flag; only the id
 * and the flag can be read back.
 */
package com.vivo.calculator.entry;

public class InsertEntry {

    private String data;
    private int id;
    private boolean explicit;

    public InsertEntry(String data,int id,boolean explicit){
        this.data = data;
        this.id = id;
        this.explicit = explicit;
    }

    public int getId() {
        return id;
    }

    public boolean isExplicit() {
        return explicit;
    }

}
