/*
 * Shows a modal progress dialog, built entirely in code, while a caller's Runnable runs on a
 * background thread, and closes it through the caller's main-thread Handler once the Runnable
 * returns. The three public progressRing methods only set the static button flags and pass on to
 * indeterminateInternal. That method builds the view tree in createProgressRingDialog, shows the
 * dialog, collapses the button bar, and starts a text poller thread and a worker thread. Views,
 * flags and the handler are static, so refreshProgressButton, hiddenProgressButton and the click
 * listeners always act on whatever the most recent call stored. Background code can set showTitle
 * or showMessage, and the poller copies each non-empty value into the title or content view about
 * every 100 ms.
 */
package com.ixvodor.wewinprinter_utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class ixvodorPrinterAsyncProgress {
    /**
     * Set by createProgressRingDialog and written later by the ShowTitle and ShowMessage runnables
     * on the handler's thread, so they always point at the views of the most recently built
     * dialog.
     */
    static TextView titleView;
    static TextView contentView;

    /**
     * Handler from the latest public call; off the main thread, refreshProgressButton and
     * hiddenProgressButton post through it and do nothing at all when it is null.
     */
    private static Handler handler;
    /**
     * These flags are read when the dialog is built and again later in click listeners and
     * refreshProgressRingDialog, so a newer public call also changes how an older dialog that is
     * still showing reacts.
     */
    private static boolean showPauseButton = false;
    private static boolean showCancelButton = false;
    private static boolean showRestoreButton = false;
    private static View lineTitleEndView;
    private static LinearLayout hiddenLayout;
    private static Button pauseButton;
    /**
     * Fixed bar height used when no button is visible, set to 13% of screen width: a 1080 px
     * screen gives Math.round(140.4) = 140 px.
     */
    private static int buttonLayoutHeight;
    private static RelativeLayout buttonLayout;

    //字符串显示至进度条，若需要实时显示内容则不要使用此变量
    public static String showTitle = "";
    /**
     * The poller treats an empty string as nothing pending and resets each value to "" after
     * taking it, so assigning "" can never clear text already shown.
     */
    public static String showMessage = "";

    /*不显示按钮的进度框,带标题栏
     * 表示正在处理而不需要显示具体进度
     * context：上下文
     * handler：主线程的handler
     * runnable：线程
     * dismissListener：框关闭事件
     * cancelListener：框取消事件
     * title:标题
     * cancelable:该进度框是否可以通过触控外部或者点击返回键关闭*/
    public static void progressRingNotButton(Context context, Handler handler,
                                             String title, String message, String showMessage, Runnable runnable,
                                             DialogInterface.OnDismissListener dismissListener,
                                             DialogInterface.OnCancelListener cancelListener,
                                             Runnable pauseButtonRunnable,
                                             Runnable cancelButtonRunnable,
                                             Runnable restoreButtonRunnable,
                                             boolean cancelable) {
        // If building or showing the dialog throws, the caller's runnable still runs on a new
        // thread, just without a dialog and without the dismiss or cancel listeners being
        // attached.
        try {
            ixvodorPrinterAsyncProgress.handler = handler;
            // With all three flags false the bar holds no usable buttons, so only the worker
            // finishing, or back and outside touches when cancelable is true, closes the dialog.
            ixvodorPrinterAsyncProgress.showPauseButton = false;
            ixvodorPrinterAsyncProgress.showCancelButton = false;
            ixvodorPrinterAsyncProgress.showRestoreButton = false;
            indeterminateInternal(context, ixvodorPrinterAsyncProgress.handler, title, message, showMessage, runnable,
                    dismissListener, cancelListener, pauseButtonRunnable,
                    restoreButtonRunnable, cancelable);
        } catch (Exception e) {
            System.out.println("创建禁止关闭进度框异常，原因：" + e.getMessage());
            new Thread(runnable).start();
        }
    }

    /*显示暂停、取消和继续按钮,带标题栏
     * 表示正在处理而不需要显示具体进度
     * context：上下文
     * handler：主线程的handler
     * runnable：线程
     * dismissListener：框关闭事件
     * cancelListener：框取消事件
     * title:标题*/
    public static void progressRingShowAllButton(Context context, Handler handler, String title, String message,
                                                 String showMessage, Runnable runnable,
                                                 DialogInterface.OnDismissListener dismissListener,
                                                 DialogInterface.OnCancelListener cancelListener,
                                                 Runnable pauseButtonRunnable,
                                                 Runnable restoreButtonRunnable) {
        try {
            ixvodorPrinterAsyncProgress.handler = handler;
            // All buttons are enabled and cancelable is forced to false, so back and outside
            // touches are ignored and the Cancel button or the worker finishing closes the dialog.
            ixvodorPrinterAsyncProgress.showPauseButton = true;
            ixvodorPrinterAsyncProgress.showCancelButton = true;
            ixvodorPrinterAsyncProgress.showRestoreButton = true;
            indeterminateInternal(context, ixvodorPrinterAsyncProgress.handler, title, message, showMessage,
                    runnable, dismissListener, cancelListener, pauseButtonRunnable,
                    restoreButtonRunnable, false);
        } catch (Exception e) {
            System.out.println("创建可以关闭进度框异常，原因：" + e.getMessage());
            new Thread(runnable).start();
        }
    }

    /*只显示取消按钮,带标题栏
     * 表示正在处理而不需要显示具体进度
     * context：上下文
     * handler：主线程的handler
     * runnable：线程
     * dismissListener：框关闭事件
     * cancelListener：框取消事件
     * title:标题*/
    public static void progressRingShowCancelButton(Context context, Handler handler, String title, String message,
                                                    String showMessage, Runnable runnable,
                                                    DialogInterface.OnDismissListener dismissListener,
                                                    DialogInterface.OnCancelListener cancelListener) {
        try {
            ixvodorPrinterAsyncProgress.handler = handler;
            ixvodorPrinterAsyncProgress.showPauseButton = false;
            // Null pause and continue runnables are passed here; with their flags false both
            // buttons start hidden and no code path shown here makes them visible, so their click
            // listeners, which call these runnables, cannot be reached.
            ixvodorPrinterAsyncProgress.showCancelButton = true;
            ixvodorPrinterAsyncProgress.showRestoreButton = false;
            indeterminateInternal(context, ixvodorPrinterAsyncProgress.handler, title, message, showMessage, runnable,
                    dismissListener, cancelListener, null,
                    null, false);
        } catch (Exception e) {
            System.out.println("创建可以关闭进度框异常，原因：" + e.getMessage());
            new Thread(runnable).start();
        }
    }

    /**
     * Switches the button bar between its running state (Pause) and paused state (Cancel and
     * Continue); it runs directly on the main thread and otherwise is posted, or dropped when no
     * handler is stored.
     */
    public static void refreshProgressButton(final boolean isPaused) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            refreshProgressRingDialog(isPaused);
        } else {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshProgressRingDialog(isPaused);
                    }
                });
            }
        }
    }

    //隐藏按钮
    public static void hiddenProgressButton() {
        // Collapses the bar to the fixed empty height with no buttons and no separator; it does no
        // null checks, so a dialog must have been built first.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            hiddenLayout.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            lineTitleEndView.setVisibility(View.GONE);
            buttonLayout.getLayoutParams().height = buttonLayoutHeight;
        } else {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hiddenLayout.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.GONE);
                        lineTitleEndView.setVisibility(View.GONE);
                        buttonLayout.getLayoutParams().height = buttonLayoutHeight;
                    }
                });
            }
        }
    }

    private static void indeterminateInternal(Context context, final Handler handler, String title, String message,
                                              String subMessage, final Runnable runnable,
                                              DialogInterface.OnDismissListener dismissListener,
										  	  DialogInterface.OnCancelListener cancelListener,
                                              Runnable pauseButtonRunnable,
                                              Runnable restoreButtonRunnable,
                                              boolean cancelable) {
        // Clears any text still pending from an earlier dialog so the new poller does not show it.
        showTitle = "";
        showMessage = "";
        final Dialog dialog = createProgressRingDialog(context, title, message, subMessage,
                pauseButtonRunnable, restoreButtonRunnable);
        // The same flag controls both the back key and touches outside the window.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
		if(cancelListener != null)
		{
			dialog.setOnCancelListener(cancelListener);
		}
        // The dialog has to be showing before the poller starts, because the poller loop exits as
        // soon as isShowing() is false.
        dialog.show();
        hiddenProgressButton();//显示对话框时按钮隐藏
        //用于异步更新进度框内容
        new DialogTextPoller(dialog, handler).start();

        //用于异步执行线程
        new Thread(){
            public void run() {
                runnable.run();
                //当线程执行完后关闭对话框
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from cancelling is logged and swallowed so it cannot
                            // escape into the handler's looper.
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                System.out.println("关闭进度框异常，原因：" + e.getMessage());
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Builds the dialog's views and, as a side effect, stores titleView, contentView,
     * lineTitleEndView, buttonLayout, buttonLayoutHeight, hiddenLayout and pauseButton in static
     * fields, replacing those of any earlier dialog.
     */
    private static Dialog createProgressRingDialog(Context context, String title, String message, String subMessage,
                                                   final Runnable pauseButtonRunnable,
                                                   final Runnable restoreButtonRunnable) {
        //在这里构造进度框
        final Dialog dialog = new Dialog(context, 3);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenwidth = getScreenWidth(context);
        // Dialog width is 65% of the screen, so 1080 px gives 702 px; a width of 0 means no
        // WindowManager was found, and the dialog then wraps its content.
        if (screenwidth > 0)
            lp.width = Math.round(screenwidth * 0.65f);
        else
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
		window.setBackgroundDrawable(new BitmapDrawable());
        // Android requires requestFeature to be called before content is added, and setContentView
        // only happens at the end of this method.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);//总布局
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The background image is read from the classpath rather than from Android resources; if
        // it is missing, the layout keeps its default background, and the stream is closed in any
        // case.
        InputStream inputStream =ixvodorPrinterAsyncProgress.class.getResourceAsStream("/com/ixvodor/wewinprinter_resource/dialog_alert_background.png");
        if (inputStream != null) {
            try {
                layout.setBackgroundDrawable(Drawable.createFromStream(inputStream, null));
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    System.out.println("关闭资源流异常，原因：" + e.getMessage());
                }
            }
        }
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5,5,5,5);
        layout.setLayoutParams(params);

        LinearLayout showLayout = new LinearLayout(context);//子布局，显示所有信息
        LinearLayout.LayoutParams showParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        showParams.weight = 2f;
        showParams.setMargins(0, 15, 5 ,0);
        showLayout.setLayoutParams(showParams);
        showLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        showLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(showLayout);

        titleView = new TextView(context);//显示标题
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//设置标题样式
        titleParams.gravity = Gravity.CENTER;
        titleParams.setMargins(0, 10, 0, 35);
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        showLayout.addView(titleView);
        // Title, message and sub-message are set only when non-empty; otherwise the view stays
        // blank until the poller posts text.
        if (title != null && !title.isEmpty())
            titleView.setText(title);//设置标题内容

        View lineLongTitleView = new View(context);//标题和内容之间的一条线
        LinearLayout.LayoutParams lineLongViewParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);//设置参数
        lineLongTitleView.setLayoutParams(lineLongViewParam);
        lineLongTitleView.setBackgroundColor(Color.parseColor("#dddddc"));//设置线的样式
        showLayout.addView(lineLongTitleView);//添加控件

        LinearLayout messageLayout = new LinearLayout(context);//内容显示布局
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Vertical margins are 10% of screen width, for example 108 px above and below on a 1080
        // px screen, and 0 when the width is unknown.
        messageLayoutParams.setMargins(0, Math.round(screenwidth * 0.1f), 0, Math.round(screenwidth * 0.1f));
        messageLayout.setLayoutParams(messageLayoutParams);
        messageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        showLayout.addView(messageLayout);

        contentView = new TextView(context);//显示内容
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//设置内容样式
        contentParams.gravity = Gravity.CENTER;
        contentView.setLayoutParams(contentParams);
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setTextSize(16);
        contentView.setGravity(Gravity.CENTER);
        messageLayout.addView(contentView);
        if (message != null && !message.isEmpty())
            contentView.setText(message);//设置内容

        TextView moreMessageView = new TextView(context);//显示更多内容
        LinearLayout.LayoutParams moreMessageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//设置更多内容样式
        moreMessageParams.gravity = Gravity.CENTER;
        moreMessageParams.setMargins(35,0,0,0);
        moreMessageView.setLayoutParams(moreMessageParams);
        moreMessageView.setTextColor(Color.parseColor("#999999"));
        moreMessageView.setTextSize(14);
        moreMessageView.setGravity(Gravity.CENTER);
        messageLayout.addView(moreMessageView);
        if (subMessage != null && !subMessage.isEmpty())
            moreMessageView.setText(subMessage);//设置内容

        // Kept static because refreshProgressRingDialog shows this separator and
        // hiddenProgressButton hides it.
        lineTitleEndView = new View(context);//内容和按钮之间的一条线
        LinearLayout.LayoutParams lineEndViewParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);//设置参数
        lineTitleEndView.setLayoutParams(lineEndViewParam);
        lineTitleEndView.setBackgroundColor(Color.parseColor("#dddddc"));//设置线的样式
        showLayout.addView(lineTitleEndView);//添加控件

        buttonLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.CENTER;
        buttonLayoutParams.weight = 1f;
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setGravity(Gravity.CENTER);
        layout.addView(buttonLayout);
        buttonLayoutHeight = Math.round(screenwidth * 0.13f);

        hiddenLayout = new LinearLayout(context);//隐藏布局，显示取消和继续键

        final Button cancelButton = new Button(context);//取消按钮
        final Button restoreButton = new Button(context);//继续按钮
		pauseButton = new Button(context);//显示暂停按钮
        // Sets the starting visibility: with Pause enabled, only Pause shows and the
        // Cancel/Continue row is hidden; otherwise that row shows if either of its buttons is
        // enabled. indeterminateInternal then hides everything right after show().
        if(showPauseButton)
        {
            hiddenLayout.setVisibility(View.GONE);
        }
        else
        {
            pauseButton.setVisibility(View.GONE);
            if(showCancelButton || showRestoreButton)
            {
                hiddenLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                hiddenLayout.setVisibility(View.GONE);
            }
        }
        if(!showCancelButton)
        {
            cancelButton.setVisibility(View.GONE);
        }
        if(!showRestoreButton)
        {
            restoreButton.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams hiddenLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hiddenLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        hiddenLayout.setLayoutParams(hiddenLayoutParams);
        hiddenLayout.setGravity(Gravity.CENTER);
        hiddenLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.addView(hiddenLayout);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1f;
        buttonParams.setMargins(0, 5, 0, 5);
        cancelButton.setLayoutParams(buttonParams);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);//按钮的背景颜色
        cancelButton.setMaxLines(2);//最大行数为2
        cancelButton.setText(ixvodorPrinterLanguageHelper.getInstance().isChineseLanguage() ? "取消" : "Cancel");//按钮的显示文本
        cancelButton.setTextColor(Color.parseColor("#999999"));//按钮的字体颜色
        cancelButton.setTextSize(18);//按钮的字体大小
        cancelButton.setGravity(Gravity.CENTER);//按钮字体的对齐
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the dialog fires the caller's cancel and dismiss listeners but does
                // not stop the worker thread, which keeps running the runnable.
                cancelButton.setClickable(false);
                cancelButton.setVisibility(View.GONE);
                cancelButton.setClickable(true);
                dialog.cancel();
            }
        });
        hiddenLayout.addView(cancelButton);

        View buttonView = new View(context);//两个按钮之间的一条线
        LinearLayout.LayoutParams buttonViewParam =
                new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);//设置参数
        buttonView.setLayoutParams(buttonViewParam);
        buttonView.setBackgroundColor(Color.parseColor("#dddddc"));//设置线的样式
        hiddenLayout.addView(buttonView);//添加控件

        // The same LayoutParams object with weight 1 is shared with the Cancel button, so when
        // both are visible they split the row equally around the 1 px divider.
        restoreButton.setLayoutParams(buttonParams);
        restoreButton.setBackgroundColor(Color.TRANSPARENT);//按钮的背景颜色
        restoreButton.setMaxLines(2);//最大行数为2
        restoreButton.setText(ixvodorPrinterLanguageHelper.getInstance().isChineseLanguage() ? "继续" : "Continue");//按钮的显示文本
        restoreButton.setTextColor(Color.parseColor("#007aff"));//按钮的字体颜色
        restoreButton.setTextSize(18);//按钮的字体大小
        restoreButton.setGravity(Gravity.CENTER);//按钮字体的对齐
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreButton.setClickable(false);
                // The continue runnable runs on the main thread before the row is swapped back to
                // Pause, so a long-running runnable delays that swap.
                restoreButtonRunnable.run();
                hiddenLayout.setVisibility(View.GONE);
                restoreButton.setClickable(true);
                if(showPauseButton)
                {
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }
        });
        hiddenLayout.addView(restoreButton);

        RelativeLayout.LayoutParams pauseButtonParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pauseButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pauseButtonParams.setMargins(0, 5, 0, 5);
        pauseButton.setLayoutParams(pauseButtonParams);
        pauseButton.setBackgroundColor(Color.TRANSPARENT);//按钮的背景颜色
        pauseButton.setMaxLines(2);//最大行数为2
        pauseButton.setText(ixvodorPrinterLanguageHelper.getInstance().isChineseLanguage() ? "暂停" : "Pause");//按钮的显示文本
        pauseButton.setTextColor(Color.parseColor("#007aff"));//按钮的字体颜色
        pauseButton.setTextSize(18);//按钮的字体大小
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseButton.setClickable(false);
                // Mirrors the Continue handler: the pause runnable runs on the main thread, then
                // Pause hides and the Cancel/Continue row appears if either of its buttons is
                // enabled.
                pauseButtonRunnable.run();
                pauseButton.setVisibility(View.GONE);
                pauseButton.setClickable(true);
                if(showCancelButton || showRestoreButton)
                {
                    hiddenLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        buttonLayout.addView(pauseButton);

        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Example: isPaused true with Cancel enabled hides Pause, shows the row and lets the bar wrap
     * its content; isPaused false with Pause disabled leaves visibility unchanged and fixes the
     * bar at buttonLayoutHeight. The null guard returns when no dialog has been built yet, and
     * buttonLayout is assigned before pauseButton, so it is set whenever the guard passes.
     */
    private static void refreshProgressRingDialog(boolean isPaused){
        if(pauseButton == null || hiddenLayout == null || lineTitleEndView == null)
        {
            return;
        }
        lineTitleEndView.setVisibility(View.VISIBLE);
        // This local shadows the static field; it stays WRAP_CONTENT when buttons are visible and
        // becomes the fixed height when none are.
        int buttonLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if(isPaused)
        {
            pauseButton.setVisibility(View.GONE);
            if(showCancelButton || showRestoreButton)
            {
                hiddenLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                buttonLayoutHeight = ixvodorPrinterAsyncProgress.buttonLayoutHeight;
            }
        }
        else
        {
            if(showPauseButton)
            {
                pauseButton.setVisibility(View.VISIBLE);
                hiddenLayout.setVisibility(View.GONE);
            }
            else
            {
                buttonLayoutHeight = ixvodorPrinterAsyncProgress.buttonLayoutHeight;
            }
        }
        buttonLayout.getLayoutParams().height = buttonLayoutHeight;
    }

    /**
     * Returns 0 when the WindowManager service is unavailable, and callers treat 0 as an unknown
     * width.
     */
    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        return width;
    }

    /**
     * Background thread that forwards showTitle and showMessage to the dialog's views for as long
     * as the dialog is showing.
     */
    private static class DialogTextPoller extends Thread {
        private final Dialog dialog;
        private final Handler handler;

        DialogTextPoller(Dialog dialog, Handler handler) {
            this.dialog = dialog;
            this.handler = handler;
        }

        public void run() {
            try {
                Looper.prepare();
                // The loop ends once the dialog is cancelled or dismissed, whether by the worker
                // finishing, the Cancel button or, when cancelable, a back or outside touch.
                while ((this.dialog != null) && (this.dialog.isShowing())) {
                    if (!ixvodorPrinterAsyncProgress.showTitle.isEmpty()) {
                        // The value is copied and then reset so it is posted once; if it is
                        // written twice within one 100 ms sleep, only the later value is shown.
                        String tempShowTitle = ixvodorPrinterAsyncProgress.showTitle;
                        ixvodorPrinterAsyncProgress.showTitle = "";
                        // Without a handler the value is still consumed but never displayed.
                        if (this.handler != null) {
                            this.handler.post(new ShowTitle(tempShowTitle));
                        }
                    }
                    if (!ixvodorPrinterAsyncProgress.showMessage.isEmpty()) {
                        String tempShowMessage = ixvodorPrinterAsyncProgress.showMessage;
                        ixvodorPrinterAsyncProgress.showMessage = "";
                        if (this.handler != null) {
                            this.handler.post(new ShowMessage(tempShowMessage));
                        }
                    }
                    try {
                        // Polling interval; an interruption is ignored and the loop simply
                        // continues.
                        Thread.sleep(100L);
                    } catch (Exception ex) {
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            } catch (Exception e) {
                System.out.println("进度框异步更新显示内容异常，原因：" + e.getMessage());
            }
        }
    }

    /**
     * Runs on the handler's thread and reads the static titleView at run time, so it writes to
     * whichever dialog was built most recently.
     */
    private static class ShowTitle implements Runnable {
        private final String tempShowTitle;

        ShowTitle(String tempShowTitle) {
            this.tempShowTitle = tempShowTitle;
        }

        public void run() {
            try {
                if (ixvodorPrinterAsyncProgress.titleView != null) {
                    ixvodorPrinterAsyncProgress.titleView.setText(tempShowTitle);
                }
            } catch (Exception e) {
                System.out.println("显示进度框标题异常，原因：" + e.getMessage());
            }
        }
    }

    private static class ShowMessage implements Runnable {
        private final String tempShowMessage;

        ShowMessage(String tempShowMessage) {
            this.tempShowMessage = tempShowMessage;
        }

        public void run() {
            try {
                // Like ShowTitle, this writes to the current static contentView and does nothing
                // before any dialog has been built.
                if (ixvodorPrinterAsyncProgress.contentView != null) {
                    ixvodorPrinterAsyncProgress.contentView.setText(tempShowMessage);
                }
            } catch (Exception e) {
                System.out.println("显示进度框内容异常，原因：" + e.getMessage());
            }
        }
    }
}
