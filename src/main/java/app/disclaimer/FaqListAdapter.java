/*
 * Backs the FAQ list view with two parallel lists: row i shows titles[i], and tapping its icon
 * opens ShowFAQActivity with titles[i] and contents[i]. Rows are recycled through a ViewHolder
 * stored in each view's tag.
 */
package app.disclaimer;

import app.util.DensityUtil;
import app.util.LogUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.c.sdk.R;
import com.sdk.customservice.ShowFAQActivity;

import java.util.ArrayList;
import java.util.List;

public class FaqListAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> titles = null;
    ArrayList<String> contents = null;

    /**
     * The lists are cast, not copied, so callers must pass ArrayList instances (anything else
     * throws ClassCastException), and contents must be at least as long as titles.
     */
    public FaqListAdapter(Context context, List<String> titles, List<String> contents){

        super();
        this.context = context;
        this.titles = (ArrayList<String>) titles;
        this.contents = (ArrayList<String>) contents;
    }

    @Override
    public int getCount() {
        // The row count comes from titles alone; contents is read only when an icon is clicked.
        return (titles == null) ? 0 : titles.size();//返回数据的个数
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        /**
         * 是不是convertView这项  为空？
         */
        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder();

            // New rows get wrap-content width and a fixed height of 28 dp converted to pixels;
            // recycled rows keep the size they were created with.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.pop_disclaimer_dialog_list, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    DensityUtil.dpToPx(context, 28.0F)));

            holder.titleText = (TextView) convertView.findViewById(R.id.disclaimer_list_dialog_textview);
            holder.iconButton = (ImageButton)convertView.findViewById(R.id.disclaimer_list_icon_button);
            holder.iconButton.setBackgroundColor(Color.TRANSPARENT);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //给控件重新赋值

        holder.titleText.setText(titles.get(position).toString());

        // The listener is replaced on every bind because a recycled row may now show a different
        // position; the captured final position ties each click to the row's current item.
        holder.iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = titles.get(position);
                String content = contents.get(position);

                LogUtil.showLog("title:" + title + "----content:" + content);

                // An empty content string makes the click do nothing beyond logging; for example,
                // a record with title "A" and content "" opens no screen.
                if(!"".equals(content)) {
                    ShowFAQActivity.setTitleAndContent(content, title);
                    Intent intent = new Intent(context, ShowFAQActivity.class);
                    context.startActivity(intent);
                }

            }
        });

        return convertView;

    }

    static class ViewHolder {
        TextView titleText;
        ImageButton iconButton;

    }

}
