package com.renvitro.app.core.im;

import static com.renvitro.app.core.im.Im.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(ImuTestRunner.class)
public class MessagesTest {
    @Before
    public void freshProcess() {
        Im.freshProcess();
    }

    private static List<JsonObject> messagesFor(String userId) {
        synchronized (TestServer.store()) {
            return TestServer.store().where("messages", "owner", userId);
        }
    }

    @Test
    public void textFromAReachesBByPull() {
        Im.login("zhangwei", "123456");
        ChatActivity chat = Im.chat(10002L, 1);
        ((EditText) chat.findViewById(R.id.im_chat_input_et)).setText("你好，娜娜");
        chat.findViewById(R.id.im_chat_send_bt).performClick();
        runUntil(() -> messagesFor("10002").size() == 1);
        assertEquals("{\"text\":\"你好，娜娜\"}", messagesFor("10002").get(0).get("content").getAsString());

        Im.logout();
        Im.login("lina", "123456");
        Im.startService();
        ImuMainActivity main = Im.main();
        main.findViewById(R.id.ll2).performClick();
        ListView news = (ListView) main.findViewById(R.id.im_news_lv);
        runUntil(() -> Im.row(news, "阿伟").startsWith("阿伟 你好，娜娜 1 "));
        assertEquals("2", ((TextView) main.findViewById(R.id.tv5)).getText().toString());
        runUntil(() -> messagesFor("10002").get(0).get("msgStatus").getAsInt() == 2);

        news.performItemClick(null, Im.rows(news).indexOf(Im.row(news, "阿伟")), 0);
        ChatActivity read = Im.next(main, ChatActivity.class);
        assertTrue(Im.rows((ListView) read.findViewById(R.id.im_chat_message_lv)).get(0).contains("你好，娜娜"));
        read.finish();
        runUntil(() -> !Im.row(news, "阿伟").contains(" 1 "));
        assertEquals("1", ((TextView) main.findViewById(R.id.tv5)).getText().toString());
    }

    @Test
    public void emptyTextIsNotSentAndARefusedOneOffersResend() {
        Im.login("zhangwei", "123456");
        ChatActivity chat = Im.chat(10002L, 1);
        chat.findViewById(R.id.im_chat_send_bt).performClick();
        assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());

        JsonObject friendship = TestServer.store().find("friendships", "id", "3001");
        TestServer.store().remove("friendships", friendship);
        ((EditText) chat.findViewById(R.id.im_chat_input_et)).setText("在吗");
        chat.findViewById(R.id.im_chat_send_bt).performClick();
        ListView list = (ListView) chat.findViewById(R.id.im_chat_message_lv);
        runUntil(() -> resend(list) != null && resend(list).getVisibility() == View.VISIBLE);
        assertTrue(messagesFor("10002").isEmpty());

        TestServer.store().list("friendships").add(friendship);
        resend(list).performClick();
        runUntil(() -> messagesFor("10002").size() == 1);
        runUntil(() -> resend(list).getVisibility() != View.VISIBLE);
    }

    /** The resend button of the chat's last row. */
    private static View resend(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.im_chat_resend);
    }
}
