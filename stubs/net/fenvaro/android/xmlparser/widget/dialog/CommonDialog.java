// Stand-in for the maker's SDK (not served here): a dialog that shows the content view given
// to it and reports its cancelling.
package net.fenvaro.android.xmlparser.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class CommonDialog extends DialogFragment {

    public interface DialogCancelCallback {

        void onCancel();
    }

    private View contentView;
    private DialogCancelCallback cancelCallback;

    /**
     * A dialog showing contentView; cancelCallback (may be null) is called when the user cancels
     * it (back key or a touch outside), not on dismiss().
     */
    public static CommonDialog newInstance(View contentView, DialogCancelCallback cancelCallback) {
        CommonDialog dialog = new CommonDialog();
        dialog.contentView = contentView;
        dialog.cancelCallback = cancelCallback;
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return contentView;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }
}
