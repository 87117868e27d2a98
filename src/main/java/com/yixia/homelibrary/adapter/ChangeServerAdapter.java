/*
 * Shows a list of HttpServerBean entries as rows with a server name and a checkbox that mirrors
 * each bean's checked flag, using the HeaderLoadMoreAdapter item hooks. A tap on the row goes to
 * the base adapter's item-click dispatch. The checkbox has no listener of its own, so a change in
 * selection has to be made on the beans, which are then rebound.
 */
package com.yixia.homelibrary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.yixia.homelibrary.R;
import com.yixia.homelibrary.bean.HttpServerBean;

import com.yixia.hflbaselibrary.recycler.HeaderLoadMoreAdapter;

public class ChangeServerAdapter extends HeaderLoadMoreAdapter<HttpServerBean, ChangeServerAdapter.ServerViewHolder> {

    @Override
    public ChangeServerAdapter.ServerViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // Inflated with a null root, so the row's layout params are not resolved against the
        // RecyclerView parent.
        return new ServerViewHolder(View.inflate(parent.getContext(), R.layout.item_change_server, null));
    }

    @Override
    public void onBindItemViewHolder(ChangeServerAdapter.ServerViewHolder holder, int position) {
        HttpServerBean httpServerBean = getItem(position);
        holder.nameText.setText(httpServerBean.getName());
        // The tick is read from the bean on every bind, so a recycled row never keeps the previous
        // server's state.
        holder.checkBox.setChecked(getItem(position).isChecked());
    }



    class ServerViewHolder extends RecyclerView.ViewHolder {

        public ServerViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap on the row, the checkbox area included, is reported through the
                    // base adapter's click dispatch together with this holder.
                    dispatchItemClick(ServerViewHolder.this, v);
                }
            });
        }

        TextView nameText;
        CheckBox checkBox;
    }
}
