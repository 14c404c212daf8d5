/*
 * A form for publishing homework: pick a class, a subject and a due date, type the content, then
 * send it. onCreate starts requests for up to 50 classes and for the subject list, whose handlers
 * receive this activity. It also fills seven due dates, today and the next six days, and
 * preselects today. Each picker is a non-cancelable list dialog whose pick listener is built with
 * this activity, and dialogOpen stops a second picker opening while one is flagged open.
 * submitHomework checks the selections and content, then sends a GET whose result goes to
 * PublishHomeWorkResponseHandler.
 */
package com.garsania.functions.message;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.ClassInfo;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 发布作业
 */

public class PublishHomeWorkActivity extends BaseActivity {
    /**
     * One subject choice: the id goes into the submit request as "subjectid" and the name appears
     * in the subject picker.
     */
    class SubjectItem {
        /**
         * 科目编号
         */
        int id = 0;
        /**
         * 科目名称
         */
        String name = "";
    }

    ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
    ArrayList<SubjectItem> subjects = new ArrayList<PublishHomeWorkActivity.SubjectItem>();

    /**
     * Parallel arrays: index i holds the date i days after today in yyyy-MM-dd form and its label
     * with the weekday name.
     */
    String[] dates = new String[7];
    String[] dateLabels = new String[7];

    /** 选择的班级 */
    ClassInfo selectedClass;
    /** 选择的科目 */
    SubjectItem selectedSubject;
    String selectedDate = "";

