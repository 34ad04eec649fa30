/*
 * Drives a circular progress overlay. start shows it at 0 with a status text, the updateProgress
 * overloads set the bar and the text, and reaching 100 or more hides it and resets it. Every
 * update is gated on progressStatusCounter being at least 0. The counter is only ever set to 0 or
 * to the passed progress, so a negative progress blocks all updates until start resets it.
 */
package com.example.msi.platformforup;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CircleProgress {

    private View circleProgressView;
    private ProgressBar progressBar;
    private TextView statusTextView;
    private Runnable[] runnables;
    private static int INIT_PROGRESS = 0;
    private static int MAX_PROGRESS = 100;
    private static String INIT_STATE_TEXT = "";
    //progressStatusCounter >= INIT_PROGRESS 表示跑动状态
    private Integer progressStatusCounter;

    public CircleProgress(View circleProgressView) {
        this.circleProgressView = circleProgressView;
        progressBar = this.circleProgressView.findViewById(R.id.progress_bar);
        statusTextView = this.circleProgressView.findViewById(R.id.status_text_view);
        // initComponentState already hides the view and clears the bar and the text; the two lines
        // after it repeat those resets.
        initComponentState();
        progressStatusCounter = INIT_PROGRESS;
        statusTextView.setText(INIT_STATE_TEXT);
    }

    public void start(String statusText, Runnable runnableIfUnstarted) {
        // runnableIfUnstarted runs right after the view is shown, whatever state the progress was
        // in.
        start(statusText); runnableIfUnstarted.run();
    }

    public void start(String statusText) {
        initComponentState();
        updateProgress(INIT_PROGRESS, statusText);
        circleProgressView.setVisibility(View.VISIBLE);
    }

    public void updateProgress(int progress, String statusText, Runnable runnableIfStart) {
        if (progressStatusCounter >= INIT_PROGRESS) {
            runnableIfStart.run();
            updateProgress(progress, statusText);
        } else {
            System.out.println("DEBUG: CircleProgress: this.progressStatusCounter = " + progressStatusCounter);
        }
    }

    // 进度通知
    public void updateProgress(int progress, String statusText) {
        if (progressStatusCounter >= INIT_PROGRESS) {
            // The text is set before the bar because the bar update may reach 100, and completion
            // then clears the text to the initial empty value.
            updateProgress(statusText); updateProgress(progress);
        } else {
            System.out.println("DEBUG: CircleProgress: this.progressStatusCounter = " + progressStatusCounter);
        }
    }

    public void updateProgress(int progress) {
        if (progressStatusCounter >= INIT_PROGRESS) {
            progressStatusCounter = progress;
            progressBar.setProgress(progress);
            // Example: updateProgress(100) fills the bar, then complete() hides the view and sets
            // the counter and the bar back to 0.
            if (progressStatusCounter >= MAX_PROGRESS) {
                complete();
            }
        } else {
            System.out.println("DEBUG: CircleProgress: this.progressStatusCounter = " + progressStatusCounter);
        }
    }

    // 状态文本更新
    public void updateProgress(String statusText) {
        if (progressStatusCounter >= INIT_PROGRESS) {
            statusTextView.setText(statusText);
        } else {
            System.out.println("DEBUG: CircleProgress: this.progressStatusCounter = " + progressStatusCounter);
        }
    }

    private void complete() {
        initComponentState();
    }

    private void initComponentState() {
        circleProgressView.setVisibility(View.GONE);
        progressStatusCounter = INIT_PROGRESS;
        // The recursion stops here. With the counter just set to 0, this call sets the text and
        // the bar to 0, and 0 is below MAX_PROGRESS, so complete is not reached again.
        updateProgress(INIT_PROGRESS, INIT_STATE_TEXT);
    }

}
