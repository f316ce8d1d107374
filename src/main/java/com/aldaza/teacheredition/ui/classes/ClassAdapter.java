/*
 * Binds a list of ClassItem objects to checkbox rows. Each checkbox shows the class name, carries
 * its ClassItem as a tag and reports toggles to one listener supplied by the caller, who can read
 * the tag to find the item. setClassData replaces the whole list and redraws every row. The
 * background resource is applied only when a view holder is built, so it must be set before rows
 * are created.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassItem;

import java.util.List;

public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ClassViewHolder> {

	private Context context;
	private List<ClassItem> currentClassList = null;

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	private int itemBackgroundResId = R.drawable.selector_class_bg;

	public ClassAdapter(Context context) {
		this.context = context;
	}

	public void setClassData(List<ClassItem> classList) {
		this.currentClassList = classList;
		notifyDataSetChanged();
	}

	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		this.onCheckedChangeListener = checkedChangeListener;
	}

	public void setItemBackgroundResId(int itemBackgroundResId) {
		this.itemBackgroundResId = itemBackgroundResId;
	}

	@Override
	public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_class, parent, false);
		return new ClassViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ClassViewHolder holder, int position) {
		ClassItem classItem = currentClassList.get(position);
		holder.classCheckBox.setText(classItem.getClassName());
		CheckBox classCheckBox = holder.classCheckBox;
		// The listener is detached before setChecked so that restoring a recycled row's state does
		// not reach the caller as a user toggle. It is then reattached for real taps.
		classCheckBox.setOnCheckedChangeListener(null);
		classCheckBox.setTag(classItem);
		classCheckBox.setChecked(classItem.isChecked());
		classCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public int getItemCount() {
		// Before setClassData the list is null, and the adapter shows zero rows instead of
		// failing.
		return currentClassList == null ? 0 : currentClassList.size();
	}

	class ClassViewHolder extends RecyclerView.ViewHolder {

		private CheckBox classCheckBox;

		public ClassViewHolder(View itemView) {
			super(itemView);
			classCheckBox = itemView.findViewById(R.id.classCheckBox);
			classCheckBox.setBackgroundResource(itemBackgroundResId);
		}
	}
}