    /**
     * Set when a picker opens; while true, no picker opens.
     */
    boolean dialogOpen = false;
    private InputMethodManager inputManager;
    /** 班级控件 */
    TextView classView;
    /** 科目控件 */
    TextView subjectView;
    /** 完成时间控件 */
    TextView dateView;
    private EditText contentEdit;
    /**
     * 获取班级
     */
    private com.loopj.android.http.JsonHttpResponseHandler classCallback = new ClassListResponseHandler(this);
    /** 获取科目 */
    private com.loopj.android.http.JsonHttpResponseHandler subjectCallback = new SubjectListResponseHandler(this);
    /**
     * 发布作业
     */
    private com.loopj.android.http.JsonHttpResponseHandler submitCallback = new PublishHomeWorkResponseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_publishhomewor);
        // initViews runs before initDates because initDates writes the default label into
        // dateView.
        initViews(savedInstanceState);
        initLoadingDialog(this);
        loadClasses();
        loadSubjects();
        initDates();
        // This is assigned only after initViews has set the click listeners; hideKeyboard depends
        // on it.
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 用于实现点击界面其他位置，键盘消失
        getWindow().getDecorView().setOnTouchListener(new PublishHomeWorkTouchListener(this));
    }

    void hideKeyboard(View v) {
        // isActive is checked first, so nothing is hidden when no input is active.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initDates() {
        final Calendar ca = java.util.Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());
        for (int i = 0; i < 7; i++) {
            // %tF formats the millisecond value as an ISO date, year-month-day.
            dates[i] = String.format("%tF", ca.getTimeInMillis());
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 passes 0 to 6 to
            // weekdayName.
            dateLabels[i] = dates[i] + " ( " + DateUtil.weekdayName(ca.get(Calendar.DAY_OF_WEEK) - 1) + " )";
            if (i == 0) {
                selectedDate = dates[i];
                dateView.setText(dateLabels[i]);
            }
            // Calendar is lenient by default, so day 31 plus 1 rolls over to the first of the next
            // month.
            ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DAY_OF_MONTH) + 1);
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        TextView title = (TextView) this.findViewById(R.id.titlebar_title);
        title.setText("发布作业");
        View backBtn = this.findViewById(R.id.titlebar_back);
        backBtn.setOnClickListener(this);
        View publishBtn = this.findViewById(R.id.titlebar_publish);
        publishBtn.setOnClickListener(this);
        this.findViewById(R.id.img_set_class).setOnClickListener(this);
        this.findViewById(R.id.img_set_sub).setOnClickListener(this);
        this.findViewById(R.id.img_set_date).setOnClickListener(this);
        contentEdit = (EditText) this.findViewById(R.id.edittext_content);
        classView = (TextView) this.findViewById(R.id.txt_class);
        subjectView = (TextView) this.findViewById(R.id.txt_submit_subject);
        dateView = (TextView) this.findViewById(R.id.txt_submit_date);
    }

    @Override
    public void onClick(View view) {
        // 用于实现点击界面其他位置，键盘消失
        hideKeyboard(view); // 发布作业的时候，键盘消失
        if (isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.titlebar_publish:
                submitHomework();
                break;
            case R.id.img_set_class:
                showClassDialog();
                break;
            case R.id.img_set_sub:
                showSubjectDialog();
                break;
            case R.id.img_set_date:
                showDateDialog();
                break;
            default:
                break;
        }
    }

    private void showSubjectDialog() {
        // An empty list, for example when loading failed or has not finished, shows a warning
        // instead of a dialog.
        if (subjects.isEmpty()) {
            ToastUtil.showWarning(this, "没有科目数据");
            return;
        }
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        String[] items = new String[subjects.size()];
        for (int i = 0; i < subjects.size(); i++) {
            items[i] = subjects.get(i).name;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择科目");
        builder.setIcon(R.drawable.logo);
        builder.setItems(items, new PublishHomeWorkItemPickListener(this));
        // The dialog cannot be dismissed with back or an outside tap, so it closes only through an
        // item pick.
        builder.setCancelable(false);
        builder.show();
    }

    private void showClassDialog() {
        if (classes.isEmpty()) {
            ToastUtil.showWarning(this, "没有班级数据");
            return;
        }
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        String[] classNames = new String[classes.size()];
        for (int i = 0; i < classNames.length; i++) {
            classNames[i] = classes.get(i).className;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择班级");
        builder.setIcon(R.drawable.logo);
        builder.setItems(classNames, new PublishHomeWorkClassPickListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    private void showDateDialog() {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择完成时间");
        builder.setIcon(R.drawable.logo);
        builder.setItems(dateLabels, new PublishHomeWorkOptionPickListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    private void loadClasses() {
        if (!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(PublishHomeWorkActivity.this, "没有网络");
        } else {
            final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.put("access-token", UserInfo.tokenInfo.getAccessToken());
            params.put("page", 1);
            // Only the first page of 50 classes is requested, so the picker offers at most 50
            // classes.
            params.put("per-page", 50);
            ApiClient.post("v1/class", params, classCallback);
        }
    }

    private void loadSubjects() {
        if (!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(PublishHomeWorkActivity.this, "没有网络");
        } else {
            // The token goes in the query string and no body parameters are sent.
            ApiClient.post("v1/subject?access-token=" + UserInfo.tokenInfo.getAccessToken(), null, subjectCallback);
        }
    }

    // 提交作业报告
    private void submitHomework() {
        // The checks run in order: class, subject, content, date, then network. The first failure
        // shows its toast and stops.
        if (selectedClass == null) {
            ToastUtil.show(this, "请设置班级");
            return;
        }

        if (selectedSubject == null) {
            ToastUtil.show(this, "请设置科目");
            return;
        }

        String content = contentEdit.getText().toString().trim();

        if ("".equals(content)) {
            ToastUtil.show(this, "请输入作业内容");
            return;
        }

        if ("".equals(selectedDate)) {
            ToastUtil.show(this, "请设置作业成功时间");
            return;
        }

        if (!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(PublishHomeWorkActivity.this, "没有网络");
            return;
        }
        // The date is sent as the yyyy-MM-dd value from dates, not the label. The class id,
        // trimmed content and subject id go as query parameters of a GET, with the token in the
        // URL.
        final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("stime", selectedDate);
        params.put("classid", selectedClass.classId);
        params.put("content", content);
        params.put("subjectid", selectedSubject.id);
        ApiClient.get("v1/homework?access-token=" + UserInfo.tokenInfo.getAccessToken(), params, submitCallback);
    }
}
