package dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Window options of a dialog. A null width, height, gravity, dim amount or background leaves the
 * window's own value. Read as properties (config.width) or through the setters.
 */
public class DialogConfig {
    private Integer width;
    private Integer height;
    private Integer gravity;
    private Float dimAmount;
    private Drawable background;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getGravity() {
        return gravity;
    }

    public void setGravity(Integer gravity) {
        this.gravity = gravity;
    }

    public Float getDimAmount() {
        return dimAmount;
    }

    public void setDimAmount(Float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** true: a transparent window background, so the layout draws its own. */
    public void setTransparentBackground(boolean transparent) {
        this.background = transparent ? new ColorDrawable(Color.TRANSPARENT) : null;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean getCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }
}
