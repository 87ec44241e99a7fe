/*
 * Mutable holder for a weather summary, icon and temperature, with plain getters and setters; temp
 * is a boxed Double and may be null.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

public class Weather {
    String main;
    String icon;
    Double temp;

    public String getIcon() {
        return icon;
    }

    public String getMain() {
        return main;
    }

    public Double getTemp() {
        return temp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public void setTemp(Double temp) {
        this.temp = temp;
    }
}
