/*
 * Compound toggle built from an inflated layout holding an image and a text label. Styled
 * attributes are read once in the constructor into fields, and init redraws both children from
 * those fields. Every setter, toggle and setEnabled updates state and then calls init, so the
 * children follow the current fields.
 */
package com.prisator.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisator.R;

public class RVToggleButton extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    private String textOn="1";
    private String textOff="0";

    private boolean changeImage;
    private int imgRes;
    private int imgOffRes;
    private int imgDisable;
    private boolean isChecked;
    private boolean isTextShow;

    private int textColor;
    private float textSize;
    private int imgMaxHeight;

    public RVToggleButton(Context context){
        this(context, null);
    }

    public RVToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When no inflater is returned, the children stay null and init is not run.
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.toggle_button, this, true);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            textView = (TextView) view.findViewById(R.id.textView);

            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.RVToggleButton, 0, 0);
            try {
                // Attributes are read by position in the RVToggleButton styleable array, so these
                // indexes must follow its declared order.
                String AttrTextOn = typedArray.getString(0);
                if (AttrTextOn != null) textOn = AttrTextOn;

                String AttrTextOff = typedArray.getString(1);
                if (AttrTextOff != null) textOff = AttrTextOff;

                isChecked = typedArray.getBoolean(5, false);
                isTextShow = typedArray.getBoolean(6, true);
                changeImage = typedArray.getBoolean(4, true);

                // These defaults apply when the layout does not set the attribute.
                imgRes = typedArray.getResourceId(2, R.drawable.engine_stop);
                imgOffRes = typedArray.getResourceId(3, R.drawable.engine_start);
                imgDisable = typedArray.getResourceId(11, R.drawable.engine_disable);

                textColor = typedArray.getColor(7, Color.BLACK);
                textSize = typedArray.getDimension(8, 0);
                imgMaxHeight = typedArray.getLayoutDimension(9, 0);
            } finally {
                // Recycled in finally, so the typed array is released even if a read throws.
                typedArray.recycle();
            }

            init();
        }
    }

    /**
     * Text follows the checked state, and a zero textSize or imgMaxHeight leaves the layout's own
     * value. For the image, the disabled state wins first; otherwise the checked state picks
     * between the two images when changeImage is set, and imgRes is used when it is not.
     */
    public void init(){

        textView.setText(isChecked() ? textOn : textOff);
        if (textSize != 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setVisibility(isTextShow() ? VISIBLE : GONE);

        if(!isEnabled()){
            imageView.setImageResource(imgDisable);
        }
        else {
            if (changeImage) {
                imageView.setImageResource(isChecked ? imgRes : imgOffRes);
            } else {
                imageView.setImageResource(imgRes);
            }
        }
        if (imgMaxHeight != 0) imageView.setMaxHeight(imgMaxHeight);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        init();
    }

    public void toggle() {
        this.isChecked = !this.isChecked;
        init();
    }

    public boolean isTextShow() {
        return isTextShow;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int drawableRes) {
        this.imgRes = drawableRes;
        init();
    }

    public int getImgOffRes() {
        return imgOffRes;
    }

    public void setImgOffRes(int drawableRes) {
        this.imgOffRes = drawableRes;
        init();
    }

    public void setTextColor(int textColor){
        this.textColor = textColor;
        init();
    }

    /**
     * Uses one text for both states, so toggling no longer changes the label.
     */
    public void setText(String text) {
        this.textOn = text;
        this.textOff = text;
        init();
    }
    /**
     * A null text sets both labels to null.
     */
    public void setText(CharSequence text) {
        this.textOn = text != null ? text.toString() : null;
        this.textOff = text != null ? text.toString() : null;
        init();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        init();
    }
}
