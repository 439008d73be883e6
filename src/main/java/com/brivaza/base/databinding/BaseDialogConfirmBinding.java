/*
 * Holds the views of the confirm-dialog layout: a title, a message and three buttons, each looked
 * up once by id. inflate builds the layout and passes its root to bind. bind finds each view under
 * that root and stores it in a final field, and getRoot returns the root for the caller to show.
 */
package com.brivaza.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.evrato.idphoto.R;

/**
 * View binding of layout base_dialog_confirm (written by hand in the form the view-binding
 * generator gives).
 */
public final class BaseDialogConfirmBinding implements ViewBinding {
    private final View rootView;
    public final TextView tvTitle;
    public final TextView tvMessage;
    public final TextView buttonLeft;
    public final TextView buttonMiddle;
    public final TextView buttonRight;

    private BaseDialogConfirmBinding(View rootView, TextView tvTitle, TextView tvMessage,
                                     TextView buttonLeft, TextView buttonMiddle, TextView buttonRight) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.tvMessage = tvMessage;
        this.buttonLeft = buttonLeft;
        this.buttonMiddle = buttonMiddle;
        this.buttonRight = buttonRight;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static BaseDialogConfirmBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false still uses parent for the root's layout params. The
        // root is then added by hand only when asked, so passing attachToParent with a null parent
        // throws.
        View root = inflater.inflate(R.layout.base_dialog_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BaseDialogConfirmBinding bind(View rootView) {
        return new BaseDialogConfirmBinding(rootView,
                rootView.findViewById(R.id.tv_title),
                rootView.findViewById(R.id.tv_message),
                rootView.findViewById(R.id.button_left),
                rootView.findViewById(R.id.button_middle),
                rootView.findViewById(R.id.button_right));
    }
}
