/*
 * Dialog with two number pickers that reports both values through a callback when the set button
 * is pressed. The constructor only stores the listener and the starting values. onCreate inflates
 * the layout, applies the bundled font to the texts, pickers and button, and fills in the stored
 * title and values. Pressing the button hands the first and second picker values to the listener
 * and closes the dialog.
 */
package com.ralrelio.rainsounds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.utils.EdgeToEdgeDialog;

import com.shawnlin.numberpicker.NumberPicker;

public class NumberPickerDialog extends EdgeToEdgeDialog {
    /**
     * May be null; the set button then just closes the dialog.
     */
    private OnValuesSetListener listener;
    private NumberPicker firstPicker;
    private NumberPicker secondPicker;
    private int initialFirstValue = 0;
    private int initialSecondValue = 0;
    private String title = "";
    Context context;

    public NumberPickerDialog(Context context, OnValuesSetListener onValuesSetListener, int firstValue, int secondValue) {
        super(context, R.style.Dialog_theme);
        this.context=context;
        listener = onValuesSetListener;
        initialFirstValue = firstValue;
        initialSecondValue = secondValue;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(((Activity)context).getLayoutInflater().inflate(R.layout.picker_dialog, null));
        Typeface font_Lato = Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf");
        ((TextView) findViewById(R.id.title)).setTypeface(font_Lato);
        ((TextView) findViewById(R.id.maxText)).setTypeface(font_Lato);
        final TextView titleText=(TextView) findViewById(R.id.divider);
        titleText.setTypeface(font_Lato);
        // Applies a title stored by an earlier setTitle call, which may have come before the
        // layout existed.
        titleText.setText(title);
        firstPicker = findViewById(R.id.np1);
        firstPicker.setTypeface(font_Lato);
        firstPicker.setValue(initialFirstValue);
        secondPicker = findViewById(R.id.np2);
        secondPicker.setTypeface(font_Lato);
        secondPicker.setValue(initialSecondValue);
        Button setButton = findViewById(R.id.setButton);
        setButton.setTypeface(font_Lato);
        setButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    // Values are passed in picker order: the first picker as hours and the second
                    // as minutes, matching the interface's parameter names.
                    listener.onValuesSet(firstPicker.getValue(), secondPicker.getValue());
                }
                dismiss();
            }
        });

    }

    /**
     * Updates the title view at once if it is already inflated, and also stores the text so that
     * onCreate shows it later.
     */
    public void setTitle(CharSequence text) {
        final TextView titleText=(TextView) findViewById(R.id.divider);
        if(titleText!=null)
              titleText.setText(text);
        title=text.toString();
    }

    public interface OnValuesSetListener {
        void onValuesSet(int hours, int minutes);
    }
}
