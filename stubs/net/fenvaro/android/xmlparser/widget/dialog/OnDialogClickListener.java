// Stand-in for the maker's SDK (not served here): told what was clicked in a dialog.
package net.fenvaro.android.xmlparser.widget.dialog;

public interface OnDialogClickListener<T> {

    void onClick(T t);
}
