/*
 * Loading dialog fragment created through newInstance, which stores the message in the fragment
 * arguments; onCreateView inflates my_dialog and shows that message.
 */
package com.landera.smartlife.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landera.smartlife.R;

/**
 * 加载对话框：转圈加一行提示文字，文字由newInstance传入
 */
public class MyDialog extends DialogFragment {

    private static final String MESSAGE = "message";

    /**
     * 对话框里各个按钮的点击回调
     */
    public interface OnDialogItemClickListener {
        void onDialogItemClickListener(int id);
    }

    public static MyDialog newInstance(String message) {
        MyDialog dialog = new MyDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, message);
        // The system keeps the arguments Bundle when it recreates the fragment, so the message
        // survives rotation, which a constructor field would not.
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is non-null only when the dialog was created through newInstance.
        View view = inflater.inflate(R.layout.my_dialog, container, false);
        ((TextView) view.findViewById(R.id.tv_dialog_msg)).setText(getArguments().getString(MESSAGE));
        return view;
    }
}
