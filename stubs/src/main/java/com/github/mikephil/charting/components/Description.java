// Stand-in for MPAndroidChart v3 (not the real library): a small chart set written for this app,
// with the real class and member names.
// A small text drawn in the bottom-right corner of a chart (empty text: nothing drawn).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public Description() {
        mTextSize = 8f;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
