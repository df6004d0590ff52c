/*
 * Shows a city list where each row has a name, and only the first row of each spell initial also
 * shows the initial as a header. getPositionForSection scans for the first city whose initial
 * starts with a given char. getView calls it for every row to decide whether that row gets the
 * header, and a side index can call it to jump. The headers are right only if cities sharing an
 * initial sit next to each other.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entity.City;
import cn.melnotec.app.homework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cities sorted by spell initial (utils.PinyinComparator); the first city of each initial shows
 * the letter above its name, and the side bar jumps to it through getPositionForSection.
 */
public class SelectCityAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself and is never null; the constructor and updateListView both
     * set it through setList.
     */
    private List<City> list;
    private LayoutInflater inflater;

    public SelectCityAdapter(Context context, List<City> list) {
        inflater = LayoutInflater.from(context);
        setList(list);
    }

    private void setList(List<City> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<City>();
        }
    }

    public void updateListView(List<City> list) {
        setList(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public City getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position of the first city whose spell initial starts with the letter, or -1.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < list.size(); i++) {
            String initial = list.get(i).getSpellInitial();
            // Null or empty initials are skipped; the match uses only the first char and is
            // case-sensitive.
            if (initial != null && initial.length() > 0 && initial.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_city_adapter_layout, null);
            holder = new ViewHolder();
            holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        City city = getItem(position);
        String initial = city.getSpellInitial();
        // A row gets the header only if it is the first with its initial. For Anqing(A),
        // Beijing(B), Baoding(B), row 2 looks up 'B', gets 1 and hides the letter. Each lookup
        // scans from the top, so drawing a row costs time in proportion to the list before it.
        if (initial != null && initial.length() > 0 && position == getPositionForSection(initial.charAt(0))) {
            holder.tv_letter.setVisibility(View.VISIBLE);
            holder.tv_letter.setText(initial);
        } else {
            // Recycled rows need the letter hidden explicitly, or an earlier row's header would
            // stay visible.
            holder.tv_letter.setVisibility(View.GONE);
        }
        holder.tv_name.setText(city.getName());
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_letter, tv_name;
    }
}
