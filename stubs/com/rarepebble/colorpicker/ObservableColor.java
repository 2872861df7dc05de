/*
 * Stand-in for com.rarepebble.colorpicker's ObservableColor, which is not served here: the colour of a
 * ColorPickerView, and the observers told of each change that the user makes to it.
 */
package com.rarepebble.colorpicker;

import java.util.ArrayList;
import java.util.List;

public class ObservableColor {
    private final List<Observer> observers = new ArrayList<>();
    private int color;

    public int getColor() {
        return color;
    }

    public void addNonRestoreObserver(Observer observer) {
        observers.add(observer);
    }

    void setColor(int color, boolean fromUser) {
        this.color = color;
        if (fromUser) {
            for (Observer observer : observers) {
                observer.updateColor(this);
            }
        }
    }

    public interface Observer {
        void updateColor(ObservableColor observableColor);
    }
}
