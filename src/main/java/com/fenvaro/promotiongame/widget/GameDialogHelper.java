/*
 * Builds the exit dialog around a WebView owned by the caller. The view is moved out of its
 * current parent into the dialog's games area, loaded once, and sized for the game's orientation.
 * Both buttons share one listener that dismisses the dialog and then reports the button id. The
 * caller tells exit from keep-playing by comparing that id with R.id.btn_exit and
 * R.id.btn_keep_playing.
 */
package com.fenvaro.promotiongame.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.widget.dialog.CommonDialog;
import net.fenvaro.android.xmlparser.widget.dialog.OnDialogClickListener;
import net.fenvaro.promotionsdk.R;

/**
 * 游戏界面的对话框
 */

public class GameDialogHelper {

    /**
     * 退出对话框：上方是隐藏 WebView 中的小游戏列表，下方是“退出”和“继续玩”，点击时把按钮 id 交给 listener 并关闭对话框
     */
    public static CommonDialog createExitDialog(Activity activity, WebView hiddenWebView, int orientation,
                                                CommonDialog.DialogCancelCallback cancelCallback,
                                                OnDialogClickListener<Integer> listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.promotion_game_dialog_exit, null);
        // A view can have only one parent, and the addView call below throws IllegalStateException
        // if the WebView is still attached elsewhere.
        if (hiddenWebView.getParent() != null) {
            ((ViewGroup) hiddenWebView.getParent()).removeView(hiddenWebView);
        }
        // Loads only when nothing has been loaded yet, so a WebView reused for later dialogs keeps
        // its page. The application's debug flag picks which of the two pages is loaded.
        if (hiddenWebView.getUrl() == null) {
            hiddenWebView.loadUrl(((AbstractApplication) AbstractApplication.getApplication()).isDebugMode()
                    ? "https://mini.playhub.example/h5dev/mini.html"
                    : "https://games.playhub.example/h5game/mini/v1/index.html");
        }
        // Converts dp to pixels: with density 2.0, orientation 1 gives 300 px and any other value
        // gives 600 px.
        int height = (int) (activity.getResources().getDisplayMetrics().density * (orientation == 1 ? 150 : 300));
        FrameLayout games = view.findViewById(R.id.layout_games);
        games.addView(hiddenWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        CommonDialog dialog = CommonDialog.newInstance(view, cancelCallback);
        View.OnClickListener clickListener = v -> {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closing.
            dialog.dismiss();
            listener.onClick(v.getId());
        };
        view.findViewById(R.id.btn_exit).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_keep_playing).setOnClickListener(clickListener);
        return dialog;
    }
}
