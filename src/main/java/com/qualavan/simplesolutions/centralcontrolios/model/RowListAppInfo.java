/*
 * Holds one app's label, icon and package name, each null until its setter is called; the field
 * and its accessors keep the spelling pakageName.
 */
package com.qualavan.simplesolutions.centralcontrolios.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the favourite apps screen lists it.
 */
public class RowListAppInfo {

    private String label;
    private Drawable icon;
    private String pakageName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPakageName() {
        return pakageName;
    }

    public void setPakageName(String pakageName) {
        this.pakageName = pakageName;
    }
}
