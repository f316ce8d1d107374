/*
 * Hosts a ClassDetailFragment in containerLayout and passes the launching intent's "class_name"
 * and "class_id" extras to it as fragment arguments.
 */
package com.aldaza.teacheredition.ui.classes;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.BaseActivity;

public class ClassDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState != null) {
			return;
		}
		ClassDetailFragment fragment = new ClassDetailFragment();
		Bundle args = new Bundle();
		args.putString("class_name", getIntent().getStringExtra("class_name"));
		args.putString("class_id", getIntent().getStringExtra("class_id"));
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		FragmentTransaction addTransaction = transaction.add(R.id.containerLayout, fragment);
		// VdsAgent receives both the transaction and the value returned by add. The committed one
		// is that returned value, which add hands back as the same transaction.
		VdsAgent.onFragmentTransactionAdd(transaction, R.id.containerLayout, fragment, addTransaction);
		addTransaction.commit();
	}

}
