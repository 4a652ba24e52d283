/*
 * Binds each visible tree node to a row of carlist_tree_item: state icon, logo, name and checkbox,
 * indented by the node's depth. Rows are recycled through a ViewHolder kept in the view tag, so
 * every field is reset on each bind; checkbox clicks go to the base class's OnTreeMarkClick.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.Node;

import java.util.List;

public class CarListTreeAdapter<T> extends TreeListViewAdapter<T> {
    private final Context mContext;

    public CarListTreeAdapter(ListView tree, final Context context, List<T> datas, int defaultExpandLevel) {
        super(tree, context, datas, defaultExpandLevel);
        mContext = context;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated without attaching it to parent, since the ListView adds it
        // itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.carlist_tree_item, parent, false);
            holder = new ViewHolder();
            holder.rootIcon = convertView.findViewById(R.id.tree_root_icon);
            holder.carLogo = convertView.findViewById(R.id.tree_car_logo);
            holder.carCodeName = convertView.findViewById(R.id.tree_car_codename);
            holder.carMark = convertView.findViewById(R.id.tree_car_mark);
            convertView.setTag(holder);
            convertView.getLayoutParams();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.carMark.setVisibility(Constant.isShowCheckbox ? View.VISIBLE : View.GONE);

        // An icon of -1 hides the icon but keeps its space (INVISIBLE, not GONE), so names stay
        // aligned.
        if (node.getIcon() == -1) {
            holder.rootIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.rootIcon.setVisibility(View.VISIBLE);
            holder.rootIcon.setImageResource(node.getIcon());
        }

        // Any node whose group id is not Node.VEHICLE_GROUPID gets the group text color.
        if (node.getGroupId() != Node.VEHICLE_GROUPID) {
            holder.carCodeName.setTextColor(mContext.getResources().getColor(R.color.car_group_color));
        } else {
            holder.carCodeName.setTextColor(mContext.getResources().getColor(R.color.car_item_color));
        }

        // 设置车辆图标
        holder.carLogo.setImageResource(node.getLogo());
        // 设置车辆编号
        holder.carCodeName.setText(node.getName());
        // Names over 20 characters shrink to 12sp, others use 14sp; both branches set the size
        // because a recycled row may still carry the other one.
        if (node.getName() != null && node.getName().length() > 20) {
            holder.carCodeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            holder.carCodeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // 设置checkkbox
        holder.carMark.setTag(node);
        // The node in the tag lets the click handler tell which node the box belongs to; the
        // checked state is read back from the node on every bind so a recycled row does not keep
        // an old mark.
        holder.carMark.setChecked(node.isChecked());
        holder.carMark.setOnClickListener(this::OnTreeMarkClick);

        // 设置文件树Padding
        float levelStep = mContext.getResources().getDimension(R.dimen.tree_padding_level);
        // getDimension returns pixels; for example level 2 with a step of 16px gives 32px of left
        // padding, truncated to int.
        convertView.setPadding((int) (node.getLevel() * levelStep), 0, 0, 0);
        return convertView;
    }

    @Override
    public void OnTreeMarkClick(View view) {
        super.OnTreeMarkClick(view);
    }

    private static final class ViewHolder {
        private ImageView rootIcon;
        private ImageView carLogo;
        private CheckBox carMark;
        private TextView carCodeName;
    }
}
