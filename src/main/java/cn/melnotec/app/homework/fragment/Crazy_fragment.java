/*
 * Inflates a layout holding one ListView and gives it a new Crazy_adapter; it reads no arguments
 * and registers no listeners.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.Crazy_adapter;

public class Crazy_fragment extends BaseFragment {
 ListView listview;
 Crazy_adapter adapter;
 View  thisview;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, no parent supplies layout parameters, so those set on the layout's
        // root element are not applied.
        thisview=inflater.inflate(R.layout.crazy_fragment_layout,null);
        listview= (ListView) thisview.findViewById(R.id.listview);
        adapter=new Crazy_adapter();
        listview.setAdapter(adapter);
        return thisview;
    }




    @Override
    protected void setData() {

    }

    @Override
    protected void addListeners() {

    }
}
