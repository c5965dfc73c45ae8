/*
 * AlertDialog whose body comes from the progress_dialog layout, with a method to change its
 * message text.
 */
package com.ralrelio.rainsounds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ProgressDialog extends AlertDialog {
    View contentView;
    protected ProgressDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        contentView= inflater.inflate(R.layout.progress_dialog, null);
        setView(contentView);
        // Back presses and outside taps can't close it, so code has to dismiss it.
        setCancelable(false);
    }

    public void setMessageText(CharSequence message){
        // Does nothing if the body or its message view is absent.
        if(contentView!=null){
            TextView messageView=(TextView)contentView.findViewById(R.id.message);
            if(messageView!=null)
                messageView.setText(message);
        }

    }
}
