/*
 * Builds a screen with two lists read from the local MDM database: requests still waiting for
 * approval and requests already handled. onLogout finds the views and hooks
 * MyApprovalClickListener to the back button and both section headers. It then loads and formats
 * both lists with RightsFormatter, binds them to adapters and stretches each ListView to its full
 * height. The click listener flips the shared expand-state fields, and onDestroy closes the
 * database helper opened here.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.mdm.AuthorizationPolicy;
import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.mdm.operation.MdmDbHelper;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApprovalActivity extends BaseActivity {

  /** 返回按钮 */
  private ImageView backButton;

  /** 待审批、已处理(已批标已驳回)的列表 */
  ListView notFinishList, hasFinishList;

  /** 待审批和已处理的列表UI和数据的适配器 */
  SimpleAdapter notFinishAdapter;
  private ApplicationListAdapter hasFinishAdapter;

  /** 数据库管理类 */
  private MdmDbHelper dbHelper;

  /** “点击展开”按钮，点击后列表会展开或收起，计数分别为待审批和已处理 */
  private LinearLayout waitApprovalLayout, hasEndLayout;

  /** 几种状态对应的显示数量 */
  private TextView waitApprovalText, hasFinishText;

  /** 向上和向下的箭头显示，计数分别为待审批和已处理 */
  ImageView waitArrow, hasFinishArrow;

  private ScrollView scrollView;

  /** 待审批和已处理的展开/收起状态 */
  int waitExpandState = 2, hasFinishExpandState = 2;

  /** 待审批和已处理的权限、状态、审批人的显示内容字符串转换 */
  private RightsFormatter approvalConverter;

  /** 帮助ListView来决定显示多少 */
  private ListHeightHelper listHeightHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_approval);
    // Builds the whole screen. It must run after setContentView, since every findViewById call
    // here reads that layout.
    onLogout();
  }

  public void onLogout() {
    backButton = (ImageView) findViewById(R.id.titlebar_iv_left_my_approval);
    waitApprovalLayout = (LinearLayout) findViewById(R.id.wait_approval_layout);
    hasEndLayout = (LinearLayout) findViewById(R.id.has_end_layout);
    notFinishList = (ListView) findViewById(R.id.myapproval_not_finish_list);
    hasFinishList = (ListView) findViewById(R.id.myapproval_has_finish_list);
    waitApprovalText = (TextView) findViewById(R.id.monitor_wait_approval_tv);
    hasFinishText = (TextView) findViewById(R.id.monitor_has_finish_tv);
    waitArrow = (ImageView) findViewById(R.id.approval_wait_up_iv);
    hasFinishArrow = (ImageView) findViewById(R.id.approval_has_finish_iv);
    scrollView = (ScrollView) findViewById(R.id.myapproval_scrollview);
    ActivityStack.getInstance().addActivity(this);
    MyApprovalClickListener clickListener = new MyApprovalClickListener(this);
    listHeightHelper = new ListHeightHelper();
    approvalConverter = new RightsFormatter();
    backButton.setOnClickListener(clickListener);
    waitApprovalLayout.setOnClickListener(clickListener);
    hasEndLayout.setOnClickListener(clickListener);
    dbHelper = new MdmDbHelper(MyApprovalActivity.this);
    // Runs before either query, so both lists reflect whatever this call changes in the database
    // for this device.
    MdmDatabase.expireAuthorizations(dbHelper.getReadableDatabase(),
        MdmManager.getValue("device_id"), "0", MyApprovalActivity.this, "");
    List<Map<String, Object>> listAfterOperation = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> hasOperationList = new ArrayList<Map<String, Object>>();
    List<AuthorizationPolicy> notFinishData = MdmDatabase.getAuthorizations(
        dbHelper.getReadableDatabase(), MdmManager.getValue("device_id"), "0", "approval");
    listAfterOperation = approvalConverter.buildRightsList(notFinishData, "approval",
        MyApprovalActivity.this);
    List<AuthorizationPolicy> hasFinishData = MdmDatabase.getFinishedAuthorizations(
        dbHelper.getReadableDatabase(), MdmManager.getValue("device_id"), "approval");
    hasOperationList = approvalConverter.buildRightsList(hasFinishData, "approval",
        MyApprovalActivity.this);
    waitApprovalText.setText(getResources().getString(R.string.wait_approval) + "("
        + listAfterOperation.size() + ")");
    // Eight or more waiting items start folded. For example, 9 items hide the list, show the up
    // arrow and move the state from 2 to 3, so the first click opens the list.
    if (listAfterOperation.size() >= 8) {
      notFinishList.setVisibility(View.GONE);
      waitArrow.setImageResource(R.drawable.up);
      waitExpandState += 1;
    }
    hasFinishText.setText(getResources().getString(R.string.has_finish) + "("
        + hasOperationList.size() + ")");
    // The map keys right_settings, id and applicationTiem fill the rights text, the hidden id view
    // and the time text of each waiting row.
    notFinishAdapter = new SimpleAdapter(MyApprovalActivity.this, listAfterOperation,
        R.layout.application_wait_item, new String[] {"right_settings", "id", "applicationTiem"},
        new int[] {R.id.wait_show_rights_tv, R.id.wait_hide_id_layout, R.id.wait_application_time});
    hasFinishAdapter = new ApplicationListAdapter(MyApprovalActivity.this, hasOperationList, dbHelper);
    hasFinishList.setAdapter(hasFinishAdapter);
    notFinishList.setAdapter(notFinishAdapter);
    // MyApprovalItemClickListener reads rows back through notFinishAdapter, so that field must
    // hold the adapter set on this list.
    notFinishList.setOnItemClickListener(new MyApprovalItemClickListener(this));
    // Heights are set after the adapters because the helper measures rows through the adapter and
    // does nothing without one.
    listHeightHelper.setListViewHeight(notFinishList);
    listHeightHelper.setListViewHeight(hasFinishList);
    notFinishList.setFocusable(false);
    hasFinishList.setFocusable(false);
  }

  @Override
  protected void onDestroy() {
    // Closes the helper's database once the screen is gone.
    dbHelper.close();
    super.onDestroy();
  }
}
