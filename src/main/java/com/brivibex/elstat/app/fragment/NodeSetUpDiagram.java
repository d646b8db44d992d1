/*
 * Shows the node set-up diagram layout with back navigation enabled. Its only button logs the tap
 * and opens a MaterialDialog with the set-up description title and text.
 */
package com.brivibex.elstat.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;

public class NodeSetUpDiagram extends BaseFragment {

  public static NodeSetUpDiagram newInstance() {
    return new NodeSetUpDiagram();
  }

  @Override
  protected int getTitleId() {
    return R.string.title_node_set_up;
  }

  @Override
  protected boolean isHomeAsUpEnabled() {
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_node_set_up_diagram, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  /**
   * Only a title and content are set, so the dialog has no action buttons of its own.
   */
  @OnClick(R.id.button_node_setup_desc)
  public void onNodeDescClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onNodeDescClicked");
    new MaterialDialog.Builder(getContext()).title(R.string.title_node_setup_desc)
        .content(R.string.msg_node_setup_desc).show();
  }
}
