// Stand-in for the customer-service chat library's chat screen: a plain screen naming the chat it stands for.
package chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Customer service chat (stand-in)\n" + getIntent().getStringExtra("domain") + " " + getIntent().getStringExtra("appId"));
        setContentView(text);
    }
}
