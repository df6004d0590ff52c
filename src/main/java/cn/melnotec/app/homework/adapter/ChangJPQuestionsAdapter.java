/*
 * Lists question strings, each with a 1-based number and a voice icon, and pairs each question
 * with the voice at the same index in a second list. Both lists are kept as given, with null
 * turned into empty, and only the question list sets the row count. The voice icon and the row
 * have separate callbacks. The icon callback also receives the ImageView so the caller can change
 * its picture while playing, while the row callback gets the question and voice only.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.homework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions of a scenario, numbered, each with the voice that reads it (same position in voices,
 * "" when there is none). The voice button and the row report separately.
 */
public class ChangJPQuestionsAdapter extends BaseAdapter {
    private OnItemClickListener listener;
    private List<String> questions;
    private List<String> voices;
    private LayoutInflater inflater;

    public ChangJPQuestionsAdapter(Context context, List<String> questions, List<String> voices) {
        inflater = LayoutInflater.from(context);
        this.questions = questions != null ? questions : new ArrayList<String>();
        // The voices list may be shorter than the questions list; getVoice covers the gap.
        this.voices = voices != null ? voices : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public String getItem(int position) {
        return questions.get(position);
    }

    private String getVoice(int position) {
        // An index past the end of voices yields "": with 3 questions and 2 voices, position 2
        // gets "".
        return position < voices.size() ? voices.get(position) : "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chang_jp_questions_adapter_layout, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.img_voice = (ImageView) convertView.findViewById(R.id.img_voice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The shown number is position plus one, so position 0 reads "1".
        holder.tv_num.setText((position + 1) + "");
        holder.tv_content.setText(getItem(position));
        // Reset to the idle picture on every bind, because a recycled view may still carry a
        // picture the caller set through the icon callback.
        holder.img_voice.setImageResource(R.drawable.daodu_zt);
        // A final local copy lets the anonymous listener pass this row's ImageView to the
        // callback.
        final ImageView img_voice = holder.img_voice;
        holder.img_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemIvClickListener(position, getItem(position), getVoice(position), img_voice);
            }
        });
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClickListener(position, getItem(position), getVoice(position));
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void itemIvClickListener(int position, String question, String voice, ImageView img_voice);

        void itemClickListener(int position, String question, String voice);
    }

    private class ViewHolder {
        private LinearLayout ll_item;
        private TextView tv_num, tv_content;
        private ImageView img_voice;
    }
}
