/*
 * Lists the cached FAQ articles in a dialog. onCreate parses the JSON string stored under
 * "faq_cumstomer_service_articles" into records, copies each record's title and content into two
 * parallel lists, and gives both lists to FaqListAdapter, whose rows open the full article. A
 * close button and the back key dismiss the dialog.
 */
package app.disclaimer;

import app.util.ClickThrottle;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.c.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 常见问题列表--对话框
 */
public class FaqDialog extends Dialog {

    private Context context;

    private ListView listView;
    private Button closeButton;

    private ImageView layoutImage;

    private FaqListAdapter adapter;

    /**
     * titles and contents are filled in step, so index i in both lists belongs to the same record,
     * and the adapter relies on that pairing.
     */
    private ArrayList<String> titles;
    private ArrayList<String> contents;

    private List<Map<String, Object>> records;

    public FaqDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }


    /**
     * 关闭对话框
     */
    private void close() {
        dismiss();
    }

    /**
     * 关闭对话框
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ClickThrottle.reset();

        setContentView(R.layout.pop_disclaimer_dialog);

        listView = (ListView) findViewById (R.id.pop_disclaimer_listView);

        titles = new ArrayList<>();
        contents = new ArrayList<>();

        closeButton = (Button) findViewById(R.id.pop_disclaimer_close_button);

        layoutImage = (ImageView) findViewById(R.id.pop_disclaimer_tillayout);

        PrefsUtil.getInt(context, "popgameId");

        layoutImage.setBackgroundResource(R.drawable.bw_h);

        closeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               close();
            }
        });

        String articlesJson = PrefsUtil.getString(context, "faq_cumstomer_service_articles");
        records = LogUtil.parseList(articlesJson);

        // With a null or empty parse result both lists stay empty and the list view shows no rows.
        if(records != null && records.size() > 0){

            for(int i = 0; i< records.size(); i++){

                Map<String,Object> map = records.get(i);
                // A record missing "title" or "content" makes toString throw here, and onCreate
                // fails.
                titles.add(map.get("title").toString());
                contents.add(map.get("content").toString());

            }
        }

        adapter = new FaqListAdapter(context,titles,contents);
        listView.setAdapter(adapter);
    }

}
