/*
 * Builds an input field with an icon from a fixed layout and sets its hint, icon, selector arrow
 * and text color from XML attributes. The constructor inflates first and then calls initialize,
 * because initialize looks up the EditText and both ImageViews in that inflated tree. When the
 * selector flag is set, taps on the text field go to this widget's own click handling.
 */
package com.prisator.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisator.Constants;
import com.prisator.R;
import com.prisator.constants.AppConstants;

public class CustomEditView extends LinearLayout {

    /**
     * Set only in initialize. If no inflater service is returned, it stays null and the accessors
     * below cannot be used.
     */
    private EditText editText;

    public CustomEditView(Context context) {
        this(context, null);
    }

    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With attachToRoot true, inflate returns this layout itself, so the background color
            // chosen next covers the whole widget.
            View view = inflater.inflate(R.layout.layout_custom_edit_view, this, true);
            if (Constants.AppType_2 == AppConstants.AppType.NEW) {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.full_transparent));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            initialize(view, attrs);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initialize(View view, AttributeSet attributeSet) {
        this.editText = (EditText) view.findViewById(R.id.textContent);
        final ImageView imageIcon = (ImageView) view.findViewById(R.id.imageIcon);
        final ImageView imageSelector = (ImageView) view.findViewById(R.id.imageSelector);

        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CustomEditView);
        final int indexCount = typedArray.getIndexCount();
        // Visits only the attributes actually written in the XML, so an omitted hint or color
        // keeps whatever the inflated layout defines.
        for (int i = 0; i < indexCount; ++i) {
            int attr = typedArray.getIndex(i);

            // Indices into R.styleable.CustomEditView: hint, hint icon, selector flag, text color
            switch (attr) {
                case 0:
                    this.editText.setHint(typedArray.getString(attr));
                    break;

                case 1:
                    imageIcon.setImageDrawable(typedArray.getDrawable(attr));
                    break;

                case 2:
                    boolean showSelector = typedArray.getBoolean(attr, false);
                    if (showSelector) {
                        imageSelector.setVisibility(VISIBLE);
                        // Not focusable but clickable: a tap never opens the keyboard and goes to
                        // the click listener set below.
                        editText.setFocusable(false);
                        editText.setClickable(true);
                    } else {
                        imageSelector.setVisibility(GONE);
                    }
                    break;

                case 3:
                    this.editText.setTextColor(typedArray.getColor(attr, Color.BLACK));
                    break;

                default:
                    break;
            }
        }

        // Set for every instance. A tap on the inner EditText runs whatever OnClickListener was
        // attached to this CustomEditView.
        this.editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        // Happens only after the loop; the TypedArray must not be read after this.
        typedArray.recycle();
    }

    public String getText() {
        // Gives an empty string rather than null when nothing has been typed.
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }
}
