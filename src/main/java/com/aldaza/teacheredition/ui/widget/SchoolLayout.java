/*
 * A search-as-you-type school picker. Typing swaps the right-hand icon between a close image and a
 * dropdown arrow, and once the trimmed text reaches four characters it requests matching schools
 * and shows them in a vertical list. The text watcher, the search reply, the icon click and the
 * adapter all read or change the schoolList field, and each change is followed by
 * notifyDataSetChanged so the list view stays in step. Picking a row, tapping the add entry shown
 * for an empty result, and a failed request are each reported to the one optional listener.
 */
package com.aldaza.teacheredition.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.School;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AppError;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.SchoolResponseData;

import java.util.List;

public class SchoolLayout extends LinearLayout implements View.OnClickListener {

    private EditText schoolEditText;
    private RecyclerView recyclerView;
    private TextView addTextView;
    private RelativeLayout searchLayout;

    /**
     * Null until a search reply is accepted, and the adapter counts null as zero rows. Each
     * accepted reply replaces it with the list that reply returns.
     */
    private List<School> schoolList = null;
    private OnSchoolCompleteListener onSchoolCompleteListener;
    private SchoolAdapter adapter;
    /**
     * True while the icon shows the close image. onClick uses it to decide whether a tap on the
     * icon clears the search.
     */
    private boolean closeShown = false;

    public SchoolLayout(Context context) {
        super(context);
        initView();
    }

    public SchoolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SchoolLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnSchoolCompleteListener(OnSchoolCompleteListener onSchoolCompleteListener) {
        this.onSchoolCompleteListener = onSchoolCompleteListener;
    }

    /**
     * Inflates the layout into this view itself, then wires the icon, text watcher, focus styling,
     * list and add entry. All three constructors call it, so the fields used by the callbacks are
     * set at construction.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.choose_school, this);
        searchLayout = view.findViewById(R.id.searchLayout);
        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        schoolEditText = view.findViewById(R.id.schoolEditText);
        schoolEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String keywords = schoolEditText.getText().toString().trim();
                if (keywords.length() > 0) {
                    // The close image is loaded only on the change from empty to non-empty text,
                    // so later keystrokes don't set the drawable again.
                    if (!closeShown) {
                        imageView.setImageResource(R.drawable.search_close);
                        closeShown = true;
                    }
                } else {
                    imageView.setImageResource(R.drawable.dropdown_arrow);
                    closeShown = false;
                }

                // Searches start at four trimmed characters. For example, "abc" empties the
                // results and hides the add entry, while "abcd" sends a request.
                if (keywords.length() >= 4) {
                    searchSchool(keywords);
                } else {
                    // The list is cleared in place, so the adapter, which reads the same field,
                    // reports zero rows after the notify.
                    if (schoolList != null && schoolList.size() > 0) {
                        schoolList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    addTextView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(addTextView, View.GONE);
                }
            }
        });
        // Focus changes only the search box background: bordered while focused and plain
        // otherwise.
        schoolEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                VdsAgent.onFocusChange(this, view, hasFocus);
                if (hasFocus) {
                    searchLayout.setBackgroundResource(R.drawable.xml_rounded_view_grey_light_with_border);
                } else {
                    searchLayout.setBackgroundResource(R.drawable.xml_rounded_view_grey_light);
                }
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SchoolAdapter();
        recyclerView.setAdapter(adapter);

        addTextView = view.findViewById(R.id.addTextView);
        addTextView.setOnClickListener(this);
    }

    /**
     * Setting the text runs the watcher above. A name of four or more characters therefore also
     * starts a search and switches the icon to close.
     */
    public void setDefaultSchool(String schoolName) {
        if (schoolEditText != null) {
            schoolEditText.setText(schoolName);
        }
    }

    /**
     * No earlier request is cancelled, but only a reply for the text now in the box fills the list.
     * A null response is ignored and leaves the current list as it is.
     */
    private void searchSchool(final String keyword) {
        Api.getSchoolInfo(keyword).execute(new Response<SchoolResponseData>(SchoolResponseData.class) {
            @Override
            public void onSucceed(SchoolResponseData responseData) {
                if (responseData != null && keyword.equals(schoolEditText.getText().toString().trim())) {
                    schoolList = responseData.getSchoolList();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // A null or empty result shows the add entry so the user can ask for a new
                    // school. Any results hide it.
                    if (schoolList == null || schoolList.size() == 0) {
                        addTextView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(addTextView, View.VISIBLE);
                    } else {
                        addTextView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(addTextView, View.GONE);
                    }
                }
            }

            @Override
            public void onError(Activity activity, AppError error) {
                // Only the error message is passed on. The list and the add entry keep their
                // current state.
                if (onSchoolCompleteListener != null) {
                    onSchoolCompleteListener.onError(error.getMsg());
                }
            }
        }, null);
    }

    /**
     * The icon acts only while it shows the close image, and in the arrow state a tap does
     * nothing. Setting the text to "" also runs the watcher, which puts back the arrow and resets
     * closeShown to false.
     */
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.addTextView) {
            if (onSchoolCompleteListener != null) {
                onSchoolCompleteListener.onAddNewSchool();
            }
        } else if (view.getId() == R.id.imageView) {
            if (closeShown) {
                schoolEditText.setText("");

                if (schoolList != null) {
                    schoolList.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                addTextView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(addTextView, View.GONE);
            }
        }
    }

    /**
     * Holds no data of its own: it reads the enclosing layout's schoolList for both the count and
     * each row.
     */
    public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.SchoolViewHolder> {

        @NonNull
        @Override
        public SchoolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_school, parent, false);
            return new SchoolViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SchoolViewHolder holder, int position) {
            School school = schoolList.get(position);
            holder.textView.setText(school.getName());
            // The position is stored as a tag so the holder's click can find the school. The tag
            // is rewritten on every bind because holders are recycled.
            holder.textView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return schoolList == null ? 0 : schoolList.size();
        }

        class SchoolViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            private TextView textView;

            public SchoolViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView);
                textView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (v.getId() == R.id.textView) {
                    // Reads the position tagged at bind time and reports that school's open school
                    // id and name.
                    int pos = (int) v.getTag();
                    if (onSchoolCompleteListener != null) {
                        onSchoolCompleteListener.onSchoolComplete(schoolList.get(pos).getOpen_school_id(),
                                schoolList.get(pos).getName());
                    }
                }
            }
        }
    }

    /**
     * Callbacks for a picked school, a request to add a new one, and a failed search message.
     */
    public interface OnSchoolCompleteListener {
        void onSchoolComplete(String schoolId, String schoolName);

        void onAddNewSchool();

        void onError(String msg);
    }
}
