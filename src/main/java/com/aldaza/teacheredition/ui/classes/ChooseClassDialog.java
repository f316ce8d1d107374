/*
 * Lists the cached classes, telling the adapter which class is currently open. It returns the id
 * of the tapped class under the "class_id" extra through setResult, so a caller must start it for
 * a result to read it. Tapping the collapse icon finishes without setting a result.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.ui.BaseDialog;
import com.aldaza.teacheredition.utils.TECaches;

public class ChooseClassDialog extends BaseDialog {

	private RecyclerView recyclerView;
	private ClassListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_class);

		ImageView back = findViewById(R.id.collpaseImageView);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		recyclerView = findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new ClassListAdapter(this, ClassListAdapter.MODE_CHOOSE);
		recyclerView.setAdapter(adapter);
		// With no cached class list there is nothing to choose, so the dialog closes before any
		// item listener is set and the caller receives RESULT_CANCELED.
		if (TECaches.classDataList == null) {
			finish();
			return;
		}

		String openClassId = getIntent().getStringExtra("current_class_id");
		adapter.setClassDataList(TECaches.classDataList, openClassId);
		adapter.setOnItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The view's tag is read as a position into TECaches.classDataList, the same list
				// handed to the adapter, so that list must not change while the dialog is open.
				int pos = (Integer) v.getTag();
				ClassData classData = TECaches.classDataList.get(pos);
				Intent intent = new Intent();
				intent.putExtra("class_id", classData.getOpen_class_id());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
