/*
 * Lists grade names from a list of homework.entity.Grade or any subtype, keeps the caller's list
 * and swaps it through updateData. Rows read the name straight from the stored element. getItem
 * converts each element to entity.Grade, so callers get one type whichever list was given.
 */
package cn.melnotec.app.homework.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entity.Grade;
import cn.melnotec.app.homework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grade (class, subject) names of SelectGradeActivity, which lists entity.Grade, and of
 * SelectGenreActivity, which lists the older homework.entity.Grade. getItem returns an
 * entity.Grade, which both can hold: an older item is handed back as a copy of its code and name.
 */
public class SelectGradeListViewAdapter extends BaseAdapter {
    private List<? extends cn.melnotec.app.homework.entity.Grade> list;
    private LayoutInflater inflater;

    public SelectGradeListViewAdapter(Activity activity, List<? extends cn.melnotec.app.homework.entity.Grade> list) {
        inflater = LayoutInflater.from(activity);
        setList(list);
    }

    private void setList(List<? extends cn.melnotec.app.homework.entity.Grade> list) {
        if (list != null) {
            this.list = list;
        } else {
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            this.list = new ArrayList<Grade>();
        }
    }

    public void updateData(List<? extends cn.melnotec.app.homework.entity.Grade> list) {
        setList(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Grade getItem(int position) {
        cn.melnotec.app.homework.entity.Grade item = list.get(position);
        // An element already of the newer type is returned as is, so changes to it reach the list.
        if (item instanceof Grade) {
            return (Grade) item;
        }
        // Otherwise each call builds a new object with only code and name copied; its other fields
        // keep their defaults, and changes to it do not touch the list.
        Grade grade = new Grade();
        grade.setCode(item.getCode());
        grade.setName(item.getName());
        return grade;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_name;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_grade_list_view_adapter_layout, null);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(tv_name);
        } else {
            tv_name = (TextView) convertView.getTag();
        }
        // Reads the element directly, skipping the copy getItem would make.
        tv_name.setText(list.get(position).getName());
        return convertView;
    }
}
